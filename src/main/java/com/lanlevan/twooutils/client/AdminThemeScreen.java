/*
 * Shows a client-side editor where an admin edits the logo and background URLs and the
 * join-confirmation switch for one connection theme, with a small preview beside the fields. The
 * static open method builds the screen from values the caller passes and shows it. Init derives
 * the layout from the screen size and adds the text fields and buttons. Render recomputes the same
 * geometry to draw the panel, labels and preview. Nothing is sent until Save, which submits the
 * current field text together with the fixed theme id and accent.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.network.PlayTimeNetwork;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

public class AdminThemeScreen extends class_437 {
    /**
     * Translation key text used both as the screen title and as the heading drawn at the top left
     * of the panel.
     */
    private static final class_2561 TITLE = class_2561.method_43471("twooutils.connection_editor.title");
    /**
     * Length cap applied to both URL text fields in init.
     */
    private static final int URL_MAX_LENGTH = 2048;
    private static final int PANEL_MAX_WIDTH = 720;
    private static final int PANEL_MAX_HEIGHT = 390;

    /**
     * Clamped to 0..3 in the constructor, so a value of 7 is stored as 3 and -2 as 0; it is only
     * shown in the preview footer and echoed back on save.
     */
    private final int themeId;
    /**
     * Never edited on this screen; it is shown in the preview footer and resent unchanged on save.
     */
    private final String accentHex;
    private final String initialLogoUrl;
    private final String initialBackgroundUrl;
    private final String message;
    /**
     * The only editable state kept outside the widgets; the toggle button flips it and save reads
     * it.
     */
    private boolean joinConfirmationEnabled;
    private class_342 logoBox;
    private class_342 backgroundBox;
    private AdminSimpleButton confirmationButton;

    public AdminThemeScreen(
            int themeId,
            String logoUrl,
            String backgroundUrl,
            String accentHex,
            boolean joinConfirmationEnabled,
            String message
    ) {
        super(TITLE);
        // Clamp to the range 0..3 with min then max, so the stored id stays within that range
        // whatever the caller sends.
        this.themeId = Math.max(0, Math.min(3, themeId));
        // Blank or null accent text falls back to a fixed default hex string, so the preview
        // footer and the submit never carry an empty accent.
        this.accentHex = accentHex == null || accentHex.isBlank() ? "#52D5FF" : accentHex;
        // Null URLs become empty strings, which are safe to hand to the text fields.
        this.initialLogoUrl = logoUrl == null ? "" : logoUrl;
        this.initialBackgroundUrl = backgroundUrl == null ? "" : backgroundUrl;
        this.joinConfirmationEnabled = joinConfirmationEnabled;
        // Normalised to empty so that render can call isBlank without a null check.
        this.message = message == null ? "" : message;
    }

    public static void open(
            int themeId,
            String logoUrl,
            String backgroundUrl,
            String accentHex,
            boolean joinConfirmationEnabled,
            String message
    ) {
        // Replaces whatever screen the client is showing with a new editor built from these
        // values.
        class_310.method_1551().method_1507(new AdminThemeScreen(
                themeId,
                logoUrl,
                backgroundUrl,
                accentHex,
                joinConfirmationEnabled,
                message
        ));
    }

    /**
     * Builds every widget from the current screen size; the same offsets are repeated in render,
     * so a change to a Y position or width here must be mirrored there. Example: on an 854x480
     * screen the panel is 720x390, so contentWidth is 652, previewWidth is max(116, min(228, 217))
     * = 217, and editorWidth is 652 - 217 - 20 = 415.
     */
    @Override
    protected void method_25426() {
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int panelX = (field_22789 - panelWidth) / 2;
        int panelY = (field_22790 - panelHeight) / 2;
        int contentX = panelX + 34;
        int contentWidth = panelWidth - 68;
        // Panels under 350 pixels tall use tighter Y offsets, and render skips some labels and the
        // message in that case.
        boolean compactHeight = panelHeight < 350;
        int previewWidth = Math.max(116, Math.min(228, contentWidth / 3));
        int editorX = contentX + previewWidth + 20;
        int editorWidth = contentWidth - previewWidth - 20;
        int logoY = panelY + (compactHeight ? 78 : 112);
        int backgroundY = panelY + (compactHeight ? 118 : 160);
        int confirmationY = panelY + (compactHeight ? 152 : 208);

        // When init runs again on an existing screen the old fields still exist, so their typed
        // text is carried into the new ones instead of reverting to the initial URLs.
        String logo = logoBox == null ? initialLogoUrl : logoBox.method_1882();
        String background = backgroundBox == null ? initialBackgroundUrl : backgroundBox.method_1882();
        logoBox = new class_342(
                field_22793,
                editorX,
                logoY,
                editorWidth,
                22,
                class_2561.method_43471("twooutils.connection_editor.logo")
        );
        // The length cap is set before setText; otherwise a long initial URL could be cut to the
        // widget's default limit.
        logoBox.method_1880(URL_MAX_LENGTH);
        logoBox.method_1852(logo);
        method_37063(logoBox);

        backgroundBox = new class_342(
                field_22793,
                editorX,
                backgroundY,
                editorWidth,
                22,
                class_2561.method_43471("twooutils.connection_editor.background")
        );
        backgroundBox.method_1880(URL_MAX_LENGTH);
        backgroundBox.method_1852(background);
        method_37063(backgroundBox);

        // The last constructor argument seeds the button's success state from the current
        // confirmation flag; toggleConfirmation keeps the two in step.
        confirmationButton = new AdminSimpleButton(
                editorX,
                confirmationY,
                editorWidth,
                22,
                confirmationLabel(),
                button -> toggleConfirmation(),
                false,
                joinConfirmationEnabled
        );
        method_37063(confirmationButton);

        int gap = 8;
        // Four buttons fit on one row only when the content is wide enough and the panel is tall;
        // otherwise they form a 2x2 grid. Example: contentWidth 652 gives (652 - 24) / 4 = 157
        // pixels per button.
        if (contentWidth >= 348 && !compactHeight) {
            int bottomY = panelY + panelHeight - 38;
            int buttonWidth = Math.max(1, (contentWidth - gap * 3) / 4);
            method_37063(new AdminSimpleButton(
                    contentX,
                    bottomY,
                    buttonWidth,
                    22,
                    class_2561.method_43471("twooutils.connection_editor.save"),
                    button -> save(),
                    false
            ));
            method_37063(new AdminSimpleButton(
                    contentX + buttonWidth + gap,
                    bottomY,
                    buttonWidth,
                    22,
                    class_2561.method_43471("twooutils.connection_editor.clear"),
                    button -> clearUrls(),
                    true
            ));
            // Back asks the server for another admin panel through a numeric action code; any
            // unsaved edits are dropped.
            method_37063(new AdminSimpleButton(
                    contentX + (buttonWidth + gap) * 2,
                    bottomY,
                    buttonWidth,
                    22,
                    class_2561.method_43471("twooutils.common.back"),
                    button -> PlayTimeNetwork.sendAdminPanelAction(20),
                    false
            ));
            // Setting a null screen closes the editor without sending anything.
            method_37063(new AdminSimpleButton(
                    contentX + (buttonWidth + gap) * 3,
                    bottomY,
                    buttonWidth,
                    22,
                    class_2561.method_43471("twooutils.common.close"),
                    button -> field_22787.method_1507(null),
                    false
            ));
        } else {
            // Two columns share contentWidth minus one gap, and the second row sits 26 pixels
            // below the first, which leaves 4 pixels between 22-pixel buttons.
            int buttonWidth = Math.max(1, (contentWidth - gap) / 2);
            int firstY = panelY + panelHeight - 50;
            int secondY = firstY + 26;
            method_37063(new AdminSimpleButton(
                    contentX,
                    firstY,
                    buttonWidth,
                    22,
                    class_2561.method_43471("twooutils.connection_editor.save"),
                    button -> save(),
                    false
            ));
            method_37063(new AdminSimpleButton(
                    contentX + buttonWidth + gap,
                    firstY,
                    buttonWidth,
                    22,
                    class_2561.method_43471("twooutils.connection_editor.clear"),
                    button -> clearUrls(),
                    true
            ));
            method_37063(new AdminSimpleButton(
                    contentX,
                    secondY,
                    buttonWidth,
                    22,
                    class_2561.method_43471("twooutils.common.back"),
                    button -> PlayTimeNetwork.sendAdminPanelAction(20),
                    false
            ));
            method_37063(new AdminSimpleButton(
                    contentX + buttonWidth + gap,
                    secondY,
                    buttonWidth,
                    22,
                    class_2561.method_43471("twooutils.common.close"),
                    button -> field_22787.method_1507(null),
                    false
            ));
        }
    }

    /**
     * Empty per-tick hook; the screen has nothing to update between frames.
     */
    @Override
    public void method_25393() {
    }

    /**
     * Left empty so the default screen background is not drawn; render paints its own backdrop
     * first.
     */
    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The backdrop is drawn before the panel, and the panel before super.render, so the
        // widgets from init end up on top.
        AdminModuleVisuals.renderBackdrop(guiGraphics, field_22789, field_22790, 0xFF98B6D1, 14);
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int panelX = (field_22789 - panelWidth) / 2;
        int panelY = (field_22790 - panelHeight) / 2;
        int contentX = panelX + 34;
        int contentWidth = panelWidth - 68;
        int previewWidth = Math.max(116, Math.min(228, contentWidth / 3));
        int editorX = contentX + previewWidth + 20;
        int editorWidth = contentWidth - previewWidth - 20;
        // The accent used for drawing comes from ThemeClientState with a fallback colour, not from
        // the accentHex field.
        int accent = ThemeClientState.systemBorder(0xFF52D5FF);
        boolean compactHeight = panelHeight < 350;
        int logoY = panelY + (compactHeight ? 78 : 112);
        int backgroundY = panelY + (compactHeight ? 118 : 160);
        int confirmationY = panelY + (compactHeight ? 152 : 208);

        AdminModuleVisuals.renderPanel(guiGraphics, panelX, panelY, panelWidth, panelHeight, accent, 0xFF98B6D1, 72);
        guiGraphics.method_51439(field_22793, TITLE, contentX, panelY + 17, 0xFFF0F1F2, false);
        guiGraphics.method_27534(
                field_22793,
                class_2561.method_43471("twooutils.connection_editor.subtitle"),
                field_22789 / 2,
                panelY + 43,
                0xFF98B6D1
        );

        renderConnectionPreview(
                guiGraphics,
                contentX,
                panelY + (compactHeight ? 68 : 78),
                previewWidth,
                compactHeight ? 118 : 205,
                accent
        );
        AdminModuleVisuals.renderSection(
                guiGraphics,
                editorX - 10,
                panelY + (compactHeight ? 68 : 78),
                editorWidth + 20,
                compactHeight ? 118 : 205,
                accent
        );
        if (!compactHeight) {
            guiGraphics.method_51433(field_22793, "FUENTES VISUALES", editorX, panelY + 82, accent, false);
        }
        guiGraphics.method_51439(
                field_22793,
                class_2561.method_43471("twooutils.connection_editor.logo"),
                editorX,
                logoY - 16,
                0xFFC6B58C,
                false
        );
        guiGraphics.method_51439(
                field_22793,
                class_2561.method_43471("twooutils.connection_editor.background"),
                editorX,
                backgroundY - 16,
                0xFFC6B58C,
                false
        );
        if (!compactHeight) {
            guiGraphics.method_51439(
                    field_22793,
                    class_2561.method_43471("twooutils.connection_editor.confirmation"),
                    editorX,
                    confirmationY - 16,
                    0xFFC6B58C,
                    false
            );
            guiGraphics.method_51439(
                    field_22793,
                    class_2561.method_43471("twooutils.connection_editor.confirmation_detail"),
                    editorX,
                    panelY + 239,
                    0xFFBAC0C6,
                    false
            );
        }

        // The status message appears only on tall panels and is cut to about one character per 6
        // pixels of content width, with a floor of 32. Example: 652 / 6 = 108 characters.
        if (!message.isBlank() && !compactHeight) {
            guiGraphics.method_51433(
                    field_22793,
                    trim(message, Math.max(32, (panelWidth - 68) / 6)),
                    contentX,
                    panelY + panelHeight - 57,
                    0xFF91B39A,
                    false
            );
        }
        // Draws the text fields and buttons that init added.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws a mock-up of the connection view: a gradient viewport, a tinted emblem, an action box
     * whose label follows the live confirmation flag, and a footer showing the theme id and accent
     * text.
     */
    private void renderConnectionPreview(class_332 graphics, int x, int y, int previewWidth, int previewHeight, int accent) {
        AdminModuleVisuals.renderSection(graphics, x, y, previewWidth, previewHeight, accent);
        int viewportX = x + 9;
        int viewportY = y + 21;
        int viewportWidth = previewWidth - 18;
        // The viewport is at least 45 pixels tall, so the compact preview height of 118 still
        // gives 118 - 56 = 62.
        int viewportHeight = Math.max(45, previewHeight - 56);
        graphics.method_25296(viewportX, viewportY, viewportX + viewportWidth, viewportY + viewportHeight, 0xFF111C2A, 0xFF080B13);
        int emblemY = viewportY + Math.max(10, viewportHeight / 3);
        graphics.method_25294(
                viewportX + viewportWidth / 2 - 15,
                emblemY - 7,
                viewportX + viewportWidth / 2 + 16,
                emblemY + 8,
                0x33000000 | (accent & 0x00FFFFFF)
        );
        graphics.method_25300(field_22793, "BRAND", viewportX + viewportWidth / 2, emblemY - 4, 0xFFF5FBFF);
        int actionY = viewportY + viewportHeight - 25;
        // An accent-coloured rectangle overdrawn by a dark one inset by one pixel leaves a
        // one-pixel accent border.
        graphics.method_25294(viewportX + 15, actionY, viewportX + viewportWidth - 15, actionY + 16, accent);
        graphics.method_25294(viewportX + 16, actionY + 1, viewportX + viewportWidth - 16, actionY + 15, 0xFF101A22);
        graphics.method_25300(
                field_22793,
                joinConfirmationEnabled ? "CONFIRMAR ENTRADA" : "ENTRADA DIRECTA",
                viewportX + viewportWidth / 2,
                actionY + 4,
                accent
        );
        graphics.method_51439(
                field_22793,
                class_2561.method_43471("twooutils.connection_editor.cache"),
                x + 9,
                y + previewHeight - 24,
                0xFF9CB2C2,
                false
        );
        graphics.method_51433(field_22793, themeId + " / " + accentHex, x + 9, y + previewHeight - 11, 0xFF718A9C, false);
    }

    /**
     * Returning false keeps the game running while the editor is open.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Sends the text currently in the fields, not the initial URLs, along with the unchanged theme
     * id and accent; the screen stays open afterwards. It relies on init having created both
     * fields.
     */
    private void save() {
        PlayTimeNetwork.sendAdminThemeSubmit(
                themeId,
                logoBox.method_1882(),
                backgroundBox.method_1882(),
                accentHex,
                joinConfirmationEnabled
        );
    }

    /**
     * Only empties the two fields; the server sees the cleared URLs only after Save is pressed.
     */
    private void clearUrls() {
        logoBox.method_1852("");
        backgroundBox.method_1852("");
    }

    /**
     * Local change only. The button label and success state are refreshed here, and the preview
     * reads the flag on the next frame; nothing is sent until save.
     */
    private void toggleConfirmation() {
        joinConfirmationEnabled = !joinConfirmationEnabled;
        confirmationButton.method_25355(confirmationLabel());
        confirmationButton.setSuccess(joinConfirmationEnabled);
    }

    private class_2561 confirmationLabel() {
        return class_2561.method_43471(joinConfirmationEnabled
                ? "twooutils.connection_editor.confirmation_on"
                : "twooutils.connection_editor.confirmation_off");
    }

    /**
     * The panel keeps an 8-pixel margin on each side up to 720 wide and is never narrower than 1;
     * for example, a 500-wide screen gives 484.
     */
    private int panelWidth() {
        return Math.max(1, Math.min(PANEL_MAX_WIDTH, field_22789 - 16));
    }

    /**
     * The height keeps a 6-pixel margin above and below up to 390; a 300-tall screen gives 288,
     * which is the compact layout.
     */
    private int panelHeight() {
        return Math.max(1, Math.min(PANEL_MAX_HEIGHT, field_22790 - 12));
    }

    /**
     * Text longer than maxChars is cut so that the result, ellipsis included, is exactly maxChars
     * long. For example, 120 characters with a limit of 108 keep 105 and add three dots.
     */
    private String trim(String text, int maxChars) {
        if (text.length() <= maxChars) {
            return text;
        }
        return text.substring(0, Math.max(0, maxChars - 3)) + "...";
    }
}
