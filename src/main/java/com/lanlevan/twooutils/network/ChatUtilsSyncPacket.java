/*
 * Carries the chat settings (seven flags and a pinned message) to the client, where handle passes
 * them to ChatUtilsClientState.update through the context's work queue. The wire form has no field
 * tags, so encode and decode must keep the same order: the seven flags first, then the pinned
 * text, capped by MAX_PINNED_LENGTH on both sides.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.ChatUtilsClientState;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class ChatUtilsSyncPacket {
    /**
     * The same cap is given to the write in encode and the read in decode, so both sides stay tied
     * to this one constant.
     */
    private static final int MAX_PINNED_LENGTH = 180;

    private final boolean customChatEnabled;
    private final boolean imagesBlocked;
    private final boolean twitchBlocked;
    private final boolean mediaHistoryBlocked;
    private final boolean mediaBypass;
    private final boolean chatDisabled;
    private final boolean adminOnly;
    private final String pinnedMessage;

    public ChatUtilsSyncPacket(boolean customChatEnabled, boolean imagesBlocked, boolean twitchBlocked,
                               boolean mediaHistoryBlocked, boolean mediaBypass, boolean chatDisabled,
                               boolean adminOnly, String pinnedMessage) {
        this.customChatEnabled = customChatEnabled;
        this.imagesBlocked = imagesBlocked;
        this.twitchBlocked = twitchBlocked;
        this.mediaHistoryBlocked = mediaHistoryBlocked;
        this.mediaBypass = mediaBypass;
        this.chatDisabled = chatDisabled;
        this.adminOnly = adminOnly;
        // A null pinned message becomes "" so encode always has a string to write.
        this.pinnedMessage = pinnedMessage == null ? "" : pinnedMessage;
    }

    /**
     * The reader consumes values purely by position, so any reorder or added field here must be
     * mirrored in decode's argument order.
     */
    public static void encode(ChatUtilsSyncPacket packet, class_2540 buffer) {
        buffer.method_52964(packet.customChatEnabled);
        buffer.method_52964(packet.imagesBlocked);
        buffer.method_52964(packet.twitchBlocked);
        buffer.method_52964(packet.mediaHistoryBlocked);
        buffer.method_52964(packet.mediaBypass);
        buffer.method_52964(packet.chatDisabled);
        buffer.method_52964(packet.adminOnly);
        buffer.method_10788(packet.pinnedMessage, MAX_PINNED_LENGTH);
    }

    public static ChatUtilsSyncPacket decode(class_2540 buffer) {
        return new ChatUtilsSyncPacket(buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(),
                buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(),
                buffer.readBoolean(), buffer.method_10800(MAX_PINNED_LENGTH));
    }

    public static void handle(ChatUtilsSyncPacket packet, CustomPayloadEvent.Context context) {
        // The update is queued with enqueueWork rather than run inline. DistExecutor runs it only
        // on the client dist, so a server build never calls into ChatUtilsClientState.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ChatUtilsClientState.update(
                packet.customChatEnabled, packet.imagesBlocked, packet.twitchBlocked,
                packet.mediaHistoryBlocked, packet.mediaBypass, packet.chatDisabled,
                packet.adminOnly, packet.pinnedMessage)));
        // The packet is marked handled at once, whether or not the queued update has run yet.
        context.setPacketHandled(true);
    }
}
