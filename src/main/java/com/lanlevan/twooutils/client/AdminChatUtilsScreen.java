/*
 * Builds and draws a client-side admin panel for chat moderation from a snapshot of settings,
 * online players and log lines, and turns each button press into a PlayTimeNetwork call carrying
 * an action code or the edited values. The snapshot fields are final, so toggle labels and
 * per-player captions keep the state the screen was built with, and a newer state only appears
 * through a new instance from open. method_25426 places the widgets and method_25394 draws the
 * panel around them, and both derive the same geometry from the window size, so an offset changed
 * in one must be matched in the other. Players are paged three at a time, and a page change clears
 * and rebuilds every widget while carrying over unsaved text and slider values.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_437;

public class AdminChatUtilsScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("Chat");
    private static final int PANEL_MAX_WIDTH = 820;
    private static final int PANEL_MIN_WIDTH = 560;
    private static final int PANEL_HEIGHT = 430;
    private static final int PAGE_SIZE = 3;
    private static final int BUTTON_HEIGHT = 20;
    private static final int ROW_HEIGHT = 32;
    private static final int GAP = 6;

    /**
     * Settings snapshot; each flag sets one toggle's ON/OFF caption and its success styling, and
     * nothing on this screen changes them.
     */
    private final boolean customChatEnabled;
    private final boolean imagesBlocked;
    private final boolean twitchBlocked;
    private final boolean mediaHistoryBlocked;
    private final boolean chatDisabled;
    private final boolean adminOnly;
    private final boolean cooldownEnabled;
    private final boolean antiSpamEnabled;
    private final int cooldownSeconds;
    private final String pinnedMessage;
    private final String blockedWordsText;
    private final String message;
    /**
     * Immutable copy indexed by page; entries page*3 to page*3+2 are shown.
     */
    private final List<PlayTimeNetwork.ChatUtilsPlayerEntry> players;
    private final List<String> logs;
    /**
     * Zero-based page, kept within 0..getMaxPage() by changePage.
     */
    private int page;
    /**
     * Replaced on every rebuild; read back by saveSettings and by the next rebuild so unsaved
     * edits survive.
     */
    private class_342 pinnedBox;
    private class_342 blockedWordsBox;
    private CooldownSlider cooldownSlider;

    public AdminChatUtilsScreen(boolean customChatEnabled, boolean imagesBlocked, boolean twitchBlocked, boolean chatDisabled, boolean mediaHistoryBlocked, boolean adminOnly, boolean cooldownEnabled, boolean antiSpamEnabled, int cooldownSeconds, String pinnedMessage, String blockedWordsText, String message, List<PlayTimeNetwork.ChatUtilsPlayerEntry> players, List<String> logs) {
        super(TITLE);
        this.customChatEnabled = customChatEnabled;
        this.imagesBlocked = imagesBlocked;
        this.twitchBlocked = twitchBlocked;
        this.mediaHistoryBlocked = mediaHistoryBlocked;
        this.chatDisabled = chatDisabled;
        this.adminOnly = adminOnly;
        this.cooldownEnabled = cooldownEnabled;
        this.antiSpamEnabled = antiSpamEnabled;
        this.cooldownSeconds = cooldownSeconds;
        // Null text becomes empty, so isBlank and trim never see null from these fields.
        this.pinnedMessage = pinnedMessage == null ? "" : pinnedMessage;
        this.blockedWordsText = blockedWordsText == null ? "" : blockedWordsText;
        this.message = message == null ? "" : message;
        // List.copyOf throws NullPointerException on a null list or a null element, and later
        // changes to the caller's lists do not reach the screen.
        this.players = List.copyOf(players);
        this.logs = List.copyOf(logs);
    }

    public static void open(boolean customChatEnabled, boolean imagesBlocked, boolean twitchBlocked, boolean chatDisabled, boolean mediaHistoryBlocked, boolean adminOnly, boolean cooldownEnabled, boolean antiSpamEnabled, int cooldownSeconds, String pinnedMessage, String blockedWordsText, String message, List<PlayTimeNetwork.ChatUtilsPlayerEntry> players, List<String> logs) {
        // Refreshing the panel means calling this again with new values, which swaps in a fresh
        // instance.
        class_310.method_1551().method_1507(new AdminChatUtilsScreen(customChatEnabled, imagesBlocked, twitchBlocked, chatDisabled, mediaHistoryBlocked, adminOnly, cooldownEnabled, antiSpamEnabled, cooldownSeconds, pinnedMessage, blockedWordsText, message, players, logs));
    }

    /**
     * Lays out all widgets from scratch; changePage clears the old ones first, so this must add
     * every widget the screen needs.
     */
    protected void method_25426() {
        int panelWidth = this.getPanelWidth();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = this.getPanelY();
        int contentX = panelX + 24;
        int contentWidth = panelWidth - 48;
        // Keep any edits in progress when the widgets are rebuilt (e.g. on page change)
        String currentPinned = this.pinnedBox == null ? this.pinnedMessage : this.pinnedBox.method_1882();
        String currentWords = this.blockedWordsBox == null ? this.blockedWordsText : this.blockedWordsBox.method_1882();
        int currentCooldown = this.cooldownSlider == null ? this.cooldownSeconds : this.cooldownSlider.getSeconds();

        // Four toggle columns share the content width; at the 820 cap contentWidth is 772, giving
        // (772-18)/4 = 188.
        int buttonWidth = (contentWidth - 18) / 4;
        int togglesY = panelY + 86;
        // Action codes do not follow label order: this toggle sends 12 and "Bloq. historial" sends
        // 11, so the server mapping, not the position, decides what each one flips.
        this.addToggle(contentX + 8, togglesY, buttonWidth - 4, "Chat Twoo", this.customChatEnabled, 12);
        this.addToggle(contentX + (buttonWidth + 6) + 4, togglesY, buttonWidth - 4, "Bloq. IMG", this.imagesBlocked, 0);
        this.addToggle(contentX + (buttonWidth + 6) * 2 + 4, togglesY, buttonWidth - 4, "Bloq. Twitch", this.twitchBlocked, 1);
        // Width buttonWidth-12 makes the last column end near contentX + contentWidth - 8,
        // matching the 8px left inset.
        this.addToggle(contentX + (buttonWidth + 6) * 3 + 4, togglesY, buttonWidth - 12, "Bloq. historial", this.mediaHistoryBlocked, 11);
        this.addToggle(contentX + 8, togglesY + 28, buttonWidth - 4, "Cerrar chat", this.chatDisabled, 2);
        this.addToggle(contentX + (buttonWidth + 6) + 4, togglesY + 28, buttonWidth - 4, "Solo admins", this.adminOnly, 3);
        this.addToggle(contentX + (buttonWidth + 6) * 2 + 4, togglesY + 28, buttonWidth - 4, "Cooldown", this.cooldownEnabled, 4);
        this.addToggle(contentX + (buttonWidth + 6) * 3 + 4, togglesY + 28, buttonWidth - 12, "Anti-spam", this.antiSpamEnabled, 5);

        int fieldY = panelY + 178;
        // Two equal columns with a 12px gap: (772-12)/2 = 380 at the width cap.
        int fieldWidth = (contentWidth - 12) / 2;
        this.pinnedBox = new class_342(this.field_22793, contentX + 8, fieldY, fieldWidth - 12, 18, class_2561.method_43470("Mensaje fijado"));
        this.pinnedBox.method_1880(180);
        this.pinnedBox.method_1852(currentPinned);
        this.method_37063(this.pinnedBox);
        this.blockedWordsBox = new class_342(this.field_22793, contentX + fieldWidth + 16, fieldY, fieldWidth - 24, 18, class_2561.method_43470("Palabras bloqueadas"));
        this.blockedWordsBox.method_1880(512);
        this.blockedWordsBox.method_1852(currentWords);
        this.method_37063(this.blockedWordsBox);
        // Starts from the carried-over value, so a rebuild keeps an unsaved slider position.
        this.cooldownSlider = new CooldownSlider(contentX + 8, fieldY + 28, fieldWidth - 12, 18, currentCooldown);
        this.method_37063(this.cooldownSlider);
        // Two buttons share the right column with a 6px gap: the second starts 22+halfWidth past
        // the column's left, versus 16 for the first.
        int halfWidth = (fieldWidth - 30) / 2;
        this.method_37063(new AdminSimpleButton(contentX + fieldWidth + 16, fieldY + 28, halfWidth, 18, class_2561.method_43470("Guardar ajustes"), button -> this.saveSettings(), false));
        // Action 6 clears every player's chat.
        this.method_37063(new AdminSimpleButton(contentX + fieldWidth + 22 + halfWidth, fieldY + 28, halfWidth, 18, class_2561.method_43470("Limpiar chat"), button -> PlayTimeNetwork.sendAdminChatUtilsAction(6, null), false));

        int listY = panelY + 274;
        int playerListWidth = contentWidth * 58 / 100;
        // The four row buttons span 22+4+22+4+42+4+34 = 132px, so starting 132px left of the
        // list's right edge makes the group end flush with it.
        int actionX = contentX + playerListWidth - 132;
        int firstEntry = this.page * 3;
        for (int i = 0; i < 3; ++i) {
            int entryIndex = firstEntry + i;
            // The last page may hold fewer than three players; remaining slots get no buttons.
            if (entryIndex >= this.players.size()) break;
            PlayTimeNetwork.ChatUtilsPlayerEntry entry = this.players.get(entryIndex);
            int rowY = listY + i * 32;
            // Each lambda captures its row's entry, so the action goes to that player's id; codes
            // 7 to 10 map to M, U, Media and Slow.
            this.method_37063(new AdminSimpleButton(actionX, rowY + 8, 22, 16, class_2561.method_43470("M"), button -> this.sendPlayerAction(entry, 7), true));
            this.method_37063(new AdminSimpleButton(actionX + 26, rowY + 8, 22, 16, class_2561.method_43470("U"), button -> this.sendPlayerAction(entry, 8), false));
            // Captions show the entry's flags as sent with the snapshot and do not change on
            // press.
            this.method_37063(new AdminSimpleButton(actionX + 52, rowY + 8, 42, 16, class_2561.method_43470(entry.mediaBypass() ? "Byp" : "Media"), button -> this.sendPlayerAction(entry, 9), false));
            this.method_37063(new AdminSimpleButton(actionX + 98, rowY + 8, 34, 16, class_2561.method_43470(entry.slowMode() ? "Lento" : "Slow"), button -> this.sendPlayerAction(entry, 10), false));
        }

        // 34px above the panel's bottom edge, using the same 430 height the panel is drawn with.
        int bottomY = panelY + 430 - 34;
        AdminSimpleButton prev = new AdminSimpleButton(contentX, bottomY, 72, 20, class_2561.method_43470("Anterior"), button -> this.changePage(-1), false);
        // Set true only when an earlier page exists; next follows the same rule against
        // getMaxPage.
        prev.field_22763 = this.page > 0;
        this.method_37063(prev);
        AdminSimpleButton next = new AdminSimpleButton(contentX + 78, bottomY, 76, 20, class_2561.method_43470("Siguiente"), button -> this.changePage(1), false);
        next.field_22763 = this.page < this.getMaxPage();
        this.method_37063(next);
        // Uses the general admin panel channel with code 20, not the chat action channel.
        this.method_37063(new AdminSimpleButton(panelX + panelWidth - 218, bottomY, 100, 20, class_2561.method_43470("Volver"), button -> PlayTimeNetwork.sendAdminPanelAction(20), false));
        this.method_37063(new AdminSimpleButton(panelX + panelWidth - 110, bottomY, 86, 20, class_2561.method_43470("Cerrar"), button -> this.field_22787.method_1507(null), false));
    }

    @Override
    public void method_25393() {
    }

    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Custom drawing happens first and the superclass call comes last, so the widgets are
        // drawn after the panel and labels.
        AdminModuleVisuals.renderBackdrop(guiGraphics, this.field_22789, this.field_22790, -6768943, 5);
        int panelWidth = this.getPanelWidth();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = this.getPanelY();
        int contentX = panelX + 24;
        int contentWidth = panelWidth - 48;
        int fieldY = panelY + 178;
        int fieldWidth = (contentWidth - 12) / 2;
        // Left edge of the right field column, 4px short of where blockedWordsBox starts so its
        // heading at +4 lines up with the box.
        int fieldRightX = contentX + fieldWidth + 12;
        int listY = panelY + 274;
        int playerListWidth = contentWidth * 58 / 100;
        // The log column takes what the 58% player list leaves, minus a 12px gap: 772 - 447 - 12 =
        // 313.
        int logX = contentX + playerListWidth + 12;
        int logWidth = contentWidth - playerListWidth - 12;

        this.renderPanel(guiGraphics, panelX, panelY, panelWidth);
        guiGraphics.method_51439(this.field_22793, TITLE, panelX + 24, panelY + 14, -986638, true);
        guiGraphics.method_51433(this.field_22793, "CENTRO DE POLITICAS Y MODERACION", panelX + 24, panelY + 34, -6768943, false);
        String mode = this.customChatEnabled ? "MOTOR TWOO" : "CHAT VANILLA";
        // Right-aligned by subtracting the measured text width from the panel's inner right edge.
        guiGraphics.method_51433(this.field_22793, mode, panelX + panelWidth - 24 - this.field_22793.method_1727(mode), panelY + 24, this.customChatEnabled ? -6768943 : -3754612, false);
        if (!this.message.isBlank()) {
            // Trimmed to the inner panel width so a long status message cannot run past the
            // border.
            guiGraphics.method_51433(this.field_22793, this.trim(this.message, panelWidth - 48), panelX + 24, panelY + 52, -3754612, false);
        }
        AdminModuleVisuals.renderSection(guiGraphics, contentX, panelY + 70, contentWidth, 76, -6768943);
        AdminModuleVisuals.renderSection(guiGraphics, contentX, panelY + 154, contentWidth, 82, -6768943);
        AdminModuleVisuals.renderSection(guiGraphics, contentX, panelY + 244, playerListWidth, 126, -6768943);
        AdminModuleVisuals.renderSection(guiGraphics, logX, panelY + 244, logWidth, 126, -3623286);
        guiGraphics.method_51433(this.field_22793, "INTERRUPTORES DE RED", contentX + 8, panelY + 77, -6768943, false);
        guiGraphics.method_51433(this.field_22793, "MENSAJE FIJADO", contentX + 8, panelY + 163, -6768943, false);
        guiGraphics.method_51433(this.field_22793, "PALABRAS BLOQUEADAS", fieldRightX + 4, panelY + 163, -6768943, false);
        guiGraphics.method_51433(this.field_22793, "JUGADORES \u00b7 " + this.players.size(), contentX + 8, panelY + 253, -986638, false);
        guiGraphics.method_51433(this.field_22793, "REGISTRO EN VIVO", logX + 8, panelY + 253, -3754612, false);
        this.renderPlayerRows(guiGraphics, contentX, listY, playerListWidth);
        this.renderLogs(guiGraphics, logX, listY, logWidth);
        // Shown one-based: page 0 of 7 players reads "1/3".
        guiGraphics.method_25300(this.field_22793, this.page + 1 + "/" + (this.getMaxPage() + 1), contentX + 194, panelY + 430 - 28, -4538170);
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling up goes back, down goes forward; the event is consumed only when the page can
        // move, otherwise it falls through.
        if (scrollY > 0.0 && this.page > 0) {
            this.changePage(-1);
            return true;
        }
        if (scrollY < 0.0 && this.page < this.getMaxPage()) {
            this.changePage(1);
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    public boolean method_25421() {
        return false;
    }

    /**
     * Every toggle sends its action code with a null player id; the caption and success styling
     * come from the snapshot value.
     */
    private void addToggle(int x, int y, int width, String label, boolean enabled, int action) {
        String value = enabled ? "ON" : "OFF";
        AdminSimpleButton toggle = new AdminSimpleButton(x, y, width, 20, class_2561.method_43470(label + ": " + value), pressed -> PlayTimeNetwork.sendAdminChatUtilsAction(action, null), false);
        toggle.setSuccess(enabled);
        this.method_37063(toggle);
    }

    private void saveSettings() {
        // Sends both texts and the slider seconds in one submit; it relies on method_25426 having
        // created all three widgets.
        PlayTimeNetwork.sendAdminChatUtilsSubmit(this.pinnedBox.method_1882(), this.blockedWordsBox.method_1882(), this.cooldownSlider.getSeconds());
    }

    private void sendPlayerAction(PlayTimeNetwork.ChatUtilsPlayerEntry entry, int action) {
        // Player actions reuse the chat action channel, passing the entry's id in place of null.
        PlayTimeNetwork.sendAdminChatUtilsAction(action, entry.playerId());
    }

    private void changePage(int amount) {
        // Clamps before rebuilding, so extra presses or scrolls past either end leave the page
        // unchanged; clearing first and rebuilding second lets the rebuild read the old widgets'
        // values before replacing them.
        this.page = Math.max(0, Math.min(this.getMaxPage(), this.page + amount));
        this.method_37067();
        this.method_25426();
    }

    private int getMaxPage() {
        // Three players per page: 7 players give (7-1)/3 = 2, so pages 0 to 2; an empty list still
        // has page 0.
        return this.players.isEmpty() ? 0 : (this.players.size() - 1) / 3;
    }

    private void renderPlayerRows(class_332 guiGraphics, int x, int y, int width) {
        if (this.players.isEmpty()) {
            // One filler block covering the three 32px rows (96px) replaces the rows when no one
            // is online.
            guiGraphics.method_25294(x + 8, y, x + width - 8, y + 96, -12499379);
            guiGraphics.method_25300(this.field_22793, "Sin jugadores online", x + width / 2, y + 42, -4538170);
            return;
        }
        int firstEntry = this.page * 3;
        // Leaves room for the 132px button group plus margins, but never less than 72px: a 447px
        // list gives 299.
        int textMaxWidth = Math.max(72, width - 148);
        for (int i = 0; i < 3; ++i) {
            int entryIndex = firstEntry + i;
            int rowY = y + i * 32;
            guiGraphics.method_25294(x + 8, rowY, x + width - 8, rowY + 28, i % 2 == 0 ? -12499379 : -12499379);
            // All three row backgrounds are drawn even past the end of the list, so a short last
            // page keeps its shape.
            if (entryIndex >= this.players.size()) continue;
            PlayTimeNetwork.ChatUtilsPlayerEntry entry = this.players.get(entryIndex);
            // Left stripe color marks whether the player is muted.
            guiGraphics.method_25294(x + 8, rowY, x + 12, rowY + 28, entry.muted() ? -2909542 : -6768943);
            guiGraphics.method_51433(this.field_22793, this.trim(entry.name(), textMaxWidth), x + 18, rowY + 4, -986638, false);
            guiGraphics.method_51433(this.field_22793, this.trim(entry.status(), textMaxWidth), x + 18, rowY + 16, -4538170, false);
        }
    }

    private void renderLogs(class_332 guiGraphics, int x, int y, int width) {
        guiGraphics.method_25294(x + 8, y, x + width - 8, y + 96 - 4, -12499379);
        // Only the first six log lines fit, at 14px spacing, with alternating text colors.
        int maxLines = Math.min(6, this.logs.size());
        for (int i = 0; i < maxLines; ++i) {
            guiGraphics.method_51433(this.field_22793, this.trim(this.logs.get(i), width - 24), x + 12, y + 5 + i * 14, i % 2 == 0 ? -986638 : -4538170, false);
        }
        if (this.logs.isEmpty()) {
            guiGraphics.method_25300(this.field_22793, "Sin eventos", x + width / 2, y + 42, -4538170);
        }
    }

    private void renderPanel(class_332 guiGraphics, int x, int y, int panelWidth) {
        // Draws the frame with the same 430 height that layout and bottomY assume.
        AdminModuleVisuals.renderPanel(guiGraphics, x, y, panelWidth, 430, -6768943, 52);
    }

    // Shortens the text with a trailing "..." until it fits the given pixel width
    private String trim(String value, int maxWidth) {
        // Null becomes empty, which always fits and is returned unchanged.
        String text = value == null ? "" : value;
        if (this.field_22793.method_1727(text) <= maxWidth) {
            return text;
        }
        // Drops one trailing character at a time until text plus "..." fits, but stops at three
        // characters, so at very small widths the result can still be wider than maxWidth.
        while (text.length() > 3 && this.field_22793.method_1727(text + "...") > maxWidth) {
            text = text.substring(0, text.length() - 1);
        }
        return text + "...";
    }

    private int getPanelWidth() {
        // Window width minus 18px, held between 560 and 820: 1000 gives 820 and 400 gives 560,
        // which then overflows the window.
        int maxWidth = Math.max(560, this.field_22789 - 18);
        return Math.min(820, maxWidth);
    }

    private int getPanelY() {
        // Centers the 430px panel vertically but keeps at least 8px from the top: a 300px-tall
        // window gives (300-430)/2 = -65, raised to 8.
        return Math.max(8, (this.field_22790 - 430) / 2);
    }

    /**
     * Maps a slider position from 0 to 1 onto whole seconds from 1 to 30 and shows the value in
     * its caption.
     */
    private static class CooldownSlider
    extends class_357 {
        private static final int MIN_SECONDS = 1;
        private static final int MAX_SECONDS = 30;
        private int seconds;

        CooldownSlider(int x, int y, int width, int height, int seconds) {
            // The start position is computed from clamped seconds, e.g. 10 becomes (10-1)/29 ≈
            // 0.31.
            super(x, y, width, height, class_2561.method_43473(), CooldownSlider.toSliderValue(seconds));
            this.seconds = CooldownSlider.clampSeconds(seconds);
            // Called here because the superclass constructor runs before seconds is set, so the
            // caption would otherwise not show the value.
            this.method_25346();
        }

        int getSeconds() {
            return this.seconds;
        }

        protected void method_25346() {
            this.method_25355(class_2561.method_43470("Cooldown: " + this.seconds + "s"));
        }

        protected void method_25344() {
            // Position back to seconds with rounding: 0.31 * 29 ≈ 9, plus 1 gives 10, so a start
            // value survives the round trip.
            this.seconds = CooldownSlider.clampSeconds(1 + (int)Math.round(this.field_22753 * 29.0));
            this.method_25346();
        }

        private static double toSliderValue(int seconds) {
            // Clamping first keeps out-of-range input inside 0 to 1: 45 seconds becomes 30 and
            // then 1.0.
            return (CooldownSlider.clampSeconds(seconds) - 1) / 29.0;
        }

        private static int clampSeconds(int seconds) {
            return Math.max(1, Math.min(30, seconds));
        }
    }
}
