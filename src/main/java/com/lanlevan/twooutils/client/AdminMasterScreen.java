/*
 * Builds and draws a license administration panel backed by the static MasterAdminClient state.
 * The panel has a header with navigation buttons, four count tiles, an editor card with three text
 * fields for creating or editing a license, a paged registry of license rows, and a footer with
 * the status line and the last generated key. Widgets are created in method_25426 from the draft
 * strings, the selected id and the page. method_25394 draws the cards and text with the same
 * layout arithmetic, so the two must stay in step. The screen rebuilds whenever the client's
 * revision counter moves past the value it recorded, and it returns to the parent once access is
 * lost.
 */
package com.lanlevan.twooutils.client;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

public final class AdminMasterScreen extends class_437 {

    private static final class_2561 TITLE = class_2561.method_43470("CENTRO MAESTRO");

    /**
     * The panel is capped at 920 by 500 and otherwise shrinks to the window minus a small margin.
     * The header, footer, padding, gap and stats heights feed every position computed while
     * building widgets and while drawing.
     */
    private static final int MAX_PANEL_WIDTH = 920;
    private static final int MAX_PANEL_HEIGHT = 500;
    private static final int HEADER_HEIGHT = 58;
    private static final int FOOTER_HEIGHT = 42;
    private static final int OUTER_PADDING = 14;
    private static final int GAP = 10;
    private static final int STATS_HEIGHT = 20;

    /**
     * The screen reopened by method_25419 when this one closes.
     */
    private final class_437 parent;

    private MasterTextBox panelTextBox;
    private MasterTextBox labelBox;
    private MasterTextBox expiresBox;

    /**
     * These drafts carry typed text across rebuilds, because each build creates fresh text boxes
     * seeded from them.
     */
    private String draftPanelText = "";
    private String draftLabel = "";
    private String draftExpires = "";
    /**
     * An empty id means create mode: the main button reads GENERAR, the heading says NUEVA
     * LICENCIA, and the suspend/unbind row is not built.
     */
    private String selectedLicenseId = "";
    /**
     * Zero-based registry page, clamped on every build and page change.
     */
    private int page;
    /**
     * Starts at -1 and is overwritten with the client's revision at the end of each build;
     * method_25393 compares against it.
     */
    private int seenRevision = -1;

    public AdminMasterScreen(class_437 parent) {
        super(TITLE);
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Runs before new boxes replace the old ones, so whatever is typed in the current boxes is
        // saved into the drafts first. On the very first build the boxes are still null and the
        // drafts keep their initial values.
        rememberDraft();

        int x = panelX();
        int y = panelY();
        int width = panelWidth();
        int innerX = x + OUTER_PADDING;
        int innerWidth = width - OUTER_PADDING * 2;
        // Example for a 400-pixel-high window: panelHeight is min(500, 394) = 394, panelY is 3 and
        // footerY is 3 + 394 - 42 = 355. That gives statsY 65, columnsY 89 and columnsBottom 345.
        int statsY = y + HEADER_HEIGHT + 4;
        int columnsY = statsY + STATS_HEIGHT + 4;
        int columnsBottom = footerY() - GAP;

        // The editor column takes 36% of the inner width, clamped to 206..290, and the registry
        // gets the rest minus the gap. For example, a 920-wide panel has innerWidth 892, so the
        // editor is 290 and the registry is 592.
        int editorWidth = editorWidth(innerWidth);
        int registryX = innerX + editorWidth + GAP;
        int registryWidth = innerWidth - editorWidth - GAP;

        int editorContentX = innerX + 12;
        int editorContentWidth = editorWidth - 24;
        // The three boxes sit 35 pixels apart starting here; renderEditorCard draws their labels
        // 13 pixels above each box using the same offset of 53.
        int fieldY = columnsY + 53;

        panelTextBox = field(
                editorContentX,
                fieldY,
                editorContentWidth,
                "TWOO ADMIN - NOMBRE",
                48,
                draftPanelText
        );
        labelBox = field(
                editorContentX,
                fieldY + 35,
                editorContentWidth,
                "Proyecto o cliente",
                64,
                draftLabel
        );
        expiresBox = field(
                editorContentX,
                fieldY + 70,
                editorContentWidth,
                "AAAA-MM-DD (opcional)",
                32,
                draftExpires
        );

        int buttonY = fieldY + 104;
        // The two buttons in a row share the content width with a 7-pixel gap. For example, a
        // content width of 266 gives two buttons of 129.
        int smallWidth = (editorContentWidth - 7) / 2;
        MasterButton mainAction = addButton(
                editorContentX,
                buttonY,
                smallWidth,
                24,
                selectedLicenseId.isBlank() ? "GENERAR" : "GUARDAR",
                button -> submitForm(),
                ButtonStyle.PRIMARY,
                false
        );
        // The main action is disabled while a client request is in flight, so a second generate or
        // save cannot be sent on top of it.
        mainAction.field_22763 = !MasterAdminClient.isRequestRunning();

        addButton(
                editorContentX + smallWidth + 7,
                buttonY,
                smallWidth,
                24,
                "NUEVA",
                button -> clearSelection(),
                ButtonStyle.SECONDARY,
                false
        );

        // The toggle and unbind buttons exist only in edit mode. If the selected id no longer
        // matches any entry in the current overview, selected is null: both buttons are then
        // disabled and the toggle shows REACTIVAR in the SUCCESS style.
        if (!selectedLicenseId.isBlank()) {
            MasterAdminClient.LicenseEntry selected = selectedLicense();
            MasterButton toggle = addButton(
                    editorContentX,
                    buttonY + 28,
                    smallWidth,
                    23,
                    selected != null && selected.enabled() ? "SUSPENDER" : "REACTIVAR",
                    button -> toggleSelected(),
                    selected != null && selected.enabled() ? ButtonStyle.DANGER : ButtonStyle.SUCCESS,
                    false
            );
            toggle.field_22763 = selected != null && !MasterAdminClient.isRequestRunning();
            toggle.method_47400(class_7919.method_47407(
                    class_2561.method_43470("Cambia el registro remoto. Las instancias activas se actualizan automaticamente.")
            ));

            MasterButton reset = addButton(
                    editorContentX + smallWidth + 7,
                    buttonY + 28,
                    smallWidth,
                    23,
                    "DESVINCULAR",
                    button -> resetSelected(),
                    ButtonStyle.WARNING,
                    false
            );
            // Unbinding is offered only for a license that is in use, which is the same condition
            // resetSelected checks before calling the client.
            reset.field_22763 = selected != null && selected.used() && !MasterAdminClient.isRequestRunning();
            reset.method_47400(class_7919.method_47407(
                    class_2561.method_43470("Libera la licencia para otra instalacion.")
            ));
        }

        // The page is clamped because the license count may have dropped since the last build. For
        // example, 9 licenses with 4 rows gives a maxPage of 2; if the list shrinks to 3, a page
        // of 2 falls back to 0.
        int rows = visibleRows(columnsY, columnsBottom);
        page = Math.max(0, Math.min(maxPage(rows), page));
        int first = page * rows;
        List<MasterAdminClient.LicenseEntry> licenses = MasterAdminClient.getOverview().licenses();
        int listY = columnsY + 44;

        // One edit button per visible row, positioned 43 pixels apart from columnsY + 44, the same
        // origin and pitch renderLicenseRows uses for its row backgrounds.
        for (int row = 0; row < rows && first + row < licenses.size(); row++) {
            MasterAdminClient.LicenseEntry entry = licenses.get(first + row);
            int rowY = listY + row * 43;
            boolean selected = entry.id().equals(selectedLicenseId);
            // The button's right edge lands at registryX + registryWidth - 12, which is the right
            // edge of the drawn row.
            MasterButton edit = addButton(
                    registryX + registryWidth - 91,
                    rowY + 10,
                    79,
                    24,
                    selected ? "ELEGIDA" : "EDITAR",
                    button -> selectLicense(entry),
                    selected ? ButtonStyle.SUCCESS : ButtonStyle.GHOST,
                    selected
            );
            // The button for the already selected row is created with the selected flag and then
            // made inactive, so it only shows ELEGIDA.
            edit.field_22763 = !selected;
        }

        // The pager sits 28 pixels above the column bottom, inside the 34 pixels that visibleRows
        // reserves under the list.
        int pagerY = columnsBottom - 28;
        MasterButton previous = addButton(
                registryX + 12,
                pagerY,
                94,
                22,
                "<  ANTERIOR",
                button -> changePage(-1),
                ButtonStyle.GHOST,
                false
        );
        previous.field_22763 = page > 0;
        MasterButton nextPage = addButton(
                registryX + registryWidth - 106,
                pagerY,
                94,
                22,
                "SIGUIENTE  >",
                button -> changePage(1),
                ButtonStyle.GHOST,
                false
        );
        // Both pager buttons use the same clamped bounds as changePage, so they are inactive
        // exactly when a click would not move the page.
        nextPage.field_22763 = page < maxPage(rows);

        // The four header buttons are laid out right to left from the panel edge with 8-pixel
        // gaps, ending 26 pixels inside it. renderHeader fits the title to width - 465 so it stays
        // left of this row.
        addButton(
                x + width - 438,
                y + 22,
                102,
                24,
                "SUPERVISION",
                button -> field_22787.method_1507(new AdminMasterSupervisionScreen(this)),
                ButtonStyle.SUCCESS,
                false
        );
        addButton(
                x + width - 328,
                y + 22,
                92,
                24,
                "MODULOS",
                button -> field_22787.method_1507(new AdminMasterModulesScreen(this)),
                ButtonStyle.PRIMARY,
                false
        );
        // Refreshing is blocked while a request runs, like the main action.
        MasterButton refresh = addButton(x + width - 228, y + 22, 92, 24, "ACTUALIZAR", button -> MasterAdminClient.refreshOverview(), ButtonStyle.SECONDARY, false);
        refresh.field_22763 = !MasterAdminClient.isRequestRunning();
        addButton(x + width - 128, y + 22, 102, 24, "CERRAR", button -> method_25419(), ButtonStyle.DANGER, false);

        // The copy button exists only while the client holds a non-blank generated key. The lambda
        // copies the key read during this build to the clipboard.
        String key = MasterAdminClient.getGeneratedKey();
        if (!key.isBlank()) {
            addButton(
                    x + 20,
                    footerY() + 9,
                    116,
                    23,
                    "COPIAR CLAVE",
                    button -> field_22787.field_1774.method_1455(key),
                    ButtonStyle.SUCCESS,
                    false
            );
        }

        // Recording the revision here means method_25393 triggers a rebuild only on a client
        // change made after this build.
        seenRevision = MasterAdminClient.getRevision();
    }

    /**
     * Creates a 22-pixel-high text box, applies the length limit, hint, value and the two text
     * colors, and registers it with the screen. The hint string is passed both to the constructor
     * and to method_47404.
     */
    private MasterTextBox field(int x, int y, int boxWidth, String hint, int maxLength, String value) {
        MasterTextBox box = new MasterTextBox(
                field_22793,
                x,
                y,
                boxWidth,
                22,
                class_2561.method_43470(hint)
        );
        box.method_1880(maxLength);
        box.method_47404(class_2561.method_43470(hint));
        box.method_1852(value);
        box.method_1868(-986638);
        box.method_1860(-4538170);
        method_37063(box);
        return box;
    }

    /**
     * Creates a MasterButton and registers it with the screen; callers then adjust its field_22763
     * flag where the state requires it.
     */
    private MasterButton addButton(int x, int y, int boxWidth, int boxHeight, String title, class_4185.class_4241 action, ButtonStyle style, boolean active) {
        MasterButton button = new MasterButton(
                x,
                y,
                boxWidth,
                boxHeight,
                class_2561.method_43470(title),
                action,
                style,
                active
        );
        method_37063(button);
        return button;
    }

    @Override
    public void method_25393() {
        // A different revision means the client's data changed, for example after a refresh or a
        // finished request. The layout is rebuilt so the buttons, labels and page bounds match it.
        if (seenRevision != MasterAdminClient.getRevision()) {
            method_41843();
        }

        // Lost authorization closes the screen. While the client reports CHECKING, the screen
        // stays open so a pending access check does not close it.
        if (!MasterAdminClient.isAuthorized()
                && MasterAdminClient.getAccessState() != MasterAdminClient.AccessState.CHECKING) {
            method_25419();
        }
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The background hook method_25420 is left empty, so this call is the only backdrop drawn.
        AdminModuleVisuals.renderBackdrop(guiGraphics, field_22789, field_22790, -6768943, 0);

        // This repeats the layout arithmetic of method_25426; any change to one side must be
        // mirrored here or the drawn cards and the widgets drift apart.
        int x = panelX();
        int y = panelY();
        int width = panelWidth();
        int height = panelHeight();
        int innerX = x + OUTER_PADDING;
        int innerWidth = width - OUTER_PADDING * 2;
        int statsY = y + HEADER_HEIGHT + 4;
        int columnsY = statsY + STATS_HEIGHT + 4;
        int columnsBottom = footerY() - GAP;
        int editorWidth = editorWidth(innerWidth);
        int registryX = innerX + editorWidth + GAP;
        int registryWidth = innerWidth - editorWidth - GAP;

        renderPanel(guiGraphics, x, y, width, height);
        renderHeader(guiGraphics, x, y, width);
        renderStats(guiGraphics, innerX, statsY, innerWidth);
        renderEditorCard(guiGraphics, innerX, columnsY, editorWidth, columnsBottom - columnsY);
        renderRegistryCard(guiGraphics, registryX, columnsY, registryWidth, columnsBottom - columnsY);
        renderFooter(guiGraphics, x, width);

        // The widgets are drawn last so the text boxes and buttons appear on top of the cards.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * The second line shows the server-side admin name, or the local profile name when that is
     * blank, followed by the role and whether the client uses HTTP or HTTPS. It is fitted to the
     * panel width minus 36.
     */
    private void renderHeader(class_332 guiGraphics, int x, int y, int width) {
        guiGraphics.method_51433(
                field_22793,
                fit("Centro Maestro", width - 465),
                x + 18,
                y + 18,
                -986638,
                false
        );

        MasterAdminClient.Overview overview = MasterAdminClient.getOverview();
        String profile = overview.currentAdmin().isBlank()
                ? MasterAdminClient.localProfileName()
                : overview.currentAdmin();
        String suffix = overview.owner() ? " · Propietario" : " · Administrador";
        String channel = MasterAdminClient.isUsingHttp() ? " · HTTP" : " · HTTPS";

        guiGraphics.method_51433(
                field_22793,
                fit(profile + suffix + channel, width - 36),
                x + 18,
                y + 47,
                -4538170,
                false
        );
    }

    private void renderStats(class_332 guiGraphics, int innerX, int y, int innerWidth) {
        MasterAdminClient.Overview overview = MasterAdminClient.getOverview();
        int gap = 8;
        // Four equal tiles with three 8-pixel gaps. For example, an inner width of 892 gives tiles
        // (892 - 24) / 4 = 217 wide.
        int width = (innerWidth - gap * 3) / 4;

        renderStat(guiGraphics, innerX, y, width, "TOTAL", overview.total(), "licencias", -6768943);
        renderStat(guiGraphics, innerX + width + gap, y, width, "DISPONIBLES", overview.available(), "sin activar", -7228518);
        renderStat(guiGraphics, innerX + (width + gap) * 2, y, width, "EN USO", overview.used(), "vinculadas", -4538170);
        renderStat(guiGraphics, innerX + (width + gap) * 3, y, width, "DETENIDAS", overview.disabled(), "suspendidas", -2909542);
    }

    /**
     * Draws one tile: a filled strip of STATS_HEIGHT, the label fitted to leave 40 pixels, and the
     * value right-aligned 9 pixels from the tile edge. The detail and accent arguments are
     * accepted but not drawn.
     */
    private void renderStat(class_332 guiGraphics, int x, int y, int width, String label, int value, String detail, int accent) {
        guiGraphics.method_25294(x, y, x + width, y + STATS_HEIGHT, -14144721);
        guiGraphics.method_51433(
                field_22793,
                fit(label, width - 40),
                x + 9,
                y + 6,
                -4538170,
                false
        );
        String amount = Integer.toString(value);
        guiGraphics.method_51433(
                field_22793,
                amount,
                x + width - field_22793.method_1727(amount) - 9,
                y + 6,
                -986638,
                false
        );
    }

    /**
     * Outside edit mode the subtitle is a fixed prompt; in edit mode it is the selected id
     * shortened by compactId.
     */
    private void renderEditorCard(class_332 guiGraphics, int x, int y, int width, int height) {
        renderCard(guiGraphics, x, y, width, height);
        guiGraphics.method_51433(
                field_22793,
                selectedLicenseId.isBlank() ? "NUEVA LICENCIA" : "EDITANDO LICENCIA",
                x + 14,
                y + 12,
                -986638,
                true
        );
        guiGraphics.method_51433(
                field_22793,
                selectedLicenseId.isBlank() ? "Genera una clave personalizada" : compactId(selectedLicenseId),
                x + 14,
                y + 27,
                -4538170,
                false
        );

        int labelX = x + 12;
        int fieldY = y + 53;
        drawFieldLabel(guiGraphics, labelX, fieldY - 13, "TEXTO DEL PANEL", "max. 48");
        drawFieldLabel(guiGraphics, labelX, fieldY + 22, "ETIQUETA INTERNA", "opcional");
        drawFieldLabel(guiGraphics, labelX, fieldY + 57, "CADUCIDAD UTC", "opcional");
    }

    /**
     * The suffix is drawn at a fixed 129-pixel offset from the title, regardless of the title's
     * width.
     */
    private void drawFieldLabel(class_332 guiGraphics, int x, int y, String title, String suffix) {
        guiGraphics.method_51433(field_22793, title, x, y, -4538170, false);
        guiGraphics.method_51433(field_22793, suffix, x + 129, y, -4538170, false);
    }

    private void renderRegistryCard(class_332 guiGraphics, int x, int y, int width, int height) {
        renderCard(guiGraphics, x, y, width, height);
        guiGraphics.method_51433(field_22793, "REGISTRO DE LICENCIAS", x + 14, y + 12, -986638, true);

        // The count covers all licenses, not only the current page, and switches between singular
        // and plural at exactly one.
        int total = MasterAdminClient.getOverview().licenses().size();
        guiGraphics.method_51433(
                field_22793,
                total + (total == 1 ? " registro" : " registros"),
                x + 14,
                y + 27,
                -4538170,
                false
        );

        guiGraphics.method_25294(x + width - 83, y + 12, x + width - 12, y + 34, -14144721);
        // Called with y = columnsY and y + height = columnsBottom, so it yields the same row count
        // as method_25426. The indicator shows 1-based pages, for example 1 / 3 for nine licenses
        // at four rows.
        int rows = visibleRows(y, y + height);
        guiGraphics.method_25300(
                field_22793,
                (page + 1) + " / " + (maxPage(rows) + 1),
                x + width - 47,
                y + 19,
                -4538170
        );

        guiGraphics.method_25294(x + 12, y + 40, x + width - 12, y + 41, -12499379);
        renderLicenseRows(guiGraphics, x + 12, width - 24, y + 44);
    }

    private void renderLicenseRows(class_332 guiGraphics, int x, int width, int y) {
        List<MasterAdminClient.LicenseEntry> licenses = MasterAdminClient.getOverview().licenses();
        // y here is columnsY + 44, so subtracting 44 reproduces the row count used when the edit
        // buttons were built.
        int rows = visibleRows(y - 44, footerY() - GAP);
        int first = page * rows;

        // With an empty list, a placeholder box replaces the rows and nothing else is drawn.
        if (licenses.isEmpty()) {
            int boxY = y + 45;
            guiGraphics.method_25294(x, boxY - 14, x + width, boxY + 32, -14144721);
            guiGraphics.method_25300(field_22793, "Aun no hay licencias", x + width / 2, boxY - 2, -4538170);
            guiGraphics.method_25300(field_22793, "Crea la primera desde el editor", x + width / 2, boxY + 13, -4538170);
            return;
        }

        for (int row = 0; row < rows && first + row < licenses.size(); row++) {
            MasterAdminClient.LicenseEntry entry = licenses.get(first + row);
            int rowY = y + row * 43;
            boolean selected = entry.id().equals(selectedLicenseId);
            int accent = licenseAccent(entry);

            // Rows are 38 pixels tall on a 43-pixel pitch, leaving a 5-pixel gap; the selected row
            // gets a different fill.
            guiGraphics.method_25294(x, rowY, x + width, rowY + 38, selected ? -13288639 : -14144721);

            // A blank panel text shows as PRIVATE, and a blank label falls back to the shortened
            // id. Both are fitted to the row width minus 230, keeping them clear of the state text
            // and the edit button.
            String panel = entry.panelText().isBlank() ? "PRIVATE" : entry.panelText();
            String secondary = entry.label().isBlank() ? compactId(entry.id()) : entry.label();
            guiGraphics.method_51433(
                    field_22793,
                    fit(panel, width - 230),
                    x + 12,
                    rowY + 8,
                    selected ? -1 : -986638,
                    false
            );
            guiGraphics.method_51433(
                    field_22793,
                    fit(secondary, width - 230),
                    x + 12,
                    rowY + 23,
                    -4538170,
                    false
            );

            String state = licenseState(entry);
            int stateWidth = field_22793.method_1727(state) + 16;
            // The state text is centered in a slot that ends 99 pixels before the row's right
            // edge, just left of the 79-pixel edit button.
            int stateX = x + width - 99 - stateWidth;

            guiGraphics.method_25300(field_22793, state, stateX + stateWidth / 2, rowY + 16, accent);
        }
    }

    /**
     * A one-pixel border is drawn by filling the full rectangle first and then an inset rectangle
     * over it.
     */
    private void renderCard(class_332 guiGraphics, int x, int y, int width, int height) {
        guiGraphics.method_25294(x, y, x + width, y + height, -12499379);
        guiGraphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, -14671323);
    }

    /**
     * A one-pixel line at footerY separates the footer from the columns.
     */
    private void renderPanel(class_332 guiGraphics, int x, int y, int width, int height) {
        AdminModuleVisuals.renderPanel(guiGraphics, x, y, width, height, -6768943, HEADER_HEIGHT);
        guiGraphics.method_25294(x + 1, footerY(), x + width - 1, footerY() + 1, -12499379);
    }

    private void renderFooter(class_332 guiGraphics, int x, int width) {
        String key = MasterAdminClient.getGeneratedKey();
        // When a key is shown, the status gets width - 330 instead of width - 36, leaving room for
        // the copy button and the key text on the left. The status is right-aligned 18 pixels from
        // the panel edge.
        int statusWidth = key.isBlank() ? width - 36 : width - 330;
        String status = fit(MasterAdminClient.getStatusMessage(), statusWidth);
        if (!status.isBlank()) {
            guiGraphics.method_51433(
                    field_22793,
                    status,
                    x + width - field_22793.method_1727(status) - 18,
                    footerY() + 16,
                    statusColor(status),
                    false
            );
        }
        if (!key.isBlank()) {
            // The key starts at x + 145, just right of the copy button, which ends at x + 136, and
            // is fitted to 150 pixels.
            guiGraphics.method_51433(field_22793, fit(key, 150), x + 145, footerY() + 17, -986638, false);
        }
    }

    /**
     * Matching runs on the already fitted text, lowercased with Locale.ROOT, so a keyword cut off
     * by truncation does not count. Error words are checked before progress words, so a message
     * containing both gets the error color; null or unmatched text gets the default accent.
     */
    private int statusColor(String status) {
        String lower = status == null ? "" : status.toLowerCase(Locale.ROOT);
        if (lower.contains("error") || lower.contains("rechaz") || lower.contains("bloque") || lower.contains("caduc")) {
            return -2909542;
        }
        if (lower.contains("actualizando") || lower.contains("generando") || lower.contains("guardando") || lower.contains("comprobando")) {
            return -4538170;
        }
        return -6768943;
    }

    /**
     * Expired and suspended entries share one accent; otherwise the color depends only on whether
     * the license is in use.
     */
    private int licenseAccent(MasterAdminClient.LicenseEntry entry) {
        if (entry.expired() || !entry.enabled()) {
            return -2909542;
        }
        return entry.used() ? -4538170 : -7228518;
    }

    /**
     * Expiry outranks suspension, so an expired license that is also disabled reads CADUCADA.
     */
    private String licenseState(MasterAdminClient.LicenseEntry entry) {
        if (entry.expired()) {
            return "CADUCADA";
        }
        if (!entry.enabled()) {
            return "SUSPENDIDA";
        }
        return entry.used() ? "EN USO" : "DISPONIBLE";
    }

    /**
     * The drafts are refreshed from the boxes first, so the request uses what is typed now,
     * trimmed. A blank panel text sends nothing. Otherwise the selection decides between
     * generating a new license and updating the selected one; label and expiry are sent as typed,
     * even when blank.
     */
    private void submitForm() {
        rememberDraft();
        if (draftPanelText.isBlank()) {
            return;
        }
        if (selectedLicenseId.isBlank()) {
            MasterAdminClient.generateLicense(draftPanelText, draftLabel, draftExpires);
            return;
        }
        MasterAdminClient.updateLicense(selectedLicenseId, draftPanelText, draftLabel, draftExpires);
    }

    /**
     * Sets the id that switches the editor into edit mode, copies the entry's fields into the
     * drafts, and rebuilds the widgets.
     */
    private void selectLicense(MasterAdminClient.LicenseEntry entry) {
        selectedLicenseId = entry.id();
        draftPanelText = entry.panelText();
        draftLabel = entry.label();
        draftExpires = entry.expiresAt();
        method_41843();
    }

    /**
     * Returns the editor to create mode with empty drafts and rebuilds.
     */
    private void clearSelection() {
        selectedLicenseId = "";
        draftPanelText = "";
        draftLabel = "";
        draftExpires = "";
        method_41843();
    }

    /**
     * Sends the opposite of the entry's current enabled flag; nothing is sent if the selected id
     * is no longer in the overview.
     */
    private void toggleSelected() {
        MasterAdminClient.LicenseEntry selected = selectedLicense();
        if (selected != null) {
            MasterAdminClient.setLicenseEnabled(selected.id(), !selected.enabled());
        }
    }

    private void resetSelected() {
        MasterAdminClient.LicenseEntry selected = selectedLicense();
        if (selected != null && selected.used()) {
            MasterAdminClient.resetBinding(selected.id());
        }
    }

    /**
     * Looks the id up in the latest overview rather than keeping an entry object, so the state
     * reflects the most recent data. Returns null when no entry matches, and the first match when
     * several do.
     */
    private MasterAdminClient.LicenseEntry selectedLicense() {
        return MasterAdminClient.getOverview().licenses().stream()
                .filter(entry -> entry.id().equals(selectedLicenseId))
                .findFirst()
                .orElse(null);
    }

    /**
     * Each field is read only when its box exists, and surrounding whitespace is trimmed.
     */
    private void rememberDraft() {
        if (panelTextBox != null) {
            draftPanelText = panelTextBox.method_1882().trim();
        }
        if (labelBox != null) {
            draftLabel = labelBox.method_1882().trim();
        }
        if (expiresBox != null) {
            draftExpires = expiresBox.method_1882().trim();
        }
    }

    /**
     * Recomputes columnsY with the same formula as the build so the page bounds agree with the
     * visible rows, and rebuilds only when the page actually changes.
     */
    private void changePage(int direction) {
        int y = panelY();
        int columnsY = y + HEADER_HEIGHT + 4 + STATS_HEIGHT + 4;
        int rows = visibleRows(columnsY, footerY() - GAP);
        int next = Math.max(0, Math.min(maxPage(rows), page + direction));
        if (next != page) {
            page = next;
            method_41843();
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        if (vertical != 0.0D) {
            // Scrolling down (negative vertical) moves forward a page, and scrolling up moves
            // back. Any vertical scroll is consumed even when the page cannot move.
            changePage(vertical < 0.0D ? 1 : -1);
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    /**
     * Closing returns to the parent screen instead of leaving the screen stack empty.
     */
    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Rows start 44 pixels below the column top, and 34 pixels are reserved for the pager; at
     * least one row is always reported. For example, columnsY 89 and a bottom of 345 give (345 -
     * 133 - 34) / 43 = 4 rows.
     */
    private int visibleRows(int columnsY, int columnsBottom) {
        int top = columnsY + 44;
        int pagerHeight = 34;
        return Math.max(1, (columnsBottom - top - pagerHeight) / 43);
    }

    /**
     * Zero-based index of the last page, with zero for an empty list. For example, 8 licenses at 4
     * rows gives (8 - 1) / 4 = 1, so two pages.
     */
    private int maxPage(int rows) {
        int total = MasterAdminClient.getOverview().licenses().size();
        return total == 0 ? 0 : (total - 1) / rows;
    }

    /**
     * For example, an inner width of 464 gives 167, which is raised to the 206 minimum.
     */
    private int editorWidth(int innerWidth) {
        return Math.min(290, Math.max(206, innerWidth * 36 / 100));
    }

    /**
     * At least 1 pixel, so a tiny window never yields a zero or negative width.
     */
    private int panelWidth() {
        return Math.min(MAX_PANEL_WIDTH, Math.max(1, field_22789 - 8));
    }

    private int panelHeight() {
        return Math.min(MAX_PANEL_HEIGHT, Math.max(1, field_22790 - 6));
    }

    /**
     * Centers the panel horizontally, never placing it left of the window edge.
     */
    private int panelX() {
        return Math.max(0, (field_22789 - panelWidth()) / 2);
    }

    private int panelY() {
        return Math.max(0, (field_22790 - panelHeight()) / 2);
    }

    /**
     * The footer occupies the bottom FOOTER_HEIGHT pixels of the panel; the columns end GAP above
     * it.
     */
    private int footerY() {
        return panelY() + panelHeight() - FOOTER_HEIGHT;
    }

    /**
     * Null becomes empty. Ids longer than 20 characters keep their first 17 characters plus "...",
     * so the result is never longer than 20; for example, a 25-character id becomes 20.
     */
    private String compactId(String id) {
        String safe = id == null ? "" : id;
        return safe.length() <= 20 ? safe : safe.substring(0, 17) + "...";
    }

    /**
     * Null becomes empty. Text that fits is returned unchanged; otherwise it is cut to the width
     * left after the ellipsis, with at least 1 pixel kept, and the ellipsis is appended.
     */
    private String fit(String text, int maxWidth) {
        String safe = text == null ? "" : text;
        if (field_22793.method_1727(safe) <= maxWidth) {
            return safe;
        }
        String ellipsis = "...";
        return field_22793.method_27523(safe, Math.max(1, maxWidth - field_22793.method_1727(ellipsis))) + ellipsis;
    }

    /**
     * Style chosen per button; only DANGER and SUCCESS change what MasterButton passes to its
     * superclass.
     */
    private enum ButtonStyle {
        PRIMARY,
        SECONDARY,
        SUCCESS,
        WARNING,
        DANGER,
        GHOST
    }

    private static final class MasterButton extends AdminSimpleButton {

        private MasterButton(int x, int y, int width, int height, class_2561 title, class_4185.class_4241 action, ButtonStyle style, boolean active) {
            // The superclass receives whether the style is DANGER, and the caller's active flag
            // ORed with whether the style is SUCCESS. PRIMARY, SECONDARY, WARNING and GHOST differ
            // only through that active flag.
            super(
                    x,
                    y,
                    width,
                    height,
                    title,
                    action,
                    style == ButtonStyle.DANGER,
                    active || style == ButtonStyle.SUCCESS
            );
        }
    }

    /**
     * A text box that draws its own framed background around a narrower inner text area.
     */
    private static final class MasterTextBox extends class_342 {

        private final int frameX;
        private final int frameY;
        private final int frameWidth;
        private final int frameHeight;

        private MasterTextBox(class_327 textRenderer, int x, int y, int width, int height, class_2561 narrationMessage) {
            // The inner widget is inset 8 pixels horizontally and 2 vertically, while the full
            // rectangle is kept for the frame. For example, x = 100 and width 266 give a text area
            // starting at 108 that is 250 wide.
            super(textRenderer, x + 8, y + 2, width - 16, height - 4, narrationMessage);
            this.frameX = x;
            this.frameY = y;
            this.frameWidth = width;
            this.frameHeight = height;
            // The built-in background is turned off because method_48579 paints the frame itself.
            method_1858(false);
        }

        /**
         * The border color depends on focus; the inner fill leaves a one-pixel border visible, and
         * the text is drawn over it by the superclass.
         */
        @Override
        public void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            guiGraphics.method_25294(
                    frameX,
                    frameY,
                    frameX + frameWidth,
                    frameY + frameHeight,
                    method_25370() ? -6768943 : -12499379
            );
            guiGraphics.method_25294(frameX + 1, frameY + 1, frameX + frameWidth - 1, frameY + frameHeight - 1, -15395047);
            super.method_48579(guiGraphics, mouseX, mouseY, partialTick);
        }
    }
}
