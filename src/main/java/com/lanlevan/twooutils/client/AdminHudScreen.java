/*
 * Lets an admin choose where the on-screen timer is anchored and which colour theme it uses, with
 * a mock timer drawn for the current choice. The two ints given at construction drive both the
 * selected markers and the preview. Each choice button only sends a numeric panel action through
 * PlayTimeNetwork and changes no local field, so the display changes only when a new instance is
 * opened with new values. method_25426 and method_25394 each compute the same preview/options
 * column split on their own, so the two calculations must stay identical.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.network.PlayTimeNetwork;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class AdminHudScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("Contador en pantalla");
    private static final int PANEL_MAX_WIDTH = 560;
    private static final int PANEL_MIN_WIDTH = 410;
    private static final int PANEL_HEIGHT = 310;

    /**
     * Anchor code used by renderHudPreview: 1 is left, 2 is right, and any other value is drawn
     * centred. The Centro button is marked only for 0.
     */
    private final int hudPosition;
    /**
     * Theme code: 2 and 1 select their own colours and any other value uses the remaining palette.
     * The Oscuro button is marked only for 0.
     */
    private final int hudTheme;

    public AdminHudScreen(int hudPosition, int hudTheme) {
        super(TITLE);
        this.hudPosition = hudPosition;
        this.hudTheme = hudTheme;
    }

    @Override
    protected void method_25426() {
        int panelWidth = this.getPanelWidth();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = this.getPanelY();
        // The preview column is half the panel minus 34, with a minimum of 180. At width 410 this
        // gives preview 180, options 168 wide and choices (168-10)/3 = 52. At width 560 it gives
        // preview 246, options 252 and choices 80.
        int previewWidth = Math.max(180, panelWidth / 2 - 34);
        int optionsX = panelX + 24 + previewWidth + 14;
        int optionsWidth = panelX + panelWidth - 24 - optionsX;
        int choiceGap = 5;
        int choiceWidth = (optionsWidth - choiceGap * 2) / 3;
        // Position buttons send codes 15, 14 and 16 in left, centre, right order, and theme
        // buttons send 17 to 19. These codes are independent of the hudPosition values used for
        // marking.
        this.addChoice(optionsX, panelY + 105, choiceWidth, "Izq", this.hudPosition == 1, 15);
        this.addChoice(optionsX + choiceWidth + choiceGap, panelY + 105, choiceWidth, "Centro", this.hudPosition == 0, 14);
        this.addChoice(optionsX + (choiceWidth + choiceGap) * 2, panelY + 105, choiceWidth, "Der", this.hudPosition == 2, 16);
        this.addChoice(optionsX, panelY + 180, choiceWidth, "Oscuro", this.hudTheme == 0, 17);
        this.addChoice(optionsX + choiceWidth + choiceGap, panelY + 180, choiceWidth, "Azul", this.hudTheme == 1, 18);
        this.addChoice(optionsX + (choiceWidth + choiceGap) * 2, panelY + 180, choiceWidth, "Dorado", this.hudTheme == 2, 19);
        // The bottom buttons use the fixed PANEL_HEIGHT, because this panel's height does not
        // depend on the window.
        this.method_37063(new AdminSimpleButton(
                panelX + panelWidth - 244,
                panelY + PANEL_HEIGHT - 36,
                108,
                22,
                class_2561.method_43470("Volver"),
                button -> PlayTimeNetwork.sendAdminPanelAction(20),
                false));
        this.method_37063(new AdminSimpleButton(
                panelX + panelWidth - 124,
                panelY + PANEL_HEIGHT - 36,
                100,
                22,
                class_2561.method_43470("Cerrar"),
                button -> this.field_22787.method_1507(null),
                false));
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        AdminModuleVisuals.renderBackdrop(guiGraphics, this.field_22789, this.field_22790, -6768943, 102);
        int panelWidth = this.getPanelWidth();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = this.getPanelY();
        int previewX = panelX + 24;
        // This must match the split in method_25426; otherwise the option sections drawn here
        // would not line up under the choice buttons.
        int previewWidth = Math.max(180, panelWidth / 2 - 34);
        int optionsX = previewX + previewWidth + 14;
        int optionsWidth = panelX + panelWidth - 24 - optionsX;
        this.renderPanel(guiGraphics, panelX, panelY, panelWidth);
        guiGraphics.method_51439(this.field_22793, TITLE, panelX + 24, panelY + 16, -986638, true);
        guiGraphics.method_51433(this.field_22793, "PREVISUALIZACION Y ANCLAJE", panelX + 24, panelY + 36, -6768943, false);

        AdminModuleVisuals.renderSection(guiGraphics, previewX, panelY + 68, previewWidth, 174, -6768943);
        guiGraphics.method_51433(this.field_22793, "VISTA PREVIA", previewX + 12, panelY + 78, -6768943, false);
        this.renderHudPreview(guiGraphics, previewX + 12, panelY + 99, previewWidth - 24, 126);

        AdminModuleVisuals.renderSection(guiGraphics, optionsX, panelY + 68, optionsWidth, 174, -6768943);
        guiGraphics.method_51433(this.field_22793, "POSICION", optionsX + 10, panelY + 82, -6768943, false);
        guiGraphics.method_51433(this.field_22793, "Elige el punto de anclaje.", optionsX + 10, panelY + 95, -4538170, false);
        guiGraphics.method_51433(this.field_22793, "PALETA", optionsX + 10, panelY + 148, -6768943, false);
        guiGraphics.method_51433(this.field_22793, "Apariencia que veran los jugadores.", optionsX + 10, panelY + 161, -4538170, false);
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * A selected choice gets a "* " label prefix and setSuccess(true). A click only sends the
     * action code.
     */
    private void addChoice(int x, int y, int buttonWidth, String label, boolean selected, int action) {
        AdminSimpleButton choice = new AdminSimpleButton(
                x,
                y,
                buttonWidth,
                22,
                class_2561.method_43470((selected ? "* " : "") + label),
                button -> PlayTimeNetwork.sendAdminPanelAction(action),
                false);
        choice.setSuccess(selected);
        this.method_37063(choice);
    }

    private void renderHudPreview(class_332 graphics, int x, int y, int previewWidth, int previewHeight) {
        graphics.method_25294(x, y, x + previewWidth, y + previewHeight, 0xFF050A10);
        graphics.method_25294(x + 1, y + 1, x + previewWidth - 1, y + previewHeight - 1, 0xFF0A151D);
        // A faint crosshair through the middle of the preview serves as an anchoring guide.
        graphics.method_25294(x + previewWidth / 2, y + 10, x + previewWidth / 2 + 1, y + previewHeight - 10, 0x2538BFD8);
        graphics.method_25294(x + 10, y + previewHeight / 2, x + previewWidth - 10, y + previewHeight / 2 + 1, 0x2538BFD8);

        // The mock timer is 118 px wide, shrunk to previewWidth - 18 to keep 9 px side margins.
        // The smallest preview interior of 180 - 24 = 156 still fits the full 118.
        int hudWidth = Math.min(118, previewWidth - 18);
        // The left and right anchors are inset 9 px from the preview edge; any other code centres
        // the timer.
        int hudX = this.hudPosition == 1
                ? x + 9
                : this.hudPosition == 2
                ? x + previewWidth - hudWidth - 9
                : x + (previewWidth - hudWidth) / 2;
        int hudY = y + 18;
        // Theme 2 and theme 1 have their own colour pairs; every other code falls back to the last
        // pair.
        int accent = this.hudTheme == 2 ? 0xFFFFC857 : this.hudTheme == 1 ? 0xFF55DCF7 : 0xFF9EC8D9;
        int background = this.hudTheme == 2 ? 0xE3272110 : this.hudTheme == 1 ? 0xE30A2634 : 0xE30C1117;
        // Drawing order matters. The shadow goes first, offset 3 px, then the accent fill, then
        // the background inset 1 px, so the accent shows only as a 1 px frame.
        graphics.method_25294(hudX + 3, hudY + 3, hudX + hudWidth + 3, hudY + 39, 0x66000000);
        graphics.method_25294(hudX, hudY, hudX + hudWidth, hudY + 36, accent);
        graphics.method_25294(hudX + 1, hudY + 1, hudX + hudWidth - 1, hudY + 35, background);
        graphics.method_51433(this.field_22793, "TIEMPO RESTANTE", hudX + 7, hudY + 6, 0xFFB4C6D2, false);
        // The time shown is fixed sample text and is not read from any timer.
        graphics.method_51433(this.field_22793, "03:24:18", hudX + 7, hudY + 20, accent, true);

        graphics.method_25300(
                this.field_22793,
                this.hudPosition == 1 ? "ANCLA IZQUIERDA" : this.hudPosition == 2 ? "ANCLA DERECHA" : "ANCLA CENTRAL",
                x + previewWidth / 2,
                y + previewHeight - 18,
                0xFF6F8D9C);
    }

    private void renderPanel(class_332 guiGraphics, int x, int y, int panelWidth) {
        AdminModuleVisuals.renderPanel(guiGraphics, x, y, panelWidth, PANEL_HEIGHT, -6768943, 54);
    }

    private int getPanelWidth() {
        // The width is the window width minus 20, clamped to 410..560.
        return Math.min(PANEL_MAX_WIDTH, Math.max(PANEL_MIN_WIDTH, this.field_22789 - 20));
    }

    private int getPanelY() {
        return Math.max(14, (this.field_22790 - PANEL_HEIGHT) / 2);
    }
}
