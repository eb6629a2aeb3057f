/*
 * Builds the cinema editor screen. It has a main panel with profile arrows, a letterbox toggle,
 * duration and height boxes and action buttons, and beside it a list of keyframe rows that shows
 * up to eight at a time. Keyframes, profiles and playback state are read from
 * CinematicDirectorClient on each init and render, and actions go back through sendControl,
 * sendAdvanced and the local playback calls. Typed text and cut toggles are kept in draft maps
 * keyed by profile index and selected point, so they survive the widget rebuilds (method_41843)
 * that selection, paging and toggling trigger. The selected point and cut flag are also copied
 * into static fields, so a newly opened screen starts where the last one left off.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.network.CinematicAdvancedActionPacket;
import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

public class CinemaDirectorScreen extends class_437 {

    private static final class_2561 TITLE = class_2561.method_43470("TWOO CINEMA");
    private static final int MAIN_WIDTH = 304;
    private static final int PANEL_HEIGHT = 280;
    private static final int POINTS_WIDTH = 228;
    private static final int SIDE_MARGIN = 14;
    /**
     * Shared across instances so the constructor can restore the last selected point; it is
     * clamped to the current keyframe count before use.
     */
    private static int rememberedSelectedPoint;
    /**
     * The constructor reads this last cut flag only when there are no keyframes to take the flag
     * from.
     */
    private static boolean rememberedCut;

    private class_342 durationBox;
    private class_342 heightBox;
    private int selectedPoint;
    private boolean selectedCut;
    /**
     * Unsaved box text keyed by "profileIndex:pointIndex:field", written on every edit by
     * bindField and removed by send after the matching save action.
     */
    private final Map<String, String> drafts = new HashMap<>();
    /**
     * Unsaved cut toggles keyed by "profileIndex:pointIndex"; on rebuild they take priority over
     * the keyframe's own cut flag.
     */
    private final Map<String, Boolean> cutDrafts = new HashMap<>();
    /**
     * Boxes from the current init, keyed like drafts; method_41843 looks up the focused box here
     * to restore focus after a rebuild.
     */
    private final Map<String, class_342> fields = new HashMap<>();
    /**
     * List position of the first keyframe shown in the eight-row list.
     */
    private int pointScroll;
    /**
     * Profile index seen at the last refresh; refreshFromServer compares it with the active one to
     * reset selection and scroll on a profile change.
     */
    private int displayedProfileIndex;

    public CinemaDirectorScreen() {
        super(TITLE);
        List<PlayTimeNetwork.CinematicKeyframeEntry> keyframes = CinematicDirectorClient.getKeyframes();
        // Clamps the remembered index into range: a remembered 12 with 5 keyframes selects 4, and
        // with no keyframes the selection is 0.
        this.selectedPoint = keyframes.isEmpty()
                ? 0
                : Math.max(0, Math.min(rememberedSelectedPoint, keyframes.size() - 1));
        // Only an empty list falls through to rememberedCut, because the clamp above keeps the
        // index inside any non-empty list.
        this.selectedCut = this.selectedPoint < keyframes.size()
                ? keyframes.get(this.selectedPoint).cut()
                : rememberedCut;
        // Places the selection about four rows down, e.g. point 10 gives scroll 7; addPointButtons
        // clamps it further to the last full page.
        this.pointScroll = Math.max(0, this.selectedPoint - 3);
        this.displayedProfileIndex = CinematicDirectorClient.getActiveProfileIndex();
    }

    @Override
    protected void method_25426() {
        // Every rebuild creates new boxes, so the entries from the previous build are dropped
        // before bindField registers the new ones.
        this.fields.clear();
        // A pending cut draft for this profile and point overrides the keyframe's flag; with no
        // point selected the default is false.
        this.selectedCut = this.cutDrafts.getOrDefault(editorKey(), selectedPoint() != null && selectedPoint().cut())
                .booleanValue();
        int mainX = getMainPanelX();
        int mainY = getPanelY();
        int pointsX = getPointsPanelX(mainX);
        int pointsY = getPanelY();
        int contentX = mainX + 16;
        int buttonWidth = 132;
        int gap = 8;

        this.durationBox = new class_342(this.field_22793, contentX + 82, mainY + 111, 56, 18,
                class_2561.method_43470("Segundos"));
        this.durationBox.method_1880(10);
        // bindField fills the box from a draft if one exists, else from the point's duration, or
        // the client's segment seconds when no point is selected.
        bindField("duration", this.durationBox, selectedDurationText());
        method_37063(this.durationBox);

        this.heightBox = new class_342(this.field_22793, contentX + 82, mainY + 137, 80, 18,
                class_2561.method_43470("Altura Y"));
        this.heightBox.method_1880(12);
        bindField("height", this.heightBox, selectedHeightText());
        method_37063(this.heightBox);

        // Both arrows step from the client's active profile index, not displayedProfileIndex;
        // selectProfile clamps the result, so "<" on profile 0 sends 0 again.
        method_37063(new CinemaLegacyButton(contentX, mainY + 42, 26, 18, class_2561.method_43470("<"),
                button -> selectProfile(CinematicDirectorClient.getActiveProfileIndex() - 1), false));
        method_37063(new CinemaLegacyButton(mainX + MAIN_WIDTH - 42, mainY + 42, 26, 18, class_2561.method_43470(">"),
                button -> selectProfile(CinematicDirectorClient.getActiveProfileIndex() + 1), false));
        method_37063(new CinemaLegacyButton(mainX + MAIN_WIDTH - 114, mainY + 7, 76, 18, class_2561.method_43470("AVANZADO"),
                button -> CinematicDirectorClient.setAdvancedMenu(true), false, true));
        // The handler below sends the inverse of the letterbox state read here, together with the
        // profile index and name read at the same time.
        boolean letterbox = CinematicDirectorClient.isLetterboxEnabled();
        int profileIndex = CinematicDirectorClient.getActiveProfileIndex();
        String profileName = CinematicDirectorClient.getActiveProfileName();
        CinemaLegacyButton letterboxButton = new CinemaLegacyButton(contentX, mainY + 26, 272, 14,
                class_2561.method_43470("Bandas negras: " + (letterbox ? "ON" : "OFF")),
                button -> CinematicDirectorClient.sendAdvanced(CinematicAdvancedActionPacket.letterbox(
                        true, profileIndex, profileName, !letterbox)), false, letterbox);
        // The button is disabled while playback runs or when no profiles exist.
        letterboxButton.field_22763 = !CinematicDirectorClient.isPlaying()
                && !CinematicDirectorClient.getProfiles().isEmpty();
        method_37063(letterboxButton);

        // Five rows of paired buttons start here, 19 pixels apart, then one full-width row at +95;
        // each pair is two 132-wide buttons with an 8-pixel gap, 272 wide in total like the
        // letterbox button.
        int buttonY = mainY + 157;
        method_37063(new CinemaLegacyButton(contentX, buttonY, buttonWidth, 18, class_2561.method_43470("+ Punto"),
                button -> send(3, ""), false));
        method_37063(new CinemaLegacyButton(
                contentX + buttonWidth + gap, buttonY, buttonWidth, 18, class_2561.method_43470("- Ultimo"),
                button -> send(4, ""), true));
        method_37063(new CinemaLegacyButton(contentX, buttonY + 19, buttonWidth, 18,
                class_2561.method_43470("Guardar tramo"), button -> send(9, ""), false));
        // Sends the height box text as the payload of action 14; send then removes only the height
        // draft for this point.
        method_37063(new CinemaLegacyButton(
                contentX + buttonWidth + gap, buttonY + 19, buttonWidth, 18,
                class_2561.method_43470("Guardar altura"), button -> send(14, this.heightBox.method_1882()), false));
        // The toggle changes only local state: it stores the draft and the remembered flag, then
        // rebuilds so the label flips; the flag reaches the server through the next send call.
        method_37063(new CinemaLegacyButton(contentX, buttonY + 38, buttonWidth, 18,
                class_2561.method_43470("Corte: " + (this.selectedCut ? "ON" : "OFF")), button -> {
                    this.selectedCut = !this.selectedCut;
                    rememberedCut = this.selectedCut;
                    this.cutDrafts.put(editorKey(), this.selectedCut);
                    method_41843();
                }, this.selectedCut));
        method_37063(new CinemaLegacyButton(
                contentX + buttonWidth + gap, buttonY + 38, buttonWidth, 18,
                class_2561.method_43470("Limpiar"), button -> send(5, ""), true));
        method_37063(new CinemaLegacyButton(contentX, buttonY + 57, buttonWidth, 18,
                class_2561.method_43470("Lanzar Global"), button -> send(6, ""), false));
        method_37063(new CinemaLegacyButton(
                contentX + buttonWidth + gap, buttonY + 57, buttonWidth, 18,
                class_2561.method_43470("Lanzar (Local)"), button -> CinematicDirectorClient.startLocalPlayback(), false, true));
        method_37063(new CinemaLegacyButton(contentX, buttonY + 76, buttonWidth, 18,
                class_2561.method_43470("Detener"), button -> {
                    // A local playback is stopped on the client directly; otherwise action 7 is
                    // sent to the server.
                    if (CinematicDirectorClient.isLocalPlayback()) {
                        CinematicDirectorClient.stopLocalPlayback("Cinematica local detenida.");
                    } else {
                        send(7, "");
                    }
                }, true));
        method_37063(new CinemaLegacyButton(contentX + buttonWidth + gap, buttonY + 76,
                buttonWidth, 18, class_2561.method_43470("Cerrar"), button -> CinematicDirectorClient.closeMenuOnly(), false));
        method_37063(new CinemaLegacyButton(contentX, buttonY + 95, buttonWidth * 2 + gap, 18,
                class_2561.method_43470("Salir Cinema"), button -> send(2, ""), true));

        // The point rows fill the list panel from 42 pixels below its top; the paging buttons sit
        // 58 pixels above its bottom.
        addPointButtons(pointsX + 12, pointsY + 42, POINTS_WIDTH - 24);
        CinemaLegacyButton previous = new CinemaLegacyButton(pointsX + 12, pointsY + PANEL_HEIGHT - 58, 94, 18,
                class_2561.method_43470("< Anteriores"), button -> scrollPoints(-8), false);
        // Paging moves by eight rows; "previous" is enabled only when scrolled, "next" only while
        // keyframes remain past the visible eight.
        previous.field_22763 = this.pointScroll > 0;
        method_37063(previous);
        CinemaLegacyButton next = new CinemaLegacyButton(pointsX + 120, pointsY + PANEL_HEIGHT - 58, 96, 18,
                class_2561.method_43470("Siguientes >"), button -> scrollPoints(8), false);
        next.field_22763 = this.pointScroll + 8 < CinematicDirectorClient.getKeyframes().size();
        method_37063(next);
    }

    /**
     * Adds one button per visible row, at most eight, 22 pixels apart, after clamping pointScroll
     * to the last full page; e.g. 11 keyframes give 8 rows and a scroll of at most 3, and 5
     * keyframes force scroll 0.
     */
    private void addPointButtons(int x, int y, int rowWidth) {
        List<PlayTimeNetwork.CinematicKeyframeEntry> points = CinematicDirectorClient.getKeyframes();
        int rows = Math.min(8, points.size());
        this.pointScroll = Math.max(0, Math.min(this.pointScroll, Math.max(0, points.size() - rows)));
        for (int i = 0; i < rows; i++) {
            // index is a fresh local in each iteration, so each row's handler selects its own list
            // position.
            int index = this.pointScroll + i;
            PlayTimeNetwork.CinematicKeyframeEntry point = points.get(index);
            // Cut rows show CORTE instead of a duration and use the success styling.
            String mode = point.cut() ? "CORTE" : point.durationSeconds() + "s";
            String prefix = this.selectedPoint == index ? "> " : "";
            // The label shows the entry's own index() value, while selection uses the list
            // position.
            class_2561 label = class_2561.method_43470(prefix + point.index() + ".  Y " + shortNumber(point.y())
                    + "  " + mode);
            method_37063(
                    new CinemaLegacyButton(x, y + i * 22, rowWidth, 18, label, button -> selectPoint(index),
                            point.cut()));
        }
    }

    /**
     * Empty override: the screen does no per-tick work.
     */
    @Override
    public void method_25393() {
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Keep the world/cinema camera visible behind the editor.
    }

    @Override
    public void method_25432() {
        // On close, AdminGuiScaleController is handed a null screen; the HUD is restored only when
        // the cinematic view is no longer active.
        AdminGuiScaleController.handleScreen(null);
        if (CinematicDirectorClient.isCinematicViewActive()) {
            return;
        }
        CinematicDirectorClient.restoreHud();
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Positions are recomputed from the window size each frame with the same helpers init
        // uses, so the panels line up with the widgets.
        int mainX = getMainPanelX();
        int panelY = getPanelY();
        int pointsX = getPointsPanelX(mainX);
        renderPanel(guiGraphics, mainX, panelY, MAIN_WIDTH, PANEL_HEIGHT, -7445505, -13361060, -14084539);
        renderPanel(guiGraphics, pointsX, panelY, POINTS_WIDTH, PANEL_HEIGHT, -7445505, -15062971, -14609602);
        guiGraphics.method_51439(this.field_22793, TITLE, mainX + 16, panelY + 10, 0xFFFFFFFF, false);
        guiGraphics.method_51433(this.field_22793, "X", mainX + MAIN_WIDTH - 28, panelY + 10, -4662785, false);

        renderProfileStrip(guiGraphics, mainX, panelY);
        renderStats(guiGraphics, mainX + 16, panelY + 72);
        renderSelectedEditor(guiGraphics, mainX + 16, panelY + 102);
        renderSelectedInfo(guiGraphics, mainX + 16, panelY + 62);
        guiGraphics.method_51433(this.field_22793, "PUNTOS", pointsX + 12, panelY + 10, 0xFFFFFFFF, false);
        guiGraphics.method_51433(this.field_22793, selectedPointLabel(), pointsX + POINTS_WIDTH - 34, panelY + 10, -11930, false);
        guiGraphics.method_51433(this.field_22793, pointRangeLabel(), pointsX + 12, panelY + 26, -4662785, false);
        renderPointSummary(guiGraphics, pointsX + 12, panelY + PANEL_HEIGHT - 32);

        // Widgets are drawn last, over the panels and text.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void renderProfileStrip(class_332 guiGraphics, int mainX, int panelY) {
        // The strip spans from +50 to MAIN_WIDTH - 50, between the "<" arrow ending at +42 and the
        // ">" arrow starting at MAIN_WIDTH - 42; the profile name is centered and cut to 22
        // characters.
        int stripX = mainX + 50;
        int stripY = panelY + 42;
        guiGraphics.method_25294(stripX, stripY, mainX + MAIN_WIDTH - 50,
                stripY + 18, 0x66000000);
        guiGraphics.method_25300(this.field_22793, trim(CinematicDirectorClient.getActiveProfileName(), 22),
                mainX + MAIN_WIDTH / 2, stripY + 5, -11930);
    }

    private void renderStats(class_332 guiGraphics, int x, int y) {
        renderChip(guiGraphics, x, y, 82, "Modo", CinematicDirectorClient.isFreeMode() ? "LIBRE" : "OFF",
                CinematicDirectorClient.isFreeMode() ? -8585294 : -23368);
        renderChip(guiGraphics, x + 92, y, 78, "Puntos",
                String.valueOf(CinematicDirectorClient.getKeyframes().size()), -11930);
        renderChip(guiGraphics, x + 180, y, 88, "Seleccion", selectedPointLabel(), -7607809);
    }

    /**
     * Draws a chip with a 2-pixel accent stripe in the value color, the label on the left, and the
     * value right-aligned by measuring its text width and leaving 6 pixels to the edge.
     */
    private void renderChip(class_332 guiGraphics, int x, int y, int chipWidth, String label, String value, int valueColor) {
        guiGraphics.method_25294(x, y, x + chipWidth, y + 19, 1712985392);
        guiGraphics.method_25294(x, y, x + 2, y + 19, valueColor);
        guiGraphics.method_51433(this.field_22793, label, x + 6, y + 3, -4662785, false);
        guiGraphics.method_51433(this.field_22793, value, x + chipWidth - this.field_22793.method_1727(value) - 6, y + 3, valueColor, false);
    }

    private void renderSelectedEditor(class_332 guiGraphics, int x, int y) {
        // Called with panelY + 102, so these labels sit beside the boxes that init places at mainY
        // + 111 and mainY + 137.
        guiGraphics.method_51433(this.field_22793, "Duracion:", x, y + 5, -1378049, false);
        guiGraphics.method_51433(this.field_22793, "Altura Y:", x, y + 31, -1378049, false);
        PlayTimeNetwork.CinematicKeyframeEntry point = selectedPoint();
        if (point == null) {
            guiGraphics.method_51433(this.field_22793, "Selecciona un punto en la pestana derecha.", x, y + 56, -23368, false);
        } else {
            String line = "X " + shortNumber(point.x()) + "  Y " + shortNumber(point.y())
                    + "  Z " + shortNumber(point.z());
            guiGraphics.method_51433(this.field_22793, trim(line, 42), x, y + 56, -7607809, false);
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape (key code 256) always closes; the cinema menu key closes only when focus is not
        // in a text box, so that key can still be typed into a field.
        if (keyCode == 256 || (!(method_25399() instanceof class_342)
                && CinematicDirectorClient.CINEMA_MENU_KEY.method_1417(keyCode, scanCode))) {
            CinematicDirectorClient.closeMenuOnly();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    private void renderSelectedInfo(class_332 guiGraphics, int x, int y) {
        String status = CinematicDirectorClient.getStatusMessage();
        // isBlank is called without a null check, so getStatusMessage must return a string; blank
        // text is replaced by a hint.
        if (status.isBlank()) {
            status = "Edita el punto y reproduce desde aqui.";
        }
        guiGraphics.method_51433(this.field_22793, trim(status, 44), x, y, -4662785, false);
    }

    private void renderPointSummary(class_332 guiGraphics, int x, int y) {
        // With no valid selection, the summary shows only a "no points" line.
        PlayTimeNetwork.CinematicKeyframeEntry point = selectedPoint();
        if (point == null) {
            guiGraphics.method_51433(this.field_22793, "No hay puntos guardados.", x, y, -23368, false);
            return;
        }
        String line = "X " + shortNumber(point.x()) + "  Y " + shortNumber(point.y())
                + "  Z " + shortNumber(point.z());
        guiGraphics.method_51433(this.field_22793, trim(line, 34), x, y, -7607809, false);
        guiGraphics.method_51433(this.field_22793, point.cut() ? "Corte inmediato" : "Movimiento: " + point.durationSeconds()
                + "s", x, y + 11, point.cut() ? -23368 : -8585294, false);
    }

    private void selectPoint(int index) {
        List<PlayTimeNetwork.CinematicKeyframeEntry> points = CinematicDirectorClient.getKeyframes();
        // Clamps the index, e.g. 9 with 4 keyframes becomes 3, and stores it in the static for the
        // next screen.
        this.selectedPoint = points.isEmpty() ? 0 : Math.max(0, Math.min(index, points.size() - 1));
        rememberedSelectedPoint = this.selectedPoint;
        if (!points.isEmpty()) {
            PlayTimeNetwork.CinematicKeyframeEntry point = points.get(this.selectedPoint);
            this.selectedCut = point.cut();
            rememberedCut = this.selectedCut;
        }
        // The rebuild reruns init, where a cut draft for this point, if one exists, overrides the
        // flag set above.
        method_41843();
    }

    /**
     * Public reload hook: it resets selection and scroll when the active profile differs from the
     * one last seen, then clamps the selection (6 with 4 keyframes becomes 3) and takes that
     * keyframe's cut flag, or false when there are none.
     */
    public void refreshFromServer() {
        List<PlayTimeNetwork.CinematicKeyframeEntry> points = CinematicDirectorClient.getKeyframes();
        int profileIndex = CinematicDirectorClient.getActiveProfileIndex();
        if (this.displayedProfileIndex != profileIndex) {
            this.selectedPoint = 0;
            this.pointScroll = 0;
            this.displayedProfileIndex = profileIndex;
        }
        this.selectedPoint = points.isEmpty() ? 0 : Math.max(0, Math.min(this.selectedPoint, points.size() - 1));
        rememberedSelectedPoint = this.selectedPoint;
        this.selectedCut = !points.isEmpty() && points.get(this.selectedPoint).cut();
        rememberedCut = this.selectedCut;
        method_41843();
    }

    /**
     * Clamps to the profile range, so -1 becomes 0, and resets the remembered point so the next
     * screen starts at the first keyframe; action 10 carries the profile index in the argument
     * where send puts the point index.
     */
    private void selectProfile(int index) {
        List<PlayTimeNetwork.CinematicProfileEntry> profiles = CinematicDirectorClient.getProfiles();
        if (profiles.isEmpty()) {
            return;
        }
        int selected = Math.max(0, Math.min(index, profiles.size() - 1));
        rememberedSelectedPoint = 0;
        CinematicDirectorClient.sendControl(10, parseDuration(), selected, false, "");
    }

    /**
     * Every action carries the parsed duration, the selected point (never negative) and the cut
     * flag; drafts are removed right after sending, without waiting for the server's reply.
     */
    private void send(int action, String text) {
        CinematicDirectorClient.sendControl(action, parseDuration(), Math.max(0, this.selectedPoint),
                this.selectedCut, text);
        // After action 9 the duration and cut drafts for this point are removed, and after action
        // 14 the height draft, so the next rebuild shows the keyframe's stored values.
        if (action == 9) {
            this.drafts.remove(editorKey() + ":duration");
            this.cutDrafts.remove(editorKey());
        }
        if (action == 14) {
            this.drafts.remove(editorKey() + ":height");
        }
    }

    /**
     * Accepts a comma as the decimal separator and clamps to 1..600, so " 1200 " gives 600, "0"
     * gives 1 and "2,0" gives 2. "2,5", empty or non-numeric text, or a number too large for an
     * int throws, and the fallback is used instead.
     */
    private int parseDuration() {
        try {
            return Math.max(1, Math.min(600, new BigDecimal(this.durationBox.method_1882().trim()
                    .replace(',', '.')).intValueExact()));
        } catch (RuntimeException ex) {
            PlayTimeNetwork.CinematicKeyframeEntry point = selectedPoint();
            // The fallback is the selected point's duration, or the client's segment seconds when
            // no point is selected.
            return point == null ? CinematicDirectorClient.getSegmentSeconds() : point.durationSeconds();
        }
    }

    private String selectedDurationText() {
        PlayTimeNetwork.CinematicKeyframeEntry point = selectedPoint();
        return point == null ? String.valueOf(CinematicDirectorClient.getSegmentSeconds())
                : String.valueOf(point.durationSeconds());
    }

    private String selectedHeightText() {
        PlayTimeNetwork.CinematicKeyframeEntry point = selectedPoint();
        return point == null ? "" : shortNumber(point.y());
    }

    /**
     * Checks bounds against the freshly read list on every call, because the stored index is
     * re-clamped only by selectPoint and refreshFromServer; out of range yields null.
     */
    private PlayTimeNetwork.CinematicKeyframeEntry selectedPoint() {
        List<PlayTimeNetwork.CinematicKeyframeEntry> points = CinematicDirectorClient.getKeyframes();
        return points.isEmpty() || this.selectedPoint < 0 || this.selectedPoint >= points.size()
                ? null
                : points.get(this.selectedPoint);
    }

    private String selectedPointLabel() {
        PlayTimeNetwork.CinematicKeyframeEntry point = selectedPoint();
        return point == null ? "-" : String.valueOf(point.index());
    }

    /**
     * Shows the visible range 1-based, e.g. scroll 3 with 11 points gives "4-11 de 11".
     */
    private String pointRangeLabel() {
        int total = CinematicDirectorClient.getKeyframes().size();
        if (total <= 0) {
            return "Sin puntos";
        }
        return (this.pointScroll + 1) + "-" + Math.min(total, this.pointScroll + 8) + " de " + total;
    }

    /**
     * Combines the active profile with the list position, so each point in each profile has its
     * own drafts.
     */
    private String editorKey() {
        return CinematicDirectorClient.getActiveProfileIndex() + ":" + this.selectedPoint;
    }

    /**
     * The listener keeps the key computed here; each rebuild creates a new box and binding, so the
     * key matches the selection of the build that made the box.
     */
    private void bindField(String name, class_342 box, String initialValue) {
        String key = editorKey() + ":" + name;
        box.method_1852(this.drafts.getOrDefault(key, initialValue));
        box.method_1863(value -> this.drafts.put(key, value));
        this.fields.put(key, box);
    }

    @Override
    protected void method_41843() {
        // Finds which bound box has focus and its cursor before super rebuilds the widgets, then
        // gives focus back and restores the cursor, clamped to the text length (e.g. cursor 7 in a
        // 4-character value goes to 4).
        String focusedKey = null;
        int cursor = 0;
        for (Map.Entry<String, class_342> entry : this.fields.entrySet()) {
            if (entry.getValue() == method_25399()) {
                focusedKey = entry.getKey();
                cursor = entry.getValue().method_1881();
                break;
            }
        }
        super.method_41843();
        // The lookup works because the rebuild refills fields under the same keys; if the
        // selection or profile changed, the key differs and nothing is refocused.
        class_342 focused = this.fields.get(focusedKey);
        if (focused != null) {
            method_25395(focused);
            focused.method_1875(Math.min(cursor, focused.method_1882().length()));
            focused.method_1884(focused.method_1881());
        }
    }

    /**
     * Clamps to the last full page, e.g. 11 points allow scroll 0 to 3, and rebuilds only when the
     * value actually changes.
     */
    private void scrollPoints(int amount) {
        int next = Math.max(0, Math.min(this.pointScroll + amount,
                Math.max(0, CinematicDirectorClient.getKeyframes().size() - 8)));
        if (next != this.pointScroll) {
            this.pointScroll = next;
            method_41843();
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        int x = getPointsPanelX(getMainPanelX());
        // The wheel moves the list one row per notch, only while the pointer is over the row area
        // (42 below the panel top to 40 above its bottom); a negative scrollY moves forward.
        if (scrollY != 0.0D && mouseX >= x && mouseX <= x + POINTS_WIDTH
                && mouseY >= getPanelY() + 42 && mouseY < getPanelY() + PANEL_HEIGHT - 40) {
            scrollPoints(scrollY < 0.0D ? 1 : -1);
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    private int getMainPanelX() {
        // Normally SIDE_MARGIN (14); narrow windows lower it, but never below 8, e.g. width 310
        // gives min(14, -2) clamped to 8.
        return Math.max(8, Math.min(SIDE_MARGIN, this.field_22789 - MAIN_WIDTH - 8));
    }

    private int getPanelY() {
        // Centers the panel vertically but keeps it at least 8 pixels from the top when the window
        // is shorter than the panel.
        return Math.max(8, (this.field_22790 - PANEL_HEIGHT) / 2);
    }

    private int getPointsPanelX(int mainX) {
        // Right-aligns the list 14 pixels from the edge when that keeps it clear of the main
        // panel's 8-pixel gap: width 800 with mainX 14 gives 558 > 326, so 558; otherwise it uses
        // an 8-pixel right margin.
        int rightAligned = this.field_22789 - POINTS_WIDTH - SIDE_MARGIN;
        int besideMain = mainX + MAIN_WIDTH + 8;
        if (rightAligned > besideMain) {
            return rightAligned;
        }
        return Math.max(8, this.field_22789 - POINTS_WIDTH - 8);
    }

    private void renderPanel(class_332 guiGraphics, int x, int y, int panelWidth, int panelHeight,
            int border, int innerBorder, int header) {
        // Later fills paint over earlier ones: an offset shadow, a 1-pixel outer border, a 1-pixel
        // inner border, the body, then a 28-pixel header band.
        guiGraphics.method_25294(x + 3, y + 3, x + panelWidth + 3, y + panelHeight + 3, 0xAA000000);
        guiGraphics.method_25294(x, y, x + panelWidth, y + panelHeight, border);
        guiGraphics.method_25294(x + 1, y + 1, x + panelWidth - 1, y + panelHeight - 1, innerBorder);
        guiGraphics.method_25294(x + 2, y + 2, x + panelWidth - 2, y + panelHeight - 2, -267316192);
        guiGraphics.method_25294(x + 2, y + 2, x + panelWidth - 2, y + 30, header);
    }

    private String shortNumber(double value) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the system locale is, e.g.
        // 12.34 becomes "12.3".
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private String trim(String text, int maxChars) {
        // null becomes empty; longer text is cut to maxChars - 3 characters plus "...", so the
        // result is exactly maxChars long, e.g. 25 characters with limit 22 give 19 plus the dots.
        String value = text == null ? "" : text;
        if (value.length() <= maxChars) {
            return value;
        }
        return value.substring(0, Math.max(0, maxChars - 3)) + "...";
    }
}
