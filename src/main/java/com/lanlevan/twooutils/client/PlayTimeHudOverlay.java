/*
 * Draws a play-time badge on the HUD from static state that handleSync stores: remaining ticks,
 * the pause flag, and the clamped position and theme. When visibility flips, handleSync restarts a
 * 180 ms fade-and-scale animation. Each frame renderHud eases alpha and scale from the time
 * elapsed since that flip, sizes the badge to its text and places it by position, below the player
 * list while that is held open. It then draws the badge scaled about its centre.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.playtime.PlayTimeManager;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

public class PlayTimeHudOverlay {

    private static final class_2960 ICON_TEXTURE = class_2960.method_60655("twoutilsmod", "textures/gui/play_time_icon.png");

    private static final int Y_OFFSET = 10;
    private static final int TAB_TOP_Y = 10;
    private static final int TAB_ROW_HEIGHT = 9;
    private static final int TAB_MAX_ROWS_PER_COLUMN = 20;
    private static final int TAB_MAX_PLAYERS = 80;
    private static final int TAB_BOTTOM_GAP = 14;
    private static final int SCREEN_BOTTOM_GAP = 6;
    private static final int BADGE_HEIGHT = 15;
    private static final int ICON_SIZE = 11;
    private static final int HORIZONTAL_PADDING = 5;
    private static final int ICON_TEXT_GAP = 4;
    private static final int TEXT_VERTICAL_NUDGE = 1;
    private static final int ICON_VERTICAL_NUDGE = 0;
    private static final int DEFAULT_BACKGROUND_COLOR = 0xCC3F4551;
    private static final int DEFAULT_BORDER_COLOR = 0xE61B1F27;
    private static final int BLUE_BACKGROUND_COLOR = 0xCC073459;
    private static final int BLUE_BORDER_COLOR = 0xE64FCBFF;
    private static final int GOLD_BACKGROUND_COLOR = 0xCC514214;
    private static final int GOLD_BORDER_COLOR = 0xE6FFD166;
    private static final int SHADOW_COLOR = 0x66000000;

    private static final int TEXT_COLOR = 0xFFFFFF;
    private static final long ANIMATION_MILLIS = 180L;
    private static final float POP_IN_START_SCALE = 0.86f;
    private static final float POP_OUT_END_SCALE = 0.88f;
    private static final float MIN_TEXT_ALPHA = 4.0f / 255.0f;

    /**
     * animationStartMillis marks the last change of targetVisible, so progress runs from 0 to 1
     * after each flip.
     */
    private static boolean targetVisible = false;
    private static long animationStartMillis = System.currentTimeMillis();
    private static long remainingTicks = 0;
    private static boolean paused = false;
    private static int hudPosition = 0;
    private static int hudTheme = 0;

    private PlayTimeHudOverlay() {
    }

    public static void handleSync(boolean shouldShow, boolean syncedPaused, long syncedRemainingTicks, int syncedHudPosition, int syncedHudTheme) {
        remainingTicks = syncedRemainingTicks;
        paused = syncedPaused;
        // Out-of-range ids are clamped, so 5 becomes 2 and -1 becomes 0, and the switches below
        // only see 0, 1 or 2.
        hudPosition = Math.max(0, Math.min(2, syncedHudPosition));
        hudTheme = Math.max(0, Math.min(2, syncedHudTheme));

        // The animation restarts only on a real change, so repeated syncs with the same flag do
        // not replay the pop-in.
        if (targetVisible != shouldShow) {
            targetVisible = shouldShow;
            animationStartMillis = System.currentTimeMillis();
        }
    }

    public static void renderHud(class_332 guiGraphics, float partialTick, int screenWidth, int screenHeight) {
        class_310 minecraft = class_310.method_1551();

        if (minecraft.field_1724 == null || minecraft.field_1687 == null) return;
        // Nothing is drawn while any screen is set in field_1755.
        if (minecraft.field_1755 != null) return;

        float progress = getAnimationProgress();
        // Once a fade-out finishes the badge stays hidden, but it is still drawn during the 180 ms
        // fade.
        if (!targetVisible && progress >= 1.0f) return;

        // easeOutBack overshoots, so at progress 0.5 the scale is 0.86 + 0.14 * 1.088 ≈ 1.012
        // before settling at 1. Fade-out drops alpha as 1 - t³ and shrinks the badge to 0.88.
        float alpha = targetVisible ? easeOutCubic(progress) : 1.0f - easeInCubic(progress);
        float scale = targetVisible
                ? POP_IN_START_SCALE + (1.0f - POP_IN_START_SCALE) * easeOutBack(progress)
                : 1.0f - (1.0f - POP_OUT_END_SCALE) * easeInCubic(progress);

        String timeText = paused ? "Pausado" : PlayTimeManager.formatTime(remainingTicks);
        class_327 font = minecraft.field_1772;

        int textWidth = font.method_1727(timeText);
        // For example, 30-pixel text gives 5 + 11 + 4 + 30 + 5 = 55 pixels.
        int badgeWidth = HORIZONTAL_PADDING + ICON_SIZE + ICON_TEXT_GAP + textWidth + HORIZONTAL_PADDING;

        int x = getTimerX(screenWidth, badgeWidth);
        int y = getTimerY(minecraft, screenHeight);

        float centerX = x + badgeWidth / 2.0f;
        float centerY = y + BADGE_HEIGHT / 2.0f;

        // Translating to the centre, scaling, then translating back makes the badge scale around
        // its centre. The pop at the end of the method must match this push.
        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(centerX, centerY, 0.0f);
        guiGraphics.method_51448().method_22905(scale, scale, 1.0f);
        guiGraphics.method_51448().method_46416(-centerX, -centerY, 0.0f);

        // The shadow is offset one pixel right and down, the border fills the full rect, and the
        // background is inset one pixel, which leaves a one-pixel frame.
        guiGraphics.method_25294(x + 1, y + 1, x + badgeWidth + 1, y + BADGE_HEIGHT + 1, applyAlpha(SHADOW_COLOR, alpha));
        guiGraphics.method_25294(x, y, x + badgeWidth, y + BADGE_HEIGHT, applyAlpha(getBorderColor(), alpha));
        guiGraphics.method_25294(x + 1, y + 1, x + badgeWidth - 1, y + BADGE_HEIGHT - 1, applyAlpha(getBackgroundColor(), alpha));


        int iconX = x + HORIZONTAL_PADDING;
        int textX = iconX + ICON_SIZE + ICON_TEXT_GAP;
        int iconY = y + 2 + ICON_VERTICAL_NUDGE;
        // Centres field_2000 in the 15-pixel badge, then nudges down one pixel. If field_2000 is
        // 9, that gives y + 4.
        int textY = y + (BADGE_HEIGHT - font.field_2000) / 2 + TEXT_VERTICAL_NUDGE;

        // El alpha del icono se controla con el color del GuiGraphics y se resetea a blanco.
        guiGraphics.method_51422(1.0f, 1.0f, 1.0f, alpha);

        // Con PNG de 11x11 usamos uSize/vSize = 11 para que use toda la textura.
        guiGraphics.method_25290(
                ICON_TEXTURE,
                iconX, iconY,
                0.0f, 0.0f,
                ICON_SIZE, ICON_SIZE,
                ICON_SIZE, ICON_SIZE
        );

        // Restores opaque white so later draws through guiGraphics are not left faded.
        guiGraphics.method_51422(1.0f, 1.0f, 1.0f, 1.0f);

        // Text is skipped below 4/255 alpha. TEXT_COLOR has no alpha byte, so applyAlpha treats it
        // as opaque before scaling.
        if (alpha >= MIN_TEXT_ALPHA) {
            guiGraphics.method_51433(font, timeText, textX, textY, applyAlpha(TEXT_COLOR, alpha), true);
        }

        guiGraphics.method_51448().method_22909();
    }

    private static int getTimerY(class_310 minecraft, int screenHeight) {
        int y = TAB_TOP_Y;

        if (isPlayerListOpen(minecraft)) {
            y = Math.max(y, estimatePlayerListBottom(minecraft) + TAB_BOTTOM_GAP);
        }

        // The cap keeps the badge at least 6 pixels above the screen bottom, even if the list is
        // taller.
        return Math.min(y, screenHeight - BADGE_HEIGHT - SCREEN_BOTTOM_GAP);
    }

    private static int getTimerX(int screenWidth, int badgeWidth) {
        return switch (hudPosition) {
            case 1 -> 8;
            // The badge is never placed left of x = 8 on narrow screens.
            case 2 -> Math.max(8, screenWidth - badgeWidth - 8);
            default -> (screenWidth - badgeWidth) / 2;
        };
    }

    private static boolean isPlayerListOpen(class_310 minecraft) {
        // The null check must come first, because estimatePlayerListBottom calls method_1562
        // without one.
        return minecraft.method_1562() != null && minecraft.field_1690.field_1907.method_1434();
    }

    /**
     * Splits up to 80 entries into the fewest columns of at most 20 rows. With 45 entries, 2
     * columns need 23 rows and 3 need 15, so the bottom is 10 + 15 * 9 = 145 and the badge goes to
     * 159. An empty list still counts as one row.
     */
    private static int estimatePlayerListBottom(class_310 minecraft) {
        int playerCount = Math.min(TAB_MAX_PLAYERS, minecraft.method_1562().method_45732().size());
        playerCount = Math.max(1, playerCount);

        int columns = 1;
        int rows = playerCount;
        while (rows > TAB_MAX_ROWS_PER_COLUMN) {
            columns++;
            rows = (playerCount + columns - 1) / columns;
        }

        return TAB_TOP_Y + rows * TAB_ROW_HEIGHT;
    }

    private static float getAnimationProgress() {
        long elapsedMillis = System.currentTimeMillis() - animationStartMillis;
        // A clock that has not advanced or has gone backwards gives 0. For example, 90 ms elapsed
        // gives 0.5.
        if (elapsedMillis <= 0) return 0.0f;
        return Math.min(1.0f, elapsedMillis / (float) ANIMATION_MILLIS);
    }

    private static float easeOutCubic(float value) {
        float inverse = 1.0f - value;
        return 1.0f - inverse * inverse * inverse;
    }

    private static float easeInCubic(float value) {
        return value * value * value;
    }

    private static float easeOutBack(float value) {
        float c1 = 1.70158f;
        float c3 = c1 + 1.0f;
        float shifted = value - 1.0f;
        return 1.0f + c3 * shifted * shifted * shifted + c1 * shifted * shifted;
    }

    /**
     * Scales the colour's own alpha byte: 0xCC3F4551 at 0.5 gives 204 * 0.5 = 102, so the result
     * is 0x663F4551. A zero alpha byte with non-zero RGB counts as 0xFF.
     */
    private static int applyAlpha(int color, float alpha) {
        int baseAlpha = (color >>> 24) & 0xFF;
        if (baseAlpha == 0 && (color & 0x00FFFFFF) != 0) baseAlpha = 0xFF;

        int newAlpha = Math.max(0, Math.min(0xFF, Math.round(baseAlpha * alpha)));
        return (color & 0x00FFFFFF) | (newAlpha << 24);
    }

    private static int getBackgroundColor() {
        return switch (hudTheme) {
            case 1 -> BLUE_BACKGROUND_COLOR;
            case 2 -> GOLD_BACKGROUND_COLOR;
            default -> DEFAULT_BACKGROUND_COLOR;
        };
    }

    private static int getBorderColor() {
        return switch (hudTheme) {
            case 1 -> BLUE_BORDER_COLOR;
            case 2 -> GOLD_BORDER_COLOR;
            default -> DEFAULT_BORDER_COLOR;
        };
    }
}
