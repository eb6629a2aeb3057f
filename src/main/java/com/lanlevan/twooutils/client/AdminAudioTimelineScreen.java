/*
 * Runs an in-game editor for one audio studio project: a preview box of timed text clips, an
 * inspector panel for editing fields, and a multi-lane timeline of text clips, markers, volume
 * points and cues drawn over the audio waveform. Mouse, scroll and key handlers change a private
 * copy of the project. Each change first stores a JSON snapshot for undo, then calls markDirty, so
 * the tick handler sends the project with action code 12 after 40 quiet ticks. Every widget is
 * rebuilt through rebuildAllWidgets whenever the selection or a toggled value changes, and the
 * inspector shows either project fields or the selected item's fields. Screen-space positions all
 * come from layout(), and time-to-pixel conversion depends on the shared viewStartMs and zoom
 * state.
 */
package com.lanlevan.twooutils.client;

import com.google.gson.Gson;
import com.lanlevan.twooutils.eventaudio.AudioStudioProject;
import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * Holds all editor state in fields shared by the input handlers and the render methods. Widgets
 * are rebuilt from that state rather than kept in sync with it one by one.
 */
public class AdminAudioTimelineScreen extends class_437 {
    private static final Gson GSON = new Gson();
    private static final int HEADER_HEIGHT = 48;
    private static final int TIMELINE_HEIGHT = 202;

    /**
     * Working copy of the project; it is replaced wholesale by undo, redo and import, so never
     * cache a reference to it across those calls.
     */
    private AudioStudioProject project;
    /**
     * Slot of this project on the server side, sent unchanged with every save and library action.
     */
    private final int projectIndex;
    /**
     * Starts empty, so the audio lane shows a waiting message until loadWaveform's asynchronous
     * result arrives.
     */
    private AudioWaveformCache.Waveform waveform = AudioWaveformCache.Waveform.empty();
    /**
     * Playhead time in milliseconds; new items are placed at its snapped value, and the preview
     * box shows the clips that span it.
     */
    private long playheadMs;
    /**
     * Left edge of the visible timeline window in milliseconds; clampView keeps it between 0 and
     * the project duration minus the visible span.
     */
    private long viewStartMs;
    /**
     * Timeline zoom factor, kept between 1 and 64 by the scroll handler; the visible span is the
     * project duration divided by this.
     */
    private double zoom = 1.0D;
    /**
     * Current inspector target; the index points into the project list that matches the type and
     * is -1 when nothing is selected.
     */
    private Selection selection = Selection.none();
    /**
     * Set on mouse press when an item is hit and cleared on release; while it is not NONE, drag
     * events edit the project instead of going to widgets.
     */
    private DragMode dragMode = DragMode.NONE;
    /**
     * Clip start, clip duration and mouse x recorded at press time, so each drag step is computed
     * from the original values and not added up step by step.
     */
    private long dragOriginalStart;
    private long dragOriginalDuration;
    private double dragAnchorX;
    /**
     * True between a press on an item and the first drag step, telling the drag handler to take
     * one undo snapshot.
     */
    private boolean dragUndoPending;

    /**
     * Set by markDirty and cleared once a save is sent; autosaveTicks counts ticks since the last
     * edit.
     */
    private boolean dirty;
    private int autosaveTicks;
    /**
     * Last status message, drawn at the bottom left of the screen.
     */
    private String status = "";
    /**
     * Undo and redo stacks hold whole-project JSON strings, so later edits to the live project
     * cannot change a stored snapshot; undo holds at most 50 entries.
     */
    private final Deque<String> undo = new ArrayDeque<>();
    private final Deque<String> redo = new ArrayDeque<>();
    /**
     * JSON of the clip copied with Ctrl+C or Ctrl+D; blank means nothing to paste.
     */
    private String copiedClip = "";

    /**
     * Inspector text fields. Only the set that matches the current selection is non-null after
     * each rebuild, and code reading them relies on that.
     */
    private class_342 projectNameBox;
    private class_342 durationBox;
    private class_342 fadeInBox;
    private class_342 fadeOutBox;
    private class_342 snapBox;
    private class_342 textBox;
    private class_342 startBox;
    private class_342 lengthBox;
    private class_342 xBox;
    private class_342 yBox;
    private class_342 scaleBox;
    private class_342 auxNameBox;
    private class_342 auxTimeBox;
    private class_342 auxValueBox;

    /**
     * Works on a copy of the given project, so edits here only reach the caller's object through
     * the network save.
     */
    public AdminAudioTimelineScreen(AudioStudioProject project, int projectIndex) {
        super(class_2561.method_43471("twooutils.audio_editor.title"));
        this.project = project.copy();
        this.projectIndex = projectIndex;
    }

    /**
     * Builds every widget for the current selection and is called again by rebuildAllWidgets on
     * each change. The header button row comes first, then either project fields (no selection) or
     * item fields, then the timeline tool row.
     */
    @Override
    protected void method_25426() {
        // All fields are reset first because a rebuild only recreates the set for the current
        // selection; stale references would let saveNow or exportJson apply project fields while
        // an item is selected.
        projectNameBox = null;
        durationBox = null;
        fadeInBox = null;
        fadeOutBox = null;
        snapBox = null;
        textBox = null;
        startBox = null;
        lengthBox = null;
        xBox = null;
        yBox = null;
        scaleBox = null;
        auxNameBox = null;
        auxTimeBox = null;
        auxValueBox = null;

        int y = 30;
        int x = 20;
        // Nine header buttons share the width left after 80 px of margins, with at least 36 px
        // each; at a width of 440 that is (440 - 80) / 9 = 40 px with a 45 px step.
        int buttonW = Math.max(36, (field_22789 - 80) / 9);
        int gap = buttonW + 5;
        addButton(x, y, buttonW, "twooutils.audio_editor.save", false, this::saveNow);
        addButton(x + gap, y, buttonW, "twooutils.audio_editor.undo", false, this::undo);
        addButton(x + gap * 2, y, buttonW, "twooutils.audio_editor.redo", false, this::redo);
        addButton(x + gap * 3, y, buttonW, "twooutils.audio_editor.play", false, this::togglePreview);
        addButton(x + gap * 4, y, buttonW, "twooutils.audio_editor.stop", true, this::stopPreview);
        addButton(x + gap * 5, y, buttonW, "twooutils.audio_editor.export", false, this::exportJson);
        addButton(x + gap * 6, y, buttonW, "twooutils.audio_editor.import", false, this::importJson);
        addButton(x + gap * 7, y, buttonW, "twooutils.common.back", false, this::returnToLibrary);
        addButton(x + gap * 8, y, buttonW, "twooutils.common.close", true, this::method_25419);
        EditorLayout layout = layout();
        int inspectorX = layout.inspectorX + 12;
        int inspectorW = Math.max(132, layout.right - inspectorX - 12);
        int fieldY = layout.previewY + 30;
        // Project-level fields exist only with no selection, which is why applyProjectFields and
        // saveNow check projectNameBox for null.
        if (selection.type == SelectionType.NONE) {
            projectNameBox = field(inspectorX, fieldY, inspectorW, 64, project.name, "twooutils.audio_studio.name");
            durationBox = field(inspectorX, fieldY + 36, inspectorW / 2 - 4, 16, AudioStudioTime.format(project.durationMs), "twooutils.audio_studio.duration");
            fadeInBox = field(inspectorX + inspectorW / 2 + 4, fieldY + 36, inspectorW / 2 - 4, 16, AudioStudioTime.format(project.fadeInMs), "twooutils.audio_editor.fade_in");
            fadeOutBox = field(inspectorX, fieldY + 72, inspectorW / 2 - 4, 16, AudioStudioTime.format(project.fadeOutMs), "twooutils.audio_editor.fade_out");
            snapBox = field(inspectorX + inspectorW / 2 + 4, fieldY + 72, inspectorW / 2 - 4, 8, String.valueOf(project.snapMs), "twooutils.audio_editor.snap");
            // Allows at most five digits while typing; parseInt later clamps the value to 0–10000.
            snapBox.method_1890(value -> value.isEmpty() || value.matches("\\d{0,5}"));
            addButton(inspectorX, fieldY + 100, inspectorW / 2 - 4, project.loop ? "twooutils.audio_editor.loop_on" : "twooutils.audio_editor.loop_off", false, this::toggleLoop);
            addButton(inspectorX + inspectorW / 2 + 4, fieldY + 100, inspectorW / 2 - 4, "twooutils.audio_editor.apply_project", false, this::applyProjectFields);
        }

        // The tool row sits 29 px above the timeline and splits the timeline width into five
        // buttons of at least 74 px, with 6 px gaps.
        int toolY = layout.timelineY - 29;
        int toolW = Math.max(74, (layout.right - layout.timelineX - 36) / 5);
        addButton(layout.timelineX, toolY, toolW, "twooutils.audio_editor.add_text", false, this::addText);
        addButton(layout.timelineX + toolW + 6, toolY, toolW, "twooutils.audio_editor.add_marker", false, this::addMarker);
        addButton(layout.timelineX + (toolW + 6) * 2, toolY, toolW, "twooutils.audio_editor.add_volume", false, this::addVolumePoint);
        addButton(layout.timelineX + (toolW + 6) * 3, toolY, toolW, "twooutils.audio_editor.add_cue", false, this::addCue);
        // The delete button takes whatever width remains to the right edge, with a floor of 60 px.
        addButton(layout.timelineX + (toolW + 6) * 4, toolY, Math.max(60, layout.right - (layout.timelineX + (toolW + 6) * 4)), "twooutils.audio_editor.delete", true, this::deleteSelection);
        buildSelectionFields(layout);
        // Runs on every rebuild, so each selection change or undo starts a new waveform analysis
        // of the current audio URL.
        loadWaveform();
    }

    /**
     * Adds the inspector fields for the selected item below the inspector title. The index bounds
     * checks skip any selection whose index no longer fits its list.
     */
    private void buildSelectionFields(EditorLayout layout) {
        if (selection.type == SelectionType.NONE || selection.index < 0) {
            return;
        }
        int inspectorX = layout.inspectorX + 12;
        int inspectorW = Math.max(132, layout.right - inspectorX - 12);
        int y = layout.previewY + 30;
        // Text clips get the full field set plus toggle buttons whose labels show the clip's
        // current state, so each toggle must rebuild to update its label.
        if (selection.type == SelectionType.TEXT && selection.index < project.textClips.size()) {
            AudioStudioProject.TextClip clip = project.textClips.get(selection.index);
            textBox = field(inspectorX, y, inspectorW, 512, clip.text, "twooutils.audio_editor.text");
            startBox = field(inspectorX, y + 27, inspectorW / 2 - 4, 16, AudioStudioTime.format(clip.startMs), "twooutils.audio_editor.start");
            lengthBox = field(inspectorX + inspectorW / 2 + 4, y + 27, inspectorW / 2 - 4, 16, AudioStudioTime.format(clip.durationMs), "twooutils.audio_editor.length");
            xBox = field(inspectorX, y + 54, inspectorW / 3 - 4, 8, decimal(clip.x), "twooutils.audio_editor.x");
            yBox = field(inspectorX + inspectorW / 3 + 2, y + 54, inspectorW / 3 - 4, 8, decimal(clip.y), "twooutils.audio_editor.y");
            scaleBox = field(inspectorX + inspectorW * 2 / 3 + 4, y + 54, inspectorW / 3 - 4, 8, decimal(clip.scale), "twooutils.audio_editor.scale");
            addButton(inspectorX, y + 80, inspectorW / 2 - 4, "twooutils.audio_editor.apply_clip", false, this::applyTextFields);
            addButton(inspectorX + inspectorW / 2 + 4, y + 80, inspectorW / 2 - 4, clip.reactive ? "twooutils.audio_editor.reactive_on" : "twooutils.audio_editor.reactive_off", false, this::toggleReactive);
            addButton(inspectorX, y + 106, inspectorW / 2 - 4, "FADE".equals(clip.inAnimation) ? "twooutils.audio_editor.fade_in_on" : "twooutils.audio_editor.fade_in_off", false, this::cycleInAnimation);
            addButton(inspectorX + inspectorW / 2 + 4, y + 106, inspectorW / 2 - 4, "FADE".equals(clip.outAnimation) ? "twooutils.audio_editor.fade_out_on" : "twooutils.audio_editor.fade_out_off", false, this::cycleOutAnimation);
            addButton(inspectorX, y + 132, inspectorW / 2 - 4, clip.track == 2 ? "twooutils.audio_editor.track_2" : "twooutils.audio_editor.track_1", false, this::toggleTextTrack);
            addButton(inspectorX + inspectorW / 2 + 4, y + 132, inspectorW / 2 - 4, clip.editorHidden ? "twooutils.audio_editor.editor_hidden" : "twooutils.audio_editor.editor_visible", false, this::toggleEditorHidden);
            addButton(inspectorX, y + 158, inspectorW / 2 - 4, languageKey(clip.language), false, this::cycleTextLanguage);
            // Text selections put their own back button in the last row, which is why the shared
            // back button below is skipped for TEXT.
            addButton(inspectorX + inspectorW / 2 + 4, y + 158, inspectorW / 2 - 4, "twooutils.common.back", false, () -> {
                selection = Selection.none();
                rebuildAllWidgets();
            });
        } else if (selection.type == SelectionType.MARKER && selection.index < project.markers.size()) {
            AudioStudioProject.Marker marker = project.markers.get(selection.index);
            auxNameBox = field(inspectorX, y, inspectorW, 64, marker.name, "twooutils.audio_editor.marker_name");
            auxTimeBox = field(inspectorX, y + 36, inspectorW, 16, AudioStudioTime.format(marker.atMs), "twooutils.audio_editor.time");
            addButton(inspectorX, y + 66, inspectorW, "twooutils.audio_editor.apply_marker", false, this::applyAuxFields);
        } else if (selection.type == SelectionType.VOLUME && selection.index < project.volumePoints.size()) {
            AudioStudioProject.VolumePoint point = project.volumePoints.get(selection.index);
            auxTimeBox = field(inspectorX, y, inspectorW / 2 - 4, 16, AudioStudioTime.format(point.atMs), "twooutils.audio_editor.time");
            // Volume accepts up to three digits while typing; applyAuxFields clamps it to 0–100,
            // so "150" is stored as 100.
            auxValueBox = field(inspectorX + inspectorW / 2 + 4, y, inspectorW / 2 - 4, 3, String.valueOf(point.volume), "twooutils.audio_editor.volume");
            auxValueBox.method_1890(value -> value.isEmpty() || value.matches("\\d{0,3}"));
            addButton(inspectorX, y + 31, inspectorW, "twooutils.audio_editor.apply_volume", false, this::applyAuxFields);
        } else if (selection.type == SelectionType.CUE && selection.index < project.cues.size()) {
            AudioStudioProject.Cue cue = project.cues.get(selection.index);
            auxNameBox = field(inspectorX, y, inspectorW / 2 - 4, 24, cue.type, "twooutils.audio_editor.cue_type");
            auxTimeBox = field(inspectorX + inspectorW / 2 + 4, y, inspectorW / 2 - 4, 16, AudioStudioTime.format(cue.atMs), "twooutils.audio_editor.time");
            auxValueBox = field(inspectorX, y + 36, inspectorW, 512, cue.payload, "twooutils.audio_editor.payload");
            addButton(inspectorX, y + 66, inspectorW, "twooutils.audio_editor.apply_cue", false, this::applyAuxFields);
        }
        // Marker, volume and cue inspectors share this button; it clears the selection and
        // rebuilds, so the project fields come back.
        if (selection.type != SelectionType.TEXT) {
            addButton(inspectorX, y + 162, inspectorW, "twooutils.audio_editor.back_project", false, () -> {
                selection = Selection.none();
                rebuildAllWidgets();
            });
        }
    }

    /**
     * Called once per tick. It counts toward autosave and, while a preview is playing, moves the
     * playhead with the playback position.
     */
    @Override
    public void method_25393() {
        tickBox(projectNameBox); tickBox(durationBox); tickBox(fadeInBox); tickBox(fadeOutBox); tickBox(snapBox);
        tickBox(textBox); tickBox(startBox); tickBox(lengthBox); tickBox(xBox); tickBox(yBox); tickBox(scaleBox);
        tickBox(auxNameBox); tickBox(auxTimeBox); tickBox(auxValueBox);
        // markDirty resets the counter, so the save goes out 40 ticks after the last edit rather
        // than 40 ticks after the first one.
        if (dirty && ++autosaveTicks >= 40) {
            autosaveTicks = 0;
            dirty = false;
            // Sends the same action code and data as saveNow but only sets the status, without
            // applying unsaved project text fields.
            PlayTimeNetwork.sendAdminAudioStudioAction(12, projectIndex, playheadMs, project);
            status = class_2561.method_43471("twooutils.audio_editor.autosaved").getString();
        }
        // A position above zero is taken to mean a preview is playing; the playhead follows it,
        // capped at the project duration, and the view scrolls to keep it shown.
        if (EventAudioClientManager.getStudioPositionMs() > 0L) {
            playheadMs = Math.min(project.durationMs, EventAudioClientManager.getStudioPositionMs());
            ensurePlayheadVisible();
        }
    }

    /**
     * Draws nothing here; the backdrop is painted by renderBackgroundGrid at the start of
     * method_25394.
     */
    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) { }

    /**
     * Paints back to front: backdrop, panel frames, preview, inspector labels, timeline, and
     * finally the superclass call, which draws the widgets on top.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        renderBackgroundGrid(graphics);
        EditorLayout layout = layout();
        renderShell(graphics, layout);
        renderPreview(graphics, layout);
        renderInspector(graphics, layout);
        renderTimeline(graphics, layout, mouseX, mouseY);
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Mouse press. Widgets get the event first, then the preview box (only while a text clip is
     * selected), then the timeline lanes from top to bottom; a timeline press that hits no item
     * moves the playhead.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (super.method_25402(mouseX, mouseY, button)) return true;
        EditorLayout layout = layout();
        // Clicking the preview moves the selected clip so its anchor sits at the click point,
        // stored as fractions of the box; a click at the box's centre gives x = 0.5 and y = 0.5.
        if (mouseX >= layout.previewX && mouseX <= layout.previewRight && mouseY >= layout.previewY && mouseY <= layout.previewBottom && selection.type == SelectionType.TEXT) {
            pushUndo();
            AudioStudioProject.TextClip clip = project.textClips.get(selection.index);
            clip.x = (float) ((mouseX - layout.previewX) / Math.max(1.0D, layout.previewRight - layout.previewX));
            clip.y = (float) ((mouseY - layout.previewY) / Math.max(1.0D, layout.previewBottom - layout.previewY));
            clip.sanitize(project.durationMs);
            markDirty();
            rebuildSelectionWidgets();
            return true;
        }
        // Presses outside the timeline rectangle are left unhandled so the superclass result
        // stands.
        if (mouseX < layout.timelineX || mouseX > layout.right || mouseY < layout.timelineY || mouseY > layout.timelineBottom) return false;
        long time = xToTime(mouseX, layout);
        // Lane y offsets here must match the ones in renderTimeline: text track 1 at +53, track 2
        // at +78, markers at +103, volume at +124, cues at +150.
        if (selectTextClipAt(mouseX, mouseY, layout, layout.timelineY + 53, 1)) return true;
        if (selectTextClipAt(mouseX, mouseY, layout, layout.timelineY + 78, 2)) return true;
        int markerY = layout.timelineY + 103;
        if (mouseY >= markerY && mouseY < markerY + 20) {
            for (int i = 0; i < project.markers.size(); i++) {
                if (Math.abs(mouseX - timeToX(project.markers.get(i).atMs, layout)) <= 5.0D) {
                    select(SelectionType.MARKER, i);
                    // The snapshot is taken on the first drag step, before the project changes, so
                    // a plain click keeps the history. Later drag steps add no undo entries, so a
                    // whole drag undoes as one step.
                    dragUndoPending = true;
                    dragMode = DragMode.POINT;
                    return true;
                }
            }
        }
        // A volume point is hit within 6 px horizontally and 7 px vertically of its square, using
        // the same height formula as renderVolume.
        int volumeY = layout.timelineY + 124;
        if (mouseY >= volumeY && mouseY < volumeY + 25) {
            for (int i = 0; i < project.volumePoints.size(); i++) {
                AudioStudioProject.VolumePoint point = project.volumePoints.get(i);
                int x = timeToX(point.atMs, layout);
                // The lane maps volume 0 to the lane's y + 22 and volume 100 to y + 3, using 0.19
                // px per volume unit.
                int y = volumeY + 22 - Math.round(point.volume * 0.19F);
                if (Math.abs(mouseX - x) <= 6.0D && Math.abs(mouseY - y) <= 7.0D) {
                    select(SelectionType.VOLUME, i);
                    dragUndoPending = true;
                    dragMode = DragMode.POINT;
                    return true;
                }
            }
        }
        int cueY = layout.timelineY + 150;
        if (mouseY >= cueY && mouseY < cueY + 22) {
            for (int i = 0; i < project.cues.size(); i++) {
                if (Math.abs(mouseX - timeToX(project.cues.get(i).atMs, layout)) <= 6.0D) {
                    select(SelectionType.CUE, i);
                    dragUndoPending = true;
                    dragMode = DragMode.POINT;
                    return true;
                }
            }
        }
        // Empty timeline space moves the playhead to the snapped time under the cursor and still
        // counts as handled.
        playheadMs = project.snap(time);
        return true;
    }

    /**
     * Hit-tests one 24 px text lane. On a hit it selects the clip and records the drag origin for
     * MOVE or RESIZE.
     */
    private boolean selectTextClipAt(double mouseX, double mouseY, EditorLayout layout, int laneY, int track) {
        if (mouseY < laneY || mouseY >= laneY + 24) return false;
        // Walks the list backwards because later clips are drawn over earlier ones, so the visible
        // top clip wins on overlap.
        for (int i = project.textClips.size() - 1; i >= 0; i--) {
            AudioStudioProject.TextClip clip = project.textClips.get(i);
            if (clip.track != track) continue;
            int start = timeToX(clip.startMs, layout);
            int end = timeToX(clip.startMs + clip.durationMs, layout);
            // Very short clips still get a 6 px hit area from their start.
            if (mouseX >= start && mouseX <= Math.max(start + 6, end)) {
                select(SelectionType.TEXT, i);
                dragUndoPending = true;
                // A press within 5 px of the clip's end edge resizes; anywhere else on the clip
                // moves it.
                dragMode = Math.abs(mouseX - end) <= 5.0D ? DragMode.RESIZE : DragMode.MOVE;
                dragOriginalStart = clip.startMs;
                dragOriginalDuration = clip.durationMs;
                dragAnchorX = mouseX;
                return true;
            }
        }
        return false;
    }

    /**
     * Mouse drag. POINT mode moves a marker, cue or volume point directly to the snapped time
     * under the cursor, and MOVE or RESIZE shift a text clip by the pixel offset from the press
     * point.
     */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // With no drag in progress, drags go to the widgets, for example to move a text cursor.
        if (dragMode == DragMode.NONE) return super.method_25403(mouseX, mouseY, button, dragX, dragY);
        if (dragUndoPending) {
            dragUndoPending = false;
            pushUndo();
        }
        EditorLayout layout = layout();
        if (dragMode == DragMode.POINT) {
            long time = project.snap(xToTime(mouseX, layout));
            if (selection.type == SelectionType.MARKER) {
                project.markers.get(selection.index).atMs = time;
            } else if (selection.type == SelectionType.CUE) {
                project.cues.get(selection.index).atMs = time;
            } else if (selection.type == SelectionType.VOLUME) {
                AudioStudioProject.VolumePoint point = project.volumePoints.get(selection.index);
                point.atMs = time;
                int volumeY = layout.timelineY + 124;
                // Inverts the lane height formula: a cursor at the lane's y + 12.5 gives 9.5 /
                // 0.19 = 50, and the result is clamped to 0–100.
                point.volume = Math.max(0, Math.min(100, Math.round(((float) (volumeY + 22) - (float) mouseY) / 0.19F)));
            }
            project.sanitize();
            markDirty();
            return true;
        }
        // Only text clip drags remain past this point; any other selection ends here unhandled.
        if (selection.type != SelectionType.TEXT) return false;
        AudioStudioProject.TextClip clip = project.textClips.get(selection.index);
        // Converts the pixel offset into milliseconds at the current zoom; with a 45000 ms view
        // over 690 px, moving 10 px gives about 652 ms.
        long deltaMs = Math.round((mouseX - dragAnchorX) * viewDurationMs() / Math.max(1.0D, layout.right - layout.timelineX));
        if (dragMode == DragMode.MOVE) {
            // The snapped start is clamped so the clip stays between 0 and the project end.
            clip.startMs = project.snap(dragOriginalStart + deltaMs);
            clip.startMs = Math.max(0L, Math.min(project.durationMs - clip.durationMs, clip.startMs));
        } else {
            // Resizing keeps at least 100 ms and never runs past the project end.
            clip.durationMs = Math.max(100L, project.snap(dragOriginalDuration + deltaMs));
            clip.durationMs = Math.min(project.durationMs - clip.startMs, clip.durationMs);
        }
        markDirty();
        return true;
    }

    /**
     * Mouse release. It ends a drag and rebuilds the widgets so inspector fields, built when the
     * item was selected, show the dragged values.
     */
    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (dragMode != DragMode.NONE) {
            dragMode = DragMode.NONE;
            dragUndoPending = false;
            rebuildSelectionWidgets();
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    /**
     * Scroll inside the timeline's vertical band pans the view, or zooms it while the control
     * modifier checked by method_25441 is held; scrolls elsewhere go to the superclass.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        EditorLayout layout = layout();
        if (mouseY < layout.timelineY || mouseY > layout.timelineBottom) {
            return super.method_25401(mouseX, mouseY, scrollX, scrollY);
        }
        if (method_25441()) {
            long anchorMs = xToTime(mouseX, layout);
            double oldZoom = zoom;
            // Each scroll step multiplies the zoom by 1.35 (scroll up) or 0.74 (scroll down),
            // within 1 to 64.
            zoom = Math.max(1.0D, Math.min(64.0D, zoom * (scrollY > 0.0D ? 1.35D : 0.74D)));
            double relative = (mouseX - layout.timelineX) / Math.max(1.0D, layout.right - layout.timelineX);
            // Keeps the time under the cursor fixed: with the cursor a quarter across, a new 45000
            // ms view and an anchor at 30000 ms, the view starts at 30000 - 11250 = 18750.
            viewStartMs = Math.round(anchorMs - relative * viewDurationMs());
            clampView();
            status = tr("twooutils.audio_editor.zoom") + " " + Math.round(zoom * 100.0D) + "%";
            // Reports unhandled when the zoom was already at a limit and did not change.
            return oldZoom != zoom;
        }
        // Each scroll unit pans 12% of the visible span; a positive scroll moves toward earlier
        // times.
        viewStartMs -= Math.round(scrollY * viewDurationMs() * 0.12D);
        clampView();
        return true;
    }

    /**
     * Keyboard shortcuts for undo, redo, copy, paste, duplicate, delete, play, new text and new
     * marker; unmatched keys fall through to the superclass.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // While a text field has focus every key goes to it, so typing letters or Backspace never
        // fires these shortcuts.
        if (method_25399() instanceof class_342) return super.method_25404(keyCode, scanCode, modifiers);
        if (method_25441() && keyCode == GLFW.GLFW_KEY_Z) { undo(); return true; }
        if (method_25441() && keyCode == GLFW.GLFW_KEY_Y) { redo(); return true; }
        if (method_25441() && keyCode == GLFW.GLFW_KEY_C && selection.type == SelectionType.TEXT) {
            copiedClip = GSON.toJson(project.textClips.get(selection.index));
            status = tr("twooutils.audio_editor.copied");
            return true;
        }
        // Paste works with any selection or none; duplicate requires a selected text clip.
        if (method_25441() && keyCode == GLFW.GLFW_KEY_V && !copiedClip.isBlank()) { pasteTextClip(); return true; }
        if (method_25441() && keyCode == GLFW.GLFW_KEY_D && selection.type == SelectionType.TEXT) { duplicateTextClip(); return true; }
        if (keyCode == GLFW.GLFW_KEY_DELETE || keyCode == GLFW.GLFW_KEY_BACKSPACE) { deleteSelection(); return true; }
        if (keyCode == GLFW.GLFW_KEY_SPACE) { togglePreview(); return true; }
        if (keyCode == GLFW.GLFW_KEY_T) { addText(); return true; }
        if (keyCode == GLFW.GLFW_KEY_M) { addMarker(); return true; }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Closing always saves first and stops any local preview, so leaving the screen never discards
     * edits.
     */
    @Override
    public void method_25419() {
        saveNow();
        EventAudioClientManager.stopStudioPreview();
        super.method_25419();
    }

    @Override
    public boolean method_25421() { return false; }

    /**
     * Fills the whole screen with the shared admin backdrop before anything else is drawn.
     */
    private void renderBackgroundGrid(class_332 graphics) {
        AdminModuleVisuals.renderBackdrop(graphics, field_22789, field_22790, -6768943, 91);
    }

    /**
     * Draws the outer panel, the three section frames, the title, the name and time subtitle, the
     * divider and the status line.
     */
    private void renderShell(class_332 graphics, EditorLayout layout) {
        AdminModuleVisuals.renderPanel(graphics, 8, 8, field_22789 - 16, field_22790 - 16, -6768943, -6768943, 50);
        AdminModuleVisuals.renderSection(graphics, layout.previewX - 7, layout.previewY - 8, layout.previewRight - layout.previewX + 14, layout.previewBottom - layout.previewY + 16, -6768943);
        AdminModuleVisuals.renderSection(graphics, layout.inspectorX - 7, layout.previewY - 8, layout.right - layout.inspectorX + 14, layout.previewBottom - layout.previewY + 16, -3623286);
        AdminModuleVisuals.renderSection(graphics, 14, layout.timelineY - 35, layout.right, layout.timelineBottom - layout.timelineY + 39, -6768943);
        class_2561 title = class_2561.method_43471("twooutils.audio_editor.title");
        graphics.method_51439(field_22793, title, 22, 13, -986638, false);
        String subtitle = project.name + "  |  " + AudioStudioTime.format(playheadMs) + " / " + AudioStudioTime.format(project.durationMs);
        // The subtitle is cut to the width left after the title and 70 px of padding, then
        // right-aligned 22 px from the screen edge.
        subtitle = field_22793.method_27523(subtitle, Math.max(1, field_22789 - field_22793.method_27525(title) - 70));
        graphics.method_51433(field_22793, subtitle, field_22789 - 22 - field_22793.method_1727(subtitle), 13, -4538170, false);
        graphics.method_25294(layout.inspectorX - 2, layout.previewY, layout.inspectorX, layout.timelineY - 34, -4538170);
        if (!status.isBlank()) {
            graphics.method_51433(field_22793, status, 22, field_22790 - 18, -7228518, false);
        }
    }

    /**
     * Draws the preview box with a 24 px grid and, at the playhead time, each text clip that is
     * currently on, at its fractional position, scale and fade alpha.
     */
    private void renderPreview(class_332 graphics, EditorLayout layout) {
        graphics.method_25294(layout.previewX, layout.previewY, layout.previewRight, layout.previewBottom, -16579060);
        graphics.method_25294(layout.previewX + 1, layout.previewY + 1, layout.previewRight - 1, layout.previewBottom - 1, -15919324);
        int centerX = (layout.previewX + layout.previewRight) / 2;
        int centerY = (layout.previewY + layout.previewBottom) / 2;
        for (int x = layout.previewX; x < layout.previewRight; x += 24) graphics.method_25294(x, layout.previewY, x + 1, layout.previewBottom, 304793855);
        for (int y = layout.previewY; y < layout.previewBottom; y += 24) graphics.method_25294(layout.previewX, y, layout.previewRight, y + 1, 304793855);
        graphics.method_27534(field_22793, class_2561.method_43471("twooutils.audio_editor.preview"), centerX, layout.previewY + 9, -9381129);
        for (int i = 0; i < project.textClips.size(); i++) {
            AudioStudioProject.TextClip clip = project.textClips.get(i);
            boolean selected = selection.type == SelectionType.TEXT && selection.index == i;
            // A clip is drawn only when the playhead lies in its start-inclusive, end-exclusive
            // span and its text is not blank. The selected clip is shown whatever its language,
            // while editor-hidden clips never show.
            if ((!selected && !clip.isVisibleForLanguage(EventAudioClientManager.getClientLanguage())) || clip.editorHidden || playheadMs < clip.startMs || playheadMs >= clip.startMs + clip.durationMs || clip.text.isBlank()) continue;
            long local = playheadMs - clip.startMs;
            long remaining = clip.durationMs - local;
            float animationAlpha = textAnimationAlpha(clip, local, remaining);
            int x = layout.previewX + Math.round(clip.x * (layout.previewRight - layout.previewX));
            int y = layout.previewY + Math.round(clip.y * (layout.previewBottom - layout.previewY));
            // Reactive clips pulse their scale by ±5% on a sine of the playhead time, one cycle
            // per about 471 ms.
            float reactive = clip.reactive ? 1.0F + 0.05F * (float) Math.sin(playheadMs / 75.0D) : 1.0F;
            // The drawn scale is kept to 0.5–2.0 even though the scale field accepts values up to
            // 4.0.
            float scale = Math.max(0.5F, Math.min(2.0F, clip.scale * reactive));
            int width = field_22793.method_1727(clip.text);
            int color = selected ? -11930 : clip.color;
            graphics.method_51448().method_22903();
            // Depth grows with layer and track so higher layers draw over lower ones.
            graphics.method_51448().method_46416(x, y, 20.0F + clip.layer * 2.0F + clip.track);
            graphics.method_51448().method_22905(scale, scale, 1.0F);
            // The background and text are centred on the clip's anchor, and both take the same
            // fade alpha.
            graphics.method_25294(-width / 2 - 5, -3, width / 2 + 5, 9 + 3, withAlpha(clip.background, animationAlpha));
            graphics.method_51433(field_22793, clip.text, -width / 2, 0, withAlpha(color, animationAlpha), true);
            graphics.method_51448().method_22909();
        }
        graphics.method_27534(field_22793, class_2561.method_43471("twooutils.audio_editor.preview_hint"), centerX, layout.previewBottom - 15, -8613216);
    }

    /**
     * Labels the inspector; for marker, volume and cue selections it adds the type name and a drag
     * hint below the fields.
     */
    private void renderInspector(class_332 graphics, EditorLayout layout) {
        int x = layout.inspectorX + 12;
        int y = layout.previewY + 10;
        graphics.method_51439(field_22793, class_2561.method_43471("twooutils.audio_editor.inspector"), x, y, -3754612, false);
        if (selection.type == SelectionType.TEXT) {
            graphics.method_51439(field_22793, class_2561.method_43471("twooutils.audio_editor.selected_text"), x + 72, y, -6768943, false);
        } else if (selection.type != SelectionType.NONE) {
            graphics.method_51433(field_22793, tr("twooutils.audio_editor.selection") + ": " + selection.type.name(), x, y + 150, -6768943, false);
            graphics.method_51439(field_22793, class_2561.method_43471("twooutils.audio_editor.timeline_drag_hint"), x, y + 169, -4538170, false);
        }
    }

    /**
     * Draws the timeline frame, the ruler, each lane's background and content, and finally the
     * playhead line with a small cap at its top.
     */
    private void renderTimeline(class_332 graphics, EditorLayout layout, int mouseX, int mouseY) {
        graphics.method_25294(20, layout.timelineY - 2, layout.right, layout.timelineBottom, -16248806);
        graphics.method_25294(22, layout.timelineY, layout.right - 2, layout.timelineBottom - 2, -15589845);
        renderRuler(graphics, layout);
        int waveformY = layout.timelineY + 24;
        renderTrackBackground(graphics, layout, waveformY, 28, "AUDIO", -12335128);
        renderWaveform(graphics, layout, waveformY, 28);
        renderTrackBackground(graphics, layout, layout.timelineY + 53, 24, "TEXT 1", -5214977);
        renderTextTrack(graphics, layout, layout.timelineY + 53, 1);
        renderTrackBackground(graphics, layout, layout.timelineY + 78, 24, "TEXT 2", -34617);
        renderTextTrack(graphics, layout, layout.timelineY + 78, 2);
        renderTrackBackground(graphics, layout, layout.timelineY + 103, 20, "MARK", -11930);
        renderMarkers(graphics, layout, layout.timelineY + 103);
        renderTrackBackground(graphics, layout, layout.timelineY + 124, 25, "VOL", -8781905);
        renderVolume(graphics, layout, layout.timelineY + 124);
        renderTrackBackground(graphics, layout, layout.timelineY + 150, 22, "CUE", -33902);
        renderCues(graphics, layout, layout.timelineY + 150);
        // The playhead is drawn after all lanes so it sits on top of them, spanning the 173 px of
        // lanes.
        int playheadX = timeToX(playheadMs, layout);
        graphics.method_25294(playheadX, layout.timelineY, playheadX + 1, layout.timelineY + 173, -45688);
        graphics.method_25294(playheadX - 3, layout.timelineY, playheadX + 4, layout.timelineY + 4, -45688);
    }

    /**
     * Draws ticks and short time labels from the first step multiple at or before the view start
     * up to its end.
     */
    private void renderRuler(class_332 graphics, EditorLayout layout) {
        long visible = viewDurationMs();
        long major = chooseRulerStep(visible);
        // Floors the first tick to a multiple of the step, so labels stay on round times while
        // panning; 12340 with a 5000 step starts at 10000.
        long start = viewStartMs / major * major;
        for (long time = start; time <= viewStartMs + visible; time += major) {
            int x = timeToX(time, layout);
            graphics.method_25294(x, layout.timelineY + 10, x + 1, layout.timelineY + 22, -11243133);
            String label = AudioStudioTime.formatShort(time);
            // Labels are shifted left so they never spill past the right edge.
            int labelX = Math.max(layout.timelineX, Math.min(x + 3, layout.right - field_22793.method_1727(label) - 4));
            graphics.method_51433(field_22793, label, labelX, layout.timelineY + 5, -7427656, false);
        }
    }

    /**
     * Paints a lane: a dark label column, the lane body, a 3 px coloured stripe and the lane name
     * centred vertically.
     */
    private void renderTrackBackground(class_332 graphics, EditorLayout layout, int y, int height, String label, int color) {
        graphics.method_25294(22, y, layout.timelineX - 4, y + height - 1, -16116705);
        graphics.method_25294(layout.timelineX, y, layout.right - 2, y + height - 1, -15919327);
        graphics.method_25294(22, y, 25, y + height - 1, color);
        graphics.method_51433(field_22793, label, 30, y + Math.max(4, (height - 9) / 2), color, false);
    }

    /**
     * Draws one bar every 2 px, sized by the sample that matches the time under that pixel.
     */
    private void renderWaveform(class_332 graphics, EditorLayout layout, int y, int height) {
        float[] samples = waveform.samples();
        // An empty sample array means no analysis result yet, or a failed one, so only a message
        // is shown.
        if (samples.length == 0) {
            graphics.method_27534(field_22793, class_2561.method_43471("twooutils.audio_editor.waveform_wait"), (layout.timelineX + layout.right) / 2, y + 14, -10322548);
            return;
        }
        int centerY = y + height / 2;
        int width = layout.right - layout.timelineX;
        for (int px = 0; px < width; px += 2) {
            long time = xToTime(layout.timelineX + px, layout);
            // Samples are spread evenly over the project duration: with 1000 samples and 180000
            // ms, time 90000 reads index 500; the index is clamped into the array.
            int index = (int) Math.min(samples.length - 1L, Math.max(0L, time * samples.length / Math.max(1L, project.durationMs)));
            // The bar's half-height is the sample scaled by half the lane height minus 2 (12 px
            // for a 28 px lane), with at least 1 px so silence still shows a line.
            int amplitude = Math.max(1, Math.round(samples[index] * (height / 2 - 2)));
            graphics.method_25294(layout.timelineX + px, centerY - amplitude, layout.timelineX + px + 1, centerY + amplitude, -12335128);
        }
    }

    /**
     * Draws each clip of one track as a coloured block clipped to the visible area, with a
     * language tag, a hidden tag and a darker end strip that marks the resize handle.
     */
    private void renderTextTrack(class_332 graphics, EditorLayout layout, int y, int track) {
        for (int i = 0; i < project.textClips.size(); i++) {
            AudioStudioProject.TextClip clip = project.textClips.get(i);
            if (clip.track != track) continue;
            int startX = Math.max(layout.timelineX, timeToX(clip.startMs, layout));
            int endX = Math.min(layout.right - 2, timeToX(clip.startMs + clip.durationMs, layout));
            // Clips that lie wholly off-screen are skipped.
            if (endX < layout.timelineX || startX > layout.right) continue;
            // Colour order: selected first, then editor-hidden, then by track.
            int color = selection.type == SelectionType.TEXT && selection.index == i ? -11930 : clip.editorHidden ? -10129030 : track == 2 ? -2598242 : -7645734;
            graphics.method_25294(startX, y + 2, Math.max(startX + 5, endX), y + 22, color);
            graphics.method_25294(startX + 2, y + 4, Math.max(startX + 3, endX - 2), y + 20, clip.editorHidden ? -14670036 : -13360819);
            String language = "ALL".equals(clip.language) ? "*" : clip.language;
            String label = (clip.editorHidden ? "[H] " : "") + "[" + language + "] " + clip.text;
            // The label gets about one character per 6 px of block width, with at least 3
            // characters.
            graphics.method_51433(field_22793, trim(label, Math.max(3, (endX - startX) / 6)), startX + 5, y + 7, -726529, false);
            // This end strip matches the 5 px resize zone tested in selectTextClipAt.
            graphics.method_25294(Math.max(startX + 1, endX - 3), y + 2, Math.max(startX + 4, endX), y + 22, color);
        }
    }

    /**
     * Draws each visible marker as a flag and its name cut to 10 characters; the selected marker
     * turns white.
     */
    private void renderMarkers(class_332 graphics, EditorLayout layout, int y) {
        for (int i = 0; i < project.markers.size(); i++) {
            AudioStudioProject.Marker marker = project.markers.get(i);
            int x = timeToX(marker.atMs, layout);
            if (x < layout.timelineX || x > layout.right) continue;
            int color = selection.type == SelectionType.MARKER && selection.index == i ? 0xFFFFFFFF : marker.color;
            graphics.method_25294(x, y + 2, x + 2, y + 18, color);
            graphics.method_25294(x - 3, y + 2, x + 5, y + 5, color);
            graphics.method_51433(field_22793, trim(marker.name, 10), x + 5, y + 7, color, false);
        }
    }

    /**
     * Without points the lane shows a flat line at the project volume. With points it samples
     * volumeAt every 2 px, joins the samples with lines and then draws a square for each point.
     */
    private void renderVolume(class_332 graphics, EditorLayout layout, int y) {
        if (project.volumePoints.isEmpty()) {
            int line = y + 22 - Math.round(project.volume * 0.19F);
            graphics.method_25294(layout.timelineX, line, layout.right - 2, line + 1, -8781905);
            return;
        }
        int lastX = layout.timelineX;
        // volumeAt's result is scaled by 19 px here, while the point squares scale the stored
        // 0–100 volume by 0.19 px.
        int lastY = y + 22 - Math.round(project.volumeAt(viewStartMs) * 19.0F);
        for (int x = layout.timelineX; x < layout.right; x += 2) {
            long time = xToTime(x, layout);
            int py = y + 22 - Math.round(project.volumeAt(time) * 19.0F);
            drawLine(graphics, lastX, lastY, x, py, -8781905);
            lastX = x;
            lastY = py;
        }
        for (int i = 0; i < project.volumePoints.size(); i++) {
            AudioStudioProject.VolumePoint point = project.volumePoints.get(i);
            int x = timeToX(point.atMs, layout);
            int py = y + 22 - Math.round(point.volume * 0.19F);
            int color = selection.type == SelectionType.VOLUME && selection.index == i ? 0xFFFFFFFF : -8781905;
            graphics.method_25294(x - 3, py - 3, x + 4, py + 4, color);
        }
    }

    /**
     * Draws each visible cue as a bar labelled with the first three characters of its type.
     */
    private void renderCues(class_332 graphics, EditorLayout layout, int y) {
        for (int i = 0; i < project.cues.size(); i++) {
            AudioStudioProject.Cue cue = project.cues.get(i);
            int x = timeToX(cue.atMs, layout);
            if (x < layout.timelineX || x > layout.right) continue;
            int color = selection.type == SelectionType.CUE && selection.index == i ? 0xFFFFFFFF : -33902;
            graphics.method_25294(x - 4, y + 2, x + 5, y + 20, color);
            // Types shorter than three characters are shown whole rather than failing.
            graphics.method_51433(field_22793, cue.type.substring(0, Math.min(3, cue.type.length())), x + 7, y + 6, color, false);
        }
    }

    /**
     * Adds a 3-second text clip at the snapped playhead on the less crowded track, unless the
     * project already holds 96 clips.
     */
    private void addText() {
        if (project.textClips.size() >= 96) return;
        pushUndo();
        AudioStudioProject.TextClip clip = new AudioStudioProject.TextClip(project.snap(playheadMs), 3_000L, tr("twooutils.audio_editor.default_text"));
        // The track is picked before sanitizing, from how many existing clips on each track
        // overlap the new span.
        clip.track = availableTextTrack(clip.startMs, clip.durationMs);
        clip.sanitize(project.durationMs);
        project.textClips.add(clip);
        project.sanitize();
        // The index is looked up after sanitize instead of being assumed to be the last one, so
        // the selection follows the object wherever it sits in the list.
        select(SelectionType.TEXT, project.textClips.indexOf(clip));
        markDirty();
    }

    /**
     * Adds a marker at the snapped playhead, with a limit of 160 markers, and selects it; the same
     * pattern of limit, snapshot, add, sanitize, select and mark dirty repeats for volume points
     * and cues.
     */
    private void addMarker() {
        if (project.markers.size() >= 160) return;
        pushUndo();
        AudioStudioProject.Marker marker = new AudioStudioProject.Marker(project.snap(playheadMs), tr("twooutils.audio_editor.default_marker"), -11930);
        project.markers.add(marker);
        project.sanitize();
        select(SelectionType.MARKER, project.markers.indexOf(marker));
        markDirty();
    }

    private void addVolumePoint() {
        if (project.volumePoints.size() >= 160) return;
        pushUndo();
        // New volume points start at full volume (100).
        AudioStudioProject.VolumePoint point = new AudioStudioProject.VolumePoint(project.snap(playheadMs), 100);
        project.volumePoints.add(point);
        project.sanitize();
        select(SelectionType.VOLUME, project.volumePoints.indexOf(point));
        markDirty();
    }

    /**
     * New cues start with type BROADCAST and a translated default payload, with a limit of 96
     * cues.
     */
    private void addCue() {
        if (project.cues.size() >= 96) return;
        pushUndo();
        AudioStudioProject.Cue cue = new AudioStudioProject.Cue(project.snap(playheadMs), "BROADCAST", tr("twooutils.audio_editor.default_cue"));
        project.cues.add(cue);
        project.sanitize();
        select(SelectionType.CUE, project.cues.indexOf(cue));
        markDirty();
    }

    /**
     * Removes the selected item by index from its list; with nothing selected it does nothing and
     * pushes no snapshot.
     */
    private void deleteSelection() {
        if (selection.type == SelectionType.NONE) return;
        pushUndo();
        switch (selection.type) {
            case TEXT -> project.textClips.remove(selection.index);
            case MARKER -> project.markers.remove(selection.index);
            case VOLUME -> project.volumePoints.remove(selection.index);
            case CUE -> project.cues.remove(selection.index);
            default -> { }
        }
        // The selection is cleared because the removed index would otherwise point at a different
        // item or past the end.
        selection = Selection.none();
        markDirty();
        rebuildSelectionWidgets();
    }

    /**
     * Copies the project text fields into the project and then sanitizes it; it only runs while
     * those fields exist, that is, with no selection.
     */
    private void applyProjectFields() {
        if (projectNameBox == null) return;
        pushUndo();
        project.name = projectNameBox.method_1882();
        // Text that does not parse as a time keeps the current value, which is passed as the
        // fallback.
        project.durationMs = AudioStudioTime.parse(durationBox.method_1882(), project.durationMs);
        project.fadeInMs = AudioStudioTime.parse(fadeInBox.method_1882(), project.fadeInMs);
        project.fadeOutMs = AudioStudioTime.parse(fadeOutBox.method_1882(), project.fadeOutMs);
        // The snap value is clamped to 0–10000 ms; text that is not a number keeps the old value.
        project.snapMs = parseInt(snapBox.method_1882(), project.snapMs, 0, 10_000);
        project.sanitize();
        markDirty();
        status = tr("twooutils.audio_editor.project_updated");
    }

    /**
     * Writes the marker, volume or cue fields back to the selected item according to the selection
     * type, then rebuilds so the fields show the sanitized values.
     */
    private void applyAuxFields() {
        pushUndo();
        if (selection.type == SelectionType.MARKER) {
            AudioStudioProject.Marker marker = project.markers.get(selection.index);
            marker.name = auxNameBox.method_1882();
            marker.atMs = AudioStudioTime.parse(auxTimeBox.method_1882(), marker.atMs);
        } else if (selection.type == SelectionType.VOLUME) {
            AudioStudioProject.VolumePoint point = project.volumePoints.get(selection.index);
            point.atMs = AudioStudioTime.parse(auxTimeBox.method_1882(), point.atMs);
            point.volume = parseInt(auxValueBox.method_1882(), point.volume, 0, 100);
        } else if (selection.type == SelectionType.CUE) {
            AudioStudioProject.Cue cue = project.cues.get(selection.index);
            cue.type = auxNameBox.method_1882();
            cue.atMs = AudioStudioTime.parse(auxTimeBox.method_1882(), cue.atMs);
            cue.payload = auxValueBox.method_1882();
        }
        project.sanitize();
        markDirty();
        rebuildAllWidgets();
    }

    /**
     * Fade-in switches between FADE and NONE; any other stored value becomes FADE. Fade-out below
     * works the same way.
     */
    private void cycleInAnimation() {
        if (selection.type != SelectionType.TEXT) return;
        pushUndo();
        AudioStudioProject.TextClip clip = project.textClips.get(selection.index);
        clip.inAnimation = "FADE".equals(clip.inAnimation) ? "NONE" : "FADE";
        markDirty();
        rebuildAllWidgets();
    }

    private void cycleOutAnimation() {
        if (selection.type != SelectionType.TEXT) return;
        pushUndo();
        AudioStudioProject.TextClip clip = project.textClips.get(selection.index);
        clip.outAnimation = "FADE".equals(clip.outAnimation) ? "NONE" : "FADE";
        markDirty();
        rebuildAllWidgets();
    }

    /**
     * Cycles ES → EN → ALL → ES; any other value starts the cycle again at ES.
     */
    private void cycleTextLanguage() {
        if (selection.type != SelectionType.TEXT) return;
        pushUndo();
        AudioStudioProject.TextClip clip = project.textClips.get(selection.index);
        clip.language = switch (clip.language) {
            case "ES" -> "EN";
            case "EN" -> "ALL";
            default -> "ES";
        };
        markDirty();
        rebuildAllWidgets();
    }

    /**
     * Maps a language code to its button label key; unknown codes show the ALL label.
     */
    private String languageKey(String language) {
        return switch (language) {
            case "ES" -> "twooutils.audio_editor.language_es";
            case "EN" -> "twooutils.audio_editor.language_en";
            default -> "twooutils.audio_editor.language_all";
        };
    }

    /**
     * Reads every text clip field with a fallback of the current value, so an unparsable field
     * keeps its old value while the others still apply.
     */
    private void applyTextFields() {
        if (selection.type != SelectionType.TEXT) return;
        pushUndo();
        AudioStudioProject.TextClip clip = project.textClips.get(selection.index);
        clip.text = textBox.method_1882();
        clip.startMs = AudioStudioTime.parse(startBox.method_1882(), clip.startMs);
        clip.durationMs = AudioStudioTime.parse(lengthBox.method_1882(), clip.durationMs);
        clip.x = parseFloat(xBox.method_1882(), clip.x, 0.0F, 1.0F);
        clip.y = parseFloat(yBox.method_1882(), clip.y, 0.0F, 1.0F);
        clip.scale = parseFloat(scaleBox.method_1882(), clip.scale, 0.5F, 4.0F);
        // Sanitizing the clip with the project duration keeps it within the timeline before the
        // project itself is sanitized.
        clip.sanitize(project.durationMs);
        project.sanitize();
        markDirty();
        status = tr("twooutils.audio_editor.clip_updated");
    }

    /**
     * Toggles looping and rebuilds so the button label shows the new state; the other toggles
     * below follow the same pattern for the selected clip.
     */
    private void toggleLoop() {
        pushUndo();
        project.loop = !project.loop;
        markDirty();
        rebuildAllWidgets();
    }

    private void toggleReactive() {
        if (selection.type != SelectionType.TEXT) return;
        pushUndo();
        project.textClips.get(selection.index).reactive = !project.textClips.get(selection.index).reactive;
        markDirty();
        rebuildAllWidgets();
    }

    private void toggleTextTrack() {
        if (selection.type != SelectionType.TEXT) return;
        pushUndo();
        AudioStudioProject.TextClip clip = project.textClips.get(selection.index);
        clip.track = clip.track == 1 ? 2 : 1;
        markDirty();
        rebuildAllWidgets();
    }

    private void toggleEditorHidden() {
        if (selection.type != SelectionType.TEXT) return;
        pushUndo();
        AudioStudioProject.TextClip clip = project.textClips.get(selection.index);
        clip.editorHidden = !clip.editorHidden;
        markDirty();
        rebuildAllWidgets();
    }

    /**
     * Counts clips on each track whose spans overlap the given span and returns the track with
     * fewer, with ties going to track 1. One overlap on track 1 and none on track 2 gives track 2.
     */
    private int availableTextTrack(long startMs, long durationMs) {
        int firstCount = 0;
        int secondCount = 0;
        long endMs = startMs + durationMs;
        for (AudioStudioProject.TextClip clip : project.textClips) {
            // A half-open interval test, so a clip ending exactly where the new one starts does
            // not count as overlapping.
            if (startMs < clip.startMs + clip.durationMs && endMs > clip.startMs) {
                if (clip.track == 2) secondCount++;
                else firstCount++;
            }
        }
        return firstCount <= secondCount ? 1 : 2;
    }

    /**
     * A playback position above zero counts as playing, so the same key or button starts the
     * preview from the playhead or stops it.
     */
    private void togglePreview() {
        if (EventAudioClientManager.getStudioPositionMs() > 0L) {
            stopPreview();
        } else {
            EventAudioClientManager.previewStudioProject(project, playheadMs);
            status = tr("twooutils.audio_editor.local_preview");
        }
    }

    /**
     * Keeps the position where playback stopped as the new playhead, capped at the project
     * duration.
     */
    private void stopPreview() {
        playheadMs = Math.min(project.durationMs, EventAudioClientManager.getStudioPositionMs());
        EventAudioClientManager.stopStudioPreview();
        status = tr("twooutils.audio_editor.preview_stopped");
    }

    /**
     * Applies any open project fields, sends the whole project with action code 12 and clears the
     * dirty flag, so autosave will not send it again.
     */
    private void saveNow() {
        if (projectNameBox != null) applyProjectFields();
        PlayTimeNetwork.sendAdminAudioStudioAction(12, projectIndex, playheadMs, project);
        dirty = false;
        status = tr("twooutils.audio_editor.saved");
    }

    /**
     * Saves and stops the preview before sending action code 11 with the same project data.
     */
    private void returnToLibrary() {
        saveNow();
        EventAudioClientManager.stopStudioPreview();
        PlayTimeNetwork.sendAdminAudioStudioAction(11, projectIndex, playheadMs, project);
    }

    /**
     * Copies the project's JSON to the clipboard, applying open project fields first so the export
     * matches what is shown.
     */
    private void exportJson() {
        if (projectNameBox != null) applyProjectFields();
        field_22787.field_1774.method_1455(project.toJson());
        status = tr("twooutils.audio_editor.json_exported");
    }

    /**
     * Replaces the project with clipboard JSON that starts with "{". The current state is pushed
     * to undo first, so an import can be undone.
     */
    private void importJson() {
        String json = field_22787.field_1774.method_1460();
        AudioStudioProject imported = AudioStudioProject.fromJson(json);
        if (json == null || !json.trim().startsWith("{")) {
            status = tr("twooutils.audio_editor.json_invalid");
            return;
        }
        pushUndo();
        // Keeps the current project id so later saves still target this project.
        imported.id = project.id;
        project = imported;
        playheadMs = 0L;
        selection = Selection.none();
        markDirty();
        rebuildAllWidgets();
        // Audio may differ in the imported project, so the waveform is analysed again.
        loadWaveform();
        status = tr("twooutils.audio_editor.json_imported");
    }

    /**
     * Parses copiedClip and, if that works, adds it as a new clip at the snapped playhead and
     * selects it. Any runtime failure sets an invalid-clip status instead.
     */
    private void pasteTextClip() {
        try {
            // Parsing happens before pushUndo, so a failed paste leaves the undo history
            // unchanged.
            AudioStudioProject.TextClip clip = GSON.fromJson(copiedClip, AudioStudioProject.TextClip.class);
            pushUndo();
            // Each paste gets a fresh random id, so the copy is a separate clip from its source.
            clip.id = UUID.randomUUID().toString();
            clip.startMs = project.snap(playheadMs);
            clip.sanitize(project.durationMs);
            project.textClips.add(clip);
            project.sanitize();
            select(SelectionType.TEXT, project.textClips.indexOf(clip));
            markDirty();
        } catch (RuntimeException exception) {
            status = tr("twooutils.audio_editor.clip_invalid");
        }
    }

    /**
     * Copies the selected clip and pastes it starting where the original ends; the playhead moves
     * to that point and the clipboard keeps this clip.
     */
    private void duplicateTextClip() {
        if (selection.type != SelectionType.TEXT) return;
        copiedClip = GSON.toJson(project.textClips.get(selection.index));
        playheadMs = project.snap(project.textClips.get(selection.index).startMs + project.textClips.get(selection.index).durationMs);
        pasteTextClip();
    }

    /**
     * Stores the state before an edit. The oldest entries beyond 50 are dropped, and redo is
     * cleared because a new edit branches the history.
     */
    private void pushUndo() {
        undo.addLast(project.toJson());
        while (undo.size() > 50) undo.removeFirst();
        redo.clear();
    }

    /**
     * Moves the current state onto redo and restores the latest undo snapshot; the selection is
     * cleared because the indices may not match the restored lists.
     */
    private void undo() {
        if (undo.isEmpty()) return;
        redo.addLast(project.toJson());
        project = AudioStudioProject.fromJson(undo.removeLast());
        selection = Selection.none();
        markDirty();
        rebuildAllWidgets();
    }

    /**
     * Mirror of undo: the current state goes back onto undo before the latest redo snapshot is
     * restored.
     */
    private void redo() {
        if (redo.isEmpty()) return;
        undo.addLast(project.toJson());
        project = AudioStudioProject.fromJson(redo.removeLast());
        selection = Selection.none();
        markDirty();
        rebuildAllWidgets();
    }

    /**
     * Every selection change rebuilds the widgets, because the inspector fields depend on the
     * selection.
     */
    private void select(SelectionType type, int index) {
        selection = new Selection(type, index);
        rebuildAllWidgets();
    }

    private void rebuildSelectionWidgets() {
        rebuildAllWidgets();
    }

    /**
     * method_37067 runs before method_25426, which then adds every widget again from the current
     * state.
     */
    private void rebuildAllWidgets() {
        method_37067();
        method_25426();
    }

    private void loadWaveform() {
        String localizedAudioUrl = project.audioUrlForLanguage(EventAudioClientManager.getClientLanguage());
        // The analysis finishes asynchronously; its result is handed to field_22787.execute so the
        // fields are changed from that executor instead of the analysis callback.
        EventAudioClientManager.analyzeCachedAudio(localizedAudioUrl)
                .thenAccept(result -> field_22787.execute(() -> {
            waveform = result;
            // The measured length replaces the project duration only when the duration is exactly
            // 180000 ms or under 1000 ms, and that change counts as an edit.
            if (result.durationMs() > 0L && (project.durationMs == 180_000L || project.durationMs < 1_000L)) {
                project.durationMs = result.durationMs();
                // The duration field only exists while no timeline item is selected.
                if (durationBox != null) {
                    durationBox.method_1852(AudioStudioTime.format(project.durationMs));
                }
                markDirty();
            }
            status = result.samples().length == 0 ? tr("twooutils.audio_editor.waveform_missing") : tr("twooutils.audio_editor.waveform_ready");
        }));
    }

    /**
     * Marks unsaved changes and restarts the 40-tick autosave countdown.
     */
    private void markDirty() {
        dirty = true;
        autosaveTicks = 0;
    }

    /**
     * When the playhead leaves the visible window, the view jumps so the playhead sits a quarter
     * of the way in.
     */
    private void ensurePlayheadVisible() {
        if (playheadMs < viewStartMs || playheadMs > viewStartMs + viewDurationMs()) {
            viewStartMs = Math.max(0L, playheadMs - viewDurationMs() / 4L);
            clampView();
        }
    }

    /**
     * Keeps the view start at or above 0 and at or below the duration minus the visible span; when
     * the span covers the whole project, the start is 0.
     */
    private void clampView() {
        long duration = viewDurationMs();
        viewStartMs = Math.max(0L, Math.min(Math.max(0L, project.durationMs - duration), viewStartMs));
    }

    /**
     * Visible span is the duration divided by zoom, with at least 500 ms: 180000 ms at zoom 4
     * gives 45000 ms.
     */
    private long viewDurationMs() {
        return Math.max(500L, Math.round(project.durationMs / zoom));
    }

    /**
     * Maps a time linearly across the lane area: with the view at 0–45000 ms and 690 px of lane,
     * time 22500 lands at timelineX + 345. Times outside the view give x values outside the lane,
     * which callers filter or clip.
     */
    private int timeToX(long timeMs, EditorLayout layout) {
        double ratio = (double) (timeMs - viewStartMs) / Math.max(1L, viewDurationMs());
        return layout.timelineX + (int) Math.round(ratio * (layout.right - layout.timelineX));
    }

    /**
     * Inverse of timeToX, clamped to 0 through the project duration, so clicks beyond either edge
     * give the edge time.
     */
    private long xToTime(double mouseX, EditorLayout layout) {
        double ratio = (mouseX - layout.timelineX) / Math.max(1.0D, layout.right - layout.timelineX);
        return Math.max(0L, Math.min(project.durationMs, viewStartMs + Math.round(ratio * viewDurationMs())));
    }

    /**
     * Picks the smallest step that gives at most 12 ticks in the visible span; 45000 ms picks 5000
     * (9 ticks) and 500 ms picks 100, with 600000 used when none fit.
     */
    private long chooseRulerStep(long visible) {
        long[] values = {100, 250, 500, 1_000, 2_000, 5_000, 10_000, 30_000, 60_000, 300_000};
        for (long value : values) if (visible / value <= 12) return value;
        return 600_000L;
    }

    /**
     * Fades are linear over up to 500 ms and never longer than half the clip: a 3000 ms clip fades
     * over 500 ms, so 250 ms in gives alpha 0.5, while a 600 ms clip fades over 300 ms.
     */
    private float textAnimationAlpha(AudioStudioProject.TextClip clip, long local, long remaining) {
        float alpha = 1.0F;
        long animation = Math.max(1L, Math.min(500L, clip.durationMs / 2L));
        if ("FADE".equals(clip.inAnimation)) alpha = Math.min(alpha, (float) local / animation);
        if ("FADE".equals(clip.outAnimation)) alpha = Math.min(alpha, (float) remaining / animation);
        return Math.max(0.0F, Math.min(1.0F, alpha));
    }

    /**
     * Scales the colour's own alpha byte by the factor and keeps its RGB bits: an alpha byte of
     * 255 at 0.5 becomes 128.
     */
    private int withAlpha(int color, float alpha) {
        int original = color >>> 24;
        int resolved = Math.max(0, Math.min(255, Math.round(original * Math.max(0.0F, Math.min(1.0F, alpha)))));
        return (resolved << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Draws a line one pixel at a time with as many steps as the larger of the x and y distances;
     * integer division places each point, and equal end points draw a single pixel.
     */
    private void drawLine(class_332 graphics, int x1, int y1, int x2, int y2, int color) {
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        if (steps <= 0) {
            graphics.method_25294(x1, y1, x1 + 1, y1 + 1, color);
            return;
        }
        for (int i = 0; i <= steps; i++) {
            int x = x1 + (x2 - x1) * i / steps;
            int y = y1 + (y2 - y1) * i / steps;
            graphics.method_25294(x, y, x + 1, y + 1, color);
        }
    }

    /**
     * Creates a text field 20 px high and at least 36 px wide, fills it (treating null as empty)
     * and registers it as a widget.
     */
    private class_342 field(int x, int y, int width, int maxLength, String value, String key) {
        class_342 box = new class_342(field_22793, x, y, Math.max(36, width), 20, class_2561.method_43471(key));
        box.method_1880(maxLength);
        box.method_1852(value == null ? "" : value);
        method_37063(box);
        return box;
    }

    /**
     * Creates a 22 px high button of at least 36 px width; the click ignores the button argument
     * and runs the given action.
     */
    private AdminSimpleButton addButton(int x, int y, int width, String key, boolean danger, Runnable action) {
        AdminSimpleButton button = new AdminSimpleButton(x, y, Math.max(36, width), 22, class_2561.method_43471(key), ignored -> action.run(), danger);
        method_37063(button);
        return button;
    }

    /**
     * Computes every region from the screen size on each call, so a resize needs no stored state.
     * previewY doubles as the header bottom at 68.
     */
    private EditorLayout layout() {
        int headerBottom = HEADER_HEIGHT + 20;
        int timelineBottom = field_22790 - 28;
        // The timeline is 202 px high and anchored 28 px above the bottom edge, but never starts
        // above y = 258. At 800 × 480: timelineY 258, inspector width 266, previewRight 506,
        // inspectorX 518, previewBottom 220, right 778.
        int timelineY = Math.max(headerBottom + 190, timelineBottom - TIMELINE_HEIGHT);
        int inspectorW = Math.max(230, Math.min(330, field_22789 / 3));
        int previewX = 22;
        int previewRight = field_22789 - inspectorW - 28;
        int inspectorX = previewRight + 12;
        int previewBottom = timelineY - 38;
        int timelineX = 88;
        return new EditorLayout(previewX, headerBottom, previewRight, previewBottom, inspectorX, field_22789 - 22, timelineX, timelineY, timelineBottom);
    }

    /**
     * Looks up a translation key and returns it as a plain string for status text and labels.
     */
    private String tr(String key) { return class_2561.method_43471(key).getString(); }

    /**
     * Formats with two decimals in Locale.ROOT, so the separator is always a dot no matter the
     * system locale.
     */
    private String decimal(float value) { return String.format(Locale.ROOT, "%.2f", value); }

    /**
     * Shortens over-long text to maxChars - 3 characters plus "..."; a 16-character name with a
     * limit of 10 shows its first 7 characters, and null gives an empty string.
     */
    private String trim(String value, int maxChars) {
        String safe = value == null ? "" : value;
        return safe.length() <= maxChars ? safe : safe.substring(0, Math.max(0, maxChars - 3)) + "...";
    }

    /**
     * Parses and clamps to the range; text that is not a number falls back to the previous value
     * instead of throwing.
     */
    private int parseInt(String value, int fallback, int min, int max) {
        try { return Math.max(min, Math.min(max, Integer.parseInt(value))); }
        catch (RuntimeException exception) { return fallback; }
    }

    /**
     * Accepts a comma as the decimal mark, so "0,5" reads as 0.5; results are clamped, and
     * unparsable or null input returns the fallback.
     */
    private float parseFloat(String value, float fallback, float min, float max) {
        try { return Math.max(min, Math.min(max, Float.parseFloat(value.replace(',', '.')))); }
        catch (RuntimeException exception) { return fallback; }
    }

    private void tickBox(class_342 box) { }

    private enum SelectionType { NONE, TEXT, MARKER, VOLUME, CUE }
    private enum DragMode { NONE, MOVE, RESIZE, POINT }
    /**
     * Immutable pair of what is selected and where; none() uses index -1, which
     * buildSelectionFields rejects.
     */
    private record Selection(SelectionType type, int index) {
        private static Selection none() { return new Selection(SelectionType.NONE, -1); }
    }
    /**
     * Screen rectangles computed by layout(): the preview and inspector share the vertical band
     * above the timeline, and right is the shared right edge of the inspector and the timeline.
     */
    private record EditorLayout(int previewX, int previewY, int previewRight, int previewBottom,
                                int inspectorX, int right, int timelineX, int timelineY, int timelineBottom) { }
}
