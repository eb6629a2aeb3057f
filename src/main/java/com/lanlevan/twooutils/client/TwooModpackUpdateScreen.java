/*
 * Draws a full-screen prompt for a pending modpack update and turns button clicks into calls on
 * TwooModpackUpdater, which owns all download state; this screen only reads that state.
 * method_25426 places three buttons in one centered row at the panel bottom. method_25393 re-syncs
 * their flags from the current download state on each tick. Every frame, method_25394 recomputes
 * the same panel geometry to paint the panel, header, status text, pending-mod list and progress
 * bar. Layout and painting share the same size helpers, so the painted panel stays aligned with
 * the buttons.
 */
package com.lanlevan.twooutils.client;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_5481;

public class TwooModpackUpdateScreen extends class_437 {

    private static final class_2561 TITLE = class_2561.method_43470("Actualizacion de Modpack");
    /**
     * Panel width follows screen width minus 24, clamped between these bounds; height follows
     * screen height minus 24 but never exceeds 320 or drops below 222.
     */
    private static final int PANEL_MAX_WIDTH = 540;
    private static final int PANEL_MIN_WIDTH = 300;
    private static final int PANEL_TARGET_HEIGHT = 320;
    private static final int PANEL_MIN_HEIGHT = 222;
    private static final int HEADER_HEIGHT = 62;
    private static final int SIDE_PADDING = 24;
    private static final int BUTTON_MAX_WIDTH = 132;
    private static final int BUTTON_HEIGHT = 24;
    private static final int BUTTON_GAP = 10;
    private static final int BACKGROUND_TOP = 0xFF06111B;
    private static final int BACKGROUND_BOTTOM = 0xFF020711;
    private static final int PANEL_BORDER = 0xFF52D5FF;
    private static final int HEADER_BACKGROUND = 0xFF073456;
    private static final int PANEL_BACKGROUND = 0xF016202C;
    private static final int TEXT = 0xFFEAF8FF;
    private static final int MUTED = 0xFF9EC8D9;
    private static final int ACCENT = 0xFFFFD166;
    private static final int SUCCESS = 0xFF7FF7A4;
    private static final int ERROR = 0xFFFF7A84;

    /**
     * Screen shown again on close; when null, a new class_442 is opened instead.
     */
    private final class_437 parent;
    private PopupButton updateButton;
    private PopupButton applyButton;
    private PopupButton retryButton;

    public TwooModpackUpdateScreen(class_437 parent) {
        super(TITLE);
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Example for a 400-wide screen: the panel is 376 wide at x 12, each button is
        // (376-48-20)/3 = 102 wide, and the 326-wide group starts 25 px into the panel.
        int panelWidth = getPanelWidth();
        int panelHeight = getPanelHeight();
        int panelX = (field_22789 - panelWidth) / 2;
        int panelY = getPanelY();
        int buttonWidth = getButtonWidth(panelWidth);
        int groupWidth = buttonWidth * 3 + BUTTON_GAP * 2;
        int groupX = panelX + (panelWidth - groupWidth) / 2;
        // The button row sits 14 px above the panel bottom; getProgressY repeats this offset to
        // place the bar, so the two formulas must change together.
        int buttonY = panelY + panelHeight - BUTTON_HEIGHT - 14;

        // Update and Retry both start a download, and Apply calls applyAndQuit; only Retry uses
        // the non-primary style.
        updateButton = new PopupButton(groupX, buttonY, buttonWidth, BUTTON_HEIGHT, class_2561.method_43470("Actualizar"),
            button -> TwooModpackUpdater.startDownload(), true);
        method_37063(updateButton);

        applyButton = new PopupButton(groupX + buttonWidth + BUTTON_GAP, buttonY, buttonWidth, BUTTON_HEIGHT,
            class_2561.method_43470("Aplicar"), button -> TwooModpackUpdater.applyAndQuit(), true);
        method_37063(applyButton);

        retryButton = new PopupButton(groupX + (buttonWidth + BUTTON_GAP) * 2, buttonY, buttonWidth, BUTTON_HEIGHT,
            class_2561.method_43470("Reintentar"), button -> TwooModpackUpdater.startDownload(), false);
        method_37063(retryButton);

        // Synced immediately so the flags match the download state before the first tick.
        updateButtons();
    }

    @Override
    public void method_25393() {
        // The download state changes outside this screen, so the flags are re-derived on every
        // tick rather than only after a click.
        updateButtons();
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.method_25296(0, 0, field_22789, field_22790, BACKGROUND_TOP, BACKGROUND_BOTTOM);

        int panelWidth = getPanelWidth();
        int panelHeight = getPanelHeight();
        int panelX = (field_22789 - panelWidth) / 2;
        int panelY = getPanelY();
        renderPanel(guiGraphics, panelX, panelY, panelWidth, panelHeight);

        renderHeader(guiGraphics, panelX, panelY, panelWidth);

        int progressY = getProgressY(panelY, panelHeight);
        // The body must end 12 px above the progress bar; that bottom also bounds the pending list
        // and the warning line.
        renderBody(guiGraphics, panelX, panelY, panelWidth, progressY - 12);
        renderProgress(guiGraphics, panelX + SIDE_PADDING, progressY, panelWidth - SIDE_PADDING * 2, 18);

        // Called after the custom painting, so anything the superclass draws lands on top of the
        // panel.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws nothing; the full-screen gradient is painted at the start of method_25394 instead.
     */
    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(getParentScreen());
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Null checks cover calls before method_25426 has created the buttons. Update is usable only
     * while IDLE, and its second flag is off only in DOWNLOADED and FAILED. In those two states
     * Apply or Retry, respectively, has both flags on.
     */
    private void updateButtons() {
        TwooModpackUpdater.DownloadState state = TwooModpackUpdater.getDownloadState();
        if (updateButton != null) {
            updateButton.field_22763 = state == TwooModpackUpdater.DownloadState.IDLE;
            updateButton.field_22764 = state != TwooModpackUpdater.DownloadState.DOWNLOADED && state != TwooModpackUpdater.DownloadState.FAILED;
        }
        if (applyButton != null) {
            applyButton.field_22763 = state == TwooModpackUpdater.DownloadState.DOWNLOADED;
            applyButton.field_22764 = state == TwooModpackUpdater.DownloadState.DOWNLOADED;
        }
        if (retryButton != null) {
            retryButton.field_22763 = state == TwooModpackUpdater.DownloadState.FAILED;
            retryButton.field_22764 = state == TwooModpackUpdater.DownloadState.FAILED;
        }
    }

    /**
     * Paints the header band with a 2 px darker rule along its bottom, and a 26 px icon square
     * with a 1 px accent frame and a centered "!". It then writes the fixed title and, below it,
     * the manifest name as a subtitle.
     */
    private void renderHeader(class_332 guiGraphics, int panelX, int panelY, int panelWidth) {
        int iconX = panelX + SIDE_PADDING;
        int iconY = panelY + 18;
        guiGraphics.method_25294(panelX + 2, panelY + 2, panelX + panelWidth - 2, panelY + HEADER_HEIGHT, HEADER_BACKGROUND);
        guiGraphics.method_25294(panelX + 2, panelY + HEADER_HEIGHT - 2, panelX + panelWidth - 2, panelY + HEADER_HEIGHT, 0xFF0B5B83);
        guiGraphics.method_25294(iconX, iconY, iconX + 26, iconY + 26, ACCENT);
        guiGraphics.method_25294(iconX + 1, iconY + 1, iconX + 25, iconY + 25, 0xFF17656B);
        guiGraphics.method_25300(field_22793, "!", iconX + 13, iconY + 8, 0xFFFFFFFF);

        guiGraphics.method_51433(field_22793, "TWOO MODPACK UPDATE", panelX + 64, panelY + 17, TEXT, true);
        guiGraphics.method_51433(field_22793, getSubtitle(), panelX + 62, panelY + 38, 0xFF7CE3FF, false);
    }

    /**
     * Text flows down from 16 px under the header, with y advancing 11 px per line. The status
     * takes at most two lines and is colored by download state.
     */
    private void renderBody(class_332 guiGraphics, int panelX, int panelY, int panelWidth, int bodyBottom) {
        int x = panelX + SIDE_PADDING;
        int contentWidth = panelWidth - SIDE_PADDING * 2;
        int y = panelY + HEADER_HEIGHT + 16;

        guiGraphics.method_51433(field_22793, "ESTADO", x, y, 0xFF7CE3FF, false);
        y += 12;
        y = drawWrapped(guiGraphics, TwooModpackUpdater.getStatusMessage(), x, y, contentWidth, getStatusColor(), 2, bodyBottom);
        y += 8;

        List<TwooModpackUpdater.ModAction> actions = TwooModpackUpdater.getPendingActions();
        // With no pending actions, both the list and the bottom warning are skipped.
        if (actions.isEmpty()) {
            guiGraphics.method_51433(field_22793, "No hay mods pendientes ahora mismo.", x, y, MUTED, false);
            return;
        }

        guiGraphics.method_51433(field_22793, "MODS PENDIENTES", x, y, ACCENT, false);
        y += 14;
        int rendered = 0;
        int shownMods = 0;
        for (TwooModpackUpdater.ModAction action : actions) {
            // Drawing stops after five text lines in total (not five mods), or when a line would
            // come within 18 px of bodyBottom, which leaves room for the overflow count and the
            // warning. Example: seven one-line actions draw five lines, then "+2 mas...".
            if (rendered >= 5 || y + 10 > bodyBottom - 18) {
                break;
            }
            // Every type other than MISSING gets the removed-or-updated label.
            String prefix = action.type() == TwooModpackUpdater.ActionType.MISSING ? "Mod Nuevo: " : "Mod Borrado o Actualizado: ";
            List<class_5481> lines = field_22793.method_1728(
                class_2561.method_43470(prefix + action.entry().fileName()),
                contentWidth
            );
            int drawnLines = 0;
            for (class_5481 line : lines) {
                if (rendered >= 5 || y + 10 > bodyBottom - 18) {
                    break;
                }
                guiGraphics.method_51430(field_22793, line, x, y, TEXT, false);
                y += 11;
                rendered++;
                drawnLines++;
            }
            // A mod whose wrapped name did not fully fit ends the list here, so no later mod is
            // drawn after a truncated one.
            if (drawnLines < lines.size()) {
                break;
            }
            shownMods++;
        }
        // A mod cut off partway counts as not shown.
        if (shownMods < actions.size()) {
            guiGraphics.method_51433(field_22793, "+" + (actions.size() - shownMods) + " mas...", x, y, MUTED, false);
        }

        String warning = "Un jugador y Multijugador quedan bloqueados hasta aplicar o corregir la instancia.";
        // Drawn at bodyBottom - 12 with a limit of bodyBottom + 4, so exactly one wrapped line
        // fits (it ends at bodyBottom - 2); any further wrapped lines are dropped.
        drawWrapped(guiGraphics, warning, x, bodyBottom - 12, contentWidth, 0xFFFF9E9E, 1, bodyBottom + 4);
    }

    /**
     * Draws a 1 px border and a dark interior, then either a sliding segment or a proportional
     * fill, then a centered label trimmed to the bar width minus 10.
     */
    private void renderProgress(class_332 guiGraphics, int x, int y, int barWidth, int barHeight) {
        TwooModpackUpdater.DownloadState state = TwooModpackUpdater.getDownloadState();
        guiGraphics.method_25294(x, y, x + barWidth, y + barHeight, PANEL_BORDER);
        guiGraphics.method_25294(x + 1, y + 1, x + barWidth - 1, y + barHeight - 1, 0xFF0A1722);

        // DOWNLOADED forces a full bar whatever getProgress reports.
        float progress = state == TwooModpackUpdater.DownloadState.DOWNLOADED ? 1F : TwooModpackUpdater.getProgress();
        // A negative progress while DOWNLOADING switches to a sliding segment. Example: a 328-wide
        // bar gives an 82 px segment and travel 410, moving one pixel per 9 ms and repeating about
        // every 3.7 s. Because travel includes the segment width, the segment enters at the left
        // edge and fully leaves at the right, clipped to the interior.
        if (state == TwooModpackUpdater.DownloadState.DOWNLOADING && progress < 0F) {
            int segmentWidth = Math.max(28, barWidth / 4);
            int travel = barWidth + segmentWidth;
            int offset = (int) ((System.currentTimeMillis() / 9L) % travel);
            int segmentX = x + 1 - segmentWidth + offset;
            guiGraphics.method_25294(Math.max(x + 1, segmentX), y + 2, Math.min(x + barWidth - 1, segmentX + segmentWidth), y + barHeight - 2, 0xFF7CE3FF);
        } else {
            // Progress is clamped to 0..1 and scaled to the interior, which is 2 px narrower than
            // the bar; e.g. 0.5 on a 328 bar fills round(326*0.5) = 163 px. States other than
            // FAILED and DOWNLOADED fill with the accent color.
            int fillWidth = Math.round((barWidth - 2) * Math.max(0F, Math.min(1F, progress)));
            int fillColor = state == TwooModpackUpdater.DownloadState.FAILED ? ERROR : state == TwooModpackUpdater.DownloadState.DOWNLOADED ? SUCCESS : ACCENT;
            guiGraphics.method_25294(x + 1, y + 1, x + 1 + fillWidth, y + barHeight - 1, fillColor);
        }

        guiGraphics.method_25300(field_22793, fitText(getProgressLabel(), barWidth - 10), x + barWidth / 2, y + 5, 0xFFFFFFFF);
    }

    private String getSubtitle() {
        // Falls back to a fixed label when no manifest is available.
        return TwooModpackUpdater.getManifest().map(TwooModpackUpdater.Manifest::name).orElse("Instancia privada");
    }

    private int getStatusColor() {
        return switch (TwooModpackUpdater.getDownloadState()) {
            case DOWNLOADED -> SUCCESS;
            case FAILED -> ERROR;
            default -> TEXT;
        };
    }

    /**
     * DOWNLOADED and FAILED get fixed text. Otherwise, when the total is 0 or less, only the
     * received bytes are shown. The percent comes from getProgress, not from the byte counts; e.g.
     * 0.427 shows "43%".
     */
    private String getProgressLabel() {
        TwooModpackUpdater.DownloadState state = TwooModpackUpdater.getDownloadState();
        if (state == TwooModpackUpdater.DownloadState.DOWNLOADED) {
            return "Listo para aplicar";
        }
        if (state == TwooModpackUpdater.DownloadState.FAILED) {
            return "Descarga cancelada";
        }

        long total = TwooModpackUpdater.getTotalBytes();
        long downloaded = TwooModpackUpdater.getDownloadedBytes();
        if (total <= 0L) {
            return formatBytes(downloaded) + " descargados";
        }

        int percent = Math.round(TwooModpackUpdater.getProgress() * 100F);
        return percent + "%  " + formatBytes(downloaded) + " / " + formatBytes(total);
    }

    private class_437 getParentScreen() {
        return parent == null ? new class_442() : parent;
    }

    /**
     * Layers, in order: a translucent shadow offset 3 px down-right, a 1 px light border, a 1 px
     * darker inner border, the fill, and a 2 px stripe near the left edge running from below the
     * header to 8 px above the bottom.
     */
    private void renderPanel(class_332 guiGraphics, int x, int y, int panelWidth, int panelHeight) {
        guiGraphics.method_25294(x + 3, y + 3, x + panelWidth + 3, y + panelHeight + 3, 0xAA000000);
        guiGraphics.method_25294(x, y, x + panelWidth, y + panelHeight, PANEL_BORDER);
        guiGraphics.method_25294(x + 1, y + 1, x + panelWidth - 1, y + panelHeight - 1, 0xFF246C9B);
        guiGraphics.method_25294(x + 2, y + 2, x + panelWidth - 2, y + panelHeight - 2, PANEL_BACKGROUND);
        guiGraphics.method_25294(x + 6, y + HEADER_HEIGHT + 2, x + 8, y + panelHeight - 8, 0x664ED7FF);
    }

    private int getPanelWidth() {
        return Math.min(PANEL_MAX_WIDTH, Math.max(PANEL_MIN_WIDTH, field_22789 - 24));
    }

    private int getPanelHeight() {
        // Examples: a 240-high screen gives max(222, 216) = 222, and a 500-high screen is capped
        // at 320.
        int available = Math.max(PANEL_MIN_HEIGHT, field_22790 - 24);
        return Math.min(PANEL_TARGET_HEIGHT, available);
    }

    private int getPanelY() {
        // Centered vertically but kept at least 8 px from the top; a 240-high screen with a
        // 222-high panel gives 9.
        return Math.max(8, (field_22790 - getPanelHeight()) / 2);
    }

    /**
     * Uses the button row's bottom offset moved 30 px up, so the 18 px bar leaves a 12 px gap
     * above the buttons.
     */
    private int getProgressY(int panelY, int panelHeight) {
        return panelY + panelHeight - BUTTON_HEIGHT - 14 - 30;
    }

    private int getButtonWidth(int panelWidth) {
        int available = panelWidth - SIDE_PADDING * 2 - BUTTON_GAP * 2;
        // The three buttons split what remains after side padding and two gaps, clamped to
        // 76..132; at the 300 minimum panel width this gives (300-48-20)/3 = 77.
        return Math.min(BUTTON_MAX_WIDTH, Math.max(76, available / 3));
    }

    /**
     * Returns the y just below the last drawn line, so callers can continue from it. A line is
     * drawn only if its 10 px height ends at or above bottom; e.g. y 100 with bottom 115 draws one
     * line and returns 111.
     */
    private int drawWrapped(class_332 guiGraphics, String text, int x, int y, int maxWidth, int color, int maxLines, int bottom) {
        int rendered = 0;
        for (class_5481 line : field_22793.method_1728(class_2561.method_43470(text), maxWidth)) {
            if (rendered >= maxLines || y + 10 > bottom) {
                break;
            }
            guiGraphics.method_51430(field_22793, line, x, y, color, false);
            y += 11;
            rendered++;
        }
        return y;
    }

    private String fitText(String text, int maxWidth) {
        if (field_22793.method_1727(text) <= maxWidth) {
            return text;
        }

        int ellipsisWidth = field_22793.method_1727("...");
        // Cuts the text to the width left after the ellipsis, so text plus "..." still fits
        // maxWidth; max(0, ...) covers widths narrower than the ellipsis itself.
        return field_22793.method_27523(text, Math.max(0, maxWidth - ellipsisWidth)) + "...";
    }

    /**
     * Units step at 1024; e.g. 1536 gives "1.5 KB" and 1048576 gives "1.0 MB". String.format uses
     * the default locale, so the decimal separator may be a comma.
     */
    private static String formatBytes(long bytes) {
        if (bytes < 1024L) {
            return bytes + " B";
        }
        if (bytes < 1024L * 1024L) {
            return String.format("%.1f KB", bytes / 1024.0);
        }
        return String.format("%.1f MB", bytes / (1024.0 * 1024.0));
    }

    /**
     * Button with its own flat rendering; primary selects the accent-bordered style.
     */
    private static class PopupButton extends class_4185 {

        private final boolean primary;

        PopupButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress, boolean primary) {
            super(x, y, width, height, message, onPress, field_40754);
            this.primary = primary;
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            int border = primary ? ACCENT : 0xFF7CE3FF;
            // The hover fill takes precedence over the primary or secondary fill, and an inactive
            // button overrides both with gray whether or not it is hovered.
            int fill = method_25367() ? 0xFF21848A : primary ? 0xFF17656B : 0xFF0D4B73;
            if (!field_22763) {
                border = 0xFF526271;
                fill = 0xFF263141;
            }
            guiGraphics.method_25294(method_46426() + 1, method_46427() + 1, method_46426() + method_25368() + 1, method_46427() + method_25364() + 1, 0x99000000);
            guiGraphics.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), border);
            guiGraphics.method_25294(method_46426() + 1, method_46427() + 1, method_46426() + method_25368() - 1, method_46427() + method_25364() - 1, fill);
            // The label is centered horizontally and placed (height - 8) / 2 from the top, which
            // is 8 px for the 24 px buttons used here.
            guiGraphics.method_27534(class_310.method_1551().field_1772, method_25369(), method_46426() + method_25368() / 2, method_46427() + (method_25364() - 8) / 2, field_22763 ? 0xFFFFFFFF : 0xFFB8C6D2);
        }
    }

}
