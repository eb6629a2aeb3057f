/*
 * Draws two opaque black bars across the top and bottom edges of a rectangle, each as tall as
 * CinematicLetterbox.barHeight returns for that rectangle's height.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.cinematic.CinematicLetterbox;

import net.minecraft.class_332;

public final class DirectorLetterboxRenderer {
    private DirectorLetterboxRenderer() {}

    public static void render(class_332 graphics, int x, int y, int width, int height, boolean enabled) {
        int bar = CinematicLetterbox.barHeight(height);
        // Bar height is computed first, so a non-positive bar, a non-positive width or the
        // disabled flag all skip drawing.
        if (!enabled || width <= 0 || bar <= 0) return;
        graphics.method_25294(x, y, x + width, y + bar, 0xFF000000);
        graphics.method_25294(x, y + height - bar, x + width, y + height, 0xFF000000);
    }
}
