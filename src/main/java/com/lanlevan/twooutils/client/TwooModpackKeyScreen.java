/*
 * Shows a centred modal panel where the player enters a private instance code for the modpack or
 * chooses to go on without one. method_25426 builds the text box and three PopupButton widgets,
 * and method_25394 repaints the panel, header, key-field frame and status line behind them each
 * frame. Both methods derive the same geometry from getPanelWidth, getPanelHeight and getPanelY,
 * so the widgets and their painted frames stay aligned. Each exit path, whether submit, skip or
 * close, ends in closeToParent, and the first two also store a choice in TwooModpackConfig and
 * call TwooModpackUpdater.forceCheck.
 */
package com.lanlevan.twooutils.client;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_5481;

public class TwooModpackKeyScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("TwooUtils Modpack");
    private static final int PANEL_MAX_WIDTH = 560;
    private static final int PANEL_TARGET_HEIGHT = 224;
    private static final int HEADER_HEIGHT = 58;
    private static final int SIDE_PADDING = 24;
    private static final int BUTTON_HEIGHT = 24;
    private static final int BUTTON_GAP = 10;

    private static final int BACKGROUND_TOP = -16379621;
    private static final int BACKGROUND_BOTTOM = -16644335;
    private static final int PANEL_BORDER = -11348481;
    private static final int PANEL_INNER_BORDER = -14390117;
    private static final int PANEL_BACKGROUND = -266985428;
    private static final int HEADER_BACKGROUND = -16305066;
    private static final int TEXT = -1378049;
    private static final int MUTED = -6371111;
    private static final int CYAN = -8592385;
    private static final int ACCENT = -11930;
    private static final int SUCCESS = -8390748;
    private static final int ERROR = -34172;

    private final class_437 parent;
    /**
     * Status text shown under the field; submitKey overwrites it with a validation message, and
     * renderStatus picks its colour from its wording.
     */
    private String message;

    private class_342 keyBox;

    public TwooModpackKeyScreen(class_437 parent, String message) {
        super(TITLE);
        this.parent = parent;
        // A null message becomes "", so renderStatus falls back to the neutral hint instead of a
        // coloured status.
        this.message = message == null ? "" : message;
    }

    @Override
    protected void method_25426() {
        // These offsets must match the ones in method_25394, because the box and buttons added
        // here sit inside frames painted there. For example, a width of 400 gives panelWidth
        // min(560, 384) = 384, panelX 8 and contentWidth 336.
        int panelWidth = getPanelWidth();
        int panelHeight = getPanelHeight();
        int panelX = (field_22789 - panelWidth) / 2;
        int panelY = getPanelY();
        int contentX = panelX + SIDE_PADDING;
        int contentWidth = panelWidth - SIDE_PADDING * 2;
        int fieldY = panelY + 112;

        // The box is inset 10 pixels from each side and 5 from the top of the 24-pixel frame that
        // renderKeyField draws at the same fieldY, so its 14-pixel height ends 5 pixels above the
        // frame's bottom.
        keyBox = new class_342(this.field_22793, contentX + 10, fieldY + 5, contentWidth - 20, 14, class_2561.method_43470("Codigo privado de instancia"));
        keyBox.method_1880(256);
        keyBox.method_1858(false);
        // Seeded with the stored key from TwooModpackConfig.getInstanceKey(), so reopening the
        // screen shows the current value.
        keyBox.method_1852(TwooModpackConfig.getInstanceKey());
        keyBox.method_47404(class_2561.method_43470("Pega aqui el codigo de tu modpack..."));
        method_37063(keyBox);
        method_48265(keyBox);

        int closeSize = 22;
        // The square close button sits SIDE_PADDING in from the panel's right edge, 18 pixels
        // below its top.
        method_37063(new PopupButton(panelX + panelWidth - SIDE_PADDING - closeSize, panelY + 18, closeSize, closeSize, class_2561.method_43470("x"), button -> closeToParent(), ButtonStyle.CLOSE));

        // The button row sits 12 pixels above the panel's bottom edge.
        int buttonY = panelY + panelHeight - BUTTON_HEIGHT - 12;
        // The second button takes the remaining width, so an odd remainder still fills the row:
        // contentWidth 335 gives 162 for the first button and 335 - 162 - 10 = 163 for the second.
        int buttonWidth = (contentWidth - BUTTON_GAP) / 2;
        method_37063(new PopupButton(contentX, buttonY, buttonWidth, BUTTON_HEIGHT, class_2561.method_43470("Comprobar y continuar"), button -> submitKey(), ButtonStyle.PRIMARY));
        method_37063(new PopupButton(contentX + buttonWidth + BUTTON_GAP, buttonY, contentWidth - buttonWidth - BUTTON_GAP, BUTTON_HEIGHT, class_2561.method_43470("No tengo un codigo"), button -> continueWithoutKey(), ButtonStyle.SECONDARY));
    }

    @Override
    public void method_25393() {
        if (keyBox != null) {
        }
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The gradient fills the full screen area before anything else, so the panel and widgets
        // are drawn on top of it.
        guiGraphics.method_25296(0, 0, field_22789, field_22790, BACKGROUND_TOP, BACKGROUND_BOTTOM);

        int panelWidth = getPanelWidth();
        int panelHeight = getPanelHeight();
        int panelX = (field_22789 - panelWidth) / 2;
        int panelY = getPanelY();
        int contentX = panelX + SIDE_PADDING;
        int contentWidth = panelWidth - SIDE_PADDING * 2;
        int fieldY = panelY + 112;

        renderPanel(guiGraphics, panelX, panelY, panelWidth, panelHeight);
        renderHeader(guiGraphics, panelX, panelY, panelWidth);

        int descriptionY = panelY + HEADER_HEIGHT + 14;
        drawWrapped(guiGraphics, "Vincula esta instalacion con la lista privada de mods de tu servidor.", contentX, descriptionY, contentWidth, TEXT, 2);

        guiGraphics.method_51433(this.field_22793, "CODIGO DE INSTANCIA", contentX, panelY + 98, ACCENT, false);
        renderKeyField(guiGraphics, contentX, fieldY, contentWidth);
        guiGraphics.method_51433(this.field_22793, "Se guarda unicamente en este perfil de Minecraft.", contentX, panelY + 140, MUTED, false);

        renderStatus(guiGraphics, contentX, panelY + 158, contentWidth);

        // Called last so the registered text box and buttons paint over the custom frames drawn
        // above.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Left empty so the inherited implementation does not run; method_25394 paints its own
     * gradient instead.
     */
    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Either of these two key codes submits the key. Every other key goes to the inherited
        // handler, which includes typing into the box.
        if (keyCode == 257 || keyCode == 335) {
            submitKey();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        // Routed through closeToParent so this path also returns to the parent screen.
        closeToParent();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void submitKey() {
        // Surrounding whitespace is trimmed before the check and before storing, so "  abc " is
        // saved as "abc".
        String key = keyBox == null ? "" : keyBox.method_1882().trim();
        if (key.isBlank()) {
            // The screen stays open, and renderStatus shows this text in the error colour because
            // it contains "vacio".
            message = "El codigo no puede estar vacio.";
            return;
        }

        TwooModpackConfig.setInstanceKey(key);
        TwooModpackUpdater.forceCheck();
        closeToParent();
    }

    private void continueWithoutKey() {
        TwooModpackConfig.markNoInstanceKeySelected();
        TwooModpackUpdater.forceCheck();
        closeToParent();
    }

    private void closeToParent() {
        field_22787.method_1507(getParentScreen());
    }

    private class_437 getParentScreen() {
        // With no parent, a fresh class_442 instance is opened instead.
        return parent == null ? new class_442() : parent;
    }

    private void renderPanel(class_332 guiGraphics, int x, int y, int panelWidth, int panelHeight) {
        // Four nested fills: a shadow offset by 4 pixels, then outer border, inner border and
        // background, each inset by 1 more pixel. A final 2-pixel strip runs down the left side
        // from below the header to 10 pixels above the bottom.
        guiGraphics.method_25294(x + 4, y + 4, x + panelWidth + 4, y + panelHeight + 4, -1442840576);
        guiGraphics.method_25294(x, y, x + panelWidth, y + panelHeight, PANEL_BORDER);
        guiGraphics.method_25294(x + 1, y + 1, x + panelWidth - 1, y + panelHeight - 1, PANEL_INNER_BORDER);
        guiGraphics.method_25294(x + 2, y + 2, x + panelWidth - 2, y + panelHeight - 2, PANEL_BACKGROUND);
        guiGraphics.method_25294(x + 6, y + HEADER_HEIGHT + 8, x + 8, y + panelHeight - 10, 1716704767);
    }

    private void renderHeader(class_332 guiGraphics, int panelX, int panelY, int panelWidth) {
        guiGraphics.method_25294(panelX + 2, panelY + 2, panelX + panelWidth - 2, panelY + HEADER_HEIGHT, HEADER_BACKGROUND);
        guiGraphics.method_25294(panelX + 2, panelY + HEADER_HEIGHT - 2, panelX + panelWidth - 2, panelY + HEADER_HEIGHT, -16032893);

        int iconX = panelX + SIDE_PADDING;
        int iconY = panelY + 14;
        guiGraphics.method_25294(iconX, iconY, iconX + 30, iconY + 30, ACCENT);
        guiGraphics.method_25294(iconX + 1, iconY + 1, iconX + 29, iconY + 29, -15243925);
        guiGraphics.method_25300(this.field_22793, "#", iconX + 15, iconY + 10, -1);

        // Text starts 12 pixels right of the 30-pixel icon. Its width is the content width minus
        // 78, floored at 40, so a 560-wide panel gives 434.
        int textX = iconX + 42;
        int textWidth = Math.max(40, panelWidth - SIDE_PADDING * 2 - 78);
        guiGraphics.method_51433(this.field_22793, fitText("VINCULAR MODPACK", textWidth), textX, panelY + 15, TEXT, true);
        guiGraphics.method_51433(this.field_22793, fitText("Codigo privado de instancia", textWidth), textX, panelY + 34, CYAN, false);
    }

    private void renderKeyField(class_332 guiGraphics, int x, int y, int fieldWidth) {
        // Border and left-strip colours both switch on keyBox.method_25370(). A null box uses the
        // non-highlighted colours.
        int border = keyBox != null && keyBox.method_25370() ? CYAN : -9731436;
        guiGraphics.method_25294(x, y, x + fieldWidth, y + BUTTON_HEIGHT, border);
        guiGraphics.method_25294(x + 1, y + 1, x + fieldWidth - 1, y + BUTTON_HEIGHT - 1, -16314343);
        guiGraphics.method_25294(x + 2, y + 2, x + 5, y + BUTTON_HEIGHT - 2, keyBox != null && keyBox.method_25370() ? ACCENT : PANEL_INNER_BORDER);
    }

    private void renderStatus(class_332 guiGraphics, int x, int y, int contentWidth) {
        String status = message == null ? "" : message.trim();
        // Blank text or this exact default prompt shows the neutral "continue without a code" hint
        // in place of the message.
        if (status.isBlank() || status.equals("Introduce la Key privada de instancia.")) {
            guiGraphics.method_51433(this.field_22793, fitText("Puedes continuar sin codigo si no usas un modpack privado.", contentWidth), x, y, MUTED, false);
            return;
        }

        String lower = status.toLowerCase(Locale.ROOT);
        // The colour is chosen only by lower-cased substrings. "Key no valida" matches and turns
        // red; any message without these words uses the success colour.
        boolean error = lower.contains("no valida") || lower.contains("error") || lower.contains("no se pudo") || lower.contains("vacio");
        guiGraphics.method_51433(this.field_22793, fitText(status, contentWidth), x, y, error ? ERROR : SUCCESS, false);
    }

    private int getPanelWidth() {
        // Leaves an 8-pixel margin on each side and never drops below 1. A width of 10 gives
        // max(1, -6) = 1.
        return Math.max(1, Math.min(PANEL_MAX_WIDTH, this.field_22789 - 16));
    }

    private int getPanelHeight() {
        return Math.max(1, Math.min(PANEL_TARGET_HEIGHT, this.field_22790 - 16));
    }

    private int getPanelY() {
        // Centres vertically but keeps at least 8 pixels from the top. A height of 300 gives (300
        // - 224) / 2 = 38, and a height of 200 gives panelHeight 184 and y 8.
        return Math.max(8, (this.field_22790 - getPanelHeight()) / 2);
    }

    private int drawWrapped(class_332 guiGraphics, String text, int x, int y, int maxWidth, int color, int maxLines) {
        List<class_5481> lines = this.field_22793.method_1728(class_2561.method_43470(text), Math.max(20, maxWidth));
        int rendered = 0;
        for (class_5481 line : lines) {
            if (rendered >= maxLines) {
                break;
            }
            guiGraphics.method_51430(this.field_22793, line, x, y + rendered * 11, color, false);
            rendered++;
        }
        return y + rendered * 11;
    }

    private String fitText(String text, int maxWidth) {
        if (this.field_22793.method_1727(text) <= maxWidth) {
            return text;
        }
        String suffix = "...";
        // Cuts the text to the width left after the "..." suffix, floored at 0, so the result
        // including the suffix fits maxWidth whenever the suffix alone does.
        int available = Math.max(0, maxWidth - this.field_22793.method_1727(suffix));
        return this.field_22793.method_27523(text, available) + suffix;
    }

    private enum ButtonStyle {
        PRIMARY,
        SECONDARY,
        CLOSE
    }

    private static class PopupButton extends class_4185 {
        private final ButtonStyle style;

        PopupButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress, ButtonStyle style) {
            super(x, y, width, height, message, onPress, field_40754);
            this.style = style;
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            // Border colour comes from the style alone. The fill uses one shared colour whenever
            // method_25367() is true and falls back to a per-style colour otherwise.
            int border = style == ButtonStyle.PRIMARY ? ACCENT : (style == ButtonStyle.CLOSE ? ERROR : CYAN);
            int fill = method_25367() ? -14580598 : (style == ButtonStyle.PRIMARY ? -15243925 : (style == ButtonStyle.CLOSE ? -10342332 : -15905933));
            guiGraphics.method_25294(method_46426() + 2, method_46427() + 2, method_46426() + method_25368() + 2, method_46427() + method_25364() + 2, -1728053248);
            guiGraphics.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), border);
            guiGraphics.method_25294(method_46426() + 1, method_46427() + 1, method_46426() + method_25368() - 1, method_46427() + method_25364() - 1, fill);
            // The label is centred horizontally and placed (height - 8) / 2 below the top, which
            // is 8 for a 24-pixel button. Its colour depends on field_22763.
            guiGraphics.method_27534(class_310.method_1551().field_1772, method_25369(), method_46426() + method_25368() / 2, method_46427() + (method_25364() - 8) / 2, this.field_22763 ? -1 : -7693656);
        }
    }
}
