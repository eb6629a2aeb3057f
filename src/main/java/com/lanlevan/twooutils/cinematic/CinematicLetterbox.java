package com.lanlevan.twooutils.cinematic;

/**
 * Franjas negras superior e inferior que se muestran durante la reproduccion de una cinematica.
 */
public final class CinematicLetterbox {
    private CinematicLetterbox() {
    }

    public static int barHeight(int screenHeight) {
        // Each bar takes one eighth of the height, for example 90 px on a 720 px screen. Negative
        // heights yield 0.
        return Math.max(0, screenHeight / 8);
    }

    public static boolean isVisible(boolean enabled, boolean playing, boolean awaiting, boolean previewOnly) {
        return enabled && playing && !awaiting && !previewOnly;
    }
}
