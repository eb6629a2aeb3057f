/*
 * Builds an advanced cinematic editor panel with four tabs: camera keyframes, cue tracks,
 * recording and JSON profile files. Each widget build reads the current keyframes, cues and
 * profile from CinematicDirectorClient, and every edit goes back out as a
 * CinematicAdvancedActionPacket. Selection changes, scrolling and server refreshes all trigger a
 * full widget rebuild through method_41843. Text typed into boxes, the cut toggle and the cue type
 * choice are kept in draft maps keyed by editorKey(), so a rebuild does not lose unsaved input.
 * Static remembered fields carry the tab and selections over to the next instance of the screen.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.cinematic.CinematicDirectorData.CueType;
import com.lanlevan.twooutils.cinematic.CinematicDirectorData.TrackType;
import com.lanlevan.twooutils.network.CinematicAdvancedActionPacket;
import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

public class CinemaAdvancedScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("TWOO CINEMA AVANZADO");
    /**
     * Static, so they outlive the screen instance and restore the last tab and selections when the
     * menu is opened again.
     */
    private static Tab rememberedTab = Tab.CAMERA;
    private static int rememberedPoint;
    private static int rememberedCue;
    private static int rememberedTrack;
    private static int rememberedType;

    /**
     * Selections start from the remembered values; selectedPoint is set in the constructor
     * instead, because it must first be clamped to the current keyframe count.
     */
    private Tab tab = rememberedTab;
    private int selectedPoint;
    private int selectedCue = rememberedCue;
    private int selectedTrack = rememberedTrack;
    private int selectedType = rememberedType;
    /**
     * Local state of the cut toggle for the selected point; it can differ from the stored point
     * until "Guardar punto" sends it.
     */
    private boolean selectedCut;

    private class_342 durationBox;
    private class_342 fovBox;
    private class_342 rollBox;
    private class_342 yawBox;
    private class_342 pitchBox;
    private class_342 timeBox;
    private class_342 nameBox;
    private class_342 payloadBox;
    private class_342 valueBox;
    private class_342 fileBox;

    /**
     * Text typed into boxes, keyed by editorKey() plus ":" plus the box's creation position, such
     * as "0:CAMERA:0:3:1" for the second box of point 3.
     */
    private final Map<String, String> drafts = new HashMap<>();
    /**
     * Type and cut drafts are keyed by editorKey() alone, with no position suffix.
     */
    private final Map<String, Integer> typeDrafts = new HashMap<>();
    private final Map<String, Boolean> cutDrafts = new HashMap<>();
    /**
     * Boxes created during the current build, under the same keys as drafts; method_41843 uses
     * them to find the focused box again after a rebuild.
     */
    private final Map<String, class_342> fields = new HashMap<>();
    /**
     * Reset to zero on each build, so a box gets the same key on every rebuild as long as boxes
     * are created in the same order.
     */
    private int fieldIndex;
    /**
     * Index of the first list row shown; listRows and listSize are written by prepareList and read
     * by the navigation buttons and by scrollList.
     */
    private int listScroll;
    private int listRows = 1;
    private int listSize;
    /**
     * Lets refreshFromServer notice a profile switch and reset the selections that belonged to the
     * old profile.
     */
    private int displayedProfileIndex;

    public CinemaAdvancedScreen() {
        super(TITLE);
        List<PlayTimeNetwork.CinematicKeyframeEntry> points = CinematicDirectorClient.getKeyframes();
        // Clamps the remembered point to the current list; for example, a remembered 7 with 5
        // points becomes 4.
        selectedPoint = points.isEmpty() ? 0 : Math.max(0, Math.min(rememberedPoint, points.size() - 1));
        selectedCut = !points.isEmpty() && points.get(selectedPoint).cut();
        displayedProfileIndex = CinematicDirectorClient.getActiveProfileIndex();
    }

    @Override
    protected void method_25426() {
        fields.clear();
        fieldIndex = 0;
        // The panel is clamped to 360..760 by 300..430; a 500-wide screen gives a width of 488.
        // The same math is repeated in method_25394 and method_25401, and the copies must stay in
        // step with this one.
        int panelWidth = Math.max(360, Math.min(760, field_22789 - 12));
        int panelHeight = Math.max(300, Math.min(430, field_22790 - 12));
        int panelX = (field_22789 - panelWidth) / 2;
        // The top edge is kept at least 6 pixels down, even when the panel is taller than the
        // screen.
        int panelY = Math.max(6, (field_22790 - panelHeight) / 2);
        int innerX = panelX + 14;
        int innerWidth = panelWidth - 28;

        method_37063(new CinemaLegacyButton(
            panelX + 10, panelY + 8, 62, 18,
            class_2561.method_43470("BASICO"),
            button -> CinematicDirectorClient.setAdvancedMenu(false),
            false
        ));
        CinemaLegacyButton advanced = new CinemaLegacyButton(
            panelX + 76, panelY + 8, 78, 18,
            class_2561.method_43470("AVANZADO"),
            button -> {},
            false
        );
        // This screen is already the advanced view, so its own button is built inactive and does
        // nothing.
        advanced.field_22763 = false;
        method_37063(advanced);

        Tab[] tabs = Tab.values();
        int gap = 4;
        // Tabs share the inner width evenly, with a floor of 62; for an inner width of 732 this
        // gives (732 - 12) / 4 = 180.
        int tabWidth = Math.max(62, (innerWidth - gap * (tabs.length - 1)) / tabs.length);
        for (int i = 0; i < tabs.length; i++) {
            Tab target = tabs[i];
            CinemaLegacyButton button = new CinemaLegacyButton(
                innerX + i * (tabWidth + gap), panelY + 40, tabWidth, 18,
                class_2561.method_43470(target.label),
                ignored -> selectTab(target),
                false
            );
            // The button of the current tab is inactive, which marks it as selected.
            button.field_22763 = target != tab;
            method_37063(button);
        }

        // The list tabs use the area from y+70 down to 42 pixels above the panel bottom; the
        // recording and file tabs start 6 pixels lower and size themselves.
        switch (tab) {
            case CAMERA -> initCamera(innerX, panelY + 70, innerWidth, panelHeight - 112);
            case TRACKS -> initTracks(innerX, panelY + 70, innerWidth, panelHeight - 112);
            case RECORD -> initRecord(innerX, panelY + 76, innerWidth);
            case FILES -> initFiles(innerX, panelY + 76, innerWidth);
        }

        method_37063(new CinemaLegacyButton(
            panelX + panelWidth - 104, panelY + panelHeight - 28, 94, 18,
            class_2561.method_43470("Cerrar [X]"),
            button -> CinematicDirectorClient.closeMenuOnly(),
            false
        ));
    }

    /**
     * Builds the keyframe list on the left and the editor for the selected point on the right.
     */
    private void initCamera(int x, int y, int width, int height) {
        List<PlayTimeNetwork.CinematicKeyframeEntry> points = CinematicDirectorClient.getKeyframes();
        // The list takes 40% of the width, clamped to 130..270; renderLabels recomputes the same
        // value to place its captions.
        int listWidth = Math.max(130, Math.min(270, width * 40 / 100));
        int editorX = x + listWidth + 12;
        int editorWidth = width - listWidth - 12;
        // Rows fit the height at 23 pixels each, after 24 pixels are reserved for navigation; a
        // height of 318 gives 12 rows. The count is capped by the number of points and never drops
        // below 1.
        int rows = Math.max(1, Math.min(points.size(), Math.max(1, (height - 24) / 23)));
        // Clamps listScroll to the new size before it is read as the first visible index.
        prepareList(points.size(), rows);
        int first = listScroll;
        for (int i = 0; i < rows && first + i < points.size(); i++) {
            int index = first + i;
            PlayTimeNetwork.CinematicKeyframeEntry point = points.get(index);
            // A FOV of zero or less is shown as AUTO instead of a number.
            String fov = point.fov() <= 0.0f ? "AUTO" : String.valueOf(Math.round(point.fov()));
            String label = (selectedPoint == index ? "> " : "")
                + point.index() + ". Y " + one(point.y()) + "  " + point.durationSeconds() + "s  F" + fov;
            method_37063(new CinemaLegacyButton(x, y + i * 23, listWidth, 19, class_2561.method_43470(label),
                button -> selectPoint(index), point.cut()));
        }
        addListNavigation(x, y + rows * 23, listWidth);

        PlayTimeNetwork.CinematicKeyframeEntry point = selectedPoint();
        // A cut draft for this point takes precedence over the value stored on the point.
        selectedCut = cutDrafts.getOrDefault(editorKey(), point != null && point.cut());
        int fieldX = editorX + 66;
        int fieldWidth = Math.max(58, Math.min(94, editorWidth - 66));
        // The five boxes must keep this creation order, because their draft keys come from
        // fieldIndex. With no points, duration falls back to the segment length.
        durationBox = field(fieldX, y + 14, fieldWidth, point == null ? CinematicDirectorClient.getSegmentSeconds() : point.durationSeconds());
        fovBox = field(fieldX, y + 38, fieldWidth, point == null ? 0.0f : point.fov());
        rollBox = field(fieldX, y + 62, fieldWidth, point == null ? 0.0f : point.roll());
        yawBox = field(fieldX, y + 86, fieldWidth, point == null ? 0.0f : point.yaw());
        pitchBox = field(fieldX, y + 110, fieldWidth, point == null ? 0.0f : point.pitch());

        int buttonY = y + 138;
        int gap = 6;
        int half = Math.max(66, (editorWidth - gap) / 2);
        method_37063(new CinemaLegacyButton(editorX, buttonY, half, 19,
            class_2561.method_43470("Corte " + (selectedCut ? "ON" : "OFF")), button -> {
                selectedCut = !selectedCut;
                cutDrafts.put(editorKey(), selectedCut);
                method_41843();
            }, selectedCut));
        method_37063(new CinemaLegacyButton(editorX + half + gap, buttonY, half, 19,
            class_2561.method_43470("Guardar punto"), button -> saveCamera(), false));
        method_37063(new CinemaLegacyButton(editorX, buttonY + 23, half, 19,
            class_2561.method_43470("Ensayo local"), button -> CinematicDirectorClient.startRehearsalPlayback(), false, true));
        // Sends control code 6 with the duration from the box; parseInt limits it to 1..600 and
        // falls back to the segment length.
        method_37063(new CinemaLegacyButton(editorX + half + gap, buttonY + 23, half, 19,
            class_2561.method_43470("Lanzar global"), button -> CinematicDirectorClient.sendControl(6,
                parseInt(durationBox, CinematicDirectorClient.getSegmentSeconds())), false));
        // The letterbox state and profile are captured at build time, so a click sends the inverse
        // of what the label shows.
        boolean letterbox = CinematicDirectorClient.isLetterboxEnabled();
        int profileIndex = CinematicDirectorClient.getActiveProfileIndex();
        String profileName = CinematicDirectorClient.getActiveProfileName();
        CinemaLegacyButton letterboxButton = new CinemaLegacyButton(editorX, buttonY + 46, editorWidth, 17,
            class_2561.method_43470("Bandas negras: " + (letterbox ? "ON" : "OFF")),
            button -> send(CinematicAdvancedActionPacket.letterbox(true, profileIndex, profileName, !letterbox)),
            false, letterbox);
        // Letterbox can be toggled only while nothing is playing and at least one profile exists.
        letterboxButton.field_22763 = !CinematicDirectorClient.isPlaying() && !CinematicDirectorClient.getProfiles().isEmpty();
        method_37063(letterboxButton);
    }

    /**
     * Builds the cue list for the selected track on the left and a cue editor on the right. List
     * positions are local to the filtered list, and each CueRef carries the cue's index in the
     * full list.
     */
    private void initTracks(int x, int y, int width, int height) {
        TrackType track = TrackType.byId(selectedTrack);
        List<CueRef> filtered = filteredCues(track);
        int listWidth = Math.max(140, Math.min(270, width * 40 / 100));
        int editorX = x + listWidth + 12;
        int editorWidth = width - listWidth - 12;
        int rows = Math.max(1, Math.min(filtered.size(), Math.max(1, (height - 24) / 23)));
        prepareList(filtered.size(), rows);
        // Clamps the selection into the filtered list and writes it back, so later clicks and
        // saves use the same position.
        int safeCue = filtered.isEmpty() ? 0 : Math.max(0, Math.min(selectedCue, filtered.size() - 1));
        selectedCue = safeCue;
        for (int i = 0; i < rows && listScroll + i < filtered.size(); i++) {
            int localIndex = listScroll + i;
            PlayTimeNetwork.CinematicCueEntry cue = filtered.get(localIndex).cue;
            String label = (safeCue == localIndex ? "> " : "")
                + CinematicTimecode.formatTicks(cue.atTick()) + "  " + CueType.byId(cue.type()).displayName();
            method_37063(new CinemaLegacyButton(x, y + i * 23, listWidth, 19, class_2561.method_43470(label),
                button -> selectCue(localIndex), false));
        }
        addListNavigation(x, y + rows * 23, listWidth);

        CueType[] types = typesFor(track);
        PlayTimeNetwork.CinematicCueEntry current = filtered.isEmpty() ? null : filtered.get(safeCue).cue;
        // selectedType is a position in the types array, not a CueType ordinal. The loop finds the
        // cue's stored type there; for an EVENT cue of type WEATHER it yields 2.
        selectedType = 0;
        if (current != null) {
            for (int i = 0; i < types.length; i++) {
                if (types[i].ordinal() == current.type()) {
                    selectedType = i;
                }
            }
        }
        // A type chosen with the cycle button but not yet saved overrides the cue's stored type.
        selectedType = typeDrafts.getOrDefault(editorKey(), selectedType);
        CueType type = types[Math.max(0, Math.min(selectedType, types.length - 1))];
        method_37063(new CinemaLegacyButton(editorX, y + 2, editorWidth, 19,
            class_2561.method_43470(track.name() + " | " + type.displayName()), button -> {
                // Cycles through the types of this track and wraps; for AUDIO it goes 0, 1, 0.
                selectedType = (selectedType + 1) % types.length;
                rememberedType = selectedType;
                typeDrafts.put(editorKey(), selectedType);
                method_41843();
            }, false));
        // Creation order (time, name, payload, value) fixes the draft keys; the max lengths are
        // 16, 64, 512 and 8 characters.
        timeBox = text(editorX + 58, y + 27, editorWidth - 58,
            current == null ? "00:00.000" : CinematicTimecode.formatTicks(current.atTick()), 16);
        nameBox = text(editorX + 58, y + 51, editorWidth - 58, current == null ? "" : current.name(), 64);
        payloadBox = text(editorX, y + 85, editorWidth, current == null ? "" : current.payload(), 512);
        // With no cue selected, the value box starts from defaultValue for the chosen type, such
        // as 80 for AUDIO_PLAY.
        valueBox = text(editorX + 58, y + 111, editorWidth - 58,
            current == null ? defaultValue(type) : one(current.value()), 8);

        int gap = 5;
        int third = Math.max(52, (editorWidth - gap * 2) / 3);
        // Adding passes index -1; saveCue sends 0 as the index and uses tick 0 as the fallback
        // time.
        method_37063(new CinemaLegacyButton(editorX, y + 139, third, 19, class_2561.method_43470("Anadir"),
            button -> saveCue(1, -1), false));
        // Saving needs a selected cue and sends its index in the full cue list, not its position
        // in this track's list.
        method_37063(new CinemaLegacyButton(editorX + third + gap, y + 139, third, 19, class_2561.method_43470("Guardar"),
            button -> { if (current != null) saveCue(2, filtered.get(safeCue).globalIndex); }, false));
        method_37063(new CinemaLegacyButton(editorX + (third + gap) * 2, y + 139, third, 19, class_2561.method_43470("Borrar"),
            button -> {
                if (current != null) {
                    // Delete sends action 3 with the cue's global index; every other numeric field
                    // is zero and the text fields are empty.
                    send(new CinematicAdvancedActionPacket(3, true, filtered.get(safeCue).globalIndex,
                        track.ordinal(), type.ordinal(), 0, CinematicDirectorClient.getSegmentSeconds(), false,
                        0.0f, 0.0f, 0.0f, 0.0f, 0.0f, "", ""));
                }
            }, true));
        method_37063(new CinemaLegacyButton(editorX, y + 164, editorWidth, 19,
            class_2561.method_43470("Cambiar pista: " + nextTrackLabel()), button -> {
                // Switching tracks wraps around the TrackType values and resets the cue, type and
                // scroll, since old positions do not apply to the new filtered list.
                selectedTrack = (selectedTrack + 1) % TrackType.values().length;
                rememberedTrack = selectedTrack;
                selectedCue = 0;
                selectedType = 0;
                listScroll = 0;
                method_41843();
            }, false));
    }

    /**
     * Lays out the recording controls in a centered column at most 500 wide.
     */
    private void initRecord(int x, int y, int width) {
        int centerWidth = Math.min(500, width);
        int centerX = x + (width - centerWidth) / 2;
        method_37063(new CinemaLegacyButton(centerX, y + 54, centerWidth, 24,
            class_2561.method_43470(CinematicDirectorClient.isRecording() ? "DETENER GRABACION" : "INICIAR GRABACION"),
            button -> send(CinematicAdvancedActionPacket.simpleIngame(
                CinematicDirectorClient.isRecording() ? 5 : 4, "")), CinematicDirectorClient.isRecording()));
        method_37063(new CinemaLegacyButton(centerX, y + 84, centerWidth, 22,
            class_2561.method_43470("Ensayar perfil sin efectos"), button -> CinematicDirectorClient.startRehearsalPlayback(),
            false, true));
        method_37063(new CinemaLegacyButton(centerX, y + 112, centerWidth, 22,
            class_2561.method_43470("Lineas: " + (CinematicDirectorClient.isShowLines() ? "VISIBLES" : "OCULTAS")),
            button -> {
                // Line visibility is changed locally, with no packet; the rebuild updates the
                // label.
                CinematicDirectorClient.setShowLines(!CinematicDirectorClient.isShowLines());
                method_41843();
            }, false));
    }

    /**
     * The file name box starts with the active profile name. Export (action 6) and import (action
     * 7) read its text when clicked.
     */
    private void initFiles(int x, int y, int width) {
        int centerWidth = Math.min(540, width);
        int centerX = x + (width - centerWidth) / 2;
        fileBox = text(centerX, y + 50, centerWidth, CinematicDirectorClient.getActiveProfileName(), 48);
        int half = (centerWidth - 8) / 2;
        method_37063(new CinemaLegacyButton(centerX, y + 82, half, 22, class_2561.method_43470("Exportar JSON"),
            button -> send(CinematicAdvancedActionPacket.simpleIngame(6, fileBox.method_1882())), false));
        method_37063(new CinemaLegacyButton(centerX + half + 8, y + 82, half, 22, class_2561.method_43470("Importar JSON"),
            button -> send(CinematicAdvancedActionPacket.simpleIngame(7, fileBox.method_1882())), false));
    }

    @Override public void method_25393() {}
    @Override public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Repeats the layout math from method_25426 so the drawn panel lines up with the widgets
        // placed there.
        int panelWidth = Math.max(360, Math.min(760, field_22789 - 12));
        int panelHeight = Math.max(300, Math.min(430, field_22790 - 12));
        int panelX = (field_22789 - panelWidth) / 2;
        int panelY = Math.max(6, (field_22790 - panelHeight) / 2);
        renderPanel(guiGraphics, panelX, panelY, panelWidth, panelHeight);
        guiGraphics.method_27534(field_22793, TITLE, field_22789 / 2, panelY + 11, 0xFFFFFFFF);
        guiGraphics.method_25300(field_22793, CinematicDirectorClient.getActiveProfileName() + " | "
            + CinematicDirectorClient.getKeyframes().size() + " puntos | "
            + CinematicDirectorClient.getCues().size() + " pistas", field_22789 / 2, panelY + 27, 0xFFB8D9FF);
        renderLabels(guiGraphics, panelX + 14, panelY + 70, panelWidth - 28);
        String status = CinematicDirectorClient.getStatusMessage();
        if (!status.isBlank()) {
            // The status text is cut to panelWidth / 6 characters, with a minimum of 28; a
            // 760-wide panel allows 126.
            guiGraphics.method_51433(field_22793, trim(status, Math.max(28, panelWidth / 6)), panelX + 14, panelY + panelHeight - 25, 0xFF7CFFB2, false);
        }
        // Called after the panel and labels are drawn, so the widgets appear on top of them.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws the captions for the current tab, using the list width and editor column from the init
     * methods.
     */
    private void renderLabels(class_332 guiGraphics, int x, int y, int width) {
        int listWidth = Math.max(130, Math.min(270, width * 40 / 100));
        int editorX = x + listWidth + 12;
        if (tab == Tab.CAMERA) {
            guiGraphics.method_51433(field_22793, "Puntos", x, y - 10, 0xFFFFD166, false);
            String[] labels = {"Duracion", "FOV", "Roll", "Yaw", "Pitch"};
            for (int i = 0; i < labels.length; i++) {
                // Captions are spaced 24 pixels apart, starting 19 below y, so each sits 5 pixels
                // below the top of its box in initCamera.
                guiGraphics.method_51433(field_22793, labels[i], editorX, y + 19 + i * 24,
                    i == 1 ? 0xFF8BE9FF : 0xFFEAF8FF, false);
            }
        } else if (tab == Tab.TRACKS) {
            guiGraphics.method_51433(field_22793, "Timeline", x, y - 10, 0xFFFFD166, false);
            guiGraphics.method_51433(field_22793, "Tiempo", editorX, y + 31, 0xFFEAF8FF, false);
            guiGraphics.method_51433(field_22793, "Nombre", editorX, y + 55, 0xFFEAF8FF, false);
            guiGraphics.method_51433(field_22793, "Contenido", editorX, y + 75, 0xFFB8D9FF, false);
            guiGraphics.method_51433(field_22793, "Valor", editorX, y + 115, 0xFFEAF8FF, false);
        } else if (tab == Tab.RECORD) {
            guiGraphics.method_25300(field_22793,
                CinematicDirectorClient.isRecording() ? "GRABANDO CAMARA LIBRE" : "CAPTURA AUTOMATICA DE RUTA",
                x + width / 2, y + 20, CinematicDirectorClient.isRecording() ? 0xFFFF6B8A : 0xFF7CFFB2);
            guiGraphics.method_25300(field_22793, "Un punto por segundo; la spline suaviza el resultado.",
                x + width / 2, y + 38, 0xFFEAF8FF);
        } else {
            guiGraphics.method_25300(field_22793, "PERFILES PORTABLES JSON", x + width / 2, y + 18, 0xFFFFD166);
            guiGraphics.method_25300(field_22793, "Se guardan en world/twooutils/cinematics", x + width / 2, y + 36, 0xFFB8D9FF);
        }
    }

    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape always closes. The menu key closes only when the focused element is not a
        // class_342, so typing that key into a box does not close the menu.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || (!(method_25399() instanceof class_342) && CinematicDirectorClient.CINEMA_MENU_KEY.method_1417(keyCode, scanCode))) {
            CinematicDirectorClient.closeMenuOnly();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override public boolean method_25422() { return false; }
    @Override public boolean method_25421() { return false; }
    /**
     * On leaving the screen, resets the GUI scale handling and restores the HUD, unless a
     * cinematic view is still active.
     */
    @Override public void method_25432() {
        AdminGuiScaleController.handleScreen(null);
        if (!CinematicDirectorClient.isCinematicViewActive()) {
            CinematicDirectorClient.restoreHud();
        }
    }

    private void selectTab(Tab selected) {
        tab = selected;
        rememberedTab = selected;
        // The lists differ between tabs, so the scroll restarts at the top.
        listScroll = 0;
        method_41843();
    }

    /**
     * Re-clamps the selections after the keyframes or cues change, then rebuilds. A change of
     * active profile first resets the selections and scroll to zero.
     */
    public void refreshFromServer() {
        List<PlayTimeNetwork.CinematicKeyframeEntry> points = CinematicDirectorClient.getKeyframes();
        int profileIndex = CinematicDirectorClient.getActiveProfileIndex();
        if (displayedProfileIndex != profileIndex) {
            selectedPoint = 0;
            selectedCue = 0;
            listScroll = 0;
            displayedProfileIndex = profileIndex;
        }
        selectedPoint = points.isEmpty() ? 0 : Math.max(0, Math.min(selectedPoint, points.size() - 1));
        rememberedPoint = selectedPoint;
        // Reloads the cut state from the stored point; initCamera will still use a cut draft if
        // one exists for this key.
        selectedCut = !points.isEmpty() && points.get(selectedPoint).cut();
        List<CueRef> trackCues = filteredCues(TrackType.byId(selectedTrack));
        selectedCue = trackCues.isEmpty() ? 0 : Math.max(0, Math.min(selectedCue, trackCues.size() - 1));
        rememberedCue = selectedCue;
        method_41843();
    }

    private void selectPoint(int index) {
        List<PlayTimeNetwork.CinematicKeyframeEntry> points = CinematicDirectorClient.getKeyframes();
        selectedPoint = points.isEmpty() ? 0 : Math.max(0, Math.min(index, points.size() - 1));
        rememberedPoint = selectedPoint;
        selectedCut = !points.isEmpty() && points.get(selectedPoint).cut();
        method_41843();
    }

    private void selectCue(int index) {
        // Only the lower bound is enforced here; initTracks clamps the upper bound on the rebuild
        // that follows.
        selectedCue = Math.max(0, index);
        rememberedCue = selectedCue;
        method_41843();
    }

    private void saveCamera() {
        PlayTimeNetwork.CinematicKeyframeEntry point = selectedPoint();
        // Does nothing when there are no keyframes.
        if (point == null) return;
        // Action 0 updates a keyframe. Each box falls back to the stored value when its text does
        // not parse, so a bad entry leaves that property unchanged.
        send(new CinematicAdvancedActionPacket(0, true, selectedPoint, 0, 0, 0,
            parseInt(durationBox, point.durationSeconds()), selectedCut,
            parseFloat(fovBox, point.fov()), parseFloat(rollBox, point.roll()),
            parseFloat(yawBox, point.yaw()), parseFloat(pitchBox, point.pitch()),
            0.0f, "", ""));
        // Drafts for this point are dropped once sent, so the next rebuild shows the values held
        // by CinematicDirectorClient.
        clearDraft();
    }

    private void saveCue(int action, int globalIndex) {
        TrackType track = TrackType.byId(selectedTrack);
        CueType[] types = typesFor(track);
        CueType type = types[Math.max(0, Math.min(selectedType, types.length - 1))];
        // An existing cue keeps its current tick when the time box does not parse; a new cue
        // (index -1) falls back to tick 0.
        int previousTick = cueTickOrDefault(globalIndex, 0);
        int atTick = CinematicTimecode.parseTicks(timeBox.method_1882(), previousTick);
        send(new CinematicAdvancedActionPacket(action, true, Math.max(0, globalIndex), track.ordinal(),
            type.ordinal(), atTick, CinematicDirectorClient.getSegmentSeconds(), false,
            0.0f, 0.0f, 0.0f, 0.0f, parseFloat(valueBox, 0.0f), nameBox.method_1882(), payloadBox.method_1882()));
        clearDraft();
    }

    /**
     * Returns the tick of the cue at a global index, or the fallback when the index is out of
     * range (for example -1).
     */
    private int cueTickOrDefault(int globalIndex, int fallback) {
        List<PlayTimeNetwork.CinematicCueEntry> allCues = CinematicDirectorClient.getCues();
        return globalIndex >= 0 && globalIndex < allCues.size() ? allCues.get(globalIndex).atTick() : fallback;
    }

    private void send(CinematicAdvancedActionPacket packet) {
        CinematicDirectorClient.sendAdvanced(packet);
    }

    private PlayTimeNetwork.CinematicKeyframeEntry selectedPoint() {
        List<PlayTimeNetwork.CinematicKeyframeEntry> points = CinematicDirectorClient.getKeyframes();
        return points.isEmpty() ? null : points.get(Math.max(0, Math.min(selectedPoint, points.size() - 1)));
    }

    /**
     * Keeps the order of the full cue list and pairs each matching cue with its global index.
     */
    private List<CueRef> filteredCues(TrackType track) {
        List<CueRef> result = new ArrayList<>();
        List<PlayTimeNetwork.CinematicCueEntry> cues = CinematicDirectorClient.getCues();
        for (int i = 0; i < cues.size(); i++) {
            if (TrackType.byId(cues.get(i).track()) == track) result.add(new CueRef(i, cues.get(i)));
        }
        return result;
    }

    /**
     * Lists the cue types each track offers; their positions are what selectedType counts.
     */
    private CueType[] typesFor(TrackType track) {
        return switch (track) {
            case AUDIO -> new CueType[] { CueType.AUDIO_PLAY, CueType.AUDIO_STOP };
            case SUBTITLE -> new CueType[] { CueType.SUBTITLE, CueType.TITLE };
            case EVENT -> new CueType[] { CueType.COMMAND, CueType.PARTICLE, CueType.WEATHER, CueType.TIME };
            default -> throw new MatchException(null, null);
        };
    }

    private String defaultValue(CueType type) {
        return switch (type) {
            case AUDIO_PLAY -> "80";
            case SUBTITLE, TITLE -> "3";
            default -> "0";
        };
    }

    private String nextTrackLabel() {
        int next = (selectedTrack + 1) % TrackType.values().length;
        return TrackType.byId(next).name();
    }

    /**
     * Integers are shown as they are; other numbers get one decimal, so 2.0f becomes "2.0". Boxes
     * allow 10 characters.
     */
    private class_342 field(int x, int y, int width, Number value) {
        String formatted = value instanceof Integer ? value.toString() : one(value.doubleValue());
        return text(x, y, width, formatted, 10);
    }

    private class_342 text(int x, int y, int width, String value, int max) {
        // Boxes are at least 42 pixels wide and 18 high.
        class_342 box = new class_342(field_22793, x, y, Math.max(42, width), 18, class_2561.method_43473());
        box.method_1880(max);
        // The key includes the position counter, so each box on the same point or cue gets its own
        // slot.
        String key = editorKey() + ":" + fieldIndex++;
        // A saved draft wins over the supplied value; null becomes empty text.
        box.method_1852(drafts.getOrDefault(key, value == null ? "" : value));
        // Every edit is copied into drafts at once, so a rebuild at any time keeps the typed text.
        box.method_1863(updated -> drafts.put(key, updated));
        fields.put(key, box);
        method_37063(box);
        return box;
    }

    private List<class_342> boxes() {
        List<class_342> result = new ArrayList<>();
        class_342[] candidates = { durationBox, fovBox, rollBox, yawBox, pitchBox, timeBox, nameBox, payloadBox, valueBox, fileBox };
        for (class_342 box : candidates) if (box != null) result.add(box);
        return result;
    }

    private int parseInt(class_342 box, int fallback) {
        // Accepts a comma as the decimal mark. intValueExact rejects fractions, so "2,0" gives 2
        // but "2.5" gives the fallback. Results are clamped to 1..600, so "900" becomes 600.
        try { return Math.max(1, Math.min(600, new BigDecimal(box.method_1882().trim().replace(',', '.')).intValueExact())); }
        catch (RuntimeException exception) { return fallback; }
    }

    private float parseFloat(class_342 box, float fallback) {
        try {
            String value = box.method_1882().trim().replace(',', '.');
            // A trailing "s" or "S" is dropped, so "2,5s" parses as 2.5.
            if (value.endsWith("s") || value.endsWith("S")) value = value.substring(0, value.length() - 1).trim();
            float parsed = Float.parseFloat(value);
            // NaN and infinite values also give the fallback.
            return Float.isFinite(parsed) ? parsed : fallback;
        } catch (RuntimeException exception) {
            return fallback;
        }
    }

    /**
     * Locale.ROOT keeps a dot as the decimal mark, so the text always parses back in parseFloat.
     */
    private String one(double value) { return String.format(Locale.ROOT, "%.1f", value); }

    private String editorKey() {
        // The key covers profile, tab, track and selected index; for point 3 of profile 0 it is
        // "0:CAMERA:0:3". The recording and file tabs always use track and index 0.
        int index = tab == Tab.CAMERA ? selectedPoint : tab == Tab.TRACKS ? selectedCue : 0;
        int track = tab == Tab.TRACKS ? selectedTrack : 0;
        return CinematicDirectorClient.getActiveProfileIndex() + ":" + tab + ":" + track + ":" + index;
    }

    private void clearDraft() {
        String key = editorKey();
        // The colon after the key limits removal to this item's boxes; clearing "0:CAMERA:0:3"
        // leaves the drafts of "0:CAMERA:0:31".
        drafts.keySet().removeIf(entry -> entry.startsWith(key + ":"));
        cutDrafts.remove(key);
        typeDrafts.remove(key);
    }

    // Rebuilds the widgets while keeping focus and cursor on the field being edited.
    @Override
    protected void method_41843() {
        // The focused box and its cursor are found before the rebuild, because the new boxes are
        // created under the same keys.
        String focusedKey = null;
        int cursor = 0;
        for (Map.Entry<String, class_342> entry : fields.entrySet()) {
            if (entry.getValue() == method_25399()) {
                focusedKey = entry.getKey();
                cursor = entry.getValue().method_1881();
                break;
            }
        }
        super.method_41843();
        class_342 focused = fields.get(focusedKey);
        if (focused != null) {
            method_25395(focused);
            // The cursor is clamped to the rebuilt text, which may be shorter than before.
            focused.method_1875(Math.min(cursor, focused.method_1882().length()));
            focused.method_1884(focused.method_1881());
        }
    }

    private void prepareList(int size, int rows) {
        listSize = size;
        listRows = rows;
        // Keeps the first visible index between 0 and size - rows; 20 items with 12 rows allow a
        // scroll of at most 8.
        listScroll = Math.max(0, Math.min(listScroll, Math.max(0, size - rows)));
    }

    private void addListNavigation(int x, int y, int width) {
        int half = (width - 6) / 2;
        CinemaLegacyButton previous = new CinemaLegacyButton(x, y, half, 18,
            class_2561.method_43470("< Anteriores"), button -> scrollList(-listRows), false);
        // Previous is enabled only when scrolled down; next only while items remain below the
        // visible rows.
        previous.field_22763 = listScroll > 0;
        method_37063(previous);
        CinemaLegacyButton next = new CinemaLegacyButton(x + half + 6, y, half, 18,
            class_2561.method_43470("Siguientes >"), button -> scrollList(listRows), false);
        next.field_22763 = listScroll + listRows < listSize;
        method_37063(next);
    }

    private void scrollList(int amount) {
        // Buttons move a full page (listRows) and the wheel moves one row; the result is clamped
        // like in prepareList, and a rebuild happens only when the position changes.
        int next = Math.max(0, Math.min(listScroll + amount, Math.max(0, listSize - listRows)));
        if (next != listScroll) {
            listScroll = next;
            method_41843();
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        int panelWidth = Math.max(360, Math.min(760, field_22789 - 12));
        int x = (field_22789 - panelWidth) / 2 + 14;
        // The list width here uses a floor of 140 on the tracks tab, matching initTracks.
        int listWidth = Math.max(tab == Tab.TRACKS ? 140 : 130, Math.min(270, (panelWidth - 28) * 40 / 100));
        // Only the list column's x range is checked, not its height; the wheel moves down one row
        // when scrollY is negative.
        if ((tab == Tab.CAMERA || tab == Tab.TRACKS)
            && scrollY != 0.0 && mouseX >= x && mouseX < x + listWidth) {
            scrollList(scrollY < 0.0 ? 1 : -1);
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    private String trim(String text, int max) {
        // Longer text is cut to max - 3 characters plus "..."; with max 28 the result has 25
        // characters before the dots.
        return text.length() <= max ? text : text.substring(0, Math.max(0, max - 3)) + "...";
    }

    private void renderPanel(class_332 graphics, int x, int y, int width, int height) {
        // A translucent shadow offset by 3 pixels, then layered border fills, then a darker header
        // band down to y+34 behind the title.
        graphics.method_25294(x + 3, y + 3, x + width + 3, y + height + 3, 0xAA000000);
        graphics.method_25294(x, y, x + width, y + height, 0xFF8E63FF);
        graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF34205C);
        graphics.method_25294(x + 2, y + 2, x + width - 2, y + height - 2, 0xF0101320);
        graphics.method_25294(x + 2, y + 2, x + width - 2, y + 34, 0xFF291645);
    }

    /**
     * Declaration order sets the order of the tab buttons; each label is the text on its button.
     */
    private enum Tab {
        CAMERA("CAMARA"),
        TRACKS("PISTAS"),
        RECORD("GRABAR"),
        FILES("JSON");

        private final String label;
        Tab(String label) { this.label = label; }
    }

    /**
     * Pairs a cue with its position in the full cue list, which is the index the save and delete
     * packets carry.
     */
    private record CueRef(int globalIndex, PlayTimeNetwork.CinematicCueEntry cue) {}
}
