/*
 * Receives a player's camera preview frame in chunks on the server. handle passes the sender's
 * UUID with each chunk to a static assembler and gives any non-null result, together with the
 * sending player, to LiveCameraManager.handlePreviewFrame. No camera id travels in this packet,
 * because the sender identifies the source.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.livecamera.LiveCameraManager;

import net.minecraftforge.event.network.CustomPayloadEvent;

public final class LiveCameraPreviewUploadPacket {

    /**
     * 256 * 1024 = 262,144 bytes; the client-bound preview packet reuses this value for its own
     * assembler.
     */
    public static final int MAX_FRAME_BYTES = 256 * 1024;

    private static final FragmentedPayloadTransport.Assembler ASSEMBLER =
            new FragmentedPayloadTransport.Assembler(MAX_FRAME_BYTES);

    private final long frameId;
    private final int chunkIndex;
    private final int chunkCount;
    private final byte[] chunk;

    public LiveCameraPreviewUploadPacket(long frameId, int chunkIndex, int chunkCount, byte[] chunk) {
        this.frameId = frameId;
        this.chunkIndex = chunkIndex;
        this.chunkCount = chunkCount;
        this.chunk = chunk == null ? new byte[0] : chunk.clone();
    }

    public static void encode(LiveCameraPreviewUploadPacket msg, net.minecraft.class_2540 buf) {
        buf.method_10791(msg.frameId);
        buf.method_10804(msg.chunkIndex);
        buf.method_10804(msg.chunkCount);
        buf.method_10813(msg.chunk);
    }

    public static LiveCameraPreviewUploadPacket decode(net.minecraft.class_2540 buf) {
        return new LiveCameraPreviewUploadPacket(
                buf.method_10792(),
                buf.method_10816(),
                buf.method_10816(),
                buf.method_10803(24_000)
        );
    }

    public static void handle(LiveCameraPreviewUploadPacket msg, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> {
            net.minecraft.class_3222 sender = ctx.getSender();
            // A null sender means no server player is attached, so the chunk is dropped before it
            // reaches the assembler.
            if (sender == null) return;
            byte[] frame = ASSEMBLER.accept(sender.method_5667(), msg.frameId, msg.chunkIndex, msg.chunkCount, msg.chunk);
            if (frame != null) {
                LiveCameraManager.handlePreviewFrame(sender, frame);
            }
        });
        ctx.setPacketHandled(true);
    }
}
