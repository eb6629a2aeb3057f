// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.time.Instant;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.server.MinecraftServer;

/** ServerPlayNetworkHandler: the server side of one player's connection. */
public class class_3244 extends class_8609 implements class_2792, class_5629 {
    public class_3222 field_14140;

    public class_3244(MinecraftServer server, class_2535 connection, class_3222 player) {
        super(server, connection);
        this.field_14140 = player;
        player.field_13987 = this;
    }

    @Override
    public class_3222 method_32311() {
        return field_14140;
    }

    /** onPlayerMove: the stand-in's players move only by teleports, so a move packet changes nothing. */
    @Override
    public void method_12063(class_2828 packet) {
    }

    /**
     * Stand-in: the player typed a chat line. "/..." runs as a command; anything else passes
     * Fabric's ALLOW_CHAT_MESSAGE and is broadcast as "&lt;name&gt; text".
     */
    public void chat(String line) {
        if (line.startsWith("/")) {
            // As the game's executeCommand: parsed for this player, then run through execute.
            String command = line.substring(1);
            class_2170 manager = field_45012.method_3734();
            manager.method_9249(manager.method_9235().parse(command, field_14140.method_5671()), command);
            return;
        }
        class_7471 message = new class_7471(field_14140.method_5667(), line, Instant.now());
        class_2556.class_7602 params = new class_2556.class_7602("chat", field_14140.method_5477());
        if (ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(message, field_14140, params)) {
            class_2561 decorated = params.method_44837(message.method_46291());
            for (class_3222 player : field_45012.method_3760().method_14571()) {
                player.receiveChat(decorated);
            }
        }
    }

    @Override
    protected void onDisconnected(class_2561 reason) {
        if (class_3222.printMessages) {
            System.out.println("[disconnect] " + field_14140.method_7334().getName() + ": " + reason.getString().replace("\n", "\\n"));
        }
        field_45012.method_3760().remove(field_14140);
    }
}
