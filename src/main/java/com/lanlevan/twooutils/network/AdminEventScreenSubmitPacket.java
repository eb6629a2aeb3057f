/*
 * Sends edited event-screen settings: active flag, logo URL, target player count, background URL,
 * and sound and animation flags. The handler applies them by calling EventScreenManager.update
 * with the sending player. Unlike the open packet, it carries no message or player list. Null URLs
 * become empty strings, and no other value is checked here.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.eventscreen.EventScreenManager;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class AdminEventScreenSubmitPacket {

    /**
     * Both URLs use this length bound on write and on read.
     */
    private static final int MAX_URL_LENGTH = 2048;

    private final boolean active;
    private final String eventLogoUrl;
    private final int targetPlayers;
    private final String backgroundUrl;
    private final boolean soundEnabled;
    private final boolean animationEnabled;

    public AdminEventScreenSubmitPacket(boolean active,
                                        String eventLogoUrl,
                                        int targetPlayers,
                                        String backgroundUrl,
                                        boolean soundEnabled,
                                        boolean animationEnabled) {
        this.active = active;
        this.eventLogoUrl = eventLogoUrl == null ? "" : eventLogoUrl;
        this.targetPlayers = targetPlayers;
        this.backgroundUrl = backgroundUrl == null ? "" : backgroundUrl;
        this.soundEnabled = soundEnabled;
        this.animationEnabled = animationEnabled;
    }

    /**
     * The buffer has no field tags, so this order and decode's argument order must always change
     * together.
     */
    public static void encode(AdminEventScreenSubmitPacket packet, class_2540 buffer) {
        buffer.method_52964(packet.active);
        buffer.method_10788(packet.eventLogoUrl, MAX_URL_LENGTH);
        buffer.method_10804(packet.targetPlayers);
        buffer.method_10788(packet.backgroundUrl, MAX_URL_LENGTH);
        buffer.method_52964(packet.soundEnabled);
        buffer.method_52964(packet.animationEnabled);
    }

    public static AdminEventScreenSubmitPacket decode(class_2540 buffer) {
        // Java evaluates arguments left to right, so these reads follow encode's order.
        return new AdminEventScreenSubmitPacket(
                buffer.readBoolean(),
                buffer.method_10800(MAX_URL_LENGTH),
                buffer.method_10816(),
                buffer.method_10800(MAX_URL_LENGTH),
                buffer.readBoolean(),
                buffer.readBoolean()
        );
    }

    public static void handle(AdminEventScreenSubmitPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            class_3222 player = context.getSender();
            // Without a sending player, the submitted settings are dropped.
            if (player != null) {
                EventScreenManager.update(
                        player,
                        packet.active,
                        packet.eventLogoUrl,
                        packet.targetPlayers,
                        packet.backgroundUrl,
                        packet.soundEnabled,
                        packet.animationEnabled
                );
            }
        });
        context.setPacketHandled(true);
    }
}
