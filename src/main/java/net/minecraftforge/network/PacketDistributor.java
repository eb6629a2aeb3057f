/*
 * Builds PacketTarget records for SimpleChannel.send. PLAYER targets one class_3222 with
 * serverbound false, and SERVER yields a serverbound target with a null player.
 */
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.class_3222;

public final class PacketDistributor {
    public static final PlayerDistributor PLAYER = new PlayerDistributor();
    public static final ServerDistributor SERVER = new ServerDistributor();

    private PacketDistributor() {
    }

    public static class PlayerDistributor {
        public PacketTarget with(class_3222 player) {
            return new PacketTarget(player, false);
        }

        /**
         * Calls the supplier once, right away, so the player is fixed when the target is made
         * rather than when the packet is sent.
         */
        public PacketTarget with(Supplier<class_3222> playerSupplier) {
            return with(playerSupplier.get());
        }
    }

    public static class ServerDistributor {
        public PacketTarget noArg() {
            return new PacketTarget(null, true);
        }
    }

    /**
     * send checks serverbound first; player matters only when serverbound is false.
     */
    public record PacketTarget(class_3222 player, boolean serverbound) {
    }
}
