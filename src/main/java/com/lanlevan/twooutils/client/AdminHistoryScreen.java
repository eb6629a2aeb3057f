/*
 * Shows a paged, read-only list of history text entries inside a centred panel whose size follows
 * the window within fixed bounds. The constructor copies the entries. method_25426 places the
 * paging, Volver and Cerrar buttons. method_25394 draws the panel, the event count, and either an
 * empty-state message or the current page through renderEntries. The page index changes only
 * through changePage, from the buttons or from scrolling. changePage clamps the index and re-runs
 * method_25426, so the enabled flags of Anterior and Siguiente match the new page.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class AdminHistoryScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("Historial");
    private static final int PANEL_MAX_WIDTH = 680;
    private static final int PANEL_MIN_WIDTH = 440;
    private static final int PANEL_HEIGHT = 390;
    private static final int PAGE_SIZE = 10;

    private final List<String> entries;
    private int page;

    public AdminHistoryScreen(List<String> entries) {
        super(TITLE);
        // List.copyOf takes a snapshot, so later changes to the caller's list do not change the
        // pages shown. It rejects a null list or a null element with an exception.
        this.entries = List.copyOf(entries);
    }

    public static void open(List<String> entries) {
        class_310.method_1551().method_1507(new AdminHistoryScreen(entries));
    }

    @Override
    protected void method_25426() {
        int panelWidth = getPanelWidth();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = getPanelY();
        AdminSimpleButton previous = this.method_37063(new AdminSimpleButton(
                panelX + 24,
                panelY + getPanelHeight() - 34,
                86,
                22,
                class_2561.method_43470("Anterior"),
                button -> this.changePage(-1),
                false));
        // The buttons are rebuilt every time the page changes, so the enabled state is computed
        // here from the current page rather than updated afterwards.
        previous.field_22763 = this.page > 0;
        AdminSimpleButton next = this.method_37063(new AdminSimpleButton(
                panelX + 118,
                panelY + getPanelHeight() - 34,
                86,
                22,
                class_2561.method_43470("Siguiente"),
                button -> this.changePage(1),
                false));
        next.field_22763 = this.page < this.getMaxPage();
        // Volver and Cerrar are placed from the panel's right edge. Volver spans panelWidth-232 to
        // -130 and Cerrar spans -120 to -24, which leaves a 10 px gap and a 24 px right margin
        // matching the left one.
        this.method_37063(new AdminSimpleButton(
                panelX + panelWidth - 232,
                panelY + getPanelHeight() - 34,
                102,
                22,
                class_2561.method_43470("Volver"),
                button -> PlayTimeNetwork.sendAdminPanelAction(20),
                false));
        this.method_37063(new AdminSimpleButton(
                panelX + panelWidth - 120,
                panelY + getPanelHeight() - 34,
                96,
                22,
                class_2561.method_43470("Cerrar"),
                button -> this.field_22787.method_1507(null),
                false));
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        AdminModuleVisuals.renderBackdrop(guiGraphics, this.field_22789, this.field_22790, -3623286, 6);
        int panelWidth = getPanelWidth();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = getPanelY();
        this.renderPanel(guiGraphics, panelX, panelY, panelWidth);
        guiGraphics.method_51439(this.field_22793, TITLE, panelX + 24, panelY + 15, -986638, true);
        guiGraphics.method_51433(this.field_22793, "AUDITORIA DEL SERVIDOR", panelX + 24, panelY + 35, -3754612, false);
        // The singular label is used only for exactly one entry; zero entries and two or more
        // entries both read EVENTOS.
        String count = this.entries.size() + (this.entries.size() == 1 ? " EVENTO" : " EVENTOS");
        // The count is right-aligned by subtracting its rendered width from the panel's inner
        // right edge at panelWidth - 24.
        guiGraphics.method_51433(this.field_22793, count, panelX + panelWidth - 24 - this.field_22793.method_1727(count), panelY + 25, -3754612, false);

        // The section height is panel height minus 110, capped at 250. At the minimum panel height
        // of 332 it is 222; at the full 390 it is 250.
        AdminModuleVisuals.renderSection(guiGraphics, panelX + 24, panelY + 70, panelWidth - 48, Math.min(250, this.getPanelHeight() - 110), -3623286);
        guiGraphics.method_51433(this.field_22793, "ACTIVIDAD RECIENTE", panelX + 38, panelY + 78, -4538170, false);
        guiGraphics.method_51433(this.field_22793, "NUEVO", panelX + panelWidth - 72, panelY + 78, -3754612, false);

        if (this.entries.isEmpty()) {
            guiGraphics.method_25300(this.field_22793, "Todavia no hay eventos.", this.field_22789 / 2, panelY + 180, -6768943);
            guiGraphics.method_25300(this.field_22793, "La actividad administrativa quedara registrada aqui.", this.field_22789 / 2, panelY + 198, -4538170);
        } else {
            this.renderEntries(guiGraphics, panelX, panelY, panelWidth);
        }

        // The page indicator is one-based. With 25 entries getMaxPage returns 2, so the indicator
        // runs from 1/3 to 3/3; an empty list shows 1/1.
        guiGraphics.method_25300(this.field_22793, (this.page + 1) + "/" + (this.getMaxPage() + 1), this.field_22789 / 2, panelY + this.getPanelHeight() - 28, -6768943);
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling up (positive scrollY) goes back a page and scrolling down goes forward. At
        // either end the event is passed on to the superclass instead of being consumed.
        if (scrollY > 0.0D && this.page > 0) {
            this.changePage(-1);
            return true;
        }
        if (scrollY < 0.0D && this.page < this.getMaxPage()) {
            this.changePage(1);
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void renderEntries(class_332 guiGraphics, int panelX, int panelY, int panelWidth) {
        // Each page starts PAGE_SIZE entries further in, so page 2 starts at entry index 20.
        int firstEntry = this.page * PAGE_SIZE;
        int maxWidth = panelWidth - 118;
        int x = panelX + 38;
        int y = panelY + 94;
        // Rows are 22 px apart unless the panel is too short. At height 390, (390-120)/10 = 27 is
        // capped to 22; at 332 the spacing is 21.
        int rowStep = Math.min(22, (this.getPanelHeight() - 120) / PAGE_SIZE);
        // The vertical guide line is always drawn for a full page of rows, even when the last page
        // holds fewer entries.
        guiGraphics.method_25294(x + 12, y, x + 13, y + PAGE_SIZE * rowStep - 4, -12499379);
        for (int i = 0; i < PAGE_SIZE; i++) {
            int entryIndex = firstEntry + i;
            // The last page may be partial, so the loop stops at the end of the list.
            if (entryIndex >= this.entries.size()) {
                break;
            }
            int color = i % 2 == 0 ? -12499379 : -12499379;
            guiGraphics.method_25294(x + 24, y - 3, panelX + panelWidth - 38, y + 15, color);
            guiGraphics.method_25294(x + 9, y + 2, x + 16, y + 9, i == 0 ? -3754612 : -4538170);
            // The sequence number is the absolute, one-based position, zero-padded to two digits:
            // index 4 shows 05 and index 104 shows 105.
            String sequence = String.format("%02d", entryIndex + 1);
            guiGraphics.method_51433(this.field_22793, sequence, x + 26, y + 2, -4538170, false);
            // Entry text is shortened by trim to panelWidth - 118 pixels so it stays inside the
            // row.
            guiGraphics.method_51433(this.field_22793, this.trim(this.entries.get(entryIndex), maxWidth), x + 48, y + 2, -986638, false);
            y += rowStep;
        }
    }

    private void changePage(int amount) {
        // The clamp keeps the page within 0..getMaxPage whatever amount is passed.
        this.page = Math.max(0, Math.min(this.getMaxPage(), this.page + amount));
        this.method_37067();
        this.method_25426();
    }

    private int getMaxPage() {
        if (this.entries.isEmpty()) {
            return 0;
        }
        // The last page index is (size - 1) / PAGE_SIZE: 10 entries give 0 and 11 entries give 1.
        return (this.entries.size() - 1) / PAGE_SIZE;
    }

    private String trim(String value, int maxWidth) {
        String text = value == null ? "" : value;
        // Text that already fits is returned unchanged, with no ellipsis.
        if (this.field_22793.method_1727(text) <= maxWidth) {
            return text;
        }
        // Characters are removed one at a time until the text plus "..." fits. The loop stops at 3
        // characters, so a very narrow width can still return text wider than maxWidth.
        while (text.length() > 3 && this.field_22793.method_1727(text + "...") > maxWidth) {
            text = text.substring(0, text.length() - 1);
        }
        return text + "...";
    }

    private void renderPanel(class_332 guiGraphics, int x, int y, int panelWidth) {
        AdminModuleVisuals.renderPanel(guiGraphics, x, y, panelWidth, this.getPanelHeight(), -3623286, 48);
    }

    private int getPanelWidth() {
        // The width is the window width minus 24, clamped to 440..680. On windows narrower than
        // 464 the panel stays 440 wide and panelX becomes negative.
        int maxWidth = Math.max(PANEL_MIN_WIDTH, this.field_22789 - 24);
        return Math.min(PANEL_MAX_WIDTH, maxWidth);
    }

    private int getPanelY() {
        // The panel is centred vertically but never placed above y = 14.
        return Math.max(14, (this.field_22790 - this.getPanelHeight()) / 2);
    }

    private int getPanelHeight() {
        // The height is the window height minus 28, clamped to 332..390.
        return Math.min(PANEL_HEIGHT, Math.max(332, this.field_22790 - 28));
    }
}
