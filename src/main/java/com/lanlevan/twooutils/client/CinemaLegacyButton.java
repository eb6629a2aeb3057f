/*
 * Draws a flat colored button for the cinema screen, choosing border and fill from one of four
 * palettes checked in order: disabled, danger, success, then default, with a hover fill for the
 * three enabled ones. Clicks are handled by the superclass with the handler passed in.
 */
package com.lanlevan.twooutils.client;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;

final class CinemaLegacyButton extends class_4185 {

    private static final int BORDER = -1587457;
    private static final int BACKGROUND = -9353273;
    private static final int HOVER = -7381761;
    private static final int DANGER_BORDER = -14639;
    private static final int DANGER_BACKGROUND = -9424567;
    private static final int DANGER_HOVER = -7126689;
    private static final int SUCCESS_BORDER = -4653103;
    private static final int SUCCESS_BACKGROUND = -14714294;
    private static final int SUCCESS_HOVER = -13784472;
    private static final int DISABLED_BORDER = -11452321;
    private static final int DISABLED_BACKGROUND = -14148557;
    private static final int SHADOW = 0x99000000;

    /**
     * When both flags are true, danger wins because it is checked first.
     */
    private final boolean danger;
    private final boolean success;

    CinemaLegacyButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress, boolean danger) {
        // The short constructor always passes success as false.
        this(x, y, width, height, message, onPress, danger, false);
    }

    CinemaLegacyButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress, boolean danger,
            boolean success) {
        super(x, y, width, height, message, onPress, field_40754);
        this.danger = danger;
        this.success = success;
    }

    @Override
    protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        class_310 minecraft = class_310.method_1551();
        class_327 font = minecraft.field_1772;
        int x = method_46426();
        int y = method_46427();
        int borderColor;
        int backgroundColor;
        // This is the flag the screen clears to disable buttons; when it is false it overrides
        // danger and success styling and hover is ignored.
        if (!this.field_22763) {
            borderColor = DISABLED_BORDER;
            backgroundColor = DISABLED_BACKGROUND;
        } else if (this.danger) {
            borderColor = DANGER_BORDER;
            backgroundColor = method_25367() ? DANGER_HOVER : DANGER_BACKGROUND;
        } else if (this.success) {
            borderColor = SUCCESS_BORDER;
            backgroundColor = method_25367() ? SUCCESS_HOVER : SUCCESS_BACKGROUND;
        } else {
            borderColor = BORDER;
            backgroundColor = method_25367() ? HOVER : BACKGROUND;
        }
        // The shadow is offset one pixel down and right; the border and a fill inset by one pixel
        // are drawn over it.
        guiGraphics.method_25294(x + 1, y + 1, x + method_25368() + 1, y + method_25364() + 1, SHADOW);
        guiGraphics.method_25294(x, y, x + method_25368(), y + method_25364(), borderColor);
        guiGraphics.method_25294(x + 1, y + 1, x + method_25368() - 1, y + method_25364() - 1, backgroundColor);
        // Text is centered horizontally and placed (height - 8) / 2 from the top, e.g. 5 pixels on
        // an 18-high button; disabled buttons get the dimmer text color.
        guiGraphics.method_27534(font, method_25369(), x + method_25368() / 2, y + (method_25364() - 8) / 2,
                this.field_22763 ? 0xFFFFFFFF : -4667694);
    }
}
