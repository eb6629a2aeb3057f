/*
 * Immutable bundle of every 3D skybox option that is stored on the server and sent to clients. The
 * compact constructor clamps each numeric field into its range and normalizes each colour string,
 * so every instance holds valid values, including those built by read from a packet. write and
 * read must handle the fields in exactly the same order, with the same buffer call for each field
 * type, and strings capped at MAX_HEX_LENGTH. withActive copies all other fields unchanged.
 */
package com.lanlevan.twooutils.skybox;

import net.minecraft.class_2540;

public record Skybox3DSettings(
        boolean active,
        int preset,
        boolean cloudsEnabled,
        boolean animated,
        int shape,
        int quantity,
        int speed,
        int depth,
        int parallax,
        int fog,
        int quality,
        String baseHex,
        String accentHex,
        int coreHorizontal,
        int coreVertical,
        int coreSize,
        int coreBrightness,
        int corePulse,
        boolean particlesEnabled,
        int particleAmount,
        int particleSize,
        int particleSpeed,
        boolean starRainEnabled,
        int starDirection,
        int starAmount,
        int starSpeed,
        boolean auroraEnabled,
        int auroraIntensity,
        int auroraCoverage,
        int auroraHeight,
        int auroraSpeed,
        int auroraWaviness,
        int auroraGlow,
        int auroraDirection,
        String auroraPrimaryHex,
        String auroraSecondaryHex
) {
    /**
     * Length cap on colour strings when they are written and read. A normalized hex such as
     * #63FFD5 is 7 characters.
     */
    private static final int MAX_HEX_LENGTH = 16;

    /**
     * Runs on every construction. For example, preset 7 becomes 3, quantity -5 becomes 0 and
     * quality 5 becomes 2. Boolean fields are left as given.
     */
    public Skybox3DSettings {
        preset = clamp(preset, 0, 3);
        shape = clamp(shape, 0, 3);
        quantity = percent(quantity);
        speed = percent(speed);
        depth = percent(depth);
        parallax = percent(parallax);
        fog = percent(fog);
        quality = clamp(quality, 0, 2);
        // preset was already clamped above, so the default colours are looked up with a value in
        // 0..3. Moving these lines before the clamp would pass the raw value.
        baseHex = normalizeHex(baseHex, Skybox3DData.defaultBaseHex(preset));
        accentHex = normalizeHex(accentHex, Skybox3DData.defaultAccentHex(preset));
        coreHorizontal = percent(coreHorizontal);
        coreVertical = percent(coreVertical);
        coreSize = percent(coreSize);
        coreBrightness = percent(coreBrightness);
        corePulse = percent(corePulse);
        particleAmount = percent(particleAmount);
        particleSize = percent(particleSize);
        particleSpeed = percent(particleSpeed);
        starDirection = clamp(starDirection, 0, 3);
        starAmount = percent(starAmount);
        starSpeed = percent(starSpeed);
        auroraIntensity = percent(auroraIntensity);
        auroraCoverage = percent(auroraCoverage);
        auroraHeight = percent(auroraHeight);
        auroraSpeed = percent(auroraSpeed);
        auroraWaviness = percent(auroraWaviness);
        auroraGlow = percent(auroraGlow);
        // auroraDirection is kept in 0..100, unlike starDirection, which is limited to 0..3.
        auroraDirection = percent(auroraDirection);
        auroraPrimaryHex = normalizeHex(auroraPrimaryHex, "#63FFD5");
        auroraSecondaryHex = normalizeHex(auroraSecondaryHex, "#A968FF");
    }

    /**
     * The order of these calls defines the packet layout. It must match read one to one, or every
     * later field is decoded from the wrong bytes.
     */
    public static void write(Skybox3DSettings settings, class_2540 buffer) {
        buffer.method_52964(settings.active);
        buffer.method_10804(settings.preset);
        buffer.method_52964(settings.cloudsEnabled);
        buffer.method_52964(settings.animated);
        buffer.method_10804(settings.shape);
        buffer.method_10804(settings.quantity);
        buffer.method_10804(settings.speed);
        buffer.method_10804(settings.depth);
        buffer.method_10804(settings.parallax);
        buffer.method_10804(settings.fog);
        buffer.method_10804(settings.quality);
        buffer.method_10788(settings.baseHex, MAX_HEX_LENGTH);
        buffer.method_10788(settings.accentHex, MAX_HEX_LENGTH);
        buffer.method_10804(settings.coreHorizontal);
        buffer.method_10804(settings.coreVertical);
        buffer.method_10804(settings.coreSize);
        buffer.method_10804(settings.coreBrightness);
        buffer.method_10804(settings.corePulse);
        buffer.method_52964(settings.particlesEnabled);
        buffer.method_10804(settings.particleAmount);
        buffer.method_10804(settings.particleSize);
        buffer.method_10804(settings.particleSpeed);
        buffer.method_52964(settings.starRainEnabled);
        buffer.method_10804(settings.starDirection);
        buffer.method_10804(settings.starAmount);
        buffer.method_10804(settings.starSpeed);
        buffer.method_52964(settings.auroraEnabled);
        buffer.method_10804(settings.auroraIntensity);
        buffer.method_10804(settings.auroraCoverage);
        buffer.method_10804(settings.auroraHeight);
        buffer.method_10804(settings.auroraSpeed);
        buffer.method_10804(settings.auroraWaviness);
        buffer.method_10804(settings.auroraGlow);
        buffer.method_10804(settings.auroraDirection);
        buffer.method_10788(settings.auroraPrimaryHex, MAX_HEX_LENGTH);
        buffer.method_10788(settings.auroraSecondaryHex, MAX_HEX_LENGTH);
    }

    /**
     * Java evaluates arguments left to right, which follows the component order, so the reads line
     * up with write. Decoded values pass through the compact constructor, so out-of-range numbers
     * from the buffer are clamped again.
     */
    public static Skybox3DSettings read(class_2540 buffer) {
        return new Skybox3DSettings(
                buffer.readBoolean(),
                buffer.method_10816(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10800(MAX_HEX_LENGTH),
                buffer.method_10800(MAX_HEX_LENGTH),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.readBoolean(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.readBoolean(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.readBoolean(),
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
     * Builds a copy that differs only in active. Re-running the constructor on already-normalized
     * values leaves them as they are, because clamping and hex normalization give the same result
     * when applied twice.
     */
    public Skybox3DSettings withActive(boolean active) {
        return new Skybox3DSettings(active, preset, cloudsEnabled, animated, shape, quantity, speed, depth, parallax, fog, quality, baseHex, accentHex, coreHorizontal, coreVertical, coreSize, coreBrightness, corePulse, particlesEnabled, particleAmount, particleSize, particleSpeed, starRainEnabled, starDirection, starAmount, starSpeed, auroraEnabled, auroraIntensity, auroraCoverage, auroraHeight, auroraSpeed, auroraWaviness, auroraGlow, auroraDirection, auroraPrimaryHex, auroraSecondaryHex);
    }

    private static int percent(int value) { return clamp(value, 0, 100); }
    /**
     * For example, clamp(150, 0, 100) gives min(100, 150) = 100, then max(0, 100) = 100. clamp(-3,
     * 0, 3) gives 0.
     */
    private static int clamp(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }

    /**
     * After trimming, only exactly six hex digits with an optional leading # are accepted.
     * Anything else, including null or empty input, returns fallback as given, without
     * uppercasing. For example, " a1b2c3 " becomes "#A1B2C3".
     */
    private static String normalizeHex(String raw, String fallback) {
        String value = raw == null ? "" : raw.trim();
        if (!value.matches("#?[0-9A-Fa-f]{6}")) return fallback;
        return value.startsWith("#") ? value.toUpperCase() : ("#" + value).toUpperCase();
    }
}
