/*
 * Moves an audio studio playback command to the client in chunks: an action code, a project, a
 * start game time, an offset and a request id. fragment serializes the command into one byte array
 * and splits it through FragmentedPayloadTransport, while encode and decode carry only chunk
 * fields. On the client, handle feeds each chunk into a shared static assembler. Once the
 * assembler yields a payload, handle reads the command back in the order fragment wrote it and
 * passes it to EventAudioClientManager.handleStudio.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.EventAudioClientManager;
import com.lanlevan.twooutils.eventaudio.AudioStudioProject;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class AudioStudioPlaybackPacket {
    public static final int PLAY = 0;
    public static final int PAUSE = 1;
    public static final int RESUME = 2;
    public static final int STOP = 3;
    public static final int PRELOAD = 4;
    /**
     * The limit, 512 * 1024 = 524288 bytes, is given to both split and the assembler, so both
     * sides use the same figure.
     */
    private static final int MAX_BYTES = 512 * 1024;
    private static final UUID SOURCE = new UUID(0L, 22L);
    /**
     * One assembler serves every packet of this type, and SOURCE never changes, so the other
     * arguments passed to accept are what keep one payload's chunks apart from another's.
     */
    private static final FragmentedPayloadTransport.Assembler ASSEMBLER = new FragmentedPayloadTransport.Assembler(MAX_BYTES);

    private final int action;
    private final AudioStudioProject project;
    private final long startGameTime;
    private final long offsetMs;
    private final int requestId;
    private final long payloadId;
    private final int chunkIndex;
    private final int chunkCount;
    private final byte[] chunk;

    public AudioStudioPlaybackPacket(int action, AudioStudioProject project, long startGameTime, long offsetMs) {
        this(action, project, startGameTime, offsetMs, 0);
    }

    /**
     * A command packet built here has empty chunk fields, and encode writes only those fields, so
     * it has to go through fragment before it is sent.
     */
    public AudioStudioPlaybackPacket(int action, AudioStudioProject project, long startGameTime, long offsetMs,
                                     int requestId) {
        this.action = action;
        this.project = project == null ? new AudioStudioProject() : project.copy();
        this.startGameTime = startGameTime;
        this.offsetMs = offsetMs;
        this.requestId = requestId;
        this.payloadId = 0L;
        this.chunkIndex = 0;
        this.chunkCount = 0;
        this.chunk = new byte[0];
    }

    /**
     * Only the four chunk fields set here are written by encode. The action and project fields of
     * a chunk packet never reach the wire.
     */
    private AudioStudioPlaybackPacket(long payloadId, int chunkIndex, int chunkCount, byte[] chunk) {
        this.action = STOP;
        this.project = new AudioStudioProject();
        this.startGameTime = 0L;
        this.offsetMs = 0L;
        this.requestId = 0;
        this.payloadId = payloadId;
        this.chunkIndex = chunkIndex;
        this.chunkCount = chunkCount;
        this.chunk = chunk == null ? new byte[0] : chunk.clone();
    }

    public static List<AudioStudioPlaybackPacket> fragment(AudioStudioPlaybackPacket packet) {
        class_2540 buffer = new class_2540(Unpooled.buffer());
        try {
            buffer.method_10804(packet.action);
            packet.project.write(buffer);
            buffer.method_52974(packet.startGameTime);
            buffer.method_10791(packet.offsetMs);
            buffer.method_10804(packet.requestId);
            // Copies every byte written since readerIndex into its own array, so the temporary
            // buffer can be released in finally.
            byte[] payload = new byte[buffer.readableBytes()];
            buffer.method_52952(buffer.readerIndex(), payload);
            return FragmentedPayloadTransport.split(payload, MAX_BYTES).stream()
                    .map(part -> new AudioStudioPlaybackPacket(part.payloadId(), part.chunkIndex(), part.chunkCount(),
                            part.data())).toList();
        } finally {
            buffer.release();
        }
    }

    public static void encode(AudioStudioPlaybackPacket packet, class_2540 buffer) {
        buffer.method_10791(packet.payloadId);
        buffer.method_10804(packet.chunkIndex);
        buffer.method_10804(packet.chunkCount);
        buffer.method_10813(packet.chunk);
    }

    public static AudioStudioPlaybackPacket decode(class_2540 buffer) {
        return new AudioStudioPlaybackPacket(buffer.method_10792(), buffer.method_10816(), buffer.method_10816(),
                buffer.method_10803(24000));
    }

    public static void handle(AudioStudioPlaybackPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            byte[] payload = ASSEMBLER.accept(SOURCE, packet.payloadId, packet.chunkIndex, packet.chunkCount,
                    packet.chunk);
            // A null result leaves nothing to dispatch for this chunk.
            if (payload == null) return;
            class_2540 buffer = new class_2540(Unpooled.wrappedBuffer(payload));
            try {
                // Java evaluates arguments left to right, so these reads follow fragment's write
                // order: action, project, start time, offset, then request id.
                EventAudioClientManager.handleStudio(buffer.method_10816(), AudioStudioProject.read(buffer),
                        buffer.readLong(), buffer.method_10792(), buffer.method_10816());
            } finally {
                buffer.release();
            }
        }));
        context.setPacketHandled(true);
    }
}
