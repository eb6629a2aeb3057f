/*
 * Holds the client's skybox settings in static state and turns each change into a 3.4-second
 * blended transition. update records the Frame shown at that moment as the start point and the new
 * settings as the target. frame and the query methods then compute the displayed Frame from
 * elapsed nanoTime. Numbers and colours are interpolated on a smoother-step curve, and discrete
 * options switch halfway. clear resets to the inactive defaults at once, with no blend.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.skybox.Skybox3DData;
import com.lanlevan.twooutils.skybox.Skybox3DSettings;

import net.minecraft.class_3532;

public final class Skybox3DClientState {
    private static final long TRANSITION_DURATION_NANOS = 3_400_000_000L;
    /**
     * transitionFrom is a built Frame rather than settings, so a new target mid-transition starts
     * from what was on screen.
     */
    private static Skybox3DSettings target = defaults();
    private static Frame transitionFrom = targetFrame(target);
    private static long transitionStartedNanos;
    private static boolean transitioning;

    private Skybox3DClientState() {
    }

    public static void update(Skybox3DSettings newSettings) {
        // A null argument means the inactive defaults. Identical settings leave a running
        // transition untouched.
        Skybox3DSettings safe = newSettings == null ? defaults() : newSettings;
        if (safe.equals(target)) {
            return;
        }

        long now = System.nanoTime();
        // The current blended frame is captured before the target changes, so a second update
        // mid-blend continues from where the first had reached.
        Frame current = frameAt(now);
        target = safe;
        transitionFrom = current;
        transitionStartedNanos = now;
        // A blend only runs when something is or will be visible. Switching between two inactive
        // settings just swaps the target.
        transitioning = current.visibility() > 0.001F || safe.active();
    }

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
        Frame current = frame();
        // During a blend the clouds flag flips at the halfway point, so clouds are hidden only
        // while the sky shows and the displayed frame has them off.
        return current.visibility() > 0.001F && !current.cloudsEnabled();
    }

    public static boolean isActive() {
        // Reports the target rather than the displayed frame, so it turns false at once while the
        // fade-out is still running.
        return target.active();
    }

    public static Frame frame() {
        return frameAt(System.nanoTime());
    }

    private static Frame frameAt(long now) {
        Frame targetFrame = targetFrame(target);
        if (!transitioning) {
            return targetFrame;
        }

        // The elapsed fraction of the duration, clamped to 0..1.
        float raw = class_3532.method_15363((now - transitionStartedNanos) / (float) TRANSITION_DURATION_NANOS, 0.0F, 1.0F);
        // Reading a frame after the duration ends the transition as a side effect, so any caller
        // of frame() can finish it.
        if (raw >= 1.0F) {
            transitioning = false;
            transitionFrom = targetFrame;
            return targetFrame;
        }

        float smooth = smootherStep(raw);
        // Energy is sin(π·raw)^0.72, which is 0 at both ends, 1 at the midpoint and about 0.78 at
        // raw 0.25.
        float energy = (float) Math.pow(Math.sin(Math.PI * raw), 0.72D);
        return blend(transitionFrom, targetFrame, smooth, raw, energy);
    }

    /**
     * Numbers and colours move by the smoothed amount, while booleans and ints switch from source
     * to target at raw 0.5.
     */
    private static Frame blend(Frame from, Frame to, float amount, float raw, float energy) {
        boolean secondHalf = raw >= 0.5F;
        return new Frame(
                lerp(from.visibility(), to.visibility(), amount),
                secondHalf ? to.cloudsEnabled() : from.cloudsEnabled(),
                secondHalf ? to.preset() : from.preset(),
                secondHalf ? to.animated() : from.animated(),
                secondHalf ? to.shape() : from.shape(),
                lerp(from.quantity(), to.quantity(), amount),
                lerp(from.speed(), to.speed(), amount),
                lerp(from.depth(), to.depth(), amount),
                lerp(from.parallax(), to.parallax(), amount),
                lerp(from.fog(), to.fog(), amount),
                secondHalf ? to.quality() : from.quality(),
                mixColor(from.baseColor(), to.baseColor(), amount),
                mixColor(from.accentColor(), to.accentColor(), amount),
                lerpWrappedPercent(from.coreHorizontal(), to.coreHorizontal(), amount),
                lerp(from.coreVertical(), to.coreVertical(), amount),
                lerp(from.coreSize(), to.coreSize(), amount),
                lerp(from.coreBrightness(), to.coreBrightness(), amount),
                lerp(from.corePulse(), to.corePulse(), amount),
                secondHalf ? to.particlesEnabled() : from.particlesEnabled(),
                lerp(from.particleAmount(), to.particleAmount(), amount),
                lerp(from.particleSize(), to.particleSize(), amount),
                lerp(from.particleSpeed(), to.particleSpeed(), amount),
                secondHalf ? to.starRainEnabled() : from.starRainEnabled(),
                secondHalf ? to.starDirection() : from.starDirection(),
                lerp(from.starAmount(), to.starAmount(), amount),
                lerp(from.starSpeed(), to.starSpeed(), amount),
                raw,
                energy
        );
    }

    /**
     * A settled frame has visibility 1 when active and 0 otherwise, hex colours parsed with fixed
     * fallbacks, progress 1 and energy 0.
     */
    private static Frame targetFrame(Skybox3DSettings settings) {
        return new Frame(
                settings.active() ? 1.0F : 0.0F,
                settings.cloudsEnabled(),
                settings.preset(),
                settings.animated(),
                settings.shape(),
                settings.quantity(),
                settings.speed(),
                settings.depth(),
                settings.parallax(),
                settings.fog(),
                settings.quality(),
                parseColor(settings.baseHex(), 0x13092E),
                parseColor(settings.accentHex(), 0xB34CFF),
                settings.coreHorizontal(),
                settings.coreVertical(),
                settings.coreSize(),
                settings.coreBrightness(),
                settings.corePulse(),
                settings.particlesEnabled(),
                settings.particleAmount(),
                settings.particleSize(),
                settings.particleSpeed(),
                settings.starRainEnabled(),
                settings.starDirection(),
                settings.starAmount(),
                settings.starSpeed(),
                1.0F,
                0.0F
        );
    }

    /**
     * Inactive settings used at start-up, for a null update and by clear.
     */
    private static Skybox3DSettings defaults() {
        return new Skybox3DSettings(
                false,
                0,
                false,
                true,
                0,
                72,
                34,
                78,
                72,
                64,
                2,
                Skybox3DData.defaultBaseHex(0),
                Skybox3DData.defaultAccentHex(0),
                10,
                50,
                58,
                78,
                55,
                true,
                70,
                50,
                45,
                false,
                0,
                45,
                45,
                false,
                82,
                76,
                72,
                28,
                68,
                78,
                12,
                "#63FFD5",
                "#A968FF"
        );
    }

    /**
     * Computes 6t⁵ − 15t⁴ + 10t³. It maps 0.5 to 0.5 and 0.25 to about 0.104, and is flat at both
     * ends.
     */
    private static float smootherStep(float value) {
        float t = class_3532.method_15363(value, 0.0F, 1.0F);
        return t * t * t * (t * (t * 6.0F - 15.0F) + 10.0F);
    }

    private static float lerp(float from, float to, float amount) {
        return class_3532.method_16439(amount, from, to);
    }

    /**
     * Takes the shorter way around a 0..100 circle. From 90 to 10 the delta is (10 − 90 + 150) %
     * 100 − 50 = 20, so halfway gives 100, which wraps to 0. The last line folds negative
     * remainders back into 0..100.
     */
    private static float lerpWrappedPercent(float from, float to, float amount) {
        float delta = ((to - from + 150.0F) % 100.0F) - 50.0F;
        float value = from + delta * amount;
        return ((value % 100.0F) + 100.0F) % 100.0F;
    }

    /**
     * Mixes each RGB channel separately and drops any alpha. For example, 0x13092E to 0xB34CFF at
     * 0.5 gives 0x632B97.
     */
    private static int mixColor(int from, int to, float amount) {
        int red = Math.round(class_3532.method_16439(amount, (from >> 16) & 0xFF, (to >> 16) & 0xFF));
        int green = Math.round(class_3532.method_16439(amount, (from >> 8) & 0xFF, (to >> 8) & 0xFF));
        int blue = Math.round(class_3532.method_16439(amount, from & 0xFF, to & 0xFF));
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * Accepts the value with or without a leading '#' and keeps the low 24 bits. A null value,
     * non-hex text or a value too big for an int, such as FFFFFFFF, throws and returns the
     * fallback.
     */
    private static int parseColor(String value, int fallback) {
        try {
            return Integer.parseInt(value.startsWith("#") ? value.substring(1) : value, 16) & 0xFFFFFF;
        } catch (RuntimeException exception) {
            return fallback;
        }
    }

    /**
     * transitionProgress is the raw 0..1 fraction and transitionEnergy peaks mid-blend. A settled
     * frame holds 1 and 0.
     */
    public record Frame(
            float visibility,
            boolean cloudsEnabled,
            int preset,
            boolean animated,
            int shape,
            float quantity,
            float speed,
            float depth,
            float parallax,
            float fog,
            int quality,
            int baseColor,
            int accentColor,
            float coreHorizontal,
            float coreVertical,
            float coreSize,
            float coreBrightness,
            float corePulse,
            boolean particlesEnabled,
            float particleAmount,
            float particleSize,
            float particleSpeed,
            boolean starRainEnabled,
            int starDirection,
            float starAmount,
            float starSpeed,
            float transitionProgress,
            float transitionEnergy
    ) {
    }
}
