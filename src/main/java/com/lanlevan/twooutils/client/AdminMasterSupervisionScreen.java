/*
 * Draws a paged supervision panel with five tabs (servers, module usage, error reports, update
 * channels and admins) from the data in MasterAdminClient's overview. The admin's edits go back
 * through MasterAdminClient's static request methods. method_25426 builds the widgets for the
 * current tab and records the overview revision. method_25394 then draws the matching rows at the
 * same offsets, so the two must keep their layout numbers in step. Typed text is copied into draft
 * fields before each rebuild, so it survives tab switches, paging and refreshes. method_25393
 * rebuilds when the revision changes, expires the two-click confirmations and closes the screen
 * once access is lost.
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

public final class AdminMasterSupervisionScreen extends class_437 {
    /**
     * Upper bounds for the centred panel; on smaller windows panelWidth and panelHeight shrink to
     * the window minus a small margin instead.
     */
    private static final int MAX_WIDTH = 940;
    private static final int MAX_HEIGHT = 520;

    private final class_437 parent;
    /**
     * Shared by init and render, so both always lay out the same tab; selectTab resets page to 0
     * whenever it changes.
     */
    private Tab tab = Tab.SERVERS;
    /**
     * Zero-based page index shared by every paged tab; it is clamped against the current list size
     * each time a paged tab is built, because the list may shrink between refreshes.
     */
    private int page;
    /**
     * Index into the channel list rather than a channel id, so it is clamped again whenever the
     * list is read in case the overview now has fewer channels.
     */
    private int selectedChannel;
    /**
     * Starts at -1 so the first tick after construction differs from any revision only if init
     * never ran; init overwrites it with the revision the widgets were built from.
     */
    private int seenRevision = -1;

    private StyledTextBox versionBox;
    private StyledTextBox minecraftBox;
    private StyledTextBox adminBox;
    /**
     * Draft values mirror the text boxes and toggles, because the boxes are recreated on each
     * rebuild and would otherwise lose unsaved edits.
     */
    private String draftVersion = "";
    private String draftMinecraft = "1.21.1";
    private String draftAdmin = "";
    private boolean draftForge = true;
    private boolean draftFabric = true;
    /**
     * False means the draft fields should be reloaded from the selected channel the next time the
     * versions tab is built; tick clears it after a revision change so saved server values replace
     * the local edits.
     */
    private boolean channelDraftLoaded;
    /**
     * Set once, so the active channel is preselected only on the first visit to the versions tab
     * and later manual selections are kept.
     */
    private boolean channelSelectionInitialized;
    /**
     * Wall-clock deadlines in milliseconds for the two-click confirmations; 0 means no
     * confirmation is pending.
     */
    private long clearConfirmationUntilMillis;
    private long removeConfirmationUntilMillis;
    /**
     * UUID of the admin whose RETIRAR button was clicked once; a second click only removes when it
     * matches this value and the deadline has not passed.
     */
    private String pendingRemovalUuid = "";

    public AdminMasterSupervisionScreen(class_437 parent) {
        super(class_2561.method_43470("SUPERVISION"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Runs before any widget is recreated, so the text currently in the old boxes is copied
        // into the drafts and then placed in the new boxes.
        rememberDrafts();
        int x = panelX();
        int y = panelY();
        int w = panelWidth();
        int innerX = x + 18;
        int innerW = w - 36;
        // Placed 214 and 116 pixels from the right edge so the two header buttons (88 and 92 wide)
        // sit side by side with a gap.
        addButton(x + w - 214, y + 18, 88, 24, "ACTUALIZAR", Style.SECONDARY, button -> MasterAdminClient.refreshOverview()).field_22763 =
            !MasterAdminClient.isRequestRunning();
        addButton(x + w - 116, y + 18, 92, 24, "VOLVER", Style.DANGER, button -> method_25419());
        int tabY = y + 62;
        int tabGap = 6;
        // Splits the inner width evenly among the tabs after the gaps, with a floor of 48; for a
        // 940-wide panel, innerW is 904 and each tab is (904 - 6*4) / 5 = 176 wide.
        int tabWidth = Math.max(48, (innerW - tabGap * (Tab.values().length - 1)) / Tab.values().length);
        int index = 0;
        for (Tab value : Tab.values()) {
            int buttonX = innerX + index * (tabWidth + tabGap);
            // The tab matching the current one gets the SUCCESS style, so the selected tab stands
            // out; the lambda captures its own enum value.
            addButton(buttonX, tabY, tabWidth, 24, value.label, value == tab ? Style.SUCCESS : Style.GHOST, button -> selectTab(value));
            index++;
        }
        // Each tab's content starts 108 pixels below the panel top, the same offset method_25394
        // uses as contentY.
        switch (tab) {
            case SERVERS -> initServers(innerX, y + 108, innerW);
            case MODULES -> initModules(innerX, y + 108, innerW);
            case ERRORS -> initErrors(innerX, y + 108, innerW);
            case VERSIONS -> initVersions(innerX, y + 108, innerW);
            case ADMINS -> initAdmins(innerX, y + 108, innerW);
        }
        // Recorded after building so method_25393 can detect a newer overview and rebuild only
        // then.
        seenRevision = MasterAdminClient.getRevision();
    }

    /**
     * The server rows themselves are drawn in renderServers; only the clamped page and the paging
     * buttons are needed here.
     */
    private void initServers(int x, int y, int width) {
        List<MasterAdminClient.ServerEntry> servers = overview().servers();
        int rows = serverRows();
        page = clampPage(page, servers.size(), rows);
        addNavigation(x, panelY() + panelHeight() - 35, width, rows, servers.size());
    }

    private void initModules(int x, int y, int width) {
        List<MasterAdminClient.ModuleUsageEntry> usage = overview().moduleUsage();
        int rows = moduleRows();
        page = clampPage(page, usage.size(), rows);
        addNavigation(x, panelY() + panelHeight() - 35, width, rows, usage.size());
    }

    private void initErrors(int x, int y, int width) {
        List<MasterAdminClient.SupervisionErrorEntry> errors = overview().errors();
        int rows = errorRows();
        page = clampPage(page, errors.size(), rows);
        boolean confirming = System.currentTimeMillis() < clearConfirmationUntilMillis;
        // The label switches while the five-second confirmation window from requestClearErrors is
        // open, so the same button is pressed twice to clear.
        StyledButton clear = addButton(x + width - 148, y, 148, 23, confirming ? "CONFIRMAR LIMPIEZA" : "LIMPIAR ERRORES", Style.DANGER, button -> requestClearErrors());
        // Overrides the flag set by addButton, so the button also stays off when there are no
        // errors to clear.
        clear.field_22763 = !errors.isEmpty() && !MasterAdminClient.isRequestRunning();
        addNavigation(x, panelY() + panelHeight() - 35, width, rows, errors.size());
    }

    private void initVersions(int x, int y, int width) {
        MasterAdminClient.Overview overview = overview();
        boolean updatesEnabled = overview.updates().enabled();
        // The lambda sends the inverted current state together with the current active channel, so
        // toggling detection leaves the channel unchanged.
        StyledButton global = addButton(
            x,
            y,
            250,
            27,
            updatesEnabled ? "DETECCION GLOBAL: ACTIVA" : "DETECCION GLOBAL: APAGADA",
            updatesEnabled ? Style.SUCCESS : Style.DANGER,
            button -> MasterAdminClient.setUpdateControl(!updatesEnabled, overview.updates().activeChannel())
        );
        global.method_47400(class_7919.method_47407(class_2561.method_43470("Al apagarlo se detienen las comprobaciones y desaparece el boton de buscar actualizaciones.")));
        List<MasterAdminClient.ChannelEntry> channels = overview.updates().channels();
        // On the first visit, selects the channel whose id matches the active one without regard
        // to case; if none matches, selectedChannel keeps its previous value, 0 on a fresh screen.
        if (!channelSelectionInitialized) {
            String activeChannel = overview.updates().activeChannel();
            for (int index = 0; index < channels.size(); index++) {
                if (channels.get(index).id().equalsIgnoreCase(activeChannel)) {
                    selectedChannel = index;
                    break;
                }
            }
            channelSelectionInitialized = true;
        }
        // Clamps into 0..size-1, and to 0 when the list is empty; for example, an index of 4 with
        // three channels becomes 2.
        selectedChannel = Math.max(0, Math.min(selectedChannel, Math.max(0, channels.size() - 1)));
        // Channel column takes 38% of the width, capped at 330; with width 904 this gives min(330,
        // 343) = 330, leaving 904 - 330 - 28 = 546 for the editor.
        int leftWidth = Math.min(330, width * 38 / 100);
        int rowY = y + 48;
        for (int row = 0; row < channels.size(); row++) {
            MasterAdminClient.ChannelEntry channel = channels.get(row);
            boolean active = channel.id().equalsIgnoreCase(overview.updates().activeChannel());
            boolean selected = row == selectedChannel;
            // Each channel row is 45 pixels apart; the name button leaves 86 pixels on the right
            // for the 78-wide USAR/ACTIVO button and its gap.
            addButton(x, rowY + row * 45, leftWidth - 86, 32, channel.id().toUpperCase(Locale.ROOT), selected ? Style.SECONDARY : Style.GHOST, button -> selectChannel(channel));
            StyledButton use = addButton(x + leftWidth - 78, rowY + row * 45, 78, 32, active ? "ACTIVO" : "USAR", active ? Style.SUCCESS : Style.WARNING, button -> activateChannel(channel, updatesEnabled));
            // The active channel's button stays off, as it cannot be activated again.
            use.field_22763 = !active && !MasterAdminClient.isRequestRunning();
        }
        MasterAdminClient.ChannelEntry selected = selectedChannel();
        // Drafts are loaded from the selected channel only once per selection or refresh, so edits
        // typed after that are not overwritten by later rebuilds.
        if (!channelDraftLoaded && selected != null) {
            loadChannelDraft(selected);
            channelDraftLoaded = true;
        }
        int editorX = x + leftWidth + 28;
        int editorWidth = width - leftWidth - 28;
        // Boxes are recreated each rebuild with the draft text; the rows line up with the labels
        // renderVersions draws at y + 55 and y + 98.
        versionBox = field(editorX, rowY + 18, editorWidth, "Version objetivo, por ejemplo 1.0.1", 32, draftVersion);
        minecraftBox = field(editorX, rowY + 61, editorWidth, "Minecraft, por ejemplo 1.21.1", 16, draftMinecraft);
        addButton(editorX, rowY + 100, (editorWidth - 8) / 2, 27, draftForge ? "FORGE: COMPATIBLE" : "FORGE: BLOQUEADO", draftForge ? Style.SUCCESS : Style.DANGER, button -> {
            // Captures any typed text first, because method_41843 rebuilds the boxes from the
            // drafts.
            rememberDrafts();
            draftForge = !draftForge;
            method_41843();
        });
        addButton(editorX + (editorWidth - 8) / 2 + 8, rowY + 100, (editorWidth - 8) / 2, 27, draftFabric ? "FABRIC: COMPATIBLE" : "FABRIC: BLOQUEADO", draftFabric ? Style.SUCCESS : Style.DANGER, button -> {
            rememberDrafts();
            draftFabric = !draftFabric;
            method_41843();
        });
        // With no channels the button reads SIN CANAL and stays off, since saveChannel would have
        // nothing to save.
        StyledButton save = addButton(editorX, rowY + 137, editorWidth, 28, selected == null ? "SIN CANAL" : "GUARDAR CANAL " + selected.id().toUpperCase(Locale.ROOT), Style.PRIMARY, button -> saveChannel());
        save.field_22763 = selected != null && !MasterAdminClient.isRequestRunning();
        if (selected != null) {
            // The tooltip shows both manifest values, one per line, which stays useful on short
            // panels where renderVersions omits them.
            save.method_47400(class_7919.method_47407(class_2561.method_43470(selected.forgeManifest() + "\n" + selected.fabricManifest())));
        }
    }

    private void initAdmins(int x, int y, int width) {
        MasterAdminClient.Overview overview = overview();
        int listY = y + 48;
        // Only the owner gets the name box and add button; without them the list moves up 20
        // pixels (y + 28 instead of y + 48), matching renderAdmins.
        if (overview.owner()) {
            adminBox = field(x, y, Math.min(360, width - 160), "Nombre premium de Minecraft", 16, draftAdmin);
            StyledButton add = addButton(x + Math.min(368, width - 152), y, 144, 25, "ANADIR PREMIUM", Style.SUCCESS, button -> addAdmin());
            add.field_22763 = !MasterAdminClient.isRequestRunning();
        } else {
            listY = y + 28;
        }
        List<MasterAdminClient.AdminEntry> admins = overview.admins();
        int rows = adminRows(overview.owner());
        page = clampPage(page, admins.size(), rows);
        int first = page * rows;
        // Walks only the rows of the current page: with 7 rows per page and page 1, entries 7 to
        // 13 are used, stopping early at the end of the list.
        for (int row = 0; row < rows && first + row < admins.size(); row++) {
            MasterAdminClient.AdminEntry admin = admins.get(first + row);
            // Remove buttons are only built for non-owner entries and only when the viewer is the
            // owner, so the root owner can never be removed from this screen.
            if (!admin.owner() && overview.owner()) {
                // A row shows CONFIRMAR only if it is the row clicked first and the five-second
                // window is still open; other rows keep RETIRAR.
                boolean confirming = admin.uuid().equals(pendingRemovalUuid) && System.currentTimeMillis() < removeConfirmationUntilMillis;
                StyledButton remove = addButton(x + width - 110, listY + row * 42 + 7, 98, 24, confirming ? "CONFIRMAR" : "RETIRAR", Style.DANGER, button -> requestRemoveAdmin(admin.uuid()));
                remove.field_22763 = !MasterAdminClient.isRequestRunning();
            }
        }
        addNavigation(x, panelY() + panelHeight() - 35, width, rows, admins.size());
    }

    /**
     * Builds a box 27 pixels high whose hint text serves both as placeholder and narration, caps
     * its length and fills it with the given draft value.
     */
    private StyledTextBox field(int x, int y, int width, String hint, int maxLength, String value) {
        StyledTextBox box = new StyledTextBox(field_22793, x, y, width, 27, class_2561.method_43470(hint));
        box.method_1880(maxLength);
        box.method_47404(class_2561.method_43470(hint));
        box.method_1852(value);
        method_37063(box);
        return box;
    }

    private void addNavigation(int x, int y, int width, int rows, int total) {
        StyledButton previous = addButton(x, y, 96, 22, "< ANTERIOR", Style.GHOST, button -> changePage(-1));
        // Buttons stay off at the ends of the list; with 13 entries and 6 rows, maxPage is 2, so
        // SIGUIENTE is off on page 2.
        previous.field_22763 = page > 0;
        StyledButton next = addButton(x + width - 96, y, 96, 22, "SIGUIENTE >", Style.GHOST, button -> changePage(1));
        next.field_22763 = page < maxPage(total, rows);
    }

    @Override
    public void method_25393() {
        // A changed revision means new overview data arrived, so the widgets are rebuilt to show
        // it.
        if (seenRevision != MasterAdminClient.getRevision()) {
            // Drafts are reloaded from the server only when no request is running, so a refresh
            // during a request keeps the admin's edits.
            if (tab == Tab.VERSIONS && !MasterAdminClient.isRequestRunning()) {
                channelDraftLoaded = false;
            }
            method_41843();
        }
        long now = System.currentTimeMillis();
        // && binds tighter than ||, so this fires when either armed deadline has passed; it then
        // resets both confirmations at once and rebuilds so the labels revert.
        if (clearConfirmationUntilMillis > 0L && now >= clearConfirmationUntilMillis || removeConfirmationUntilMillis > 0L && now >= removeConfirmationUntilMillis) {
            clearConfirmationUntilMillis = 0L;
            removeConfirmationUntilMillis = 0L;
            pendingRemovalUuid = "";
            method_41843();
        }
        // Closes the screen once authorization is lost, except while the access check is still in
        // progress.
        if (!MasterAdminClient.isAuthorized() && MasterAdminClient.getAccessState() != MasterAdminClient.AccessState.CHECKING) {
            method_25419();
        }
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // The backdrop is drawn here, because method_25420 is overridden to do nothing.
        AdminModuleVisuals.renderBackdrop(graphics, field_22789, field_22790, -6768943, 0);
        int x = panelX();
        int y = panelY();
        int w = panelWidth();
        int h = panelHeight();
        AdminModuleVisuals.renderPanel(graphics, x, y, w, h, -6768943, 52);
        graphics.method_51433(field_22793, "Centro Maestro", x + 18, y + 12, -4538170, false);
        graphics.method_51433(field_22793, "Supervision y versiones", x + 18, y + 29, -986638, false);
        int contentX = x + 18;
        int contentY = y + 108;
        int contentW = w - 36;
        switch (tab) {
            case SERVERS -> renderServers(graphics, contentX, contentY, contentW);
            case MODULES -> renderModules(graphics, contentX, contentY, contentW);
            case ERRORS -> renderErrors(graphics, contentX, contentY, contentW);
            case VERSIONS -> renderVersions(graphics, contentX, contentY, contentW);
            case ADMINS -> renderAdmins(graphics, contentX, contentY, contentW);
        }
        String status = MasterAdminClient.getStatusMessage();
        // The status line is cut to the panel width minus 260 and centred near the bottom, above
        // the paging buttons' row.
        graphics.method_25300(field_22793, fit(status, w - 260), x + w / 2, y + h - 26, MasterAdminClient.isRequestRunning() ? -4538170 : -4538170);
        // Called last, so the widgets built in method_25426 are drawn on top of the panel and row
        // backgrounds.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
    }

    private void renderServers(class_332 graphics, int x, int y, int width) {
        MasterAdminClient.SupervisionSummary summary = overview().supervisionSummary();
        int cardGap = 8;
        // Six summary cards share the width with five 8-pixel gaps; for width 904 each card is
        // (904 - 40) / 6 = 144 pixels, with a floor of 54.
        int cardWidth = Math.max(54, (width - cardGap * 5) / 6);
        int cardStep = cardWidth + cardGap;
        renderSummaryCard(graphics, x, y, cardWidth, "ONLINE", summary.online(), -7228518);
        renderSummaryCard(graphics, x + cardStep, y, cardWidth, "OFFLINE", summary.offline(), -2909542);
        renderSummaryCard(graphics, x + cardStep * 2, y, cardWidth, "ANTIGUOS", summary.outdated(), -4538170);
        renderSummaryCard(graphics, x + cardStep * 3, y, cardWidth, "INCOMPAT.", summary.incompatible(), -4538170);
        renderSummaryCard(graphics, x + cardStep * 4, y, cardWidth, "ERRORES", summary.errors(), -2909542);
        renderSummaryStatusCard(graphics, x + cardStep * 5, y, cardWidth, "DISCORD", summary.discordAlerts() ? "ACTIVO" : "APAGADO", summary.discordAlerts() ? -7228518 : -4538170);
        List<MasterAdminClient.ServerEntry> servers = overview().servers();
        int rows = serverRows();
        int first = page * rows;
        // Server rows start 53 pixels below the cards and step 48 pixels, the spacing serverRows
        // divides by.
        int rowY = y + 53;
        if (servers.isEmpty()) {
            graphics.method_25300(field_22793, "Todavia no se ha recibido ningun heartbeat.", x + width / 2, rowY + 80, -4538170);
            return;
        }
        for (int row = 0; row < rows && first + row < servers.size(); row++) {
            MasterAdminClient.ServerEntry server = servers.get(first + row);
            int yy = rowY + row * 48;
            int accent = server.online() ? -7228518 : -2909542;
            graphics.method_25294(x, yy, x + width, yy + 42, -14144721);
            graphics.method_51433(field_22793, fit(server.serverName().isBlank() ? "Servidor sin nombre" : server.serverName(), width - 430), x + 14, yy + 7, -986638, false);
            // Shows only the license id when the label is blank or the same as the id; otherwise
            // shows "label  /  id".
            String license = server.licenseLabel().isBlank() || server.licenseLabel().equals(server.licenseId()) ? server.licenseId() : server.licenseLabel() + "  /  " + server.licenseId();
            graphics.method_51433(field_22793, fit(license, width - 430), x + 14, yy + 23, -4538170, false);
            graphics.method_51433(field_22793, server.loader() + " / MC " + server.minecraftVersion(), x + width - 402, yy + 7, -6768943, false);
            graphics.method_51433(field_22793, "Mod " + server.modVersion() + "  |  " + server.channel(), x + width - 402, yy + 23, server.outdated() ? -4538170 : -4538170, false);
            String state = server.online() ? "ONLINE" : "OFFLINE";
            if (!server.compatible()) {
                state += " / INCOMPATIBLE";
            }
            String players = server.players() + "/" + server.maxPlayers() + " jugadores";
            // Text is cut to 178 pixels so it fits in the 188-pixel column at the right edge.
            graphics.method_51433(field_22793, fit(state + "  |  " + players, 178), x + width - 188, yy + 7, server.compatible() ? accent : -4538170, false);
            graphics.method_51433(field_22793, fit("ULTIMA: " + compactTimestamp(server.lastSeenAt()), 178), x + width - 188, yy + 23, -4538170, false);
        }
    }

    private void renderModules(class_332 graphics, int x, int y, int width) {
        graphics.method_51433(field_22793, "ACCIONES ADMINISTRATIVAS VALIDADAS POR MODULO", x, y, -6768943, true);
        graphics.method_51433(field_22793, "Los contadores se acumulan con cada heartbeat confirmado.", x, y + 16, -4538170, false);
        List<MasterAdminClient.ModuleUsageEntry> usage = overview().moduleUsage();
        int rows = moduleRows();
        int first = page * rows;
        int rowY = y + 42;
        // The largest count scales all bars; an empty list gives 1 through orElse, and the loop
        // then draws nothing.
        long maximum = usage.stream().mapToLong(MasterAdminClient.ModuleUsageEntry::count).max().orElse(1L);
        for (int row = 0; row < rows && first + row < usage.size(); row++) {
            MasterAdminClient.ModuleUsageEntry entry = usage.get(first + row);
            int yy = rowY + row * 34;
            graphics.method_25294(x, yy, x + width, yy + 29, -14144721);
            graphics.method_51433(field_22793, fit(entry.name().isBlank() ? entry.id() : entry.name(), 220), x + 12, yy + 10, -986638, false);
            int barX = x + 250;
            int barWidth = Math.max(80, width - 340);
            graphics.method_25294(barX, yy + 9, barX + barWidth, yy + 20, -12499379);
            // Bar fill is proportional to the count: with a 400-pixel bar, count 50 and maximum
            // 200, the fill is round(400 * 0.25) = 100 pixels.
            int fill = maximum <= 0L ? 0 : (int) Math.round(barWidth * (entry.count() / (double) maximum));
            graphics.method_25294(barX, yy + 9, barX + fill, yy + 20, -6768943);
            graphics.method_51433(field_22793, Long.toString(entry.count()), x + width - 70, yy + 10, -7228518, false);
        }
    }

    private void renderErrors(class_332 graphics, int x, int y, int width) {
        graphics.method_51433(field_22793, "ERRORES Y CRASH REPORTS VOLUNTARIOS", x, y + 6, -2909542, true);
        List<MasterAdminClient.SupervisionErrorEntry> errors = overview().errors();
        int rows = errorRows();
        int first = page * rows;
        int rowY = y + 38;
        if (errors.isEmpty()) {
            graphics.method_25300(field_22793, "No hay errores reportados.", x + width / 2, rowY + 80, -7228518);
            return;
        }
        for (int row = 0; row < rows && first + row < errors.size(); row++) {
            MasterAdminClient.SupervisionErrorEntry error = errors.get(first + row);
            int yy = rowY + row * 49;
            graphics.method_25294(x, yy, x + width, yy + 43, -14144721);
            // Adds " xN" only when the same error was counted more than once, and falls back to
            // the license id when the server name is blank.
            graphics.method_51433(field_22793, error.type().toUpperCase(Locale.ROOT) + (error.count() > 1 ? " x" + error.count() : "") + " / " + fit(error.serverName().isBlank() ? error.licenseId() : error.serverName(), 190), x + 14, yy + 7, -2909542, false);
            graphics.method_51433(field_22793, fit(error.message(), width - 28), x + 14, yy + 24, -986638, false);
            graphics.method_51433(field_22793, fit(error.at(), 145), x + width - 150, yy + 7, -4538170, false);
        }
    }

    private void renderVersions(class_332 graphics, int x, int y, int width) {
        MasterAdminClient.ChannelEntry selected = selectedChannel();
        int leftWidth = Math.min(330, width * 38 / 100);
        int editorX = x + leftWidth + 28;
        graphics.method_51433(field_22793, "Canales", x, y + 36, -986638, false);
        graphics.method_51433(field_22793, "Configuracion del canal", editorX, y + 36, -986638, false);
        if (selected != null) {
            graphics.method_51433(field_22793, "Version objetivo", editorX, y + 55, -4538170, false);
            graphics.method_51433(field_22793, "Minecraft", editorX, y + 98, -4538170, false);
            // Manifest lines sit at y + 230 and y + 244 and are drawn only on panels at least 430
            // high; on shorter panels they appear in the save button's tooltip instead.
            if (panelHeight() >= 430) {
                graphics.method_51433(field_22793, fit(selected.forgeManifest(), width - leftWidth - 38), editorX, y + 230, -4538170, false);
                graphics.method_51433(field_22793, fit(selected.fabricManifest(), width - leftWidth - 38), editorX, y + 244, -4538170, false);
            }
        }
    }

    private void renderAdmins(class_332 graphics, int x, int y, int width) {
        MasterAdminClient.Overview overview = overview();
        graphics.method_51433(field_22793, overview.owner() ? "SOLO EL PROPIETARIO RAIZ PUEDE MODIFICAR ESTA LISTA" : "ADMINISTRADORES AUTORIZADOS POR EL PROPIETARIO", x, y + (overview.owner() ? 31 : 4), -4538170, false);
        // Must match the listY chosen in initAdmins, so the remove buttons line up with these
        // rows.
        int listY = y + (overview.owner() ? 48 : 28);
        List<MasterAdminClient.AdminEntry> admins = overview.admins();
        int rows = adminRows(overview.owner());
        int first = page * rows;
        for (int row = 0; row < rows && first + row < admins.size(); row++) {
            MasterAdminClient.AdminEntry admin = admins.get(first + row);
            int yy = listY + row * 42;
            int accent = admin.owner() ? -4538170 : -7228518;
            graphics.method_25294(x, yy, x + width, yy + 36, -14144721);
            graphics.method_51433(field_22793, admin.name(), x + 14, yy + 7, -986638, true);
            graphics.method_51433(field_22793, fit(admin.uuid(), 280), x + 14, yy + 21, -4538170, false);
            graphics.method_51433(field_22793, admin.owner() ? "PROPIETARIO RAIZ" : "ADMIN PREMIUM", x + width - 250, yy + 13, accent, false);
        }
    }

    private void renderSummaryCard(class_332 graphics, int x, int y, int width, String label, int value, int color) {
        graphics.method_25294(x, y, x + width, y + 39, -14144721);
        graphics.method_51433(field_22793, fit(label, width - 18), x + 12, y + 7, -4538170, false);
        graphics.method_51433(field_22793, Integer.toString(value), x + 12, y + 21, color, true);
    }

    private void renderSummaryStatusCard(class_332 graphics, int x, int y, int width, String label, String value, int color) {
        graphics.method_25294(x, y, x + width, y + 39, -14144721);
        graphics.method_51433(field_22793, fit(label, width - 18), x + 12, y + 7, -4538170, false);
        graphics.method_51433(field_22793, fit(value, width - 18), x + 12, y + 21, color, true);
    }

    /**
     * Saves the typed text before switching, and starts the new tab on its first page.
     */
    private void selectTab(Tab next) {
        rememberDrafts();
        tab = next;
        page = 0;
        method_41843();
    }

    private void selectChannel(MasterAdminClient.ChannelEntry channel) {
        List<MasterAdminClient.ChannelEntry> channels = overview().updates().channels();
        // indexOf returning -1 is floored to 0, so a channel missing from the latest list selects
        // the first one.
        selectedChannel = Math.max(0, channels.indexOf(channel));
        loadChannelDraft(channel);
        // Clearing the boxes stops rememberDrafts in the next rebuild from copying the old
        // channel's text over the drafts just loaded.
        versionBox = null;
        minecraftBox = null;
        method_41843();
    }

    private void activateChannel(MasterAdminClient.ChannelEntry channel, boolean updatesEnabled) {
        List<MasterAdminClient.ChannelEntry> channels = overview().updates().channels();
        selectedChannel = Math.max(0, channels.indexOf(channel));
        loadChannelDraft(channel);
        // Keeps the current detection state and only changes the active channel.
        MasterAdminClient.setUpdateControl(updatesEnabled, channel.id());
    }

    private void saveChannel() {
        rememberDrafts();
        MasterAdminClient.ChannelEntry selected = selectedChannel();
        if (selected != null) {
            // Sends the trimmed drafts for the selected channel; with no channels nothing is sent.
            MasterAdminClient.setUpdateChannel(selected.id(), draftVersion, draftMinecraft, draftForge, draftFabric);
        }
    }

    private void addAdmin() {
        rememberDrafts();
        // Blank or whitespace-only names are dropped, because rememberDrafts stores the trimmed
        // text.
        if (!draftAdmin.isBlank()) {
            MasterAdminClient.addAdmin(draftAdmin);
        }
    }

    private void requestClearErrors() {
        long now = System.currentTimeMillis();
        // A second click inside the window clears the errors and disarms; otherwise the first
        // click arms a five-second window and rebuilds so the label changes.
        if (now < clearConfirmationUntilMillis) {
            clearConfirmationUntilMillis = 0L;
            MasterAdminClient.clearSupervisionErrors();
        } else {
            clearConfirmationUntilMillis = now + 5000L;
            method_41843();
        }
    }

    private void requestRemoveAdmin(String uuid) {
        long now = System.currentTimeMillis();
        // Confirms only when the same UUID is clicked again in time; clicking another row moves
        // the pending removal to that row and restarts the window.
        if (uuid.equals(pendingRemovalUuid) && now < removeConfirmationUntilMillis) {
            pendingRemovalUuid = "";
            removeConfirmationUntilMillis = 0L;
            MasterAdminClient.removeAdmin(uuid);
        } else {
            pendingRemovalUuid = uuid;
            removeConfirmationUntilMillis = now + 5000L;
            method_41843();
        }
    }

    /**
     * Null checks are needed because a box exists only once its tab has been built, and
     * selectChannel clears the version boxes on purpose.
     */
    private void rememberDrafts() {
        if (versionBox != null) {
            draftVersion = versionBox.method_1882().trim();
        }
        if (minecraftBox != null) {
            draftMinecraft = minecraftBox.method_1882().trim();
        }
        if (adminBox != null) {
            draftAdmin = adminBox.method_1882().trim();
        }
    }

    /**
     * Sets channelDraftLoaded too, so initVersions does not load the same channel again over edits
     * made after this.
     */
    private void loadChannelDraft(MasterAdminClient.ChannelEntry channel) {
        draftVersion = channel.targetVersion();
        draftMinecraft = channel.minecraftVersion();
        draftForge = channel.forgeEnabled();
        draftFabric = channel.fabricEnabled();
        channelDraftLoaded = true;
    }

    /**
     * Returns null for an empty list; otherwise it clamps the stored index as a side effect before
     * reading it.
     */
    private MasterAdminClient.ChannelEntry selectedChannel() {
        List<MasterAdminClient.ChannelEntry> channels = overview().updates().channels();
        if (channels.isEmpty()) {
            return null;
        }
        selectedChannel = Math.max(0, Math.min(selectedChannel, channels.size() - 1));
        return channels.get(selectedChannel);
    }

    /**
     * Read again on each call, so every call sees the latest overview held by MasterAdminClient
     * rather than a cached copy.
     */
    private MasterAdminClient.Overview overview() {
        return MasterAdminClient.getOverview();
    }

    private void changePage(int amount) {
        // Only the lower bound is applied here; the upper bound comes from clampPage when the tab
        // is rebuilt.
        page = Math.max(0, page + amount);
        method_41843();
    }

    private int clampPage(int requested, int total, int rows) {
        return Math.max(0, Math.min(requested, maxPage(total, rows)));
    }

    /**
     * Last valid zero-based page: 13 entries at 6 rows give (13 - 1) / 6 = 2, and an empty list
     * gives page 0.
     */
    private int maxPage(int total, int rows) {
        return total <= 0 ? 0 : (total - 1) / rows;
    }

    private int serverRows() {
        // Rows that fit below the fixed header and footer space, at least 1 and at most 6; a
        // 520-high panel gives (520 - 204) / 48 = 6.
        return Math.max(1, Math.min(6, (panelHeight() - 204) / 48));
    }

    private int moduleRows() {
        // A 520-high panel gives (520 - 193) / 34 = 9 rows, the cap.
        return Math.max(1, Math.min(9, (panelHeight() - 193) / 34));
    }

    private int errorRows() {
        // A 520-high panel gives (520 - 189) / 49 = 6 rows.
        return Math.max(1, Math.min(6, (panelHeight() - 189) / 49));
    }

    private int adminRows(boolean owner) {
        // The owner view reserves 20 more pixels for the add row; at 520 high the owner gets (520
        // - 199) / 42 = 7 rows, and the other view computes 8 but is capped at 7.
        int reserved = owner ? 199 : 179;
        return Math.max(1, Math.min(7, (panelHeight() - reserved) / 42));
    }

    private StyledButton addButton(int x, int y, int width, int height, String label, Style style, class_4185.class_4241 action) {
        StyledButton button = method_37063(new StyledButton(x, y, width, height, class_2561.method_43470(label), action, style));
        // Each button starts off while a request is running; callers that need a stricter rule
        // overwrite the flag after this returns.
        button.field_22763 = !MasterAdminClient.isRequestRunning();
        return button;
    }

    private String fit(String value, int maxWidth) {
        String text = value == null ? "" : value;
        // Text wider than maxWidth is cut so that it plus "..." still fits; the room before the
        // ellipsis is never below 1, and null becomes an empty string.
        return field_22793.method_1727(text) <= maxWidth ? text : field_22793.method_27523(text, Math.max(1, maxWidth - field_22793.method_1727("..."))) + "...";
    }

    /**
     * Turns an ISO-style timestamp into "date hours:minutes UTC": T becomes a space, fractional
     * seconds and a trailing Z are dropped, and anything past 16 characters is cut.
     */
    private String compactTimestamp(String value) {
        if (value == null || value.isBlank()) {
            return "sin datos";
        }
        String timestamp = value.trim().replace('T', ' ');
        int fractional = timestamp.indexOf('.');
        if (fractional >= 0) {
            timestamp = timestamp.substring(0, fractional);
        }
        if (timestamp.endsWith("Z")) {
            timestamp = timestamp.substring(0, timestamp.length() - 1);
        }
        return timestamp.length() > 16 ? timestamp.substring(0, 16) + " UTC" : timestamp + " UTC";
    }

    private int panelWidth() {
        // Keeps 6 pixels of margin on each side, never goes below 1 and never above MAX_WIDTH.
        return Math.min(MAX_WIDTH, Math.max(1, field_22789 - 12));
    }

    private int panelHeight() {
        return Math.min(MAX_HEIGHT, Math.max(1, field_22790 - 10));
    }

    private int panelX() {
        // Centres the panel; integer division may leave the extra pixel on the right.
        return (field_22789 - panelWidth()) / 2;
    }

    private int panelY() {
        return (field_22790 - panelHeight()) / 2;
    }

    @Override
    public void method_25419() {
        // Closing shows the parent screen given to the constructor again.
        field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private enum Tab {
        SERVERS("SERVIDORES"),
        MODULES("MODULOS"),
        ERRORS("ERRORES"),
        VERSIONS("VERSIONES"),
        ADMINS("ADMINS");

        private final String label;

        Tab(String label) {
            this.label = label;
        }
    }

    private enum Style {
        PRIMARY,
        SECONDARY,
        GHOST,
        SUCCESS,
        WARNING,
        DANGER
    }

    private static final class StyledButton extends AdminSimpleButton {
        private StyledButton(int x, int y, int width, int height, class_2561 label, class_4185.class_4241 action, Style style) {
            // Only DANGER and SUCCESS reach the superclass, as two flags; PRIMARY, SECONDARY,
            // GHOST and WARNING all pass false for both.
            super(x, y, width, height, label, action, style == Style.DANGER, style == Style.SUCCESS);
        }
    }

    private static final class StyledTextBox extends class_342 {
        /**
         * The frame keeps the full requested bounds, while the inner field is inset 8 pixels on
         * each side horizontally and 3 pixels vertically.
         */
        private final int frameX;
        private final int frameY;
        private final int frameWidth;
        private final int frameHeight;

        private StyledTextBox(class_327 font, int x, int y, int width, int height, class_2561 narration) {
            super(font, x + 8, y + 3, width - 16, height - 6, narration);
            this.frameX = x;
            this.frameY = y;
            this.frameWidth = width;
            this.frameHeight = height;
            method_1858(false);
            method_1868(-986638);
        }

        @Override
        public void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
            // Draws a one-pixel border whose colour depends on method_25370, then fills the inside
            // before the field's own text is drawn on top.
            graphics.method_25294(frameX, frameY, frameX + frameWidth, frameY + frameHeight, method_25370() ? -6768943 : -12499379);
            graphics.method_25294(frameX + 1, frameY + 1, frameX + frameWidth - 1, frameY + frameHeight - 1, -15395047);
            super.method_48579(graphics, mouseX, mouseY, partialTick);
        }
    }
}
