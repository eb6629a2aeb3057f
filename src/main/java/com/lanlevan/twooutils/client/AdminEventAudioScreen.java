/*
 * Client screen for managing a list of audio studio projects: the left column lists the projects,
 * and the right column edits the active one and shows player status. Data arrives once, through
 * the constructor called from openStudio or open, which stores copies; after that the screen reads
 * only its own copies and fixed status flags. Most buttons and row clicks become numbered actions
 * sent through PlayTimeNetwork with a project snapshot. Layout is recomputed from the window size
 * in init, render, click and scroll, and click handling shares its row geometry with
 * renderLibrary.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.eventaudio.AudioStudioProject;
import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

public class AdminEventAudioScreen extends class_437 {
	/**
	 * Upper bounds on panel size; layout() shrinks the panel to fit the window but not below 620
	 * by 390.
	 */
	private static final int MAX_PANEL_WIDTH = 920;
	private static final int MAX_PANEL_HEIGHT = 500;

	/**
	 * Holds copy() of each incoming project; the constructor adds a blank one when empty, so
	 * activeProject always has an entry to return.
	 */
	private final List<AudioStudioProject> projects = new ArrayList<>();
	/**
	 * Index of the project being edited, clamped by the constructor and changed by library row
	 * clicks.
	 */
	private int activeIndex;
	/**
	 * Fixed for this screen instance; they pick the header state text and set the play button's
	 * field_22763.
	 */
	private final boolean playing, preloading, ready;
	private final String message;
	/**
	 * Unmodifiable snapshot of player rows drawn in the players grid.
	 */
	private final List<PlayTimeNetwork.EventAudioPlayerStatus> players;
	/**
	 * Recreated on each init; editedProject reads their current text.
	 */
	private class_342 nameBox, urlBox, urlEsBox, urlEnBox, volumeBox, durationBox;
	/**
	 * Index of the first visible library row; changed by scrolling over the left column.
	 */
	private int projectScroll;
	/**
	 * Index of the first player drawn in the grid.
	 */
	private int playerScroll;

	public AdminEventAudioScreen(List<AudioStudioProject> projects, int activeIndex, boolean playing, boolean preloading, boolean ready, String message, List<PlayTimeNetwork.EventAudioPlayerStatus> players) {
		super(class_2561.method_43471("twooutils.audio_studio.title"));
		// Stores copy() of each project rather than the caller's instances, then guarantees at
		// least one entry.
		for (AudioStudioProject project : projects) this.projects.add(project.copy());
		if (this.projects.isEmpty()) this.projects.add(new AudioStudioProject());
		// Clamps into the list; with 3 projects, -2 becomes 0 and 7 becomes 2.
		this.activeIndex = Math.max(0, Math.min(activeIndex, this.projects.size() - 1));
		this.playing = playing;
		this.preloading = preloading;
		this.ready = ready;
		// Null becomes empty so renderHeader can call isBlank on it.
		this.message = message == null ? "" : message;
		// List.copyOf gives an unmodifiable list and throws if players or any element is null.
		this.players = List.copyOf(players);
	}

	public static void openStudio(List<AudioStudioProject> projects, int activeIndex, boolean playing, boolean preloading, boolean ready, String message, List<PlayTimeNetwork.EventAudioPlayerStatus> players, boolean openTimeline) {
		class_310 minecraft = class_310.method_1551();
		// The timeline screen opens only when asked for and there is a project to show; an empty
		// list falls through to the studio, which supplies a blank project.
		if (openTimeline && !projects.isEmpty()) {
			int safeIndex = Math.max(0, Math.min(activeIndex, projects.size() - 1));
			minecraft.method_1507(new AdminAudioTimelineScreen(projects.get(safeIndex), safeIndex));
		} else {
			minecraft.method_1507(new AdminEventAudioScreen(projects, activeIndex, playing, preloading, ready, message, players));
		}
	}

	/**
	 * Turns each preset into a project carrying the same volume, then opens the studio at index 0
	 * without the timeline.
	 */
	public static void open(String currentName, String currentUrl, int volume, boolean playing, boolean preloading, boolean readyToPlay, String message, List<PlayTimeNetwork.EventAudioPresetEntry> presets, List<PlayTimeNetwork.EventAudioPlayerStatus> players) {
		List<AudioStudioProject> migrated = new ArrayList<>();
		for (PlayTimeNetwork.EventAudioPresetEntry preset : presets) {
			migrated.add(new AudioStudioProject(preset.name(), preset.url(), volume));
		}
		// With no presets, the current name and URL become the single project.
		if (migrated.isEmpty()) migrated.add(new AudioStudioProject(currentName, currentUrl, volume));
		openStudio(migrated, 0, playing, preloading, readyToPlay, message, players, false);
	}

	/**
	 * Builds the editor fields and buttons from the active project. For a 1000-wide window
	 * layout() gives x 40, centerX 350 and rightX 960, so editorX is 370 and editorWidth is 960 -
	 * 370 - 18 = 572.
	 */
	protected void method_25426() {
		AudioStudioProject project = activeProject();
		Layout layout = layout();
		int editorX = layout.centerX + 20;
		int editorWidth = layout.rightX - editorX - 18;
		int top = layout.y + 91;
		// Name box is capped at 230 wide and 64 characters.
		nameBox = field(editorX, top, Math.min(230, editorWidth), 64, project.name, "twooutils.audio_studio.name");
		// Volume box sits 240 right of the name box, pulled in to 72 before the editor's right
		// edge when space is short.
		volumeBox = field(editorX + Math.min(240, editorWidth - 72), top, 62, 3, String.valueOf(project.volume), "twooutils.audio_studio.volume");
		// Filter accepts only empty text or up to three digits; editedProject then clamps to 0 to
		// 100.
		volumeBox.method_1890(value -> value.isEmpty() || value.matches("\\d{0,3}"));
		// Holds the duration as text formatted by AudioStudioTime, at most 12 characters.
		durationBox = field(editorX + Math.min(312, editorWidth - 82), top, 78, 12, AudioStudioTime.format(project.durationMs), "twooutils.audio_studio.duration");

		// URL boxes start 70 in, leaving room for the language labels renderEditor draws on the
		// same rows.
		int languageLabelWidth = 70;
		urlBox = field(editorX + languageLabelWidth, top + 45, editorWidth - languageLabelWidth, 2048, project.url, "twooutils.audio_studio.url_default");
		urlEsBox = field(editorX + languageLabelWidth, top + 74, editorWidth - languageLabelWidth, 2048, project.urlEs, "twooutils.audio_studio.url_spanish");
		urlEnBox = field(editorX + languageLabelWidth, top + 103, editorWidth - languageLabelWidth, 2048, project.urlEn, "twooutils.audio_studio.url_english");

		int buttonY = top + 136;
		int gap = 7;
		// Four buttons share the row with three gaps: for editorWidth 572, (572 - 21) / 4 = 137,
		// with 88 as the floor.
		int buttonWidth = Math.max(88, (editorWidth - gap * 3) / 4);
		// Each editor button sends its own action code with the active index and a snapshot from
		// editedProject, which also writes the typed values into the local list.
		addButton(editorX, buttonY, buttonWidth, "twooutils.audio_studio.save", false, () -> send(0, activeIndex, 0L, editedProject()));
		addButton(editorX + buttonWidth + gap, buttonY, buttonWidth, "twooutils.audio_studio.preload", false, () -> send(6, activeIndex, 0L, editedProject()));
		AdminSimpleButton play = addButton(editorX + (buttonWidth + gap) * 2, buttonY, buttonWidth, "twooutils.audio_studio.play", false, () -> send(7, activeIndex, 0L, editedProject()));
		// The play button's field_22763 takes the ready flag.
		play.field_22763 = ready;
		addButton(editorX + (buttonWidth + gap) * 3, buttonY, buttonWidth, "twooutils.audio_studio.stop", true, () -> send(10, activeIndex, 0L, editedProject()));

		int secondY = buttonY + 29;
		addButton(editorX, secondY, buttonWidth, "twooutils.audio_studio.pause", true, () -> send(8, activeIndex, 0L, editedProject()));
		addButton(editorX + buttonWidth + gap, secondY, buttonWidth, "twooutils.audio_studio.resume", false, () -> send(9, activeIndex, 0L, editedProject()));
		// Spans two columns plus a gap so the second row ends at the same x as the first.
		addButton(editorX + (buttonWidth + gap) * 2, secondY, buttonWidth * 2 + gap, "twooutils.audio_studio.open_editor", false, () -> send(5, activeIndex, 0L, editedProject()));

		int libraryY = layout.y + layout.height - 42;
		// Sends a new project named from the new_project translation with index 0; duplicate and
		// delete below send the stored active project, not the box text.
		addButton(layout.x + 18, libraryY, 92, "twooutils.audio_studio.new", false, () -> {
			AudioStudioProject created = new AudioStudioProject();
			created.name = class_2561.method_43471("twooutils.audio_studio.new_project").getString();
			send(2, 0, 0L, created);
		});
		addButton(layout.x + 116, libraryY, 92, "twooutils.audio_studio.duplicate", false, () -> send(3, activeIndex, 0L, activeProject()));
		addButton(layout.x + 214, libraryY, 84, "twooutils.audio_studio.delete", true, () -> send(4, activeIndex, 0L, activeProject()));
		// Back sends admin panel action 20; close sets the screen to null.
		addButton(layout.rightX - 220, libraryY, 98, "twooutils.common.back", false, () -> PlayTimeNetwork.sendAdminPanelAction(20));
		addButton(layout.rightX - 116, libraryY, 98, "twooutils.common.close", true, () -> field_22787.method_1507(null));
	}

	@Override
	public void method_25393() {
	}

	/**
	 * Empty; the backdrop is drawn by renderBackdrop at the start of method_25394 instead.
	 */
	public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
	}

	/**
	 * Draws back to front: backdrop, panel sections, header, library, editor, players, then calls
	 * super last so its drawing lies over the panels.
	 */
	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		renderBackdrop(graphics);
		Layout layout = layout();
		renderPanel(graphics, layout);
		renderHeader(graphics, layout);
		renderLibrary(graphics, layout, mouseX, mouseY);
		renderEditor(graphics, layout);
		renderPlayers(graphics, layout);
		super.method_25394(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		// Hit-tests library rows with renderLibrary's geometry: top at y + 96, rows 28 apart and
		// 23 tall, ending 16 before centerX. A hit selects the row locally, sends action 1 with
		// that project and consumes the click; a miss passes to super.
		Layout layout = layout();
		int listX = layout.x + 18;
		int listY = layout.y + 96;
		// A 500-high panel gives (500 - 190) / 28 = 11, capped to 10 rows; a 390-high panel gives
		// 7.
		int visible = Math.max(1, Math.min(10, (layout.height - 190) / 28));
		for (int row = 0; row < visible; row++) {
			int index = projectScroll + row;
			if (index >= projects.size()) break;
			if (mouseX >= listX && mouseX < layout.centerX - 16 && mouseY >= listY + row * 28 && mouseY < listY + row * 28 + 23) {
				activeIndex = index;
				PlayTimeNetwork.sendAdminAudioStudioAction(1, index, 0L, projects.get(index));
				return true;
			}
		}
		return super.method_25402(mouseX, mouseY, button);
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double scrollX, double delta) {
		Layout layout = layout();
		// Left of centerX scrolls the library, otherwise the player grid. A positive delta lowers
		// the offset by one, and offsets stay within 0 to size - 1, so the last item can scroll to
		// the top row.
		if (mouseX < layout.centerX) {
			projectScroll = clamp(projectScroll - (int) Math.signum(delta), 0, Math.max(0, projects.size() - 1));
		} else {
			playerScroll = clamp(playerScroll - (int) Math.signum(delta), 0, Math.max(0, players.size() - 1));
		}
		return true;
	}

	public boolean method_25421() {
		return false;
	}

	private void renderBackdrop(class_332 graphics) {
		AdminModuleVisuals.renderBackdrop(graphics, field_22789, field_22790, -6768943, 9);
	}

	private void renderPanel(class_332 graphics, Layout layout) {
		// Outer panel, then the full-height library section on the left and the 237-high editor
		// section on the right.
		AdminModuleVisuals.renderPanel(graphics, layout.x, layout.y, layout.rightX - layout.x, layout.bottomY - layout.y, -6768943, -6768943, 0x42);
		AdminModuleVisuals.renderSection(graphics, layout.x + 10, layout.y + 70, layout.centerX - layout.x - 20, layout.height - 124, -6768943);
		AdminModuleVisuals.renderSection(graphics, layout.centerX + 10, layout.y + 70, layout.rightX - layout.centerX - 20, 237, -6768943);
		// Drawn when the panel is taller than 369; since layout() keeps height at least 390 it
		// appears, e.g. 500 - 369 = 131 high.
		if (layout.y + 315 < layout.bottomY - 54) AdminModuleVisuals.renderSection(graphics, layout.centerX + 10, layout.y + 315, layout.rightX - layout.centerX - 20, layout.bottomY - layout.y - 369, -3623286);
	}

	private void renderHeader(class_332 graphics, Layout layout) {
		graphics.method_51439(field_22793, class_2561.method_43471("twooutils.audio_studio.title"), layout.x + 24, layout.y + 18, -986638, true);
		graphics.method_51439(field_22793, class_2561.method_43471("twooutils.audio_studio.subtitle"), layout.x + 24, layout.y + 39, -6768943, false);
		// Precedence is playing, then preloading, then ready, else idle; ready shares the playing
		// color.
		String state = playing ? tr("twooutils.audio_studio.state_playing") : preloading ? tr("twooutils.audio_studio.state_preloading") : ready ? tr("twooutils.audio_studio.state_ready") : tr("twooutils.audio_studio.state_idle");
		graphics.method_51433(field_22793, state, layout.rightX - field_22793.method_1727(state) - 24, layout.y + 20, playing || ready ? -7228518 : -3754612, false);
		// Message is cut to 58 characters and right-aligned under the state text.
		if (!message.isBlank()) graphics.method_51433(field_22793, trim(message, 58), layout.rightX - field_22793.method_1727(trim(message, 58)) - 24, layout.y + 40, -4538170, false);
	}

	private void renderLibrary(class_332 graphics, Layout layout, int mouseX, int mouseY) {
		int x = layout.x + 18;
		int y = layout.y + 76;
		graphics.method_51439(field_22793, class_2561.method_43471("twooutils.audio_studio.library"), x, y, -3754612, false);
		// Count is zero-padded to two digits, e.g. 3 shows as 03.
		String count = String.format("%02d", projects.size());
		graphics.method_51433(field_22793, count, layout.centerX - 20 - field_22793.method_1727(count), y, -6768943, false);
		int listY = y + 20;
		int visible = Math.max(1, Math.min(10, (layout.height - 190) / 28));
		for (int row = 0; row < visible; row++) {
			int index = projectScroll + row;
			if (index >= projects.size()) break;
			AudioStudioProject project = projects.get(index);
			int rowY = listY + row * 28;
			boolean selected = index == activeIndex;
			boolean hover = mouseX >= x && mouseX < layout.centerX - 16 && mouseY >= rowY && mouseY < rowY + 23;
			// Selection color wins over hover.
			graphics.method_25294(x, rowY, layout.centerX - 16, rowY + 23, selected ? -13223102 : hover ? -13618118 : -14144721);
			graphics.method_25294(x, rowY, x + 3, rowY + 23, selected ? -6768943 : -4538170);
			graphics.method_51433(field_22793, trim(project.name, 27), x + 10, rowY + 5, selected ? -986638 : -4538170, false);
			String duration = AudioStudioTime.formatShort(project.durationMs);
			graphics.method_51433(field_22793, duration, layout.centerX - 22 - field_22793.method_1727(duration), rowY + 5, -4538170, false);
		}
	}

	private void renderEditor(class_332 graphics, Layout layout) {
		int x = layout.centerX + 20;
		int top = layout.y + 76;
		// Shows the active index one-based and zero-padded, e.g. index 0 as 01.
		graphics.method_51433(field_22793, "MESA DE PROYECTO  /  " + String.format("%02d", activeIndex + 1), x, top, -3754612, false);
		graphics.method_51439(field_22793, class_2561.method_43471("twooutils.audio_studio.name"), x, top + 2 + 13, -6768943, false);
		graphics.method_51439(field_22793, class_2561.method_43471("twooutils.audio_studio.volume"), x + 240, top + 15, -6768943, false);
		graphics.method_51439(field_22793, class_2561.method_43471("twooutils.audio_studio.duration"), x + 312, top + 15, -6768943, false);
		graphics.method_51439(field_22793, class_2561.method_43471("twooutils.audio_studio.url_default"), x, top + 60, -6768943, false);
		graphics.method_51439(field_22793, class_2561.method_43471("twooutils.audio_studio.url_spanish"), x, top + 89, -3754612, false);
		graphics.method_51439(field_22793, class_2561.method_43471("twooutils.audio_studio.url_english"), x, top + 118, -6768943, false);

		AudioStudioProject project = activeProject();
		// Counts of the active project's clip, marker, automation and cue lists, read from the
		// local copy.
		int statsY = top + 213;
		graphics.method_51433(field_22793, tr("twooutils.audio_studio.track_audio"), x, statsY, -6768943, false);
		graphics.method_51433(field_22793, project.textClips.size() + " " + tr("twooutils.audio_studio.text_clips"), x, statsY + 18, -4538170, false);
		graphics.method_51433(field_22793, project.markers.size() + " " + tr("twooutils.audio_studio.markers"), x + 150, statsY + 18, -4538170, false);
		graphics.method_51433(field_22793, project.volumePoints.size() + " " + tr("twooutils.audio_studio.automation"), x + 290, statsY + 18, -4538170, false);
		graphics.method_51433(field_22793, project.cues.size() + " " + tr("twooutils.audio_studio.cues"), x + 450, statsY + 18, -4538170, false);
	}

	private void renderPlayers(class_332 graphics, Layout layout) {
		int x = layout.centerX + 20;
		int y = layout.y + 322;
		// The grid is skipped when the panel is under 422 tall, so a 390-high panel hides it.
		if (y > layout.bottomY - 100) return;
		graphics.method_51439(field_22793, class_2561.method_43471("twooutils.audio_studio.players"), x, y, -3754612, false);
		int available = layout.rightX - x - 18;
		// Three columns once at least 520 pixels are free, else two.
		int columns = available >= 520 ? 3 : 2;
		int columnWidth = available / columns;
		// At most three rows; with playerScroll at most size - 1 this is positive for a nonempty
		// list and 0 for an empty one.
		int visible = Math.min(players.size() - playerScroll, columns * 3);
		for (int i = 0; i < visible; i++) {
			PlayTimeNetwork.EventAudioPlayerStatus player = players.get(playerScroll + i);
			int column = i % columns;
			int row = i / columns;
			int rowX = x + column * columnWidth;
			int rowY = y + 18 + row * 25;
			int color = player.ready() ? -7228518 : -3754612;
			graphics.method_51433(field_22793, trim(player.name(), 14), rowX, rowY, -986638, false);
			graphics.method_51433(field_22793, player.progress() + "%", rowX + columnWidth - 38, rowY, color, false);
			graphics.method_25294(rowX, rowY + 12, rowX + columnWidth - 12, rowY + 15, -14671323);
			// Fill scales with the percent: columnWidth 180 at 50 gives 168 * 0.5 = 84 pixels.
			graphics.method_25294(rowX, rowY + 12, rowX + Math.round((columnWidth - 12) * player.progress() / 100.0F), rowY + 15, color);
		}
	}

	/**
	 * Applies box text to a copy of the active project, sanitizes it, then stores a further copy
	 * in the list so later reads see the edits while the returned object stays separate from the
	 * list.
	 */
	private AudioStudioProject editedProject() {
		AudioStudioProject result = activeProject().copy();
		result.name = nameBox.method_1882();
		result.url = urlBox.method_1882();
		result.urlEs = urlEsBox.method_1882();
		result.urlEn = urlEnBox.method_1882();
		// Empty or unparsable text keeps the old volume; 150 clamps to 100.
		result.volume = parseInt(volumeBox.method_1882(), result.volume, 0, 100);
		// Unparsable duration text keeps the previous durationMs.
		result.durationMs = AudioStudioTime.parse(durationBox.method_1882(), result.durationMs);
		result.sanitize();
		projects.set(activeIndex, result.copy());
		return result;
	}

	private AudioStudioProject activeProject() {
		// Clamps again so a stale activeIndex still maps to a valid entry.
		return projects.get(Math.max(0, Math.min(activeIndex, projects.size() - 1)));
	}

	private class_342 field(int x, int y, int width, int maxLength, String value, String key) {
		// Box is 20 high and at least 40 wide; a null value is shown as empty.
		class_342 box = new class_342(field_22793, x, y, Math.max(40, width), 20, class_2561.method_43471(key));
		box.method_1880(maxLength);
		box.method_1852(value == null ? "" : value);
		method_37063(box);
		return box;
	}

	private AdminSimpleButton addButton(int x, int y, int width, String key, boolean danger, Runnable action) {
		// Buttons are 22 high; the danger flag is passed through to AdminSimpleButton.
		AdminSimpleButton button = new AdminSimpleButton(x, y, width, 22, class_2561.method_43471(key), ignored -> action.run(), danger);
		method_37063(button);
		return button;
	}

	private void send(int action, int index, long playhead, AudioStudioProject project) {
		PlayTimeNetwork.sendAdminAudioStudioAction(action, index, playhead, project);
	}

	private Layout layout() {
		// Panel is the window minus margins, clamped between 620x390 and 920x500, then centered.
		int panelWidth = Math.min(MAX_PANEL_WIDTH, Math.max(620, field_22789 - 20));
		int panelHeight = Math.min(MAX_PANEL_HEIGHT, Math.max(390, field_22790 - 16));
		int x = (field_22789 - panelWidth) / 2;
		int y = (field_22790 - panelHeight) / 2;
		// Column split sits 31% into the panel but at least 310 in, e.g. 920 wide gives
		// round(285.2) = 285, so 310.
		int center = x + Math.max(310, Math.round(panelWidth * 0.31F));
		return new Layout(x, y, panelWidth, panelHeight, x + panelWidth, y + panelHeight, center);
	}

	private String tr(String key) { return class_2561.method_43471(key).getString(); }
	/**
	 * Text over max becomes max - 3 characters plus ..., e.g. abcdefgh with max 5 gives ab...;
	 * null becomes empty.
	 */
	private String trim(String value, int max) { String safe = value == null ? "" : value; return safe.length() <= max ? safe : safe.substring(0, Math.max(0, max - 3)) + "..."; }
	/**
	 * Falls back only on a parse failure; parsed values are clamped to min and max.
	 */
	private int parseInt(String value, int fallback, int min, int max) { try { return clamp(Integer.parseInt(value), min, max); } catch (NumberFormatException exception) { return fallback; } }
	private int clamp(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }
	/**
	 * rightX and bottomY are x + width and y + height; centerX is the column split, not the
	 * panel's middle.
	 */
	private record Layout(int x, int y, int width, int height, int rightX, int bottomY, int centerX) {}
}
