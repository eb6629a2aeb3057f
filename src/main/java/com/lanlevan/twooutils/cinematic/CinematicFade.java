/*
 * Eases an alpha between 0 and 1 toward 1 on cover and toward 0 on reveal, evaluated at
 * caller-supplied nanosecond timestamps. A change of direction starts from the alpha at that
 * moment, and a repeated call in the same direction does not restart the transition.
 */
package com.lanlevan.twooutils.cinematic;

/**
 * Transicion de salida y entrada entre tomas. {@link #cover(long)} cierra la cortina y
 * {@link #reveal(long)} la abre lentamente con una curva suave; {@link #clear()} la retira al instante.
 */
public final class CinematicFade {
    public static final long COVER_NANOS = 450_000_000L;
    public static final long REVEAL_NANOS = 650_000_000L;

    private float from;
    private float target;
    private long startedAt;
    private long duration;

    public void cover(long now) {
        moveTo(1.0F, now, COVER_NANOS);
    }

    public void reveal(long now) {
        moveTo(0.0F, now, REVEAL_NANOS);
    }

    private void moveTo(float next, long now, long fullDuration) {
        if (target == next) {
            return;
        }
        from = alpha(now);
        target = next;
        startedAt = now;
        // Duration scales with the remaining distance: reversing a cover at alpha 0.4 reveals in
        // 650 ms × 0.4 = 260 ms. The floor of 1 keeps zero reserved for the cleared state.
        duration = Math.max(1L, Math.round(fullDuration * Math.abs(target - from)));
    }

    public float alpha(long now) {
        if (duration == 0L) {
            return target;
        }
        double progress = Math.max(0.0D, Math.min(1.0D, (double) (now - startedAt) / duration));
        // Computes 6p⁵ − 15p⁴ + 10p³, which has zero slope at both ends; p = 0.5 gives 0.5.
        double eased = progress * progress * progress
            * (progress * (progress * 6.0D - 15.0D) + 10.0D);
        return (float) (from + (target - from) * eased);
    }

    public boolean covered(long now) {
        return target == 1.0F && (duration == 0L || now - startedAt >= duration);
    }

    public boolean active(long now) {
        return target != 0.0F || (duration != 0L && now - startedAt < duration);
    }

    public void clear() {
        from = 0.0F;
        target = 0.0F;
        startedAt = 0L;
        duration = 0L;
    }
}
