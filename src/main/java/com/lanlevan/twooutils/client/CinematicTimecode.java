/*
 * Converts between typed time strings and game ticks at 20 per second, capped to 0..72,000 ticks,
 * which is one hour. Parsing accepts plain seconds, m:s or h:m:s, with an optional s suffix and
 * comma decimals, and returns the clamped fallback on any bad input. Formatting prints mm:ss.mmm
 * and adds hours only from one hour up.
 */
package com.lanlevan.twooutils.client;

import java.util.Locale;

public final class CinematicTimecode {
    private static final int MAX_TICKS = 72_000;

    private CinematicTimecode() {
    }

    public static int parseTicks(String input, int fallbackTicks) {
        try {
            // Example: "1:30,5s" becomes "1:30.5", which is 60 + 30.5 = 90.5 s and rounds to 1810
            // ticks.
            String value = input == null ? "" : input.trim().replace(',', '.');
            if (value.endsWith("s") || value.endsWith("S")) {
                value = value.substring(0, value.length() - 1).trim();
            }
            if (value.isEmpty()) {
                return clamp(fallbackTicks);
            }

            // The -1 limit keeps trailing empty parts, so "1:" yields an empty field that fails to
            // parse instead of being read as 1.
            String[] parts = value.split(":", -1);
            if (parts.length < 1 || parts.length > 3) {
                return clamp(fallbackTicks);
            }

            double totalSeconds;
            if (parts.length == 1) {
                totalSeconds = parseNonNegative(parts[0]);
            } else if (parts.length == 2) {
                // The leading unit has no upper bound, so "90:00" is 5400 s, or 108000 ticks,
                // which is then capped to 72000.
                double minutes = parseWholeUnit(parts[0]);
                double seconds = parseClockSeconds(parts[1]);
                totalSeconds = minutes * 60.0D + seconds;
            } else {
                double hours = parseWholeUnit(parts[0]);
                double minutes = parseClockUnit(parts[1]);
                double seconds = parseClockSeconds(parts[2]);
                totalSeconds = hours * 3600.0D + minutes * 60.0D + seconds;
            }

            if (!Double.isFinite(totalSeconds)
                    || totalSeconds < 0.0D) {
                return clamp(fallbackTicks);
            }

            // Math.min caps the value before the int cast, so very large totals cannot overflow.
            return clamp((int) Math.min(MAX_TICKS, Math.round(totalSeconds * 20.0D)));
        } catch (RuntimeException exception) {
            return clamp(fallbackTicks);
        }
    }

    public static String formatTicks(int ticks) {
        // At most 72000 * 50 = 3,600,000 ms. For example, 1810 ticks is 90,500 ms and prints
        // "01:30.500", while 72000 ticks prints "01:00:00.000".
        int totalMillis = clamp(ticks) * 50;
        int hours = totalMillis / 3_600_000;
        int remaining = totalMillis % 3_600_000;
        int minutes = remaining / 60_000;
        remaining %= 60_000;
        int seconds = remaining / 1_000;
        int millis = remaining % 1_000;

        if (hours > 0) {
            return String.format(Locale.ROOT, "%02d:%02d:%02d.%03d", hours, minutes, seconds, millis);
        }
        return String.format(Locale.ROOT, "%02d:%02d.%03d", minutes, seconds, millis);
    }

    static double parseNonNegative(String value) {
        double parsed = Double.parseDouble(value.trim());
        // Double.parseDouble accepts NaN and Infinity, so the finite check is what rejects them.
        if (!Double.isFinite(parsed) || parsed < 0.0D) {
            throw new NumberFormatException("negative time");
        }
        return parsed;
    }

    static double parseWholeUnit(String value) {
        double parsed = parseNonNegative(value);
        if (parsed != Math.floor(parsed)) {
            throw new NumberFormatException("fractional clock unit");
        }
        return parsed;
    }

    static double parseClockUnit(String value) {
        double parsed = parseWholeUnit(value);
        if (parsed >= 60.0D) {
            throw new NumberFormatException("clock unit out of range");
        }
        return parsed;
    }

    static double parseClockSeconds(String value) {
        double parsed = parseNonNegative(value);
        if (parsed >= 60.0D) {
            throw new NumberFormatException("seconds out of range");
        }
        return parsed;
    }

    private static int clamp(int ticks) {
        return Math.max(0, Math.min(MAX_TICKS, ticks));
    }
}
