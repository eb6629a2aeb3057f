/*
 * Shows four fixed timer presets as cards and sends the chosen one as a numeric panel action
 * through PlayTimeNetwork.sendAdminPanelAction. method_25426 places an apply button inside each
 * card, plus Volver and Cerrar along the bottom. method_25394 recomputes the same panel and card
 * widths each frame and draws the cards under those buttons. The times and descriptions on the
 * cards are literal strings here, not values received from the server.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.network.PlayTimeNetwork;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class AdminPresetsScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("Preajustes del contador");
    private static final int PANEL_MAX_WIDTH = 600;
    private static final int PANEL_MIN_WIDTH = 420;
    private static final int PANEL_HEIGHT = 330;

    public AdminPresetsScreen() {
        super(TITLE);
    }

    @Override
    protected void method_25426() {
        int panelW = this.panelWidth();
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = this.panelY();
        int contentX = panelX + 24;
        int contentW = panelW - 48;
        int gap = 10;
        // Two columns with a 10 pixel gap: panelW 600 gives contentW 552 and cardW 271, so the
        // right card starts 281 pixels right of contentX. Each button is inset 10 pixels from both
        // sides of its card.
        int cardW = (contentW - gap) / 2;
        // Cards are drawn at panelY + 68 and + 156 and are 80 tall, so these button rows sit 50
        // pixels into each card, below its description line at +40.
        int firstCardY = panelY + 118;
        int secondCardY = panelY + 206;

        // Codes 10 to 13 follow the labels NORMAL, EVENTO, RELAX and TRYHARD, and only TRYHARD
        // passes true as the last argument.
        this.method_37063(new AdminSimpleButton(
                contentX + 10,
                firstCardY,
                cardW - 20,
                22,
                class_2561.method_43470("Aplicar NORMAL"),
                button -> this.send(10),
                false
        ));
        this.method_37063(new AdminSimpleButton(
                contentX + cardW + gap + 10,
                firstCardY,
                cardW - 20,
                22,
                class_2561.method_43470("Aplicar EVENTO"),
                button -> this.send(11),
                false
        ));
        this.method_37063(new AdminSimpleButton(
                contentX + 10,
                secondCardY,
                cardW - 20,
                22,
                class_2561.method_43470("Aplicar RELAX"),
                button -> this.send(12),
                false
        ));
        this.method_37063(new AdminSimpleButton(
                contentX + cardW + gap + 10,
                secondCardY,
                cardW - 20,
                22,
                class_2561.method_43470("Aplicar TRYHARD"),
                button -> this.send(13),
                true
        ));
        // Volver sends panel action 20, the same code the players screen sends from its own Volver
        // button.
        this.method_37063(new AdminSimpleButton(
                panelX + panelW - 244,
                panelY + PANEL_HEIGHT - 34,
                108,
                22,
                class_2561.method_43470("Volver"),
                button -> PlayTimeNetwork.sendAdminPanelAction(20),
                false
        ));
        this.method_37063(new AdminSimpleButton(
                panelX + panelW - 124,
                panelY + PANEL_HEIGHT - 34,
                100,
                22,
                class_2561.method_43470("Cerrar"),
                button -> this.field_22787.method_1507(null),
                false
        ));
    }

    /**
     * Left empty; the backdrop is drawn by renderPresetBackground at the start of method_25394
     * instead.
     */
    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Card and panel geometry repeats the arithmetic in method_25426; changing one without the
        // other misaligns the apply buttons with their cards.
        this.renderPresetBackground(guiGraphics);
        int panelW = this.panelWidth();
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = this.panelY();
        int contentX = panelX + 24;
        int contentW = panelW - 48;
        int gap = 10;
        int cardW = (contentW - gap) / 2;
        this.renderPanel(guiGraphics, panelX, panelY, panelW);
        guiGraphics.method_51439(this.field_22793, TITLE, panelX + 24, panelY + 15, 0xFFF0F1F2, true);
        guiGraphics.method_51433(this.field_22793, "PERFILES RAPIDOS DE TIEMPO", panelX + 24, panelY + 35, 0xFF98B6D1, false);
        guiGraphics.method_51433(this.field_22793, "Selecciona un ritmo. Los tiempos actuales no se reinician.", panelX + panelW - 24 - this.field_22793.method_1727("Selecciona un ritmo. Los tiempos actuales no se reinician."), panelY + 25, 0xFFBAC0C6, false);

        this.renderPresetCard(guiGraphics, contentX, panelY + 68, cardW, "NORMAL", "05:00:00", "Descanso 03:30", "Ritmo equilibrado", 0xFF98B6D1);
        this.renderPresetCard(guiGraphics, contentX + cardW + gap, panelY + 68, cardW, "EVENTO", "08:00:00", "Descanso 01:00", "Sesiones largas", 0xFFC8B68A);
        this.renderPresetCard(guiGraphics, contentX, panelY + 156, cardW, "RELAX", "03:00:00", "Descanso 02:00", "Partidas tranquilas", 0xFF91B39A);
        this.renderPresetCard(guiGraphics, contentX + cardW + gap, panelY + 156, cardW, "TRYHARD", "02:00:00", "Descanso 04:00", "Limite exigente", 0xFFD39A9A);
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void renderPresetCard(class_332 graphics, int x, int y, int cardW, String title, String time, String rest, String desc, int color) {
        AdminModuleVisuals.renderSection(graphics, x, y, cardW, 80, color);
        graphics.method_51433(this.field_22793, title, x + 10, y + 8, color, true);
        // The time is right-aligned inside the card by subtracting its measured width from the
        // card's right edge minus 10.
        graphics.method_51433(this.field_22793, time, x + cardW - 10 - this.field_22793.method_1727(time), y + 8, 0xFFF0F1F2, true);
        graphics.method_51433(this.field_22793, rest, x + 10, y + 26, 0xFFC6B58C, false);
        graphics.method_51433(this.field_22793, desc, x + 10, y + 40, 0xFFBAC0C6, false);
    }

    private void send(int action) {
        PlayTimeNetwork.sendAdminPanelAction(action);
    }

    private void renderPresetBackground(class_332 guiGraphics) {
        AdminModuleVisuals.renderBackdrop(guiGraphics, this.field_22789, this.field_22790, 0xFF98B6D1, 103);
    }

    /**
     * Height is always the fixed PANEL_HEIGHT; only the width adapts to field_22789.
     */
    private void renderPanel(class_332 guiGraphics, int x, int y, int panelW) {
        AdminModuleVisuals.renderPanel(guiGraphics, x, y, panelW, PANEL_HEIGHT, 0xFF98B6D1, 54);
    }

    /**
     * Width is field_22789 minus 20, clamped to 420..600: 700 gives 600 and 400 gives 420.
     */
    private int panelWidth() {
        return Math.min(PANEL_MAX_WIDTH, Math.max(PANEL_MIN_WIDTH, this.field_22789 - 20));
    }

    /**
     * Centres the 330 pixel panel vertically but keeps at least 14 pixels above it.
     */
    private int panelY() {
        return Math.max(14, (this.field_22790 - PANEL_HEIGHT) / 2);
    }
}
