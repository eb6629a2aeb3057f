/*
 * Server-to-client snapshot of the admin voting panel: vote state, question, up to four options
 * and results, counts, remaining seconds, a status message, up to fifty history lines and a
 * refresh-only flag. encode writes every field in a fixed order and decode reads them back in that
 * order, so adding or moving a field means changing both. List lengths are capped on write and
 * checked on read by readCount. handle opens or updates AdminVoteScreen on the main thread, only
 * on the client dist.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.AdminVoteScreen;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class AdminVoteOpenPacket {
    private static final int MAX_QUESTION_LENGTH = 120;
    private static final int MAX_OPTION_LENGTH = 48;
    private static final int MAX_MESSAGE_LENGTH = 128;
    private static final int MAX_HISTORY_LENGTH = 180;
    /**
     * Options and results share this cap, but each list has its own count on the wire, so four
     * options can travel with fewer results.
     */
    private static final int MAX_OPTIONS = 4;
    private static final int MAX_HISTORY = 50;

    private final boolean active;
    private final int voteId;
    private final String question;
    private final List<String> options;
    private final List<PlayTimeNetwork.VoteOptionResult> results;
    private final int votedCount;
    private final int onlineCount;
    private final int remainingSeconds;
    private final String message;
    private final List<String> history;
    private final boolean refreshOnly;

    public AdminVoteOpenPacket(boolean active, int voteId, String question, List<String> options,
                               List<PlayTimeNetwork.VoteOptionResult> results, int votedCount, int onlineCount,
                               int remainingSeconds, String message, List<String> history, boolean refreshOnly) {
        this.active = active;
        this.voteId = voteId;
        this.question = question == null ? "" : question;
        // List.copyOf gives an unmodifiable snapshot that later changes to the caller's list do
        // not reach, and it throws NullPointerException on a null element, so entries must be
        // non-null.
        this.options = List.copyOf(options == null ? List.of() : options);
        this.results = List.copyOf(results == null ? List.of() : results);
        this.votedCount = votedCount;
        this.onlineCount = onlineCount;
        this.remainingSeconds = remainingSeconds;
        this.message = message == null ? "" : message;
        this.history = List.copyOf(history == null ? List.of() : history);
        this.refreshOnly = refreshOnly;
    }

    public static void encode(AdminVoteOpenPacket packet, class_2540 buffer) {
        buffer.method_52964(packet.active);
        buffer.method_10804(packet.voteId);
        buffer.method_10788(packet.question, MAX_QUESTION_LENGTH);
        // The count is capped before the loop so it matches the strings that follow: six options
        // are sent as a count of 4 followed by the first four, and the last two are dropped.
        buffer.method_10804(Math.min(packet.options.size(), MAX_OPTIONS));
        for (int i = 0; i < packet.options.size() && i < MAX_OPTIONS; i++) {
            buffer.method_10788(packet.options.get(i), MAX_OPTION_LENGTH);
        }
        buffer.method_10804(Math.min(packet.results.size(), MAX_OPTIONS));
        for (int i = 0; i < packet.results.size() && i < MAX_OPTIONS; i++) {
            PlayTimeNetwork.VoteOptionResult result = packet.results.get(i);
            buffer.method_10788(result.option(), MAX_OPTION_LENGTH);
            // Each result is written as its option text and then its vote count, the pairing that
            // decode reads back.
            buffer.method_10804(result.votes());
        }
        buffer.method_10804(packet.votedCount);
        buffer.method_10804(packet.onlineCount);
        buffer.method_10804(packet.remainingSeconds);
        buffer.method_10788(packet.message, MAX_MESSAGE_LENGTH);
        // History follows the same capping rule with MAX_HISTORY, so a 60-line history arrives as
        // its first 50 lines.
        buffer.method_10804(Math.min(packet.history.size(), MAX_HISTORY));
        for (int i = 0; i < packet.history.size() && i < MAX_HISTORY; i++) {
            buffer.method_10788(packet.history.get(i), MAX_HISTORY_LENGTH);
        }
        buffer.method_52964(packet.refreshOnly);
    }

    public static AdminVoteOpenPacket decode(class_2540 buffer) {
        boolean active = buffer.readBoolean();
        int voteId = buffer.method_10816();
        String question = buffer.method_10800(MAX_QUESTION_LENGTH);
        // The count is checked before any entry is read, so an out-of-range count from a malformed
        // buffer ends decoding with a DecoderException.
        int optionCount = readCount(buffer, MAX_OPTIONS);
        List<String> options = new ArrayList<>();
        for (int i = 0; i < optionCount; i++) {
            options.add(buffer.method_10800(MAX_OPTION_LENGTH));
        }
        int resultCount = readCount(buffer, MAX_OPTIONS);
        List<PlayTimeNetwork.VoteOptionResult> results = new ArrayList<>();
        for (int i = 0; i < resultCount; i++) {
            results.add(new PlayTimeNetwork.VoteOptionResult(buffer.method_10800(MAX_OPTION_LENGTH), buffer.method_10816()));
        }
        int votedCount = buffer.method_10816();
        int onlineCount = buffer.method_10816();
        int remainingSeconds = buffer.method_10816();
        String message = buffer.method_10800(MAX_MESSAGE_LENGTH);
        int historyCount = readCount(buffer, MAX_HISTORY);
        List<String> history = new ArrayList<>();
        for (int i = 0; i < historyCount; i++) {
            history.add(buffer.method_10800(MAX_HISTORY_LENGTH));
        }
        boolean refreshOnly = buffer.readBoolean();
        return new AdminVoteOpenPacket(active, voteId, question, options, results, votedCount, onlineCount,
                remainingSeconds, message, history, refreshOnly);
    }

    /**
     * Reads a count and rejects anything below zero or above max. With max 4, a count of 5 throws,
     * while 0 yields an empty list.
     */
    private static int readCount(class_2540 buffer, int max) {
        int count = buffer.method_10816();
        if (count < 0 || count > max) {
            throw new DecoderException("Entry count " + count + " outside 0.." + max);
        }
        return count;
    }

    public static void handle(AdminVoteOpenPacket packet, CustomPayloadEvent.Context context) {
        // The nested supplier means the reference to the client-only AdminVoteScreen is reached
        // only once the client-dist check passes.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> AdminVoteScreen.open(packet.active, packet.voteId, packet.question, packet.options,
                        packet.results, packet.votedCount, packet.onlineCount, packet.remainingSeconds, packet.message,
                        packet.history, packet.refreshOnly)));
        context.setPacketHandled(true);
    }
}
