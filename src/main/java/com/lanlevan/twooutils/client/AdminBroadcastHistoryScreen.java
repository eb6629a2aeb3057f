/*
 * Shows a list of sent broadcasts, five per page, newest first under a "MAS RECIENTE" heading.
 * Each row has a "Reutilizar" button that opens the broadcast editor filled with that entry. The
 * only changing state is the page index. Both widget building and drawing take the visible rows
 * from page*PAGE_SIZE, and each page change clamps the index, clears the widgets and rebuilds
 * them. Pages change with the buttons or the mouse wheel. "Volver" opens an editor with default
 * values and "Cerrar" closes the screen.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class AdminBroadcastHistoryScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("Historial de broadcast");
    private static final int PANEL_MAX_WIDTH = 720;
    private static final int PANEL_MIN_WIDTH = 460;
    private static final int PANEL_HEIGHT = 390;
    private static final int PAGE_SIZE = 5;

    private final List<PlayTimeNetwork.BroadcastHistoryEntry> entries;
    private int page;

    public AdminBroadcastHistoryScreen(List<PlayTimeNetwork.BroadcastHistoryEntry> entries) {
        super(TITLE);
        // List.copyOf keeps an unmodifiable copy, so later changes to the caller's list don't show
        // here. It throws NullPointerException for a null list or a null entry.
        this.entries = List.copyOf(entries);
    }

    public static void open(List<PlayTimeNetwork.BroadcastHistoryEntry> entries) {
        // This replaces whatever screen is currently open.
        class_310.method_1551().method_1507(new AdminBroadcastHistoryScreen(entries));
    }

    @Override
    protected void method_25426() {
        int panelWidth = getPanelWidth();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = getPanelY();
        // Page 2 covers entries 10 to 14. A short last page stops at the end of the list.
        int firstEntry = this.page * PAGE_SIZE;

        int buttonX = panelX + panelWidth - 142;
        int listY = panelY + 86;
        for (int i = 0; i < PAGE_SIZE; i++) {
            int entryIndex = firstEntry + i;
            if (entryIndex >= this.entries.size()) {
                break;
            }
            PlayTimeNetwork.BroadcastHistoryEntry entry = this.entries.get(entryIndex);
            // Rows are 46 px apart to match renderEntries, and each button sits 12 px into its 38
            // px row. Each lambda captures its own entry.
            this.method_37063(new AdminSimpleButton(buttonX, listY + i * 46 + 12, 108, 20,
                    class_2561.method_43470("Reutilizar"), button -> edit(entry), false));
        }

        AdminSimpleButton prev = new AdminSimpleButton(panelX + 24, panelY + PANEL_HEIGHT - 34, 86, 22,
                class_2561.method_43470("Anterior"), button -> changePage(-1), false);
        // "Anterior" is disabled on the first page and "Siguiente" on the last. With one page or
        // an empty list, both are disabled.
        prev.field_22763 = this.page > 0;
        this.method_37063(prev);
        AdminSimpleButton next = new AdminSimpleButton(panelX + 118, panelY + PANEL_HEIGHT - 34, 86, 22,
                class_2561.method_43470("Siguiente"), button -> changePage(1), false);
        next.field_22763 = this.page < getMaxPage();
        this.method_37063(next);
        this.method_37063(new AdminSimpleButton(panelX + panelWidth - 232, panelY + PANEL_HEIGHT - 34,
                102, 22, class_2561.method_43470("Volver"),
                button -> this.field_22787.method_1507(new AdminBroadcastEditorScreen()), false));
        this.method_37063(new AdminSimpleButton(panelX + panelWidth - 120, panelY + PANEL_HEIGHT - 34,
                96, 22, class_2561.method_43470("Cerrar"),
                button -> this.field_22787.method_1507(null), false));
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        AdminModuleVisuals.renderBackdrop(guiGraphics, this.field_22789, this.field_22790, 0xFFC8B68A, 7);
        int panelWidth = getPanelWidth();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = getPanelY();
        renderPanel(guiGraphics, panelX, panelY, panelWidth);
        guiGraphics.method_51439(this.field_22793, TITLE, panelX + 24, panelY + 15, 0xFFF0F1F2, true);
        guiGraphics.method_51433(this.field_22793, "LINEA TEMPORAL DE AVISOS", panelX + 24, panelY + 35, 0xFFC6B58C, false);
        // The counter uses the singular for exactly one entry and the plural for everything else,
        // including zero.
        String counter = this.entries.size() + (this.entries.size() == 1 ? " REGISTRO" : " REGISTROS");
        guiGraphics.method_51433(this.field_22793, counter,
                panelX + panelWidth - 24 - this.field_22793.method_1727(counter), panelY + 25, 0xFFC6B58C, false);
        AdminModuleVisuals.renderSection(guiGraphics, panelX + 24, panelY + 70, panelWidth - 48, 246, 0xFFC8B68A);
        guiGraphics.method_51433(this.field_22793, "MAS RECIENTE", panelX + 38, panelY + 78, 0xFFBAC0C6, false);
        if (this.entries.isEmpty()) {
            guiGraphics.method_25300(this.field_22793, "Todavia no se ha enviado ningun broadcast.", this.field_22789 / 2, panelY + 185, 0xFF98B6D1);
            guiGraphics.method_25300(this.field_22793, "Los avisos enviados apareceran aqui para reutilizarlos.", this.field_22789 / 2, panelY + 203, 0xFFBAC0C6);
        } else {
            renderEntries(guiGraphics, panelX, panelY, panelWidth);
        }
        // The indicator counts from 1. An empty list shows "1/1" because getMaxPage returns 0.
        guiGraphics.method_25300(this.field_22793, (this.page + 1) + "/" + (this.getMaxPage() + 1),
                this.field_22789 / 2, panelY + PANEL_HEIGHT - 28, 0xFF98B6D1);
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double delta) {
        // Scrolling up goes back a page and scrolling down goes forward. The event is only
        // consumed when the page actually changes. Otherwise it is passed to the parent.
        if (delta > 0.0D && this.page > 0) {
            changePage(-1);
            return true;
        }
        if (delta < 0.0D && this.page < this.getMaxPage()) {
            changePage(1);
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, delta);
    }

    private void renderEntries(class_332 guiGraphics, int panelX, int panelY, int panelWidth) {
        int firstEntry = this.page * PAGE_SIZE;
        int listY = panelY + 86;
        // The text width shrinks with the panel: at the minimum width of 460 it is max(100, 130) =
        // 130 px.
        int textMaxWidth = Math.max(100, panelWidth - 330);

        for (int i = 0; i < PAGE_SIZE; i++) {
            int entryIndex = firstEntry + i;
            if (entryIndex >= this.entries.size()) {
                break;
            }

            PlayTimeNetwork.BroadcastHistoryEntry entry = this.entries.get(entryIndex);
            int rowY = listY + i * 46;
            int rowX = panelX + 38;
            int rowWidth = panelWidth - 76;
            guiGraphics.method_25294(rowX, rowY, rowX + rowWidth, rowY + 38,
                    i % 2 == 0 ? 0xFF202225 : 0xFF202225);
            // The first row of every page gets the accent colour on its left bar and dot. The
            // other rows use the grey shade.
            guiGraphics.method_25294(rowX, rowY, rowX + 3, rowY + 38, i == 0 ? 0xFFC6B58C : 0xFFBAC0C6);
            guiGraphics.method_25294(rowX - 8, rowY + 15, rowX - 3, rowY + 20,
                    i == 0 ? 0xFFC6B58C : 0xFFBAC0C6);
            guiGraphics.method_51433(this.field_22793, trim(entry.title(), textMaxWidth), rowX + 12, rowY + 6,
                    0xFFF0F1F2, true);
            guiGraphics.method_51433(this.field_22793, trim(entry.message(), textMaxWidth), rowX + 12, rowY + 21,
                    0xFF98B6D1, false);

            // The timestamp and duration are cut to 110 px and placed 230 px from the row's right
            // edge, to the left of the "Reutilizar" button.
            String meta = entry.timestamp() + "  \u00b7  " + entry.durationSeconds() + "s";
            guiGraphics.method_51433(this.field_22793, trim(meta, 110), rowX + rowWidth - 230, rowY + 6,
                    0xFFC6B58C, false);
        }
    }

    private void edit(PlayTimeNetwork.BroadcastHistoryEntry entry) {
        // The entry's values are passed as they are. The editor constructor replaces blank text
        // and clamps the duration.
        this.field_22787.method_1507(new AdminBroadcastEditorScreen(entry.title(), entry.message(), entry.iconUrl(), entry.durationSeconds()));
    }

    private void changePage(int amount) {
        // The page is clamped, the widgets are cleared and method_25426 runs again, so the row
        // buttons point at the new page's entries and the enabled state of the page buttons is
        // updated.
        this.page = Math.max(0, Math.min(this.getMaxPage(), this.page + amount));
        this.method_37067();
        this.method_25426();
    }

    private int getMaxPage() {
        if (this.entries.isEmpty()) {
            return 0;
        }
        // With 11 entries, (11-1)/5 = 2, so there are pages 0 to 2. With 10 entries the last page
        // is 1.
        return (this.entries.size() - 1) / PAGE_SIZE;
    }

    /**
     * This works the same way as the editor's trim. It keeps at least 3 characters before the
     * "...", so narrow limits can be exceeded.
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
        AdminModuleVisuals.renderPanel(guiGraphics, x, y, panelWidth, PANEL_HEIGHT, 0xFFC8B68A, 48);
    }

    private int getPanelWidth() {
        // The width is the window width minus 24, clamped to 460–720.
        int maxWidth = Math.max(PANEL_MIN_WIDTH, this.field_22789 - 24);
        return Math.min(PANEL_MAX_WIDTH, maxWidth);
    }

    private int getPanelY() {
        return Math.max(14, (this.field_22790 - PANEL_HEIGHT) / 2);
    }
}
