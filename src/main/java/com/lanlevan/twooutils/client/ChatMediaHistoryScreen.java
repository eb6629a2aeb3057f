/*
 * Shows the media URLs saved in TwooMultiplayerStyleConfig as a paged grid of thumbnails inside a
 * centred panel, and resends the clicked one through the parent TwooChatScreen. Layout is
 * recomputed from the current screen size on each call: getPanelWidth feeds getColumns, which sets
 * the page size, the tile positions and the page count, so drawing and hit-testing share the same
 * arithmetic. Paging buttons, the mouse wheel and clearing each change the page or the list and
 * then rebuild the buttons so their enabled states follow.
 */
package com.lanlevan.twooutils.client;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class ChatMediaHistoryScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("HISTORIAL DE MEDIA");

    private static final int PANEL_MAX_WIDTH = 520;
    private static final int PANEL_MIN_WIDTH = 320;
    private static final int PANEL_HEIGHT = 340;

    private static final int TILE_SIZE = 58;

    private static final int TILE_GAP = 10;

    private static final int PAGE_SIZE = 18;

    private final TwooChatScreen parent;
    /**
     * Read once at construction and replaced only by clearHistory; tiles and clicks both index
     * into this list.
     */
    private List<String> mediaUrls;
    /**
     * Zero-based page index, clamped again on every rebuild because the page size depends on the
     * window width.
     */
    private int page;

    public ChatMediaHistoryScreen(TwooChatScreen parent) {
        super(TITLE);
        this.parent = parent;
        this.mediaUrls = TwooMultiplayerStyleConfig.getMediaHistory();
    }

    protected void method_25426() {
        // Clamp first: a narrower window gives fewer columns and a smaller page size, so a page
        // that was valid may now be past the end.
        this.page = Math.min(this.page, getMaxPage());
        int panelWidth = getPanelWidth();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = getPanelY();
        // All four buttons share one row 38 pixels above the panel bottom; Anterior is enabled
        // only when a previous page exists.
        AdminSimpleButton prev = new AdminSimpleButton(panelX + 24, panelY + 340 - 38, 76, 22,
                class_2561.method_43470("Anterior"), (button) -> {
            changePage(-1);
        }, false);
        prev.field_22763 = (this.page > 0);
        method_37063(prev);
        AdminSimpleButton next = new AdminSimpleButton(panelX + 108, panelY + 340 - 38, 76, 22,
                class_2561.method_43470("Siguiente"), (button) -> {
            changePage(1);
        }, false);
        next.field_22763 = (this.page < getMaxPage());
        method_37063(next);
        // Positioned from the right edge, just left of the back button at width minus 154, and
        // disabled while the list is empty.
        AdminSimpleButton clear = new AdminSimpleButton(panelX + panelWidth - 238, panelY + 340 - 38, 76, 22,
                class_2561.method_43470("Limpiar"), (button) -> {
            clearHistory();
        }, true);
        clear.field_22763 = !this.mediaUrls.isEmpty();
        method_37063(clear);
        method_37063(new AdminSimpleButton(panelX + panelWidth - 154, panelY + 340 - 38, 130, 22,
                        class_2561.method_43470("Volver al chat"), (button) -> this.field_22787.method_1507(this.parent), false));
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, -1442840576);
        int panelWidth = getPanelWidth();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = getPanelY();
        renderPanel(guiGraphics, panelX, panelY, panelWidth);
        guiGraphics.method_27534(this.field_22793, TITLE, this.field_22789 / 2, panelY + 18, -462337);
        guiGraphics.method_25300(this.field_22793, "Click para volver a enviar una imagen, GIF o emote", this.field_22789 / 2, panelY + 40, -15146);
        renderTiles(guiGraphics, panelX, panelY, panelWidth, mouseX, mouseY);
        // The counter is one-based, so page 0 with a max page of 1 shows 1/2, and an empty list
        // shows 1/1.
        guiGraphics.method_25300(this.field_22793, (this.page + 1) + "/" + (getMaxPage() + 1), this.field_22789 / 2, panelY + 340 - 32, -4673371);
        // super runs last so the buttons are drawn over the panel and tiles.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The backdrop is drawn in method_25394 instead of the default screen background.
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the primary button resends; other buttons, and clicks outside any tile, go to
        // super, which is how the button row still gets its clicks.
        if (button == 0) {
            int index = getTileIndexAt(mouseX, mouseY);
            if (index >= 0 && index < this.mediaUrls.size()) {
                this.parent.sendExternalMediaUrl(this.mediaUrls.get(index));
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double delta) {
        // Wheel up (positive delta) goes back a page and wheel down goes forward; at either end
        // the event falls through to super.
        if (delta > 0.0D && this.page > 0) {
            changePage(-1);
            return true;
        }
        if (delta < 0.0D && this.page < getMaxPage()) {
            changePage(1);
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, delta);
    }

    public boolean method_25421() {
        return false;
    }

    private void renderTiles(class_332 guiGraphics, int panelX, int panelY, int panelWidth, int mouseX, int mouseY) {
        if (this.mediaUrls.isEmpty()) {
            guiGraphics.method_25300(this.field_22793, "Aun no guardaste ninguna imagen, GIF o emote.", this.field_22789 / 2, panelY + 154, -4673371);
            return;
        }
        int columns = getColumns(panelWidth);
        // Centres the grid: a 520-wide panel gets 6 columns, 6*58 + 5*10 = 398, so the grid starts
        // (520-398)/2 = 61 pixels in.
        int startX = panelX + (panelWidth - columns * 58 - (columns - 1) * 10) / 2;
        int startY = panelY + 70;
        // A page holds three rows (18 entries at 6 columns); last clamps a partial final page.
        int first = this.page * getPageSize();
        int last = Math.min(this.mediaUrls.size(), first + getPageSize());
        for (int index = first; index < last; index++) {
            int local = index - first;
            int col = local % columns;
            int row = local / columns;
            int x = startX + col * 68;
            int y = startY + row * 68;
            // Uses the same half-open bounds as getTileIndexAt, so the highlighted tile is the one
            // a click sends.
            boolean hovered = (mouseX >= x && mouseX < x + 58 && mouseY >= y && mouseY < y + 58);
            guiGraphics.method_25294(x + 2, y + 2, x + 58 + 2, y + 58 + 2, -1442840576);
            guiGraphics.method_25294(x, y, x + 58, y + 58, hovered ? -30043 : -4606808);
            // The thumbnail is inset 3 pixels inside the 58-pixel frame, giving 52 by 52.
            TwooChatOverlay.renderMediaThumbnail(guiGraphics, this.mediaUrls.get(index), x + 3, y + 3, 52, 52, 1.0F);
            if (hovered)
                guiGraphics.method_51438(this.field_22793, class_2561.method_43470("Enviar"), mouseX, mouseY);
        }
    }

    /**
     * Repeats the renderTiles layout from the current sizes and returns the absolute list index
     * under the cursor, or -1; only tiles on the current page are tested.
     */
    private int getTileIndexAt(double mouseX, double mouseY) {
        int panelWidth = getPanelWidth();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = getPanelY();
        int columns = getColumns(panelWidth);
        int startX = panelX + (panelWidth - columns * 58 - (columns - 1) * 10) / 2;
        int startY = panelY + 70;
        int first = this.page * getPageSize();
        int last = Math.min(this.mediaUrls.size(), first + getPageSize());
        for (int index = first; index < last; index++) {
            int local = index - first;
            int col = local % columns;
            int row = local / columns;
            int x = startX + col * 68;
            int y = startY + row * 68;
            if (mouseX >= x && mouseX < (x + 58) && mouseY >= y && mouseY < (y + 58))
                return index;
        }
        return -1;
    }

    /**
     * Rereads the list from config after clearing and returns to page 0, then rebuilds the buttons
     * so Limpiar and paging reflect the empty list.
     */
    private void clearHistory() {
        TwooMultiplayerStyleConfig.clearMediaHistory();
        this.mediaUrls = TwooMultiplayerStyleConfig.getMediaHistory();
        this.page = 0;
        method_37067();
        method_25426();
    }

    private void changePage(int amount) {
        // Clamped to 0..getMaxPage, so pressing past either end leaves the page unchanged.
        this.page = Math.max(0, Math.min(getMaxPage(), this.page + amount));
        method_37067();
        method_25426();
    }

    private int getMaxPage() {
        // At 18 per page, 18 entries give max page 0 and 19 give 1; an empty list still reports one page.
        return this.mediaUrls.isEmpty() ? 0 : ((this.mediaUrls.size() - 1) / getPageSize());
    }

    private int getPageSize() {
        // Three rows of the current column count, e.g. 4 columns give 12 entries per page.
        return getColumns(getPanelWidth()) * 3;
    }

    private static int getColumns(int panelWidth) {
        // Grid step is tile size plus gap (58 + 10)
        return Math.max(3, Math.min(6, (panelWidth - 48) / 68));
    }

    private void renderPanel(class_332 guiGraphics, int x, int y, int panelWidth) {
        guiGraphics.method_25294(x + 3, y + 3, x + panelWidth + 3, y + 340 + 3, -1442840576);
        guiGraphics.method_25294(x, y, x + panelWidth, y + 340, -30043);
        guiGraphics.method_25294(x + 1, y + 1, x + panelWidth - 1, y + 340 - 1, -9755589);
        guiGraphics.method_25294(x + 2, y + 2, x + panelWidth - 2, y + 340 - 2, -267120360);
        // The last fill is the header band behind the title and subtitle, ending 58 pixels down.
        guiGraphics.method_25294(x + 2, y + 2, x + panelWidth - 2, y + 58, -12905436);
    }

    private int getPanelWidth() {
        // The screen width less 24, held between 320 and 520: a 400-wide screen gives 376, while a
        // 300-wide one still gives 320, making panelX -10.
        int maxWidth = Math.max(320, this.field_22789 - 24);
        return Math.min(520, maxWidth);
    }

    private int getPanelY() {
        // Centres the 340-high panel but never above y 10, e.g. height 400 gives 30 and height 300
        // gives 10.
        return Math.max(10, (this.field_22790 - 340) / 2);
    }
}
