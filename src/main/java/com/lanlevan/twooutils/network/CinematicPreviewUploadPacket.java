/*
 * Receives pieces of a preview image from a player and reassembles them on the server. Once the
 * assembler returns a complete frame, the frame and its sender go to
 * CinematicDirectorManager.handlePreviewFrame. The wire layout mirrors CinematicPreviewPacket
 * field for field: frame id, piece index, piece count, then the piece bytes, whose read call is
 * given a limit of 24000.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.cinematic.CinematicDirectorManager;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public final class CinematicPreviewUploadPacket {
    /**
     * 256 * 1024 gives 262144 bytes. CinematicPreviewPacket also uses this constant for its own
     * assembler.
     */
    public static final int MAX_FRAME_BYTES = 256 * 1024;
    /**
     * Static and shared by all connections, so assembly state for every player sits in this one
     * object, kept apart by the player key passed to accept.
     */
    private static final FragmentedPayloadTransport.Assembler ASSEMBLER =
        new FragmentedPayloadTransport.Assembler(MAX_FRAME_BYTES);

    private final long frameId;
    private final int chunkIndex;
    private final int chunkCount;
    private final byte[] chunk;

    public CinematicPreviewUploadPacket(long frameId, int chunkIndex, int chunkCount, byte[] chunk) {
        this.frameId = frameId;
        this.chunkIndex = chunkIndex;
        this.chunkCount = chunkCount;
        this.chunk = chunk == null ? new byte[0] : chunk.clone();
    }

    public static void encode(CinematicPreviewUploadPacket msg, class_2540 buf) {
        buf.method_10791(msg.frameId);
        buf.method_10804(msg.chunkIndex);
        buf.method_10804(msg.chunkCount);
        buf.method_10813(msg.chunk);
    }

    public static CinematicPreviewUploadPacket decode(class_2540 buf) {
        return new CinematicPreviewUploadPacket(buf.method_10792(), buf.method_10816(), buf.method_10816(),
            buf.method_10803(24000));
    }

    public static void handle(CinematicPreviewUploadPacket msg, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> {
            class_3222 sender = ctx.getSender();
            // A packet with no sending player is dropped before it reaches the assembler.
            if (sender == null) {
                return;
            }
            // Chunks are reassembled per sending player
            byte[] imageData = ASSEMBLER.accept(sender.method_5667(), msg.frameId, msg.chunkIndex, msg.chunkCount, msg.chunk);
            if (imageData != null) {
                CinematicDirectorManager.handlePreviewFrame(sender, imageData);
            }
        });
        ctx.setPacketHandled(true);
    }
}
