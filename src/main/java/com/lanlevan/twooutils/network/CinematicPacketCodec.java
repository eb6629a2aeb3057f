/*
 * Serializes and validates the three lists of cinematic director data sent over the network:
 * camera keyframes, profiles and timed cues. Each list goes out as a count followed by its
 * entries. Each read method consumes fields in exactly the order its write method emits them, so
 * both halves of a pair must change together. Counts pass through checkedCount and every entry
 * through its validator on both the writing and the reading side, so malformed data fails with an
 * IllegalArgumentException in either direction.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.cinematic.CinematicDirectorData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;

final class CinematicPacketCodec {
    /**
     * Keyframe indexes are one-based and run from 1 to MAX_KEYFRAMES. Profile and cue indexes are
     * zero-based and run from 0 to their maximum minus one, as the validators below check.
     */
    private static final int MAX_KEYFRAMES = 256;
    private static final int MAX_PROFILES = 12;
    private static final int MAX_CUES = 96;
    /**
     * Character limits passed to both the string write and read calls for cue names and payloads.
     * Profile names use a literal 32 in both places instead.
     */
    private static final int MAX_NAME = 64;
    private static final int MAX_PAYLOAD = 512;

    private CinematicPacketCodec() {}

    static void writeKeyframes(class_2540 buffer, List<PlayTimeNetwork.CinematicKeyframeEntry> list) {
        // The count is checked before anything is written, so an oversized list leaves the buffer
        // untouched. An entry that fails validation later in the loop throws after the count and
        // the earlier entries are already in the buffer.
        int count = checkedCount(list.size(), MAX_KEYFRAMES, "puntos");
        buffer.method_10804(count);
        for (int i = 0; i < count; i++) {
            PlayTimeNetwork.CinematicKeyframeEntry value = list.get(i);
            validateKeyframe(value);
            buffer.method_10804(value.index());
            buffer.method_52940(value.x());
            buffer.method_52940(value.y());
            buffer.method_52940(value.z());
            buffer.method_52941(value.yaw());
            buffer.method_52941(value.pitch());
            buffer.method_10804(value.durationSeconds());
            buffer.method_52964(value.cut());
            buffer.method_52941(value.fov());
            buffer.method_52941(value.roll());
        }
    }

    static List<PlayTimeNetwork.CinematicKeyframeEntry> readKeyframes(class_2540 buffer) {
        // The count is bounded before it sizes the ArrayList, so a count of, say, 1000 fails here
        // rather than reaching the list constructor.
        int count = checkedCount(buffer.method_10816(), MAX_KEYFRAMES, "puntos");
        List<PlayTimeNetwork.CinematicKeyframeEntry> values = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Java evaluates constructor arguments left to right, so the reads run in the order
            // the write loop emitted the fields: index, x, y, z, yaw, pitch, durationSeconds, cut,
            // fov, roll.
            PlayTimeNetwork.CinematicKeyframeEntry value = new PlayTimeNetwork.CinematicKeyframeEntry(
                buffer.method_10816(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                buffer.readFloat(), buffer.readFloat(), buffer.method_10816(), buffer.readBoolean(),
                buffer.readFloat(), buffer.readFloat());
            // Decoded entries are checked again, so the receiver refuses any keyframe that the
            // sender's validation would also have refused.
            validateKeyframe(value);
            values.add(value);
        }
        return values;
    }

    static void writeProfiles(class_2540 buffer, List<PlayTimeNetwork.CinematicProfileEntry> list) {
        int count = checkedCount(list.size(), MAX_PROFILES, "perfiles");
        buffer.method_10804(count);
        for (int i = 0; i < count; i++) {
            PlayTimeNetwork.CinematicProfileEntry value = list.get(i);
            validateProfile(value);
            buffer.method_10804(value.index());
            // The limit of 32 matches the read call in readProfiles and the length check in
            // validateProfile.
            buffer.method_10788(value.name(), 32);
            buffer.method_10804(value.points());
            buffer.method_52964(value.active());
            buffer.method_52964(value.letterbox());
        }
    }

    static List<PlayTimeNetwork.CinematicProfileEntry> readProfiles(class_2540 buffer) {
        int count = checkedCount(buffer.method_10816(), MAX_PROFILES, "perfiles");
        List<PlayTimeNetwork.CinematicProfileEntry> values = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            PlayTimeNetwork.CinematicProfileEntry value = new PlayTimeNetwork.CinematicProfileEntry(
                buffer.method_10816(), buffer.method_10800(32), buffer.method_10816(), buffer.readBoolean(),
                buffer.readBoolean());
            validateProfile(value);
            values.add(value);
        }
        return values;
    }

    static void writeCues(class_2540 buffer, List<PlayTimeNetwork.CinematicCueEntry> list) {
        int count = checkedCount(list.size(), MAX_CUES, "eventos");
        buffer.method_10804(count);
        for (int i = 0; i < count; i++) {
            PlayTimeNetwork.CinematicCueEntry value = list.get(i);
            validateCue(value);
            buffer.method_10804(value.index());
            buffer.method_10804(value.track());
            buffer.method_10804(value.type());
            buffer.method_10804(value.atTick());
            buffer.method_10788(value.name(), MAX_NAME);
            buffer.method_10788(value.payload(), MAX_PAYLOAD);
            buffer.method_52941(value.value());
        }
    }

    static List<PlayTimeNetwork.CinematicCueEntry> readCues(class_2540 buffer) {
        int count = checkedCount(buffer.method_10816(), MAX_CUES, "eventos");
        List<PlayTimeNetwork.CinematicCueEntry> values = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            PlayTimeNetwork.CinematicCueEntry value = new PlayTimeNetwork.CinematicCueEntry(
                buffer.method_10816(), buffer.method_10816(), buffer.method_10816(), buffer.method_10816(),
                buffer.method_10800(MAX_NAME), buffer.method_10800(MAX_PAYLOAD), buffer.readFloat());
            validateCue(value);
            values.add(value);
        }
        return values;
    }

    /**
     * Accepts 0 through maximum inclusive. For example, with MAX_PROFILES at 12, a count of 12
     * passes and 13 throws. The kind argument only fills in the error message.
     */
    private static int checkedCount(int count, int maximum, String kind) {
        if (count < 0 || count > maximum) {
            throw new IllegalArgumentException("Cantidad de " + kind + " de cinematica fuera de rango: " + count);
        }
        return count;
    }

    private static void validateKeyframe(PlayTimeNetwork.CinematicKeyframeEntry value) {
        // After the null and index checks, the remaining fields are copied into a
        // CinematicDirectorData.Keyframe and judged by isValidKeyframe, so the keyframe rules live
        // in that one place.
        if (value == null || value.index() < 1 || value.index() > MAX_KEYFRAMES
            || !CinematicDirectorData.isValidKeyframe(new CinematicDirectorData.Keyframe(
                value.x(), value.y(), value.z(), value.yaw(), value.pitch(), value.durationSeconds(),
                value.cut(), value.fov(), value.roll()))) {
            throw new IllegalArgumentException("Punto de cinematica invalido.");
        }
    }

    private static void validateProfile(PlayTimeNetwork.CinematicProfileEntry value) {
        // The index must be below 12, the name must be non-blank and at most 32 characters, and
        // points may run from 0 to MAX_KEYFRAMES.
        if (value == null || value.index() < 0 || value.index() >= MAX_PROFILES
            || value.name() == null || value.name().isBlank() || value.name().length() > 32
            || value.points() < 0 || value.points() > MAX_KEYFRAMES) {
            throw new IllegalArgumentException("Perfil de cinematica invalido.");
        }
    }

    private static void validateCue(PlayTimeNetwork.CinematicCueEntry value) {
        // The range checks on type come before CueType.byId, and || short-circuits, so byId only
        // sees an id inside the enum. The cue's track must then equal the ordinal of the track its
        // type belongs to. Beyond that, atTick must be 0 to 72000, value must be finite and within
        // 10000 of zero, and name and payload may be empty but not null.
        if (value == null || value.index() < 0 || value.index() >= MAX_CUES
            || value.track() < 0 || value.track() >= CinematicDirectorData.TrackType.values().length
            || value.type() < 0 || value.type() >= CinematicDirectorData.CueType.values().length
            || CinematicDirectorData.CueType.byId(value.type()).track().ordinal() != value.track()
            || value.atTick() < 0
            || value.atTick() > 72000
            || !Float.isFinite(value.value())
            || Math.abs(value.value()) > 10000.0F
            || value.name() == null || value.name().length() > MAX_NAME
            || value.payload() == null || value.payload().length() > MAX_PAYLOAD) {
            throw new IllegalArgumentException("Evento de cinematica invalido.");
        }
    }
}
