/*
 * Sends the client the current vote state: whether a vote is active, its id and question, up to
 * four options with their counts, how many have voted, how many are online, the seconds left and
 * the chosen index. encode caps both lists at MAX_OPTIONS and each string at its length constant.
 * handle passes every value to VoteClientState.handleSync on the client.
 */
package com.lanlevan.twooutils.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class VoteSyncPacket {
    private static final int MAX_QUESTION_LENGTH = 120;
    private static final int MAX_OPTION_LENGTH = 48;
    /**
     * Applied to options and counts separately, so the two lists can have different lengths on the
     * wire if the caller's lists differ.
     */
    private static final int MAX_OPTIONS = 4;

    private final boolean active;
    private final int voteId;
    private final String question;
    private final List<String> options;
    private final List<Integer> counts;
    private final int votedCount;
    private final int onlineCount;
    private final int remainingSeconds;
    private final int chosenIndex;

    public VoteSyncPacket(boolean active, int voteId, String question, List<String> options, List<Integer> counts, int votedCount, int onlineCount, int remainingSeconds, int chosenIndex) {
        this.active = active;
        this.voteId = voteId;
        this.question = question == null ? "" : question;
        // Null lists become empty before copying; List.copyOf still rejects null entries, and both
        // copies are immutable.
        this.options = List.copyOf(options == null ? List.of() : options);
        this.counts = List.copyOf(counts == null ? List.of() : counts);
        this.votedCount = votedCount;
        this.onlineCount = onlineCount;
        this.remainingSeconds = remainingSeconds;
        this.chosenIndex = chosenIndex;
    }

    public static void encode(VoteSyncPacket msg, net.minecraft.class_2540 buf) {
        buf.method_52964(msg.active);
        buf.method_10804(msg.voteId);
        buf.method_10788(msg.question, MAX_QUESTION_LENGTH);
        // With six options the count written is 4 and the loop stops after index 3, so the count
        // always matches the number of strings that follow.
        buf.method_10804(Math.min(msg.options.size(), MAX_OPTIONS));
        for (int i = 0; i < msg.options.size() && i < MAX_OPTIONS; i++) {
            buf.method_10788(msg.options.get(i), MAX_OPTION_LENGTH);
        }
        buf.method_10804(Math.min(msg.counts.size(), MAX_OPTIONS));
        for (int i = 0; i < msg.counts.size() && i < MAX_OPTIONS; i++) {
            buf.method_10804(msg.counts.get(i));
        }
        buf.method_10804(msg.votedCount);
        buf.method_10804(msg.onlineCount);
        buf.method_10804(msg.remainingSeconds);
        buf.method_10804(msg.chosenIndex);
    }

    public static VoteSyncPacket decode(net.minecraft.class_2540 buf) {
        boolean active = buf.readBoolean();
        int voteId = buf.method_10816();
        String question = buf.method_10800(MAX_QUESTION_LENGTH);
        // Each list is preceded by its own length, as written by encode, so options and counts are
        // read in two separate loops.
        int optionCount = buf.method_10816();
        List<String> options = new ArrayList<>();
        for (int i = 0; i < optionCount; i++) {
            options.add(buf.method_10800(MAX_OPTION_LENGTH));
        }
        int countCount = buf.method_10816();
        List<Integer> counts = new ArrayList<>();
        for (int i = 0; i < countCount; i++) {
            counts.add(buf.method_10816());
        }
        // The four trailing reads are constructor arguments evaluated left to right, matching
        // encode's order: voted count, online count, remaining seconds, chosen index.
        return new VoteSyncPacket(active, voteId, question, options, counts, buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816());
    }

    public static void handle(VoteSyncPacket msg, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT, () -> () -> com.lanlevan.twooutils.client.VoteClientState.handleSync(msg.active, msg.voteId, msg.question, msg.options, msg.counts, msg.votedCount, msg.onlineCount, msg.remainingSeconds, msg.chosenIndex)));
        ctx.setPacketHandled(true);
    }
}
