/*
 * Edits an anti-spoiler series-mode policy: a main on/off switch, two protection toggles for
 * coordinates and commands, and a semicolon-separated list of blocked terms. The toggles only flip
 * local fields and rebuild the widgets; nothing reaches the server until Guardar politica sends
 * all four values together through PlayTimeNetwork. method_25426 places the widgets, and
 * method_25394 recomputes the same layout each frame to draw cards whose colours and text follow
 * the current toggle state.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.network.PlayTimeNetwork;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

public class AdminSeriesModeScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("Modo serie");
    private static final int PANEL_MAX_WIDTH = 680;
    private static final int PANEL_MIN_WIDTH = 480;
    private static final int PANEL_MAX_HEIGHT = 360;
    private static final int PANEL_MIN_HEIGHT = 340;
    /**
     * Working copies of the policy flags, changed by the toggle buttons and sent only on save.
     */
    private boolean enabled;
    private boolean blockCoordinates;
    private boolean blockCommands;
    /**
     * Fills the terms box on the first build only; later rebuilds take the box's current text.
     */
    private final String initialTerms;
    private final String message;
    private class_342 termsBox;

    /**
     * Null terms and message become empty strings.
     */
    public AdminSeriesModeScreen(boolean enabled, boolean blockCoordinates, boolean blockCommands, String blockedTerms, String message) {
        super(TITLE);
        this.enabled = enabled;
        this.blockCoordinates = blockCoordinates;
        this.blockCommands = blockCommands;
        this.initialTerms = blockedTerms == null ? "" : blockedTerms;
        this.message = message == null ? "" : message;
    }

    public static void open(boolean enabled, boolean blockCoordinates, boolean blockCommands, String blockedTerms, String message) {
        class_310.method_1551().method_1507(new AdminSeriesModeScreen(enabled, blockCoordinates, blockCommands, blockedTerms, message));
    }

    @Override
    protected void method_25426() {
        int panelWidth = getPanelWidth();
        int panelHeight = getPanelHeight();
        int panelX = (field_22789 - panelWidth) / 2;
        int panelY = getPanelY(panelHeight);
        int contentX = panelX + 24;
        int contentWidth = panelWidth - 48;
        // Primary card takes 36% of the content width with a floor of 174; the rest, after a 12
        // gap, splits into two protection cards 8 apart. A 680 panel gives content 632, primary
        // 227, protections 393 and cards of 192 each.
        int primaryWidth = Math.max(174, contentWidth * 36 / 100);
        int protectionsX = contentX + primaryWidth + 12;
        int protectionsWidth = contentWidth - primaryWidth - 12;
        int protectionGap = 8;
        int protectionWidth = (protectionsWidth - protectionGap) / 2;
        // Captured before termsBox is replaced so a toggle, which rebuilds every widget, does not
        // lose typed terms.
        String terms = termsBox == null ? initialTerms : termsBox.method_1882();
        // Flip then rebuild, because the button's label and success highlight are fixed when it is
        // created.
        AdminSimpleButton modeButton = new AdminSimpleButton(contentX + 10, panelY + 126, primaryWidth - 20, 22, class_2561.method_43470("Modo: " + onOff(enabled)), button -> {
            enabled = !enabled;
            method_41843();
        }, false);
        modeButton.setSuccess(enabled);
        method_37063(modeButton);
        AdminSimpleButton coordsButton = new AdminSimpleButton(protectionsX + 8, panelY + 126, protectionWidth - 16, 22, class_2561.method_43470("Coords: " + onOff(blockCoordinates)), button -> {
            blockCoordinates = !blockCoordinates;
            method_41843();
        }, false);
        coordsButton.setSuccess(blockCoordinates);
        method_37063(coordsButton);
        AdminSimpleButton commandsButton = new AdminSimpleButton(protectionsX + protectionWidth + protectionGap + 8, panelY + 126, protectionWidth - 16, 22, class_2561.method_43470("Comandos: " + onOff(blockCommands)), button -> {
            blockCommands = !blockCommands;
            method_41843();
        }, false);
        commandsButton.setSuccess(blockCommands);
        method_37063(commandsButton);
        termsBox = new class_342(field_22793, contentX + 10, panelY + 218, contentWidth - 20, 18, class_2561.method_43470("Terminos bloqueados"));
        // Terms text is limited to 512 characters.
        termsBox.method_1880(512);
        termsBox.method_1852(terms);
        method_37063(termsBox);
        // Bottom row sits 34 above the panel's lower edge.
        int bottomY = panelY + panelHeight - 34;
        // Reads the termsBox field at press time; each rebuild reassigns it, so the current box's
        // text is sent along with the current flags.
        method_37063(new AdminSimpleButton(contentX, bottomY, 132, 22, class_2561.method_43470("Guardar politica"), button -> PlayTimeNetwork.sendAdminSeriesModeSubmit(enabled, blockCoordinates, blockCommands, termsBox.method_1882()), false, true));
        // Volver sends action 20 to the server; Cerrar clears the screen locally.
        method_37063(new AdminSimpleButton(panelX + panelWidth - 244, bottomY, 108, 22, class_2561.method_43470("Volver"), button -> PlayTimeNetwork.sendAdminPanelAction(20), false));
        method_37063(new AdminSimpleButton(panelX + panelWidth - 124, bottomY, 100, 22, class_2561.method_43470("Cerrar"), button -> field_22787.method_1507(null), false));
    }

    @Override
    public void method_25393() {}

    /**
     * Left empty so no default background is drawn; method_25394 paints its own backdrop.
     */
    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        AdminModuleVisuals.renderBackdrop(guiGraphics, field_22789, field_22790, 0xFF91B39A, 15);
        // Mirrors method_25426's layout, with the 8 gap written inline, so the cards sit exactly
        // under their buttons.
        int panelWidth = getPanelWidth();
        int panelHeight = getPanelHeight();
        int panelX = (field_22789 - panelWidth) / 2;
        int panelY = getPanelY(panelHeight);
        int contentX = panelX + 24;
        int contentWidth = panelWidth - 48;
        int primaryWidth = Math.max(174, contentWidth * 36 / 100);
        int protectionsX = contentX + primaryWidth + 12;
        int protectionsWidth = contentWidth - primaryWidth - 12;
        int protectionWidth = (protectionsWidth - 8) / 2;
        renderPanel(guiGraphics, panelX, panelY, panelWidth, panelHeight);
        guiGraphics.method_51439(field_22793, TITLE, panelX + 24, panelY + 15, 0xFFF0F1F2, true);
        guiGraphics.method_51433(field_22793, "POLITICA ANTI-SPOILER", panelX + 24, panelY + 35, 0xFF91B39A, false);
        String state = enabled ? "ESCUDO ACTIVO" : "ESCUDO DESACTIVADO";
        guiGraphics.method_51433(field_22793, state, panelX + panelWidth - 24 - field_22793.method_1727(state), panelY + 25, enabled ? 0xFF91B39A : 0xFFD39A9A, false);
        // Section borders turn green for enabled items; the main card shows red when off, the
        // protection cards blue.
        AdminModuleVisuals.renderSection(guiGraphics, contentX, panelY + 70, primaryWidth, 88, enabled ? 0xFF91B39A : 0xFFD39A9A);
        AdminModuleVisuals.renderSection(guiGraphics, protectionsX, panelY + 70, protectionWidth, 88, blockCoordinates ? 0xFF91B39A : 0xFF98B6D1);
        AdminModuleVisuals.renderSection(guiGraphics, protectionsX + protectionWidth + 8, panelY + 70, protectionWidth, 88, blockCommands ? 0xFF91B39A : 0xFF98B6D1);
        renderPolicyCard(guiGraphics, contentX, panelY + 70, primaryWidth, "MODO SERIE", enabled ? "Protegiendo emision" : "Politica en espera", enabled);
        renderPolicyCard(guiGraphics, protectionsX, panelY + 70, protectionWidth, "COORDENADAS", blockCoordinates ? "Ocultas en chat" : "Visibles", blockCoordinates);
        renderPolicyCard(guiGraphics, protectionsX + protectionWidth + 8, panelY + 70, protectionWidth, "COMANDOS", blockCommands ? "Filtrados" : "Permitidos", blockCommands);
        AdminModuleVisuals.renderSection(guiGraphics, contentX, panelY + 170, contentWidth, 90, 0xFFC8B68A);
        guiGraphics.method_51433(field_22793, "DICCIONARIO DE SPOILERS", contentX + 10, panelY + 179, 0xFFC6B58C, false);
        guiGraphics.method_51433(field_22793, "Separa cada termino con ;", contentX + 10, panelY + 195, 0xFF98B6D1, false);
        guiGraphics.method_51433(field_22793, "Ejemplo: base; portal; fortaleza; coordenadas", contentX + 10, panelY + 243, 0xFFBAC0C6, false);
        // Drawn only when non-empty, so a message of spaces still renders.
        if (!message.isEmpty()) {
            guiGraphics.method_51433(field_22793, trim(message, contentWidth - 20), contentX + 10, panelY + 275, 0xFF91B39A, false);
        }
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private String onOff(boolean value) {
        return value ? "ON" : "OFF";
    }

    private void renderPolicyCard(class_332 graphics, int x, int y, int cardWidth, String label, String detail, boolean active) {
        graphics.method_51433(field_22793, label, x + 10, y + 9, active ? 0xFF91B39A : 0xFF98B6D1, false);
        graphics.method_51433(field_22793, trim(detail, cardWidth - 20), x + 10, y + 28, active ? 0xFFF0F1F2 : 0xFFBAC0C6, false);
        graphics.method_51433(field_22793, active ? "Activado" : "Desactivado", x + 10, y + 48, active ? 0xFF91B39A : 0xFFBAC0C6, false);
    }

    private void renderPanel(class_332 guiGraphics, int x, int y, int panelWidth, int panelHeight) {
        AdminModuleVisuals.renderPanel(guiGraphics, x, y, panelWidth, panelHeight, 0xFF91B39A, 58);
    }

    private int getPanelWidth() {
        return Math.min(PANEL_MAX_WIDTH, Math.max(PANEL_MIN_WIDTH, field_22789 - 24));
    }

    /**
     * Window height minus 16, clamped to 340..360: a 300-tall window gives 340, a 500-tall one
     * 360.
     */
    private int getPanelHeight() {
        return Math.min(PANEL_MAX_HEIGHT, Math.max(PANEL_MIN_HEIGHT, field_22790 - 16));
    }

    private int getPanelY(int panelHeight) {
        // Centred with at least 8 above: a 500-tall window and a 360 panel give 70.
        return Math.max(8, (field_22790 - panelHeight) / 2);
    }

    /**
     * Keeps text that fits; otherwise removes trailing characters until text plus "..." fits or
     * three characters remain. Null becomes empty.
     */
    private String trim(String text, int maxWidth) {
        String value = text == null ? "" : text;
        if (field_22793.method_1727(value) <= maxWidth) {
            return value;
        }
        while (value.length() > 3 && field_22793.method_1727(value + "...") > maxWidth) {
            value = value.substring(0, value.length() - 1);
        }
        return value + "...";
    }
}
