/*
 * Sends an audio studio command with a full project from a client to the server in chunks.
 * fragment serialises action, index, playhead and project into one byte array and splits it into
 * chunk packets. encode and decode move only the chunk fields. On the receiving side, handle feeds
 * chunks to a per-sender assembler; once a payload is complete, it reads the fields back in the
 * same order and passes them to EventAudioManager.handleStudioAction. Callers must send the
 * packets that fragment returns, since encoding a packet from the public constructor writes no
 * command data.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.eventaudio.AudioStudioProject;
import com.lanlevan.twooutils.eventaudio.EventAudioManager;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class AdminAudioStudioActionPacket {

	public static final int SAVE = 0;
	public static final int SELECT = 1;
	public static final int CREATE = 2;
	public static final int DUPLICATE = 3;
	public static final int DELETE = 4;
	public static final int OPEN_TIMELINE = 5;
	public static final int PRELOAD = 6;
	public static final int PLAY = 7;
	public static final int PAUSE = 8;
	public static final int RESUME = 9;
	public static final int STOP = 10;
	public static final int REFRESH = 11;
	public static final int SAVE_SILENT = 12;

	/**
	 * MAX_BYTES is the size limit given to both split and the assembler; the assembler is static,
	 * so partial payloads from all senders live in this one object between packets.
	 */
	private static final int MAX_BYTES = 512 * 1024;
	private static final FragmentedPayloadTransport.Assembler ASSEMBLER = new FragmentedPayloadTransport.Assembler(MAX_BYTES);

	private final int action;
	private final int index;
	private final long playheadMs;
	private final AudioStudioProject project;
	private final long payloadId;
	private final int chunkIndex;
	private final int chunkCount;
	private final byte[] chunk;

	public AdminAudioStudioActionPacket(int action, int index, long playheadMs, AudioStudioProject project) {
		this.action = action;
		this.index = index;
		this.playheadMs = playheadMs;
		// The project is copied, so edits to the caller's project after construction do not change
		// what fragment serialises; null becomes an empty project.
		this.project = project == null ? new AudioStudioProject() : project.copy();
		this.payloadId = 0L;
		this.chunkIndex = 0;
		this.chunkCount = 0;
		this.chunk = new byte[0];
	}

	/**
	 * Chunk constructor used by fragment and decode; the command fields get fixed values that
	 * encode never writes, and the chunk array is cloned.
	 */
	private AdminAudioStudioActionPacket(long payloadId, int chunkIndex, int chunkCount, byte[] chunk) {
		this.action = REFRESH;
		this.index = 0;
		this.playheadMs = 0L;
		this.project = new AudioStudioProject();
		this.payloadId = payloadId;
		this.chunkIndex = chunkIndex;
		this.chunkCount = chunkCount;
		this.chunk = chunk == null ? new byte[0] : chunk.clone();
	}

	public static List<AdminAudioStudioActionPacket> fragment(AdminAudioStudioActionPacket packet) {
		class_2540 buffer = new class_2540(Unpooled.buffer());
		try {
			buffer.method_10804(packet.action);
			buffer.method_10804(packet.index);
			buffer.method_10791(packet.playheadMs);
			// The order here, action, index, playhead then project, is the order handle reads
			// back, so the two must change together.
			packet.project.write(buffer);
			byte[] payload = new byte[buffer.readableBytes()];
			// Copies the readable bytes out before the finally block releases the buffer.
			buffer.method_52952(buffer.readerIndex(), payload);
			return FragmentedPayloadTransport.split(payload, MAX_BYTES).stream()
					.map(part -> new AdminAudioStudioActionPacket(part.payloadId(), part.chunkIndex(), part.chunkCount(), part.data()))
					.toList();
		} finally {
			buffer.release();
		}
	}

	public static void encode(AdminAudioStudioActionPacket packet, class_2540 buffer) {
		buffer.method_10791(packet.payloadId);
		buffer.method_10804(packet.chunkIndex);
		buffer.method_10804(packet.chunkCount);
		buffer.method_10813(packet.chunk);
	}

	/**
	 * Each chunk read is capped at 24,000 bytes, so chunks longer than that are not accepted by
	 * this decoder.
	 */
	public static AdminAudioStudioActionPacket decode(class_2540 buffer) {
		return new AdminAudioStudioActionPacket(
				buffer.method_10792(),
				buffer.method_10816(),
				buffer.method_10816(),
				buffer.method_10803(24_000)
		);
	}

	public static void handle(AdminAudioStudioActionPacket packet, CustomPayloadEvent.Context context) {
		context.enqueueWork(() -> {
			class_3222 sender = context.getSender();
			if (sender == null) return;
			// Chunks are grouped under the sender's method_5667() value, so pieces from different
			// players are assembled apart; a null result means no complete payload is ready yet,
			// and the work item simply ends.
			byte[] payload = ASSEMBLER.accept(sender.method_5667(), packet.payloadId, packet.chunkIndex, packet.chunkCount, packet.chunk);
			if (payload == null) return;
			// The arguments below are evaluated left to right, so the two method_10816 calls,
			// method_10792 and AudioStudioProject.read consume action, index, playhead and project
			// in the order fragment wrote them.
			class_2540 buffer = new class_2540(Unpooled.wrappedBuffer(payload));
			try {
				EventAudioManager.handleStudioAction(
						sender,
						buffer.method_10816(),
						buffer.method_10816(),
						buffer.method_10792(),
						AudioStudioProject.read(buffer)
				);
			} finally {
				buffer.release();
			}
		});
		context.setPacketHandled(true);
	}
}
