/*
 * Sends an admin's broadcast request from client to server: title, message, icon URL and a
 * duration in seconds. The handler passes these, with the sending player, to
 * AdminPanelManager.broadcast. The fields are written and read in one fixed order with matching
 * length constants.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.admin.AdminPanelManager;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class AdminBroadcastSubmitPacket {
    private static final int MAX_TITLE_LENGTH = 128;
    private static final int MAX_MESSAGE_LENGTH = 1024;
    private static final int MAX_ICON_URL_LENGTH = 512;

    private final String title;
    private final String message;
    private final String iconUrl;
    private final int durationSeconds;

    public AdminBroadcastSubmitPacket(String title, String message, String iconUrl, int durationSeconds) {
        // Null text fields become empty strings, so encode always has a string to write.
        this.title = title == null ? "" : title;
        this.message = message == null ? "" : message;
        this.iconUrl = iconUrl == null ? "" : iconUrl;
        this.durationSeconds = durationSeconds;
    }

    public static void encode(AdminBroadcastSubmitPacket packet, class_2540 buffer) {
        buffer.method_10788(packet.title, MAX_TITLE_LENGTH);
        buffer.method_10788(packet.message, MAX_MESSAGE_LENGTH);
        buffer.method_10788(packet.iconUrl, MAX_ICON_URL_LENGTH);
        buffer.method_10804(packet.durationSeconds);
    }

    public static AdminBroadcastSubmitPacket decode(class_2540 buffer) {
        return new AdminBroadcastSubmitPacket(
                buffer.method_10800(MAX_TITLE_LENGTH),
                buffer.method_10800(MAX_MESSAGE_LENGTH),
                buffer.method_10800(MAX_ICON_URL_LENGTH),
                buffer.method_10816()
        );
    }

    public static void handle(AdminBroadcastSubmitPacket packet, CustomPayloadEvent.Context context) {
        // The broadcast runs later on the main thread through the work queue, while the packet is
        // marked handled straight away.
        context.enqueueWork(() -> {
            class_3222 sender = context.getSender();
            // getSender is null when no player sent the packet, and in that case nothing is
            // broadcast.
            if (sender != null) {
                AdminPanelManager.broadcast(sender, packet.title, packet.message, packet.iconUrl, packet.durationSeconds);
            }
        });
        context.setPacketHandled(true);
    }
}
