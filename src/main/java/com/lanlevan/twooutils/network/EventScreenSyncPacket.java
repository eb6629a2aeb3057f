/*
 * Server-to-client update for the event waiting screen. It carries an active flag, two permission
 * flags, logo and background URLs, target and current player counts, and sound and animation
 * switches. decode reads the fields in encode order, and handle passes them to
 * EventWaitingScreen.sync on the client's main thread.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.EventWaitingScreen;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class EventScreenSyncPacket {
    /**
     * Both URLs share this cap when written and when read.
     */
    private static final int MAX_URL_LENGTH = 2048;

    private final boolean active;
    private final boolean canManage;
    private final boolean canHide;
    private final String eventLogoUrl;
    private final int targetPlayers;
    private final String backgroundUrl;
    private final int currentPlayers;
    private final boolean soundEnabled;
    private final boolean animationEnabled;

    /**
     * canManage and canHide come second and third here but are passed after currentPlayers in
     * handle, so check the argument order when editing either side.
     */
    public EventScreenSyncPacket(boolean active, boolean canManage, boolean canHide, String eventLogoUrl, int targetPlayers, String backgroundUrl, int currentPlayers, boolean soundEnabled, boolean animationEnabled) {
        this.active = active;
        this.canManage = canManage;
        this.canHide = canHide;
        // A null URL becomes an empty string so it can still be written.
        this.eventLogoUrl = eventLogoUrl == null ? "" : eventLogoUrl;
        this.targetPlayers = targetPlayers;
        this.backgroundUrl = backgroundUrl == null ? "" : backgroundUrl;
        this.currentPlayers = currentPlayers;
        this.soundEnabled = soundEnabled;
        this.animationEnabled = animationEnabled;
    }

    /**
     * The write order is the wire format: three flags, the logo URL, the target count, the
     * background URL, the current count, then two flags. decode depends on exactly this order.
     */
    public static void encode(EventScreenSyncPacket message, class_2540 buffer) {
        buffer.method_52964(message.active);
        buffer.method_52964(message.canManage);
        buffer.method_52964(message.canHide);
        buffer.method_10788(message.eventLogoUrl, MAX_URL_LENGTH);
        buffer.method_10804(message.targetPlayers);
        buffer.method_10788(message.backgroundUrl, MAX_URL_LENGTH);
        buffer.method_10804(message.currentPlayers);
        buffer.method_52964(message.soundEnabled);
        buffer.method_52964(message.animationEnabled);
    }

    public static EventScreenSyncPacket decode(class_2540 buffer) {
        // Arguments are evaluated left to right, so each read lines up with the matching write in
        // encode.
        return new EventScreenSyncPacket(buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(), buffer.method_10800(MAX_URL_LENGTH), buffer.method_10816(), buffer.method_10800(MAX_URL_LENGTH), buffer.method_10816(), buffer.readBoolean(), buffer.readBoolean());
    }

    public static void handle(EventScreenSyncPacket message, CustomPayloadEvent.Context context) {
        // The flags are reordered to match the parameter list of sync, with canManage and canHide
        // placed after the player counts.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> EventWaitingScreen.sync(message.active, message.eventLogoUrl, message.targetPlayers, message.backgroundUrl, message.currentPlayers, message.canManage, message.canHide, message.soundEnabled, message.animationEnabled)));
        context.setPacketHandled(true);
    }
}
