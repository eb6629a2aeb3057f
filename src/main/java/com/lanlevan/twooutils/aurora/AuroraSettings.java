/*
 * An immutable snapshot of every aurora setting, passed between AuroraData, AuroraManager and the
 * network. The compact constructor clamps the numbers and fixes the colours, so every instance is
 * in range, including those built from client packets by read. write and read give its byte
 * layout.
 */
package com.lanlevan.twooutils.aurora;

import net.minecraft.class_2540;

public record AuroraSettings(
        boolean active,
        boolean animated,
        boolean starRainEnabled,
        int quality,
        int parallax,
        int intensity,
        int coverage,
        int quantity,
        int distance,
        int height,
        int speed,
        int waviness,
        int glow,
        int direction,
        String primaryHex,
        String secondaryHex
) {
    /**
     * A normalised colour is 7 characters long. This cap limits how long a string read may be, and
     * write applies the same limit.
     */
    private static final int MAX_HEX_LENGTH = 16;

    /**
     * Runs for every construction path, including read and withActive. A packet with intensity 250
     * or a colour "blue" still gives 100 and the default colour.
     */
    public AuroraSettings {
        quality = clamp(quality, AuroraData.QUALITY_LOW, AuroraData.QUALITY_HIGH);
        parallax = percent(parallax);
        intensity = percent(intensity);
        coverage = percent(coverage);
        quantity = percent(quantity);
        distance = percent(distance);
        height = percent(height);
        speed = percent(speed);
        waviness = percent(waviness);
        glow = percent(glow);
        direction = percent(direction);
        primaryHex = normalizeHex(primaryHex, AuroraData.DEFAULT_PRIMARY_HEX);
        secondaryHex = normalizeHex(secondaryHex, AuroraData.DEFAULT_SECONDARY_HEX);
    }

    /**
     * The order here is 3 booleans, 11 ints, then 2 strings. It must match read exactly, since the
     * fields carry no names and a shift would misassign every later value.
     */
    public static void write(AuroraSettings settings, class_2540 buffer) {
        buffer.method_52964(settings.active);
        buffer.method_52964(settings.animated);
        buffer.method_52964(settings.starRainEnabled);
        buffer.method_10804(settings.quality);
        buffer.method_10804(settings.parallax);
        buffer.method_10804(settings.intensity);
        buffer.method_10804(settings.coverage);
        buffer.method_10804(settings.quantity);
        buffer.method_10804(settings.distance);
        buffer.method_10804(settings.height);
        buffer.method_10804(settings.speed);
        buffer.method_10804(settings.waviness);
        buffer.method_10804(settings.glow);
        buffer.method_10804(settings.direction);
        buffer.method_10788(settings.primaryHex, MAX_HEX_LENGTH);
        buffer.method_10788(settings.secondaryHex, MAX_HEX_LENGTH);
    }

    public static AuroraSettings read(class_2540 buffer) {
        return new AuroraSettings(
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10800(MAX_HEX_LENGTH),
                buffer.method_10800(MAX_HEX_LENGTH)
        );
    }

    /**
     * Goes through the constructor again. Values are already normalised, so they pass through
     * unchanged.
     */
    public AuroraSettings withActive(boolean active) {
        return new AuroraSettings(active, animated, starRainEnabled, quality, parallax, intensity, coverage, quantity, distance, height, speed, waviness, glow, direction, primaryHex, secondaryHex);
    }

    private static int percent(int value) {
        return clamp(value, 0, 100);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Kept in step with AuroraData.sanitizeHex, so stored and transmitted colours follow one
     * format.
     */
    private static String normalizeHex(String value, String fallback) {
        String trimmed = value == null ? "" : value.trim();
        if (!trimmed.matches("#?[0-9A-Fa-f]{6}")) return fallback;
        return (trimmed.startsWith("#") ? trimmed : "#" + trimmed).toUpperCase();
    }
}
