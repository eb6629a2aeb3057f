/*
 * Carries one chunk of a camera preview frame to the client, where handle feeds each chunk into a
 * shared static assembler and passes any non-null result, with the camera id, to
 * LiveCameraClient.acceptPreview. encode writes the fields in the order decode reads them: camera
 * id, frame id, chunk index, chunk count, chunk bytes.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.LiveCameraClient;

import java.util.UUID;

import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public final class LiveCameraPreviewPacket {

    /**
     * Sized with the upload packet's MAX_FRAME_BYTES, so frames relayed to clients are assembled
     * under the same limit as frames uploaded by players.
     */
    private static final FragmentedPayloadTransport.Assembler ASSEMBLER =
            new FragmentedPayloadTransport.Assembler(LiveCameraPreviewUploadPacket.MAX_FRAME_BYTES);

    private final UUID cameraId;
    private final long frameId;
    private final int chunkIndex;
    private final int chunkCount;
    private final byte[] chunk;

    public LiveCameraPreviewPacket(UUID cameraId, long frameId, int chunkIndex, int chunkCount, byte[] chunk) {
        this.cameraId = cameraId;
        this.frameId = frameId;
        this.chunkIndex = chunkIndex;
        this.chunkCount = chunkCount;
        // Cloning keeps later changes to the caller's array out of the packet, and a null chunk
        // becomes an empty array, so encode always has bytes to write.
        this.chunk = chunk == null ? new byte[0] : chunk.clone();
    }

    public static void encode(LiveCameraPreviewPacket msg, net.minecraft.class_2540 buf) {
        buf.method_10797(msg.cameraId);
        buf.method_10791(msg.frameId);
        buf.method_10804(msg.chunkIndex);
        buf.method_10804(msg.chunkCount);
        buf.method_10813(msg.chunk);
    }

    public static LiveCameraPreviewPacket decode(net.minecraft.class_2540 buf) {
        return new LiveCameraPreviewPacket(
                buf.method_10790(),
                buf.method_10792(),
                buf.method_10816(),
                buf.method_10816(),
                buf.method_10803(24_000)
        );
    }

    public static void handle(LiveCameraPreviewPacket msg, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT, () -> () -> {
            // This runs inside the enqueued client-only task, so the static assembler is reached
            // from the main thread and not from the network thread; accept returns null until it
            // has a frame to hand over.
            byte[] frame = ASSEMBLER.accept(msg.cameraId, msg.frameId, msg.chunkIndex, msg.chunkCount, msg.chunk);
            if (frame != null) {
                LiveCameraClient.acceptPreview(msg.cameraId, frame);
            }
        }));
        ctx.setPacketHandled(true);
    }
}
