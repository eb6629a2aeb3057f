/*
 * Asks the server to perform one chat-moderation action, chosen by one of the integer codes below
 * and optionally aimed at a player by UUID. The handler forwards the code and target unchanged to
 * AdminPanelManager.handleChatUtilsAction for the sending player.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.admin.AdminPanelManager;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class AdminChatUtilsActionPacket {
    /**
     * The codes are sent as plain integers, so client and server must agree on these numbers, and
     * existing values should not be renumbered.
     */
    public static final int TOGGLE_IMAGES = 0;
    public static final int TOGGLE_TWITCH = 1;
    public static final int TOGGLE_CHAT_DISABLED = 2;
    public static final int TOGGLE_ADMIN_ONLY = 3;
    public static final int TOGGLE_COOLDOWN = 4;
    public static final int TOGGLE_ANTI_SPAM = 5;
    public static final int CLEAR_CHAT = 6;
    public static final int MUTE_10 = 7;
    public static final int UNMUTE = 8;
    public static final int TOGGLE_BYPASS = 9;
    public static final int TOGGLE_SLOW_MODE = 10;
    public static final int TOGGLE_HISTORY = 11;
    public static final int TOGGLE_CUSTOM_CHAT = 12;
    private static final UUID EMPTY_TARGET = new UUID(0L, 0L);

    private final int action;
    private final UUID targetId;

    public AdminChatUtilsActionPacket(int action, UUID targetId) {
        this.action = action;
        // A null target is replaced by the EMPTY_TARGET constant, so encode never writes a null
        // UUID.
        this.targetId = targetId == null ? EMPTY_TARGET : targetId;
    }

    public static void encode(AdminChatUtilsActionPacket packet, class_2540 buffer) {
        buffer.method_10804(packet.action);
        buffer.method_10797(packet.targetId);
    }

    public static AdminChatUtilsActionPacket decode(class_2540 buffer) {
        // Java evaluates arguments left to right, so the action is read before the UUID, matching
        // encode.
        return new AdminChatUtilsActionPacket(buffer.method_10816(), buffer.method_10790());
    }

    public static void handle(AdminChatUtilsActionPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            class_3222 sender = context.getSender();
            if (sender != null) {
                AdminPanelManager.handleChatUtilsAction(sender, packet.action, packet.targetId);
            }
        });
        context.setPacketHandled(true);
    }
}
