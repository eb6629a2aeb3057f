package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.eventaudio.AudioStudioProject;

import java.util.Locale;

/**
 * Converts between typed time codes and milliseconds for the Audio Studio screens, limited to
 * 0..AudioStudioProject.MAX_DURATION_MS (six hours). Same text forms as CinematicTimecode, whose
 * field checks it shares.
 */
public final class AudioStudioTime {
    private AudioStudioTime() {
    }

    /**
     * Accepts seconds ("90", "1,5s"), m:ss ("1:30") or h:mm:ss ("0:02:03.5"), like
     * CinematicTimecode.parseTicks. Invalid input gives the clamped fallback. For example, "1:30.25"
     * is 90250 ms.
     */
    public static long parse(String text, long fallbackMs) {
        try {
            String value = text == null ? "" : text.trim().replace(',', '.');
            if (value.endsWith("s") || value.endsWith("S")) {
                value = value.substring(0, value.length() - 1).trim();
            }
            if (value.isEmpty()) {
                return clamp(fallbackMs);
            }
            // The -1 limit keeps a trailing empty field, so "1:" fails instead of reading as "1".
            String[] parts = value.split(":", -1);
            if (parts.length > 3) {
                return clamp(fallbackMs);
            }
            double totalSeconds;
            if (parts.length == 1) {
                totalSeconds = CinematicTimecode.parseNonNegative(parts[0]);
            } else if (parts.length == 2) {
                totalSeconds = CinematicTimecode.parseWholeUnit(parts[0]) * 60.0D
                        + CinematicTimecode.parseClockSeconds(parts[1]);
            } else {
                totalSeconds = CinematicTimecode.parseWholeUnit(parts[0]) * 3600.0D
                        + CinematicTimecode.parseClockUnit(parts[1]) * 60.0D
                        + CinematicTimecode.parseClockSeconds(parts[2]);
            }
            if (!Double.isFinite(totalSeconds)) {
                return clamp(fallbackMs);
            }
            return clamp(Math.round(totalSeconds * 1000.0D));
        } catch (RuntimeException exception) {
            return clamp(fallbackMs);
        }
    }

    /**
     * "MM:SS.mmm", or "HH:MM:SS.mmm" from one hour on. For example, 61700 ms is "01:01.700".
     */
    public static String format(long ms) {
        long total = clamp(ms);
        long hours = total / 3_600_000L;
        long minutes = total % 3_600_000L / 60_000L;
        long seconds = total % 60_000L / 1_000L;
        long millis = total % 1_000L;
        if (hours > 0) {
            return String.format(Locale.ROOT, "%02d:%02d:%02d.%03d", hours, minutes, seconds, millis);
        }
        return String.format(Locale.ROOT, "%02d:%02d.%03d", minutes, seconds, millis);
    }

    /**
     * Ruler and list labels: "M:SS" ("H:MM:SS" from one hour on), with tenths only when the time is
     * not a whole second. For example, 90000 ms is "1:30" and 1500 ms is "0:01.5".
     */
    public static String formatShort(long ms) {
        long total = clamp(ms);
        long hours = total / 3_600_000L;
        long minutes = total % 3_600_000L / 60_000L;
        long seconds = total % 60_000L / 1_000L;
        long tenths = total % 1_000L / 100L;
        String text = hours > 0
                ? String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.ROOT, "%d:%02d", minutes, seconds);
        return total % 1_000L == 0L ? text : text + "." + tenths;
    }

    private static long clamp(long ms) {
        return Math.max(0L, Math.min(AudioStudioProject.MAX_DURATION_MS, ms));
    }
}
