/*
 * Client-side admin screen for editing three texture-pack slots, each showing its state as
 * received in AdminTexturePackOpenPacket.PackState records. The constructor pads the incoming list
 * to exactly three entries and keeps one editable URL draft per slot, so drafts survive slot
 * switches and resizes. method_25426 lays out the widgets and method_25394 draws the labels, both
 * from the same size-derived geometry, which switches to a compact layout on short windows. Each
 * editor button sends PlayTimeNetwork.sendAdminTexturePackSubmit with an action code (0 download,
 * 1 apply, 2 disable, 3 and 4 toggles), the selected slot and a text argument; the screen never
 * edits its own pack records.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.network.AdminTexturePackOpenPacket;
import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class AdminTexturePackScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("Texturepacks");
    private static final int PANEL_MAX_WIDTH = 800;
    private static final int PANEL_HEIGHT = 420;
    private static final int CONTENT_MARGIN = 22;
    private static final int BUTTON_HEIGHT = 22;

    /**
     * Always exactly three entries in an unmodifiable list (see normalizePacks), so get(0..2)
     * never goes out of range.
     */
    private final List<AdminTexturePackOpenPacket.PackState> packs;
    private final int onlinePlayers;
    private final String message;
    /**
     * Per-slot URL text typed by the user, seeded from each pack's url(); it is the only state
     * carried across a widget rebuild besides selectedSlot.
     */
    private final String[] draftUrls = new String[3];
    private int selectedSlot;
    private class_342 urlBox;

    public AdminTexturePackScreen(List<AdminTexturePackOpenPacket.PackState> packs, int onlinePlayers, int selectedSlot, String message) {
        super(TITLE);
        this.packs = normalizePacks(packs);
        this.onlinePlayers = Math.max(0, onlinePlayers);
        // Clamped to 0..2, so a value of 5 selects slot 2 and -1 selects slot 0.
        this.selectedSlot = Math.max(0, Math.min(2, selectedSlot));
        this.message = message == null ? "" : message;
        for (int slot = 0; slot < 3; slot++) {
            this.draftUrls[slot] = this.packs.get(slot).url();
        }
    }

    public static void open(List<AdminTexturePackOpenPacket.PackState> packs, int onlinePlayers, int selectedSlot, String message) {
        class_310.method_1551().method_1507(new AdminTexturePackScreen(packs, onlinePlayers, selectedSlot, message));
    }

    @Override
    protected void method_25426() {
        int panelWidth = this.getPanelWidth();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = this.getPanelY();
        int contentWidth = panelWidth - CONTENT_MARGIN * 2;
        // Slot column width is a third of the content, held between 150 and 220. For an 800-wide
        // panel: content 756, third 252, capped at 220, so the editor gets 756 - 220 - 20 = 516.
        int stackWidth = Math.max(150, Math.min(220, contentWidth / 3));
        int editorX = panelX + CONTENT_MARGIN + stackWidth + 20;
        int editorWidth = contentWidth - stackWidth - 20;
        int slotsY = panelY + 82;
        int slotGap = this.isCompactLayout() ? 8 : 10;
        int slotHeight = this.isCompactLayout() ? 56 : 61;
        int slotWidth = stackWidth;

        for (int slot = 0; slot < 3; slot++) {
            // Copied into an effectively final local so each lambda captures its own slot number
            // rather than the loop variable.
            int targetSlot = slot;
            // Slots stack vertically; in compact mode they are 56 tall with gap 8, so slot 2
            // starts at slotsY + 128.
            this.method_37063(new TextureSlotButton(panelX + CONTENT_MARGIN, slotsY + slot * (slotHeight + slotGap),
                    slotWidth, slotHeight, slot, this.packs.get(slot), slot == this.selectedSlot,
                    button -> this.selectSlot(targetSlot)));
        }

        this.urlBox = new class_342(this.field_22793, editorX, panelY + 101, editorWidth, BUTTON_HEIGHT, class_2561.method_43470("URL del texturepack"));
        this.urlBox.method_1880(2048);
        // The box is filled from the draft rather than the pack URL, so unsent edits reappear
        // after a slot switch or resize.
        this.urlBox.method_1852(this.draftUrls[this.selectedSlot]);
        this.urlBox.method_47404(class_2561.method_43470("https://.../texturepack.zip"));
        this.method_37063(this.urlBox);
        this.method_48265(this.urlBox);

        AdminTexturePackOpenPacket.PackState pack = this.selectedPack();
        int toggleWidth = 72;
        int toggleX = panelX + panelWidth - CONTENT_MARGIN - toggleWidth;
        // Toggle rows are right-aligned inside the panel; their labels are drawn by method_25394
        // at the same getToggleY positions.
        this.method_37063(new TextureToggleButton(toggleX, this.getToggleY(false), toggleWidth, BUTTON_HEIGHT, pack.autoDownload(), button -> this.toggleAutoDownload()));
        this.method_37063(new TextureToggleButton(toggleX, this.getToggleY(true), toggleWidth, BUTTON_HEIGHT, pack.autoApply(), button -> this.toggleAutoApply()));

        int actionY = this.getActionY();
        int actionGap = 8;
        // Three equal action buttons with two 8-pixel gaps: an editor width of 516 gives (516 -
        // 16) / 3 = 166 each.
        int actionWidth = (editorWidth - actionGap * 2) / 3;
        this.method_37063(new TextureButton(editorX, actionY, actionWidth, BUTTON_HEIGHT,
                class_2561.method_43470("Descargar"), button -> this.downloadUrl(), ButtonStyle.PRIMARY));
        TextureButton applyButton = new TextureButton(editorX + actionWidth + actionGap, actionY, actionWidth, BUTTON_HEIGHT,
                class_2561.method_43470("Aplicar"), button -> this.applyVerified(), ButtonStyle.SUCCESS);
        // Apply is only enabled when the selected pack is verified; TextureButton then draws it in
        // the grey disabled colour.
        applyButton.field_22763 = pack.verified();
        this.method_37063(applyButton);
        this.method_37063(new TextureButton(editorX + (actionWidth + actionGap) * 2, actionY, actionWidth, BUTTON_HEIGHT,
                class_2561.method_43470("Desactivar"), button -> this.disablePack(), ButtonStyle.DANGER));

        int footerY = this.getFooterY();
        this.method_37063(new TextureButton(panelX + CONTENT_MARGIN, footerY, 116, BUTTON_HEIGHT,
                class_2561.method_43470("< VOLVER"), button -> PlayTimeNetwork.sendAdminPanelAction(20), ButtonStyle.NEUTRAL));
        this.method_37063(new TextureButton(panelX + panelWidth - CONTENT_MARGIN - 92, footerY, 92, BUTTON_HEIGHT,
                class_2561.method_43470("CERRAR"), button -> this.field_22787.method_1507(null), ButtonStyle.NEUTRAL));
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The backdrop is drawn here because method_25420 is overridden to draw nothing.
        AdminModuleVisuals.renderBackdrop(guiGraphics, this.field_22789, this.field_22790, -6768943, 16);

        int panelWidth = this.getPanelWidth();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = this.getPanelY();
        this.renderPanel(guiGraphics, panelX, panelY, panelWidth);
        guiGraphics.method_51439(this.field_22793, TITLE, panelX + CONTENT_MARGIN, panelY + 16, -6768943, false);
        guiGraphics.method_51433(this.field_22793, "Hasta 3 packs simultaneos", panelX + CONTENT_MARGIN, panelY + 31, -4538170, false);
        // Right-aligned by subtracting the measured text width from the panel's inner right edge.
        guiGraphics.method_51433(this.field_22793, this.onlinePlayers + " JUGADOR(ES) ONLINE",
                panelX + panelWidth - CONTENT_MARGIN - this.field_22793.method_1727(this.onlinePlayers + " JUGADOR(ES) ONLINE"), panelY + 23, -7228518, false);

        AdminTexturePackOpenPacket.PackState pack = this.selectedPack();
        int contentWidth = panelWidth - CONTENT_MARGIN * 2;
        int stackWidth = Math.max(150, Math.min(220, contentWidth / 3));
        int stackX = panelX + CONTENT_MARGIN;
        int editorX = stackX + stackWidth + 20;
        int editorWidth = contentWidth - stackWidth - 20;
        // In compact mode the section boxes end 8 pixels below the action buttons: with panelY 10
        // and actionY 304 the height is 304 + 22 + 8 - 76 = 258.
        int compactSectionHeight = this.getActionY() + BUTTON_HEIGHT + 8 - (panelY + 66);
        AdminModuleVisuals.renderSection(guiGraphics, stackX - 8, panelY + 66, stackWidth + 16,
                this.isCompactLayout() ? compactSectionHeight : 244, -6768943);
        guiGraphics.method_51433(this.field_22793, "Capas", stackX, panelY + 69, -986638, false);
        AdminModuleVisuals.renderSection(guiGraphics, editorX - 10, panelY + 66, editorWidth + 20,
                        this.isCompactLayout() ? compactSectionHeight : 260, -7228518);
        guiGraphics.method_51433(this.field_22793, "Editar pack " + (this.selectedSlot + 1), editorX, panelY + 72, -986638, false);
        guiGraphics.method_51433(this.field_22793, "URL DE PACK " + (this.selectedSlot + 1), editorX, panelY + 88, -4538170, false);

        guiGraphics.method_51433(this.field_22793, "Estado", editorX, this.getDataRowY(0), -4538170, false);
        guiGraphics.method_51433(this.field_22793, statusLabel(pack), editorX + 58, this.getDataRowY(0), statusColor(pack), false);
        guiGraphics.method_51433(this.field_22793, "Tamano", editorX, this.getDataRowY(1), -4538170, false);
        guiGraphics.method_51433(this.field_22793, formatSize(pack.sizeBytes()), editorX + 58, this.getDataRowY(1), -986638, false);
        guiGraphics.method_51433(this.field_22793, "SHA-1", editorX, this.getDataRowY(2), -4538170, false);
        guiGraphics.method_51433(this.field_22793, shortHash(pack.sha1()), editorX + 58, this.getDataRowY(2), -986638, false);
        guiGraphics.method_51433(this.field_22793, "Envios", editorX, this.getDataRowY(3), -4538170, false);
        // trim keeps these values inside the editor column, measured from the value column that
        // starts 58 pixels in.
        guiGraphics.method_51433(this.field_22793, trim(pack.lastDownloadedPlayers() + " descargados / " + pack.lastAppliedPlayers() + " aplicados", editorWidth - 58), editorX + 58, this.getDataRowY(3), -986638, false);
        guiGraphics.method_51433(this.field_22793, "Verificado", editorX, this.getDataRowY(4), -4538170, false);
        guiGraphics.method_51433(this.field_22793, trim(actorAndTime(pack.verifiedBy(), pack.verifiedAtMillis()), editorWidth - 65), editorX + 65, this.getDataRowY(4), -986638, false);
        guiGraphics.method_51433(this.field_22793, "Aplicado", editorX, this.getDataRowY(5), -4538170, false);
        guiGraphics.method_51433(this.field_22793, trim(actorAndTime(pack.appliedBy(), pack.appliedAtMillis()), editorWidth - 65), editorX + 65, this.getDataRowY(5), -986638, false);

        guiGraphics.method_51433(this.field_22793, trim("Descarga automatica", editorWidth - 80), editorX,
                this.getToggleY(false) + 6, -4538170, false);
        guiGraphics.method_51433(this.field_22793, trim("Aplicacion automatica", editorWidth - 80), editorX,
                this.getToggleY(true) + 6, -4538170, false);

        // Compact mode puts the message just above the footer buttons; the full layout uses a
        // fixed offset of 340.
        int messageY = this.isCompactLayout() ? this.getFooterY() - 16 : panelY + 340;
        // A blank message shows a neutral hint instead; a non-blank one gets a dark strip and is
        // coloured by isErrorMessage.
        if (!this.message.isBlank()) {
            guiGraphics.method_25294(editorX, messageY - (this.isCompactLayout() ? 4 : 8), editorX + editorWidth,
                    messageY + (this.isCompactLayout() ? 13 : 16), -14144721);
            guiGraphics.method_25300(this.field_22793, this.trim(this.message, editorWidth - 12), editorX + editorWidth / 2, messageY,
                    isErrorMessage(this.message) ? -2909542 : -6768943);
        } else {
            guiGraphics.method_25300(this.field_22793, this.trim("Cada pack se configura por separado.", editorWidth - 12),
                    editorX + editorWidth / 2, messageY, -4538170);
        }
        // Called last so the widgets are painted over the panel and text.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25410(class_310 client, int width, int height) {
        if (this.urlBox != null) {
            this.draftUrls[this.selectedSlot] = this.urlBox.method_1882();
        }
        super.method_25410(client, width, height);
    }

    /**
     * Re-selecting the current slot does nothing, so its widgets are not rebuilt and the text box
     * keeps its state.
     */
    private void selectSlot(int slot) {
        if (slot == this.selectedSlot) {
            return;
        }
        // The old slot's draft is stored before selectedSlot changes; swapping these two steps
        // would write the text into the new slot.
        this.draftUrls[this.selectedSlot] = this.urlBox == null ? this.draftUrls[this.selectedSlot] : this.urlBox.method_1882();
        this.selectedSlot = slot;
        // Widgets are cleared and method_25426 re-run because every slot button, toggle and the
        // apply button's enabled flag depend on the selected slot.
        this.method_37067();
        this.method_25426();
    }

    private void downloadUrl() {
        // The draft is refreshed first so the URL sent is exactly what the box holds now.
        this.draftUrls[this.selectedSlot] = this.urlBox.method_1882();
        PlayTimeNetwork.sendAdminTexturePackSubmit(0, this.selectedSlot, this.draftUrls[this.selectedSlot]);
    }

    private void applyVerified() {
        // Action 1 sends an empty text argument; only the slot identifies the target pack.
        PlayTimeNetwork.sendAdminTexturePackSubmit(1, this.selectedSlot, "");
    }

    private void disablePack() {
        PlayTimeNetwork.sendAdminTexturePackSubmit(2, this.selectedSlot, "");
    }

    private void toggleAutoDownload() {
        // Sends the negation of the current flag as "true" or "false"; the local pack record keeps
        // its old value.
        PlayTimeNetwork.sendAdminTexturePackSubmit(3, this.selectedSlot, Boolean.toString(!this.selectedPack().autoDownload()));
    }

    private void toggleAutoApply() {
        PlayTimeNetwork.sendAdminTexturePackSubmit(4, this.selectedSlot, Boolean.toString(!this.selectedPack().autoApply()));
    }

    private AdminTexturePackOpenPacket.PackState selectedPack() {
        return this.packs.get(this.selectedSlot);
    }

    private void renderPanel(class_332 guiGraphics, int x, int y, int panelWidth) {
        AdminModuleVisuals.renderPanel(guiGraphics, x, y, panelWidth, this.getPanelHeight(), -6768943, 44);
    }

    /**
     * Panel width is the screen width minus 24, held between 360 and 800: width 300 gives 360,
     * width 1000 gives 800.
     */
    private int getPanelWidth() {
        return Math.min(PANEL_MAX_WIDTH, Math.max(360, this.field_22789 - 24));
    }

    /**
     * Centred vertically but never closer than 10 pixels to the top.
     */
    private int getPanelY() {
        return Math.max(10, (this.field_22790 - this.getPanelHeight()) / 2);
    }

    /**
     * Height is the screen height minus 20, capped at 420 and at least 1, so any screen under 440
     * pixels tall yields a shorter panel.
     */
    private int getPanelHeight() {
        return Math.min(PANEL_HEIGHT, Math.max(1, this.field_22790 - 20));
    }

    /**
     * Compact mode is chosen whenever the panel could not get its full 420 pixels.
     */
    private boolean isCompactLayout() {
        return this.getPanelHeight() < PANEL_HEIGHT;
    }

    /**
     * With a 400-tall screen: panel height 380, panelY 10, footer at 10 + 380 - 38 = 352.
     */
    private int getFooterY() {
        return this.getPanelY() + this.getPanelHeight() - 38;
    }

    private int getActionY() {
        // Compact mode anchors the action row 48 above the footer (304 in the example above);
        // otherwise it sits at a fixed offset of 300.
        return this.isCompactLayout() ? this.getFooterY() - 48 : this.getPanelY() + 300;
    }

    private int getToggleY(boolean autoApply) {
        // Toggles sit above the action row, apply 28 and download 55 above it in compact mode (276
        // and 249 in the example).
        return this.isCompactLayout() ? this.getActionY() - (autoApply ? 28 : 55) : this.getPanelY() + (autoApply ? 270 : 241);
    }

    private int getDataRowY(int row) {
        // Compact rows are 12 pixels apart starting at offset 126, otherwise 17 apart from 138;
        // row 5 compact lands at panelY + 186.
        return this.getPanelY() + (this.isCompactLayout() ? 126 + row * 12 : 138 + row * 17);
    }

    /**
     * Returns the text unchanged if it fits; otherwise drops one character at a time until text
     * plus "..." fits or only three characters remain, so the result can still overflow in very
     * narrow columns. Null becomes an empty string.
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

    /**
     * Enabled without verified still reads VACIO; verification is required for either of the other
     * labels.
     */
    private static String statusLabel(AdminTexturePackOpenPacket.PackState pack) {
        if (pack.enabled() && pack.verified()) {
            return "ACTIVO";
        }
        if (pack.verified()) {
            return "VERIFICADO";
        }
        return "VACIO";
    }

    /**
     * Mirrors statusLabel case for case so label and colour always agree.
     */
    private static int statusColor(AdminTexturePackOpenPacket.PackState pack) {
        if (pack.enabled() && pack.verified()) {
            return -7228518;
        }
        if (pack.verified()) {
            return -3754612;
        }
        return -4538170;
    }

    /**
     * Hashes of 16 characters or fewer are shown whole; a 40-character hash becomes its first 10
     * characters, "..." and its last 5.
     */
    private static String shortHash(String sha1) {
        if (sha1 == null || sha1.isBlank()) {
            return "sin verificar";
        }
        if (sha1.length() <= 16) {
            return sha1;
        }
        return sha1.substring(0, 10) + "..." + sha1.substring(sha1.length() - 5);
    }

    /**
     * A missing or blank actor reads "nadie"; the time part is added only for a positive
     * timestamp.
     */
    private static String actorAndTime(String actor, long millis) {
        String name = actor == null || actor.isBlank() ? "nadie" : actor;
        if (millis <= 0L) {
            return name;
        }
        return name + "  /  " + formatRelativeTime(millis);
    }

    /**
     * Non-positive sizes read "sin verificar". Locale.ROOT keeps a dot decimal: 5242880 bytes
     * prints as 5.0 MB.
     */
    private static String formatSize(long bytes) {
        if (bytes <= 0L) {
            return "sin verificar";
        }
        return String.format(Locale.ROOT, "%.1f MB", bytes / 1024.0 / 1024.0);
    }

    private static String formatRelativeTime(long millis) {
        if (millis <= 0L) {
            return "nunca";
        }
        // Clamped at zero, so a timestamp in the future reads as 0 seconds.
        long ageSeconds = Math.max(0L, (System.currentTimeMillis() - millis) / 1000L);
        if (ageSeconds < 60L) {
            return "hace " + ageSeconds + "s";
        }
        long ageMinutes = ageSeconds / 60L;
        if (ageMinutes < 60L) {
            return "hace " + ageMinutes + "m";
        }
        // Units step down by truncation: 5400 seconds is 90 minutes, shown as 1h. Hours stay in
        // use up to 47, so 72 hours shows as 3d.
        long ageHours = ageMinutes / 60L;
        if (ageHours < 48L) {
            return "hace " + ageHours + "h";
        }
        return "hace " + (ageHours / 24L) + "d";
    }

    /**
     * Classifies by text only, after lower-casing with Locale.ROOT: a message starting with "no "
     * or "url ", or containing "no se pudo", is drawn in the error colour.
     */
    private static boolean isErrorMessage(String value) {
        String normalized = value.toLowerCase(Locale.ROOT);
        return normalized.startsWith("no ") || normalized.contains("no se pudo") || normalized.startsWith("url ");
    }

    /**
     * Pads to three slots: a null list, a short list or a null entry is replaced by an all-empty,
     * disabled, unverified state with zero sizes and timestamps. List.copyOf returns an
     * unmodifiable list.
     */
    private static List<AdminTexturePackOpenPacket.PackState> normalizePacks(List<AdminTexturePackOpenPacket.PackState> values) {
        List<AdminTexturePackOpenPacket.PackState> normalized = new ArrayList<>(3);
        for (int slot = 0; slot < 3; slot++) {
            normalized.add(values != null && slot < values.size() && values.get(slot) != null
                    ? values.get(slot)
                    : new AdminTexturePackOpenPacket.PackState(false, false, false, "", "", 0L, 0, 0, "", 0L, "", 0L));
        }
        return List.copyOf(normalized);
    }

    private enum ButtonStyle {
        PRIMARY,
        SUCCESS,
        DANGER,
        NEUTRAL
    }

    /**
     * Button that draws its own frame and a centred label coloured by style; PRIMARY and NEUTRAL
     * share the default light colour.
     */
    private static class TextureButton extends class_4185 {
        private final ButtonStyle style;

        TextureButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress, ButtonStyle style) {
            super(x, y, width, height, message, onPress, field_40754);
            this.style = style;
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            class_327 font = class_310.method_1551().field_1772;
            AdminModuleVisuals.renderControlFrame(guiGraphics, this.method_46426(), this.method_46427(), this.method_25368(), this.method_25364(),
                    -12499379, -14144721, this.method_25367() ? 1.0F : 0.0F, this.field_22763);
            // When inactive, grey overrides every style.
            int color = !this.field_22763 ? -8025198 : switch (this.style) {
                case SUCCESS -> -7228518;
                case DANGER -> -2909542;
                default -> -986638;
            };
            String label = this.method_25369().getString();
            // Labels wider than the button minus 8 pixels of padding are cut to leave room for
            // "...", never below 1 pixel of width.
            if (font.method_1727(label) > this.method_25368() - 8) {
                label = font.method_27523(label, Math.max(1, this.method_25368() - 8 - font.method_1727("..."))) + "...";
            }
            guiGraphics.method_25300(font, label, this.method_46426() + this.method_25368() / 2, this.method_46427() + (this.method_25364() - 8) / 2, color);
        }
    }

    /**
     * Draws one slot card from the PackState it was built with; selectSlot rebuilds these cards so
     * the selected flag and data stay current.
     */
    private static class TextureSlotButton extends class_4185 {
        private final int slot;
        private final AdminTexturePackOpenPacket.PackState pack;
        private final boolean selected;

        TextureSlotButton(int x, int y, int width, int height, int slot, AdminTexturePackOpenPacket.PackState pack, boolean selected, class_4185.class_4241 onPress) {
            super(x, y, width, height, class_2561.method_43470("PACK " + (slot + 1)), onPress, field_40754);
            this.slot = slot;
            this.pack = pack;
            this.selected = selected;
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            class_327 font = class_310.method_1551().field_1772;
            int x = this.method_46426();
            int y = this.method_46427();
            AdminModuleVisuals.renderControlFrame(guiGraphics, x, y, this.method_25368(), this.method_25364(),
                    -12499379, -14144721,
                    this.selected || this.method_25367() ? 1.0F : 0.0F, this.field_22763);
            guiGraphics.method_51433(font, "Pack " + (this.slot + 1), x + 10, y + 9, -986638, false);
            // Order counts down: slot 0 shows "Orden 3" and slot 2 shows "Orden 1".
            String priority = "Orden " + (3 - this.slot);
            guiGraphics.method_51433(font, priority, x + this.method_25368() - 10 - font.method_1727(priority), y + 9, -4538170, false);
            guiGraphics.method_51433(font, statusLabel(this.pack), x + 10, y + 26, statusColor(this.pack), false);
            // Auto-apply takes precedence, so a pack with both flags set reads "Aplicar al
            // entrar".
            String policy = this.pack.autoApply() ? "Aplicar al entrar" : this.pack.autoDownload() ? "Descargar al entrar" : "Manual";
            guiGraphics.method_51433(font, policy, x + 10, y + 43, -4538170, false);
        }
    }

    /**
     * Yes/no button whose display value is fixed at construction; pressing it only runs the
     * callback, and the shown value changes only when the widgets are rebuilt.
     */
    private static class TextureToggleButton extends class_4185 {
        private final boolean selected;

        TextureToggleButton(int x, int y, int width, int height, boolean selected, class_4185.class_4241 onPress) {
            super(x, y, width, height, class_2561.method_43473(), onPress, field_40754);
            this.selected = selected;
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            class_327 font = class_310.method_1551().field_1772;
            AdminModuleVisuals.renderControlFrame(guiGraphics, this.method_46426(), this.method_46427(), this.method_25368(), this.method_25364(),
                    -12499379, -14144721, this.method_25367() ? 1.0F : 0.0F, this.field_22763);
            guiGraphics.method_25300(font, this.selected ? "Si" : "No", this.method_46426() + this.method_25368() / 2,
                    this.method_46427() + (this.method_25364() - 8) / 2, this.selected ? -7228518 : -4538170);
        }
    }
}
