// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.MinecraftServer;

/**
 * ServerPlayerEntity. Stand-in: the op level is set by the host; every message the player
 * receives is kept (getReceivedMessages) and printed to stdout as one line.
 */
public class class_3222 extends class_1657 {
    /** Stand-in: set false to stop printing received messages. */
    public static volatile boolean printMessages = true;
    /** Stand-in: hears every message a player receives (chat = another player's chat line); the host forwards the local player's to its client. */
    public static volatile MessageListener messageListener = (player, message, overlay, chat) -> {
    };

    public final MinecraftServer field_13995;
    public class_3244 field_13987;
    public final class_3225 field_13974;
    private final List<class_2561> receivedMessages = new CopyOnWriteArrayList<>();
    private int permissionLevel;
    private class_1297 cameraEntity;
    private boolean disconnected;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, world.getSpawnPos(), 0.0F, profile);
        this.field_13995 = server;
        this.field_13974 = new class_3225(this);
    }

    public class_3218 method_51469() {
        return (class_3218) method_37908();
    }

    public boolean method_7336(class_1934 mode) {
        return field_13974.method_30118(mode);
    }

    @Override
    public boolean method_7325() {
        return field_13974.method_14257() == class_1934.field_9219;
    }

    public void method_14224(class_1297 entity) {
        this.cameraEntity = entity == this ? null : entity;
    }

    public class_1297 method_14242() {
        return cameraEntity == null ? this : cameraEntity;
    }

    public boolean method_14239() {
        return disconnected;
    }

    /** Stand-in: marks the player as gone (done when it leaves the server). */
    public void markDisconnected() {
        disconnected = true;
    }

    @Override
    public int method_5691() {
        return permissionLevel;
    }

    /** Stand-in: the op level (0-4) the host gives this player. */
    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    @Override
    public void method_43496(class_2561 message) {
        method_7353(message, false);
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        receive(message, overlay, false);
    }

    /** Stand-in: a chat message from a player (sendChatMessage), kept and printed like any message. */
    public void receiveChat(class_2561 message) {
        receive(message, false, true);
    }

    private void receive(class_2561 message, boolean overlay, boolean chat) {
        receivedMessages.add(message);
        if (printMessages) {
            String text = message.getString().replace("\r", "").replace("\n", "\\n");
            System.out.println("[" + method_7334().getName() + (overlay ? " actionbar] " : "] ") + text);
        }
        messageListener.received(this, message, overlay, chat);
    }

    /** Stand-in: see messageListener. */
    public interface MessageListener {
        void received(class_3222 player, class_2561 message, boolean overlay, boolean chat);
    }

    /** Stand-in: every message received, oldest first. */
    public List<class_2561> getReceivedMessages() {
        return receivedMessages;
    }

    @Override
    protected void onScreenHandlerOpened(class_2561 title, class_1703 handler) {
        if (printMessages) {
            System.out.println("[" + method_7334().getName() + " container] " + title.getString());
        }
    }
}
