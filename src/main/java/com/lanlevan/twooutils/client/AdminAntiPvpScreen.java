/*
 * Builds and draws an admin panel for PvP protection from a snapshot of the enabled flag, the mode
 * flag, player entries, group entries and a status message passed to open. The constructor copies
 * the lists, and method_25426 lays out widgets for the current tab (rules, players or groups)
 * while method_25394 draws the matching text and rows at the same coordinates. Every button turns
 * into an integer action code sent through PlayTimeNetwork, so the screen itself never changes the
 * protection state. The tab and page numbers are kept in static fields, so a fresh instance built
 * from new data reopens where the last one was left.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class AdminAntiPvpScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("Proteccion PvP");
    private static final int PANEL_MAX_WIDTH = 740;
    private static final int PANEL_MAX_HEIGHT = 380;
    private static final int HEADER_HEIGHT = 48;
    private static final int GAP = 6;

    /**
     * Static, so they outlive each instance; the constructor reads them and switchTab,
     * changePlayerPage, changeGroupPage and the init methods write them.
     */
    private static int rememberedTab;
    private static int rememberedPlayerPage;
    private static int rememberedGroupPage;

    private final boolean enabled;
    private final boolean groupMode;
    private final List<PlayTimeNetwork.AntiPvpPlayerEntry> players;
    private final List<PlayTimeNetwork.AntiPvpGroupEntry> groups;
    private final String message;
    private int tab;
    private int playerPage;
    private int groupPage;
    private class_342 groupNameBox;

    private AdminAntiPvpScreen(boolean enabled, boolean groupMode,
            List<PlayTimeNetwork.AntiPvpPlayerEntry> players,
            List<PlayTimeNetwork.AntiPvpGroupEntry> groups,
            String message) {
        super(TITLE);
        this.enabled = enabled;
        this.groupMode = groupMode;
        this.players = List.copyOf(players);
        this.groups = List.copyOf(groups);
        // A null message becomes empty, so the isBlank check in method_25394 and isError never see
        // null.
        this.message = message == null ? "" : message;
        // Clamps the remembered tab to 0..2, so the else branch in method_25394 only ever handles
        // tab 2.
        this.tab = Math.max(0, Math.min(2, rememberedTab));
        // Pages are not clamped here because the row count depends on the screen size; initPlayers
        // and initGroups clamp them when widgets are built.
        this.playerPage = rememberedPlayerPage;
        this.groupPage = rememberedGroupPage;
    }

    /**
     * Builds a new instance from the given data and passes it to method_1507, so each refresh from
     * the network replaces the screen rather than updating it.
     */
    public static void open(boolean enabled, boolean groupMode,
            List<PlayTimeNetwork.AntiPvpPlayerEntry> players,
            List<PlayTimeNetwork.AntiPvpGroupEntry> groups,
            String message) {
        class_310.method_1551().method_1507(
                new AdminAntiPvpScreen(enabled, groupMode, players, groups, message));
    }

    /**
     * Lays out the two top toggles, the three tab buttons, the widgets of the current tab and
     * three footer buttons; its coordinate formulas are repeated in method_25394 and must change
     * together.
     */
    @Override
    protected void method_25426() {
        int panelX = panelX();
        int panelY = panelY();
        int panelWidth = panelWidth();
        // With a window 600 wide, panelWidth is 592, railWidth is 142 (592 is at least 570), and
        // contentWidth is 592 - 142 - 32 = 418.
        int railWidth = railWidth(panelWidth);
        int contentX = panelX + railWidth + 16;
        int contentWidth = panelWidth - railWidth - 32;
        int controlY = panelY + HEADER_HEIGHT + 12;
        // Two controls share the row with one GAP between them: (418 - 6) / 2 = 206 each.
        int controlWidth = (contentWidth - GAP) / 2;

        // The enable toggle sends action 0 and the mode toggle sends action 1, neither with a
        // player or group name.
        method_37063(new AntiPvpButton(contentX, controlY, controlWidth, 22,
                class_2561.method_43470(enabled ? "PROTECCION: ACTIVADA" : "PROTECCION: DESACTIVADA"),
                button -> send(0, null, ""), enabled ? Style.SUCCESS : Style.DANGER, enabled));
        method_37063(new AntiPvpButton(contentX + controlWidth + GAP, controlY,
                controlWidth, 22,
                class_2561.method_43470(groupMode ? "MODO: GRUPOS" : "MODO: GLOBAL"),
                button -> send(1, null, ""), groupMode ? Style.WARNING : Style.NORMAL, true));

        // Tabs are stacked 31 pixels apart in the left rail below the header area.
        int tabY = panelY + 146;
        int tabWidth = railWidth - 24;
        addTab(panelX + 12, tabY, tabWidth, 0, "REGLAS");
        addTab(panelX + 12, tabY + 31, tabWidth, 1, "JUGADORES");
        addTab(panelX + 12, tabY + 62, tabWidth, 2, "GRUPOS");

        // The rules tab adds no widgets of its own; its cards are only drawn.
        if (tab == 1) {
            initPlayers(contentX, contentWidth, panelY);
        } else if (tab == 2) {
            initGroups(contentX, contentWidth, panelY);
        }

        int footerY = footerY();
        // With contentWidth 418, (418 - 12) / 3 = 135 is capped to 110, and the leftover (418 -
        // 330) / 2 = 44 becomes the gap, so the third button ends flush with the content edge.
        int footerButtonWidth = Math.min(110, Math.max(72, (contentWidth - GAP * 2) / 3));
        int footerGap = (contentWidth - footerButtonWidth * 3) / 2;
        method_37063(new AntiPvpButton(contentX, footerY, footerButtonWidth, 22,
                class_2561.method_43470("Actualizar"), button -> send(6, null, ""),
                Style.NORMAL, false));
        method_37063(new AntiPvpButton(contentX + footerButtonWidth + footerGap, footerY,
                footerButtonWidth, 22, class_2561.method_43470("Volver"),
                button -> PlayTimeNetwork.sendAdminPanelAction(20), Style.NORMAL, false));
        method_37063(new AntiPvpButton(contentX + (footerButtonWidth + footerGap) * 2,
                footerY, footerButtonWidth, 22, class_2561.method_43470("Cerrar"),
                button -> field_22787.method_1507(null), Style.DANGER, false));
    }

    /**
     * Adds the bypass and group buttons for one page of players plus page navigation; the name
     * column is left empty here because renderPlayers draws it at the same row positions.
     */
    private void initPlayers(int contentX, int contentWidth, int panelY) {
        int rowY = panelY + 106;
        int rows = visibleRows();
        // Pulls a remembered page back into range, e.g. after the player list shrank or the window
        // got smaller, and stores the clamped value back.
        playerPage = Math.min(playerPage, maxPlayerPage());
        rememberedPlayerPage = playerPage;
        int first = playerPage * rows;
        int groupWidth = Math.min(180, Math.max(105, contentWidth / 3));
        int bypassWidth = Math.min(108, Math.max(76, contentWidth / 5));
        // For contentWidth 418: group 139, bypass 83, name 418 - 139 - 83 - 12 = 184; the 62 floor
        // keeps the name column usable on narrow panels.
        int nameWidth = Math.max(62, contentWidth - groupWidth - bypassWidth - GAP * 2);
        for (int i = 0; i < rows && first + i < players.size(); i++) {
            PlayTimeNetwork.AntiPvpPlayerEntry entry = players.get(first + i);
            int y = rowY + i * 29;
            // Each row captures its own entry, so the button sends action 2 with that player's id.
            method_37063(new AntiPvpButton(contentX + nameWidth + GAP, y, bypassWidth, 23,
                    class_2561.method_43470(entry.bypassed() ? "BYPASS: SI" : "BYPASS: NO"),
                    button -> send(2, entry.playerId(), ""),
                    entry.bypassed() ? Style.WARNING : Style.NORMAL, entry.bypassed()));
            AntiPvpButton groupButton = new AntiPvpButton(
                    contentX + nameWidth + bypassWidth + GAP * 2, y, groupWidth, 23,
                    class_2561.method_43470(entry.group().isBlank()
                            ? "GRUPO: SIN GRUPO" : "GRUPO: " + entry.group()),
                    button -> send(3, entry.playerId(), ""),
                    entry.group().isBlank() ? Style.NORMAL : Style.SUCCESS,
                    !entry.group().isBlank());
            // Assigning a group (action 3) makes no sense with no groups, so the button is turned
            // off and draws greyed.
            groupButton.field_22763 = !groups.isEmpty();
            method_37063(groupButton);
        }

        // Navigation sits 27 pixels above the footer; visibleRows subtracts 31 so rows stop before
        // it.
        int navY = footerY() - 27;
        AntiPvpButton previous = new AntiPvpButton(contentX, navY, 94, 20,
                class_2561.method_43470("< Anterior"), button -> changePlayerPage(-1),
                Style.NORMAL, false);
        previous.field_22763 = playerPage > 0;
        method_37063(previous);

        AntiPvpButton next = new AntiPvpButton(contentX + contentWidth - 94, navY, 94, 20,
                class_2561.method_43470("Siguiente >"), button -> changePlayerPage(1),
                Style.NORMAL, false);
        next.field_22763 = playerPage < maxPlayerPage();
        method_37063(next);
    }

    /**
     * Adds the new-group name field, its create button, one delete button per visible group and
     * page navigation; group names and member counts are drawn separately by renderGroups.
     */
    private void initGroups(int contentX, int contentWidth, int panelY) {
        int fieldY = panelY + 106;
        int createWidth = Math.min(110, Math.max(82, contentWidth / 5));
        groupNameBox = new class_342(field_22793, contentX, fieldY,
                contentWidth - createWidth - GAP, 22, class_2561.method_43470("Nombre del grupo"));
        groupNameBox.method_1880(24);
        groupNameBox.method_47404(class_2561.method_43470("Nombre del nuevo grupo"));
        method_37063(groupNameBox);
        method_37063(new AntiPvpButton(contentX + contentWidth - createWidth, fieldY,
                createWidth, 22, class_2561.method_43470("Crear grupo"), button -> createGroup(),
                Style.SUCCESS, false));

        int rows = visibleGroupRows();
        groupPage = Math.min(groupPage, maxGroupPage());
        rememberedGroupPage = groupPage;
        int first = groupPage * rows;
        // 32 pixels below the field, giving panelY + 138, the same row origin renderGroups and
        // visibleGroupRows use.
        int rowY = fieldY + 32;
        for (int i = 0; i < rows && first + i < groups.size(); i++) {
            PlayTimeNetwork.AntiPvpGroupEntry entry = groups.get(first + i);
            int y = rowY + i * 29;
            // Deletion is keyed by group name as action 5, with no player id.
            method_37063(new AntiPvpButton(contentX + contentWidth - 92, y, 92, 23,
                    class_2561.method_43470("Eliminar"),
                    button -> send(5, null, entry.name()), Style.DANGER, false));
        }

        int navY = footerY() - 27;
        AntiPvpButton previous = new AntiPvpButton(contentX, navY, 94, 20,
                class_2561.method_43470("< Anterior"), button -> changeGroupPage(-1),
                Style.NORMAL, false);
        previous.field_22763 = groupPage > 0;
        method_37063(previous);

        AntiPvpButton next = new AntiPvpButton(contentX + contentWidth - 94, navY, 94, 20,
                class_2561.method_43470("Siguiente >"), button -> changeGroupPage(1),
                Style.NORMAL, false);
        next.field_22763 = groupPage < maxGroupPage();
        method_37063(next);
    }

    @Override
    public void method_25393() {
        if (groupNameBox != null) {
        }
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Draws backdrop, panel, rail, content section, title and status line, then the body for the
     * current tab and the message, and only then calls super so widgets are drawn over the row
     * backgrounds.
     */
    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackgroundDesign(guiGraphics);
        int panelX = panelX();
        int panelY = panelY();
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int railWidth = railWidth(panelWidth);
        int contentX = panelX + railWidth + 16;
        int contentWidth = panelWidth - railWidth - 32;
        renderPanel(guiGraphics, panelX, panelY, panelWidth, panelHeight);
        renderProtectionRail(guiGraphics, panelX, panelY, railWidth, panelHeight);
        AdminModuleVisuals.renderSection(guiGraphics, contentX - 8, panelY + 94,
                contentWidth + 16, panelHeight - 148, -6768943);
        guiGraphics.method_27534(field_22793, TITLE, contentX + contentWidth / 2,
                panelY + 12, -986638);
        guiGraphics.method_25300(field_22793, enabled
                        ? (groupMode ? "Fuego amigo bloqueado por grupos"
                                : "Combate entre jugadores bloqueado")
                        : "Proteccion preparada, actualmente inactiva",
                contentX + contentWidth / 2, panelY + 30,
                enabled ? -7228518 : -2909542);

        // Tab is clamped to 0..2 in the constructor, so this else is the groups tab.
        if (tab == 0) {
            renderRules(guiGraphics, contentX, contentWidth, panelY);
        } else if (tab == 1) {
            renderPlayers(guiGraphics, contentX, contentWidth, panelY);
        } else {
            renderGroups(guiGraphics, contentX, contentWidth, panelY);
        }
        // The message is cut to the content width and coloured by isError, sitting between the
        // page label and the footer.
        if (!message.isBlank()) {
            guiGraphics.method_25300(field_22793, fit(message, contentWidth),
                    contentX + contentWidth / 2, footerY() - 14,
                    isError(message) ? -2909542 : -3754612);
        }
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Below a 300-pixel panel each rule becomes a one-line card (23 high, 4 apart) with the text
     * beside the title; otherwise cards are 40 high with the text under the title.
     */
    private void renderRules(class_332 guiGraphics, int x, int contentWidth, int panelY) {
        boolean compact = panelHeight() < 300;
        int y = panelY + (compact ? 102 : 110);
        int cardHeight = compact ? 23 : 40;
        int cardGap = compact ? 4 : 8;
        drawRule(guiGraphics, x, y, contentWidth, cardHeight, compact, "GLOBAL",
                "Bloquea cualquier da\u00f1o entre jugadores. Ideal para eventos sin equipos.",
                -6768943);
        drawRule(guiGraphics, x, y + cardHeight + cardGap, contentWidth, cardHeight, compact,
                "GRUPOS", "Bloquea el fuego amigo. Los grupos distintos pueden combatir.",
                -3754612);
        drawRule(guiGraphics, x, y + (cardHeight + cardGap) * 2, contentWidth, cardHeight,
                compact, "BYPASS UNILATERAL",
                "El bypass puede atacar a todos; nadie sin bypass puede atacarle.",
                -2909542);
        if (!compact) {
            // With a full panel at 380 high, footerY - 38 is panelY + 314, and y + 150 is panelY +
            // 260, so the smaller value keeps the line above the footer.
            int protectedY = Math.min(footerY() - 38, y + 150);
            guiGraphics.method_25300(field_22793, "Jugadores sin grupo: protegidos",
                    x + contentWidth / 2, protectedY, -7228518);
        }
    }

    /**
     * Fills the card, paints a 4-pixel accent strip at its left edge, then draws the title and a
     * body cut by fit.
     */
    private void drawRule(class_332 graphics, int x, int y, int width, int cardHeight,
            boolean compact, String title, String body, int accent) {
        graphics.method_25294(x, y, x + width, y + cardHeight, -12499379);
        graphics.method_25294(x, y, x + 4, y + cardHeight, accent);
        graphics.method_51433(field_22793, title, x + 12, y + (compact ? 7 : 6), accent, false);
        if (compact) {
            // In compact mode the body starts 8 pixels after the title's measured end; the
            // Math.max(1, ...) keeps fit from getting a zero or negative width.
            int bodyX = x + 20 + field_22793.method_1727(title);
            graphics.method_51433(field_22793, fit(body, Math.max(1, x + width - bodyX - 8)),
                    bodyX, y + 7, -4538170, false);
        } else {
            graphics.method_51433(field_22793, fit(body, width - 24), x + 12, y + 22,
                    -4538170, false);
        }
    }

    /**
     * Draws the name column next to the buttons made by initPlayers, using the same rowY, 29-pixel
     * step and column widths, so these formulas must match.
     */
    private void renderPlayers(class_332 guiGraphics, int x, int contentWidth, int panelY) {
        int rows = visibleRows();
        int first = playerPage * rows;
        int rowY = panelY + 106;
        int groupWidth = Math.min(180, Math.max(105, contentWidth / 3));
        int bypassWidth = Math.min(108, Math.max(76, contentWidth / 5));
        int nameWidth = Math.max(62, contentWidth - groupWidth - bypassWidth - GAP * 2);
        // Returns before the page label, so an empty list shows only the hint.
        if (players.isEmpty()) {
            guiGraphics.method_25300(field_22793, "Todavia no hay jugadores conocidos",
                    x + contentWidth / 2, rowY + 35, -4538170);
            return;
        }
        for (int i = 0; i < rows && first + i < players.size(); i++) {
            PlayTimeNetwork.AntiPvpPlayerEntry entry = players.get(first + i);
            int y = rowY + i * 29;
            guiGraphics.method_25294(x, y, x + nameWidth, y + 23,
                    i % 2 == 0 ? -12499379 : -12499379);
            guiGraphics.method_25294(x, y, x + 4, y + 23,
                    entry.online() ? -7228518 : -4538170);
            guiGraphics.method_51433(field_22793, fit(entry.name(), nameWidth - 20), x + 11,
                    y + 4, entry.online() ? -986638 : -4538170, false);
            guiGraphics.method_51433(field_22793, entry.online() ? "ONLINE" : "OFFLINE", x + 11,
                    y + 14, entry.online() ? -7228518 : -4538170, false);
        }
        // Pages are shown one-based: with 15 players and 7 rows, maxPlayerPage is 2, so the label
        // reads from 1/3 to 3/3.
        guiGraphics.method_25300(field_22793,
                "Pagina " + (playerPage + 1) + "/" + (maxPlayerPage() + 1),
                x + contentWidth / 2, footerY() - 22, -4538170);
    }

    /**
     * Draws each group's name and member count to the left of the delete buttons created by
     * initGroups.
     */
    private void renderGroups(class_332 guiGraphics, int x, int contentWidth, int panelY) {
        int rows = visibleGroupRows();
        int first = groupPage * rows;
        int rowY = panelY + 138;
        if (groups.isEmpty()) {
            guiGraphics.method_25300(field_22793, "Crea el primer grupo para usar el modo equipos",
                    x + contentWidth / 2, rowY + 30, -4538170);
            return;
        }
        for (int i = 0; i < rows && first + i < groups.size(); i++) {
            PlayTimeNetwork.AntiPvpGroupEntry entry = groups.get(first + i);
            int y = rowY + i * 29;
            guiGraphics.method_25294(x, y, x + contentWidth - 98, y + 23,
                    i % 2 == 0 ? -12499379 : -12499379);
            guiGraphics.method_25294(x, y, x + 4, y + 23, -6768943);
            // Leaves 190 pixels to the right for the member count and the 92-wide delete button.
            guiGraphics.method_51433(field_22793, fit(entry.name(), contentWidth - 190),
                    x + 11, y + 7, -986638, false);
            String members = entry.members() + " miembro(s)";
            // Right-aligns the count so it ends at contentWidth - 108, just before the row fill
            // ends at contentWidth - 98.
            guiGraphics.method_51433(field_22793, members,
                    x + contentWidth - 108 - field_22793.method_1727(members),
                    y + 7, -4538170, false);
        }
        guiGraphics.method_25300(field_22793,
                "Pagina " + (groupPage + 1) + "/" + (maxGroupPage() + 1),
                x + contentWidth / 2, footerY() - 22, -4538170);
    }

    /**
     * On the players or groups tab any vertical scroll turns the page (negative delta moves
     * forward) and is consumed; other tabs fall through to super.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double delta) {
        if (tab == 1 && delta != 0.0) {
            changePlayerPage(delta < 0.0 ? 1 : -1);
            return true;
        }
        if (tab == 2 && delta != 0.0) {
            changeGroupPage(delta < 0.0 ? 1 : -1);
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, delta);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * The tab matching the current one is built as selected, which AntiPvpButton passes on as a
     * 1.0 value to renderControlFrame.
     */
    private void addTab(int x, int y, int buttonWidth, int targetTab, String label) {
        method_37063(new AntiPvpButton(x, y, buttonWidth, 22,
                class_2561.method_43470(label), button -> switchTab(targetTab),
                Style.NORMAL, tab == targetTab));
    }

    /**
     * Writes the static too, so screens reopened by open come back to the same tab.
     */
    private void switchTab(int targetTab) {
        tab = targetTab;
        rememberedTab = targetTab;
        method_41843();
    }

    /**
     * The name is trimmed and blank input sends nothing; when no field exists (not on the groups
     * tab) it counts as empty.
     */
    private void createGroup() {
        String name = groupNameBox == null ? "" : groupNameBox.method_1882().trim();
        if (!name.isBlank()) {
            send(4, null, name);
        }
    }

    /**
     * Every screen action goes through here; the player id is null for non-player actions and the
     * group name is empty unless creating or deleting.
     */
    private void send(int action, UUID playerId, String groupName) {
        PlayTimeNetwork.sendAdminAntiPvpAction(action, playerId, groupName);
    }

    /**
     * Clamps to 0..maxPlayerPage and only calls method_41843 when the page really changes, so
     * scrolling past either end does nothing.
     */
    private void changePlayerPage(int amount) {
        int next = Math.max(0, Math.min(maxPlayerPage(), playerPage + amount));
        if (next != playerPage) {
            playerPage = next;
            rememberedPlayerPage = next;
            method_41843();
        }
    }

    private void changeGroupPage(int amount) {
        int next = Math.max(0, Math.min(maxGroupPage(), groupPage + amount));
        if (next != groupPage) {
            groupPage = next;
            rememberedGroupPage = next;
            method_41843();
        }
    }

    /**
     * For a full 380-high panel footerY is panelY + 352, giving (352 - 106 - 31) / 29 = 7 rows; at
     * least 1 on tiny windows.
     */
    private int visibleRows() {
        return Math.max(1, (footerY() - (panelY() + 106) - 31) / 29);
    }

    private int visibleGroupRows() {
        return Math.max(1, (footerY() - (panelY() + 138) - 31) / 29);
    }

    /**
     * An empty list still has page 0; with 7 rows, 7 players give (7 - 1) / 7 = 0 and 8 players
     * give 1.
     */
    private int maxPlayerPage() {
        return players.isEmpty() ? 0 : (players.size() - 1) / visibleRows();
    }

    private int maxGroupPage() {
        return groups.isEmpty() ? 0 : (groups.size() - 1) / visibleGroupRows();
    }

    /**
     * Leaves 4 pixels on each side and caps at 740; Math.max(1, ...) keeps width positive before
     * the window has a size.
     */
    private int panelWidth() {
        return Math.min(PANEL_MAX_WIDTH, Math.max(1, field_22789 - 8));
    }

    private int panelHeight() {
        return Math.min(PANEL_MAX_HEIGHT, Math.max(1, field_22790 - 4));
    }

    /**
     * Centres the panel; Math.max(0, ...) pins it to the left edge if the window is smaller than
     * the panel.
     */
    private int panelX() {
        return Math.max(0, (field_22789 - panelWidth()) / 2);
    }

    private int panelY() {
        return Math.max(0, (field_22790 - panelHeight()) / 2);
    }

    /**
     * The footer row is 28 pixels above the panel bottom; navigation, page labels, messages and
     * row counts are all measured from it.
     */
    private int footerY() {
        return panelY() + panelHeight() - 28;
    }

    private void renderBackgroundDesign(class_332 graphics) {
        AdminModuleVisuals.renderBackdrop(graphics, field_22789, field_22790, -6768943, 20);
    }

    /**
     * Adds a 1-pixel divider line between the rail and the content area.
     */
    private void renderPanel(class_332 graphics, int x, int y, int panelWidth, int panelHeight) {
        AdminModuleVisuals.renderPanel(graphics, x, y, panelWidth, panelHeight,
                -6768943, -2909542, HEADER_HEIGHT);
        int railWidth = railWidth(panelWidth);
        graphics.method_25294(x + railWidth, y + 2, x + railWidth + 1,
                y + panelHeight - 2, -12499379);
    }

    /**
     * Narrow panels (under 570) get a 112-wide rail, wider ones 142, which also decides the tab
     * width and contentX.
     */
    private int railWidth(int panelWidth) {
        return panelWidth < 570 ? 112 : 142;
    }

    private void renderProtectionRail(class_332 graphics, int panelX, int panelY,
            int railWidth, int panelHeight) {
        int centerX = panelX + railWidth / 2;
        graphics.method_25300(field_22793, "Proteccion", centerX, panelY + 61, -986638);
        graphics.method_25300(field_22793, enabled ? "Activada" : "Desactivada", centerX,
                panelY + 77, enabled ? -7228518 : -4538170);
        // Mode and counts sit in the lower rail, under the tabs, and are only drawn when the panel
        // is at least 320 high.
        if (panelHeight >= 320) {
            graphics.method_25300(field_22793, groupMode ? "Por grupos" : "Global", centerX,
                    panelY + panelHeight - 48, -4538170);
            graphics.method_25300(field_22793, players.size() + " jugadores", centerX,
                    panelY + panelHeight - 32, -4538170);
            graphics.method_25300(field_22793, groups.size() + " grupos", centerX,
                    panelY + panelHeight - 19, -4538170);
        }
    }

    /**
     * If the text is too wide it drops trailing characters until text plus "..." fits, e.g. a name
     * exactly one character too wide keeps all but its last few characters; if nothing fits only
     * "..." is returned.
     */
    private String fit(String value, int pixelWidth) {
        String safe = value == null ? "" : value;
        if (field_22793.method_1727(safe) <= pixelWidth) {
            return safe;
        }
        String suffix = "...";
        int length = safe.length();
        while (length > 0 && field_22793.method_1727(safe.substring(0, length) + suffix) > pixelWidth) {
            length--;
        }
        return length == 0 ? suffix : safe.substring(0, length) + suffix;
    }

    /**
     * Messages starting with these prefixes get the error colour; all others use the status
     * colour.
     */
    private static boolean isError(String value) {
        return value.startsWith("No ") || value.startsWith("El grupo")
                || value.startsWith("Accion");
    }

    /**
     * Picks the label colour in AntiPvpButton; a turned-off button ignores it.
     */
    private enum Style {
        NORMAL,
        SUCCESS,
        WARNING,
        DANGER
    }

    /**
     * Button drawn through AdminModuleVisuals with a colour from its Style and a centred label
     * that is cut to fit.
     */
    private static final class AntiPvpButton extends class_4185 {
        private final Style style;
        private final boolean selected;

        private AntiPvpButton(int x, int y, int width, int height, class_2561 text,
                class_4185.class_4241 onPress, Style style, boolean selected) {
            super(x, y, width, height, text, onPress, field_40754);
            this.style = style;
            this.selected = selected;
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            class_310 minecraft = class_310.method_1551();
            class_327 font = minecraft.field_1772;
            AdminModuleVisuals.renderControlFrame(guiGraphics, method_46426(), method_46427(), method_25368(),
                    method_25364(), -12499379, -14144721,
                    selected || method_25367() ? 1.0F : 0.0F, field_22763);
            // When field_22763 is false the style is ignored and one grey colour is used, which is
            // how disabled navigation and group buttons look.
            int color = !field_22763 ? -8025198 : (switch (style) {
                case SUCCESS -> -7228518;
                case WARNING -> -3754612;
                case DANGER -> -2909542;
                default -> -986638;
            });
            String label = method_25369().getString();
            // Labels wider than the button minus 8 pixels are cut to the room left after "..." and
            // then get "..." appended.
            if (font.method_1727(label) > method_25368() - 8) {
                label = font.method_27523(label, Math.max(1, method_25368() - 8 - font.method_1727("...")))
                        + "...";
            }
            guiGraphics.method_25300(font, label, method_46426() + method_25368() / 2,
                    method_46427() + (method_25364() - 8) / 2, color);
        }
    }
}
