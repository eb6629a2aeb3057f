package com.lanlevan.twooutils.client;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * What a joining player sees while the server theme loads, laid out like AdminThemeScreen's
 * preview: the background, the logo in the middle and the action bar in the accent colour. With
 * join confirmation the bar lets the player enter; without it ThemeAssetClientManager closes the
 * screen once the images are loaded.
 */
public class ThemeConnectionScreen extends class_437 {
    final boolean confirmation;
    /**
     * The screen this one replaced, such as the welcome, given back when the player enters.
     */
    final class_437 covered;

    ThemeConnectionScreen(boolean confirmation, class_437 covered) {
        super(class_2561.method_43471("twooutils.connection_editor.title"));
        this.confirmation = confirmation;
        this.covered = covered;
    }

    @Override
    protected void method_25426() {
        // The bar sits 25 above the bottom and 15 in from each side, as in the preview.
        class_4185 bar = new class_4185(15, field_22790 - 25, field_22789 - 30, 16,
                class_2561.method_43470(confirmation ? "CONFIRMAR ENTRADA" : "ENTRADA DIRECTA"),
                button -> ThemeAssetClientManager.enter(), class_4185.field_40754) {
            @Override
            protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
                int accent = ThemeClientState.systemBorder(0xFF52D5FF);
                int x = method_46426();
                int y = method_46427();
                graphics.method_25294(x, y, x + method_25368(), y + 16, accent);
                graphics.method_25294(x + 1, y + 1, x + method_25368() - 1, y + 15, 0xFF101A22);
                graphics.method_25300(class_310.method_1551().field_1772, method_25369().getString(),
                        x + method_25368() / 2, y + 4, accent);
            }
        };
        // Without confirmation the bar only says the player enters by itself.
        bar.field_22763 = confirmation;
        method_37063(bar);
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        ThemeAssetClientManager.Texture background = ThemeAssetClientManager.background;
        if (background == null) {
            guiGraphics.method_25296(0, 0, field_22789, field_22790, 0xFF111C2A, 0xFF080B13);
        } else {
            // Cover: the image fills the screen and is cropped to keep its aspect ratio.
            float scale = Math.max(field_22789 / (float) background.width(), field_22790 / (float) background.height());
            int regionWidth = Math.round(field_22789 / scale);
            int regionHeight = Math.round(field_22790 / scale);
            guiGraphics.method_25293(background.id(), 0, 0, field_22789, field_22790,
                    (background.width() - regionWidth) / 2.0F, (background.height() - regionHeight) / 2.0F,
                    regionWidth, regionHeight, background.width(), background.height());
        }
        // The logo fits a box half the width and a third of the height, centred a third of the way
        // down; a missing logo leaves the preview's tinted box.
        int boxWidth = field_22789 / 2;
        int boxHeight = field_22790 / 3;
        int centerX = field_22789 / 2;
        int emblemY = Math.max(10, field_22790 / 3);
        ThemeAssetClientManager.Texture logo = ThemeAssetClientManager.logo;
        if (logo == null) {
            guiGraphics.method_25294(centerX - boxWidth / 2, emblemY - boxHeight / 2, centerX + boxWidth / 2,
                    emblemY + boxHeight / 2, 0x33000000 | (ThemeClientState.systemBorder(0xFF52D5FF) & 0x00FFFFFF));
        } else {
            float scale = Math.min(boxWidth / (float) logo.width(), boxHeight / (float) logo.height());
            int logoWidth = Math.round(logo.width() * scale);
            int logoHeight = Math.round(logo.height() * scale);
            guiGraphics.method_25293(logo.id(), centerX - logoWidth / 2, emblemY - logoHeight / 2, logoWidth, logoHeight,
                    0.0F, 0.0F, logo.width(), logo.height(), logo.width(), logo.height());
        }
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Escape leaves it open: only entering ends the server's theme loading.
     */
    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
