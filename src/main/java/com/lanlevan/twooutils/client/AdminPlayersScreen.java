/*
 * Shows an admin roster of player entries in pages, lets the admin pick one row, and sends
 * moderation actions for that player through PlayTimeNetwork.sendAdminPlayerAction along with the
 * typed reason. method_25426 lays out the row buttons, reason box, action buttons and paging, back
 * and close buttons from the current page and selectedPlayerId. select and changePage update that
 * state and then call method_41843. method_25394 recomputes the same panel geometry each frame to
 * draw the frame, inspector and page counter, so the two methods must change together. Entries are
 * fixed for the life of an instance, so a refreshed roster needs a new screen through open.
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

/**
 * State that must outlive each pass through method_25426 is page, selectedPlayerId and the text in
 * reasonBox; entries and message are set only by the constructor.
 */
public class AdminPlayersScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("Jugadores");
    private static final int PANEL_MAX_WIDTH = 780;
    private static final int PANEL_MIN_WIDTH = 520;
    private static final int PANEL_MAX_HEIGHT = 430;
    private static final int PANEL_MIN_HEIGHT = 360;
    /**
     * Vertical pitch of the player rows: each row button is 28 tall, which leaves 6 pixels between
     * rows, and pageSize divides the free height by this value.
     */
    private static final int ROW_HEIGHT = 34;

    private final List<PlayTimeNetwork.AdminPlayerEntry> entries;
    private final String message;
    private int page;
    /**
     * Null means no player is picked; it drives the field_22763 flag of the five action buttons,
     * the inspector content and the right section's accent colour.
     */
    private UUID selectedPlayerId;
    private class_342 reasonBox;

    public AdminPlayersScreen(List<PlayTimeNetwork.AdminPlayerEntry> entries, String message) {
        super(TITLE);
        // List.copyOf takes a snapshot, so later changes to the caller's list do not reach this
        // roster; it throws NullPointerException on a null list or null elements.
        this.entries = List.copyOf(entries);
        this.message = message == null ? "" : message;
    }

    /**
     * Builds the screen from a fresh roster and passes it to method_1507 on the class_310 instance
     * returned by method_1551.
     */
    public static void open(List<PlayTimeNetwork.AdminPlayerEntry> entries, String message) {
        class_310.method_1551().method_1507(new AdminPlayersScreen(entries, message));
    }

    @Override
    protected void method_25426() {
        int panelW = panelWidth();
        int panelH = panelHeight();
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = panelY(panelH);
        int contentX = panelX + 24;
        int contentY = panelY + 76;
        int contentW = panelW - 48;
        // The left column gets 43% of the content width but never less than 205, and the inspector
        // column takes the rest after a 12 pixel gap. Example: panelW 780 gives contentW 732,
        // leftW 314 and rightW 406; panelW 520 gives 202, raised to 205, and rightW 255.
        int leftW = Math.max(205, contentW * 43 / 100);
        int rightX = contentX + leftW + 12;
        int rightW = contentW - leftW - 12;
        int pageSize = pageSize(panelH);
        // Clamps a page carried over from an earlier layout so it never points past the last page
        // if the page size is now smaller.
        this.page = Math.min(this.page, this.maxPage(pageSize));
        int firstRowY = contentY + 34;
        int start = page * pageSize;

        for (int i = 0; i < pageSize; i++) {
            int index = start + i;
            if (index >= this.entries.size()) {
                break;
            }
            PlayTimeNetwork.AdminPlayerEntry entry = this.entries.get(index);
            // Each row captures its own entry, so pressing it selects that player's id; whether
            // the row is drawn as selected is fixed here from selectedPlayerId.
            this.method_37063(new PlayerRowButton(
                    contentX + 8,
                    firstRowY + i * ROW_HEIGHT,
                    leftW - 16,
                    28,
                    entry,
                    entry.playerId().equals(this.selectedPlayerId),
                    button -> this.select(entry.playerId())
            ));
        }

        // When method_25426 runs again on this instance, reasonBox still holds the previous box,
        // so its text is copied into the new one and paging or selecting keeps the typed reason.
        String currentReason = this.reasonBox == null ? "" : this.reasonBox.method_1882();
        this.reasonBox = new class_342(
                this.field_22793,
                rightX + 10,
                contentY + 94,
                rightW - 20,
                18,
                class_2561.method_43470("Motivo de moderacion")
        );
        // Caps the reason at 256 characters; this same text goes out with every player action.
        this.reasonBox.method_1880(256);
        this.reasonBox.method_47404(class_2561.method_43470("Escribe el motivo del warn, kick o ban..."));
        this.reasonBox.method_1852(currentReason);
        this.method_37063(this.reasonBox);

        int actionX = rightX + 10;
        int actionW = rightW - 20;
        // Three equal buttons with two 6 pixel gaps: actionW 386 gives threeW 124 at offsets 0,
        // 130 and 260. They send codes 3 for inventory, 4 for Ender Chest and 0 for the global
        // warning.
        int threeW = (actionW - 12) / 3;
        class_4185 invView = this.method_37063(new AdminSimpleButton(
                actionX,
                contentY + 124,
                threeW,
                22,
                class_2561.method_43470("Ver inventario"),
                button -> this.sendSelected(3),
                false
        ));
        class_4185 enderView = this.method_37063(new AdminSimpleButton(
                actionX + threeW + 6,
                contentY + 124,
                threeW,
                22,
                class_2561.method_43470("Ver Ender Chest"),
                button -> this.sendSelected(4),
                false
        ));
        class_4185 warn = this.method_37063(new AdminSimpleButton(
                actionX + (threeW + 6) * 2,
                contentY + 124,
                threeW,
                22,
                class_2561.method_43470("Advertir global"),
                button -> this.sendSelected(0),
                false
        ));
        // The second row splits the width around one 6 pixel gap. Kick sends 1 and ban sends 2,
        // and these two are the only action buttons that pass true as the last argument.
        int twoW = (actionW - 6) / 2;
        class_4185 kick = this.method_37063(new AdminSimpleButton(
                actionX,
                contentY + 154,
                twoW,
                22,
                class_2561.method_43470("Expulsar"),
                button -> this.sendSelected(1),
                true
        ));
        class_4185 ban = this.method_37063(new AdminSimpleButton(
                actionX + twoW + 6,
                contentY + 154,
                twoW,
                22,
                class_2561.method_43470("Banear"),
                button -> this.sendSelected(2),
                true
        ));

        // Each of the five action buttons gets field_22763 equal to whether a player is selected;
        // sendSelected also returns early when nothing is selected.
        boolean hasSelection = this.selectedPlayerId != null;
        invView.field_22763 = hasSelection;
        enderView.field_22763 = hasSelection;
        warn.field_22763 = hasSelection;
        kick.field_22763 = hasSelection;
        ban.field_22763 = hasSelection;

        AdminSimpleButton prev = new AdminSimpleButton(
                contentX,
                panelY + panelH - 34,
                82,
                20,
                class_2561.method_43470("Anterior"),
                button -> this.changePage(-1),
                false
        );
        // Previous is flagged only away from the first page and Next only before maxPage, which
        // are the same bounds changePage clamps to.
        prev.field_22763 = this.page > 0;
        this.method_37063(prev);
        AdminSimpleButton next = new AdminSimpleButton(
                contentX + 90,
                panelY + panelH - 34,
                82,
                20,
                class_2561.method_43470("Siguiente"),
                button -> this.changePage(1),
                false
        );
        next.field_22763 = this.page < this.maxPage(pageSize);
        this.method_37063(next);
        // Volver sends panel action 20 to the server instead of changing screens locally, while
        // Cerrar passes null to method_1507.
        this.method_37063(new AdminSimpleButton(
                panelX + panelW - 222,
                panelY + panelH - 34,
                94,
                20,
                class_2561.method_43470("Volver"),
                button -> PlayTimeNetwork.sendAdminPanelAction(20),
                false
        ));
        this.method_37063(new AdminSimpleButton(
                panelX + panelW - 120,
                panelY + panelH - 34,
                94,
                20,
                class_2561.method_43470("Cerrar"),
                button -> this.field_22787.method_1507(null),
                false
        ));
    }

    @Override
    public void method_25393() {
        if (this.reasonBox != null) {
        }
    }

    /**
     * Left empty; the backdrop is drawn by AdminModuleVisuals.renderBackdrop at the start of
     * method_25394 instead.
     */
    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        AdminModuleVisuals.renderBackdrop(guiGraphics, this.field_22789, this.field_22790, 0xFF91B39A, 2);

        // Same geometry as method_25426, recomputed each frame; a change here must be mirrored
        // there or the drawn sections will not line up with the buttons.
        int panelW = panelWidth();
        int panelH = panelHeight();
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = panelY(panelH);
        int contentX = panelX + 24;
        int contentY = panelY + 76;
        int contentW = panelW - 48;
        int leftW = Math.max(205, contentW * 43 / 100);
        int rightX = contentX + leftW + 12;
        int rightW = contentW - leftW - 12;
        this.renderPanel(guiGraphics, panelX, panelY, panelW, panelH);
        guiGraphics.method_51439(this.field_22793, TITLE, panelX + 24, panelY + 15, 0xFFF0F1F2, true);
        guiGraphics.method_51433(this.field_22793, "ROSTER Y MODERACION EN TIEMPO REAL", panelX + 24, panelY + 35, 0xFF98B6D1, false);
        // Singular only for exactly one entry, so zero also uses the plural. The badge is
        // right-aligned by subtracting its measured width from the panel's right edge minus 24.
        String badge = this.entries.size() + (this.entries.size() == 1 ? " JUGADOR ONLINE" : " JUGADORES ONLINE");
        guiGraphics.method_51433(
                this.field_22793,
                badge,
                panelX + panelW - 24 - this.field_22793.method_1727(badge),
                panelY + 25,
                0xFF91B39A,
                false
        );
        if (!this.message.isEmpty()) {
            guiGraphics.method_51433(this.field_22793, this.trim(this.message, panelW - 48), panelX + 24, panelY + 54, 0xFFC6B58C, false);
        }
        // Sections run from contentY, which is panelY + 76, down to 48 pixels above the panel
        // bottom, leaving room for the footer buttons at panelH - 34.
        int sectionH = panelH - 124;
        AdminModuleVisuals.renderSection(guiGraphics, contentX, contentY, leftW, sectionH, 0xFF98B6D1);
        AdminModuleVisuals.renderSection(guiGraphics, rightX, contentY, rightW, sectionH, this.selectedPlayerId == null ? 0xFF98B6D1 : 0xFF91B39A);
        guiGraphics.method_51433(this.field_22793, "JUGADORES", contentX + 10, contentY + 10, 0xFF98B6D1, false);
        guiGraphics.method_51433(this.field_22793, "Selecciona una fila para abrir el inspector.", contentX + 10, contentY + 22, 0xFFBAC0C6, false);

        this.renderInspector(guiGraphics, rightX, contentY, rightW);
        if (this.entries.isEmpty()) {
            guiGraphics.method_25300(this.field_22793, "No hay jugadores conectados.", contentX + leftW / 2, contentY + sectionH / 2, 0xFF98B6D1);
        }
        // The counter is one-based: 15 entries at a page size of 7 give maxPage 2, so it reads 1/3
        // up to 3/3. An empty roster shows 1/1.
        String pageText = (this.page + 1) + "/" + (this.maxPage(this.pageSize(panelH)) + 1);
        guiGraphics.method_51433(
                this.field_22793,
                pageText,
                contentX + leftW - 10 - this.field_22793.method_1727(pageText),
                panelY + panelH - 28,
                0xFF98B6D1,
                false
        );
        // Called after the panel and text, so whatever the superclass draws lands on top of them.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A positive scrollY steps back a page and a negative one steps forward. The event is
        // consumed only when the page can actually move; otherwise it falls through to the
        // superclass.
        int pageSize = this.pageSize(this.panelHeight());
        if (scrollY > 0 && this.page > 0) {
            this.changePage(-1);
            return true;
        }
        if (scrollY < 0 && this.page < this.maxPage(pageSize)) {
            this.changePage(1);
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * The row highlight and the action flags are computed only in method_25426; select stores the
     * id and then calls method_41843.
     */
    private void select(UUID playerId) {
        this.selectedPlayerId = playerId;
        this.method_41843();
    }

    /**
     * Sends the selected id, the numeric action code and the current reason text, or an empty
     * string if no box exists. Does nothing while no player is selected.
     */
    private void sendSelected(int action) {
        if (this.selectedPlayerId == null) {
            return;
        }
        PlayTimeNetwork.sendAdminPlayerAction(
                this.selectedPlayerId,
                action,
                this.reasonBox == null ? "" : this.reasonBox.method_1882()
        );
    }

    private String getSelectedName() {
        for (PlayTimeNetwork.AdminPlayerEntry entry : this.entries) {
            if (entry.playerId().equals(this.selectedPlayerId)) {
                return entry.name();
            }
        }
        return "-";
    }

    /**
     * Fits text into maxWidth pixels as measured by field_22793. Text that fits is returned whole;
     * otherwise characters are dropped from the end until the text plus "..." fits. Cutting stops
     * at three characters, so a very narrow width can still give a wider result. Null becomes
     * empty.
     */
    private String trim(String value, int maxWidth) {
        String out = value == null ? "" : value;
        if (this.field_22793.method_1727(out) <= maxWidth) {
            return out;
        }
        while (out.length() > 3 && this.field_22793.method_1727(out + "...") > maxWidth) {
            out = out.substring(0, out.length() - 1);
        }
        return out + "...";
    }

    private void changePage(int amount) {
        int pageSize = this.pageSize(this.panelHeight());
        // Clamped to 0..maxPage, so a step past either end leaves the page unchanged; method_41843
        // then runs as it does in select.
        this.page = Math.max(0, Math.min(this.maxPage(pageSize), this.page + amount));
        this.method_41843();
    }

    private int maxPage(int pageSize) {
        // Zero-based last page. With a page size of 7, integer division of size - 1 gives 0 for
        // exactly 7 entries and 1 for 8. An empty roster reports 0, so there is always one page.
        return this.entries.isEmpty() ? 0 : (this.entries.size() - 1) / pageSize;
    }

    private int pageSize(int panelH) {
        // Rows get the panel height minus 164 pixels, clamped to between 3 and 7 rows. For panelH
        // from 360 to 430 this gives 5 (196/34) up to 7 (266/34).
        int visibleHeight = panelH - 164;
        return Math.max(3, Math.min(7, visibleHeight / ROW_HEIGHT));
    }

    private void renderInspector(class_332 graphics, int x, int y, int rightW) {
        // These offsets line up with widgets placed in method_25426. The reason label at +82 sits
        // above the box at +94, and the session label at +184 falls just below the second button
        // row, which ends at +176.
        PlayTimeNetwork.AdminPlayerEntry selected = this.selectedEntry();
        graphics.method_51433(this.field_22793, "INSPECTOR", x + 10, y + 10, selected == null ? 0xFF98B6D1 : 0xFF91B39A, false);
        if (selected == null) {
            graphics.method_25300(this.field_22793, "SELECCIONA UN JUGADOR", x + rightW / 2, y + 44, 0xFF98B6D1);
            graphics.method_25300(this.field_22793, "Las acciones se habilitaran aqui.", x + rightW / 2, y + 62, 0xFFBAC0C6);
        } else {
            graphics.method_25294(x + 10, y + 30, x + rightW - 10, y + 76, 0xFF41464D);
            graphics.method_25294(x + 10, y + 30, x + 14, y + 76, 0xFF91B39A);
            graphics.method_51433(this.field_22793, this.trim(selected.name(), rightW - 40), x + 22, y + 39, 0xFFF0F1F2, true);
            graphics.method_51433(this.field_22793, this.trim(selected.status(), rightW - 40), x + 22, y + 57, 0xFF98B6D1, false);
        }
        graphics.method_51433(this.field_22793, "MOTIVO / CONTEXTO", x + 10, y + 82, 0xFFC6B58C, false);
        graphics.method_51433(this.field_22793, "ACCIONES DE SESION", x + 10, y + 184, 0xFF98B6D1, false);
        graphics.method_51433(this.field_22793, "Inventario y Ender Chest abren una vista segura.", x + 10, y + 200, 0xFFBAC0C6, false);
        graphics.method_51433(this.field_22793, "Warn anuncia al servidor; expulsar y banear son inmediatos.", x + 10, y + 216, 0xFFBAC0C6, false);
    }

    /**
     * Looks the id up in the current entries; returns null when nothing is selected or the id is
     * not in the list.
     */
    private PlayTimeNetwork.AdminPlayerEntry selectedEntry() {
        if (this.selectedPlayerId == null) {
            return null;
        }
        for (PlayTimeNetwork.AdminPlayerEntry entry : this.entries) {
            if (entry.playerId().equals(this.selectedPlayerId)) {
                return entry;
            }
        }
        return null;
    }

    private void renderPanel(class_332 guiGraphics, int x, int y, int w, int h) {
        AdminModuleVisuals.renderPanel(guiGraphics, x, y, w, h, 0xFF91B39A, 62);
    }

    private int panelWidth() {
        // The panel is 20 less than field_22789, clamped to 520..780: 900 gives 780, 700 gives 680
        // and 400 gives 520.
        return Math.min(PANEL_MAX_WIDTH, Math.max(PANEL_MIN_WIDTH, this.field_22789 - 20));
    }

    private int panelHeight() {
        return Math.min(PANEL_MAX_HEIGHT, Math.max(PANEL_MIN_HEIGHT, this.field_22790 - 20));
    }

    private int panelY(int panelH) {
        // Centres the panel vertically but never places it closer than 10 pixels to the top.
        return Math.max(10, (this.field_22790 - panelH) / 2);
    }

    /**
     * Row button for one roster entry. Its selected flag is fixed at construction, so changing the
     * highlight means creating the rows again.
     */
    private class PlayerRowButton extends class_4185 {
        private final PlayTimeNetwork.AdminPlayerEntry entry;
        private final boolean selected;

        PlayerRowButton(
                int x,
                int y,
                int width,
                int height,
                PlayTimeNetwork.AdminPlayerEntry entry,
                boolean selected,
                class_4185.class_4241 onPress
        ) {
            super(x, y, width, height, class_2561.method_43470(entry.name()), onPress, field_40754);
            this.entry = entry;
            this.selected = selected;
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            class_310 minecraft = class_310.method_1551();
            class_327 font = minecraft.field_1772;
            boolean hovered = this.method_25367();
            int border = this.selected ? 0xFFC6B58C : hovered ? 0xFF98B6D1 : 0xFFBAC0C6;
            int fill = this.selected ? 0xFF282B2F : hovered ? 0xFF282B2F : 0xFF282B2F;
            // Draws a one-pixel border by filling the whole rectangle in the border colour and
            // then the inset rectangle in the fill colour. The selection colour takes precedence
            // over the hover colour.
            guiGraphics.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.field_22758, this.method_46427() + this.field_22759, border);
            guiGraphics.method_25294(this.method_46426() + 1, this.method_46427() + 1, this.method_46426() + this.field_22758 - 1, this.method_46427() + this.field_22759 - 1, fill);
            // The row is split by thirds of its width: the name gets the first third, the status
            // starts there with the remaining width minus 28, and a marker sits 15 pixels from the
            // right. For a 298-wide row that is 99 for the name and 171 for the status.
            guiGraphics.method_51433(
                    font,
                    this.trim(this.entry.name(), this.field_22758 / 3),
                    this.method_46426() + 10,
                    this.method_46427() + 5,
                    this.selected ? 0xFF98B6D1 : 0xFFF0F1F2,
                    false
            );
            guiGraphics.method_51433(
                    font,
                    this.trim(this.entry.status(), this.field_22758 - this.field_22758 / 3 - 28),
                    this.method_46426() + this.field_22758 / 3,
                    this.method_46427() + 5,
                    0xFF98B6D1,
                    false
            );
            guiGraphics.method_51433(
                    font,
                    this.selected ? ">" : "+",
                    this.method_46426() + this.field_22758 - 15,
                    this.method_46427() + 5,
                    this.selected ? 0xFFC6B58C : 0xFF98B6D1,
                    false
            );
        }

        /**
         * Same truncation rule as the outer trim, measured with the outer screen's field_22793.
         */
        private String trim(String value, int maxWidth) {
            String out = value == null ? "" : value;
            if (AdminPlayersScreen.this.field_22793.method_1727(out) <= maxWidth) {
                return out;
            }
            while (out.length() > 3 && AdminPlayersScreen.this.field_22793.method_1727(out + "...") > maxWidth) {
                out = out.substring(0, out.length() - 1);
            }
            return out + "...";
        }
    }
}
