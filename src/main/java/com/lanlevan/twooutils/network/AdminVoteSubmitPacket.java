/*
 * Carries a new vote from an admin client to the server: a question, up to four options and a
 * duration in seconds. encode caps the option list and decode checks its count with readCount,
 * reading the fields in the order they were written. handle starts the vote through VoteManager
 * for the sending player on the server thread.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.voting.VoteManager;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class AdminVoteSubmitPacket {
    private static final int MAX_QUESTION_LENGTH = 120;
    private static final int MAX_OPTION_LENGTH = 48;
    private static final int MAX_OPTIONS = 4;

    private final String question;
    private final List<String> options;
    private final int durationSeconds;

    public AdminVoteSubmitPacket(String question, List<String> options, int durationSeconds) {
        this.question = question == null ? "" : question;
        this.options = List.copyOf(options == null ? List.of() : options);
        this.durationSeconds = durationSeconds;
    }

    public static void encode(AdminVoteSubmitPacket packet, class_2540 buffer) {
        buffer.method_10788(packet.question, MAX_QUESTION_LENGTH);
        // Writing the capped count keeps the count and the option strings in step, so a
        // five-option list is sent as its first four.
        buffer.method_10804(Math.min(packet.options.size(), MAX_OPTIONS));
        for (int i = 0; i < packet.options.size() && i < MAX_OPTIONS; i++) {
            buffer.method_10788(packet.options.get(i), MAX_OPTION_LENGTH);
        }
        buffer.method_10804(packet.durationSeconds);
    }

    public static AdminVoteSubmitPacket decode(class_2540 buffer) {
        String question = buffer.method_10800(MAX_QUESTION_LENGTH);
        int optionCount = readCount(buffer, MAX_OPTIONS);
        List<String> options = new ArrayList<>();
        for (int i = 0; i < optionCount; i++) {
            options.add(buffer.method_10800(MAX_OPTION_LENGTH));
        }
        // The duration is read last, after the option strings, which matches its place in encode.
        return new AdminVoteSubmitPacket(question, options, buffer.method_10816());
    }

    /**
     * Counts outside 0..max throw DecoderException and stop decoding before any option is read.
     */
    private static int readCount(class_2540 buffer, int max) {
        int count = buffer.method_10816();
        if (count < 0 || count > max) {
            throw new DecoderException("Entry count " + count + " outside 0.." + max);
        }
        return count;
    }

    public static void handle(AdminVoteSubmitPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            class_3222 player = context.getSender();
            // Without a server player sender, no vote is started.
            if (player != null) VoteManager.startVote(player, packet.question, packet.options, packet.durationSeconds);
        });
        context.setPacketHandled(true);
    }
}
