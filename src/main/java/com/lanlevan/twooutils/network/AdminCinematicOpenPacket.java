/*
 * Carries a snapshot of the cinematic editor state (segment length, playing and recording flags,
 * keyframes, profiles, cues, the active profile and a status message) in one packet. On the
 * client, the handler first pushes this data into CinematicDirectorClient and then opens
 * AdminCinematicDirectorScreen with the same values. The two shorter constructors fill their
 * missing fields with empty lists, profile index 0, the name "Principal" and recording false, then
 * delegate to the full constructor, which does all normalisation. encode and decode must keep the
 * same field order because the buffer has no field tags, and CinematicPacketCodec writes and reads
 * the three list sections.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.AdminCinematicDirectorScreen;
import com.lanlevan.twooutils.client.CinematicDirectorClient;

import java.util.List;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class AdminCinematicOpenPacket {

    private static final int MAX_MESSAGE_LENGTH = 128;
    private static final int MAX_PROFILE_NAME_LENGTH = 32;

    private final int segmentSeconds;
    private final boolean playing;
    private final List<PlayTimeNetwork.CinematicKeyframeEntry> keyframes;
    private final List<PlayTimeNetwork.CinematicProfileEntry> profiles;
    private final List<PlayTimeNetwork.CinematicCueEntry> cues;
    private final int activeProfileIndex;
    private final String activeProfileName;
    private final boolean recording;
    private final String message;

    public AdminCinematicOpenPacket(int segmentSeconds, boolean playing, List<PlayTimeNetwork.CinematicKeyframeEntry> keyframes, String message) {
        this(segmentSeconds, playing, keyframes, List.of(), List.of(), 0, "Principal", false, message);
    }

    public AdminCinematicOpenPacket(int segmentSeconds, boolean playing, List<PlayTimeNetwork.CinematicKeyframeEntry> keyframes, List<PlayTimeNetwork.CinematicProfileEntry> profiles, int activeProfileIndex, String activeProfileName, String message) {
        this(segmentSeconds, playing, keyframes, profiles, List.of(), activeProfileIndex, activeProfileName, false, message);
    }

    /**
     * List.copyOf makes immutable copies and throws NullPointerException on a null list or a null
     * element, so callers must pass empty lists rather than null.
     */
    public AdminCinematicOpenPacket(int segmentSeconds, boolean playing, List<PlayTimeNetwork.CinematicKeyframeEntry> keyframes, List<PlayTimeNetwork.CinematicProfileEntry> profiles, List<PlayTimeNetwork.CinematicCueEntry> cues, int activeProfileIndex, String activeProfileName, boolean recording, String message) {
        this.segmentSeconds = segmentSeconds;
        this.playing = playing;
        this.keyframes = List.copyOf(keyframes);
        this.profiles = List.copyOf(profiles);
        this.cues = List.copyOf(cues);
        // Negative indexes are raised to 0, so -1 becomes 0; an index past the end of profiles is
        // not checked here.
        this.activeProfileIndex = Math.max(0, activeProfileIndex);
        this.activeProfileName = activeProfileName == null ? "Principal" : activeProfileName;
        this.recording = recording;
        this.message = message == null ? "" : message;
    }

    /**
     * Each write pairs with the read at the same position in decode, so inserting or reordering a
     * field on one side breaks every field after it.
     */
    public static void encode(AdminCinematicOpenPacket packet, class_2540 buffer) {
        buffer.method_10804(packet.segmentSeconds);
        buffer.method_52964(packet.playing);
        CinematicPacketCodec.writeKeyframes(buffer, packet.keyframes);
        CinematicPacketCodec.writeProfiles(buffer, packet.profiles);
        CinematicPacketCodec.writeCues(buffer, packet.cues);
        buffer.method_10804(packet.activeProfileIndex);
        buffer.method_10788(packet.activeProfileName, MAX_PROFILE_NAME_LENGTH);
        buffer.method_52964(packet.recording);
        buffer.method_10788(packet.message, MAX_MESSAGE_LENGTH);
    }

    public static AdminCinematicOpenPacket decode(class_2540 buffer) {
        int segmentSeconds = buffer.method_10816();
        boolean playing = buffer.readBoolean();
        List<PlayTimeNetwork.CinematicKeyframeEntry> keyframes = CinematicPacketCodec.readKeyframes(buffer);
        List<PlayTimeNetwork.CinematicProfileEntry> profiles = CinematicPacketCodec.readProfiles(buffer);
        List<PlayTimeNetwork.CinematicCueEntry> cues = CinematicPacketCodec.readCues(buffer);
        int activeProfileIndex = buffer.method_10816();
        String activeProfileName = buffer.method_10800(MAX_PROFILE_NAME_LENGTH);
        boolean recording = buffer.readBoolean();
        String message = buffer.method_10800(MAX_MESSAGE_LENGTH);
        // Building through the full constructor applies the index clamp, the null defaults and the
        // immutable copies again on the receiving side.
        return new AdminCinematicOpenPacket(segmentSeconds, playing, keyframes, profiles, cues, activeProfileIndex, activeProfileName, recording, message);
    }

    public static void handle(AdminCinematicOpenPacket packet, CustomPayloadEvent.Context context) {
        // enqueueWork moves the work off the network thread, and unsafeRunWhenOn runs the nested
        // runnable only on the client dist, so the client editor classes are referenced only
        // there.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            CinematicDirectorClient.updateEditorData(
                    packet.segmentSeconds,
                    packet.keyframes,
                    packet.profiles,
                    packet.cues,
                    packet.activeProfileIndex,
                    packet.activeProfileName,
                    packet.recording,
                    packet.message
            );
            // updateEditorData is called first, so whatever it stores is in place before the
            // screen is opened with the same values.
            AdminCinematicDirectorScreen.open(
                    packet.segmentSeconds,
                    packet.playing,
                    packet.keyframes,
                    packet.profiles,
                    packet.cues,
                    packet.activeProfileIndex,
                    packet.activeProfileName,
                    packet.recording,
                    packet.message
            );
        }));
        // The packet is marked handled at once, while the queued work runs later.
        context.setPacketHandled(true);
    }
}
