/*
 * Shows a full-screen panel that runs and reports the Twoo Utils update download, and lets the
 * player retry, apply or leave. It opens only while UpdateControlClient reports the feature as
 * enabled. On setup it starts the download if TwooUpdateChecker is idle and places three buttons.
 * Each tick it refreshes that flag, leaves when it turns off and sets which buttons are usable
 * from the download state. Drawing reads status, versions, changelog and byte counts from
 * TwooUpdateChecker's static getters each frame. Setup and drawing use the same size helpers, so
 * the buttons line up under the progress bar.
 */
package com.lanlevan.twooutils.client;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_5481;

/**
 * Panel and button sizes are worked out again from the current screen size each time they are
 * needed, and are never stored.
 */
public class TwooUpdateDownloadScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("Actualizacion de Twoo Utils");
    private static final int PANEL_MAX_WIDTH = 520;
    private static final int PANEL_MIN_WIDTH = 300;
    private static final int PANEL_TARGET_HEIGHT = 304;
    private static final int PANEL_MIN_HEIGHT = 214;
    private static final int HEADER_HEIGHT = 62;
    private static final int SIDE_PADDING = 24;
    private static final int BUTTON_MAX_WIDTH = 132;
    private static final int BUTTON_HEIGHT = 24;
    private static final int BUTTON_GAP = 10;
    private static final int BACKGROUND_TOP = 0xFF06111B;
    private static final int BACKGROUND_BOTTOM = 0xFF020711;
    private static final int PANEL_SHADOW = 0xAA000000;
    private static final int PANEL_BORDER = 0xFF52D5FF;
    private static final int PANEL_INNER = 0xFF246C9B;
    private static final int PANEL_BACKGROUND = 0xF016202C;
    private static final int HEADER_BACKGROUND = 0xFF073456;
    private static final int ACCENT = 0xFFFFD166;
    private static final int TEXT = 0xFFEAF8FF;
    private static final int MUTED = 0xFF9EC8D9;
    private static final int SUCCESS = 0xFF7FF7A4;
    private static final int ERROR = 0xFFFF7A84;

    private final class_437 parent;
    private UpdateButton applyButton;
    private UpdateButton retryButton;
    private UpdateButton backButton;

    public TwooUpdateDownloadScreen(class_437 parent) {
        super(TITLE);
        this.parent = parent;
    }

    public static void open(class_437 parent) {
        // When updates are disabled nothing happens, so callers can call this without checking
        // first.
        if (UpdateControlClient.isEnabled()) {
            class_310.method_1551().method_1507(new TwooUpdateDownloadScreen(parent));
        }
    }

    @Override
    protected void method_25426() {
        // Checked again here because the flag can change between opening and setup; the screen
        // then goes straight back to its parent and builds no buttons.
        if (!UpdateControlClient.isEnabled()) {
            field_22787.method_1507(getParentScreen());
            return;
        }
        // Only an idle download is started, so laying out the screen again does not restart a
        // download that is running, finished or failed.
        if (TwooUpdateChecker.getDownloadState() == TwooUpdateChecker.DownloadState.IDLE) {
            TwooUpdateChecker.startDownload();
        }

        // Worked example on a 427x240 screen: panel 403x216 at (12,12), button width min(132,
        // max(76, 335/3=111)) = 111, group width 353 centred at x 37, buttons at y 190.
        int panelWidth = getPanelWidth();
        int panelHeight = getPanelHeight();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = getPanelY();
        int buttonWidth = getButtonWidth(panelWidth);
        int buttonY = panelY + panelHeight - BUTTON_HEIGHT - 14;
        int groupWidth = buttonWidth * 3 + BUTTON_GAP * 2;
        int groupX = panelX + (panelWidth - groupWidth) / 2;

        retryButton = new UpdateButton(groupX, buttonY, buttonWidth, BUTTON_HEIGHT,
                class_2561.method_43470("Reintentar"), button -> TwooUpdateChecker.startDownload(), false);
        method_37063(retryButton);

        applyButton = new UpdateButton(groupX + buttonWidth + BUTTON_GAP, buttonY, buttonWidth, BUTTON_HEIGHT,
                class_2561.method_43470("Aplicar"), button -> TwooUpdateChecker.applyAndQuit(), true);
        method_37063(applyButton);

        backButton = new UpdateButton(groupX + (buttonWidth + BUTTON_GAP) * 2, buttonY, buttonWidth, BUTTON_HEIGHT,
                class_2561.method_43470("Volver"), button -> field_22787.method_1507(getParentScreen()), false);
        method_37063(backButton);
        // Sets the button states at once so they are right on the first frame, before any tick
        // runs.
        updateButtons();
    }

    @Override
    public void method_25393() {
        // Polls the enabled flag every tick, so turning the feature off closes the screen even
        // while a download runs.
        UpdateControlClient.refresh(false);
        if (!UpdateControlClient.isEnabled()) {
            field_22787.method_1507(getParentScreen());
            return;
        }
        updateButtons();
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The gradient and the 2 px top stripe cover the whole screen, taking the place of the
        // background that method_25420 leaves empty.
        guiGraphics.method_25296(0, 0, this.field_22789, this.field_22790, BACKGROUND_TOP, BACKGROUND_BOTTOM);
        guiGraphics.method_25294(0, 0, this.field_22789, 2, PANEL_BORDER);

        int panelWidth = getPanelWidth();
        int panelHeight = getPanelHeight();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = getPanelY();
        renderPanel(guiGraphics, panelX, panelY, panelWidth, panelHeight);
        renderHeader(guiGraphics, panelX, panelY, panelWidth);

        int progressY = getProgressY(panelY, panelHeight);
        // The body ends 12 px above the progress bar; in the 427x240 example the bar sits at y 160
        // and text stops by y 148.
        renderBody(guiGraphics, panelX, panelY, panelWidth, progressY - 12);
        renderProgress(guiGraphics, panelX + SIDE_PADDING, progressY, panelWidth - SIDE_PADDING * 2, 18);

        // Called last so the buttons draw over the panel.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void method_25419() {
        // Closing goes back to the parent, or to a new class_442 screen when there is none.
        field_22787.method_1507(getParentScreen());
    }

    @Override
    public boolean method_25421() {
        // Returning false keeps this screen from counting as a pausing screen.
        return false;
    }

    private void updateButtons() {
        // The null checks let this run before the buttons exist. Back is never changed here, so it
        // always stays usable.
        boolean allowed = UpdateControlClient.isEnabled();
        TwooUpdateChecker.DownloadState state = TwooUpdateChecker.getDownloadState();
        if (applyButton != null) {
            // Apply is enabled only after a full download, and only while no apply check is
            // already running, so it cannot be started twice.
            applyButton.field_22763 = allowed && state == TwooUpdateChecker.DownloadState.DOWNLOADED
                    && !TwooUpdateChecker.isApplyVerificationRunning();
        }
        if (retryButton != null) {
            retryButton.field_22763 = allowed && state == TwooUpdateChecker.DownloadState.FAILED;
            retryButton.field_22764 = allowed && state == TwooUpdateChecker.DownloadState.FAILED;
        }
    }

    /**
     * Layers are drawn back to front: a shadow offset 3 px, a 1 px border, a 1 px inner edge, the
     * fill, then a thin accent stripe from under the header to 8 px above the bottom.
     */
    private void renderPanel(class_332 guiGraphics, int x, int y, int panelWidth, int panelHeight) {
        guiGraphics.method_25294(x + 3, y + 3, x + panelWidth + 3, y + panelHeight + 3, PANEL_SHADOW);
        guiGraphics.method_25294(x, y, x + panelWidth, y + panelHeight, PANEL_BORDER);
        guiGraphics.method_25294(x + 1, y + 1, x + panelWidth - 1, y + panelHeight - 1, PANEL_INNER);
        guiGraphics.method_25294(x + 2, y + 2, x + panelWidth - 2, y + panelHeight - 2, PANEL_BACKGROUND);
        guiGraphics.method_25294(x + 6, y + HEADER_HEIGHT + 2, x + 8, y + panelHeight - 8, 0x664ED7FF);
    }

    private void renderHeader(class_332 guiGraphics, int panelX, int panelY, int panelWidth) {
        // The header covers the panel inside the 2 px frame down to HEADER_HEIGHT, and a darker 2
        // px line marks its bottom edge.
        guiGraphics.method_25294(panelX + 2, panelY + 2, panelX + panelWidth - 2, panelY + HEADER_HEIGHT,
                HEADER_BACKGROUND);
        guiGraphics.method_25294(panelX + 2, panelY + HEADER_HEIGHT - 2, panelX + panelWidth - 2,
                panelY + HEADER_HEIGHT, 0xFF0B5B83);

        int iconX = panelX + SIDE_PADDING;
        int iconY = panelY + 18;
        // A 24 px square icon: an accent rim 1 px wide around a dark fill, with "^" centred near
        // its middle.
        guiGraphics.method_25294(iconX, iconY, iconX + 24, iconY + 24, ACCENT);
        guiGraphics.method_25294(iconX + 1, iconY + 1, iconX + 23, iconY + 23, 0xFF17656B);
        guiGraphics.method_25300(this.field_22793, "^", iconX + 12, iconY + 8, 0xFFFFFFFF);

        int titleX = panelX + SIDE_PADDING + 40;
        guiGraphics.method_51433(this.field_22793, "ACTUALIZACION DE TWOO UTILS", titleX, panelY + 16, TEXT, true);
        guiGraphics.method_51433(this.field_22793, getSubtitle(), titleX, panelY + 36, 0xFF7CE3FF, false);
    }

    private void renderBody(class_332 guiGraphics, int panelX, int panelY, int panelWidth, int bodyBottom) {
        // The versions and changelog show only when update info is present; otherwise just the
        // status block is drawn.
        TwooUpdateChecker.UpdateInfo info = TwooUpdateChecker.getUpdateInfo().orElse(null);
        int contentX = panelX + SIDE_PADDING;
        int contentWidth = panelWidth - SIDE_PADDING * 2;
        int y = panelY + HEADER_HEIGHT + 16;

        guiGraphics.method_51433(this.field_22793, "ESTADO", contentX, y, 0xFF7CE3FF, false);
        y += 12;
        // The status takes at most two wrapped lines; drawWrapped returns the y below the last one
        // drawn.
        y = drawWrapped(guiGraphics, getMainStatus(), contentX, y, contentWidth, getStatusColor(), 2, bodyBottom);
        y += 8;

        if (info != null) {
            // The second column starts at half the content width, but never less than 132 px: a
            // 355 px content width puts it at 177, a 252 px one at 132.
            int splitX = contentX + Math.max(BUTTON_MAX_WIDTH, contentWidth / 2);
            guiGraphics.method_51433(this.field_22793, "Instalada", contentX, y, MUTED, false);
            guiGraphics.method_51433(this.field_22793, info.currentVersion(), contentX, y + 11, TEXT, false);
            guiGraphics.method_51433(this.field_22793, "Nueva", splitX, y, MUTED, false);
            guiGraphics.method_51433(this.field_22793, info.latestVersion(), splitX, y + 11, ACCENT, false);
            y += 28;

            List<String> changelog = info.changelog();
            if (!changelog.isEmpty()) {
                guiGraphics.method_51433(this.field_22793, "CAMBIOS", contentX, y, 0xFF7CE3FF, false);
                y += 12;
                // The count is shared by all entries, so one entry that wraps to three lines
                // leaves room for one more line only.
                int rendered = 0;
                // At most four wrapped changelog lines, stopping above the progress bar
                for (String entry : changelog) {
                    if (rendered >= 4 || y + 10 > bodyBottom) {
                        break;
                    }
                    List<class_5481> lines = this.field_22793.method_1728(class_2561.method_43470("- " + entry),
                            contentWidth);
                    for (class_5481 line : lines) {
                        if (rendered >= 4 || y + 10 > bodyBottom) {
                            break;
                        }
                        guiGraphics.method_51430(this.field_22793, line, contentX, y, TEXT, false);
                        y += 11;
                        rendered++;
                    }
                }
            }
        }
    }

    private void renderProgress(class_332 guiGraphics, int x, int y, int barWidth, int barHeight) {
        TwooUpdateChecker.DownloadState state = TwooUpdateChecker.getDownloadState();
        // A finished download always shows a full bar, whatever value getProgress returns.
        float progress = state == TwooUpdateChecker.DownloadState.DOWNLOADED
                ? 1.0F
                : TwooUpdateChecker.getProgress();

        guiGraphics.method_25294(x, y, x + barWidth, y + barHeight, PANEL_BORDER);
        guiGraphics.method_25294(x + 1, y + 1, x + barWidth - 1, y + barHeight - 1, 0xFF0A1722);
        // A negative progress during download means the total size is unknown.
        if (state == TwooUpdateChecker.DownloadState.DOWNLOADING && progress < 0.0F) {
            // Unknown size: animate a sliding segment
            int segmentWidth = Math.max(28, barWidth / 4);
            int travel = barWidth + segmentWidth;
            int offset = (int) ((System.currentTimeMillis() / 9L) % travel);
            int segmentX = x + 1 - segmentWidth + offset;
            guiGraphics.method_25294(Math.max(x + 1, segmentX), y + 2,
                    Math.min(x + barWidth - 1, segmentX + segmentWidth), y + barHeight - 2, 0xFF7CE3FF);
        } else {
            // The clamp keeps a negative or too-large value inside the bar: 0.5 on a 355 px bar
            // fills round(353 * 0.5) = 177 px.
            int fillWidth = Math.round((barWidth - 2) * Math.max(0.0F, Math.min(1.0F, progress)));
            // Red for failed, green for finished, otherwise the accent colour.
            int fillColor = state == TwooUpdateChecker.DownloadState.FAILED
                    ? ERROR
                    : state == TwooUpdateChecker.DownloadState.DOWNLOADED ? SUCCESS : ACCENT;
            guiGraphics.method_25294(x + 1, y + 1, x + 1 + fillWidth, y + barHeight - 1, fillColor);
        }

        String label = getProgressLabel();
        // The label is trimmed to 10 px less than the bar, so it keeps clear of the border.
        guiGraphics.method_25300(this.field_22793, fitText(label, barWidth - 10), x + barWidth / 2, y + 5,
                0xFFFFFFFF);
    }

    private String getSubtitle() {
        return TwooUpdateChecker.getUpdateInfo()
                .map(info -> "Nueva version " + info.latestVersion() + " disponible")
                .orElse("Preparando descarga");
    }

    private String getMainStatus() {
        String message = TwooUpdateChecker.getStatusMessage();
        // A null or blank checker message falls back to a fixed preparing text.
        if (message != null && !message.isBlank()) {
            return message;
        }
        return "Preparando actualizacion...";
    }

    private int getStatusColor() {
        return switch (TwooUpdateChecker.getDownloadState()) {
            case DOWNLOADED -> SUCCESS;
            case FAILED -> ERROR;
            default -> TEXT;
        };
    }

    private String getProgressLabel() {
        TwooUpdateChecker.DownloadState state = TwooUpdateChecker.getDownloadState();
        if (state == TwooUpdateChecker.DownloadState.DOWNLOADED) {
            return "100% verificado";
        }
        if (state == TwooUpdateChecker.DownloadState.FAILED) {
            return "Descarga cancelada";
        }
        long total = TwooUpdateChecker.getTotalBytes();
        long downloaded = TwooUpdateChecker.getDownloadedBytes();
        // With no known total only the bytes so far are shown, for example "512.0 KB descargados".
        if (total <= 0L) {
            return formatBytes(downloaded) + " descargados";
        }
        // For example, progress 0.456 with 3 MB of 6.5 MB shows "46%  3.0 MB / 6.5 MB".
        int percent = Math.round(TwooUpdateChecker.getProgress() * 100.0F);
        return percent + "%  " + formatBytes(downloaded) + " / " + formatBytes(total);
    }

    private static String formatBytes(long bytes) {
        // Units step up at 1024: 1023 gives "1023 B", 1536 gives "1.5 KB", 5242880 gives "5.0 MB".
        // String.format uses the default locale, so the decimal mark can be a comma.
        if (bytes < 1024L) {
            return bytes + " B";
        }
        if (bytes < 1024L * 1024L) {
            return String.format("%.1f KB", bytes / 1024D);
        }
        return String.format("%.1f MB", bytes / (1024D * 1024D));
    }

    private class_437 getParentScreen() {
        return parent == null ? new class_442() : parent;
    }

    private int getPanelWidth() {
        // The width is the screen width minus 24, kept between 300 and 520 px.
        int maxWidth = Math.max(PANEL_MIN_WIDTH, this.field_22789 - SIDE_PADDING);
        return Math.min(PANEL_MAX_WIDTH, maxWidth);
    }

    private int getPanelHeight() {
        // The height is the screen height minus 24, kept between 214 and 304 px.
        int available = Math.max(PANEL_MIN_HEIGHT, this.field_22790 - 24);
        return Math.min(PANEL_TARGET_HEIGHT, available);
    }

    private int getPanelY() {
        // The panel is centred vertically but never placed less than 8 px from the top.
        return Math.max(8, (this.field_22790 - getPanelHeight()) / 2);
    }

    private int getProgressY(int panelY, int panelHeight) {
        // The bar is placed 30 px above the button row, which sits 14 px above the panel bottom;
        // this must match buttonY in method_25426.
        return panelY + panelHeight - BUTTON_HEIGHT - 14 - 30;
    }

    private int getButtonWidth(int panelWidth) {
        int available = panelWidth - SIDE_PADDING * 2 - BUTTON_GAP * 2;
        // Three buttons plus two gaps share the content width, each between 76 and 132 px.
        return Math.min(BUTTON_MAX_WIDTH, Math.max(76, available / 3));
    }

    private int drawWrapped(class_332 guiGraphics, String text, int x, int y, int maxWidth, int color, int maxLines,
            int bottom) {
        int rendered = 0;
        for (class_5481 line : this.field_22793.method_1728(class_2561.method_43470(text), maxWidth)) {
            // A line is drawn only if its 10 px fit above bottom; lines are 11 px apart.
            if (rendered >= maxLines || y + 10 > bottom) {
                break;
            }
            guiGraphics.method_51430(this.field_22793, line, x, y, color, false);
            y += 11;
            rendered++;
        }
        return y;
    }

    private String fitText(String text, int maxWidth) {
        // Text that is too wide is cut to the width left after the ellipsis, which is then
        // appended; the max keeps that width from going negative.
        if (this.field_22793.method_1727(text) <= maxWidth) {
            return text;
        }
        int ellipsisWidth = this.field_22793.method_1727("...");
        return this.field_22793.method_27523(text, Math.max(0, maxWidth - ellipsisWidth)) + "...";
    }

    /**
     * A flat button drawn with this screen's colours; it still uses class_4185's press handling.
     */
    private static class UpdateButton extends class_4185 {
        private static final int BORDER = 0xFF7CE3FF;
        private static final int BACKGROUND = 0xFF0D4B73;
        private static final int HOVER = 0xFF1670A9;
        private static final int APPLY_BORDER = 0xFFFFD166;
        private static final int APPLY_BACKGROUND = 0xFF17656B;
        private static final int APPLY_HOVER = 0xFF21848A;
        private static final int DISABLED_BORDER = 0xFF526271;
        private static final int DISABLED_BACKGROUND = 0xFF263141;
        private static final int SHADOW = 0x99000000;
        private final boolean apply;

        UpdateButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress,
                boolean apply) {
            super(x, y, width, height, message, onPress, field_40754);
            this.apply = apply;
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            class_310 minecraft = class_310.method_1551();
            class_327 font = minecraft.field_1772;
            int borderColor;
            int backgroundColor;
            // A disabled state is checked first, so a disabled Apply button looks the same as the
            // others.
            if (!field_22763) {
                borderColor = DISABLED_BORDER;
                backgroundColor = DISABLED_BACKGROUND;
            } else if (apply) {
                borderColor = APPLY_BORDER;
                // Hovering swaps only the fill colour; the border stays the same.
                backgroundColor = method_25367() ? APPLY_HOVER : APPLY_BACKGROUND;
            } else {
                borderColor = BORDER;
                backgroundColor = method_25367() ? HOVER : BACKGROUND;
            }

            int x = method_46426();
            int y = method_46427();
            guiGraphics.method_25294(x + 1, y + 1, x + method_25368() + 1, y + method_25364() + 1, SHADOW);
            guiGraphics.method_25294(x, y, x + method_25368(), y + method_25364(), borderColor);
            guiGraphics.method_25294(x + 1, y + 1, x + method_25368() - 1, y + method_25364() - 1, backgroundColor);
            // (height − 8) / 2 centres an 8 px text line vertically: 8 px down on a 24 px button.
            // Disabled buttons get grey text.
            guiGraphics.method_27534(font, method_25369(), x + method_25368() / 2,
                    y + (method_25364() - 8) / 2, field_22763 ? 0xFFFFFFFF : 0xFFB8C6D2);
        }
    }
}
