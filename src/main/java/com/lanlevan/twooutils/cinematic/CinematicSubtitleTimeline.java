package com.lanlevan.twooutils.cinematic;

import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.List;

/**
 * Tiempos de los subtitulos en el cliente, con la misma regla de duracion que
 * {@link CinematicDirectorData#getTotalTicks(List, List)} usa en el servidor.
 */
public final class CinematicSubtitleTimeline {
    private CinematicSubtitleTimeline() {
    }

    /**
     * Whole ticks as the server counts them: value seconds clamped to 0.5..30, or 3 when the value
     * is 0 or below or not finite, rounded up to ticks of 50 ms.
     */
    public static long durationNanos(float value) {
        float seconds = value <= 0.0F || !Float.isFinite(value) ? 3.0F : Math.max(0.5F, Math.min(30.0F, value));
        return (long) Math.ceil(seconds * 20.0D) * 50_000_000L;
    }

    /**
     * The subtitle shown at the elapsed time: of the subtitles running then, the one that started
     * last (the later in the list on a tie). Its payload, or its name when the payload is blank;
     * "" when none runs.
     */
    public static String textAt(List<PlayTimeNetwork.CinematicCueEntry> cues, long elapsedNanos) {
        PlayTimeNetwork.CinematicCueEntry shown = null;
        long shownStart = 0L;
        for (PlayTimeNetwork.CinematicCueEntry cue : cues) {
            if (CinematicDirectorData.CueType.byId(cue.type()) != CinematicDirectorData.CueType.SUBTITLE) {
                continue;
            }
            long start = CinematicDirectorData.sanitizeCueTick(cue.atTick()) * 50_000_000L;
            if (elapsedNanos >= start && elapsedNanos < start + durationNanos(cue.value())
                && (shown == null || start >= shownStart)) {
                shown = cue;
                shownStart = start;
            }
        }
        if (shown == null) {
            return "";
        }
        return shown.payload().isBlank() ? shown.name() : shown.payload();
    }
}
