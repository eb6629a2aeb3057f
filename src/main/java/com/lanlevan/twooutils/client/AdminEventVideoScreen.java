/*
 * Client admin screen for editing and controlling a global event video. It offers a name box, a
 * video URL box and an optional audio URL box, four action buttons, a notice toggle, up to six
 * preset buttons and a player readiness list. open builds a fresh instance from server-supplied
 * state, method_25426 lays out the widgets and keeps typed text across re-inits, and method_25394
 * redraws the panel with the same layout arithmetic. The four action buttons and the toggle all go
 * through send, which posts an action code together with the boxes' current text and the notice
 * flag. The flags, message and lists are fixed per instance, so new server state arrives only as a
 * new screen through open.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class AdminEventVideoScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("Videos");
    private static final int PANEL_MAX_WIDTH = 800;
    private static final int PANEL_MIN_WIDTH = 440;
    private static final int PANEL_HEIGHT = 430;
    private static final int URL_MAX_LENGTH = 2048;
    private static final int NAME_MAX_LENGTH = 64;

    /**
     * Server-supplied values, with null turned into empty; they only seed the boxes the first time
     * method_25426 runs.
     */
    private final String initialName;
    private final String initialUrl;
    private final String initialAudioUrl;
    /**
     * Playback flags shown in the monitor; stateText checks them in the order playing,
     * readyToPlay, preloading.
     */
    private final boolean playing;
    private final boolean preloading;
    private final boolean readyToPlay;
    private final boolean initialShowDownloadNotice;
    private final String message;
    private final List<PlayTimeNetwork.EventVideoPresetEntry> presets;
    private final List<PlayTimeNetwork.EventVideoPlayerStatus> players;

    /**
     * These stay null until the first method_25426 call, which reads them before replacing them;
     * selectPreset and send rely on them already being set.
     */
    private class_342 nameBox;
    private class_342 urlBox;
    private class_342 audioUrlBox;
    private DownloadNoticeSlider downloadNoticeSlider;
    /**
     * Live notice flag: it starts from the server value, is set by the toggle callback and re-read
     * from the toggle on re-init, and is what send transmits.
     */
    private boolean showDownloadNotice;

    public AdminEventVideoScreen(String currentName, String currentUrl, String currentAudioUrl, boolean playing, boolean preloading, boolean readyToPlay, boolean showDownloadNotice, String message, List<PlayTimeNetwork.EventVideoPresetEntry> presets, List<PlayTimeNetwork.EventVideoPlayerStatus> players) {
        super(TITLE);
        this.initialName = currentName == null ? "" : currentName;
        this.initialUrl = currentUrl == null ? "" : currentUrl;
        this.initialAudioUrl = currentAudioUrl == null ? "" : currentAudioUrl;
        this.playing = playing;
        this.preloading = preloading;
        this.readyToPlay = readyToPlay;
        this.initialShowDownloadNotice = showDownloadNotice;
        this.showDownloadNotice = showDownloadNotice;
        this.message = message == null ? "" : message;
        // List.copyOf snapshots both lists so later changes by the caller don't affect rendering;
        // it throws NullPointerException for a null list or a null element.
        this.presets = List.copyOf(presets);
        this.players = List.copyOf(players);
    }

    public static void open(String currentName, String currentUrl, String currentAudioUrl, boolean playing, boolean preloading, boolean readyToPlay, boolean showDownloadNotice, boolean refreshOnly, String message, List<PlayTimeNetwork.EventVideoPresetEntry> presets, List<PlayTimeNetwork.EventVideoPlayerStatus> players) {
        // A refresh-only update is dropped unless this screen type is already showing, so a
        // refresh never reopens a screen the admin closed; otherwise a new instance replaces the
        // open screen, and unsaved text in the boxes is lost.
        if (refreshOnly && !(class_310.method_1551().field_1755 instanceof AdminEventVideoScreen)) {
            return;
        }
        class_310.method_1551().method_1507(new AdminEventVideoScreen(currentName, currentUrl, currentAudioUrl, playing, preloading, readyToPlay, showDownloadNotice, message, presets, players));
    }

    @Override
    protected void method_25426() {
        // This layout is repeated in method_25394 and must stay in step with it: for a 1000-wide
        // window the panel is 800, contentWidth is 752, monitorWidth is min(238, 250) = 238 (never
        // below 180), and editorWidth is 752 - 238 - 18 = 496.
        int panelWidth = getPanelWidth();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = getPanelY();
        int contentX = panelX + 24;
        int contentWidth = panelWidth - 48;
        int monitorWidth = Math.max(180, Math.min(238, contentWidth / 3));
        int editorX = contentX + monitorWidth + 18;
        int editorWidth = contentWidth - monitorWidth - 18;
        // Keep typed values when the screen is re-initialised (e.g. on resize)
        String name = this.nameBox == null ? this.initialName : this.nameBox.method_1882();
        String url = this.urlBox == null ? this.initialUrl : this.urlBox.method_1882();
        String audioUrl = this.audioUrlBox == null ? this.initialAudioUrl : this.audioUrlBox.method_1882();
        this.showDownloadNotice = this.downloadNoticeSlider == null ? this.initialShowDownloadNotice : this.downloadNoticeSlider.showsNotice();

        this.nameBox = new class_342(this.field_22793, editorX, panelY + 87, editorWidth, 20, class_2561.method_43470("Nombre cinematica"));
        this.nameBox.method_1880(NAME_MAX_LENGTH);
        this.nameBox.method_1852(name);
        this.method_37063(this.nameBox);

        this.urlBox = new class_342(this.field_22793, editorX, panelY + 124, editorWidth, 20, class_2561.method_43470("URL"));
        this.urlBox.method_1880(URL_MAX_LENGTH);
        this.urlBox.method_1852(url);
        this.method_37063(this.urlBox);

        this.audioUrlBox = new class_342(this.field_22793, editorX, panelY + 161, editorWidth, 20, class_2561.method_43470("Audio externo opcional"));
        this.audioUrlBox.method_1880(URL_MAX_LENGTH);
        this.audioUrlBox.method_1852(audioUrl);
        this.method_37063(this.audioUrlBox);

        int buttonY = panelY + 202;
        int gap = 7;
        // Four buttons share editorWidth with three 7-pixel gaps; with editorWidth 496 each is
        // (496 - 21) / 4 = 118 pixels, and the leftover pixel is unused.
        int buttonWidth = (editorWidth - gap * 3) / 4;
        this.method_37063(new AdminSimpleButton(editorX, buttonY, buttonWidth, 24, class_2561.method_43470("Guardar"), b -> send(0), false));
        this.method_37063(new AdminSimpleButton(editorX + buttonWidth + gap, buttonY, buttonWidth, 24, class_2561.method_43470("Pre-Descargar"), b -> send(1), false));
        AdminSimpleButton playButton = new AdminSimpleButton(editorX + (buttonWidth + gap) * 2, buttonY, buttonWidth, 24, class_2561.method_43470("Reproducir"), b -> send(2), false);
        this.method_37063(playButton);
        this.method_37063(new AdminSimpleButton(editorX + (buttonWidth + gap) * 3, buttonY, buttonWidth, 24, class_2561.method_43470("Detener"), b -> send(3), true));
        // The callback stores the new flag before calling send(4), so the packet carries the
        // updated value.
        this.downloadNoticeSlider = new DownloadNoticeSlider(contentX, panelY + 242, monitorWidth, 20, this.showDownloadNotice, enabled -> {
            this.showDownloadNotice = enabled;
            send(4);
        });
        this.method_37063(downloadNoticeSlider);

        int presetY = panelY + 281;
        int presetX = contentX;
        int presetGap = 6;
        // Presets fill a two-column grid at 27 pixels per row, capped at six buttons (three rows);
        // index 3 lands at row 1, column 1, and any presets beyond six get no button.
        int presetWidth = (monitorWidth - presetGap) / 2;
        int index = 0;
        for (PlayTimeNetwork.EventVideoPresetEntry preset : presets) {
            if (index >= 6) {
                break;
            }
            int row = index / 2;
            int col = index % 2;
            this.method_37063(new AdminSimpleButton(presetX + col * (presetWidth + presetGap), presetY + row * 27, presetWidth, 21,
                    class_2561.method_43470(trim(preset.name(), 22)), b -> selectPreset(preset), false));
            index++;
        }

        // The bottom pair sits 42 pixels above the panel's lower edge, placed symmetrically around
        // the panel centre, each 104 wide with 128 pixels between them.
        int bottomY = panelY + PANEL_HEIGHT - 42;
        // Volver goes back through sendAdminPanelAction(20) instead of send, so the editor
        // contents are not transmitted.
        this.method_37063(new AdminSimpleButton(panelX + panelWidth / 2 - 168, bottomY, 104, 22, class_2561.method_43470("Volver"), b -> PlayTimeNetwork.sendAdminPanelAction(20), false));
        this.method_37063(new AdminSimpleButton(panelX + panelWidth / 2 + 64, bottomY, 104, 22, class_2561.method_43470("Cerrar"), b -> this.field_22787.method_1507(null), false));
    }

    /**
     * No per-tick work: state changes come only from widget callbacks or from a new instance
     * created by open.
     */
    @Override
    public void method_25393() {
    }

    /**
     * Overridden to draw nothing; the backdrop is drawn at the start of method_25394 instead.
     */
    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Drawing order matters: the backdrop, panel and text go first and super.method_25394 goes
        // last, so the widgets appear on top.
        AdminModuleVisuals.renderBackdrop(guiGraphics, this.field_22789, this.field_22790, -6768943, 9);

        int panelWidth = getPanelWidth();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = getPanelY();
        renderPanel(guiGraphics, panelX, panelY, panelWidth);
        guiGraphics.method_51439(this.field_22793, TITLE, panelX + 24, panelY + 17, -986638, false);
        guiGraphics.method_25300(this.field_22793, "Reproduccion global con WaterMedia, audio nativo y sincronizacion.", this.field_22789 / 2, panelY + 42, -6768943);

        int contentX = panelX + 24;
        int contentWidth = panelWidth - 48;
        int monitorWidth = Math.max(180, Math.min(238, contentWidth / 3));
        int editorX = contentX + monitorWidth + 18;
        int editorWidth = contentWidth - monitorWidth - 18;
        renderProgramMonitor(guiGraphics, contentX, panelY + 72, monitorWidth, 166);
        AdminModuleVisuals.renderSection(guiGraphics, editorX - 10, panelY + 68, editorWidth + 20, 177, -6768943);
        guiGraphics.method_51433(this.field_22793, "Nombre:", editorX, panelY + 75, -3754612, false);
        guiGraphics.method_51433(this.field_22793, "URL:", editorX, panelY + 112, -3754612, false);
        guiGraphics.method_51433(this.field_22793, "Audio externo opcional:", editorX, panelY + 149, -3754612, false);
        guiGraphics.method_51433(this.field_22793, "Motor: WaterMedia 3.0.0.23+  /  Fade 2.5s", editorX, panelY + 232, -6768943, false);
        // The server message is cut to 58 characters (55 plus "...") to fit the editor column.
        if (!this.message.isEmpty()) {
            guiGraphics.method_51433(this.field_22793, trim(this.message, 58), editorX, panelY + 249, -7228518, false);
        }
        AdminModuleVisuals.renderSection(guiGraphics, contentX - 8, panelY + 266, monitorWidth + 16, 95, -2909542);
        guiGraphics.method_51433(this.field_22793, "BANCO DE CINEMATICAS", contentX, panelY + 269, -986638, false);
        AdminModuleVisuals.renderSection(guiGraphics, editorX - 10, panelY + 266, editorWidth + 20, 95, -6768943);
        renderPlayerList(guiGraphics, editorX, panelY + 269);
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Returning false keeps the game running rather than pausing while this screen is open.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    private void renderPlayerList(class_332 guiGraphics, int x, int y) {
        guiGraphics.method_51433(this.field_22793, "DISTRIBUCION A JUGADORES", x, y, -986638, false);
        int rowY = y + 14;
        int shown = 0;
        for (PlayTimeNetwork.EventVideoPlayerStatus player : players) {
            // At most five rows are drawn; a sixth player triggers the overflow line instead. For
            // example, 8 players gives "+3 mas...", while exactly five players gives no overflow
            // line.
            if (shown >= 5) {
                guiGraphics.method_51433(this.field_22793, "+" + (players.size() - shown) + " mas...", x, rowY, -6768943, false);
                break;
            }
            // The colour depends only on ready(); progress is printed as it is, followed by "%".
            int color = player.ready() ? -7228518 : -3754612;
            guiGraphics.method_51433(this.field_22793, trim(player.name(), 16), x, rowY, -986638, false);
            guiGraphics.method_51433(this.field_22793, player.progress() + "%", x + 106, rowY, color, false);
            guiGraphics.method_51433(this.field_22793, trim(player.status(), 30), x + 150, rowY, -6768943, false);
            rowY += 14;
            shown++;
        }
    }

    private void renderProgramMonitor(class_332 graphics, int x, int y, int monitorWidth, int monitorHeight) {
        AdminModuleVisuals.renderSection(graphics, x, y, monitorWidth, monitorHeight, -12499379);
        graphics.method_51433(this.field_22793, "Reproduccion", x + 12, y + 12, -986638, false);
        graphics.method_51433(this.field_22793, stateText(), x + 12, y + 37, stateColor(), false);

        // The ready count and the total cover the whole snapshot, not just the five rows listed on
        // the right.
        long readyPlayers = players.stream().filter(PlayTimeNetwork.EventVideoPlayerStatus::ready).count();
        graphics.method_51433(this.field_22793, "Jugadores preparados", x + 12, y + 65, -4538170, false);
        graphics.method_51433(this.field_22793, readyPlayers + " / " + players.size(), x + 12, y + 82, -986638, false);

        // The audio box is read live, so this label switches as soon as the admin types or clears
        // an audio URL, before anything is sent.
        String audio = audioUrlBox != null && !audioUrlBox.method_1882().isBlank() ? "Audio externo" : "Audio del video";
        graphics.method_51433(this.field_22793, audio, x + 12, y + monitorHeight - 27, -4538170, false);
    }

    /**
     * playing wins over readyToPlay, which wins over preloading; with all three false the state
     * reads as waiting.
     */
    private String stateText() {
        if (playing) {
            return "REPRODUCIENDO";
        }
        if (readyToPlay) {
            return "LISTO PARA PLAY";
        }
        if (preloading) {
            return "PRE-DESCARGANDO";
        }
        return "EN ESPERA";
    }

    private int stateColor() {
        if (playing || readyToPlay) {
            return -7228518;
        }
        if (preloading) {
            return -3754612;
        }
        return -6768943;
    }

    /**
     * Only fills the three boxes; nothing is sent until an action button is pressed.
     */
    private void selectPreset(PlayTimeNetwork.EventVideoPresetEntry preset) {
        this.nameBox.method_1852(preset.name());
        this.urlBox.method_1852(preset.url());
        this.audioUrlBox.method_1852(preset.audioUrl());
    }

    private void send(int action) {
        // Sends the box text exactly as typed, with no trimming; the lengths are bounded by the
        // box limits of 64 and 2048 characters.
        PlayTimeNetwork.sendAdminEventVideoAction(action, this.nameBox.method_1882(), this.urlBox.method_1882(), this.audioUrlBox.method_1882(), this.showDownloadNotice);
    }

    private void renderPanel(class_332 guiGraphics, int x, int y, int panelWidth) {
        AdminModuleVisuals.renderPanel(guiGraphics, x, y, panelWidth, PANEL_HEIGHT, -6768943, 54);
    }

    private int getPanelWidth() {
        // Window width minus 24, clamped to 440..800: a width of 600 gives 576, 1200 gives 800,
        // and 400 gives 440.
        int maxWidth = Math.max(PANEL_MIN_WIDTH, this.field_22789 - 24);
        return Math.min(PANEL_MAX_WIDTH, maxWidth);
    }

    private int getPanelY() {
        // Centres the panel vertically but never above y = 8: a 400-high window gives (400 - 430)
        // / 2 = -15, which is raised to 8.
        return Math.max(8, (this.field_22790 - PANEL_HEIGHT) / 2);
    }

    private String trim(String text, int maxChars) {
        // Null becomes empty; longer text keeps maxChars - 3 characters plus "...". For example,
        // "abcdefghij" with 8 gives "abcde...", so the result fits maxChars whenever maxChars is
        // at least 3.
        String value = text == null ? "" : text;
        if (value.length() <= maxChars) {
            return value;
        }
        return value.substring(0, Math.max(0, maxChars - 3)) + "...";
    }

    /**
     * A two-state switch: each press flips enabled, relabels the switch and reports the new value
     * to onChanged.
     */
    private static final class DownloadNoticeSlider extends class_4185 {
        private final Consumer<Boolean> onChanged;
        private boolean enabled;

        private DownloadNoticeSlider(int x, int y, int width, int height, boolean enabled, Consumer<Boolean> onChanged) {
            // The handler casts its button argument back to this class because a lambda passed to
            // the super constructor cannot refer to this.
            super(x, y, width, height, class_2561.method_43473(), button -> ((DownloadNoticeSlider) button).toggle(), field_40754);
            this.enabled = enabled;
            this.onChanged = onChanged;
            // The label is set once from the initial state; toggle refreshes it afterwards.
            this.updateMessage();
        }

        private boolean showsNotice() {
            return this.enabled;
        }

        private void updateMessage() {
            this.method_25355(class_2561.method_43470("Aviso: " + (this.enabled ? "visible" : "oculto")));
        }

        private void toggle() {
            this.enabled = !this.enabled;
            this.updateMessage();
            this.onChanged.accept(this.enabled);
        }

        @Override
        protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
            int x = this.method_46426();
            int y = this.method_46427();
            AdminModuleVisuals.renderControlFrame(graphics, x, y, this.method_25368(), this.method_25364(), -12499379, -14144721, this.method_25367() ? 1.0F : 0.0F, this.field_22763);
            // (height - 8) / 2 centres 8-pixel-high text, for example 6 for a 20-high button.
            graphics.method_51439(class_310.method_1551().field_1772, this.method_25369(), x + 8, y + (this.method_25364() - 8) / 2, -986638, false);

            // Toggle track with a knob on the right when enabled
            int trackX = x + this.method_25368() - 39;
            int trackY = y + (this.method_25364() - 10) / 2;
            graphics.method_25294(trackX, trackY, trackX + 30, trackY + 10, -15395047);
            // The knob is 10 wide inside a 30-wide track: offset 18 leaves a 2-pixel margin on the
            // right when enabled, and offset 2 mirrors it on the left.
            int knobX = this.enabled ? trackX + 18 : trackX + 2;
            graphics.method_25294(knobX, trackY + 2, knobX + 10, trackY + 8, this.enabled ? -7228518 : -4538170);
        }
    }
}
