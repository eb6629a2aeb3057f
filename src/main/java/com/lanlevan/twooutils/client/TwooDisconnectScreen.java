/*
 * Replaces a disconnect message with a styled panel showing the cleaned reason, a live countdown
 * and a button back to the parent screen. The constructor strips the title prefix, parses any
 * "Vuelve en: H:MM:SShrs" countdown into a wait length and records when the screen opened. Every
 * render then recomputes the remaining time, rewrites the countdown in the text, rewraps it and
 * lays the panel out again from the resulting line count. When a countdown and server data both
 * exist, method_25426 adds an auto-connect toggle and an info button, and method_25393 starts a
 * connection once the toggle is on and the wait has run out.
 */
package com.lanlevan.twooutils.client;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_412;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_5481;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_7919;

public class TwooDisconnectScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("Twoo Server Core");
    /**
     * Captures hours (one or more digits), minutes and seconds (two digits each);
     * parseInitialWaitMillis reads it once and getCurrentReasonText rewrites the first match on
     * every layout, so both depend on this one shape.
     */
    private static final Pattern COUNTDOWN_PATTERN =
            Pattern.compile("Vuelve en:\\s*(\\d+):(\\d{2}):(\\d{2})hrs");

    private static final int PANEL_MAX_WIDTH = 360;
    private static final int PANEL_MIN_WIDTH = 250;
    private static final int PANEL_MIN_HEIGHT = 188;
    private static final int PANEL_PADDING = 22;
    private static final int LINE_HEIGHT = 10;
    private static final int BUTTON_WIDTH = 168;
    private static final int BUTTON_HEIGHT = 22;
    private static final int AUTO_CONNECT_WIDTH = 214;
    private static final int AUTO_CONNECT_HEIGHT = 18;
    private static final int INFO_SIZE = 16;
    private static final int CONTROLS_GAP = 10;
    /**
     * Vertical space of the toggle row plus its gap; getPanelHeight adds it while method_25426 and
     * renderMessage subtract it from the space above the back button.
     */
    private static final int AUTO_CONNECT_BLOCK_HEIGHT =
            AUTO_CONNECT_HEIGHT + CONTROLS_GAP;

    private static final int BACKGROUND_TOP = 0xFF170B0F;
    private static final int BACKGROUND_BOTTOM = 0xFF08090E;
    private static final int PANEL_SHADOW = 0x99000000;
    private static final int PANEL_BORDER = 0xFFF15A63;
    private static final int PANEL_INNER_BORDER = 0xFF5C2028;
    private static final int PANEL_BACKGROUND = 0xF021232B;
    private static final int HEADER_BACKGROUND = 0xFF3A1118;
    private static final int ICON_BACKGROUND = 0xFFD43E4A;
    private static final int ICON_BORDER = 0xFFFF9DA3;
    private static final int TITLE_COLOR = 0xFFFFE8E8;
    private static final int SUBTITLE_COLOR = 0xFFFF7A84;

    private final class_437 parent;
    /**
     * The reason without its title prefix but with the countdown as first received;
     * getCurrentReasonText uses it as the template for each redraw.
     */
    private final String reasonTemplate;
    private final String subtitle;
    /**
     * Wall-clock start of the countdown; together with initialWaitMillis it gives the remaining
     * wait without any per-frame counter.
     */
    private final long openedAtMillis;
    /**
     * Parsed countdown in milliseconds, or -1 when the reason had none; the negative value
     * switches off both the countdown rewrite and the auto-connect controls.
     */
    private final long initialWaitMillis;
    /**
     * May still be null after the constructor's fallback, which hides the auto-connect controls.
     */
    private final class_642 serverData;

    private boolean autoConnectEnabled;
    /**
     * Set once a connection attempt starts so later calls to method_25393 do not start another.
     */
    private boolean reconnecting;
    /**
     * Starts empty so size() is usable before the first wrap; updateMessageLines replaces it
     * before each layout.
     */
    private List<class_5481> messageLines = List.of();

    public TwooDisconnectScreen(class_437 parent, class_2561 reason, class_642 serverData) {
        super(TITLE);
        this.parent = parent;

        String cleanReason = cleanReason(reason);
        this.reasonTemplate = cleanReason;
        // The subtitle depends only on whether the cleaned reason contains "TEST COMPLETADO"; any
        // other reason gets the blocked-access line.
        this.subtitle = cleanReason.contains("TEST COMPLETADO")
                ? "Prueba del temporizador completada"
                : "Acceso temporalmente bloqueado";
        this.openedAtMillis = System.currentTimeMillis();
        this.initialWaitMillis = parseInitialWaitMillis(cleanReason);
        this.serverData = serverData != null ? serverData : class_310.method_1551().method_1558();
    }

    @Override
    protected void method_25426() {
        int panelWidth = getPanelWidth();
        // Lines are wrapped before the height is computed because getPanelHeight depends on
        // messageLines.size().
        updateMessageLines(panelWidth);

        int panelHeight = getPanelHeight();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = getPanelY(panelHeight);
        int buttonX = panelX + (panelWidth - BUTTON_WIDTH) / 2;
        // The back button sits 18 pixels above the panel's bottom edge; renderMessage repeats this
        // offset to know where text must stop.
        int buttonY = panelY + panelHeight - BUTTON_HEIGHT - 18;

        if (hasAutoReconnectControls()) {
            int controlsY = buttonY - AUTO_CONNECT_BLOCK_HEIGHT;
            // Centres the toggle, a 6-pixel gap and the info button as one 236-pixel row (214 + 6
            // + 16) inside the panel.
            int toggleX = panelX + (panelWidth - AUTO_CONNECT_WIDTH - INFO_SIZE - 6) / 2;
            int infoX = toggleX + AUTO_CONNECT_WIDTH + 6;
            this.method_37063(new AutoConnectToggle(toggleX, controlsY, AUTO_CONNECT_WIDTH, AUTO_CONNECT_HEIGHT));
            // Shifted down one pixel so the 16-pixel info button is centred against the 18-pixel
            // toggle.
            this.method_37063(new InfoButton(infoX, controlsY + 1, INFO_SIZE, INFO_SIZE));
        }

        this.method_37063(new ErrorButton(buttonX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT,
                class_2561.method_43470("Volver al menu"), button -> this.field_22787.method_1507(getParentScreen())));
    }

    @Override
    public void method_25393() {
        // Nothing happens until the toggle is on, no attempt is in progress and the wait has fully
        // elapsed; without a countdown the toggle is never added, so autoConnectEnabled stays
        // false and this always returns early.
        if (!autoConnectEnabled || reconnecting || getRemainingWaitMillis() > 0L || serverData == null || field_22787 == null) {
            return;
        }

        // Flagged before the call so a repeated invocation cannot start a second attempt.
        reconnecting = true;
        // Parses the stored address field_3761 with class_639.method_2950 and passes it with the
        // server data and the parent screen to class_412.method_36877.
        class_412.method_36877(getParentScreen(), field_22787, class_639.method_2950(serverData.field_3761), serverData, false, null);
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderErrorBackground(guiGraphics);

        int panelWidth = getPanelWidth();
        // Rewrapped every frame because the countdown digits in the text change as time passes.
        updateMessageLines(panelWidth);

        int panelHeight = getPanelHeight();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = getPanelY(panelHeight);

        renderPanel(guiGraphics, panelX, panelY, panelWidth, panelHeight);
        renderHeader(guiGraphics, panelX, panelY, panelWidth);
        renderMessage(guiGraphics, panelX, panelY, panelWidth, panelHeight);

        // Called last so the widgets added in method_25426 are drawn over the panel.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The backdrop is drawn in method_25394 instead of the default screen background.
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public void method_25419() {
        this.field_22787.method_1507(getParentScreen());
    }

    private void renderErrorBackground(class_332 guiGraphics) {
        guiGraphics.method_25296(0, 0, this.field_22789, this.field_22790, BACKGROUND_TOP, BACKGROUND_BOTTOM);
        guiGraphics.method_25294(0, 0, this.field_22789, 2, 0xFFB92E39);
    }

    private void renderPanel(class_332 guiGraphics, int x, int y, int panelWidth, int panelHeight) {
        // Layers from back to front: a shadow offset by 3 pixels, a 1-pixel outer border, a
        // 1-pixel inner border and the fill, each inset one more pixel.
        guiGraphics.method_25294(x + 3, y + 3, x + panelWidth + 3, y + panelHeight + 3, PANEL_SHADOW);
        guiGraphics.method_25294(x, y, x + panelWidth, y + panelHeight, PANEL_BORDER);
        guiGraphics.method_25294(x + 1, y + 1, x + panelWidth - 1, y + panelHeight - 1, PANEL_INNER_BORDER);
        guiGraphics.method_25294(x + 2, y + 2, x + panelWidth - 2, y + panelHeight - 2, PANEL_BACKGROUND);
    }

    private void renderHeader(class_332 guiGraphics, int panelX, int panelY, int panelWidth) {
        int headerHeight = 45;
        guiGraphics.method_25294(panelX + 2, panelY + 2, panelX + panelWidth - 2, panelY + headerHeight, HEADER_BACKGROUND);

        int iconX = panelX + 20;
        int iconY = panelY + 14;
        guiGraphics.method_25294(iconX, iconY, iconX + 18, iconY + 18, ICON_BORDER);
        guiGraphics.method_25294(iconX + 1, iconY + 1, iconX + 17, iconY + 17, ICON_BACKGROUND);
        // The "!" is centred on iconX + 9, the middle of the 18-pixel icon square.
        guiGraphics.method_25300(this.field_22793, "!", iconX + 9, iconY + 5, 0xFFFFFFFF);

        guiGraphics.method_51433(this.field_22793, "TWOO SERVER CORE", panelX + 46, panelY + 13, TITLE_COLOR, true);
        guiGraphics.method_51433(this.field_22793, subtitle, panelX + 46, panelY + 25, SUBTITLE_COLOR, false);
    }

    private void renderMessage(class_332 guiGraphics, int panelX, int panelY, int panelWidth, int panelHeight) {
        int messageX = panelX + PANEL_PADDING;
        int messageY = panelY + 58;
        // Mirrors the button position from method_25426 so the text stops above the controls.
        int buttonTop = panelY + panelHeight - BUTTON_HEIGHT - 18;

        if (hasAutoReconnectControls()) {
            buttonTop -= AUTO_CONNECT_BLOCK_HEIGHT;
        }

        // Lines that fit between the message top and the controls, keeping one line free; for
        // panelHeight 188 without the toggle row this is (148 - 58 - 10) / 10 = 8, with it (120 -
        // 58 - 10) / 10 = 5, and never less than one.
        int maxLines = Math.max(1, (buttonTop - messageY - LINE_HEIGHT) / LINE_HEIGHT);
        int lineCount = Math.min(messageLines.size(), maxLines);

        for (int i = 0; i < lineCount; i++) {
            guiGraphics.method_51430(this.field_22793, messageLines.get(i), messageX, messageY + i * LINE_HEIGHT, 0xFFFFFFFF, false);
        }

        // When lines were cut off, a centred ellipsis fills the spare line just above the
        // controls.
        if (messageLines.size() > lineCount) {
            guiGraphics.method_25300(this.field_22793, "...", panelX + panelWidth / 2, buttonTop - LINE_HEIGHT - 2, 0xFFB9B9C4);
        }
    }

    private int getPanelWidth() {
        // Keeps 16 pixels each side where it can but not below 180: a 500-wide screen gives 360, a
        // 300-wide one 268, and a 200-wide one 180, since the outer min overrides PANEL_MIN_WIDTH.
        int maxWidth = Math.max(180, this.field_22789 - 32);
        return Math.min(maxWidth, Math.max(PANEL_MIN_WIDTH, Math.min(PANEL_MAX_WIDTH, maxWidth)));
    }

    private int getPanelHeight() {
        // 104 pixels cover the header and margins; three lines without the toggle row give 104 +
        // 30 + 22 + 22 = 178, raised to the minimum of 188.
        int wantedHeight = 104 + messageLines.size() * LINE_HEIGHT + BUTTON_HEIGHT + PANEL_PADDING;
        if (hasAutoReconnectControls()) {
            wantedHeight += AUTO_CONNECT_BLOCK_HEIGHT;
        }

        // The screen cap beats the minimum: a 150-high screen gives max(120, 122) = 122, not 188.
        int maxHeight = Math.max(120, this.field_22790 - 28);
        return Math.min(maxHeight, Math.max(PANEL_MIN_HEIGHT, wantedHeight));
    }

    private int getPanelY(int panelHeight) {
        // Centred vertically, but never closer than 14 pixels to the top.
        return Math.max(14, (this.field_22790 - panelHeight) / 2);
    }

    private class_437 getParentScreen() {
        // A new class_442 is created on each call when no parent was supplied.
        return this.parent != null ? this.parent : new class_442();
    }

    private static String cleanReason(class_2561 reason) {
        String text = reason.getString().trim();
        String titlePrefix = "\u2726 TWOO SERVER CORE \u2726";

        // Only a prefix at the very start is removed.
        if (text.startsWith(titlePrefix)) {
            text = text.substring(titlePrefix.length()).trim();
        }

        return text;
    }

    private static long parseInitialWaitMillis(String reason) {
        Matcher matcher = COUNTDOWN_PATTERN.matcher(reason);
        if (!matcher.find()) {
            // -1 means no countdown; consumers test for negative rather than zero, so "0:00:00"
            // still enables the controls.
            return -1L;
        }

        long hours = Long.parseLong(matcher.group(1));
        long minutes = Long.parseLong(matcher.group(2));
        long seconds = Long.parseLong(matcher.group(3));
        // For "Vuelve en: 1:02:03hrs" this gives (3600 + 120 + 3) * 1000 = 3,723,000 ms.
        return ((hours * 3600L) + (minutes * 60L) + seconds) * 1000L;
    }

    private void updateMessageLines(int panelWidth) {
        this.messageLines = this.field_22793.method_1728(class_2561.method_43470(getCurrentReasonText()), panelWidth - PANEL_PADDING * 2);
    }

    private String getCurrentReasonText() {
        if (initialWaitMillis < 0L) {
            return reasonTemplate;
        }

        String currentTime = formatMillis(getRemainingWaitMillis());
        Matcher matcher = COUNTDOWN_PATTERN.matcher(reasonTemplate);
        // Only the first match is rewritten, and hours come back zero-padded, so "1:02:03" becomes
        // "01:02:03"; the replacement holds no $ or backslash, so replaceFirst takes it literally.
        return matcher.replaceFirst("Vuelve en: " + currentTime + "hrs");
    }

    private long getRemainingWaitMillis() {
        if (initialWaitMillis < 0L) {
            return 0L;
        }

        // Elapsed time is subtracted and clamped at zero, so the value only falls and stays 0
        // after expiry.
        return Math.max(0L, initialWaitMillis - (System.currentTimeMillis() - openedAtMillis));
    }

    private static String formatMillis(long millis) {
        // Rounds up to whole seconds so 00:00:00 appears only when the wait is over: 1 ms shows
        // 00:00:01, and 3,722,001 ms becomes 3723 s, shown as 01:02:03.
        long totalSeconds = Math.max(0L, (millis + 999L) / 1000L);
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    private boolean hasAutoReconnectControls() {
        // method_25426, getPanelHeight and renderMessage all branch on this, so widgets and layout
        // agree.
        return initialWaitMillis >= 0L && serverData != null;
    }

    /**
     * Keeps the click handling of class_4185 and only replaces the drawing in method_48579.
     */
    private static final class ErrorButton extends class_4185 {
        private static final int NORMAL_BORDER = 0xFFFF9DA3;
        private static final int NORMAL_BACKGROUND = 0xFFB92E39;
        private static final int HOVER_BORDER = 0xFFFFD6D9;
        private static final int HOVER_BACKGROUND = 0xFFE34C57;
        private static final int SHADOW = 0x99000000;

        ErrorButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress) {
            super(x, y, width, height, message, onPress, field_40754);
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            class_310 minecraft = class_310.method_1551();
            class_327 font = minecraft.field_1772;
            int borderColor = this.method_25367() ? HOVER_BORDER : NORMAL_BORDER;
            int backgroundColor = this.method_25367() ? HOVER_BACKGROUND : NORMAL_BACKGROUND;
            int x = this.method_46426();
            int y = this.method_46427();

            guiGraphics.method_25294(x + 1, y + 1, x + this.method_25368() + 1, y + this.field_22759 + 1, SHADOW);
            guiGraphics.method_25294(x, y, x + this.method_25368(), y + this.field_22759, borderColor);
            guiGraphics.method_25294(x + 1, y + 1, x + this.method_25368() - 1, y + this.field_22759 - 1, backgroundColor);
            // The label is centred horizontally and placed (height - 8) / 2 from the top, which is
            // 7 pixels for the 22-pixel button.
            guiGraphics.method_27534(font, this.method_25369(), x + this.method_25368() / 2, y + (this.field_22759 - 8) / 2, 0xFFFFFFFF);
        }
    }

    /**
     * Non-static so it can flip the outer screen's autoConnectEnabled; the press callback is empty
     * because method_25306 is overridden instead.
     */
    private final class AutoConnectToggle extends class_4185 {
        private static final int TRACK_OFF = 0xFF4A4D58;
        private static final int TRACK_ON = 0xFFB92E39;
        private static final int TRACK_BORDER = 0xFFFF9DA3;
        private static final int KNOB = 0xFFFFE8E8;

        AutoConnectToggle(int x, int y, int width, int height) {
            super(x, y, width, height, class_2561.method_43470("Conectarse Automaticamente"), button -> {

            }, field_40754);
        }

        @Override
        public void method_25306() {
            autoConnectEnabled = !autoConnectEnabled;
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            class_310 minecraft = class_310.method_1551();
            class_327 font = minecraft.field_1772;

            int x = this.method_46426();
            int y = this.method_46427();
            int trackWidth = 34;
            int trackHeight = 14;
            int trackY = y + (this.field_22759 - trackHeight) / 2;
            int knobSize = 10;
            // The knob sits 3 pixels from the right end when on (x + 21 for the 34-pixel track and
            // 10-pixel knob) and 3 pixels from the left when off.
            int knobX = x + (autoConnectEnabled ? trackWidth - knobSize - 3 : 3);

            guiGraphics.method_25294(x, trackY, x + trackWidth, trackY + trackHeight, TRACK_BORDER);
            guiGraphics.method_25294(x + 1, trackY + 1, x + trackWidth - 1, trackY + trackHeight - 1,
                    autoConnectEnabled ? TRACK_ON : TRACK_OFF);
            guiGraphics.method_25294(knobX, trackY + 2, knobX + knobSize, trackY + 2 + knobSize, KNOB);
            guiGraphics.method_51439(font, this.method_25369(), x + trackWidth + 8, y + 5, 0xFFFFFFFF, false);
        }
    }

    /**
     * Display-only: the press callback does nothing and the explanation is attached as a tooltip
     * through method_47400.
     */
    private static final class InfoButton extends class_4185 {
        private static final int BORDER = 0xFFFF9DA3;
        private static final int BACKGROUND = 0xFF333642;
        private static final int HOVER_BACKGROUND = 0xFF4A4D58;

        InfoButton(int x, int y, int width, int height) {
            super(x, y, width, height, class_2561.method_43470("i"), button -> {

            }, field_40754);
            this.method_47400(class_7919.method_47407(class_2561.method_43470("Te reconectaras al servidor si activas esta opcion cuando acabe el tiempo de espera.")));
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            class_310 minecraft = class_310.method_1551();
            int x = this.method_46426();
            int y = this.method_46427();

            guiGraphics.method_25294(x, y, x + this.method_25368(), y + this.method_25364(), BORDER);
            guiGraphics.method_25294(x + 1, y + 1, x + this.method_25368() - 1, y + this.method_25364() - 1,
                    this.method_25367() ? HOVER_BACKGROUND : BACKGROUND);
            guiGraphics.method_25300(minecraft.field_1772, "i", x + this.method_25368() / 2, y + 4, 0xFFFFFFFF);
        }
    }
}
