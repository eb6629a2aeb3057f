/*
 * Builds an admin editor for an event screen that lets the user toggle it on or off, set a target
 * player count, set logo and background URLs, set sound and animation flags, and include or
 * exclude online players from the count. The screen has two pages, configuration and players, and
 * method_25426 builds only the widgets of the current page. Typed values are copied into the
 * String fields by captureFields before any rebuild, so they survive page switches, toggles and
 * resizes. Saving sends the captured values through PlayTimeNetwork, while closing either hands
 * them to EventWaitingScreen or clears the screen. The page and the player scroll offset are kept
 * in static fields, so a newly opened editor returns to where the last one was.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class AdminEventScreenScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("Pantalla de evento");
    private static final int PANEL_MAX_WIDTH = 760;
    private static final int PANEL_HEIGHT = 350;
    private static final int URL_MAX_LENGTH = 2048;
    private static final int VISIBLE_PLAYERS = 5;
    /**
     * Static so the choice outlives this instance; switchPage writes it and the constructor reads
     * it back.
     */
    private static int rememberedPage = 0;
    /**
     * Also static, but the constructor clamps it against the new player list, since fewer players
     * may be online now than when it was stored.
     */
    private static int rememberedPlayerScroll = 0;

    /**
     * The active flag as received, which never changes; closeEditor uses it to choose its path,
     * while active holds the local, unsaved toggle.
     */
    private final boolean serverActive;
    private final String message;
    private boolean active;
    private boolean soundEnabled;
    private boolean animationEnabled;
    /**
     * Text of the boxes, kept apart from the widgets so it survives each rebuild; the boxes are
     * refilled from these fields on every init.
     */
    private String eventLogoValue;
    private String targetPlayersValue;
    private String backgroundValue;
    private List<PlayTimeNetwork.EventScreenPlayerEntry> players;
    private int page;
    private int playerScroll;
    private class_342 eventLogoBox;
    private class_342 targetPlayersBox;
    private class_342 backgroundBox;

    public AdminEventScreenScreen(boolean active, String eventLogoUrl, int targetPlayers, String backgroundUrl,
                                  boolean soundEnabled, boolean animationEnabled,
                                  String message, List<PlayTimeNetwork.EventScreenPlayerEntry> players) {
        super(TITLE);
        this.active = active;
        this.serverActive = active;
        this.eventLogoValue = eventLogoUrl == null ? "" : eventLogoUrl;
        this.targetPlayersValue = String.valueOf(targetPlayers);
        this.backgroundValue = backgroundUrl == null ? "" : backgroundUrl;
        this.soundEnabled = soundEnabled;
        this.animationEnabled = animationEnabled;
        this.message = message == null ? "" : message;
        // Kept as an unmodifiable copy; toggleBypass builds a new list instead of editing this
        // one.
        this.players = List.copyOf(players);
        this.page = rememberedPage;
        this.playerScroll = Math.min(rememberedPlayerScroll, maxPlayerScroll());
    }

    public static void open(boolean active, String eventLogoUrl, int targetPlayers, String backgroundUrl,
                            boolean soundEnabled, boolean animationEnabled,
                            String message, List<PlayTimeNetwork.EventScreenPlayerEntry> players) {
        // Clears any local hide before the editor is shown.
        EventScreenClientState.resetLocalHide();
        class_310.method_1551().method_1507(new AdminEventScreenScreen(
                active, eventLogoUrl, targetPlayers, backgroundUrl,
                soundEnabled, animationEnabled, message, players));
    }

    @Override
    protected void method_25426() {
        // For a 500-wide screen: panel 484, rail 112 because 484 < 560, contentX at panelX + 130,
        // and contentWidth 484 - 112 - 36 = 336.
        int panelWidth = getPanelWidth();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = getPanelY();
        int railWidth = getRailWidth(panelWidth);
        int contentX = panelX + railWidth + 18;
        int contentWidth = panelWidth - railWidth - 36;
        int tabWidth = railWidth - 24;
        int tabsX = panelX + 12;

        // The final flag is true only on the button of the current page.
        this.method_37063(new AdminSimpleButton(
                tabsX, panelY + 112, tabWidth, 24, class_2561.method_43470("CONFIGURACION"),
                button -> switchPage(0), false, page == 0));
        this.method_37063(new AdminSimpleButton(
                tabsX, panelY + 143, tabWidth, 24, class_2561.method_43470("JUGADORES"),
                button -> switchPage(1), false, page == 1));

        if (page == 0) {
            initConfigurationPage(panelX, panelY, contentX, contentWidth);
        } else {
            initPlayersPage(panelY, contentX, contentWidth);
        }

        int footerY = panelY + PANEL_HEIGHT - 34;
        // With contentWidth 336, buttonWidth = min(112, 316 / 3 = 105) = 105, and the gap is
        // max(5, (336 - 315) / 2) = 10, so the three buttons span 105 + 10 + 105 + 10 + 105 = 335.
        int buttonWidth = Math.min(112, (contentWidth - 20) / 3);
        int footerGap = Math.max(5, (contentWidth - buttonWidth * 3) / 2);
        this.method_37063(new AdminSimpleButton(
                contentX, footerY, buttonWidth, 22, class_2561.method_43470("Guardar"),
                button -> save(), false));
        this.method_37063(new AdminSimpleButton(
                contentX + buttonWidth + footerGap, footerY, buttonWidth, 22, class_2561.method_43470("Volver"),
                button -> PlayTimeNetwork.sendAdminPanelAction(20), false));
        this.method_37063(new AdminSimpleButton(
                contentX + (buttonWidth + footerGap) * 2, footerY, buttonWidth, 22, class_2561.method_43470("Cerrar"),
                button -> closeEditor(), false));
    }

    /**
     * The halfWidth split puts two controls on one row; with contentWidth 336 each half is (336 -
     * 12) / 2 = 162.
     */
    private void initConfigurationPage(int panelX, int panelY, int contentX, int contentWidth) {
        int gap = 12;
        int halfWidth = (contentWidth - gap) / 2;

        this.method_37063(new AdminSimpleButton(
                contentX, panelY + 91, halfWidth, 24,
                class_2561.method_43470(active ? "Pantalla: ACTIVADA" : "Pantalla: DESACTIVADA"),
                button -> refresh(() -> active = !active), false, active));

        this.targetPlayersBox = new class_342(this.field_22793, contentX + halfWidth + gap, panelY + 94, halfWidth, 20,
                class_2561.method_43470("Cantidad de jugadores"));
        // Four characters plus the digit-only filter keep the value at 9999 or below, the upper
        // clamp used in parseTargetPlayers.
        this.targetPlayersBox.method_1880(4);
        this.targetPlayersBox.method_1890(value -> value.isEmpty() || value.matches("\\d{0,4}"));
        // This text is not checked against the filter, so the constructor value goes in as
        // String.valueOf(targetPlayers) with no change.
        this.targetPlayersBox.method_1852(targetPlayersValue);
        this.method_37063(targetPlayersBox);

        this.eventLogoBox = createUrlBox(contentX, panelY + 137, contentWidth, class_2561.method_43470("Logo evento"));
        this.eventLogoBox.method_1852(eventLogoValue);
        this.method_37063(eventLogoBox);

        this.backgroundBox = createUrlBox(contentX, panelY + 181, contentWidth, class_2561.method_43470("Background"));
        this.backgroundBox.method_1852(backgroundValue);
        this.method_37063(backgroundBox);

        this.method_37063(new AdminSimpleButton(
                contentX, panelY + 221, halfWidth, 24,
                class_2561.method_43470("Sonido ambiental: " + (soundEnabled ? "ON" : "OFF")),
                button -> refresh(() -> soundEnabled = !soundEnabled), false, soundEnabled));
        this.method_37063(new AdminSimpleButton(
                contentX + halfWidth + gap, panelY + 221, halfWidth, 24,
                class_2561.method_43470("Animacion: " + (animationEnabled ? "ON" : "OFF")),
                button -> refresh(() -> animationEnabled = !animationEnabled), false, animationEnabled));
    }

    private void initPlayersPage(int panelY, int contentX, int contentWidth) {
        // The list can shrink through the constructor or a rebuild, so the offset is clamped again
        // before rows are indexed.
        playerScroll = Math.min(playerScroll, maxPlayerScroll());
        // Row count: with 12 players and scroll 7, min(5, 12 - 7) = 5 rows show entries 7 to 11;
        // with no players it is 0.
        int visible = Math.min(VISIBLE_PLAYERS, Math.max(0, players.size() - playerScroll));
        for (int i = 0; i < visible; i++) {
            PlayTimeNetwork.EventScreenPlayerEntry entry = players.get(playerScroll + i);
            // The row geometry (top at 96 + i * 31, height 25) must match renderPlayerTooltip,
            // which works out hover rows from the same numbers.
            this.method_37063(new PlayerBypassButton(
                    contentX, panelY + 96 + i * 31, contentWidth, 25, entry));
        }

        // Sits just below the fifth row, since 96 + 5 * 31 = 251 = 96 + 155.
        int navigationY = panelY + 96 + 155;
        int navWidth = Math.min(120, (contentWidth - 8) / 2);
        int navX = contentX + (contentWidth - navWidth * 2 - 8) / 2;
        AdminSimpleButton previous = new AdminSimpleButton(
                navX, navigationY, navWidth, 20, class_2561.method_43470("< Anteriores"),
                button -> scrollPlayers(-VISIBLE_PLAYERS), false);
        // The page buttons move a full page of 5, and scrollPlayers clamps that, so from scroll 5
        // of 12 players Next lands on 7, not 10.
        previous.field_22763 = playerScroll > 0;
        this.method_37063(previous);
        AdminSimpleButton next = new AdminSimpleButton(
                navX + navWidth + 8, navigationY, navWidth, 20, class_2561.method_43470("Siguientes >"),
                button -> scrollPlayers(VISIBLE_PLAYERS), false);
        next.field_22763 = playerScroll < maxPlayerScroll();
        this.method_37063(next);
    }

    @Override
    public void method_25393() {
        if (eventLogoBox != null) {
        }
        if (targetPlayersBox != null) {
        }
        if (backgroundBox != null) {
        }
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Draws the backdrop first; then the panel, title, rail and page labels, then the widgets
        // through super, and last the tooltip so it sits on top.
        AdminModuleVisuals.renderBackdrop(guiGraphics, this.field_22789, this.field_22790, -2909542, 8);

        int panelWidth = getPanelWidth();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = getPanelY();
        renderPanel(guiGraphics, panelX, panelY, panelWidth);

        int railWidth = getRailWidth(panelWidth);
        int workspaceX = panelX + railWidth + 18;
        int workspaceCenter = workspaceX + (panelWidth - railWidth - 36) / 2;
        guiGraphics.method_27534(this.field_22793, TITLE, workspaceCenter, panelY + 16, -986638);
        // A server message replaces the page's default subtitle, cut to 92 characters.
        String subtitle = !message.isBlank() ? trim(message, 92)
                : page == 0 ? "Imagen, fondo y comportamiento global" : "Controla quienes cuentan para el objetivo";
        // Messages starting with "No " or "El jugador" get the first colour, any other message the
        // second, and no message the default colour.
        int subtitleColor = message.startsWith("No ") || message.startsWith("El jugador") ? -2909542 :
                !message.isBlank() ? -7228518 : -3754612;
        guiGraphics.method_25300(this.field_22793, subtitle, workspaceCenter, panelY + 36, subtitleColor);

        renderEventRail(guiGraphics, panelX, panelY, railWidth);
        if (page == 0) {
            renderConfigurationLabels(guiGraphics, panelX, panelY, panelWidth);
        } else {
            renderPlayerSummary(guiGraphics, panelX, panelY, panelWidth);
        }

        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        if (page == 1) {
            renderPlayerTooltip(guiGraphics, mouseX, mouseY, panelX, panelY, panelWidth);
        }
    }

    private void renderConfigurationLabels(class_332 guiGraphics, int panelX, int panelY, int panelWidth) {
        int railWidth = getRailWidth(panelWidth);
        int contentX = panelX + railWidth + 18;
        int contentWidth = panelWidth - railWidth - 36;
        int halfWidth = (contentWidth - 12) / 2;

        // Draws only the labels and card behind the configuration widgets; their y offsets sit a
        // few pixels above the matching controls in initConfigurationPage.
        renderWorkspaceCard(guiGraphics, contentX - 8, panelY + 76, contentWidth + 16, 184);
        guiGraphics.method_51433(this.field_22793, "Estado global", contentX, panelY + 78, -6768943, false);
        guiGraphics.method_51433(this.field_22793, "Objetivo de jugadores", contentX + halfWidth + 12, panelY + 78, -6768943, false);
        guiGraphics.method_51433(this.field_22793, "Logo del evento por URL", contentX, panelY + 124, -6768943, false);
        guiGraphics.method_51433(this.field_22793, "Background imagen o .mp4 por URL", contentX, panelY + 168, -6768943, false);
        guiGraphics.method_25300(this.field_22793, "Los cambios se sincronizan para todos al guardar.",
                contentX + contentWidth / 2, panelY + 258, -4538170);
    }

    private void renderPlayerSummary(class_332 guiGraphics, int panelX, int panelY, int panelWidth) {
        // Computed on every frame from the list, so a toggleBypass shows up at once without other
        // state.
        long bypassed = players.stream().filter(PlayTimeNetwork.EventScreenPlayerEntry::bypassed).count();
        long counted = players.size() - bypassed;
        int railWidth = getRailWidth(panelWidth);
        int contentX = panelX + railWidth + 18;
        int contentWidth = panelWidth - railWidth - 36;
        renderWorkspaceCard(guiGraphics, contentX - 8, panelY + 76, contentWidth + 16, 190);
        guiGraphics.method_51433(this.field_22793, "Conectados: " + players.size(), contentX, panelY + 76, -6768943, false);
        guiGraphics.method_25300(this.field_22793, "Cuentan: " + counted, contentX + contentWidth / 2, panelY + 76, -7228518);
        String bypassText = "Bypass: " + bypassed;
        // Right-aligned by subtracting the measured text width from the right edge of the content
        // area.
        guiGraphics.method_51433(this.field_22793, bypassText, contentX + contentWidth - this.field_22793.method_1727(bypassText), panelY + 76, -3754612, false);

        if (players.isEmpty()) {
            guiGraphics.method_25300(this.field_22793, "No hay jugadores conectados.",
                    contentX + contentWidth / 2, panelY + 150, -4538170);
            return;
        }

        // One-based range text: with 12 players at scroll 7 it reads "8-12 / 12".
        int first = playerScroll + 1;
        int last = Math.min(players.size(), playerScroll + VISIBLE_PLAYERS);
        guiGraphics.method_25300(this.field_22793, first + "-" + last + " / " + players.size(),
                contentX + contentWidth / 2, panelY + 271, -4538170);
    }

    /**
     * Finds the hovered row by testing the same rectangles as initPlayersPage and draws one
     * tooltip for the first hit, then stops.
     */
    private void renderPlayerTooltip(class_332 guiGraphics, int mouseX, int mouseY, int panelX, int panelY, int panelWidth) {
        int railWidth = getRailWidth(panelWidth);
        int contentX = panelX + railWidth + 18;
        int contentWidth = panelWidth - railWidth - 36;
        int visible = Math.min(VISIBLE_PLAYERS, Math.max(0, players.size() - playerScroll));
        for (int i = 0; i < visible; i++) {
            int rowY = panelY + 96 + i * 31;
            if (mouseX >= contentX && mouseX < contentX + contentWidth
                    && mouseY >= rowY && mouseY < rowY + 25) {
                PlayTimeNetwork.EventScreenPlayerEntry entry = players.get(playerScroll + i);
                guiGraphics.method_51438(this.field_22793, class_2561.method_43470(
                        entry.bypassed() ? "No suma al contador. Clic para restaurarlo."
                                : "Suma al contador. Clic para darle bypass."), mouseX, mouseY);
                return;
            }
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double delta) {
        // On the players page the wheel moves one row at a time (down is +1), unlike the five-row
        // page buttons, and the event is consumed; elsewhere it goes to the default handling.
        if (page == 1 && delta != 0) {
            scrollPlayers(delta < 0 ? 1 : -1);
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, delta);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Both URL boxes are 18 high and share the 2048 character limit.
     */
    private class_342 createUrlBox(int x, int y, int fieldWidth, class_2561 hint) {
        class_342 box = new class_342(this.field_22793, x, y, fieldWidth, 18, hint);
        box.method_1880(URL_MAX_LENGTH);
        return box;
    }

    private void switchPage(int newPage) {
        // Captures first because the rebuild recreates the boxes from the stored values.
        captureFields();
        this.page = newPage;
        rememberedPage = newPage;
        this.method_41843();
    }

    /**
     * Runs change between capture and rebuild, so the new widgets reflect both the typed text and
     * the toggled flag.
     */
    private void refresh(Runnable change) {
        captureFields();
        change.run();
        this.method_41843();
    }

    @Override
    public void method_25410(class_310 client, int width, int height) {
        // A resize rebuilds the widgets too, so the typed text is saved before super handles it.
        captureFields();
        super.method_25410(client, width, height);
    }

    private void captureFields() {
        // The boxes are null until the configuration page is first built, for example when the
        // editor opens on the players page.
        if (eventLogoBox != null) {
            this.eventLogoValue = eventLogoBox.method_1882();
        }
        if (targetPlayersBox != null) {
            this.targetPlayersValue = targetPlayersBox.method_1882();
        }
        if (backgroundBox != null) {
            this.backgroundValue = backgroundBox.method_1882();
        }
    }

    private void scrollPlayers(int amount) {
        // Clamped to the range 0 to maxPlayerScroll; an unchanged result skips both the static
        // update and the rebuild.
        int next = Math.max(0, Math.min(maxPlayerScroll(), playerScroll + amount));
        if (next != playerScroll) {
            playerScroll = next;
            rememberedPlayerScroll = next;
            this.method_41843();
        }
    }

    private int maxPlayerScroll() {
        // Zero when five or fewer players exist, so the list never scrolls past a full final page.
        return Math.max(0, players.size() - VISIBLE_PLAYERS);
    }

    /**
     * Flips bypassed locally by matching playerId and changing only the first match, rebuilds so
     * the row label and counts update, then sends the action for that player.
     */
    private void toggleBypass(PlayTimeNetwork.EventScreenPlayerEntry entry) {
        List<PlayTimeNetwork.EventScreenPlayerEntry> updated = new ArrayList<>(players);
        for (int i = 0; i < updated.size(); i++) {
            if (updated.get(i).playerId().equals(entry.playerId())) {
                updated.set(i, new PlayTimeNetwork.EventScreenPlayerEntry(
                        entry.playerId(), entry.name(), !entry.bypassed()));
                break;
            }
        }
        players = List.copyOf(updated);
        this.method_41843();
        PlayTimeNetwork.sendAdminEventScreenPlayerAction(4, entry.playerId());
    }

    private void save() {
        captureFields();
        // Local hide is cleared only when the submitted state is active.
        if (active) {
            EventScreenClientState.resetLocalHide();
        }
        // The editor stays open after saving; the target count is parsed and clamped here, not
        // when typed.
        PlayTimeNetwork.sendAdminEventScreenSubmit(
                active,
                eventLogoValue,
                parseTargetPlayers(),
                backgroundValue,
                soundEnabled,
                animationEnabled);
    }

    private void closeEditor() {
        captureFields();
        // When the server had the screen active, closing opens the waiting screen with the unsaved
        // editor values and the count of non-bypassed players instead of just leaving.
        if (serverActive) {
            EventScreenClientState.resetLocalHide();
            int countedPlayers = (int) players.stream()
                    .filter(entry -> !entry.bypassed()).count();
            EventWaitingScreen.showFromEditor(
                    eventLogoValue,
                    parseTargetPlayers(),
                    backgroundValue,
                    countedPlayers,
                    soundEnabled,
                    animationEnabled);
        } else {
            this.field_22787.method_1507(null);
        }
    }

    private int parseTargetPlayers() {
        try {
            // Clamped to 1 to 9999, so "0" becomes 1; an empty box throws and falls back to 80.
            return Math.max(1, Math.min(9999, Integer.parseInt(targetPlayersValue)));
        } catch (NumberFormatException exception) {
            return 80;
        }
    }

    private void renderPanel(class_332 guiGraphics, int x, int y, int panelWidth) {
        AdminModuleVisuals.renderPanel(
                guiGraphics, x, y, panelWidth, PANEL_HEIGHT, -2909542, -3623286, 52);
        int railWidth = getRailWidth(panelWidth);
        // A one-pixel vertical divider at the rail's right edge, split from the workspace.
        guiGraphics.method_25294(x + railWidth, y + 2, x + railWidth + 1, y + PANEL_HEIGHT - 2, -12499379);
    }

    private void renderEventRail(class_332 guiGraphics, int panelX, int panelY, int railWidth) {
        int centerX = panelX + railWidth / 2;
        guiGraphics.method_25300(this.field_22793, "Evento", centerX, panelY + 25, -986638);
        guiGraphics.method_25300(this.field_22793, active ? "Activo" : "Desactivado", centerX, panelY + 65,
                active ? -7228518 : -4538170);

        // Uses the same parse as save, so an empty target box shows 80 here.
        int target = parseTargetPlayers();
        int counted = (int) players.stream().filter(entry -> !entry.bypassed()).count();
        guiGraphics.method_25300(this.field_22793, "Jugadores", centerX, panelY + 191, -4538170);
        guiGraphics.method_25300(this.field_22793, counted + " / " + target, centerX, panelY + 208, -986638);
    }

    private void renderWorkspaceCard(class_332 graphics, int x, int y, int cardWidth, int cardHeight) {
        AdminModuleVisuals.renderSection(
                graphics, x, y, cardWidth, cardHeight, -2909542);
    }

    private int getRailWidth(int panelWidth) {
        // Two fixed rail widths, switched at a 560 panel width.
        return panelWidth < 560 ? 112 : 138;
    }

    private int getPanelWidth() {
        // Keeps an 8-pixel margin on each side and at least 1 pixel of width.
        int availableWidth = Math.max(1, this.field_22789 - 16);
        return Math.min(PANEL_MAX_WIDTH, availableWidth);
    }

    private int getPanelY() {
        // Centred vertically, but never above 8; a 300-high screen gives (300 - 350) / 2 = -25,
        // which becomes 8, so the bottom overflows instead.
        return Math.max(8, (this.field_22790 - PANEL_HEIGHT) / 2);
    }

    private String trim(String value, int maxChars) {
        // Cut text keeps its limit including the dots: a 100-character message with limit 92
        // becomes 89 characters plus "...".
        return value.length() <= maxChars
                ? value
                : value.substring(0, Math.max(0, maxChars - 3)) + "...";
    }

    /**
     * A player row whose label text is empty; it draws its own name and status and calls
     * toggleBypass for the entry it was built from.
     */
    private class PlayerBypassButton extends class_4185 {
        private final PlayTimeNetwork.EventScreenPlayerEntry entry;

        PlayerBypassButton(int x, int y, int width, int height,
                           PlayTimeNetwork.EventScreenPlayerEntry entry) {
            super(x, y, width, height, class_2561.method_43473(),
                    button -> AdminEventScreenScreen.this.toggleBypass(entry), field_40754);
            this.entry = entry;
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            int x = this.method_46426();
            int y = this.method_46427();
            // Hover intensity is either 1 or 0, taken from method_25367.
            AdminModuleVisuals.renderControlFrame(
                    guiGraphics, x, y, this.method_25368(), this.method_25364(),
                    -12499379, -14144721, this.method_25367() ? 1.0F : 0.0F, this.field_22763);
            guiGraphics.method_51433(
                    AdminEventScreenScreen.this.field_22793,
                    AdminEventScreenScreen.this.trim(entry.name(), 40),
                    x + 10,
                    y + 7,
                    -986638,
                    false);
            // The status is right-aligned by its measured width and coloured by the bypassed flag.
            String status = entry.bypassed() ? "Excluido" : "Incluido";
            guiGraphics.method_51433(
                    AdminEventScreenScreen.this.field_22793,
                    status,
                    x + this.method_25368() - 10 - AdminEventScreenScreen.this.field_22793.method_1727(status),
                    y + 7,
                    entry.bypassed() ? -4538170 : -7228518,
                    false);
        }
    }
}
