/*
 * Replaces the chat input with a panel near the bottom-left that holds a text field, a button that
 * opens a three-row attachment menu, and a two-row context menu for media already shown in the
 * chat. Key, wheel and click handlers change shared state (scroll offset, history position, media
 * mode, open menus, status line), and each render pass reads that state. The static geometry
 * helpers recompute layout from the screen size every time, and render and hit-test code both use
 * them, so drawn rows and clickable rows line up. Typed text goes through sendCurrentMessage,
 * which checks media mode and the ChatUtilsClientState block flags before sendRawMessage records
 * and sends it. sendExternalMediaUrl applies the same block checks to a URL supplied from outside
 * this class.
 */
package com.lanlevan.twooutils.client;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_4717;
import net.minecraft.class_634;

/**
 * Pantalla de chat estilo Twoo: panel de entrada con sugerencias de comandos,
 * menu de adjuntos y menu contextual para la media del chat.
 */
public class TwooChatScreen extends class_437 {
    /**
     * Height of the input panel; the shadow, inner label box and header positions are all offsets
     * from this.
     */
    private static final int PANEL_HEIGHT = 28;
    /**
     * Upper bound on panel width; getPanelWidth never returns more than this.
     */
    private static final int PANEL_MAX_WIDTH = 360;
    /**
     * Lower bound on panel width, kept even when the screen is narrower than it.
     */
    private static final int PANEL_MIN_WIDTH = 160;
    /**
     * Largest left offset of the panel; getPanelX takes the smaller of this and the centred
     * offset.
     */
    private static final int PANEL_MARGIN = 10;
    /**
     * Space kept below the panel; with a screen height of 480 the panel top is 480 - 28 - 12 =
     * 440.
     */
    private static final int HUD_SAFE_BOTTOM_GAP = 12;
    /**
     * Distance from the panel top up to the status or hint line drawn above it.
     */
    private static final int INPUT_HEADER_GAP = 13;

    /**
     * Gap between the bottom of the chat messages and the panel top, used by getMessagesBottom.
     */
    private static final int MESSAGE_GAP_ABOVE_INPUT = 17;
    /**
     * Side length of the square media button; the drawing and the hit test both use it, so they
     * agree.
     */
    private static final int MEDIA_BUTTON_SIZE = 18;

    // Menu de adjuntos: Enviar imagen o gif, Emotes, Historial
    private static final int ATTACHMENT_MENU_WIDTH = 166;
    /**
     * Row height shared by the attachment menu drawing, its hit test and its vertical placement.
     */
    private static final int ATTACHMENT_MENU_ROW_HEIGHT = 22;
    /**
     * Number of rows used to place the menu above the panel; it must match the rows drawn in
     * renderAttachmentMenu.
     */
    private static final int ATTACHMENT_MENU_ROWS = 3;

    // Menu contextual de media: Copiar media o Guardar historial
    private static final int MEDIA_CONTEXT_WIDTH = 158;
    /**
     * Row height of the context menu; the clamp in method_25402 reserves two rows of this height.
     */
    private static final int MEDIA_CONTEXT_ROW_HEIGHT = 22;

    /**
     * Border and fill of the panel for normal text; the COMMAND_ pair replaces them when the text
     * starts with a slash.
     */
    private static final int BORDER = -424037208;
    private static final int FILL = -435023083;
    private static final int INNER = -652271580;
    private static final int COMMAND_BORDER = -419442330;
    private static final int COMMAND_FILL = -651878120;
    private static final int TEXT = -593689;
    private static final int MUTED = -4673371;
    private static final int SHADOW = -2013265920;

    /**
     * Shown both as a hover tooltip on disabled menu rows and as the status line when a blocked
     * action is tried.
     */
    private static final class_2561 ADMIN_DISABLED_TOOLTIP =
            class_2561.method_43470("Este boton fue desactivado por un administrador");

    /**
     * Text placed in the field on first init; a null argument becomes an empty string.
     */
    private final String initial;
    private class_342 input;
    private class_4717 commandSuggestions;
    /**
     * Position in the sent history; -1 means not yet set, and history.size() means the user is
     * editing new text rather than a past entry.
     */
    private int historyPos = -1;
    /**
     * Draft saved when the user first steps back into history, restored on returning to the end.
     */
    private String historyBuffer = "";
    /**
     * Scroll amount passed to TwooChatOverlay.renderChat, kept between 0 and maxScrollOffset().
     */
    private int scrollOffset;
    /**
     * When true the field only accepts a direct media link and the tag reads IMAGEN; typing a
     * leading slash turns it off.
     */
    private boolean mediaMode;
    private boolean attachmentMenuOpen;
    private boolean mediaContextOpen;
    /**
     * URL of the media whose context menu is open; the menu is not drawn while this is blank.
     */
    private String mediaContextUrl = "";
    /**
     * Top-left corner of the context menu, clamped at the click in method_25402 so both rows fit
     * on screen.
     */
    private int mediaContextX;
    private int mediaContextY;
    /**
     * An empty status lets renderInputHeader draw the key hint instead.
     */
    private class_2561 statusMessage = class_2561.method_43473();
    private int statusColor = 0xFFFFD166;

    public TwooChatScreen(String initial) {
        super(class_2561.method_43470("Twoo Chat"));
        this.initial = initial == null ? "" : initial;
    }

    @Override
    protected void method_25426() {
        // This may run again on a resize, so the current text is read from the old field before a
        // new one is built in its place.
        int panelWidth = getPanelWidth(this.field_22789);
        int panelX = getPanelX(this.field_22789);
        int panelY = getInputPanelY(this.field_22790);
        int labelWidth = getLabelWidth(panelWidth);
        String currentValue = this.input == null ? this.initial : this.input.method_1882();

        // The field starts to the right of the label box: with panelX 10 and labelWidth 104 it
        // sits at x 124 and is max(32, 360 - 104 - 24) = 232 wide.
        this.input = new class_342(
                this.field_22793,
                panelX + labelWidth + 10,
                panelY + 8,
                Math.max(32, panelWidth - labelWidth - 24),
                14,
                class_2561.method_43470("Mensaje")
        );
        this.input.method_1880(256);
        this.input.method_1858(false);
        this.input.method_1868(0xFFFFFFFF);
        this.input.method_1860(-4667694);
        this.input.method_1856(false);
        // The value is set before the responder is attached, so onEdited is called once by hand
        // below to sync the tag, placeholder, visibility and suggestions.
        this.input.method_1852(currentValue);
        this.input.method_1887(getInputSuggestion(currentValue));
        this.method_37063(this.input);
        this.method_48265(this.input);

        this.commandSuggestions = new class_4717(
                this.field_22787,
                this,
                this.input,
                this.field_22793,
                false,
                false,
                1,
                10,
                true,
                -804121835
        );
        this.commandSuggestions.method_23933(true);
        this.input.method_1863(this::onEdited);
        this.onEdited(currentValue);

        // historyPos is set only on the first init, so a resize keeps the current place in
        // history.
        if (this.historyPos < 0) {
            this.historyPos = TwooChatOverlay.getSentHistory().size();
        }
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Sin fondo.
    }

    @Override
    public void method_25393() {
    }

    /**
     * Runs on each edit: a leading slash leaves media mode and clears the status, other non-blank
     * text clears the status, and blank text keeps the status so a media-mode prompt stays
     * visible.
     */
    private void onEdited(String value) {
        if (value.startsWith("/")) {
            this.mediaMode = false;
            this.statusMessage = class_2561.method_43473();
        } else if (!value.isBlank()) {
            this.statusMessage = class_2561.method_43473();
        }

        // Placeholder appears only for empty text, and its wording depends on mediaMode.
        this.input.method_1887(getInputSuggestion(value));
        this.updateInputVisibility(value);

        if (this.commandSuggestions != null) {
            this.commandSuggestions.method_23934();
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // The suggestion list gets the key first, so keys it consumes never reach the history or
        // scroll branches below.
        if (this.commandSuggestions != null && this.commandSuggestions.method_23924(keyCode, scanCode, modifiers)) {
            return true;
        }

        // Tab muestra las sugerencias de comando.
        if (keyCode == 258) {
            if (this.commandSuggestions != null) {
                this.commandSuggestions.method_23920(true);
            }
            return true;
        }

        // Closes by passing null to method_1507; method_1507(null) is also used after sending.
        if (keyCode == 256) {
            this.field_22787.method_1507(null);
            return true;
        }

        // Two key codes lead to sending.
        if (keyCode == 257 || keyCode == 335) {
            this.sendCurrentMessage();
            return true;
        }

        // A negative offset moves toward older entries; see moveInHistory.
        if (keyCode == 265) {
            this.moveInHistory(-1);
            return true;
        }

        if (keyCode == 264) {
            this.moveInHistory(1);
            return true;
        }

        // Key scrolling moves 4 at a time, while the wheel below moves 2, both clamped to
        // 0..maxScrollOffset().
        if (keyCode == 266) {
            this.scrollOffset = Math.min(TwooChatOverlay.maxScrollOffset(), this.scrollOffset + 4);
            return true;
        }

        if (keyCode == 267) {
            this.scrollOffset = Math.max(0, this.scrollOffset - 4);
            return true;
        }

        return this.input.method_25404(keyCode, scanCode, modifiers) || super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char codePoint, int modifiers) {
        return this.input.method_25400(codePoint, modifiers) || super.method_25400(codePoint, modifiers);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double delta) {
        // The suggestion list gets the wheel first; otherwise the chat scrolls and the event is
        // always reported handled.
        if (this.commandSuggestions != null && this.commandSuggestions.method_23921(delta)) {
            return true;
        }

        if (delta > 0.0D) {
            this.scrollOffset = Math.min(TwooChatOverlay.maxScrollOffset(), this.scrollOffset + 2);
        } else if (delta < 0.0D) {
            this.scrollOffset = Math.max(0, this.scrollOffset - 2);
        }

        return true;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // An open context menu is checked first; a click outside its rows closes it but falls
        // through, so the same click can still hit a media button or the attachment menu.
        if (button == 0 && this.mediaContextOpen) {
            if (isInsideMediaContextOption(mouseX, mouseY, 0)) {
                // Copies the stored URL through field_1774.method_1455 and reports it on the
                // status line.
                this.field_22787.field_1774.method_1455(this.mediaContextUrl);
                this.statusMessage = class_2561.method_43470("Media copiada al portapapeles.");
                this.statusColor = -7602246;
                this.mediaContextOpen = false;
                return true;
            }

            if (isInsideMediaContextOption(mouseX, mouseY, 1)) {
                // Adds the URL to the media history kept by TwooMultiplayerStyleConfig.
                TwooMultiplayerStyleConfig.addMediaHistory(this.mediaContextUrl);
                this.statusMessage = class_2561.method_43470("Guardado en historial.");
                this.statusColor = -7602246;
                this.mediaContextOpen = false;
                return true;
            }

            this.mediaContextOpen = false;
        }

        if (button == 0) {
            // A non-null result means the click landed on a media action button drawn by
            // TwooChatOverlay.
            String clickedMediaUrl = TwooChatOverlay.getMediaActionButtonUrl(mouseX, mouseY);
            if (clickedMediaUrl != null) {
                this.attachmentMenuOpen = false;
                this.mediaContextOpen = true;
                this.mediaContextUrl = clickedMediaUrl;
                // Clamps the corner so the menu stays 6 px inside each edge: on an 800-wide screen
                // a click at x 790 gives min(800 - 158 - 6, 790) = 636.
                this.mediaContextX = Math.min(this.field_22789 - MEDIA_CONTEXT_WIDTH - 6, Math.max(6, (int) mouseX));
                this.mediaContextY = Math.min(this.field_22790 - (MEDIA_CONTEXT_ROW_HEIGHT * 2) - 6, Math.max(6, (int) mouseY));
                return true;
            }
        }

        if (button == 0 && isInsideMediaButton(mouseX, mouseY)) {
            // Toggling the attachment menu closes the context menu, so at most one menu is open
            // after this.
            this.attachmentMenuOpen = !this.attachmentMenuOpen;
            this.mediaContextOpen = false;
            return true;
        }

        if (button == 0 && this.attachmentMenuOpen) {
            // A blocked row leaves the menu open and only shows the tooltip text as a red status;
            // an enabled row closes the menu before acting.
            if (isInsideAttachmentOption(mouseX, mouseY, 0)) {
                if (ChatUtilsClientState.areImagesBlocked()) {
                    this.statusMessage = ADMIN_DISABLED_TOOLTIP;
                    this.statusColor = -38022;
                    return true;
                }
                this.attachmentMenuOpen = false;
                this.activateMediaMode();
                return true;
            }

            if (isInsideAttachmentOption(mouseX, mouseY, 1)) {
                if (ChatUtilsClientState.isTwitchBlocked()) {
                    this.statusMessage = ADMIN_DISABLED_TOOLTIP;
                    this.statusColor = -38022;
                    return true;
                }
                this.attachmentMenuOpen = false;
                // Picker screens receive this screen, which lets them refer back to it.
                this.field_22787.method_1507(new TwitchEmotePickerScreen(this));
                return true;
            }

            if (isInsideAttachmentOption(mouseX, mouseY, 2)) {
                if (ChatUtilsClientState.isMediaHistoryBlocked()) {
                    this.statusMessage = ADMIN_DISABLED_TOOLTIP;
                    this.statusColor = -38022;
                    return true;
                }
                this.attachmentMenuOpen = false;
                this.field_22787.method_1507(new ChatMediaHistoryScreen(this));
                return true;
            }

            // A click outside every row closes the menu and continues to the suggestion and
            // default handlers.
            this.attachmentMenuOpen = false;
        }

        if (this.commandSuggestions != null && this.commandSuggestions.method_23922(mouseX, mouseY, button)) {
            return true;
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // During playback only the panel, menus, widgets and suggestions are drawn; chat, media
        // buttons and the pinned box are skipped.
        boolean videoPlaying = EventVideoClientManager.isPlaybackActive();
        // Con un video en reproduccion solo se dibujan el panel de entrada y los menus.
        if (!videoPlaying) {
            TwooChatOverlay.renderChat(guiGraphics, this.field_22789, this.field_22790, true, this.scrollOffset);
            // Passing the open context URL lets the overlay mark which media button the menu
            // belongs to; an empty string when it is closed.
            TwooChatOverlay.renderMediaActionButtons(guiGraphics, mouseX, mouseY, this.mediaContextOpen ? this.mediaContextUrl : "");
            this.renderPinnedMessage(guiGraphics);
        }

        this.renderInputPanel(guiGraphics, mouseX, mouseY);
        this.renderAttachmentMenu(guiGraphics, mouseX, mouseY);
        this.renderMediaContextMenu(guiGraphics, mouseX, mouseY);
        // Widgets, including the text field, are drawn by the super call after the panel, so they
        // sit on top of its fill.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        // Drawn after the widgets so the thumbnail covers the field area while the text is a
        // direct media link.
        this.renderInputMediaPreview(guiGraphics);

        if (this.commandSuggestions != null) {
            // Drawn last so the suggestion list overlaps everything else.
            this.commandSuggestions.method_23923(guiGraphics, mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void sendCurrentMessage() {
        // Trimmed once here, so leading or trailing spaces never reach the checks or the sent
        // text.
        String rawMessage = this.input.method_1882().trim();

        // A lone slash counts as empty; outside media mode, empty input closes the screen without
        // sending.
        if (rawMessage.isEmpty() || "/".equals(rawMessage)) {
            if (this.mediaMode) {
                this.statusMessage = class_2561.method_43470("Pega un link directo png/jpg/gif.");
                this.statusColor = -38022;
                return;
            }
            this.field_22787.method_1507(null);
            return;
        }

        // In media mode only text that isDirectMediaUrl accepts may be sent; the screen stays open
        // with an error otherwise.
        if (this.mediaMode && !TwooChatOverlay.isDirectMediaUrl(rawMessage)) {
            this.statusMessage = class_2561.method_43470("Ese link no parece una imagen o GIF directo.");
            this.statusColor = -38022;
            return;
        }

        // With images blocked, media mode is refused outright, and so is any direct media link
        // except one matching isTwitchMediaUrl, so Twitch emote links still go through.
        if (ChatUtilsClientState.areImagesBlocked() && (this.mediaMode
                || (TwooChatOverlay.isDirectMediaUrl(rawMessage) && !isTwitchMediaUrl(rawMessage)))) {
            this.statusMessage = ADMIN_DISABLED_TOOLTIP;
            this.statusColor = -38022;
            return;
        }

        this.sendRawMessage(rawMessage);
    }

    /**
     * A blank or null URL closes the screen. A blocked URL sets the status and hands this screen
     * to method_1507 instead of null.
     */
    void sendExternalMediaUrl(String mediaUrl) {
        if (mediaUrl == null || mediaUrl.isBlank()) {
            this.field_22787.method_1507(null);
            return;
        }

        // A Twitch URL is checked only against the Twitch block and any other URL only against the
        // image block.
        if ((isTwitchMediaUrl(mediaUrl) && ChatUtilsClientState.isTwitchBlocked())
                || (!isTwitchMediaUrl(mediaUrl) && ChatUtilsClientState.areImagesBlocked())) {
            this.statusMessage = ADMIN_DISABLED_TOOLTIP;
            this.statusColor = -38022;
            this.field_22787.method_1507(this);
            return;
        }

        this.sendRawMessage(mediaUrl.trim());
    }

    /**
     * Records and sends only when method_1562 returns a connection; either way the screen is
     * closed afterwards.
     */
    private void sendRawMessage(String rawMessage) {
        class_634 connection = this.field_22787.method_1562();

        if (connection != null) {
            // Every sent line enters the sent history that moveInHistory reads, and direct media
            // links are also stored in the media history.
            TwooChatOverlay.addSentHistory(rawMessage);
            if (TwooChatOverlay.isDirectMediaUrl(rawMessage)) {
                TwooMultiplayerStyleConfig.addMediaHistory(rawMessage);
            }
            // A leading slash is stripped and the rest goes through method_45730; all other text
            // goes through method_45729 unchanged.
            if (rawMessage.startsWith("/")) {
                connection.method_45730(rawMessage.substring(1));
            } else {
                connection.method_45729(rawMessage);
            }
        }

        this.field_22787.method_1507(null);
    }

    /**
     * Moves historyPos within 0..size, where size stands for the draft. Example with 3 entries and
     * pos 3: -1 saves the draft and shows entry 2; +1 from 2 returns to 3 and restores the draft.
     * At either end the move is ignored.
     */
    private void moveInHistory(int offset) {
        List<String> history = TwooChatOverlay.getSentHistory();
        if (history.isEmpty()) {
            return;
        }

        int newPos = this.historyPos + offset;
        int lastPos = history.size();
        newPos = Math.max(0, Math.min(lastPos, newPos));

        if (newPos == this.historyPos) {
            return;
        }

        // The draft is saved only when leaving the end position, so stepping between older entries
        // does not overwrite it.
        if (this.historyPos == lastPos) {
            this.historyBuffer = this.input.method_1882();
        }

        this.historyPos = newPos;
        this.input.method_1852(this.historyPos == lastPos ? this.historyBuffer : history.get(this.historyPos));
    }

    private void renderInputPanel(class_332 guiGraphics, int mouseX, int mouseY) {
        int panelWidth = getPanelWidth(this.field_22789);
        int panelX = getPanelX(this.field_22789);
        int panelY = getInputPanelY(this.field_22790);
        int labelWidth = getLabelWidth(panelWidth);
        // Command text takes priority over media mode for the colours and the tag.
        boolean command = this.input.method_1882().startsWith("/");
        int border = command ? COMMAND_BORDER : BORDER;
        int fill = command ? COMMAND_FILL : FILL;
        String tag = command ? "COMANDO" : (this.mediaMode ? "IMAGEN" : "MENSAJE");

        // Layer order is shadow offset by 2 px, border, 1 px inset fill, then the inner label box
        // from x+6 to labelWidth.
        guiGraphics.method_25294(panelX + 2, panelY + 2, panelX + panelWidth + 2, panelY + PANEL_HEIGHT + 2, SHADOW);
        guiGraphics.method_25294(panelX, panelY, panelX + panelWidth, panelY + PANEL_HEIGHT, border);
        guiGraphics.method_25294(panelX + 1, panelY + 1, panelX + panelWidth - 1, panelY + PANEL_HEIGHT - 1, fill);
        guiGraphics.method_25294(panelX + 6, panelY + 6, panelX + labelWidth, panelY + PANEL_HEIGHT - 6, INNER);
        this.renderMediaButton(guiGraphics, panelX, panelY, mouseX, mouseY);
        // The tag is drawn at x+31, to the right of the media button that spans x+8 to x+26.
        guiGraphics.method_51433(this.field_22793, tag, panelX + 31, panelY + 10, command ? 0xFFFFD166 : (this.mediaMode ? -30043 : -1713979), false);
        this.renderInputHeader(guiGraphics, panelX, panelY, panelWidth);
    }

    private void renderInputHeader(class_332 guiGraphics, int panelX, int panelY, int panelWidth) {
        // The line sits 13 px above the panel but never above y 2.
        int headerY = Math.max(2, panelY - INPUT_HEADER_GAP);
        // The longer hint is used only for panels at least 330 wide.
        String hint = panelWidth >= 330 ? "Enter enviar  |  Esc cerrar  |  Arriba/Abajo historial" : "Enter enviar  |  Esc cerrar";
        int hintWidth = this.field_22793.method_1727(hint);

        // A non-blank status replaces the hint entirely.
        if (!this.statusMessage.getString().isBlank()) {
            guiGraphics.method_51439(this.field_22793, this.statusMessage, panelX + 8, headerY, this.statusColor, false);
            return;
        }

        // The hint is right-aligned and skipped when it cannot fit within the panel less 8 px on
        // each side.
        if (panelWidth - 16 >= hintWidth) {
            guiGraphics.method_51433(this.field_22793, hint, panelX + panelWidth - hintWidth - 8, headerY, MUTED, false);
        }
    }

    private void renderMediaButton(class_332 guiGraphics, int panelX, int panelY, int mouseX, int mouseY) {
        int buttonX = getMediaButtonX(panelX);
        int buttonY = getMediaButtonY(panelY);
        boolean hovered = mouseX >= buttonX && mouseX < buttonX + MEDIA_BUTTON_SIZE
                && mouseY >= buttonY && mouseY < buttonY + MEDIA_BUTTON_SIZE;
        // Colour priority is media mode first, then hover, then the default.
        int border = this.mediaMode ? -30043 : hovered ? 0xFFFFD166 : -4606808;
        int fill = this.mediaMode ? -10805716 : hovered ? -12962778 : -15066337;

        guiGraphics.method_25294(buttonX, buttonY, buttonX + MEDIA_BUTTON_SIZE, buttonY + MEDIA_BUTTON_SIZE, border);
        guiGraphics.method_25294(buttonX + 1, buttonY + 1, buttonX + MEDIA_BUTTON_SIZE - 1, buttonY + MEDIA_BUTTON_SIZE - 1, fill);
        guiGraphics.method_25300(this.field_22793, "...", buttonX + 9, buttonY + 4, this.mediaMode ? -10529 : 0xFFFFFFFF);
        if (hovered) {
            // Tooltip shown at the cursor while hovering the button.
            guiGraphics.method_51438(this.field_22793, class_2561.method_43470("Mas opciones de chat"), mouseX, mouseY);
        }
    }

    private void renderAttachmentMenu(class_332 guiGraphics, int mouseX, int mouseY) {
        if (!this.attachmentMenuOpen) {
            return;
        }

        int x = getAttachmentMenuX();
        int y = getAttachmentMenuY();
        // Row indexes 0, 1 and 2 must match the branches in method_25402 and
        // isAttachmentOptionDisabled.
        this.renderAttachmentOption(guiGraphics, x, y, mouseX, mouseY, 0, "Enviar imagen o gif", -30043);
        this.renderAttachmentOption(guiGraphics, x, y, mouseX, mouseY, 1, "Enviar emote de Twitch", -4616961);
        this.renderAttachmentOption(guiGraphics, x, y, mouseX, mouseY, 2, "Historial", 0xFFFFD166);
    }

    private void renderAttachmentOption(class_332 guiGraphics, int x, int y, int mouseX, int mouseY,
                                        int row, String label, int accent) {
        // Each row is stacked one row height below the previous one, the same step
        // isInsideAttachmentOption uses.
        int rowY = y + row * ATTACHMENT_MENU_ROW_HEIGHT;
        boolean hovered = this.isInsideAttachmentOption(mouseX, mouseY, row);
        boolean disabled = this.isAttachmentOptionDisabled(row);
        // A disabled row swaps its accent for grey and never gets the hover border, but still
        // shows the tooltip when hovered.
        int rowAccent = disabled ? -9804176 : accent;
        guiGraphics.method_25294(x + 2, rowY + 2, x + ATTACHMENT_MENU_WIDTH + 2, rowY + ATTACHMENT_MENU_ROW_HEIGHT + 2, SHADOW);
        guiGraphics.method_25294(x, rowY, x + ATTACHMENT_MENU_WIDTH, rowY + ATTACHMENT_MENU_ROW_HEIGHT,
                hovered && !disabled ? rowAccent : -4606808);
        guiGraphics.method_25294(x + 1, rowY + 1, x + ATTACHMENT_MENU_WIDTH - 1, rowY + ATTACHMENT_MENU_ROW_HEIGHT - 1,
                disabled ? -14671833 : (hovered ? -14018520 : -15263715));
        guiGraphics.method_25294(x + 5, rowY + 5, x + 13, rowY + ATTACHMENT_MENU_ROW_HEIGHT - 5, rowAccent);
        // Row 1 shows T, row 2 H and row 0 +.
        if (row == 1) {
            guiGraphics.method_51433(this.field_22793, "T", x + 7, rowY + 7, 0xFFFFFFFF, false);
        } else {
            guiGraphics.method_51433(this.field_22793, row == 2 ? "H" : "+", x + 7, rowY + 7, 0xFFFFFFFF, false);
        }
        guiGraphics.method_51433(this.field_22793, label, x + 20, rowY + 7, disabled ? -6514528 : TEXT, false);
        if (hovered && disabled) {
            guiGraphics.method_51438(this.field_22793, ADMIN_DISABLED_TOOLTIP, mouseX, mouseY);
        }
    }

    /**
     * Uses the same flags the click handler checks for each row; any row other than 0, 1 or 2 is
     * enabled.
     */
    private boolean isAttachmentOptionDisabled(int row) {
        if (row == 0) {
            return ChatUtilsClientState.areImagesBlocked();
        }
        if (row == 1) {
            return ChatUtilsClientState.isTwitchBlocked();
        }
        return row == 2 && ChatUtilsClientState.isMediaHistoryBlocked();
    }

    private void renderMediaContextMenu(class_332 guiGraphics, int mouseX, int mouseY) {
        // Both the open flag and a non-blank URL are needed before anything is drawn.
        if (!this.mediaContextOpen || this.mediaContextUrl.isBlank()) {
            return;
        }

        this.renderMediaContextOption(guiGraphics, mouseX, mouseY, 0, "Copiar media", 0xFFFFD166);
        this.renderMediaContextOption(guiGraphics, mouseX, mouseY, 1, "Guardar historial", -30043);
    }

    private void renderMediaContextOption(class_332 guiGraphics, int mouseX, int mouseY,
                                          int row, String label, int accent) {
        // Uses the clamped corner stored when the menu opened, so drawing and hit testing share
        // one position.
        int rowY = this.mediaContextY + row * MEDIA_CONTEXT_ROW_HEIGHT;
        boolean hovered = this.isInsideMediaContextOption(mouseX, mouseY, row);
        guiGraphics.method_25294(this.mediaContextX + 2, rowY + 2, this.mediaContextX + MEDIA_CONTEXT_WIDTH + 2, rowY + MEDIA_CONTEXT_ROW_HEIGHT + 2, SHADOW);
        guiGraphics.method_25294(this.mediaContextX, rowY, this.mediaContextX + MEDIA_CONTEXT_WIDTH, rowY + MEDIA_CONTEXT_ROW_HEIGHT, hovered ? accent : -4606808);
        guiGraphics.method_25294(this.mediaContextX + 1, rowY + 1, this.mediaContextX + MEDIA_CONTEXT_WIDTH - 1, rowY + MEDIA_CONTEXT_ROW_HEIGHT - 1, hovered ? -14018520 : -15263715);
        guiGraphics.method_25294(this.mediaContextX + 5, rowY + 5, this.mediaContextX + 13, rowY + MEDIA_CONTEXT_ROW_HEIGHT - 5, accent);
        guiGraphics.method_51433(this.field_22793, row == 0 ? "C" : "H", this.mediaContextX + 7, rowY + 7, 0xFFFFFFFF, false);
        guiGraphics.method_51433(this.field_22793, label, this.mediaContextX + 20, rowY + 7, TEXT, false);
    }

    /**
     * Drawn only when ChatUtilsClientState has a non-blank pinned message.
     */
    private void renderPinnedMessage(class_332 guiGraphics) {
        String pinned = ChatUtilsClientState.getPinnedMessage();
        if (pinned == null || pinned.isBlank()) {
            return;
        }

        int panelWidth = getPanelWidth(this.field_22789);
        int panelX = getPanelX(this.field_22789);
        int panelY = getInputPanelY(this.field_22790);
        // Box sits 42 px above the panel with a floor of 18: for panelY 440 it spans 398 to 422,
        // below the header line at 427.
        int boxY = Math.max(18, panelY - 42);
        int boxHeight = 24;
        // Label box is a third of the panel up to 58 px: 58 for a 360 panel, 53 for a 160 panel.
        int labelWidth = Math.min(58, panelWidth / 3);
        // Message text is cut to the space right of the label, less 18 px of padding.
        String text = this.trimToWidth(pinned, panelWidth - labelWidth - 18);

        guiGraphics.method_25294(panelX + 2, boxY + 2, panelX + panelWidth + 2, boxY + boxHeight + 2, SHADOW);
        guiGraphics.method_25294(panelX, boxY, panelX + panelWidth, boxY + boxHeight, -419442330);
        guiGraphics.method_25294(panelX + 1, boxY + 1, panelX + panelWidth - 1, boxY + boxHeight - 1, -433905898);
        guiGraphics.method_25294(panelX + 6, boxY + 5, panelX + labelWidth, boxY + boxHeight - 5, -1437911279);
        guiGraphics.method_51433(this.field_22793, "FIJADO", panelX + 12, boxY + 8, 0xFFFFE7A3, false);
        guiGraphics.method_51433(this.field_22793, text, panelX + labelWidth + 8, boxY + 8, TEXT, false);
    }

    private void renderInputMediaPreview(class_332 guiGraphics) {
        // Runs only while the trimmed text is a direct media link.
        if (this.input == null || !TwooChatOverlay.isDirectMediaUrl(this.input.method_1882().trim())) {
            return;
        }

        int panelWidth = getPanelWidth(this.field_22789);
        int panelX = getPanelX(this.field_22789);
        int panelY = getInputPanelY(this.field_22790);
        int labelWidth = getLabelWidth(panelWidth);
        // Starts at the field's own x, so the thumbnail lands where the text would be.
        int previewX = panelX + labelWidth + 10;
        int previewY = panelY + 4;
        // Preview box is 26 px wide but never reaches past 6 px inside the panel's right edge.
        int previewRight = Math.min(panelX + panelWidth - 6, previewX + 26);

        // Fill behind the 22 by 22 thumbnail hides the area the field would occupy.
        guiGraphics.method_25294(previewX - 2, previewY - 1, previewRight, previewY + 22, FILL);
        TwooChatOverlay.renderMediaThumbnail(guiGraphics, this.input.method_1882().trim(), previewX, previewY, 22, 22, 1.0F);
    }

    /**
     * Sets field_22764 to false for a direct media link so the preview replaces the field, and
     * re-applies the field colours each time.
     */
    private void updateInputVisibility(String value) {
        boolean mediaPreview = TwooChatOverlay.isDirectMediaUrl(value == null ? "" : value.trim());
        this.input.field_22764 = !mediaPreview;
        this.input.method_1868(0xFFFFFFFF);
        this.input.method_1860(-4667694);
    }

    /**
     * Enables media mode, shows the paste prompt, and clears any slash text so a command is not
     * left in a media-only field.
     */
    private void activateMediaMode() {
        this.mediaMode = true;
        this.statusMessage = class_2561.method_43470("Pega un link directo png/jpg/gif.");
        this.statusColor = 0xFFFFD166;

        if (this.input.method_1882().startsWith("/")) {
            this.input.method_1852("");
        }

        this.input.method_1887(this.getInputSuggestion(this.input.method_1882()));

        if (this.commandSuggestions != null) {
            // Hides suggestions that a cleared command might have left open, then focuses the
            // field.
            this.commandSuggestions.method_44931();
        }

        this.method_25395(this.input);
    }

    private boolean isInsideMediaButton(double mouseX, double mouseY) {
        int panelX = getPanelX(this.field_22789);
        int panelY = getInputPanelY(this.field_22790);
        int buttonX = getMediaButtonX(panelX);
        int buttonY = getMediaButtonY(panelY);
        // Half-open bounds: the right and bottom edges are outside the button.
        return mouseX >= buttonX && mouseX < buttonX + MEDIA_BUTTON_SIZE
                && mouseY >= buttonY && mouseY < buttonY + MEDIA_BUTTON_SIZE;
    }

    private boolean isInsideAttachmentOption(double mouseX, double mouseY, int row) {
        int x = getAttachmentMenuX();
        int y = getAttachmentMenuY() + row * ATTACHMENT_MENU_ROW_HEIGHT;
        // Row hit test using the same origin and row height as renderAttachmentOption.
        return mouseX >= x && mouseX < x + ATTACHMENT_MENU_WIDTH
                && mouseY >= y && mouseY < y + ATTACHMENT_MENU_ROW_HEIGHT;
    }

    private boolean isInsideMediaContextOption(double mouseX, double mouseY, int row) {
        int y = this.mediaContextY + row * MEDIA_CONTEXT_ROW_HEIGHT;
        return mouseX >= this.mediaContextX && mouseX < this.mediaContextX + MEDIA_CONTEXT_WIDTH
                && mouseY >= y && mouseY < y + MEDIA_CONTEXT_ROW_HEIGHT;
    }

    /**
     * Returns null for non-empty text so the placeholder vanishes once the user types.
     */
    private String getInputSuggestion(String value) {
        if (!value.isEmpty()) {
            return null;
        }

        return this.mediaMode ? "https://.../imagen.gif" : "Escribe algo...";
    }

    /**
     * Width is 36% of the screen, at most 360 and at most screen minus 20, but never below 160. A
     * 1000-wide screen gives 360; a 300-wide screen gives 160.
     */
    static int getPanelWidth(int screenWidth) {
        int availableWidth = Math.max(PANEL_MIN_WIDTH, screenWidth - 20);
        int redLineWidth = Math.max(PANEL_MIN_WIDTH, Math.round(screenWidth * 0.36F));
        return Math.min(PANEL_MAX_WIDTH, Math.min(availableWidth, redLineWidth));
    }

    /**
     * The centred offset is capped at 10, so the panel hugs the left except on tiny screens: 1000
     * wide gives 10, 170 wide gives (170 - 160) / 2 = 5.
     */
    static int getPanelX(int screenWidth) {
        return Math.min(PANEL_MARGIN, Math.max(4, (screenWidth - getPanelWidth(screenWidth)) / 2));
    }

    /**
     * Panel stays at least 42 from the top, leaving room for the header and pinned box on very
     * short screens.
     */
    static int getInputPanelY(int screenHeight) {
        int preferredY = screenHeight - PANEL_HEIGHT - HUD_SAFE_BOTTOM_GAP;
        return Math.max(42, preferredY);
    }

    /**
     * Bottom edge for chat messages: 440 - 17 = 423 for a 480-high screen, never below 24.
     */
    static int getMessagesBottom(int screenHeight) {
        return Math.max(24, getInputPanelY(screenHeight) - MESSAGE_GAP_ABOVE_INPUT);
    }

    /**
     * Narrow panels under 260 get an 88 px label area; wider ones get 104.
     */
    private static int getLabelWidth(int panelWidth) {
        return panelWidth < 260 ? 88 : 104;
    }

    private static int getMediaButtonX(int panelX) {
        return panelX + 8;
    }

    private static int getMediaButtonY(int panelY) {
        return panelY + 5;
    }

    /**
     * Both substring markers must be present; null is never a Twitch URL.
     */
    private boolean isTwitchMediaUrl(String value) {
        return value != null
                && value.contains("static-cdn.jtvnw.net")
                && value.contains("/emoticons/v2/");
    }

    /**
     * Returns the text unchanged when it fits; otherwise drops one character at a time until text
     * plus "..." fits.
     */
    private String trimToWidth(String value, int maxWidth) {
        String text = value == null ? "" : value;
        if (this.field_22793.method_1727(text) <= maxWidth) {
            return text;
        }

        // At least three characters are kept, so a very small maxWidth can still give text wider
        // than maxWidth.
        while (text.length() > 3 && this.field_22793.method_1727(text + "...") > maxWidth) {
            text = text.substring(0, text.length() - 1);
        }

        return text + "...";
    }

    private int getAttachmentMenuX() {
        return getPanelX(this.field_22789) + 6;
    }

    private int getAttachmentMenuY() {
        // Places the menu so its three rows end 4 px above the panel: 440 - 66 - 4 = 370, rows
        // spanning 370 to 436.
        return getInputPanelY(this.field_22790) - (ATTACHMENT_MENU_ROW_HEIGHT * ATTACHMENT_MENU_ROWS) - 4;
    }
}
