/*
 * Runs an admin screen for editing a cinematic profile. It has tabs for camera keyframes, for
 * audio, text and event cue tracks, for free camera recording, and for JSON import and export. The
 * server supplies a snapshot through the constructor and refreshFromServer. Each button either
 * sends a CinematicAdvancedActionPacket through sendAdvanced or a numbered action through
 * PlayTimeNetwork, and then waits for the next refresh. Every change of selection, tab or scroll
 * rebuilds all widgets from scratch, so unsaved text, type and cut choices live in draft maps
 * keyed by editorKey. Static fields carry the tab and the selections over to the next instance of
 * the screen.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.cinematic.CinematicDirectorData;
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

/**
 * Holds an immutable copy of the director state plus local UI state. Widgets are recreated on
 * every rebuild, so anything that must outlive a rebuild is kept in fields or in the draft maps,
 * never in the widgets themselves.
 */
public class AdminCinematicAdvancedScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("Director avanzado");
    private static final int MAX_WIDTH = 900;
    private static final int MAX_HEIGHT = 500;

    /**
     * Static, so it is shared by all instances. The BASICO button clears it, and only setPreferred
     * can set it to true.
     */
    private static boolean preferred;
    /**
     * Static memory of the tab and selections, so a new screen opens where the last one stopped.
     * The constructor clamps rememberedPoint to the new keyframe list. rememberedCue and
     * rememberedType are only floored at zero there, and initTrack clamps them later.
     */
    private static Tab rememberedTab = Tab.CAMERA;
    private static int rememberedPoint;
    private static int rememberedCue;
    private static int rememberedType;

    /**
     * The constructor and refreshFromServer normalise this snapshot the same way: segmentSeconds
     * becomes at least 1, lists become immutable copies, a blank profile name becomes Principal
     * and a null message becomes an empty string.
     */
    private int segmentSeconds;
    private boolean playing;
    private List<PlayTimeNetwork.CinematicKeyframeEntry> keyframes;
    private List<PlayTimeNetwork.CinematicProfileEntry> profiles;
    private List<PlayTimeNetwork.CinematicCueEntry> cues;
    private int activeProfileIndex;
    private String activeProfileName;
    private boolean recording;
    private String message;

    /**
     * Initialised from the static rememberedTab when the field is set, before the constructor body
     * runs.
     */
    private Tab tab = rememberedTab;
    private int selectedPoint;
    private int selectedCue;
    private int selectedType;
    /**
     * Working value of the cut toggle. On every rebuild initCamera overwrites it from cutDrafts or
     * from the selected point.
     */
    private boolean selectedCut;

    /**
     * Handles to the boxes of the current tab. Only the init methods assign them, so boxes from a
     * tab not built this round keep their old references.
     */
    private class_342 durationBox;
    private class_342 fovBox;
    private class_342 rollBox;
    private class_342 yawBox;
    private class_342 pitchBox;
    private class_342 cueTimeBox;
    private class_342 cueNameBox;
    private class_342 cuePayloadBox;
    private class_342 cueValueBox;
    private class_342 fileBox;
    /**
     * Unsaved text keyed by editorKey, a colon and the field name. For example, "0:CAMERA:2:FOV"
     * is the FOV box of point 2 in profile 0. textField reads this map first, so typed text
     * survives rebuilds and switching between entries.
     */
    private final Map<String, String> drafts = new HashMap<>();
    /**
     * Cue type and cut choices keyed by editorKey alone, one per profile, tab and entry.
     */
    private final Map<String, Integer> typeDrafts = new HashMap<>();
    private final Map<String, Boolean> cutDrafts = new HashMap<>();
    /**
     * Boxes of the layout being built, under the same keys as drafts. method_41843 reads this map
     * to find which box had focus before a rebuild.
     */
    private final Map<String, class_342> fields = new HashMap<>();
    /**
     * listScroll is the first visible row, listRows is how many rows are shown and listSize is the
     * entry count. prepareList sets them during layout, and scrollList and addListNavigation read
     * them.
     */
    private int listScroll;
    private int listRows = 1;
    private int listSize;

    public AdminCinematicAdvancedScreen(
            int segmentSeconds,
            boolean playing,
            List<PlayTimeNetwork.CinematicKeyframeEntry> keyframes,
            List<PlayTimeNetwork.CinematicProfileEntry> profiles,
            List<PlayTimeNetwork.CinematicCueEntry> cues,
            int activeProfileIndex,
            String activeProfileName,
            boolean recording,
            String message
    ) {
        super(TITLE);
        // A zero or negative segment length from the server becomes 1 second. This value is echoed
        // back in every packet and is the default duration of a new point.
        this.segmentSeconds = Math.max(1, segmentSeconds);
        this.playing = playing;
        // List.copyOf gives immutable copies and throws on a null list or a null element.
        this.keyframes = List.copyOf(keyframes);
        this.profiles = List.copyOf(profiles);
        this.cues = List.copyOf(cues);
        this.activeProfileIndex = Math.max(0, activeProfileIndex);
        this.activeProfileName = activeProfileName == null || activeProfileName.isBlank()
                ? "Principal" : activeProfileName;
        this.recording = recording;
        this.message = message == null ? "" : message;
        // clampPoint reads keyframes, so this line must follow the assignment above. For example,
        // rememberedPoint 7 with 3 keyframes gives 2, and an empty list gives 0.
        this.selectedPoint = clampPoint(rememberedPoint);
        this.selectedCue = Math.max(0, rememberedCue);
        this.selectedType = Math.max(0, rememberedType);
        PlayTimeNetwork.CinematicKeyframeEntry point = selectedPoint();
        // With no keyframes, point is null and the cut starts off.
        this.selectedCut = point != null && point.cut();
    }

    public static boolean isPreferred()
    {
        return preferred;
    }

    public static void setPreferred(boolean value)
    {
        preferred = value;
    }

    @Override
    protected void method_25426() {
        // Cleared first so that fields holds only boxes of the layout now being built.
        this.fields.clear();
        int width = panelWidth();
        int height = panelHeight();
        int x = (this.field_22789 - width) / 2;
        // The panel is centred, but its top never sits closer than 6 pixels to the screen edge.
        int y = Math.max(6, (this.field_22790 - height) / 2);
        int inner = x + 16;
        int contentWidth = width - 32;

        addModeButtons(x, y);
        addTabButtons(inner, y + 48, contentWidth);
        // Content starts 80 pixels below the panel top, under the mode row and the tab row at y +
        // 48. It ends 46 pixels above the bottom, leaving room for the message and the bottom
        // buttons. A 500-pixel panel gives 374 pixels of content.
        int content = y + 80;
        int contentHeight = height - 126;
        switch (tab) {
            case CAMERA -> initCamera(inner, content, contentWidth, contentHeight);
            case AUDIO, SUBTITLE, EVENT -> initTrack(inner, content, contentWidth, contentHeight);
            // The record and file tabs have no list, so they use their own centred layout starting
            // at y + 86.
            case RECORD -> initRecord(inner, y + 86, contentWidth);
            case FILES -> initFiles(inner, y + 86, contentWidth);
        }

        int bottom = y + height - 30;
        // The two bottom buttons are each 136 wide and sit 16 pixels apart across the centre. The
        // left one spans from centre - 144 to centre - 8.
        this.method_37063(new AdminSimpleButton(
                x + width / 2 - 144,
                bottom,
                136,
                20,
                class_2561.method_43470("Volver al panel"),
                button -> PlayTimeNetwork.sendAdminPanelAction(20),
                false
        ));
        this.method_37063(new AdminSimpleButton(
                x + width / 2 + 8,
                bottom,
                136,
                20,
                class_2561.method_43470("Cerrar"),
                button -> this.field_22787.method_1507(null),
                false
        ));
    }

    private void addModeButtons(int x, int y) {
        // Switches to the basic director screen with the same snapshot, so no server round trip is
        // needed. preferred is cleared first so that later openings pick the basic mode.
        this.method_37063(new AdminSimpleButton(x + 12, y + 9, 66, 18, class_2561.method_43470("BASICO"), button -> {
            preferred = false;
            this.field_22787.method_1507(new AdminCinematicDirectorScreen(
                    segmentSeconds,
                    playing,
                    keyframes,
                    profiles,
                    cues,
                    activeProfileIndex,
                    activeProfileName,
                    recording,
                    message
            ));
        }, false));
        AdminSimpleButton advanced = new AdminSimpleButton(x + 82, y + 9, 82, 18,
                class_2561.method_43470("AVANZADO"), button -> { }, false);
        // field_22763 is cleared here, on the current tab's button and on paging buttons with
        // nothing more to show. The AVANZADO button also has a handler that does nothing.
        advanced.field_22763 = false;
        this.method_37063(advanced);
        this.method_37063(new AdminSimpleButton(
                x + panelWidth() - 142,
                y + 9,
                130,
                18,
                class_2561.method_43470("BYPASS JUGADORES"),
                button -> sendBasic(12),
                false
        ));
        // The current profile must match on both index and name. With no match, letterbox reads as
        // OFF and the toggle gets field_22763 false.
        PlayTimeNetwork.CinematicProfileEntry currentProfile = profiles.stream()
                .filter(profile -> profile.index() == activeProfileIndex && profile.name().equals(activeProfileName))
                .findFirst()
                .orElse(null);
        boolean letterbox = currentProfile != null && currentProfile.letterbox();
        AdminSimpleButton letterboxButton = new AdminSimpleButton(
                x + panelWidth() - 154,
                y + 28,
                142,
                18,
                class_2561.method_43470("Bandas negras: " + (letterbox ? "ON" : "OFF")),
                button -> sendAdvanced(CinematicAdvancedActionPacket.letterbox(false, activeProfileIndex,
                        activeProfileName, !letterbox)),
                false,
                letterbox
        );
        // The toggle also gets field_22763 false while the cinematic is playing.
        letterboxButton.field_22763 = currentProfile != null && !playing;
        this.method_37063(letterboxButton);
    }

    private void addTabButtons(int x, int y, int width) {
        Tab[] values = Tab.values();
        int gap = 4;
        // Tabs share the row equally after the 4-pixel gaps. For example, a content width of 868
        // with 6 tabs gives (868 - 20) / 6 = 141 pixels each, and the width never drops below 48.
        int tabWidth = Math.max(48, (width - gap * (values.length - 1)) / values.length);
        for (int i = 0; i < values.length; i++) {
            Tab value = values[i];
            AdminSimpleButton button = new AdminSimpleButton(x + i * (tabWidth + gap), y, tabWidth, 20,
                    class_2561.method_43470(value.label), ignored -> selectTab(value), false);
            // The lambda above captures its own constant, so each button selects its own tab.
            button.field_22763 = value != tab;
            this.method_37063(button);
        }
    }

    private void initCamera(int x, int y, int width, int height) {
        // The list takes 42 percent of the content width, clamped to 150..300. A width of 868
        // gives 364, capped to 300, which leaves the editor 868 - 300 - 14 = 554.
        int listWidth = Math.max(150, Math.min(300, width * 42 / 100));
        int editorX = x + listWidth + 14;
        int editorWidth = width - listWidth - 14;
        // The list shows as many 24-pixel rows as fit after reserving one row for paging, never
        // more than there are keyframes and at least 1. A content height of 374 gives 350 / 24 =
        // 14 rows.
        int rows = Math.max(1, Math.min(keyframes.size(), (height - 24) / 24));
        prepareList(keyframes.size(), rows);
        // Read after prepareList, which has already clamped the scroll to the new size.
        int first = listScroll;
        for (int row = 0; row < rows && first + row < keyframes.size(); row++) {
            int index = first + row;
            PlayTimeNetwork.CinematicKeyframeEntry point = keyframes.get(index);
            // A FOV of zero or less is shown as AUTO, which matches the "FOV 0 = jugador" hint.
            String fov = point.fov() <= 0.0F ? "AUTO" : String.valueOf(Math.round(point.fov()));
            // The label shows the point's own index() field, while selection compares list
            // positions. For example: "> 3. 64.0Y  5s  FOV 70".
            String text = (selectedPoint == index ? "> " : "")
                    + (point.index() + ". " + one(point.y()) + "Y  " + point.durationSeconds() + "s  FOV " + fov);
            this.method_37063(new AdminSimpleButton(x, y + row * 24, listWidth, 20,
                    class_2561.method_43470(text), button -> selectPoint(index), point.cut()));
        }
        addListNavigation(x, y + rows * 24, listWidth);

        PlayTimeNetwork.CinematicKeyframeEntry point = selectedPoint();
        // A cut toggled but not yet saved beats the server value for this entry.
        selectedCut = cutDrafts.getOrDefault(editorKey(), point != null && point.cut());
        // Two boxes' worth of space after the 92-pixel label column, clamped to 64..112. An editor
        // 554 wide gives 231, capped to 112.
        int fieldWidth = Math.max(64, Math.min(112, (editorWidth - 92) / 2));
        // Duration is passed as an Integer, so it prints without decimals. With no point, the
        // defaults are segmentSeconds and 0 for the angles.
        durationBox = field(editorX + 86, y + 18, fieldWidth,
                "Duracion", point == null ? segmentSeconds : point.durationSeconds(), 10);
        fovBox = field(editorX + 86, y + 44, fieldWidth,
                "FOV", point == null ? 0.0F : point.fov(), 6);
        rollBox = field(editorX + 86, y + 70, fieldWidth,
                "Roll", point == null ? 0.0F : point.roll(), 8);
        yawBox = field(editorX + 86, y + 96, fieldWidth,
                "Yaw", point == null ? 0.0F : point.yaw(), 8);
        pitchBox = field(editorX + 86, y + 122, fieldWidth,
                "Pitch", point == null ? 0.0F : point.pitch(), 8);

        int buttonY = y + 154;
        int buttonGap = 6;
        int buttonWidth = Math.max(70, (editorWidth - buttonGap) / 2);
        this.method_37063(new AdminSimpleButton(
                editorX,
                buttonY,
                buttonWidth,
                20,
                class_2561.method_43470("Corte: " + (selectedCut ? "ON" : "OFF")),
                button -> {
                    // The draft keeps the toggle through the rebuild. The rebuild then redraws the
                    // label, because initCamera reads cutDrafts before building the button.
                    selectedCut = !selectedCut;
                    cutDrafts.put(editorKey(), selectedCut);
                    method_41843();
                },
                selectedCut
        ));
        this.method_37063(new AdminSimpleButton(
                editorX + buttonWidth + buttonGap,
                buttonY,
                buttonWidth,
                20,
                class_2561.method_43470("Guardar camara"),
                button -> saveCamera(),
                false
        ));
        // Adding and removing points use the basic action path with codes 0 and 1. They carry
        // segmentSeconds and the selected point.
        this.method_37063(new AdminSimpleButton(
                editorX,
                buttonY + 26,
                buttonWidth,
                20,
                class_2561.method_43470("+ Punto actual"),
                button -> sendBasic(0),
                false
        ));
        this.method_37063(new AdminSimpleButton(
                editorX + buttonWidth + buttonGap,
                buttonY + 26,
                buttonWidth,
                20,
                class_2561.method_43470("- Ultimo"),
                button -> sendBasic(1),
                true
        ));
    }

    private void initTrack(int x, int y, int width, int height) {
        CinematicDirectorData.TrackType track = selectedTrack();
        // filteredCues keeps each cue's position in the full list, because packets address cues by
        // that global index.
        List<CueRef> refs = filteredCues(track);
        int listWidth = Math.max(156, Math.min(300, width * 42 / 100));
        int editorX = x + listWidth + 14;
        int editorWidth = width - listWidth - 14;
        int rows = Math.max(1, Math.min(refs.size(), (height - 24) / 24));
        // Clamps the remembered cue to this track, for example 5 with 3 cues gives 2. It is
        // written back before any textField call, because editorKey reads selectedCue to build the
        // draft keys.
        int selectedRef = refs.isEmpty() ? 0 : Math.max(0, Math.min(selectedCue, refs.size() - 1));
        selectedCue = selectedRef;
        prepareList(refs.size(), rows);
        int first = listScroll;
        for (int row = 0; row < rows && first + row < refs.size(); row++) {
            int index = first + row;
            CueRef ref = refs.get(index);
            // selectedRef and index are both positions in the filtered list, not in cues.
            String text = (selectedRef == index ? "> " : "")
                    + CinematicTimecode.formatTicks(ref.cue.atTick()) + "  " + cueType(ref.cue).displayName();
            this.method_37063(new AdminSimpleButton(x, y + row * 24, listWidth, 20,
                    class_2561.method_43470(text), button -> selectCue(index), false));
        }
        addListNavigation(x, y + rows * 24, listWidth);

        // This cue and refs are captured by the button lambdas. Every refresh rebuilds the layout,
        // so the lambdas always see the lists shown on screen.
        PlayTimeNetwork.CinematicCueEntry selected = refs.isEmpty() ? null : refs.get(selectedRef).cue;
        CinematicDirectorData.CueType[] types = cueTypesFor(track);
        // The local variable inside shadows the field, which is why the loop assigns
        // this.selectedType. If the cue's type is not in this track's array, the index stays 0.
        selectedType = 0;
        if (selected != null) {
            CinematicDirectorData.CueType selectedType = cueType(selected);
            for (int i = 0; i < types.length; i++) {
                if (types[i] == selectedType) {
                    this.selectedType = i;
                    break;
                }
            }
        }
        // A cycled type that has not been saved overrides the cue's stored type.
        selectedType = typeDrafts.getOrDefault(editorKey(), selectedType);
        // Clamped again so a draft or remembered index never runs past this track's array.
        CinematicDirectorData.CueType type = types[Math.max(0, Math.min(selectedType, types.length - 1))];
        this.method_37063(new AdminSimpleButton(
                editorX,
                y + 16,
                editorWidth,
                20,
                class_2561.method_43470("Tipo: " + type.displayName()),
                button -> {
                    // Cycles through the track's types, for example 3 back to 0 on the four event
                    // types. The draft matters because a rebuild resets selectedType to the cue's
                    // own type at the top of initTrack.
                    selectedType = (selectedType + 1) % types.length;
                    rememberedType = selectedType;
                    typeDrafts.put(editorKey(), selectedType);
                    method_41843();
                },
                false
        ));
        cueTimeBox = textField(editorX + 72, y + 46, Math.max(70, editorWidth - 72),
                "Tiempo", selected == null ? "00:00.000" : CinematicTimecode.formatTicks(selected.atTick()), 16);
        cueNameBox = textField(editorX + 72, y + 72, Math.max(70, editorWidth - 72),
                "Nombre", selected == null ? "" : selected.name(), 64);
        cuePayloadBox = textField(editorX, y + 114, editorWidth,
                "Contenido", selected == null ? "" : selected.payload(), 512);
        // With nothing selected, the value defaults by type: 80 for AUDIO_PLAY, 3 for SUBTITLE and
        // TITLE, and 0 otherwise.
        cueValueBox = textField(editorX + 72, y + 144, Math.max(70, editorWidth - 72),
                "Valor", selected == null ? defaultValue(type) : one(selected.value()), 8);

        int buttonGap = 6;
        // Three equal buttons after two 6-pixel gaps, at least 60 wide. An editor 554 wide gives
        // 180 each.
        int buttonWidth = Math.max(60, (editorWidth - buttonGap * 2) / 3);
        this.method_37063(new AdminSimpleButton(
                editorX,
                y + 176,
                buttonWidth,
                20,
                class_2561.method_43470("Anadir"),
                button -> saveCue(1, -1),
                false
        ));
        this.method_37063(new AdminSimpleButton(
                editorX + buttonWidth + buttonGap,
                y + 176,
                buttonWidth,
                20,
                class_2561.method_43470("Actualizar"),
                button -> {
                    // Updating needs a selection and sends the cue's global index, not its
                    // filtered position.
                    if (selected != null) {
                        saveCue(2, refs.get(selectedRef).globalIndex);
                    }
                },
                false
        ));
        this.method_37063(new AdminSimpleButton(
                editorX + (buttonWidth + buttonGap) * 2,
                y + 176,
                buttonWidth,
                20,
                class_2561.method_43470("Eliminar"),
                button -> {
                    if (selected != null) {
                        // Action 3 removes a cue. Only the index, track and type matter, so every
                        // other field is zero or empty.
                        sendAdvanced(new CinematicAdvancedActionPacket(3, false,
                                refs.get(selectedRef).globalIndex, track.ordinal(), type.ordinal(), 0,
                                segmentSeconds, false, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, "", ""));
                        // Drops the drafts of this slot so that whichever cue later fills the
                        // position does not inherit its text.
                        clearDraft();
                    }
                },
                true
        ));
    }

    private void initRecord(int x, int y, int width) {
        // The buttons are at most 520 wide and centred in the content area.
        int buttonWidth = Math.min(520, width);
        int buttonX = x + (width - buttonWidth) / 2;
        this.method_37063(new AdminSimpleButton(
                buttonX,
                y + 70,
                buttonWidth,
                26,
                class_2561.method_43470(recording ? "DETENER GRABACION" : "INICIAR GRABACION LIBRE"),
                button -> sendAdvanced(CinematicAdvancedActionPacket.simple(recording ? 5 : 4, "")),
                recording
        ));
        this.method_37063(new AdminSimpleButton(
                buttonX,
                y + 104,
                buttonWidth,
                22,
                class_2561.method_43470("Abrir Cinema ingame"),
                button -> sendBasic(6),
                false
        ));
    }

    private void initFiles(int x, int y, int width) {
        int controlWidth = Math.min(600, width);
        int controlX = x + (width - controlWidth) / 2;
        // Prefilled with the active profile name. The FILES tab always uses entry 0 in editorKey,
        // so one file-name draft exists per profile.
        fileBox = textField(controlX, y + 54, controlWidth, "Archivo", activeProfileName, 48);
        int buttonWidth = (controlWidth - 8) / 2;
        this.method_37063(new AdminSimpleButton(
                controlX,
                y + 86,
                buttonWidth,
                24,
                class_2561.method_43470("Exportar JSON"),
                button -> sendAdvanced(CinematicAdvancedActionPacket.simple(6, fileBox.method_1882())),
                false
        ));
        this.method_37063(new AdminSimpleButton(
                controlX + buttonWidth + 8,
                y + 86,
                buttonWidth,
                24,
                class_2561.method_43470("Importar JSON"),
                button -> sendAdvanced(CinematicAdvancedActionPacket.simple(7, fileBox.method_1882())),
                false
        ));
    }

    @Override
    public void method_25393() {
    }

    /**
     * Does nothing. method_25394 draws the backdrop itself through
     * AdminModuleVisuals.renderBackdrop.
     */
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        AdminModuleVisuals.renderBackdrop(guiGraphics, this.field_22789, this.field_22790, -6768943, 11);
        // Recomputes the same panel geometry as method_25426. The two must stay in step or the
        // labels drift from the widgets.
        int width = panelWidth();
        int height = panelHeight();
        int x = (this.field_22789 - width) / 2;
        int y = Math.max(6, (this.field_22790 - height) / 2);
        renderPanel(guiGraphics, x, y, width, height);
        guiGraphics.method_27534(this.field_22793, TITLE, this.field_22789 / 2, y + 12, -986638);
        // The status line may use width - 186 pixels, so it ends 16 pixels before the letterbox
        // toggle at width - 154.
        guiGraphics.method_51433(this.field_22793, this.field_22793.method_27523(
                activeProfileName + "  |  " + keyframes.size() + " puntos  |  " + cues.size() + " elementos",
                Math.max(0, width - 186)), x + 16, y + 31, -6768943, false);

        int content = y + 80;
        switch (tab) {
            case CAMERA, AUDIO, SUBTITLE, EVENT -> renderTabHelp(guiGraphics, x + 16, content, width - 32);
            case RECORD, FILES -> renderTabHelp(guiGraphics, x + 16, y + 86, width - 32);
        }
        if (!message.isBlank()) {
            // Trimmed by character count, at most (width - 40) / 6 characters and at least 32. A
            // 900-wide panel allows 143 characters.
            guiGraphics.method_51433(this.field_22793, trim(message, Math.max(32, (width - 40) / 6)), x + 20,
                    y + height - 43, -7228518, false);
        }
        // Called last so the widgets are drawn over the panel and the labels.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void renderTabHelp(class_332 guiGraphics, int x, int y, int width) {
        switch (tab) {
            case CAMERA -> {
                // Repeats the list and editor geometry of initCamera, so labels line up with the
                // boxes. Each label sits 6 pixels below its box's top.
                int listWidth = Math.max(150, Math.min(300, width * 42 / 100));
                int editorX = x + listWidth + 14;
                int editorWidth = width - listWidth - 14;
                guiGraphics.method_51433(this.field_22793, "Puntos de camara", x, y - 11, -3754612, false);
                guiGraphics.method_51433(this.field_22793, trim("Ajustes del punto | FOV 0 = jugador",
                        Math.max(12, editorWidth / 6)), editorX, y - 11, -6768943, false);
                drawFieldLabel(guiGraphics, "Duracion:", editorX, y + 24);
                drawFieldLabel(guiGraphics, "FOV:", editorX, y + 50);
                drawFieldLabel(guiGraphics, "Roll:", editorX, y + 76);
                drawFieldLabel(guiGraphics, "Yaw:", editorX, y + 102);
                drawFieldLabel(guiGraphics, "Pitch:", editorX, y + 128);
            }
            case AUDIO, SUBTITLE, EVENT -> {
                // Uses the 156 minimum of initTrack rather than the camera's 150.
                int listWidth = Math.max(156, Math.min(300, width * 42 / 100));
                int editorX = x + listWidth + 14;
                int editorWidth = width - listWidth - 14;
                guiGraphics.method_51433(this.field_22793, tab.longLabel, x, y - 11, tab.color, false);
                // The fixed timecode in the hint shows the format that the time box takes.
                guiGraphics.method_51433(this.field_22793, trim(trackHint() + " | Tiempo: 00:04.920",
                        Math.max(12, editorWidth / 6)), editorX, y - 11, -6768943, false);
                drawFieldLabel(guiGraphics, "Tiempo:", editorX, y + 52);
                drawFieldLabel(guiGraphics, "Nombre:", editorX, y + 78);
                guiGraphics.method_51433(this.field_22793, "Contenido:", editorX, y + 103, -986638, false);
                drawFieldLabel(guiGraphics, "Valor:", editorX, y + 150);
                guiGraphics.method_51433(this.field_22793, trim(valueHint(), Math.max(12, editorWidth / 6)),
                        editorX, y + 165, -6768943, false);
            }
            case RECORD -> {
                guiGraphics.method_25300(this.field_22793, recording
                                ? "GRABACION ACTIVA" : "GRABACION DE CAMARA LIBRE",
                        x + width / 2, y + 18, recording ? -2909542 : -7228518);
                guiGraphics.method_25300(this.field_22793, "Vuela en modo espectador. Se captura posicion y mirada cada segundo.",
                        x + width / 2, y + 40, -986638);
            }
            case FILES -> {
                guiGraphics.method_25300(this.field_22793, "INTERCAMBIO DE PERFILES JSON",
                        x + width / 2, y + 16, -3754612);
                guiGraphics.method_25300(this.field_22793, "world/twooutils/cinematics - camara y pistas incluidas",
                        x + width / 2, y + 36, -6768943);
            }
        }
    }

    private void drawFieldLabel(class_332 guiGraphics, String text, int x, int y) {
        guiGraphics.method_51433(this.field_22793, text, x, y, -986638, false);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void selectTab(Tab value) {
        // Both the instance and the static copies are reset, because a cue index or type index
        // means something different on each track. The camera selection is kept.
        tab = value;
        rememberedTab = value;
        selectedCue = 0;
        rememberedCue = 0;
        selectedType = 0;
        rememberedType = 0;
        listScroll = 0;
        method_41843();
    }

    private void selectPoint(int index) {
        // Clamped to the keyframe list. The cut toggle falls back to the point's stored value, but
        // a draft for that point still wins in initCamera.
        selectedPoint = clampPoint(index);
        rememberedPoint = selectedPoint;
        PlayTimeNetwork.CinematicKeyframeEntry point = selectedPoint();
        selectedCut = point != null && point.cut();
        method_41843();
    }

    private void selectCue(int index) {
        // Only floored here. initTrack clamps the upper bound against the filtered list.
        selectedCue = Math.max(0, index);
        rememberedCue = selectedCue;
        method_41843();
    }

    private void saveCamera() {
        PlayTimeNetwork.CinematicKeyframeEntry point = selectedPoint();
        // With no keyframes there is nothing to save, so no packet is sent.
        if (point == null) {
            return;
        }
        // Action 0 saves the point at list position selectedPoint. Each box falls back to the
        // point's current value when unreadable, and duration is limited to 1..600 seconds.
        sendAdvanced(new CinematicAdvancedActionPacket(0, false, selectedPoint, 0, 0, 0,
                parseInt(durationBox, point.durationSeconds(), 1, 600), selectedCut,
                parseFloat(fovBox, point.fov()), parseFloat(rollBox, point.roll()),
                parseFloat(yawBox, point.yaw()), parseFloat(pitchBox, point.pitch()),
                0.0F, "", ""));
        // Cleared right after sending, so the next rebuild shows what the server returns instead
        // of the old drafts.
        clearDraft();
    }

    private void saveCue(int action, int globalIndex) {
        CinematicDirectorData.TrackType track = selectedTrack();
        CinematicDirectorData.CueType[] types = cueTypesFor(track);
        CinematicDirectorData.CueType type = types[Math.max(0, Math.min(selectedType, types.length - 1))];
        // An unreadable time keeps the cue's current tick. A new cue (index -1) or an out-of-range
        // index falls back to 0.
        int previous = globalIndex >= 0 && globalIndex < cues.size() ? cues.get(globalIndex).atTick() : 0;
        int tick = CinematicTimecode.parseTicks(cueTimeBox.method_1882(), previous);
        // The value box falls back to 0. Name and payload are sent exactly as typed.
        sendAdvanced(new CinematicAdvancedActionPacket(action, false, Math.max(0, globalIndex),
                track.ordinal(), type.ordinal(), tick, segmentSeconds, false, 0.0F, 0.0F, 0.0F, 0.0F,
                parseFloat(cueValueBox, 0.0F), cueNameBox.method_1882(), cuePayloadBox.method_1882()));
        clearDraft();
    }

    private void sendBasic(int action) {
        // The selected point is floored at 0, and the text argument is always empty.
        PlayTimeNetwork.sendAdminCinematicAction(action, segmentSeconds,
                Math.max(0, selectedPoint), selectedCut, "");
    }

    private void sendAdvanced(CinematicAdvancedActionPacket packet) {
        PlayTimeNetwork.sendCinematicAdvancedAction(packet);
    }

    private class_342 field(int x, int y, int width, String name, Number value, int maxLength) {
        // An Integer prints as is, and anything else prints with one decimal, for example 70.0F
        // gives "70.0".
        String text = value instanceof Integer ? value.toString() : one(value.doubleValue());
        return textField(x, y, width, name, text, maxLength);
    }

    private class_342 textField(int x, int y, int width, String name, String value, int maxLength) {
        class_342 box = new class_342(this.field_22793, x, y, width, 18, class_2561.method_43470(name));
        box.method_1880(maxLength);
        String key = editorKey() + ":" + name;
        // The draft wins over the server value. The text is set before the listener is attached,
        // so the initial value is never stored as a draft.
        box.method_1852(drafts.getOrDefault(key, value == null ? "" : value));
        // Every keystroke updates the draft under the same key that textField looks up on the next
        // rebuild.
        box.method_1863(updated -> drafts.put(key, updated));
        fields.put(key, box);
        this.method_37063(box);
        return box;
    }

    private List<class_342> editBoxes() {
        // Only non-null handles are collected, in a fixed order. Handles from tabs built earlier
        // stay set because nothing resets them.
        List<class_342> result = new ArrayList<>();
        if (durationBox != null) {
            result.add(durationBox);
        }
        if (fovBox != null) {
            result.add(fovBox);
        }
        if (rollBox != null) {
            result.add(rollBox);
        }
        if (yawBox != null) {
            result.add(yawBox);
        }
        if (pitchBox != null) {
            result.add(pitchBox);
        }
        if (cueTimeBox != null) {
            result.add(cueTimeBox);
        }
        if (cueNameBox != null) {
            result.add(cueNameBox);
        }
        if (cuePayloadBox != null) {
            result.add(cuePayloadBox);
        }
        if (cueValueBox != null) {
            result.add(cueValueBox);
        }
        if (fileBox != null) {
            result.add(fileBox);
        }
        return result;
    }

    private PlayTimeNetwork.CinematicKeyframeEntry selectedPoint() {
        // Clamps again, so a stale index after a refresh never reads past the list.
        return keyframes.isEmpty() ? null : keyframes.get(clampPoint(selectedPoint));
    }

    private int clampPoint(int index) {
        return keyframes.isEmpty() ? 0 : Math.max(0, Math.min(index, keyframes.size() - 1));
    }

    private List<CueRef> filteredCues(CinematicDirectorData.TrackType track) {
        List<CueRef> result = new ArrayList<>();
        // For example, cues [AUDIO, SUBTITLE, AUDIO] on the audio tab give refs with global
        // indexes 0 and 2.
        for (int i = 0; i < cues.size(); i++) {
            PlayTimeNetwork.CinematicCueEntry cue = cues.get(i);
            if (CinematicDirectorData.TrackType.byId(cue.track()) == track) {
                result.add(new CueRef(i, cue));
            }
        }
        return result;
    }

    private CinematicDirectorData.TrackType selectedTrack() {
        return switch (tab) {
            case AUDIO -> CinematicDirectorData.TrackType.AUDIO;
            case EVENT -> CinematicDirectorData.TrackType.EVENT;
            // CAMERA, RECORD and FILES also fall here, so refreshFromServer on those tabs clamps
            // selectedCue against the subtitle cues.
            default -> CinematicDirectorData.TrackType.SUBTITLE;
        };
    }

    private CinematicDirectorData.CueType[] cueTypesFor(CinematicDirectorData.TrackType track) {
        // The switch has no default, so it compiles only while these three are all the track
        // types. Array order matters, because selectedType, rememberedType and typeDrafts store
        // positions in it.
        return switch (track) {
            case AUDIO -> new CinematicDirectorData.CueType[] {
                    CinematicDirectorData.CueType.AUDIO_PLAY, CinematicDirectorData.CueType.AUDIO_STOP
            };
            case SUBTITLE -> new CinematicDirectorData.CueType[] {
                    CinematicDirectorData.CueType.SUBTITLE, CinematicDirectorData.CueType.TITLE
            };
            case EVENT -> new CinematicDirectorData.CueType[] {
                    CinematicDirectorData.CueType.COMMAND, CinematicDirectorData.CueType.PARTICLE,
                    CinematicDirectorData.CueType.WEATHER, CinematicDirectorData.CueType.TIME
            };
        };
    }

    private CinematicDirectorData.CueType cueType(PlayTimeNetwork.CinematicCueEntry cue) {
        return CinematicDirectorData.CueType.byId(cue.type());
    }

    private String trackHint() {
        return switch (tab) {
            case AUDIO -> "URL .ogg/.mp3/Discord y volumen";
            case SUBTITLE -> "Texto y duracion en pantalla";
            case EVENT -> "Comando, particula, clima u hora";
            default -> "";
        };
    }

    private String valueHint() {
        return switch (tab) {
            case AUDIO -> "Valor: volumen 0-100";
            case SUBTITLE -> "Valor: segundos visible";
            case EVENT -> "Valor reservado para intensidad";
            default -> "";
        };
    }

    private String defaultValue(CinematicDirectorData.CueType type) {
        return switch (type) {
            case AUDIO_PLAY -> "80";
            case SUBTITLE, TITLE -> "3";
            default -> "0";
        };
    }

    private int panelWidth() {
        // Screen width minus a 6-pixel margin on each side, clamped to 360..900. A 640 screen
        // gives 628, and a 300 screen still gets 360.
        return Math.max(360, Math.min(MAX_WIDTH, this.field_22789 - 12));
    }

    private int panelHeight() {
        // Same rule for height, clamped to 330..500.
        return Math.max(330, Math.min(MAX_HEIGHT, this.field_22790 - 12));
    }

    private void renderPanel(class_332 guiGraphics, int x, int y, int width, int height) {
        AdminModuleVisuals.renderPanel(guiGraphics, x, y, width, height, -6768943, 42);
    }

    private int parseInt(class_342 box, int fallback, int min, int max) {
        try {
            // A comma is read as a decimal point. intValueExact rejects a fractional part, so
            // "2,5" falls back while "2,0" gives 2. The result is clamped, for example "700" with
            // max 600 gives 600, but the fallback itself is returned unclamped.
            return Math.max(min, Math.min(max, new BigDecimal(box.method_1882().trim().replace(',', '.')).intValueExact()));
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private float parseFloat(class_342 box, float fallback) {
        try {
            float parsed = Float.parseFloat(box.method_1882().trim().replace(',', '.'));
            // "NaN" and "Infinity" parse but are not finite, so they also return the fallback.
            return Float.isFinite(parsed) ? parsed : fallback;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private String one(double value) {
        // Locale.ROOT keeps a dot as the decimal separator on every system locale, for example
        // 12.34 gives "12.3".
        return String.format(Locale.ROOT, "%.1f", value);
    }

    public void refreshFromServer(int segmentSeconds, boolean playing,
                                  List<PlayTimeNetwork.CinematicKeyframeEntry> keyframes,
                                  List<PlayTimeNetwork.CinematicProfileEntry> profiles,
                                  List<PlayTimeNetwork.CinematicCueEntry> cues,
                                  int activeProfileIndex, String activeProfileName,
                                  boolean recording, String message) {
        // Compared before the field is overwritten, using the raw incoming index. A stored 0
        // against an incoming -1 counts as a change even though the stored result stays 0.
        boolean profileChanged = this.activeProfileIndex != activeProfileIndex;
        this.segmentSeconds = Math.max(1, segmentSeconds);
        this.playing = playing;
        this.keyframes = List.copyOf(keyframes);
        this.profiles = List.copyOf(profiles);
        this.cues = List.copyOf(cues);
        this.activeProfileIndex = Math.max(0, activeProfileIndex);
        this.activeProfileName = activeProfileName == null || activeProfileName.isBlank()
                ? "Principal" : activeProfileName;
        this.recording = recording;
        this.message = message == null ? "" : message;
        // A new profile starts at its first point. Otherwise the old selection is kept, clamped to
        // the new list.
        this.selectedPoint = clampPoint(profileChanged ? 0 : selectedPoint);
        rememberedPoint = selectedPoint;
        List<CueRef> refs = filteredCues(selectedTrack());
        // Clamped against the filtered list of the current tab's track, which is the same list
        // initTrack will build.
        this.selectedCue = profileChanged || refs.isEmpty() ? 0 : Math.min(selectedCue, refs.size() - 1);
        rememberedCue = selectedCue;
        if (profileChanged) {
            // Without a profile change the scroll is left alone, and prepareList clamps it during
            // the rebuild.
            listScroll = 0;
        }
        this.method_41843();
    }

    // Draft key per profile, tab and selected entry.
    private String editorKey() {
        // For example, profile 1, AUDIO tab, cue 4 gives "1:AUDIO:4". Cue keys use filtered
        // positions, not cue identity, and RECORD and FILES always use entry 0.
        int entryIndex = tab == Tab.CAMERA ? selectedPoint : (tab == Tab.AUDIO || tab == Tab.SUBTITLE || tab == Tab.EVENT)
                ? selectedCue : 0;
        return activeProfileIndex + ":" + tab + ":" + entryIndex;
    }

    private void clearDraft() {
        // The trailing colon stops the prefix "0:CAMERA:1:" from also matching the keys of entry
        // 12.
        String prefix = editorKey() + ":";
        drafts.keySet().removeIf(key -> key.startsWith(prefix));
        cutDrafts.remove(editorKey());
        typeDrafts.remove(editorKey());
    }

    // Keeps focus and cursor of the edited field across widget rebuilds.
    @Override
    protected void method_41843() {
        String focusedName = null;
        int cursor = 0;
        // Finds the focused box by identity and saves its key and cursor before super runs. The
        // rebuild then recreates the boxes under the same keys.
        for (var entry : fields.entrySet()) {
            if (entry.getValue() == this.method_25399()) {
                focusedName = entry.getKey();
                cursor = entry.getValue().method_1881();
                break;
            }
        }
        super.method_41843();
        // When nothing was focused, focusedName stays null and the HashMap lookup yields null, so
        // no focus is restored.
        class_342 focused = fields.get(focusedName);
        if (focused != null) {
            this.method_25395(focused);
            // The cursor is capped to the new text length, for example a saved cursor of 10 on a
            // 4-character text gives 4.
            focused.method_1875(Math.min(cursor, focused.method_1882().length()));
            focused.method_1884(focused.method_1881());
        }
    }

    private void prepareList(int size, int rows) {
        this.listSize = size;
        this.listRows = rows;
        // Keeps the scroll within 0..size - rows. Size 20 with 14 rows allows 0..6, and size 3
        // with 3 rows allows only 0.
        this.listScroll = Math.max(0, Math.min(this.listScroll, Math.max(0, size - rows)));
    }

    private void addListNavigation(int x, int y, int width) {
        // Two equal halves with a 6-pixel gap between them.
        int half = (width - 6) / 2;
        AdminSimpleButton previous = new AdminSimpleButton(x, y, half, 18,
                class_2561.method_43470("< Anteriores"), button -> scrollList(-listRows), false);
        previous.field_22763 = listScroll > 0;
        this.method_37063(previous);
        AdminSimpleButton next = new AdminSimpleButton(x + half + 6, y, half, 18,
                class_2561.method_43470("Siguientes >"), button -> scrollList(listRows), false);
        // Next stays marked only while rows remain below. For example, scroll 6 with 14 rows and
        // size 20 gives 20 < 20, which is false.
        next.field_22763 = listScroll + listRows < listSize;
        this.method_37063(next);
    }

    private void scrollList(int delta) {
        // Pages by a full screen of rows, clamped to the last page. Scroll 0 with 14 rows and size
        // 20 moves to 6, not 14.
        int next = Math.max(0, Math.min(listScroll + delta, Math.max(0, listSize - listRows)));
        // Rebuilds only when the position actually changes, so scrolling at either end does
        // nothing.
        if (next != listScroll) {
            listScroll = next;
            method_41843();
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Repeats the list position and width formulas of initCamera and initTrack. Only the
        // horizontal position is checked, so any height over the list column counts.
        int x = (this.field_22789 - panelWidth()) / 2 + 16;
        int listWidth = Math.max(tab == Tab.CAMERA ? 150 : 156, Math.min(300, (panelWidth() - 32) * 42 / 100));
        if ((tab == Tab.CAMERA || tab == Tab.AUDIO || tab == Tab.SUBTITLE || tab == Tab.EVENT)
                && scrollY != 0.0 && mouseX >= x && mouseX < x + listWidth) {
            // Scrolling down (negative scrollY) moves one row forward, and the event is consumed.
            scrollList(scrollY < 0.0 ? 1 : -1);
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    private String trim(String value, int maxLength) {
        String text = value == null ? "" : value;
        // Keeps maxLength - 3 characters and adds "...". For example, maxLength 10 on a
        // 14-character text keeps 7, and a maxLength below 3 leaves only "...".
        return text.length() <= maxLength ? text : text.substring(0, Math.max(0, maxLength - 3)) + "...";
    }

    /**
     * Constant order sets the tab button order. The constant name goes into editorKey, and label,
     * longLabel and color feed the buttons and track headings.
     */
    private enum Tab {
        CAMERA("CAMARA", "Pista de camara", -7607809),
        AUDIO("AUDIO", "Pista de audio", -8585294),
        SUBTITLE("TEXTO", "Pista de titulos y subtitulos", -11930),
        EVENT("EVENTOS", "Pista de eventos del servidor", -23368),
        RECORD("GRABAR", "Grabacion libre", -38006),
        FILES("JSON", "Importar y exportar", -3426561);

        private final String label;
        private final String longLabel;
        private final int color;

        Tab(String label, String longLabel, int color) {
            this.label = label;
            this.longLabel = longLabel;
            this.color = color;
        }
    }

    /**
     * Pairs a cue with its position in the full cues list. Selection uses the filtered position,
     * while packets use globalIndex.
     */
    private record CueRef(int globalIndex, PlayTimeNetwork.CinematicCueEntry cue) {
    }
}
