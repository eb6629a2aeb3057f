/*
 * Holds the opaque ARGB palette and small drawing helpers for the administrator screens, all
 * painting with filled rectangles on the given graphics object. The framed helpers paint a
 * border-colored rectangle first and then a fill inset by one pixel, so the drawing order leaves a
 * one-pixel outline.
 */
package com.lanlevan.twooutils.client;

import net.minecraft.class_332;

/** Flat rendering helpers and colors shared by the administrator interface. */
final class AdminModuleVisuals {
    /**
     * Every color carries full alpha 0xFF, so fills drawn with them fully cover what lies beneath.
     */
    static final int BACKDROP = 0xFF151719;
    static final int PANEL = 0xFF202225;
    static final int SURFACE = 0xFF282B2F;
    static final int HOVER = 0xFF353A40;
    static final int BORDER = 0xFF41464D;
    static final int TEXT = 0xFFF0F1F2;
    static final int MUTED = 0xFFBAC0C6;
    static final int DISABLED = 0xFF898F96;
    static final int ACCENT = 0xFF98B6D1;
    static final int SUCCESS = 0xFF91B39A;
    static final int DANGER = 0xFFD39A9A;
    static final int WARNING = 0xFFC8B68A;
    /**
     * These aliases reuse palette values instead of adding colors, so ACCENT, CYAN and VIOLET all
     * draw the same color.
     */
    static final int CYAN = ACCENT;
    static final int MINT = SUCCESS;
    static final int VIOLET = ACCENT;
    static final int AMBER = WARNING;
    static final int PINK = DANGER;

    private AdminModuleVisuals() {
    }

    static void renderBackdrop(class_332 graphics, int width, int height, int accent, int variant) {
        graphics.method_25294(0, 0, width, height, BACKDROP);
    }

    static void renderPanel(class_332 graphics, int x, int y, int width, int height, int accent, int headerHeight) {
        renderPanel(graphics, x, y, width, height, accent, accent, headerHeight);
    }

    static void renderPanel(class_332 graphics, int x, int y, int width, int height, int accent, int secondary, int headerHeight) {
        // Below two pixels there is no room for both the outline and an inset fill, so nothing is
        // drawn.
        if (width < 2 || height < 2) return;
        graphics.method_25294(x, y, x + width, y + height, BORDER);
        graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, PANEL);
        // The divider is drawn only strictly inside the frame: with height 100 and headerHeight 64
        // it fills the row from y+64 to y+65.
        if (headerHeight > 1 && headerHeight < height - 1) {
            graphics.method_25294(x + 1, y + headerHeight, x + width - 1, y + headerHeight + 1, BORDER);
        }
    }

    static void renderSection(class_332 graphics, int x, int y, int width, int height, int accent) {
        if (width <= 0 || height <= 0) return;
        graphics.method_25294(x, y, x + width, y + height, SURFACE);
    }

    static void renderControlFrame(class_332 graphics, int x, int y, int width, int height,
            int accent, int background, float hover, boolean active) {
        if (width < 2 || height < 2) return;
        // The accent outline and hover fill appear only for an active control with hover above
        // zero; an inactive control always gets the plain panel fill.
        boolean emphasized = active && hover > 0.0F;
        graphics.method_25294(x, y, x + width, y + height, emphasized ? ACCENT : BORDER);
        graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1,
                !active ? PANEL : emphasized ? HOVER : SURFACE);
    }

    static float animateHover(float current, boolean hovered) {
        // Snaps straight to 1 or 0, so hover emphasis switches on and off with no in-between
        // frames.
        return hovered ? 1.0F : 0.0F;
    }

    static int blend(int from, int to, float amount) {
        // Clamps amount to 0..1, mixes each channel linearly and truncates; both input alphas are
        // dropped and the result is always opaque. Example: black to white at 0.5 gives 127.5 per
        // channel, truncated to 0xFF7F7F7F.
        float safe = Math.max(0.0F, Math.min(1.0F, amount));
        int red = (int) (((from >> 16) & 0xFF) * (1.0F - safe) + ((to >> 16) & 0xFF) * safe);
        int green = (int) (((from >> 8) & 0xFF) * (1.0F - safe) + ((to >> 8) & 0xFF) * safe);
        int blue = (int) ((from & 0xFF) * (1.0F - safe) + (to & 0xFF) * safe);
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }
}
