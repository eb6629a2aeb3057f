/*
 * Pushes the whole audio studio state to a client in chunks and hands it to
 * AdminEventAudioScreen.openStudio. fragment serialises up to 32 projects, the active index, three
 * flags, a message, up to 200 player status rows and the timeline flag into one byte array, then
 * splits it. encode and decode carry only the chunk fields. On the client, handle feeds each chunk
 * to a static assembler, and apply parses a completed payload in exactly the order fragment wrote
 * it. The packets to send are the ones fragment returns.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.AdminEventAudioScreen;
import com.lanlevan.twooutils.eventaudio.AudioStudioProject;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class AdminAudioStudioSyncPacket {

	/**
	 * Assembled payloads may be up to 1 MiB here, twice the limit of the client-to-server action
	 * packet.
	 */
	private static final int MAX_BYTES = 1024 * 1024;
	/**
	 * All chunks arrive from one side, so a single fixed key is used for the assembler instead of
	 * a player id.
	 */
	private static final UUID SOURCE = new UUID(0L, 21L);
	private static final FragmentedPayloadTransport.Assembler ASSEMBLER = new FragmentedPayloadTransport.Assembler(MAX_BYTES);

	private final List<AudioStudioProject> projects;
	private final int activeIndex;
	private final boolean playing;
	private final boolean preloading;
	private final boolean ready;
	private final String message;
	private final List<PlayTimeNetwork.EventAudioPlayerStatus> players;
	private final boolean openTimeline;
	private final long payloadId;
	private final int chunkIndex;
	private final int chunkCount;
	private final byte[] chunk;

	public AdminAudioStudioSyncPacket(List<AudioStudioProject> projects, int activeIndex, boolean playing,
									  boolean preloading, boolean ready, String message,
									  List<PlayTimeNetwork.EventAudioPlayerStatus> players, boolean openTimeline) {
		// List.copyOf snapshots both lists and rejects a null list or null element with an
		// exception.
		this.projects = List.copyOf(projects);
		this.activeIndex = activeIndex;
		this.playing = playing;
		this.preloading = preloading;
		this.ready = ready;
		this.message = message == null ? "" : message;
		this.players = List.copyOf(players);
		this.openTimeline = openTimeline;
		this.payloadId = 0L;
		this.chunkIndex = 0;
		this.chunkCount = 0;
		this.chunk = new byte[0];
	}

	/**
	 * Chunk-only constructor: every state field is left empty, and only the cloned chunk data is
	 * kept.
	 */
	private AdminAudioStudioSyncPacket(long payloadId, int chunkIndex, int chunkCount, byte[] chunk) {
		this.projects = List.of();
		this.activeIndex = 0;
		this.playing = false;
		this.preloading = false;
		this.ready = false;
		this.message = "";
		this.players = List.of();
		this.openTimeline = false;
		this.payloadId = payloadId;
		this.chunkIndex = chunkIndex;
		this.chunkCount = chunkCount;
		this.chunk = chunk == null ? new byte[0] : chunk.clone();
	}

	public static List<AdminAudioStudioSyncPacket> fragment(AdminAudioStudioSyncPacket packet) {
		class_2540 buffer = new class_2540(Unpooled.buffer());
		try {
			// The written count and the loop stop at the same cap: with 40 projects, the count is
			// 32 and projects 0 to 31 are written, so the reader never expects more entries than
			// exist.
			buffer.method_10804(Math.min(32, packet.projects.size()));
			for (int i = 0; i < packet.projects.size() && i < 32; i++) packet.projects.get(i).write(buffer);
			buffer.method_10804(packet.activeIndex);
			buffer.method_52964(packet.playing);
			buffer.method_52964(packet.preloading);
			buffer.method_52964(packet.ready);
			// The string caps, 256 for the message and 64 and 96 for player name and status, are
			// repeated in apply and must match.
			buffer.method_10788(packet.message, 256);
			buffer.method_10804(Math.min(200, packet.players.size()));
			for (int i = 0; i < packet.players.size() && i < 200; i++) {
				PlayTimeNetwork.EventAudioPlayerStatus player = packet.players.get(i);
				buffer.method_10797(player.playerId());
				buffer.method_10788(player.name(), 64);
				buffer.method_10804(player.progress());
				buffer.method_52964(player.ready());
				buffer.method_10788(player.status(), 96);
			}
			// Written last, so apply reads it only after every player row.
			buffer.method_52964(packet.openTimeline);
			byte[] payload = new byte[buffer.readableBytes()];
			buffer.method_52952(buffer.readerIndex(), payload);
			return FragmentedPayloadTransport.split(payload, MAX_BYTES).stream()
					.map(part -> new AdminAudioStudioSyncPacket(part.payloadId(), part.chunkIndex(), part.chunkCount(), part.data()))
					.toList();
		} finally {
			buffer.release();
		}
	}

	public static void encode(AdminAudioStudioSyncPacket packet, class_2540 buffer) {
		buffer.method_10791(packet.payloadId);
		buffer.method_10804(packet.chunkIndex);
		buffer.method_10804(packet.chunkCount);
		buffer.method_10813(packet.chunk);
	}

	public static AdminAudioStudioSyncPacket decode(class_2540 buffer) {
		return new AdminAudioStudioSyncPacket(
				buffer.method_10792(),
				buffer.method_10816(),
				buffer.method_10816(),
				buffer.method_10803(24_000)
		);
	}

	public static void handle(AdminAudioStudioSyncPacket packet, CustomPayloadEvent.Context context) {
		context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
			// This runs only on the client dist; a null from accept means the payload is not
			// complete yet, and nothing is applied.
			byte[] payload = ASSEMBLER.accept(SOURCE, packet.payloadId, packet.chunkIndex, packet.chunkCount, packet.chunk);
			if (payload != null) apply(payload);
		}));
		context.setPacketHandled(true);
	}

	private static void apply(byte[] payload) {
		class_2540 buffer = new class_2540(Unpooled.wrappedBuffer(payload));
		try {
			// Counts are clamped to 0..32 and, for players, 0..200, as in fragment, so a negative
			// varint reads no entries.
			int projectCount = Math.min(32, Math.max(0, buffer.method_10816()));
			List<AudioStudioProject> projects = new ArrayList<>();
			for (int i = 0; i < projectCount; i++) projects.add(AudioStudioProject.read(buffer));
			int activeIndex = buffer.method_10816();
			boolean playing = buffer.readBoolean();
			boolean preloading = buffer.readBoolean();
			boolean ready = buffer.readBoolean();
			String message = buffer.method_10800(256);
			int playerCount = Math.min(200, Math.max(0, buffer.method_10816()));
			List<PlayTimeNetwork.EventAudioPlayerStatus> players = new ArrayList<>();
			for (int i = 0; i < playerCount; i++) {
				players.add(new PlayTimeNetwork.EventAudioPlayerStatus(
						buffer.method_10790(),
						buffer.method_10800(64),
						buffer.method_10816(),
						buffer.readBoolean(),
						buffer.method_10800(96)
				));
			}
			boolean openTimeline = buffer.readBoolean();
			// The screen receives the freshly parsed lists; the packet's own state fields are
			// empty on this path, since chunk packets carry none of them.
			AdminEventAudioScreen.openStudio(projects, activeIndex, playing, preloading, ready, message, players, openTimeline);
		} finally {
			// Released in finally so the wrapper is freed even when a read throws partway.
			buffer.release();
		}
	}
}
