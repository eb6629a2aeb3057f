/*
 * Holds the aurora settings the client should show and blends from the old look to a new one over
 * 3.4 seconds. update() records where the blend starts; frame(), shouldRender() and
 * shouldHideClouds() compute the current Frame from System.nanoTime() on each call. All state is
 * static and shared. frameAt() itself ends a blend once its time has run out.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.aurora.AuroraSettings;

import net.minecraft.class_3532;

public final class AuroraClientState {
    private static final long TRANSITION_DURATION_NANOS = 3_400_000_000L;

    private static AuroraSettings target = defaults();
    /**
     * Must be initialised after target, since it is built from it; Java runs static initialisers
     * in textual order.
     */
    private static Frame transitionFrom = targetFrame(target);
    private static long transitionStartedNanos;
    private static boolean transitioning;

    private AuroraClientState() {
    }

    public static void update(AuroraSettings settings) {
        AuroraSettings next = settings == null ? defaults() : settings;
        if (next.equals(target)) {
            return;
        }
        long now = System.nanoTime();
        // Sampling the current frame before replacing target lets a new update that arrives
        // mid-blend start from the look on screen, not from the old target.
        Frame current = frameAt(now);
        target = next;
        transitionFrom = current;
        transitionStartedNanos = now;
        // A blend is only started when the aurora is visible now or will be active. Going from
        // hidden to inactive settings switches at once with nothing to fade.
        transitioning = current.visibility() > 0.001F || next.active();
    }

    /**
     * Resets to the inactive defaults with no fade.
     */
    public static void clear() {
        target = defaults();
        transitionFrom = targetFrame(target);
        transitionStartedNanos = 0L;
        transitioning = false;
    }

    public static boolean shouldRender() {
        return frame().visibility() > 0.001F;
    }

    public static boolean shouldHideClouds() {
        return frame().visibility() > 0.001F;
    }

    public static Frame frame() {
        return frameAt(System.nanoTime());
    }

    private static Frame frameAt(long now) {
        Frame targetFrame = targetFrame(target);
        if (!transitioning) {
            return targetFrame;
        }

        // Elapsed time as a fraction of 3.4 s, clamped to 0..1; for example 1.7 s gives 0.5.
        float progress = class_3532.method_15363((now - transitionStartedNanos) / (float) TRANSITION_DURATION_NANOS, 0.0F, 1.0F);
        if (progress >= 1.0F) {
            transitioning = false;
            // Once finished, the start frame becomes the target so a later update() starts from a
            // settled state.
            transitionFrom = targetFrame;
            return targetFrame;
        }

        float eased = smootherStep(progress);
        // Booleans and quality cannot be interpolated, so they keep the old value for the first
        // half and take the new value from halfway on.
        boolean switchModeLate = progress >= 0.5F;
        return new Frame(
                class_3532.method_16439(eased, transitionFrom.visibility(), targetFrame.visibility()),
                switchModeLate ? targetFrame.animated() : transitionFrom.animated(),
                switchModeLate ? targetFrame.starRainEnabled() : transitionFrom.starRainEnabled(),
                switchModeLate ? targetFrame.quality() : transitionFrom.quality(),
                class_3532.method_16439(eased, transitionFrom.parallax(), targetFrame.parallax()),
                class_3532.method_16439(eased, transitionFrom.intensity(), targetFrame.intensity()),
                class_3532.method_16439(eased, transitionFrom.coverage(), targetFrame.coverage()),
                class_3532.method_16439(eased, transitionFrom.quantity(), targetFrame.quantity()),
                class_3532.method_16439(eased, transitionFrom.distance(), targetFrame.distance()),
                class_3532.method_16439(eased, transitionFrom.height(), targetFrame.height()),
                class_3532.method_16439(eased, transitionFrom.speed(), targetFrame.speed()),
                class_3532.method_16439(eased, transitionFrom.waviness(), targetFrame.waviness()),
                class_3532.method_16439(eased, transitionFrom.glow(), targetFrame.glow()),
                lerpWrappedPercent(transitionFrom.direction(), targetFrame.direction(), eased),
                mixColor(transitionFrom.primaryColor(), targetFrame.primaryColor(), eased),
                mixColor(transitionFrom.secondaryColor(), targetFrame.secondaryColor(), eased)
        );
    }

    private static Frame targetFrame(AuroraSettings settings) {
        return new Frame(
                settings.active() ? 1.0F : 0.0F,
                settings.animated(),
                settings.starRainEnabled(),
                settings.quality(),
                settings.parallax(),
                settings.intensity(),
                settings.coverage(),
                settings.quantity(),
                settings.distance(),
                settings.height(),
                settings.speed(),
                settings.waviness(),
                settings.glow(),
                settings.direction(),
                parseColor(settings.primaryHex(), 0x63FFD5),
                parseColor(settings.secondaryHex(), 0xA968FF)
        );
    }

    private static AuroraSettings defaults() {
        return new AuroraSettings(false, true, false, 2, 72, 82, 76, 68, 58, 72, 28, 68, 78, 12, "#63FFD5", "#A968FF");
    }

    /**
     * Quintic ease 6t^5 - 15t^4 + 10t^3, with zero slope and curvature at both ends. It maps 0.5
     * to 0.5 and 0.25 to about 0.104.
     */
    private static float smootherStep(float value) {
        float t = class_3532.method_15363(value, 0.0F, 1.0F);
        return t * t * t * (t * (t * 6.0F - 15.0F) + 10.0F);
    }

    // Interpolates along the shorter way around the 0-100 wrap
    private static float lerpWrappedPercent(float from, float to, float progress) {
        // Example: from 90 to 10 gives (70 % 100) - 50 = 20, so the value moves forward through
        // 100. At progress 0.5 it reaches 100, which the next line wraps to 0.
        float delta = ((to - from + 150.0F) % 100.0F) - 50.0F;
        float value = from + delta * progress;
        return ((value % 100.0F) + 100.0F) % 100.0F;
    }

    /**
     * Blends red, green and blue separately and returns only the low 24 bits, so any alpha in the
     * inputs is dropped.
     */
    private static int mixColor(int from, int to, float progress) {
        int red = Math.round(class_3532.method_16439(progress, (from >> 16) & 0xFF, (to >> 16) & 0xFF));
        int green = Math.round(class_3532.method_16439(progress, (from >> 8) & 0xFF, (to >> 8) & 0xFF));
        int blue = Math.round(class_3532.method_16439(progress, from & 0xFF, to & 0xFF));
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * A leading "#" is optional and the result is masked to 24 bits. Bad hex text, or a null value
     * (whose startsWith call throws), returns the fallback.
     */
    private static int parseColor(String value, int fallback) {
        try {
            String clean = value.startsWith("#") ? value.substring(1) : value;
            return Integer.parseInt(clean, 16) & 0xFFFFFF;
        } catch (RuntimeException exception) {
            return fallback;
        }
    }

    /**
     * One snapshot of everything the renderer needs. Visibility runs from 0 to 1, and the two
     * colours are 24-bit RGB.
     */
    public record Frame(
            float visibility,
            boolean animated,
            boolean starRainEnabled,
            int quality,
            float parallax,
            float intensity,
            float coverage,
            float quantity,
            float distance,
            float height,
            float speed,
            float waviness,
            float glow,
            float direction,
            int primaryColor,
            int secondaryColor
    ) {
    }
}
