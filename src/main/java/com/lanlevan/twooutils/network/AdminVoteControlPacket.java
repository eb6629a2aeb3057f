/*
 * Sends one integer action code from an admin client to the server, where
 * VoteManager.handleControl applies it for the sending player on the main thread.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.voting.VoteManager;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class AdminVoteControlPacket {
    /**
     * Action code for closing the vote. It is the only code named in this class, and handle passes
     * the action on without a range check.
     */
    public static final int CLOSE = 0;

    private final int action;

    public AdminVoteControlPacket(int action) {
        this.action = action;
    }

    public static void encode(AdminVoteControlPacket packet, class_2540 buffer) {
        buffer.method_10804(packet.action);
    }

    public static AdminVoteControlPacket decode(class_2540 buffer) {
        return new AdminVoteControlPacket(buffer.method_10816());
    }

    public static void handle(AdminVoteControlPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            class_3222 player = context.getSender();
            if (player != null) VoteManager.handleControl(player, packet.action);
        });
        context.setPacketHandled(true);
    }
}
