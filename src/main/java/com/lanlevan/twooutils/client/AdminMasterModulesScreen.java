/*
 * A master admin screen that shows module policy, either globally or for one selected license, and
 * lets the admin switch each module's enabled flag, visibility and stage, or reset a license
 * override. The init method builds one row of buttons per module on the current page from
 * MasterAdminClient's overview. Each press sends a request through MasterAdminClient. Local
 * changes to scope, license index or page are applied by calling method_41843. The tick method
 * compares seenRevision with MasterAdminClient.getRevision(), so newer admin data also leads to a
 * rebuild. Render repeats the same paging and row geometry so the text lines up with the buttons.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.license.ModulePolicy;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

public final class AdminMasterModulesScreen extends class_437 {

    /**
     * ScopeButton only passes whether the style is DANGER or SUCCESS to AdminSimpleButton, so
     * GHOST, WARNING and EXCLUSIVE all reach it as two false flags.
     */
    private enum Style {GHOST, SUCCESS, WARNING, DANGER, EXCLUSIVE}

    private final class_437 parent;
    /**
     * When true, every row edits the global policy; when false, rows edit the license at
     * licenseIndex.
     */
    private boolean globalScope = true;
    /**
     * The license list can shrink between builds, so this index is clamped before use rather than
     * trusted.
     */
    private int licenseIndex;
    private int page;
    /**
     * Starts at -1 so it differs from any real revision until the first build records one.
     */
    private int seenRevision = -1;

    public AdminMasterModulesScreen(class_437 parent) {
        super(class_2561.method_43470("CONTROL DE MODULOS"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        int x = this.panelX();
        int y = this.panelY();
        int w = this.panelWidth();
        int innerX = x + 18;
        int innerW = w - 36;

        this.addButton(x + w - 112, y + 20, 88, 24, "VOLVER",
                Style.DANGER, button -> this.method_25419());

        this.addButton(innerX, y + 76, 118, 24, "POLITICA GLOBAL",
                this.globalScope ? Style.SUCCESS : Style.GHOST, button -> {
                    this.globalScope = true;
                    this.page = 0;
                    this.method_41843();
                });
        ScopeButton licenseScope = this.addButton(innerX + 126, y + 76, 150, 24, "POR LICENCIA",
                this.globalScope ? Style.GHOST : Style.SUCCESS, button -> {
                    this.globalScope = false;
                    this.page = 0;
                    this.method_41843();
                });
        // This replaces the request-based value addButton set: the button's enabled state here
        // depends only on whether any license exists.
        licenseScope.field_22763 = !this.licenses().isEmpty();

        if (!this.globalScope && !this.licenses().isEmpty()) {
            // Keeps the index inside the current list, e.g. an index of 5 with three licenses
            // becomes 2.
            this.licenseIndex = Math.max(0, Math.min(this.licenseIndex, this.licenses().size() - 1));
            this.addButton(innerX + 286, y + 76, 24, 24, "<", Style.GHOST,
                    button -> this.changeLicense(-1));
            this.addButton(innerX + innerW - 24, y + 76, 24, 24, ">", Style.GHOST,
                    button -> this.changeLicense(1));
        }

        List<MasterAdminClient.ModuleEntry> modules = this.currentModules();
        // With 15 modules and 7 rows, maxPage is 14 / 7 = 2, so page is held to 0..2.
        this.page = Math.max(0, Math.min(this.page, this.maxPage(modules)));
        int start = this.page * this.visibleRows();
        int rowY = y + 128;
        // Stops at the row limit or the end of the list; page 2 of 15 modules starts at 14 and
        // shows a single row.
        for (int row = 0; row < this.visibleRows() && start + row < modules.size(); row++) {
            MasterAdminClient.ModuleEntry module = modules.get(start + row);
            int yy = rowY + row * 43;
            // The lambda captures this build's module entry, so the request sends the inverse of
            // the enabled value shown, with stage and visibility unchanged.
            ScopeButton toggle = this.addButton(x + w - 346, yy + 8, 86, 25,
                    module.enabled() ? "ACTIVO" : "BLOQUEADO",
                    module.enabled() ? Style.SUCCESS : Style.DANGER,
                    button -> this.save(module, !module.enabled(),
                            module.stage(), module.visible()));
            toggle.method_47400(class_7919.method_47407(class_2561.method_43470(this.globalScope
                    ? "Bloquea o permite este modulo en todas las licencias."
                    : "Crea una excepcion solo para la licencia seleccionada.")));

            ScopeButton visibility = this.addButton(x + w - 252, yy + 8, 94, 25,
                    module.visible() ? "VISIBLE" : "OCULTO",
                    module.visible() ? Style.GHOST : Style.WARNING,
                    button -> this.save(module, module.enabled(),
                            module.stage(), !module.visible()));
            visibility.method_47400(class_7919.method_47407(class_2561.method_43470(module.visible()
                    ? "Ocultar el boton del panel administrativo."
                    : "Volver a mostrar el boton en el panel administrativo.")));

            // Each press sends the next stage in the cycle and keeps the other two values as
            // shown.
            this.addButton(x + w - 150, yy + 8, 76, 25,
                    this.stageLabel(module.stage()),
                    this.stageStyle(module.stage()),
                    button -> this.save(module, module.enabled(),
                            this.nextStage(module.stage()), module.visible()));
            // The reset button exists only per license, since global policy has nothing to inherit
            // from.
            if (!this.globalScope) {
                ScopeButton inherit = this.addButton(x + w - 66, yy + 8, 44, 25,
                        module.inherited() ? "AUTO" : "RESET", Style.GHOST,
                        button -> this.inherit(module));
                // Clickable only when the module has its own override for this license, replacing
                // the request-based state from addButton.
                inherit.field_22763 = !module.inherited();
                inherit.method_47400(class_7919.method_47407(class_2561.method_43470("Restaurar la politica global para este modulo.")));
            }
        }

        int navY = y + this.panelHeight() - 34;
        ScopeButton previous = this.addButton(innerX, navY, 92, 22, "< ANTERIOR",
                Style.GHOST, button -> this.changePage(-1));
        previous.field_22763 = this.page > 0;
        ScopeButton next = this.addButton(x + w - 110, navY, 92, 22, "SIGUIENTE >",
                Style.GHOST, button -> this.changePage(1));
        // Enabled until the last page computed from the same module list.
        next.field_22763 = this.page < this.maxPage(modules);
        // Recorded after building so that tick rebuilds only when newer data arrives.
        this.seenRevision = MasterAdminClient.getRevision();
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Rebuild the widgets whenever the admin data has changed since the last build.
        if (this.seenRevision != MasterAdminClient.getRevision()) {
            this.method_41843();
        }
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        AdminModuleVisuals.renderBackdrop(graphics,
                this.field_22789, this.field_22790, 0xFF98B6D1, 0x00000000);
        int x = this.panelX();
        int y = this.panelY();
        int w = this.panelWidth();
        int h = this.panelHeight();
        AdminModuleVisuals.renderPanel(graphics,
                x, y, w, h, 0xFF98B6D1, 0x3E);
        graphics.method_51433(this.field_22793, "Centro Maestro", x + 18, y + 15, 0xFFBAC0C6, false);
        graphics.method_51433(this.field_22793, "Control de modulos", x + 18, y + 33,
                0xFFF0F1F2, false);
        graphics.method_51433(this.field_22793, this.fit(this.globalScope
                        ? "Los cambios afectan a todas las licencias."
                        : "Excepciones para " + this.currentLicenseName(), w - 36),
                x + 18, y + 108,
                this.globalScope ? 0xFF98B6D1 : 0xFFBAC0C6, false);

        // Uses page as clamped by the last build, so the rows drawn match the rows that have
        // buttons.
        List<MasterAdminClient.ModuleEntry> modules = this.currentModules();
        int start = this.page * this.visibleRows();
        int rowY = y + 128;
        for (int row = 0; row < this.visibleRows() && start + row < modules.size(); row++) {
            MasterAdminClient.ModuleEntry module = modules.get(start + row);
            int yy = rowY + row * 43;
            // The background is 39 pixels tall in a 43-pixel stride, leaving a gap between rows.
            graphics.method_25294(x + 18, yy, x + w - 18, yy + 39, 0xFF282B2F);
            // A blank module name falls back to its id.
            graphics.method_51433(this.field_22793, this.fit(module.name().isBlank()
                            ? module.id() : module.name(), w - 410),
                    x + 32, yy + 8, 0xFFF0F1F2, false);
            graphics.method_51433(this.field_22793, this.fit(module.id()
                            + (!this.globalScope && module.inherited() ? "  / hereda global" : ""), w - 410),
                    x + 32, yy + 23,
                    module.visible() ? 0xFFBAC0C6 : 0xFFBAC0C6, false);
        }
        String status = MasterAdminClient.getStatusMessage();
        graphics.method_25300(this.field_22793, this.fit(status, w - 250),
                x + w / 2, y + h - 27,
                MasterAdminClient.isRequestRunning() ? 0xFFBAC0C6 : 0xFFBAC0C6);
        // Called last so the buttons draw above the panel and the row text.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Left empty; the backdrop is already drawn at the start of method_25394.
     */
    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Also reached from the VOLVER button; passes the parent screen to method_1507.
     */
    @Override
    public void method_25419() {
        this.field_22787.method_1507(this.parent);
    }

    /**
     * Does nothing while a request is running. In license scope with no license available, nothing
     * is sent.
     */
    private void save(MasterAdminClient.ModuleEntry module, boolean enabled,
                      String stage, boolean visible) {
        if (MasterAdminClient.isRequestRunning()) {
            return;
        }
        if (this.globalScope) {
            MasterAdminClient.setGlobalModule(module.id(), enabled, stage, visible);
            return;
        }
        MasterAdminClient.LicenseEntry license = this.currentLicense();
        if (license != null) {
            MasterAdminClient.setLicenseModule(license.id(), module.id(), enabled, stage, visible);
        }
    }

    /**
     * Asks for the license override to be removed; it is skipped when there is no license or a
     * request is already running.
     */
    private void inherit(MasterAdminClient.ModuleEntry module) {
        MasterAdminClient.LicenseEntry license = this.currentLicense();
        if (license != null && !MasterAdminClient.isRequestRunning()) {
            MasterAdminClient.resetLicenseModule(license.id(), module.id());
        }
    }

    /**
     * floorMod wraps in both directions, e.g. index 0 with -1 and three licenses gives 2.
     * Switching license goes back to the first page.
     */
    private void changeLicense(int amount) {
        int size = this.licenses().size();
        if (size > 0) {
            this.licenseIndex = Math.floorMod(this.licenseIndex + amount, size);
            this.page = 0;
            this.method_41843();
        }
    }

    /**
     * Clamped to 0..maxPage before the rebuild, so extra presses at either end keep the page where
     * it is.
     */
    private void changePage(int amount) {
        this.page = Math.max(0, Math.min(this.maxPage(this.currentModules()),
                this.page + amount));
        this.method_41843();
    }

    private List<MasterAdminClient.LicenseEntry> licenses() {
        return MasterAdminClient.getOverview().licenses();
    }

    /**
     * Returns null only for an empty list; otherwise it clamps the index instead of failing on a
     * stale value.
     */
    private MasterAdminClient.LicenseEntry currentLicense() {
        List<MasterAdminClient.LicenseEntry> licenses = this.licenses();
        return licenses.isEmpty() ? null : licenses.get(Math.max(0,
                Math.min(this.licenseIndex, licenses.size() - 1)));
    }

    /**
     * Shows the label and the id together when a label exists, and the id alone otherwise.
     */
    private String currentLicenseName() {
        MasterAdminClient.LicenseEntry license = this.currentLicense();
        if (license == null) {
            return "ninguna licencia";
        }
        return license.label().isBlank()
                ? license.id() : license.label() + " / " + license.id();
    }

    /**
     * In license scope with no licenses, this falls back to the global module list.
     */
    private List<MasterAdminClient.ModuleEntry> currentModules() {
        MasterAdminClient.LicenseEntry license = this.currentLicense();
        return this.globalScope || license == null
                ? MasterAdminClient.getOverview().modules()
                : license.modules();
    }

    /**
     * A 500-pixel panel gives (500 - 174) / 43 = 7 rows, and a 300-pixel panel gives 2. The result
     * is always between 1 and 7.
     */
    private int visibleRows() {
        return Math.max(1, Math.min(7, (this.panelHeight() - 174) / 43));
    }

    /**
     * An empty list gives (0 - 1) / rows, which truncates to 0 in Java, so there is always at
     * least page 0.
     */
    private int maxPage(List<MasterAdminClient.ModuleEntry> modules) {
        return Math.max(0, (modules.size() - 1) / this.visibleRows());
    }

    /**
     * Cycles stable, new, beta, alpha, exclusive and back to stable; any other normalized value
     * also restarts at stable.
     */
    private String nextStage(String stage) {
        return switch (ModulePolicy.normalizeStage(stage)) {
            case "stable" -> "new";
            case "new" -> "beta";
            case "beta" -> "alpha";
            case "alpha" -> "exclusive";
            default -> "stable";
        };
    }

    private String stageLabel(String stage) {
        String normalized = ModulePolicy.normalizeStage(stage);
        if ("stable".equals(normalized)) return "ESTABLE";
        if ("exclusive".equals(normalized)) return "EXCLUSIVO";
        // Stages without a fixed label, such as beta, are shown as their upper-cased value.
        return "new".equals(normalized) ? "NUEVO"
                : normalized.toUpperCase(Locale.ROOT);
    }

    private Style stageStyle(String stage) {
        return switch (ModulePolicy.normalizeStage(stage)) {
            case "new" -> Style.SUCCESS;
            case "beta" -> Style.WARNING;
            case "alpha" -> Style.DANGER;
            case "exclusive" -> Style.EXCLUSIVE;
            default -> Style.GHOST;
        };
    }

    /**
     * Every button starts disabled while a request is in flight and is registered through
     * method_37063; callers may overwrite field_22763 afterwards.
     */
    private ScopeButton addButton(int x, int y, int width, int height, String label,
                                  Style style, class_4185.class_4241 onPress) {
        ScopeButton button = new ScopeButton(x, y, width, height,
                class_2561.method_43470(label), onPress, style);
        button.field_22763 = !MasterAdminClient.isRequestRunning();
        this.method_37063(button);
        return button;
    }

    /**
     * A null value becomes empty text. Text that is too wide is cut to the width left after the
     * "..." suffix, with at least one pixel allowed.
     */
    private String fit(String value, int maxWidth) {
        String text = value == null ? "" : value;
        if (this.field_22793.method_1727(text) <= maxWidth) {
            return text;
        }
        return this.field_22793.method_27523(text,
                Math.max(1, maxWidth - this.field_22793.method_1727("..."))) + "...";
    }

    /**
     * A 1280-pixel-wide screen gives 920, and a 500-pixel screen gives 480; the result is never
     * below 1.
     */
    private int panelWidth() {
        return Math.min(920, Math.max(1, this.field_22789 - 20));
    }

    private int panelHeight() {
        return Math.min(500, Math.max(1, this.field_22790 - 20));
    }

    /**
     * Centers the panel horizontally; panelY does the same vertically.
     */
    private int panelX() {
        return (this.field_22789 - this.panelWidth()) / 2;
    }

    private int panelY() {
        return (this.field_22790 - this.panelHeight()) / 2;
    }

    private static final class ScopeButton extends AdminSimpleButton {

        private ScopeButton(int x, int y, int width, int height,
                            class_2561 message, class_4185.class_4241 onPress, Style style) {
            super(x, y, width, height, message, onPress,
                    style == Style.DANGER, style == Style.SUCCESS);
        }
    }
}
