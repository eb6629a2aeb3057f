package com.lanlevan.twooutils.client;

/**
 * Accent colour of the server theme as last synced. Without a theme every getter returns the
 * colour it was given, so the chat and screens keep their own look.
 */
public final class ThemeClientState {
    /**
     * RGB of the accent, or -1 while no theme is active.
     */
    private static volatile int accentRgb = -1;

    private ThemeClientState() {
    }

    /**
     * A value that is not six hex digits (with or without '#'), such as the empty accent sent
     * while the module is off, clears the theme.
     */
    static void update(String accentHex) {
        String value = accentHex == null ? "" : accentHex.trim();
        if (value.startsWith("#")) {
            value = value.substring(1);
        }
        accentRgb = value.matches("[0-9A-Fa-f]{6}") ? Integer.parseInt(value, 16) : -1;
    }

    static void clear() {
        accentRgb = -1;
    }

    public static int chatBorder(int fallback) {
        // Player chat stays close to its neutral border, tinted a third of the way to the accent.
        return accentRgb < 0 ? fallback : mix(fallback, accentRgb, 0.35F);
    }

    public static int chatFill(int fallback) {
        return accentRgb < 0 ? fallback : mix(fallback, accentRgb, 0.08F);
    }

    public static int systemBorder(int fallback) {
        return accentRgb < 0 ? fallback : (fallback & 0xFF000000) | accentRgb;
    }

    public static int systemFill(int fallback) {
        // A dark shade of the accent: #52D5FF gives #0D2229, close to the chat's own system fill.
        return accentRgb < 0 ? fallback : (fallback & 0xFF000000) | scale(accentRgb, 0.16F);
    }

    public static int systemText(int fallback) {
        // Halfway between the accent and white, so text stays readable on the dark fill.
        return accentRgb < 0 ? fallback : mix(fallback | 0x00FFFFFF, accentRgb, 0.5F);
    }

    /**
     * Blends the RGB of color toward rgb by amount and keeps the alpha of color.
     */
    private static int mix(int color, int rgb, float amount) {
        int red = Math.round(((color >> 16) & 0xFF) * (1.0F - amount) + ((rgb >> 16) & 0xFF) * amount);
        int green = Math.round(((color >> 8) & 0xFF) * (1.0F - amount) + ((rgb >> 8) & 0xFF) * amount);
        int blue = Math.round((color & 0xFF) * (1.0F - amount) + (rgb & 0xFF) * amount);
        return (color & 0xFF000000) | red << 16 | green << 8 | blue;
    }

    private static int scale(int rgb, float factor) {
        return mix(0, rgb, factor) & 0x00FFFFFF;
    }
}
