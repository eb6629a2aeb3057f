/*
 * Sends an admin's edits to the pinned message, the blocked-words text and the cooldown seconds
 * from client to server. There AdminPanelManager.updateChatUtils applies them for the sending
 * player. encode and decode keep the same field order and length constants.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.admin.AdminPanelManager;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class AdminChatUtilsSubmitPacket {
    /**
     * These hold the same values as the matching limits in AdminChatUtilsOpenPacket, so a pinned
     * or blocked-words text the client received fits the limits here too.
     */
    private static final int MAX_PINNED_LENGTH = 180;
    private static final int MAX_BLOCKED_WORDS_LENGTH = 512;

    private final String pinnedMessage;
    private final String blockedWordsText;
    private final int cooldownSeconds;

    public AdminChatUtilsSubmitPacket(String pinnedMessage, String blockedWordsText, int cooldownSeconds) {
        this.pinnedMessage = pinnedMessage == null ? "" : pinnedMessage;
        this.blockedWordsText = blockedWordsText == null ? "" : blockedWordsText;
        this.cooldownSeconds = cooldownSeconds;
    }

    public static void encode(AdminChatUtilsSubmitPacket packet, class_2540 buffer) {
        buffer.method_10788(packet.pinnedMessage, MAX_PINNED_LENGTH);
        buffer.method_10788(packet.blockedWordsText, MAX_BLOCKED_WORDS_LENGTH);
        // The cooldown is sent as given; this class applies no range limit to it.
        buffer.method_10804(packet.cooldownSeconds);
    }

    public static AdminChatUtilsSubmitPacket decode(class_2540 buffer) {
        return new AdminChatUtilsSubmitPacket(
                buffer.method_10800(MAX_PINNED_LENGTH),
                buffer.method_10800(MAX_BLOCKED_WORDS_LENGTH),
                buffer.method_10816()
        );
    }

    public static void handle(AdminChatUtilsSubmitPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            // A null sender means no player sent the packet, and the update is skipped.
            class_3222 sender = context.getSender();
            if (sender != null) {
                AdminPanelManager.updateChatUtils(sender, packet.pinnedMessage, packet.blockedWordsText, packet.cooldownSeconds);
            }
        });
        context.setPacketHandled(true);
    }
}
