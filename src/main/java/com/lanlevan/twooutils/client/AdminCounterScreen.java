/*
 * Builds a client-side admin screen for the play-time counter from a snapshot of server state
 * passed to open. It draws status cards, time bars and two button groups, and sends numbered
 * counter actions back through PlayTimeNetwork. The snapshot fields stay fixed for the screen's
 * life; only statusMessage changes locally, and the remaining time shown is counted down from the
 * moment the screen was built. Layout is recomputed from the current window size both when buttons
 * are added and on every frame, using matching formulas so the drawn sections line up with the
 * buttons. A per-tick update keeps the hide button's enabled state in step with that local
 * countdown.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.network.PlayTimeNetwork;
import com.lanlevan.twooutils.playtime.PlayTimeManager;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class AdminCounterScreen extends class_437 {

    private static final class_2561 TITLE = class_2561.method_43470("Contador");

    /**
     * Panel width is clamped between these two bounds, and panel height is capped by PANEL_HEIGHT
     * in getPanelWidth and getPanelHeight.
     */
    private static final int PANEL_MAX_WIDTH = 680;
    private static final int PANEL_MIN_WIDTH = 430;
    private static final int PANEL_HEIGHT    = 398;
    private static final int HEADER_HEIGHT   = 58;
    private static final int BUTTON_HEIGHT   = 22;
    private static final int GAP             = 8;

    private final boolean systemEnabled;
    private final boolean timerEnabled;
    private final boolean hudHidden;
    private final boolean forcedVisible;
    /**
     * Snapshot values in ticks; getDisplayRemainingTicks converts elapsed real time at 20 ticks
     * per second.
     */
    private final long remainingTicks, timeLimitTicks;
    private final int onlinePlayers;
    private final int hudPosition, hudTheme;
    /**
     * Wall-clock time when the screen was built; the start point for the local countdown.
     */
    private final long openedAtMillis;
    /**
     * The only mutable display state: set to "Procesando..." when an action is sent, and never
     * null because the constructor maps null to an empty string.
     */
    private String statusMessage;
    /**
     * Kept as a field so the tick method can re-evaluate its enabled state after setup.
     */
    private class_4185 hideButton;

    public AdminCounterScreen(boolean systemEnabled, boolean timerEnabled,
                              boolean hudHidden, boolean forcedVisible,
                              long remainingTicks, long timeLimitTicks,
                              int onlinePlayers, int hudPosition, int hudTheme,
                              String statusMessage) {
        super(TITLE);
        this.systemEnabled  = systemEnabled;
        this.timerEnabled   = timerEnabled;
        this.hudHidden      = hudHidden;
        this.forcedVisible  = forcedVisible;
        this.remainingTicks = remainingTicks;
        this.timeLimitTicks = timeLimitTicks;
        this.onlinePlayers  = onlinePlayers;
        this.hudPosition    = hudPosition;
        this.hudTheme       = hudTheme;
        this.openedAtMillis = System.currentTimeMillis();
        this.statusMessage  = statusMessage == null ? "" : statusMessage;
    }

    public static void open(boolean systemEnabled, boolean timerEnabled,
                            boolean hudHidden, boolean forcedVisible,
                            long remainingTicks, long timeLimitTicks,
                            int onlinePlayers, int hudPosition, int hudTheme,
                            String statusMessage) {
        // Replaces whatever screen is current; each call builds a fresh snapshot, so updated
        // server state is shown by calling open again.
        class_310.method_1551().method_1507(new AdminCounterScreen(
                systemEnabled, timerEnabled, hudHidden, forcedVisible,
                remainingTicks, timeLimitTicks, onlinePlayers,
                hudPosition, hudTheme, statusMessage));
    }

    @Override
    protected void method_25426() {
        // With a 854-wide window the panel is 680 wide, so contentWidth is 632, groupWidth
        // (632-12)/2 = 310 and halfWidth (310-8)/2 = 151, which gives two 141-wide buttons per row
        // in each group.
        int panelWidth = getPanelWidth();
        int panelX = (field_22789 - panelWidth) / 2;
        int panelY = getPanelY();
        int contentX = panelX + 24;
        int contentWidth = panelWidth - 48;
        int groupWidth = (contentWidth - 12) / 2;
        int halfWidth  = (groupWidth - GAP) / 2;
        // Sits 16 pixels below the section boxes drawn at panelY + 198 in renderCounterInfo, so a
        // change here must be matched there.
        int actionsY   = panelY + 214;
        int rightX     = contentX + groupWidth + 12;

        // ── Control del contador ──────────────────────────────────────────
        method_37063(new AdminSimpleButton(contentX + 10, actionsY,
                groupWidth - 20, BUTTON_HEIGHT,
                class_2561.method_43470(systemEnabled
                        ? "Sistema contador: ACTIVADO"
                        : "Sistema contador: DESACTIVADO"),
                button -> sendCounterAction(37),
                !systemEnabled));

        // Each counter button is created and then switched inactive when the system is off; only
        // the system toggle, the editor, presets and navigation buttons stay usable.
        class_4185 pauseButton = method_37063(new AdminSimpleButton(
                contentX + 10, actionsY + 30, halfWidth - 10, BUTTON_HEIGHT,
                class_2561.method_43470(timerEnabled ? "Pausar timer" : "Reanudar timer"),
                button -> sendCounterAction(0), false));
        pauseButton.field_22763 = systemEnabled;

        class_4185 resetSelfButton = method_37063(new AdminSimpleButton(
                contentX + halfWidth + 8, actionsY + 30, halfWidth - 10, BUTTON_HEIGHT,
                class_2561.method_43470("Resetear mi tiempo"),
                button -> sendCounterAction(1), false));
        resetSelfButton.field_22763 = systemEnabled;

        class_4185 resetAllButton = method_37063(new AdminSimpleButton(
                contentX + 10, actionsY + 60, halfWidth - 10, BUTTON_HEIGHT,
                class_2561.method_43470("Resetear todos"),
                button -> sendCounterAction(2), true));
        resetAllButton.field_22763 = systemEnabled;

        class_4185 testButton = method_37063(new AdminSimpleButton(
                contentX + halfWidth + 8, actionsY + 60, halfWidth - 10, BUTTON_HEIGHT,
                class_2561.method_43470("Test 10s"),
                button -> sendCounterAction(3), false));
        testButton.field_22763 = systemEnabled;

        // ── HUD y presentación ────────────────────────────────────────────
        class_4185 showButton = method_37063(new AdminSimpleButton(
                rightX + 10, actionsY, halfWidth - 10, BUTTON_HEIGHT,
                class_2561.method_43470("Mostrar contador"),
                button -> sendCounterAction(4), false));
        showButton.field_22763 = systemEnabled;

        hideButton = method_37063(new AdminSimpleButton(
                rightX + halfWidth + 8, actionsY, halfWidth - 10, BUTTON_HEIGHT,
                class_2561.method_43470("Ocultar contador"),
                button -> sendCounterAction(5), false));
        // Hiding is blocked while the final stretch forces the HUD visible, whether the server
        // flagged it or the local countdown reached that point.
        hideButton.field_22763 = systemEnabled && !isTimerForcedVisible();

        // Opens the HUD editor locally with the snapshot's position and theme rather than asking
        // the server.
        method_37063(new AdminSimpleButton(
                rightX + 10, actionsY + 30, halfWidth - 10, BUTTON_HEIGHT,
                class_2561.method_43470("Editor HUD"),
                button -> field_22787.method_1507(
                        new AdminHudScreen(hudPosition, hudTheme)), false));

        method_37063(new AdminSimpleButton(
                rightX + halfWidth + 8, actionsY + 30, halfWidth - 10, BUTTON_HEIGHT,
                class_2561.method_43470("Presets contador"),
                button -> field_22787.method_1507(new AdminPresetsScreen()), false));

        // ── Navegación ────────────────────────────────────────────────────
        method_37063(new AdminSimpleButton(
                panelX + panelWidth - 222, panelY + getPanelHeight() - 34, 96, 22,
                class_2561.method_43470("Volver"),
                button -> PlayTimeNetwork.sendAdminPanelAction(20), false));

        method_37063(new AdminSimpleButton(
                panelX + panelWidth - 116, panelY + getPanelHeight() - 34, 96, 22,
                class_2561.method_43470("Cerrar"),
                button -> field_22787.method_1507(null), false));
    }

    @Override
    public void method_25393() {
        // Null check covers ticks that arrive before the buttons have been added.
        if (hideButton != null)
            hideButton.field_22763 = systemEnabled && !isTimerForcedVisible();
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        // Fondo plano: sin superposición de capas de Minecraft
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // Draw order matters: backdrop, panel, header and info go down first, then the super call
        // draws the buttons on top of them.
        renderBackgroundGrid(g);
        int width = getPanelWidth();
        int x     = (field_22789 - width) / 2;
        int y     = getPanelY();
        renderPanel(g, x, y, width);
        renderHeader(g, x, y, width);
        renderCounterInfo(g, x, y, width);
        super.method_25394(g, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25421() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }

    private void sendCounterAction(int action) {
        // The message stays until a new screen replaces this one, because nothing here clears it
        // when a reply arrives.
        statusMessage = "Procesando...";
        PlayTimeNetwork.sendAdminCounterAction(action);
    }

    private void renderBackgroundGrid(class_332 g) {
        AdminModuleVisuals.renderBackdrop(g, field_22789, field_22790,
                -6768943, 1);
    }

    private void renderPanel(class_332 g, int x, int y, int width) {
        AdminModuleVisuals.renderPanel(g, x, y, width, getPanelHeight(),
                -6768943, HEADER_HEIGHT);
    }

    private void renderHeader(class_332 g, int x, int y, int width) {
        g.method_51439(field_22793, TITLE, x + 24, y + 14,
                -986638, true);
        g.method_51433(field_22793, "Centro de tiempo de juego", x + 24, y + 35,
                -6768943, false);

        // Singular label only for exactly one player; zero uses the plural.
        String players = onlinePlayers + (onlinePlayers == 1 ? " JUGADOR" : " JUGADORES");
        // Right-aligned by subtracting the text width from the panel's right edge minus its
        // 24-pixel margin.
        g.method_51433(field_22793, players,
                x + width - 24 - field_22793.method_1727(players), y + 24,
                -7228518, false);
    }

    private void renderCounterInfo(class_332 g, int x, int y, int width) {
        int cardStartX = x + 24;
        int cardWidth  = width - 48;
        int gap        = 8;
        // Three equal cards separated by two gaps; at cardWidth 632 each card is (632-16)/3 = 205
        // wide.
        int smallWidth = (cardWidth - gap * 2) / 3;
        int smallY     = y + 72;
        long displayRemainingTicks = getDisplayRemainingTicks();
        // Uses only the local countdown, not the server's forcedVisible flag, unlike
        // isTimerForcedVisible.
        boolean displayForcedVisible = systemEnabled && PlayTimeManager.isTimerForcedVisible(displayRemainingTicks);

        // Checks run in order: a disabled system reads as hidden and a paused timer reads as
        // paused before the forced-visible or manual hidden state is considered.
        String hudState = !systemEnabled
                ? "OCULTO"
                : !timerEnabled
                ? "PAUSADO"
                : displayForcedVisible
                ? "OBLIGATORIO"
                : hudHidden ? "OCULTO" : "VISIBLE";

        renderStatusCard(g, cardStartX, smallY, smallWidth,
                "SISTEMA", systemEnabled ? "ACTIVADO" : "DESACTIVADO",
                systemEnabled ? -7228518 : -2909542);

        renderStatusCard(g, cardStartX + smallWidth + gap, smallY, smallWidth,
                "TEMPORIZADOR",
                !systemEnabled ? "DETENIDO" : timerEnabled ? "EN MARCHA" : "PAUSADO",
                timerEnabled && systemEnabled
                        ? -7228518 : -3754612);

        renderStatusCard(g, cardStartX + (smallWidth + gap) * 2, smallY, smallWidth,
                "VISIBILIDAD HUD", hudState,
                systemEnabled && !hudHidden
                        ? -7228518 : -6768943);

        int timeY = smallY + 64;
        int timeWidth = (cardWidth - 8) / 2;
        renderTimeCard(g, cardStartX, timeY, timeWidth,
                "TU TIEMPO DISPONIBLE",
                PlayTimeManager.formatTime(displayRemainingTicks),
                displayForcedVisible ? -3754612
                        : -6768943,
                timeLimitTicks <= 0 ? 0.0F
                        : (float) displayRemainingTicks / timeLimitTicks);

        renderTimeCard(g, cardStartX + timeWidth + 8, timeY, timeWidth,
                "LIMITE DEL SERVIDOR", PlayTimeManager.formatTime(timeLimitTicks),
                -986638, 1.0F);

        // Same width formula as groupWidth in the button setup, so these boxes frame the two
        // button groups.
        int groupWidth = (cardWidth - 12) / 2;
        int groupY = y + 198;
        AdminModuleVisuals.renderSection(g, cardStartX, groupY, groupWidth, 102,
                -6768943);
        AdminModuleVisuals.renderSection(g, cardStartX + groupWidth + 12, groupY, groupWidth, 102,
                -6768943);
        g.method_51433(field_22793, "CONTROL DEL CONTADOR", cardStartX + 10, groupY + 7,
                -6768943, false);
        g.method_51433(field_22793, "HUD Y PRESENTACION", cardStartX + groupWidth + 22, groupY + 7,
                -6768943, false);
        // This call and its colour use isTimerForcedVisible, which also honours the server flag,
        // so the note can differ from the OBLIGATORIO card state.
        g.method_51433(field_22793,
                isTimerForcedVisible()
                        ? "El tramo final fuerza el HUD visible."
                        : "Visibilidad manual y estilo del contador.",
                cardStartX + groupWidth + 22, groupY + 73,
                isTimerForcedVisible() ? -3754612
                        : -4538170,
                false);

        if (!statusMessage.isEmpty()) {
            // The width limit keeps the message clear of the Back and Close buttons, which start
            // 222 pixels from the panel's right edge.
            g.method_25303(field_22793, trim(statusMessage, width - 292), x + 24,
                    y + getPanelHeight() - 26,
                    statusMessage.startsWith("No ") ? -3754612
                            : -6768943);
        }
    }

    private void renderStatusCard(class_332 g, int x, int y, int cardWidth,
                                  String title, String value, int color) {
        AdminModuleVisuals.renderSection(g, x, y, cardWidth, 54, color);
        g.method_51433(field_22793, title, x + 10, y + 8,
                -4538170, false);
        g.method_51433(field_22793, value, x + 10, y + 29,
                color, true);
    }

    private void renderTimeCard(class_332 g, int x, int y, int cardWidth,
                                String label, String value,
                                int color, float ratio) {
        AdminModuleVisuals.renderSection(g, x, y, cardWidth, 50,
                -6768943);
        g.method_51433(field_22793, label, x + 10, y + 7,
                -4538170, false);
        g.method_51433(field_22793, value, x + 10, y + 25,
                color, true);

        // The bar starts 100 pixels into the card and keeps a minimum 10-pixel width on narrow
        // cards; a 312-wide card gives 200 pixels, so a 0.44 ratio fills Math.round(88.3) = 88.
        int barWidth = Math.max(10, cardWidth - 112);
        // The dark track is drawn first and the coloured fill overwrites it from the left.
        g.method_25294(x + 100, y + 29, x + 100 + barWidth, y + 34,
                0xFF202225);
        // Clamped here because callers may pass ratios outside 0 to 1, such as remaining time
        // above the limit.
        float clampedRatio = Math.min(1.0F, Math.max(0.0F, ratio));
        g.method_25294(x + 100, y + 29,
                x + 100 + Math.round(barWidth * clampedRatio), y + 34,
                color);
    }

    /**
     * Returns the text unchanged if it fits; otherwise drops one character at a time until the
     * text plus "..." fits or only three characters remain, so the result can still be wider than
     * maxWidth.
     */
    private String trim(String text, int maxWidth) {
        String value = text == null ? "" : text;
        if (field_22793.method_1727(value) <= maxWidth) return value;
        while (value.length() > 3 && field_22793.method_1727(value + "...") > maxWidth)
            value = value.substring(0, value.length() - 1);
        return value + "...";
    }

    private long getDisplayRemainingTicks() {
        // While disabled or paused the snapshot value is shown unchanged, since no time should be
        // passing.
        if (!systemEnabled || !timerEnabled) return remainingTicks;
        // Counts whole seconds only, so the display steps once per second: after 7.5 s, 1200 ticks
        // become 1200 - 7 × 20 = 1060. Both clamps keep the value from going negative if the clock
        // goes backwards or time runs out.
        long elapsedSeconds = Math.max(0L,
                (System.currentTimeMillis() - openedAtMillis) / 1000L);
        return Math.max(0L, remainingTicks - elapsedSeconds * 20L);
    }

    private boolean isTimerForcedVisible() {
        // True when the system is on and either the server flagged forced visibility or the local
        // countdown has entered the range PlayTimeManager treats as forced.
        return systemEnabled
                && (forcedVisible || PlayTimeManager.isTimerForcedVisible(getDisplayRemainingTicks()));
    }

    private int getPanelWidth() {
        // Leaves a 16-pixel margin on each side, but never goes below the minimum width. A
        // 400-wide window still gets a 430 panel, and its x becomes (400-430)/2 = -15, so it
        // overhangs both edges.
        int available = Math.max(PANEL_MIN_WIDTH, field_22789 - 32);
        return Math.min(PANEL_MAX_WIDTH, available);
    }

    private int getPanelY() {
        // Centres the panel vertically with at least 14 pixels above it. At height 300 the panel
        // is 332 tall and would start at -16, so it is pushed down to 14.
        return Math.max(14, (field_22790 - getPanelHeight()) / 2);
    }

    private int getPanelHeight() {
        // Takes the window height minus 28, but at least 332 and at most 398. At height 480 that
        // is min(398, 452) = 398.
        return Math.min(PANEL_HEIGHT, Math.max(332, field_22790 - 28));
    }
}
