/*
 * Draws a flat button with its own colours instead of the default texture: the success flag turns
 * the border green, the danger flag turns the label red, and a disabled button is greyed out.
 */
package com.lanlevan.twooutils.client;

import java.util.Objects;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;

public class AdminSimpleButton extends class_4185 {
    private final boolean danger;
    private boolean success;

    public AdminSimpleButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress, boolean danger) {
        this(x, y, width, height, message, onPress, danger, false);
    }

    public AdminSimpleButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress, boolean danger, boolean success) {
        super(x, y, width, height, message, onPress, field_40754);
        this.danger = danger;
        this.success = success;
    }

    /**
     * Affects only the border colour from the next draw on.
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        class_327 font = class_310.method_1551().field_1772;
        int x = method_46426();
        int y = method_46427();
        int width = method_25368();
        int height = method_25364();
        boolean highlighted = field_22763 && method_25367();
        // Border priority: disabled grey, then highlight blue, then success green, else grey;
        // danger changes only the text colour.
        int border = !field_22763 ? 0xFF41464D : highlighted ? 0xFF98B6D1 : success ? 0xFF91B39A : 0xFF41464D;
        int foreground = !field_22763 ? 0xFF898F96 : danger ? 0xFFD39A9A : 0xFFF0F1F2;
        graphics.method_25294(x, y, x + width, y + height, border);
        graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, !field_22763 ? 0xFF202225 : highlighted ? 0xFF353A40 : 0xFF282B2F);
        String text = method_25369().getString();
        // Label keeps 6 pixels of padding per side; an overflowing label is cut to fit with "..."
        // appended, or with no suffix when even "..." does not fit.
        int available = Math.max(0, width - 12);
        if (font.method_1727(text) > available) {
            String suffix = font.method_1727("...") <= available ? "..." : "";
            text = font.method_27523(text, Math.max(0, available - font.method_1727(suffix))) + suffix;
        }
        int i = x + (width - font.method_1727(text)) / 2;
        Objects.requireNonNull(font);
        // (height - 9) / 2 centres a 9-pixel line, so a 22-high button puts text 6 below its top.
        graphics.method_51433(font, text, i, y + (height - 9) / 2, foreground, false);
    }
}
