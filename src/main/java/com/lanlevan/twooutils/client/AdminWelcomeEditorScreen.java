/*
 * Builds and runs an admin editor for a per-server welcome message: four text boxes for title,
 * subtitle, intro and note, toggles for the welcome itself, the cat gif and resetting acceptances,
 * and a live preview. The static open() shows the screen with values from the caller. method_25426
 * builds the widgets and method_25394 draws the panel around them; both derive the same layout
 * from the screen size. Toggles change only local fields until save() sends everything through
 * PlayTimeNetwork. The footer can also send a panel action or pass null to the same call that
 * open() uses.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.network.PlayTimeNetwork;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

public class AdminWelcomeEditorScreen extends class_437 {
	/**
	 * Used both as the superclass title and as the large heading drawn in method_25394.
	 */
	private static final class_2561 TITLE = class_2561.method_43470("Bienvenida");
	private static final int PANEL_MAX_WIDTH = 720;
	private static final int PANEL_MIN_WIDTH = 520;
	private static final int PANEL_HEIGHT = 400;

	/**
	 * The initial* strings are used only while the boxes are still null, that is before the first
	 * method_25426 runs; after that the boxes hold the live values.
	 */
	private final String initialTitle;
	private final String initialIntro;
	private final String initialNote;
	private final String initialSubtitle;
	/**
	 * Status text from the caller, shown above the footer buttons whenever it is not empty; it
	 * never changes while the screen is open.
	 */
	private final String message;

	private boolean enabled;
	private boolean catEnabled;
	/**
	 * Not a constructor parameter, so it always starts false; the admin must switch it on each
	 * time before saving.
	 */
	private boolean resetAccepted;
	private class_342 titleBox;
	private class_342 subtitleBox;
	private class_342 introBox;
	private class_342 noteBox;
	private AdminSimpleButton enabledButton;
	private AdminSimpleButton catButton;
	private AdminSimpleButton resetButton;

	/**
	 * Every null string is replaced by "", so later code never has to null-check these fields.
	 */
	public AdminWelcomeEditorScreen(
			boolean enabled,
			String title,
			String intro,
			String note,
			String subtitle,
			boolean catEnabled,
			String message
	) {
		super(TITLE);
		this.initialTitle = title == null ? "" : title;
		this.initialIntro = intro == null ? "" : intro;
		this.initialNote = note == null ? "" : note;
		this.initialSubtitle = subtitle == null ? "" : subtitle;
		this.enabled = enabled;
		this.catEnabled = catEnabled;
		this.message = message == null ? "" : message;
	}

	public static void open(
			boolean enabled,
			String title,
			String intro,
			String note,
			String subtitle,
			boolean catEnabled,
			String message
	) {
		class_310.method_1551().method_1507(new AdminWelcomeEditorScreen(enabled, title, intro, note, subtitle, catEnabled, message));
	}

	@Override
	protected void method_25426() {
		int panelWidth = getPanelWidth();
		// Centres the panel; when the screen is narrower than the panel, panelX goes negative and
		// the panel overflows both edges equally.
		int panelX = (this.field_22789 - panelWidth) / 2;
		int panelY = getPanelY();
		int contentX = panelX + 24;
		int contentWidth = panelWidth - 48;
		// With a 720 px panel: contentWidth 672, 672*58/100 = 389 > 270, so the detail column is
		// 389 and the side column is 672-389-12 = 271. With a 520 px panel: 273 and 187.
		int detailWidth = Math.max(270, contentWidth * 58 / 100);
		int sideX = contentX + detailWidth + 12;
		int sideWidth = contentWidth - detailWidth - 12;
		int inputX = contentX + 10;
		int inputWidth = detailWidth - 20;
		// The boxes sit 13 px below the matching labels drawn at panelY + 99 in method_25394, and
		// both use the same 44 px spacing; change them together.
		int inputY = panelY + 112;
		// Keep typed values when the screen is re-initialised (e.g. on resize)
		String currentTitle = titleBox == null ? this.initialTitle : titleBox.method_1882();
		String currentSubtitle = subtitleBox == null ? this.initialSubtitle : subtitleBox.method_1882();
		String currentIntro = introBox == null ? this.initialIntro : introBox.method_1882();
		String currentNote = noteBox == null ? this.initialNote : noteBox.method_1882();

		this.titleBox = new class_342(this.field_22793, inputX, inputY, inputWidth, 18, class_2561.method_43470("Titulo"));
		this.titleBox.method_1880(192);
		this.titleBox.method_1852(currentTitle);
		this.method_37063(this.titleBox);

		this.subtitleBox = new class_342(this.field_22793, inputX, inputY + 44, inputWidth, 18, class_2561.method_43470("Subtitulo"));
		this.subtitleBox.method_1880(192);
		this.subtitleBox.method_1852(currentSubtitle);
		this.method_37063(this.subtitleBox);

		this.introBox = new class_342(this.field_22793, inputX, inputY + 88, inputWidth, 18, class_2561.method_43470("Intro"));
		this.introBox.method_1880(1024);
		this.introBox.method_1852(currentIntro);
		this.method_37063(this.introBox);

		this.noteBox = new class_342(this.field_22793, inputX, inputY + 132, inputWidth, 18, class_2561.method_43470("Nota"));
		this.noteBox.method_1880(1024);
		this.noteBox.method_1852(currentNote);
		this.method_37063(this.noteBox);

		// Each button's label and success state are set from the current flags, so a rebuild keeps
		// the toggled values even though the buttons are new objects.
		this.enabledButton = this.method_37063(new AdminSimpleButton(sideX + 10, panelY + 204, sideWidth - 20, 22, class_2561.method_43470(enabledLabel()), button -> toggleEnabled(), !this.enabled));
		this.enabledButton.setSuccess(this.enabled);
		this.catButton = this.method_37063(new AdminSimpleButton(sideX + 10, panelY + 234, sideWidth - 20, 22, class_2561.method_43470(catLabel()), button -> toggleCat(), false));
		this.catButton.setSuccess(this.catEnabled);
		this.resetButton = this.method_37063(new AdminSimpleButton(sideX + 10, panelY + 274, sideWidth - 20, 22, class_2561.method_43470(resetLabel()), button -> toggleReset(), true));

		int footerButtonY = panelY + PANEL_HEIGHT - 34;
		// Saving does not close the screen; the admin stays here after the data is sent.
		this.method_37063(new AdminSimpleButton(panelX + 24, footerButtonY, 126, 22, class_2561.method_43470("Guardar cambios"), button -> save(), false, true));
		this.method_37063(new AdminSimpleButton(panelX + panelWidth - 244, footerButtonY, 108, 22, class_2561.method_43470("Volver"), button -> PlayTimeNetwork.sendAdminPanelAction(20), false));
		this.method_37063(new AdminSimpleButton(panelX + panelWidth - 124, footerButtonY, 100, 22, class_2561.method_43470("Cerrar"), button -> this.field_22787.method_1507(null), false));
	}

	/**
	 * Empty override, so nothing from the superclass's version runs on this screen.
	 */
	@Override
	public void method_25393() {
	}

	@Override
	public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
	}

	@Override
	public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
		AdminModuleVisuals.renderBackdrop(guiGraphics, this.field_22789, this.field_22790, -2909542, 4);
		// This repeats the layout arithmetic from method_25426; if one copy changes and the other
		// does not, the labels and sections stop lining up with the widgets.
		int panelWidth = getPanelWidth();
		int panelX = (this.field_22789 - panelWidth) / 2;
		int panelY = getPanelY();
		int contentX = panelX + 24;
		int contentY = panelY + 72;
		int contentWidth = panelWidth - 48;
		int detailWidth = Math.max(270, contentWidth * 58 / 100);
		int sideX = contentX + detailWidth + 12;
		int sideWidth = contentWidth - detailWidth - 12;

		renderPanel(guiGraphics, panelX, panelY, panelWidth);
		guiGraphics.method_51439(this.field_22793, TITLE, panelX + 24, panelY + 15, -986638, true);
		guiGraphics.method_51433(this.field_22793, "EDITOR DE PRIMERA ENTRADA", panelX + 24, panelY + 35, -2909542, false);
		String statusLabel = this.enabled ? "WELCOME ACTIVO" : "WELCOME DESACTIVADO";
		// Right-aligned: the text width is subtracted from the panel's right inner edge, 24 px in
		// from the border.
		guiGraphics.method_51433(this.field_22793, statusLabel, panelX + panelWidth - 24 - this.field_22793.method_1727(statusLabel), panelY + 25, this.enabled ? -7228518 : -2909542, false);

		AdminModuleVisuals.renderSection(guiGraphics, contentX, contentY, detailWidth, 252, -2909542);
		AdminModuleVisuals.renderSection(guiGraphics, sideX, contentY, sideWidth, 252, -6768943);
		guiGraphics.method_51433(this.field_22793, "GUION DE BIENVENIDA", contentX + 10, contentY + 8, -2909542, false);
		int labelY = panelY + 99;
		guiGraphics.method_51433(this.field_22793, "Titulo principal", contentX + 10, labelY, -6768943, false);
		guiGraphics.method_51433(this.field_22793, "Subtitulo", contentX + 10, labelY + 44, -6768943, false);
		guiGraphics.method_51433(this.field_22793, "Texto corto", contentX + 10, labelY + 88, -6768943, false);
		guiGraphics.method_51433(this.field_22793, "Nota larga", contentX + 10, labelY + 132, -6768943, false);
		renderWelcomePreview(guiGraphics, sideX, contentY, sideWidth);
		guiGraphics.method_51433(this.field_22793, "COMPORTAMIENTO", sideX + 10, panelY + 190, -6768943, false);
		guiGraphics.method_51433(this.field_22793, "ZONA DE RIESGO", sideX + 10, panelY + 262, -2909542, false);

		if (!this.message.isEmpty()) {
			// Drawn 30 px above the footer buttons, which sit at PANEL_HEIGHT - 34, and cut to the
			// inner panel width so it cannot run under the border.
			guiGraphics.method_51433(this.field_22793, trim(this.message, panelWidth - 48), panelX + 24, panelY + PANEL_HEIGHT - 64, -3754612, false);
		}

		// Called last so whatever the superclass draws lands on top of the panel, labels and
		// preview.
		super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
	}

	@Override
	public boolean method_25421() {
		return false;
	}

	/**
	 * Each toggle flips its flag and then rebuilds its own button's label, so text and state never
	 * drift apart.
	 */
	private void toggleEnabled() {
		this.enabled = !this.enabled;
		this.enabledButton.method_25355(class_2561.method_43470(enabledLabel()));
		this.enabledButton.setSuccess(this.enabled);
	}

	private void toggleCat() {
		this.catEnabled = !this.catEnabled;
		this.catButton.method_25355(class_2561.method_43470(catLabel()));
		this.catButton.setSuccess(this.catEnabled);
	}

	private void toggleReset() {
		this.resetAccepted = !this.resetAccepted;
		this.resetButton.method_25355(class_2561.method_43470(resetLabel()));
	}

	private String catLabel() {
		return "Gif gato: " + (this.catEnabled ? "ON" : "OFF");
	}

	private String enabledLabel() {
		return "Welcome: " + (this.enabled ? "ACTIVADO" : "DESACTIVADO");
	}

	private String resetLabel() {
		return "Reset aceptaciones: " + (this.resetAccepted ? "SI" : "NO");
	}

	/**
	 * Reads the boxes at click time, so edits made since the screen opened are sent even if they
	 * were never committed anywhere else.
	 */
	private void save() {
		PlayTimeNetwork.sendAdminWelcomeSubmit(
				this.enabled,
				this.titleBox.method_1882(),
				this.introBox.method_1882(),
				this.noteBox.method_1882(),
				this.subtitleBox.method_1882(),
				this.catEnabled,
				this.resetAccepted
		);
	}

	/**
	 * Runs every frame and reads the boxes directly, so the preview follows each keystroke; the
	 * note is never previewed.
	 */
	private void renderWelcomePreview(class_332 graphics, int x, int y, int sideWidth) {
		graphics.method_51433(this.field_22793, "VISTA PREVIA", x + 10, y + 8, -3688705, false);
		int previewX = x + 10;
		int previewY = y + 27;
		int previewWidth = sideWidth - 20;
		int previewHeight = 82;
		graphics.method_25294(previewX, previewY, previewX + previewWidth, previewY + previewHeight, -16381166);
		graphics.method_25294(previewX + 1, previewY + 1, previewX + previewWidth - 1, previewY + previewHeight - 1, -15658981);
		graphics.method_25294(previewX, previewY, previewX + previewWidth, previewY + 2, -40296);
		String previewTitle = this.titleBox == null ? this.initialTitle : this.titleBox.method_1882();
		String previewSubtitle = this.subtitleBox == null ? this.initialSubtitle : this.subtitleBox.method_1882();
		String previewIntro = this.introBox == null ? this.initialIntro : this.introBox.method_1882();
		graphics.method_25300(this.field_22793, trim(previewTitle, previewWidth - 16), previewX + previewWidth / 2, previewY + 12, -3337);
		graphics.method_25300(this.field_22793, trim(previewSubtitle, previewWidth - 16), previewX + previewWidth / 2, previewY + 29, -29260);
		graphics.method_25300(this.field_22793, trim(previewIntro, previewWidth - 16), previewX + previewWidth / 2, previewY + 49, -4609856);
		graphics.method_25300(this.field_22793, this.catEnabled ? "[ GIF GATO ACTIVO ]" : "[ SIN GIF ]", previewX + previewWidth / 2, previewY + 66, this.catEnabled ? -7602246 : -9470586);
		graphics.method_51433(this.field_22793, "Se guarda de forma independiente por servidor.", x + 10, y + 120, -8874845, false);
	}

	/**
	 * Returns the value unchanged if it fits; otherwise it drops one trailing character at a time
	 * until the text plus "..." fits. It stops at three characters, so a very narrow width still
	 * yields those three plus the ellipsis. Null becomes "".
	 */
	private String trim(String value, int maxWidth) {
		String safeValue = value == null ? "" : value;
		if (this.field_22793.method_1727(safeValue) <= maxWidth) {
			return safeValue;
		}
		String trimmed = safeValue;
		while (trimmed.length() > 3 && this.field_22793.method_1727(trimmed + "...") > maxWidth) {
			trimmed = trimmed.substring(0, trimmed.length() - 1);
		}
		return trimmed + "...";
	}

	private void renderPanel(class_332 guiGraphics, int x, int y, int panelWidth) {
		AdminModuleVisuals.renderPanel(guiGraphics, x, y, panelWidth, PANEL_HEIGHT, -2909542, 56);
	}

	private int getPanelWidth() {
		// Screen 1000 px wide: max(520, 976) = 976, min(720, 976) = 720. Screen 400 px wide:
		// max(520, 376) = 520, so the panel is never narrower than 520.
		int availableWidth = Math.max(PANEL_MIN_WIDTH, this.field_22789 - 24);
		return Math.min(PANEL_MAX_WIDTH, availableWidth);
	}

	private int getPanelY() {
		// Centres vertically but never higher than 14 px from the top: screen height 480 gives 40,
		// height 300 gives -50, which is raised to 14.
		return Math.max(14, (this.field_22790 - PANEL_HEIGHT) / 2);
	}
}
