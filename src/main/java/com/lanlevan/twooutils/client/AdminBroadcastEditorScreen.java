/*
 * Lets an admin write a broadcast with a title, a message, an icon URL and an on-screen time of 2
 * to 15 seconds, and shows a live preview card beside the fields. The constructor cleans its
 * inputs: blank or null text gets a default and the duration is clamped. The widget-building
 * method reads the values of any existing widgets before it creates new ones, so text already
 * typed survives a rebuild. The render pass works out the same layout again and reads the widgets
 * for the preview. The buttons call PlayTimeNetwork to submit the current values, or send admin
 * panel action 21 (history) or 20 (back).
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.network.PlayTimeNetwork;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_437;
import net.minecraft.class_7919;

public class AdminBroadcastEditorScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("Broadcast");
    private static final int PANEL_MAX_WIDTH = 720;
    private static final int PANEL_MIN_WIDTH = 500;
    private static final int PANEL_HEIGHT = 360;
    /**
     * These duration bounds are shared by the clamp and by the slider's 0–1 mapping. The span
     * between them is 13 seconds.
     */
    private static final int MIN_SECONDS = 2;
    private static final int MAX_SECONDS = 15;
    private static final int DEFAULT_SECONDS = 6;

    private final String initialTitle;
    private final String initialMessage;
    private final String initialIconUrl;
    private final int initialDurationSeconds;
    private class_342 titleBox;
    private class_342 messageBox;
    private class_342 iconBox;
    private DurationSlider durationSlider;

    public AdminBroadcastEditorScreen() {
        this("TWOO SERVER CORE", "Mensaje del servidor.", "", DEFAULT_SECONDS);
    }

    public AdminBroadcastEditorScreen(String title, String message, String iconUrl, int durationSeconds) {
        super(TITLE);
        // A null or blank title or message becomes the default text, so the editor never opens
        // with an empty title or message field.
        this.initialTitle = title == null || title.isBlank() ? "TWOO SERVER CORE" : title;
        this.initialMessage = message == null || message.isBlank() ? "Mensaje del servidor." : message;
        this.initialIconUrl = iconUrl == null ? "" : iconUrl;
        // The clamp runs before any slider exists, so a history entry with 30 seconds opens at 15
        // and one with 0 opens at 2.
        this.initialDurationSeconds = DurationSlider.clampSeconds(durationSeconds);
    }

    @Override
    protected void method_25426() {
        // This layout must match the one in method_25394. For a window 600 wide: panelWidth =
        // min(720, max(500, 580)) = 580, panelX = 10, contentWidth = 532, editorWidth = max(270,
        // 532*57/100 = 303) = 303.
        int panelWidth = getPanelWidth();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = getPanelY();
        int contentX = panelX + 24;
        int contentWidth = panelWidth - 48;
        int editorWidth = Math.max(270, contentWidth * 57 / 100);
        int fieldX = contentX + 10;
        int fieldWidth = editorWidth - 20;
        int fieldTop = panelY + 112;
        // On the first build the widget fields are null and the constructor values are used. On
        // later builds the text currently in the old widgets is carried into the new ones.
        String currentTitle = this.titleBox == null ? this.initialTitle : this.titleBox.method_1882();
        String currentMessage = this.messageBox == null ? this.initialMessage : this.messageBox.method_1882();
        String currentIconUrl = this.iconBox == null ? this.initialIconUrl : this.iconBox.method_1882();
        int currentDuration = this.durationSlider == null
                ? this.initialDurationSeconds
                : this.durationSlider.getSeconds();

        this.titleBox = new class_342(this.field_22793, fieldX, fieldTop, fieldWidth, 18, class_2561.method_43470("Titulo"));
        // The length limits are 128 for the title, 1024 for the message and 512 for the icon URL.
        // They are set before the text is loaded into each field.
        this.titleBox.method_1880(128);
        this.titleBox.method_1852(currentTitle);
        this.method_37063(this.titleBox);

        this.messageBox = new class_342(this.field_22793, fieldX, fieldTop + 44, fieldWidth, 18, class_2561.method_43470("Mensaje"));
        this.messageBox.method_1880(1024);
        this.messageBox.method_1852(currentMessage);
        this.method_37063(this.messageBox);

        this.iconBox = new class_342(this.field_22793, fieldX, fieldTop + 88, fieldWidth, 18,
                class_2561.method_43470("Icono web"));
        this.iconBox.method_1880(512);
        this.iconBox.method_1852(currentIconUrl);
        this.method_37063(this.iconBox);

        // The slider starts from the carried-over duration, which is already inside 2–15.
        this.durationSlider = new DurationSlider(fieldX, fieldTop + 132, fieldWidth, 20, currentDuration);
        this.method_37063(this.durationSlider);

        AdminSimpleButton historyButton = new AdminSimpleButton(panelX + panelWidth - 132, panelY + 17, 108, 22,
                class_2561.method_43470("Abrir historial"),
                button -> PlayTimeNetwork.sendAdminPanelAction(21), false);
        historyButton.method_47400(class_7919.method_47407(class_2561.method_43470("Historial de Broadcast")));
        this.method_37063(historyButton);

        int footerY = panelY + PANEL_HEIGHT - 34;
        this.method_37063(new AdminSimpleButton(panelX + 24, footerY, 126, 22,
                class_2561.method_43470("Enviar"),
                button -> PlayTimeNetwork.sendBroadcastSubmit(this.titleBox.method_1882(), this.messageBox.method_1882(),
                        this.iconBox.method_1882(), this.durationSlider.getSeconds()), false, true));
        this.method_37063(new AdminSimpleButton(panelX + panelWidth - 244, footerY, 108, 22,
                class_2561.method_43470("Volver"),
                button -> PlayTimeNetwork.sendAdminPanelAction(20), false));
        this.method_37063(new AdminSimpleButton(panelX + panelWidth - 124, footerY, 100, 22,
                class_2561.method_43470("Cerrar"), button -> this.field_22787.method_1507(null), false));
    }

    @Override
    public void method_25393() {
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        AdminModuleVisuals.renderBackdrop(guiGraphics, this.field_22789, this.field_22790, 0xFF98B6D1, 3);

        // labelTop (panelY+99) sits 13 px above fieldTop (panelY+112) from method_25426. Both step
        // by 44, so each label lines up above its field.
        int panelWidth = getPanelWidth();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = getPanelY();
        int contentX = panelX + 24;
        int contentY = panelY + 72;
        int contentWidth = panelWidth - 48;
        int editorWidth = Math.max(270, contentWidth * 57 / 100);
        int previewX = contentX + editorWidth + 12;
        int previewWidth = contentWidth - editorWidth - 12;

        this.renderPanel(guiGraphics, panelX, panelY, panelWidth);
        guiGraphics.method_51439(this.field_22793, TITLE, panelX + 24, panelY + 15, 0xFFF0F1F2, true);
        guiGraphics.method_51433(this.field_22793, "COMPOSITOR DE AVISOS EN VIVO", panelX + 24, panelY + 35, 0xFF98B6D1, false);
        AdminModuleVisuals.renderSection(guiGraphics, contentX, contentY, editorWidth, 202, 0xFF98B6D1);
        AdminModuleVisuals.renderSection(guiGraphics, previewX, contentY, previewWidth, 202, 0xFF98B6D1);
        guiGraphics.method_51433(this.field_22793, "CONTENIDO", contentX + 10, contentY + 8, 0xFF98B6D1, false);
        int labelTop = panelY + 99;
        guiGraphics.method_51433(this.field_22793, "Titulo", contentX + 10, labelTop, 0xFF98B6D1, false);
        guiGraphics.method_51433(this.field_22793, "Mensaje principal", contentX + 10, labelTop + 44, 0xFF98B6D1, false);
        guiGraphics.method_51433(this.field_22793, "Icono web \u00b7 png / jpg / gif", contentX + 10, labelTop + 88, 0xFF98B6D1, false);
        guiGraphics.method_51433(this.field_22793, "Tiempo en pantalla", contentX + 10, labelTop + 132, 0xFF98B6D1, false);
        renderPreview(guiGraphics, previewX, contentY, previewWidth);
        // The parent render runs last, so the text fields, slider and buttons are drawn over the
        // panel, sections and labels.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * The card is drawn as a shadow offset by 4/5 px, then a 1 px border, then the fill. The icon
     * square shows only "IMG" or "--", depending on whether the icon field has text. No image is
     * loaded.
     */
    private void renderPreview(class_332 graphics, int x, int y, int previewWidth) {
        graphics.method_51433(this.field_22793, "VISTA DEL JUGADOR", x + 10, y + 8, 0xFFC7B6FF, false);
        graphics.method_51433(this.field_22793, "La tarjeta final respeta el tema activo.", x + 10, y + 22, 0xFF7894A3, false);

        int cardX = x + 10;
        int cardY = y + 48;
        int cardWidth = previewWidth - 20;
        graphics.method_25294(cardX + 4, cardY + 5, cardX + cardWidth + 4, cardY + 116, 0x66000000);
        graphics.method_25294(cardX, cardY, cardX + cardWidth, cardY + 112, 0xFF55DCF7);
        graphics.method_25294(cardX + 1, cardY + 1, cardX + cardWidth - 1, cardY + 111, 0xF20A1720);
        graphics.method_25294(cardX + 8, cardY + 10, cardX + 38, cardY + 40, 0xFF172B38);
        graphics.method_25294(cardX + 10, cardY + 12, cardX + 36, cardY + 38, 0xFF0A1118);
        graphics.method_25300(this.field_22793, this.iconBox == null || this.iconBox.method_1882().isBlank() ? "--" : "IMG",
                cardX + 23, cardY + 22, 0xFF7CE3FF);

        // Before the widgets exist, the constructor values are used, as in the build step.
        String previewTitle = this.titleBox == null ? this.initialTitle : this.titleBox.method_1882();
        String previewMessage = this.messageBox == null ? this.initialMessage : this.messageBox.method_1882();
        // The title starts at cardX+46, to the right of the icon square, so 58 px is taken off its
        // width. The message spans the card minus 20 px. Both are at least 24 px.
        graphics.method_51433(this.field_22793, trim(previewTitle, Math.max(24, cardWidth - 58)), cardX + 46, cardY + 11,
                0xFFEAF8FF, true);
        graphics.method_51433(this.field_22793, trim(previewMessage, Math.max(24, cardWidth - 20)), cardX + 10, cardY + 51,
                0xFFB6CEDA, false);
        graphics.method_51433(this.field_22793,
                this.durationSlider == null
                        ? this.initialDurationSeconds + " SEGUNDOS"
                        : this.durationSlider.getSeconds() + " SEGUNDOS",
                cardX + 10, cardY + 75, 0xFFFFD166, false);

        int duration = this.durationSlider == null ? this.initialDurationSeconds : this.durationSlider.getSeconds();
        int trackWidth = Math.max(8, cardWidth - 20);
        graphics.method_25294(cardX + 10, cardY + 94, cardX + 10 + trackWidth, cardY + 99, 0xFF071018);
        // The fill is the track width scaled by duration/MAX_SECONDS. For trackWidth 200 and 6
        // seconds, round(200*6/15f) = 80 px. At 15 seconds the track is full, and at the 2-second
        // minimum it is not empty.
        graphics.method_25294(cardX + 10, cardY + 94,
                cardX + 10 + Math.round(trackWidth * duration / (float) MAX_SECONDS), cardY + 99, 0xFF55DCF7);
    }

    /**
     * If the text fits it is returned as is. Otherwise characters are dropped from the end until
     * text+"..." fits or only 3 characters are left, so a very small maxWidth can still return
     * text wider than maxWidth. Null becomes "".
     */
    private String trim(String value, int maxWidth) {
        String text = value == null ? "" : value;
        if (this.field_22793.method_1727(text) <= maxWidth) {
            return text;
        }
        while (text.length() > 3 && this.field_22793.method_1727(text + "...") > maxWidth) {
            text = text.substring(0, text.length() - 1);
        }
        return text + "...";
    }

    private void renderPanel(class_332 guiGraphics, int x, int y, int panelWidth) {
        AdminModuleVisuals.renderPanel(guiGraphics, x, y, panelWidth, PANEL_HEIGHT, 0xFF98B6D1, 56);
    }

    private int getPanelWidth() {
        // The width is the window width minus 20, clamped to 500–720. In windows narrower than 520
        // the panel stays 500 wide and overflows the sides.
        return Math.min(PANEL_MAX_WIDTH, Math.max(PANEL_MIN_WIDTH, this.field_22789 - 20));
    }

    private int getPanelY() {
        // The panel is centred vertically but never placed above y=14, even when the window is
        // shorter than PANEL_HEIGHT.
        return Math.max(14, (this.field_22790 - PANEL_HEIGHT) / 2);
    }

    /**
     * The slider keeps whole seconds in its own field and maps its 0–1 position linearly onto
     * MIN_SECONDS..MAX_SECONDS.
     */
    private static class DurationSlider extends class_357 {
        private int seconds;

        DurationSlider(int x, int y, int width, int height, int seconds) {
            // The start position comes from the seconds value. For example, 6 gives (6-2)/13 ≈
            // 0.308.
            super(x, y, width, height, class_2561.method_43473(), toSliderValue(seconds));
            this.seconds = clampSeconds(seconds);
            // The parent constructor gets empty text, so the "Duracion: Ns" label is set here
            // right away.
            this.method_25346();
        }

        int getSeconds() {
            return this.seconds;
        }

        @Override
        protected void method_25346() {
            this.method_25355(class_2561.method_43470("Duracion: " + this.seconds + "s"));
        }

        @Override
        protected void method_25344() {
            // Position 0.5 gives 2 + round(6.5) = 2 + 7 = 9 seconds. The clamp keeps the result
            // within 2–15.
            this.seconds = clampSeconds(MIN_SECONDS + (int) Math.round(this.field_22753 * (MAX_SECONDS - MIN_SECONDS)));
            this.method_25346();
        }

        private static double toSliderValue(int seconds) {
            return (clampSeconds(seconds) - MIN_SECONDS) / (double) (MAX_SECONDS - MIN_SECONDS);
        }

        private static int clampSeconds(int seconds) {
            return Math.max(MIN_SECONDS, Math.min(MAX_SECONDS, seconds));
        }
    }
}
