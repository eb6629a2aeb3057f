// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;

/** PlayerManager: the players online, the ban list and broadcasts. */
public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new CopyOnWriteArrayList<>();
    private final class_3335 bannedProfiles = new class_3335();
    private int viewDistance = 10;

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    public List<class_3222> method_14571() {
        return players;
    }

    public int method_14574() {
        return players.size();
    }

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 player : players) {
            if (player.method_5667().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public class_3222 method_14566(String name) {
        for (class_3222 player : players) {
            if (player.method_7334().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public class_3335 method_14563() {
        return bannedProfiles;
    }

    public int method_14568() {
        return viewDistance;
    }

    public void method_14608(int viewDistance) {
        this.viewDistance = viewDistance;
    }

    /** broadcast: to every player, in chat or on the action bar. */
    public void method_43514(class_2561 message, boolean overlay) {
        for (class_3222 player : players) {
            player.method_7353(message, overlay);
        }
    }

    /**
     * Stand-in: a player joins with an offline-mode UUID and the given op level, at the
     * overworld spawn, and Fabric's JOIN fires. A banned profile is refused (null is returned).
     */
    public class_3222 join(String name, int opLevel) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        if (bannedProfiles.method_14644(profile)) {
            if (class_3222.printMessages) {
                System.out.println("[disconnect] " + name + ": " + bannedProfiles.method_14640(profile).method_14503());
            }
            return null;
        }
        class_3222 old = method_14602(profile.getId());
        if (old != null) {
            old.field_13987.method_52396(class_2561.method_43470("You logged in from another location"));
        }
        class_3218 world = server.method_30002();
        class_3222 player = new class_3222(server, world, profile);
        player.setPermissionLevel(opLevel);
        class_3244 handler = new class_3244(server, new class_2535(), player);
        players.add(player);
        world.addEntity(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, payload -> ServerPlayNetworking.send(player, payload), server);
        return player;
    }

    /** remove: the player leaves (its world forgets it) and Fabric's DISCONNECT fires. */
    public void method_14611(class_3222 player) {
        if (!players.remove(player)) {
            return;
        }
        player.markDisconnected();
        player.method_37908().removeEntity(player);
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
    }

    /** Stand-in alias of method_14611. */
    public void remove(class_3222 player) {
        method_14611(player);
    }
}
