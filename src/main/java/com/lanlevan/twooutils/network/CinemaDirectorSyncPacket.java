/*
 * Carries the full director state from server to client in fragments. encodePayload turns a
 * logical packet into one byte array, and fragment splits that array through
 * FragmentedPayloadTransport into chunk packets. Only the chunk fields are sent, by encode and
 * read back by decode. On the client, handle feeds each chunk to the shared ASSEMBLER. When a
 * complete payload comes back, decodePayload rebuilds the logical packet, and applyClient either
 * launches a command playback or syncs the director. Each instance is one of two kinds: a logical
 * state holder with empty chunk fields, or a chunk with default state fields.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.CinematicDirectorClient;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class CinemaDirectorSyncPacket {
    private static final int MAX_MESSAGE_LENGTH = 128;
    private static final int MAX_PROFILE_NAME_LENGTH = 32;
    /**
     * The byte cap for one payload. The same value is given to the assembler and to
     * FragmentedPayloadTransport.split when fragmenting.
     */
    private static final int MAX_SYNC_BYTES = 512 * 1024;
    /**
     * Every chunk of this packet type is filed under this one key, so payloads are told apart only
     * by payloadId.
     */
    private static final UUID SOURCE_ID = new UUID(0L, 1L);
    /**
     * Shared by every handle call, so chunks from separate packets accumulate here until a payload
     * is complete. Its byte cap matches MAX_SYNC_BYTES.
     */
    private static final FragmentedPayloadTransport.Assembler ASSEMBLER =
            new FragmentedPayloadTransport.Assembler(MAX_SYNC_BYTES, 300_000_000_000L);

    private final boolean freeMode;
    private final boolean playing;
    private final int segmentSeconds;
    private final List<PlayTimeNetwork.CinematicKeyframeEntry> keyframes;
    private final List<PlayTimeNetwork.CinematicProfileEntry> profiles;
    private final List<PlayTimeNetwork.CinematicCueEntry> cues;
    private final int activeProfileIndex;
    private final String activeProfileName;
    private final boolean recording;
    private final String message;
    private final boolean openMenu;
    private final long startGameTime;
    private final boolean previewOnly;
    private final boolean previewProducer;
    private final long commandPlaybackId;
    private final boolean rehearsal;
    private final long payloadId;
    private final int chunkIndex;
    private final int chunkCount;
    private final byte[] chunk;

    /**
     * Shortest form: no profiles or cues, profile index 0 named "Principal", not recording, and
     * both preview flags false.
     */
    public CinemaDirectorSyncPacket(boolean freeMode, boolean playing, int segmentSeconds,
                                    List<PlayTimeNetwork.CinematicKeyframeEntry> keyframes, String message,
                                    boolean openMenu, long startGameTime) {
        this(freeMode, playing, segmentSeconds, keyframes, List.of(), List.of(), 0, "Principal", false, message, openMenu, startGameTime, false, false);
    }

    /**
     * Adds profiles and an active profile, but leaves cues empty and recording off.
     */
    public CinemaDirectorSyncPacket(boolean freeMode, boolean playing, int segmentSeconds,
                                    List<PlayTimeNetwork.CinematicKeyframeEntry> keyframes,
                                    List<PlayTimeNetwork.CinematicProfileEntry> profiles,
                                    int activeProfileIndex, String activeProfileName, String message,
                                    boolean openMenu, long startGameTime) {
        this(freeMode, playing, segmentSeconds, keyframes, profiles, List.of(), activeProfileIndex, activeProfileName, false, message, openMenu, startGameTime, false, false);
    }

    /**
     * Adds cues and the recording flag; the preview flags stay false.
     */
    public CinemaDirectorSyncPacket(boolean freeMode, boolean playing, int segmentSeconds,
                                    List<PlayTimeNetwork.CinematicKeyframeEntry> keyframes,
                                    List<PlayTimeNetwork.CinematicProfileEntry> profiles,
                                    List<PlayTimeNetwork.CinematicCueEntry> cues,
                                    int activeProfileIndex, String activeProfileName, boolean recording,
                                    String message, boolean openMenu, long startGameTime) {
        this(freeMode, playing, segmentSeconds, keyframes, profiles, cues, activeProfileIndex, activeProfileName,
                recording, message, openMenu, startGameTime, false, false);
    }

    /**
     * Full public form. The command playback id stays 0, which applyClient reads as a normal sync
     * rather than a command launch.
     */
    public CinemaDirectorSyncPacket(boolean freeMode, boolean playing, int segmentSeconds,
                                    List<PlayTimeNetwork.CinematicKeyframeEntry> keyframes,
                                    List<PlayTimeNetwork.CinematicProfileEntry> profiles,
                                    List<PlayTimeNetwork.CinematicCueEntry> cues,
                                    int activeProfileIndex, String activeProfileName, boolean recording,
                                    String message, boolean openMenu, long startGameTime,
                                    boolean previewOnly, boolean previewProducer) {
        this(freeMode, playing, segmentSeconds, keyframes, profiles, cues, activeProfileIndex, activeProfileName,
                recording, message, openMenu, startGameTime, previewOnly, previewProducer, 0L, false);
    }

    /**
     * The only constructor that sets a command playback id. It is reached from the public forms
     * with id 0, and from commandLaunch and decodePayload. The lists are copied with List.copyOf,
     * so later changes to the callers' lists have no effect. A null list or a null element throws
     * NullPointerException. Chunk fields stay empty because this instance is a logical payload.
     */
    private CinemaDirectorSyncPacket(boolean freeMode, boolean playing, int segmentSeconds,
                                     List<PlayTimeNetwork.CinematicKeyframeEntry> keyframes,
                                     List<PlayTimeNetwork.CinematicProfileEntry> profiles,
                                     List<PlayTimeNetwork.CinematicCueEntry> cues,
                                     int activeProfileIndex, String activeProfileName, boolean recording,
                                     String message, boolean openMenu, long startGameTime,
                                     boolean previewOnly, boolean previewProducer,
                                     long commandPlaybackId, boolean rehearsal) {
        this.freeMode = freeMode;
        this.playing = playing;
        this.segmentSeconds = segmentSeconds;
        this.keyframes = List.copyOf(keyframes);
        this.profiles = List.copyOf(profiles);
        this.cues = List.copyOf(cues);
        // A negative profile index is clamped; for example, -3 becomes 0.
        this.activeProfileIndex = Math.max(0, activeProfileIndex);
        // A null profile name falls back to "Principal", the same default the chunk constructor
        // uses.
        this.activeProfileName = activeProfileName == null ? "Principal" : activeProfileName;
        this.recording = recording;
        this.message = message == null ? "" : message;
        this.openMenu = openMenu;
        this.startGameTime = startGameTime;
        this.previewOnly = previewOnly;
        this.previewProducer = previewProducer;
        this.commandPlaybackId = commandPlaybackId;
        this.rehearsal = rehearsal;
        this.payloadId = 0L;
        this.chunkIndex = 0;
        this.chunkCount = 0;
        this.chunk = new byte[0];
    }

    /**
     * Builds a wire chunk. The state fields take fixed defaults and are never sent. The chunk
     * bytes are cloned, so later writes to the caller's array do not alter this packet.
     */
    private CinemaDirectorSyncPacket(long payloadId, int chunkIndex, int chunkCount, byte[] chunk) {
        this.freeMode = false;
        this.playing = false;
        this.segmentSeconds = 0;
        this.keyframes = List.of();
        this.profiles = List.of();
        this.cues = List.of();
        this.activeProfileIndex = 0;
        this.activeProfileName = "Principal";
        this.recording = false;
        this.message = "";
        this.openMenu = false;
        this.startGameTime = 0L;
        this.previewOnly = false;
        this.previewProducer = false;
        this.commandPlaybackId = 0L;
        this.rehearsal = false;
        this.payloadId = payloadId;
        this.chunkIndex = chunkIndex;
        this.chunkCount = chunkCount;
        this.chunk = chunk == null ? new byte[0] : chunk.clone();
    }

    /**
     * Serializes the whole state with encodePayload into a fresh buffer and copies it into a byte
     * array. Each piece returned by split is then wrapped in a chunk packet that carries its
     * payloadId, chunkIndex and chunkCount. The client rebuilds the state only when its assembler
     * yields a complete payload from these chunks.
     */
    static List<CinemaDirectorSyncPacket> fragment(CinemaDirectorSyncPacket packet) {
        class_2540 buffer = new class_2540(Unpooled.buffer());
        try {
            encodePayload(packet, buffer);
            // The array is sized to readableBytes, so it holds exactly what encodePayload wrote
            // from readerIndex onward.
            byte[] payload = new byte[buffer.readableBytes()];
            buffer.method_52952(buffer.readerIndex(), payload);
            return FragmentedPayloadTransport.split(payload, MAX_SYNC_BYTES).stream()
                    .map(value -> new CinemaDirectorSyncPacket(value.payloadId(), value.chunkIndex(),
                            value.chunkCount(), value.data()))
                    .toList();
        } finally {
            // The buffer is released in finally, so it is freed even if encoding or splitting
            // throws.
            buffer.release();
        }
    }

    /**
     * Builds a logical packet that tells the client to start a playback locally under the given
     * id. playing, recording and openMenu are fixed to false and the message is empty, which
     * matches the checks decodePayload applies to a non-zero id.
     */
    static CinemaDirectorSyncPacket commandLaunch(long id, boolean rehearsal, boolean freeMode,
                                                  int segmentSeconds,
                                                  List<PlayTimeNetwork.CinematicKeyframeEntry> keyframes,
                                                  List<PlayTimeNetwork.CinematicProfileEntry> profiles,
                                                  List<PlayTimeNetwork.CinematicCueEntry> cues,
                                                  int profileIndex, String profileName) {
        // Id 0 means "no command playback", and decodePayload rejects negative ids, so only
        // positive ids are allowed here.
        if (id <= 0L) {
            throw new IllegalArgumentException("Invalid local playback id");
        }
        return new CinemaDirectorSyncPacket(freeMode, false, segmentSeconds, keyframes, profiles,
                cues, profileIndex, profileName, false, "", false, 0L, false, false, id, rehearsal);
    }

    /**
     * Only the chunk fields go on the wire. A logical packet passed here directly would send an
     * empty chunk with count 0, so the state reaches the client only through packets built by
     * fragment.
     */
    public static void encode(CinemaDirectorSyncPacket packet, class_2540 buffer) {
        buffer.method_10791(packet.payloadId);
        buffer.method_10804(packet.chunkIndex);
        buffer.method_10804(packet.chunkCount);
        buffer.method_10813(packet.chunk);
    }

    /**
     * The field order must exactly match decodePayload. The two command playback fields go last
     * because decodePayload treats them as optional trailing data.
     */
    private static void encodePayload(CinemaDirectorSyncPacket packet, class_2540 buffer) {
        buffer.method_52964(packet.freeMode);
        buffer.method_52964(packet.playing);
        buffer.method_10804(packet.segmentSeconds);
        CinematicPacketCodec.writeKeyframes(buffer, packet.keyframes);
        CinematicPacketCodec.writeProfiles(buffer, packet.profiles);
        CinematicPacketCodec.writeCues(buffer, packet.cues);
        buffer.method_10804(packet.activeProfileIndex);
        buffer.method_10788(packet.activeProfileName, MAX_PROFILE_NAME_LENGTH);
        buffer.method_52964(packet.recording);
        buffer.method_10788(packet.message, MAX_MESSAGE_LENGTH);
        buffer.method_52964(packet.openMenu);
        buffer.method_52974(packet.startGameTime);
        buffer.method_52964(packet.previewOnly);
        buffer.method_52964(packet.previewProducer);
        buffer.method_52974(packet.commandPlaybackId);
        buffer.method_52964(packet.rehearsal);
    }

    /**
     * Reads the chunk fields in the same order encode writes them. The byte-array read gets its
     * own cap, separate from MAX_SYNC_BYTES.
     */
    public static CinemaDirectorSyncPacket decode(class_2540 buffer) {
        return new CinemaDirectorSyncPacket(buffer.method_10792(), buffer.method_10816(),
                buffer.method_10816(), buffer.method_10803(24_000));
    }

    /**
     * Parses one complete, reassembled payload. The wrapping buffer is released in finally, even
     * when a read or the validity check throws.
     */
    private static CinemaDirectorSyncPacket decodePayload(byte[] payload) {
        class_2540 buffer = new class_2540(Unpooled.wrappedBuffer(payload));
        try {
            boolean freeMode = buffer.readBoolean();
            boolean playing = buffer.readBoolean();
            int segmentSeconds = buffer.method_10816();
            List<PlayTimeNetwork.CinematicKeyframeEntry> keyframes =
                    CinematicPacketCodec.readKeyframes(buffer);
            List<PlayTimeNetwork.CinematicProfileEntry> profiles =
                    CinematicPacketCodec.readProfiles(buffer);
            List<PlayTimeNetwork.CinematicCueEntry> cues =
                    CinematicPacketCodec.readCues(buffer);
            int activeProfileIndex = buffer.method_10816();
            String activeProfileName = buffer.method_10800(MAX_PROFILE_NAME_LENGTH);
            boolean recording = buffer.readBoolean();
            String message = buffer.method_10800(MAX_MESSAGE_LENGTH);
            boolean openMenu = buffer.readBoolean();
            long startGameTime = buffer.readLong();
            boolean previewOnly = buffer.readBoolean();
            boolean previewProducer = buffer.readBoolean();
            // Command playback fields are optional trailing data
            boolean hasCommandPlayback = buffer.isReadable();
            long commandPlaybackId = hasCommandPlayback ? buffer.readLong() : 0L;
            // Because && short-circuits, readBoolean runs only when the trailing fields are
            // present.
            boolean rehearsal = hasCommandPlayback && buffer.readBoolean();
            // A negative id is rejected, and so is a non-zero id combined with playing, recording
            // or openMenu. For example, id 5 with playing true throws, while id 5 with all three
            // false passes. The exception propagates out of the work queued by handle.
            if (commandPlaybackId < 0L || commandPlaybackId != 0L
                    && (playing || recording || openMenu)) {
                throw new IllegalArgumentException("Invalid local playback payload");
            }
            return new CinemaDirectorSyncPacket(freeMode, playing, segmentSeconds, keyframes, profiles, cues,
                    activeProfileIndex, activeProfileName, recording, message, openMenu,
                    startGameTime, previewOnly, previewProducer, commandPlaybackId, rehearsal);
        } finally {
            buffer.release();
        }
    }

    public static void handle(CinemaDirectorSyncPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // A null result means no complete payload is available yet, so nothing is applied for
            // this chunk.
            byte[] payload = ASSEMBLER.accept(SOURCE_ID, packet.payloadId, packet.chunkIndex,
                    packet.chunkCount, packet.chunk);
            if (payload == null) return;
            // Decoding and applying happen only here, after reassembly, inside the client-only
            // queued work.
            applyClient(decodePayload(payload));
        }));
        // The chunk is marked handled right away; assembly and apply happen later, in the queued
        // work.
        context.setPacketHandled(true);
    }

    private static void applyClient(CinemaDirectorSyncPacket packet) {
        // A non-zero commandPlaybackId selects launchFromCommand and skips the normal sync. For
        // such payloads, message, openMenu, startGameTime and the preview flags are not applied.
        if (packet.commandPlaybackId != 0L) {
            CinematicDirectorClient.launchFromCommand(packet.commandPlaybackId, packet.rehearsal,
                    packet.freeMode, packet.segmentSeconds, packet.keyframes, packet.profiles,
                    packet.cues, packet.activeProfileIndex, packet.activeProfileName);
            return;
        }
        CinematicDirectorClient.sync(packet.freeMode, packet.playing, packet.segmentSeconds,
                packet.keyframes, packet.profiles, packet.cues, packet.activeProfileIndex,
                packet.activeProfileName, packet.recording, packet.message, packet.openMenu,
                packet.startGameTime, packet.previewOnly, packet.previewProducer);
    }
}
