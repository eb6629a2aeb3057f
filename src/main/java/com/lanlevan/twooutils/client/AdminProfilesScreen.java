/*
 * Shows an admin panel that lists saved server profile snapshots seven per page, with a sidebar
 * for saving the current state under a typed name. open builds the screen from a profile list.
 * method_25426 places the name box, the save button, an apply and a delete button for each row of
 * the current page, and the footer controls. method_25394 repeats the same layout arithmetic to
 * draw labels and rows beneath those widgets. Paging by button or scroll wheel goes through
 * changePage, which rebuilds every widget; buttons only send an action code and a name through
 * PlayTimeNetwork, and the list held here is never altered.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

public class AdminProfilesScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("Perfiles");
    private static final int PANEL_MAX_WIDTH = 720;
    private static final int PANEL_MIN_WIDTH = 520;
    private static final int PANEL_HEIGHT = 420;
    private static final int BUTTON_HEIGHT = 22;
    /**
     * Rows per page; method_25426 and renderRows both index profiles as page * PAGE_SIZE + i, so
     * 15 profiles fill pages of 7, 7 and 1.
     */
    private static final int PAGE_SIZE = 7;
    private final String activeProfile;
    private final List<PlayTimeNetwork.ServerProfileEntry> profiles;
    private final String message;
    private class_342 nameBox;
    /**
     * Zero-based page index, kept within 0..getMaxPage by changePage and by the scroll checks.
     */
    private int page;

    /**
     * Null name and message become empty strings so later drawing and isBlank checks need no null
     * test; List.copyOf takes an unmodifiable copy, so later changes to the caller's list do not
     * reach the screen, and a null list or null entry makes it throw.
     */
    public AdminProfilesScreen(String activeProfile, List<PlayTimeNetwork.ServerProfileEntry> profiles, String message) {
        super(TITLE);
        this.activeProfile = activeProfile == null ? "" : activeProfile;
        this.profiles = List.copyOf(profiles);
        this.message = message == null ? "" : message;
    }

    public static void open(String activeProfile, List<PlayTimeNetwork.ServerProfileEntry> profiles, String message) {
        class_310.method_1551().method_1507(new AdminProfilesScreen(activeProfile, profiles, message));
    }

    @Override
    protected void method_25426() {
        int panelWidth = getPanelWidth();
        int panelX = (field_22789 - panelWidth) / 2;
        int panelY = getPanelY();
        int contentX = panelX + 24;
        int contentWidth = panelWidth - 48;
        // Sidebar takes 31% of the content width with a floor of 190: a 720 panel gives content
        // 672, sidebar 208 and, after the 12 gap, a 452-wide list; at 520 the computed 146 is
        // raised to 190, leaving 270.
        int sidebarWidth = Math.max(190, contentWidth * 31 / 100);
        int listX = contentX + sidebarWidth + 12;
        int listWidth = contentWidth - sidebarWidth - 12;
        // Read before the box is replaced, so a rebuild from paging or resizing keeps the typed
        // text; only the first build falls back to activeProfile.
        String currentName = nameBox == null ? activeProfile : nameBox.method_1882();
        nameBox = new class_342(field_22793, contentX + 10, panelY + 231, sidebarWidth - 20, 18, class_2561.method_43470("Nombre perfil"));
        nameBox.method_1880(32);
        nameBox.method_1852(currentName);
        method_37063(nameBox);
        // Sends action 0 with the box contents at press time, not at build time.
        method_37063(new AdminSimpleButton(contentX + 10, panelY + 257, sidebarWidth - 20, BUTTON_HEIGHT, class_2561.method_43470("Guardar instantanea"), button -> send(0, nameBox.method_1882()), false, true));
        int listY = panelY + 104;
        int firstEntry = page * PAGE_SIZE;
        // Row buttons must line up with renderRows: same listY, same 28-pixel spacing and same
        // page slice, pinned to the list's right edge.
        for (int i = 0; i < PAGE_SIZE; i++) {
            int entryIndex = firstEntry + i;
            if (entryIndex >= profiles.size()) {
                break;
            }
            PlayTimeNetwork.ServerProfileEntry entry = profiles.get(entryIndex);
            int rowY = listY + i * 28;
            // Each lambda captures its own row's entry, so Aplicar sends action 1 and Borrar
            // action 2 with that name; the danger flag draws Borrar's label red.
            method_37063(new AdminSimpleButton(listX + listWidth - 170, rowY + 5, 82, 20, class_2561.method_43470("Aplicar"), button -> send(1, entry.name()), false));
            method_37063(new AdminSimpleButton(listX + listWidth - 80, rowY + 5, 70, 20, class_2561.method_43470("Borrar"), button -> send(2, entry.name()), true));
        }
        int footerY = getFooterY();
        AdminSimpleButton prev = new AdminSimpleButton(contentX, footerY, 82, BUTTON_HEIGHT, class_2561.method_43470("Anterior"), button -> changePage(-1), false);
        // Ends of the list disable rather than hide the button; because changePage rebuilds
        // widgets, these flags are recomputed after every move.
        prev.field_22763 = page > 0;
        method_37063(prev);
        AdminSimpleButton next = new AdminSimpleButton(contentX + 126, footerY, 82, BUTTON_HEIGHT, class_2561.method_43470("Siguiente"), button -> changePage(1), false);
        next.field_22763 = page < getMaxPage();
        method_37063(next);
        // Volver sends action 20 to the server instead of switching screens locally, while Cerrar
        // just clears the current screen.
        method_37063(new AdminSimpleButton(panelX + panelWidth - 232, footerY, 102, BUTTON_HEIGHT, class_2561.method_43470("Volver"), button -> PlayTimeNetwork.sendAdminPanelAction(20), false));
        method_37063(new AdminSimpleButton(panelX + panelWidth - 120, footerY, 96, BUTTON_HEIGHT, class_2561.method_43470("Cerrar"), button -> field_22787.method_1507(null), false));
    }

    @Override
    public void method_25393() {}

    /**
     * Left empty so no default background is drawn; method_25394 paints its own backdrop first.
     */
    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        AdminModuleVisuals.renderBackdrop(guiGraphics, field_22789, field_22790, 0xFF98B6D1, 13);
        // Same layout values as method_25426, recomputed every frame; an offset changed in one
        // method must be mirrored in the other or labels and buttons drift apart.
        int panelWidth = getPanelWidth();
        int panelX = (field_22789 - panelWidth) / 2;
        int panelY = getPanelY();
        int contentX = panelX + 24;
        int contentY = panelY + 72;
        int contentWidth = panelWidth - 48;
        int sidebarWidth = Math.max(190, contentWidth * 31 / 100);
        int listX = contentX + sidebarWidth + 12;
        int listWidth = contentWidth - sidebarWidth - 12;
        int listY = panelY + 104;
        renderPanel(guiGraphics, panelX, panelY, panelWidth);
        guiGraphics.method_51439(field_22793, TITLE, panelX + 24, panelY + 15, 0xFFF0F1F2, true);
        guiGraphics.method_51433(field_22793, "INSTANTANEAS DE CONFIGURACION", panelX + 24, panelY + 35, 0xFF98B6D1, false);
        // Singular only for exactly one entry; zero reads "0 PERFILES".
        String count = profiles.size() + (profiles.size() == 1 ? " PERFIL" : " PERFILES");
        // Right-aligned by subtracting the measured text width from the panel's inner right edge.
        guiGraphics.method_51433(field_22793, count, panelX + panelWidth - 24 - field_22793.method_1727(count), panelY + 25, 0xFF91B39A, false);
        if (!message.isBlank()) {
            guiGraphics.method_51433(field_22793, trim(message, panelWidth - 48), panelX + 24, panelY + 53, 0xFFC6B58C, false);
        }
        AdminModuleVisuals.renderSection(guiGraphics, contentX, contentY, sidebarWidth, 294, 0xFF91B39A);
        AdminModuleVisuals.renderSection(guiGraphics, listX, contentY, listWidth, 294, 0xFF98B6D1);
        renderActiveProfile(guiGraphics, contentX, contentY, sidebarWidth);
        guiGraphics.method_51433(field_22793, "BIBLIOTECA", listX + 10, contentY + 9, 0xFF98B6D1, false);
        guiGraphics.method_51433(field_22793, "Aplica o elimina una instantanea guardada.", listX + 10, contentY + 23, 0xFFBAC0C6, false);
        renderRows(guiGraphics, listX + 8, listY, listWidth - 16);
        int footerY = getFooterY();
        // Footer strip reaches the panel bottom but is clipped to the window height when the panel
        // is taller than the window.
        guiGraphics.method_25294(panelX + 1, footerY - 8, panelX + panelWidth - 1, Math.min(field_22790, panelY + PANEL_HEIGHT - 1), 0xFF202225);
        guiGraphics.method_25294(contentX, footerY - 8, contentX + contentWidth, footerY - 7, 0xFF41464D);
        // One-based: 15 profiles on the first page read "1/3", and an empty list reads "1/1".
        String pageLabel = (page + 1) + "/" + (getMaxPage() + 1);
        guiGraphics.method_51433(field_22793, pageLabel, contentX + 104 - field_22793.method_1727(pageLabel) / 2, footerY + 7, 0xFFBAC0C6, false);
        // Widgets drawn last so buttons and the name box sit on top of the panel and rows.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel up goes back a page and wheel down forward; at either end, or with zero vertical
        // delta, the event falls through to the default handling.
        if (scrollY > 0 && page > 0) {
            changePage(-1);
            return true;
        }
        if (scrollY < 0 && page < getMaxPage()) {
            changePage(1);
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void renderRows(class_332 guiGraphics, int x, int y, int width) {
        // Empty list shows a hint instead of rows; no row buttons exist either, since
        // method_25426's loop stops at once.
        if (profiles.isEmpty()) {
            guiGraphics.method_25300(field_22793, "No hay perfiles guardados.", x + width / 2, y + 70, 0xFF98B6D1);
            guiGraphics.method_25300(field_22793, "Guarda el estado actual desde la tarjeta izquierda.", x + width / 2, y + 88, 0xFFBAC0C6);
            return;
        }
        int firstEntry = page * PAGE_SIZE;
        for (int i = 0; i < PAGE_SIZE; i++) {
            int entryIndex = firstEntry + i;
            if (entryIndex >= profiles.size()) {
                break;
            }
            PlayTimeNetwork.ServerProfileEntry entry = profiles.get(entryIndex);
            int rowY = y + i * 28;
            guiGraphics.method_25294(x, rowY, x + width, rowY + 26, i % 2 == 0 ? 0xFF41464D : 0xFF41464D);
            // Stripe and name colour mark the active entry; the name is trimmed 196 short of the
            // row width to leave room for the ACTIVO tag and the two buttons.
            guiGraphics.method_25294(x, rowY, x + 4, rowY + 26, entry.active() ? 0xFF91B39A : 0xFF98B6D1);
            guiGraphics.method_51433(field_22793, trim(entry.name(), width - 196), x + 12, rowY + 9, entry.active() ? 0xFF91B39A : 0xFFF0F1F2, false);
            if (entry.active()) {
                guiGraphics.method_51433(field_22793, "ACTIVO", x + Math.max(72, width - 230), rowY + 9, 0xFFC6B58C, false);
            }
        }
    }

    private void renderActiveProfile(class_332 graphics, int x, int y, int sidebarWidth) {
        graphics.method_51433(field_22793, "PERFIL EN EJECUCION", x + 10, y + 9, 0xFF91B39A, false);
        graphics.method_25294(x + 10, y + 31, x + sidebarWidth - 10, y + 79, 0xFF41464D);
        graphics.method_25294(x + 10, y + 31, x + 14, y + 79, 0xFF91B39A);
        graphics.method_51433(field_22793, trim(activeProfile.isBlank() ? "SIN NOMBRE" : activeProfile, sidebarWidth - 40), x + 22, y + 43, 0xFFF0F1F2, true);
        graphics.method_51433(field_22793, "CARGADO AHORA", x + 22, y + 61, 0xFF91B39A, false);
        graphics.method_51433(field_22793, "INCLUYE", x + 10, y + 94, 0xFFBAC0C6, false);
        graphics.method_51433(field_22793, "Welcome  \u00b7  Contador  \u00b7  Chat", x + 10, y + 110, 0xFFBAC0C6, false);
        graphics.method_51433(field_22793, "Assets  \u00b7  Audio  \u00b7  Apariencia", x + 10, y + 126, 0xFFBAC0C6, false);
        graphics.method_51433(field_22793, "NOMBRE DE LA INSTANTANEA", x + 10, y + 146, 0xFFC6B58C, false);
        graphics.method_51433(field_22793, "Guardar no cambia el perfil activo.", x + 10, y + 218, 0xFFBAC0C6, false);
    }

    private void send(int action, String profileName) {
        PlayTimeNetwork.sendAdminProfileAction(action, profileName);
    }

    /**
     * Clamps the new index, then clears every widget and re-runs method_25426 so row buttons
     * capture the new page's entries; a move past either end leaves page as is but still rebuilds.
     */
    private void changePage(int amount) {
        page = Math.max(0, Math.min(getMaxPage(), page + amount));
        method_37067();
        method_25426();
    }

    private int getMaxPage() {
        // Last page index is (size - 1) / PAGE_SIZE, so 7 profiles give 0 and 8 give 1; an empty
        // list still has page 0.
        return profiles.isEmpty() ? 0 : (profiles.size() - 1) / PAGE_SIZE;
    }

    private void renderPanel(class_332 guiGraphics, int x, int y, int panelWidth) {
        AdminModuleVisuals.renderPanel(guiGraphics, x, y, panelWidth, PANEL_HEIGHT, 0xFF98B6D1, 66);
    }

    /**
     * Returns text that already fits unchanged; otherwise drops one character at a time until text
     * plus "..." fits, stopping at three characters, so very narrow widths can still return
     * something wider than maxWidth. Null becomes empty.
     */
    private String trim(String value, int maxWidth) {
        String text = value == null ? "" : value;
        if (field_22793.method_1727(text) <= maxWidth) {
            return text;
        }
        while (text.length() > 3 && field_22793.method_1727(text + "...") > maxWidth) {
            text = text.substring(0, text.length() - 1);
        }
        return text + "...";
    }

    private int getPanelWidth() {
        // Window width minus a 24 margin, clamped to 520..720: a 600-wide window gives 576, and a
        // 400-wide one still gives 520.
        int maxWidth = Math.max(PANEL_MIN_WIDTH, field_22789 - 24);
        return Math.min(PANEL_MAX_WIDTH, maxWidth);
    }

    private int getPanelY() {
        // Centred vertically with at least 10 above; any window shorter than 440 pins the panel at
        // 10.
        return Math.max(10, (field_22790 - PANEL_HEIGHT) / 2);
    }

    private int getFooterY() {
        // Footer sits 34 above the panel bottom unless that leaves under 10 below the buttons:
        // height 480 gives 416, height 400 gives 368.
        return Math.min(getPanelY() + PANEL_HEIGHT - 34, field_22790 - BUTTON_HEIGHT - 10);
    }
}
