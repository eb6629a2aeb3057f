/*
 * Sent by a client to cast a vote, carrying the vote id and the chosen option index. The server
 * passes both numbers, with the sending player, to VoteManager.castVote on the main thread; the
 * packet itself does not check either number.
 */
package com.lanlevan.twooutils.network;

import net.minecraftforge.event.network.CustomPayloadEvent;

public class VoteCastPacket {
    private final int voteId;
    private final int optionIndex;

    public VoteCastPacket(int voteId, int optionIndex) {
        this.voteId = voteId;
        this.optionIndex = optionIndex;
    }

    public static void encode(VoteCastPacket msg, net.minecraft.class_2540 buf) {
        buf.method_10804(msg.voteId);
        buf.method_10804(msg.optionIndex);
    }

    public static VoteCastPacket decode(net.minecraft.class_2540 buf) {
        return new VoteCastPacket(buf.method_10816(), buf.method_10816());
    }

    public static void handle(VoteCastPacket msg, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> {
            net.minecraft.class_3222 player = ctx.getSender();
            // Without a sender player there is no one to record the vote for, so the packet is
            // ignored.
            if (player != null) {
                com.lanlevan.twooutils.voting.VoteManager.castVote(player, msg.voteId, msg.optionIndex);
            }
        });
        ctx.setPacketHandled(true);
    }
}
