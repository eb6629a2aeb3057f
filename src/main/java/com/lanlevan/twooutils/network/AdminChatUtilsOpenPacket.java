/*
 * Sends the server's current chat-settings snapshot to a client and opens the chat utilities
 * screen with it. The payload is eight flags, the cooldown seconds, three texts, a counted list of
 * player rows and a counted list of log lines. decode reads every item back in the order it was
 * written, so a new field must sit at the same position in both methods. The constructor
 * normalizes its inputs, and handle forwards the fields to AdminChatUtilsScreen.open on the client
 * main thread.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.AdminChatUtilsScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class AdminChatUtilsOpenPacket {
    /**
     * These per-field limits are passed to both the write and read calls, while MAX_LOGS caps how
     * many log lines encode sends.
     */
    private static final int MAX_PINNED_LENGTH = 180;
    private static final int MAX_BLOCKED_WORDS_LENGTH = 512;
    private static final int MAX_MESSAGE_LENGTH = 128;
    private static final int MAX_NAME_LENGTH = 64;
    private static final int MAX_STATUS_LENGTH = 80;
    private static final int MAX_LOG_LENGTH = 180;
    private static final int MAX_LOGS = 80;

    private final boolean customChatEnabled;
    private final boolean imagesBlocked;
    private final boolean twitchBlocked;
    private final boolean mediaHistoryBlocked;
    private final boolean chatDisabled;
    private final boolean adminOnly;
    private final boolean cooldownEnabled;
    private final boolean antiSpamEnabled;
    private final int cooldownSeconds;
    private final String pinnedMessage;
    private final String blockedWordsText;
    private final String message;
    private final List<PlayTimeNetwork.ChatUtilsPlayerEntry> players;
    private final List<String> logs;

    public AdminChatUtilsOpenPacket(boolean customChatEnabled, boolean imagesBlocked, boolean twitchBlocked, boolean mediaHistoryBlocked,
                                    boolean chatDisabled, boolean adminOnly, boolean cooldownEnabled, boolean antiSpamEnabled,
                                    int cooldownSeconds, String pinnedMessage, String blockedWordsText, String message,
                                    List<PlayTimeNetwork.ChatUtilsPlayerEntry> players, List<String> logs) {
        this.customChatEnabled = customChatEnabled;
        this.imagesBlocked = imagesBlocked;
        this.twitchBlocked = twitchBlocked;
        this.mediaHistoryBlocked = mediaHistoryBlocked;
        this.chatDisabled = chatDisabled;
        this.adminOnly = adminOnly;
        this.cooldownEnabled = cooldownEnabled;
        this.antiSpamEnabled = antiSpamEnabled;
        this.cooldownSeconds = cooldownSeconds;
        // Null texts become empty strings so that encode always writes a string.
        this.pinnedMessage = pinnedMessage == null ? "" : pinnedMessage;
        this.blockedWordsText = blockedWordsText == null ? "" : blockedWordsText;
        this.message = message == null ? "" : message;
        // List.copyOf keeps an unmodifiable snapshot, so later changes to the caller's lists do
        // not alter what is sent. It throws on a null list or a null element, so callers must pass
        // non-null lists.
        this.players = List.copyOf(players);
        this.logs = List.copyOf(logs);
    }

    public static void encode(AdminChatUtilsOpenPacket packet, class_2540 buffer) {
        // The eight flags go out in field order and decode reads them back by position, so
        // swapping two writes here swaps their meaning on the receiving side.
        buffer.method_52964(packet.customChatEnabled);
        buffer.method_52964(packet.imagesBlocked);
        buffer.method_52964(packet.twitchBlocked);
        buffer.method_52964(packet.mediaHistoryBlocked);
        buffer.method_52964(packet.chatDisabled);
        buffer.method_52964(packet.adminOnly);
        buffer.method_52964(packet.cooldownEnabled);
        buffer.method_52964(packet.antiSpamEnabled);
        buffer.method_10804(packet.cooldownSeconds);
        buffer.method_10788(packet.pinnedMessage, MAX_PINNED_LENGTH);
        buffer.method_10788(packet.blockedWordsText, MAX_BLOCKED_WORDS_LENGTH);
        buffer.method_10788(packet.message, MAX_MESSAGE_LENGTH);
        // Each player row is a UUID, a name, a status and three flags, and the row count is
        // written before the rows.
        buffer.method_10804(packet.players.size());
        for (PlayTimeNetwork.ChatUtilsPlayerEntry entry : packet.players) {
            buffer.method_10797(entry.playerId());
            buffer.method_10788(entry.name(), MAX_NAME_LENGTH);
            buffer.method_10788(entry.status(), MAX_STATUS_LENGTH);
            buffer.method_52964(entry.muted());
            buffer.method_52964(entry.mediaBypass());
            buffer.method_52964(entry.slowMode());
        }
        // At most MAX_LOGS lines are sent. With 95 logs the count written is min(95, 80) = 80 and
        // the loop stops after index 79, so the count always matches the lines that follow.
        buffer.method_10804(Math.min(packet.logs.size(), MAX_LOGS));
        for (int i = 0; i < packet.logs.size() && i < MAX_LOGS; i++) {
            buffer.method_10788(packet.logs.get(i), MAX_LOG_LENGTH);
        }
    }

    public static AdminChatUtilsOpenPacket decode(class_2540 buffer) {
        boolean customChatEnabled = buffer.readBoolean();
        boolean imagesBlocked = buffer.readBoolean();
        boolean twitchBlocked = buffer.readBoolean();
        boolean mediaHistoryBlocked = buffer.readBoolean();
        boolean chatDisabled = buffer.readBoolean();
        boolean adminOnly = buffer.readBoolean();
        boolean cooldownEnabled = buffer.readBoolean();
        boolean antiSpamEnabled = buffer.readBoolean();
        int cooldownSeconds = buffer.method_10816();
        String pinnedMessage = buffer.method_10800(MAX_PINNED_LENGTH);
        String blockedWordsText = buffer.method_10800(MAX_BLOCKED_WORDS_LENGTH);
        String message = buffer.method_10800(MAX_MESSAGE_LENGTH);
        // This row count drives the loop, so it must match the rows encode wrote for the later
        // reads to stay aligned.
        int playerCount = buffer.method_10816();
        List<PlayTimeNetwork.ChatUtilsPlayerEntry> players = new ArrayList<>();
        for (int i = 0; i < playerCount; i++) {
            UUID playerId = buffer.method_10790();
            String name = buffer.method_10800(MAX_NAME_LENGTH);
            String status = buffer.method_10800(MAX_STATUS_LENGTH);
            boolean muted = buffer.readBoolean();
            boolean mediaBypass = buffer.readBoolean();
            boolean slowMode = buffer.readBoolean();
            players.add(new PlayTimeNetwork.ChatUtilsPlayerEntry(playerId, name, status, muted, mediaBypass, slowMode));
        }
        // The log lines follow the player rows, so they can only be read after every row has been
        // consumed.
        int logCount = buffer.method_10816();
        List<String> logs = new ArrayList<>();
        for (int i = 0; i < logCount; i++) {
            logs.add(buffer.method_10800(MAX_LOG_LENGTH));
        }
        return new AdminChatUtilsOpenPacket(customChatEnabled, imagesBlocked, twitchBlocked, mediaHistoryBlocked, chatDisabled,
                adminOnly, cooldownEnabled, antiSpamEnabled, cooldownSeconds, pinnedMessage, blockedWordsText, message, players, logs);
    }

    public static void handle(AdminChatUtilsOpenPacket packet, CustomPayloadEvent.Context context) {
        // The nested supplier keeps AdminChatUtilsScreen referenced only on the client dist, and
        // enqueueWork moves the screen opening onto the main thread.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> AdminChatUtilsScreen.open(packet.customChatEnabled, packet.imagesBlocked, packet.twitchBlocked, packet.chatDisabled,
                        packet.mediaHistoryBlocked, packet.adminOnly, packet.cooldownEnabled, packet.antiSpamEnabled,
                        packet.cooldownSeconds, packet.pinnedMessage, packet.blockedWordsText, packet.message,
                        packet.players, packet.logs)));
        // The packet is marked handled at once; the queued work runs later.
        context.setPacketHandled(true);
    }
}
