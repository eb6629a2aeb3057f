/*
 * Takes one piece of a preview image that was split across several packets and, on the client
 * only, feeds it into a shared assembler. Only a non-null result from the assembler, meaning a
 * complete frame, is handed to CinematicPreviewClient.acceptPreview. Each piece carries its frame
 * id, piece index and piece count so the assembler can group pieces into frames.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.CinematicPreviewClient;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public final class CinematicPreviewPacket {
    /**
     * One fixed key is used for every incoming piece, so all pieces share a single assembler slot
     * instead of one slot per sender.
     */
    private static final UUID SOURCE_ID = new UUID(0L, 0L);
    /**
     * Built with the upload side's MAX_FRAME_BYTES, so both directions use the same frame size
     * limit.
     */
    private static final FragmentedPayloadTransport.Assembler ASSEMBLER =
        new FragmentedPayloadTransport.Assembler(CinematicPreviewUploadPacket.MAX_FRAME_BYTES);
    private final long frameId;
    private final int chunkIndex;
    private final int chunkCount;
    private final byte[] chunk;

    public CinematicPreviewPacket(long frameId, int chunkIndex, int chunkCount, byte[] chunk) {
        this.frameId = frameId;
        this.chunkIndex = chunkIndex;
        this.chunkCount = chunkCount;
        // The array is cloned and null becomes an empty array, so later changes to the caller's
        // array cannot alter a queued packet.
        this.chunk = chunk == null ? new byte[0] : chunk.clone();
    }

    public static void encode(CinematicPreviewPacket msg, class_2540 buf) {
        buf.method_10791(msg.frameId);
        buf.method_10804(msg.chunkIndex);
        buf.method_10804(msg.chunkCount);
        buf.method_10813(msg.chunk);
    }

    public static CinematicPreviewPacket decode(class_2540 buf) {
        return new CinematicPreviewPacket(buf.method_10792(), buf.method_10816(), buf.method_10816(),
            buf.method_10803(24000));
    }

    public static void handle(CinematicPreviewPacket msg, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            byte[] imageData = ASSEMBLER.accept(SOURCE_ID, msg.frameId, msg.chunkIndex, msg.chunkCount, msg.chunk);
            if (imageData != null) {
                CinematicPreviewClient.acceptPreview(imageData);
            }
        }));
        ctx.setPacketHandled(true);
    }
}
