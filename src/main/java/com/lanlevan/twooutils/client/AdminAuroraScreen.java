/*
 * Lets an admin edit aurora settings in a three-page panel (style, light, motion), holding every
 * value in fields copied from an AuroraSettings snapshot. Tabs, toggles, preset and quality
 * buttons change a field through refresh, which first copies the color text boxes into the hex
 * strings and then rebuilds all widgets so labels and highlights match the new state. Sliders
 * write straight into their fields. Guardar packs every field into a new AuroraSettings and sends
 * it through PlayTimeNetwork. The layout is recomputed from the screen size in both init and
 * render, and switches to a compact arrangement when the panel is shorter than 280.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.aurora.AuroraSettings;
import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.function.IntConsumer;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_357;
import net.minecraft.class_437;

public class AdminAuroraScreen extends class_437 {
	private static final class_2561 TITLE = class_2561.method_43470("Aurora");
	/**
	 * PAGE_DESCRIPTIONS is indexed by page during render, so both arrays must keep the same length
	 * and order.
	 */
	private static final String[] PAGE_NAMES = { "ESTILO", "LUZ", "MOVIMIENTO" };
	private static final String[] PAGE_DESCRIPTIONS = { "Composicion visual independiente de Skybox 3D",
			"Presencia, cantidad, alcance y resplandor de las cortinas", "Animacion, ondulacion, direccion y profundidad" };
	/**
	 * Upper bounds only; on smaller screens the panel shrinks to the screen size minus a margin.
	 */
	private static final int PANEL_MAX_WIDTH = 760;
	private static final int PANEL_MAX_HEIGHT = 390;

	/**
	 * These fields mirror the AuroraSettings components one for one; slider-backed values live in
	 * 0..100 and quality is 0, 1 or 2 from its buttons.
	 */
	private boolean active, animated, starRainEnabled;
	private int quality, parallax, intensity, coverage, quantity, distance, heightValue;
	private int speed, waviness, glow, direction;
	private String primaryHex, secondaryHex;
	/**
	 * preset -1 means no preset button is highlighted; page 0 is the style page. Both survive
	 * widget rebuilds because they are fields, not widget state.
	 */
	private int preset = -1, page;

	private final String message;
	private class_342 primaryColorBox, secondaryColorBox;

	public AdminAuroraScreen(AuroraSettings settings, String message) {
		super(TITLE);
		this.active = settings.active();
		this.animated = settings.animated();
		this.starRainEnabled = settings.starRainEnabled();
		this.quality = settings.quality();
		this.parallax = settings.parallax();
		this.intensity = settings.intensity();
		this.coverage = settings.coverage();
		this.quantity = settings.quantity();
		this.distance = settings.distance();
		this.heightValue = settings.height();
		this.speed = settings.speed();
		this.waviness = settings.waviness();
		this.glow = settings.glow();
		this.direction = settings.direction();
		this.primaryHex = settings.primaryHex();
		this.secondaryHex = settings.secondaryHex();
		// A null message becomes empty so render can call isBlank without a null check.
		this.message = message == null ? "" : message;
	}

	public static void open(AuroraSettings settings, String message) {
		class_310.method_1551().method_1507(new AdminAuroraScreen(settings, message));
	}

	@Override
	protected void method_25426() {
		int panelWidth = getPanelWidth();
		int panelHeight = getPanelHeight();
		// Centers the panel; for an 800-wide screen the width is min(760, 784) = 760, so panelX =
		// 20.
		int panelX = (this.field_22789 - panelWidth) / 2;
		int panelY = (this.field_22790 - panelHeight) / 2;
		boolean compact = isCompact();
		// The left rail holds the page tabs; content starts 16 px right of it and leaves 16 px on
		// the far side, e.g. 760 - 132 - 32 = 596 wide.
		int railWidth = compact ? 94 : 132;
		int contentX = panelX + railWidth + 16;
		int contentWidth = panelWidth - railWidth - 32;

		int tabsY = panelY + (compact ? 55 : 105);
		int tabGap = compact ? 4 : 10;
		int tabWidth = railWidth - 24;
		for (int i = 0; i < PAGE_NAMES.length; i++) {
			final int selectedPage = i;
			// Tabs stack with a stride of 22 plus the gap; the last argument highlights the
			// current page, and a click rebuilds the screen on the chosen page.
			method_37063(new AdminSimpleButton(panelX + 12, tabsY + i * (22 + tabGap), tabWidth, compact ? 18 : 21,
					class_2561.method_43470(PAGE_NAMES[i]), button -> refresh(() -> page = selectedPage), false,
					page == i));
		}

		// Each page method receives contentX and contentWidth twice, so inside them panelX and
		// panelWidth mean the content area; page 0 and any unexpected value fall to the style
		// page.
		switch (page) {
			case 1 -> initLightPage(contentX, panelY, contentWidth, contentX, contentWidth);
			case 2 -> initMotionPage(contentX, panelY, contentWidth, contentX, contentWidth);
			default -> initStylePage(contentX, panelY, contentWidth, contentX, contentWidth);
		}

		int footerY = panelY + panelHeight - 28;
		// Footer buttons are clamped to 76..116 wide; with contentWidth 596 the width is 116 and
		// the gap (596 - 348) / 2 = 124, so the third button ends flush at the right edge.
		int footerWidth = Math.max(76, Math.min(116, (contentWidth - 16) / 3));
		int footerGap = Math.max(4, (contentWidth - footerWidth * 3) / 2);
		method_37063(new AdminSimpleButton(contentX, footerY, footerWidth, 20, class_2561.method_43470("Guardar"),
				button -> submit(), false, true));
		method_37063(new AdminSimpleButton(contentX + footerWidth + footerGap, footerY, footerWidth, 20,
				class_2561.method_43470("Volver"), button -> PlayTimeNetwork.sendAdminPanelAction(20), false));
		method_37063(new AdminSimpleButton(contentX + (footerWidth + footerGap) * 2, footerY, footerWidth, 20,
				class_2561.method_43470("Cerrar"), button -> this.field_22787.method_1507(null), false));
	}

	private void initStylePage(int panelX, int panelY, int panelWidth, int contentX, int contentWidth) {
		boolean compact = isCompact();
		int y = panelY + (compact ? 61 : 93);
		int toggleWidth = Math.min(300, contentWidth);
		method_37063(new AdminSimpleButton(panelX + (panelWidth - toggleWidth) / 2, y, toggleWidth, 22,
				class_2561.method_43470(active ? "Auroras: ACTIVADAS" : "Auroras: DESACTIVADAS"),
				button -> refresh(() -> active = !active), false, active));

		int presetY = y + (compact ? 24 : 34);
		int gap = 6;
		// Three presets share the width with two 6 px gaps, e.g. (596 - 12) / 3 = 194 each.
		int presetWidth = (contentWidth - gap * 2) / 3;
		addPresetButton(contentX, presetY, presetWidth, 0, "Boreal");
		addPresetButton(contentX + presetWidth + gap, presetY, presetWidth, 1, "Romantica");
		addPresetButton(contentX + (presetWidth + gap) * 2, presetY, presetWidth, 2, "Celestial");

		int colorY = presetY + (compact ? 24 : 38);
		int colorWidth = (contentWidth - 10) / 2;
		primaryColorBox = new class_342(this.field_22793, contentX, colorY, colorWidth, 20,
				class_2561.method_43470("Color principal"));
		// Whatever is typed, up to 16 characters, is later copied into the hex field by
		// captureColors; this class does not check the format.
		primaryColorBox.method_1880(16);
		// The boxes are recreated on every rebuild and seeded from the hex fields, which is why
		// captureColors has to run before any rebuild or typed text would be lost.
		primaryColorBox.method_1852(primaryHex);
		method_37063(primaryColorBox);

		secondaryColorBox = new class_342(this.field_22793, contentX + colorWidth + 10, colorY, colorWidth, 20,
				class_2561.method_43470("Color secundario"));
		secondaryColorBox.method_1880(16);
		secondaryColorBox.method_1852(secondaryHex);
		method_37063(secondaryColorBox);

		int qualityY = colorY + (compact ? 24 : 40);
		// Quality buttons are capped at 142 wide and centered with 6 px gaps; for 596 the row is
		// 438 wide and starts 79 px in.
		int qualityWidth = Math.min(142, (contentWidth - 12) / 3);
		int qualityX = panelX + (panelWidth - qualityWidth * 3 - 12) / 2;
		addQualityButton(qualityX, qualityY, qualityWidth, 0, "Baja");
		addQualityButton(qualityX + qualityWidth + 6, qualityY, qualityWidth, 1, "Media");
		addQualityButton(qualityX + (qualityWidth + 6) * 2, qualityY, qualityWidth, 2, "Alta");
	}

	private void initLightPage(int panelX, int panelY, int panelWidth, int contentX, int contentWidth) {
		boolean compact = isCompact();
		int y = panelY + (compact ? 67 : 108);
		int gap = 10;
		int sliderWidth = (contentWidth - gap) / 2;
		// Six sliders laid out as three rows of two columns.
		int rowGap = compact ? 25 : 39;
		method_37063(new PercentSlider(contentX, y, sliderWidth, "Intensidad", intensity, value -> intensity = value));
		method_37063(
				new PercentSlider(contentX + sliderWidth + gap, y, sliderWidth, "Resplandor", glow, value -> glow = value));
		method_37063(
				new PercentSlider(contentX, y + rowGap, sliderWidth, "Cobertura", coverage, value -> coverage = value));
		method_37063(new PercentSlider(contentX + sliderWidth + gap, y + rowGap, sliderWidth, "Cantidad", quantity,
				value -> quantity = value));
		method_37063(new PercentSlider(contentX, y + rowGap * 2, sliderWidth, "Altura", heightValue,
				value -> heightValue = value));
		method_37063(new PercentSlider(contentX + sliderWidth + gap, y + rowGap * 2, sliderWidth, "Distancia", distance,
				value -> distance = value));
	}

	private void initMotionPage(int panelX, int panelY, int panelWidth, int contentX, int contentWidth) {
		boolean compact = isCompact();
		int y = panelY + (compact ? 64 : 96);
		int gap = 10;
		int toggleWidth = (contentWidth - gap) / 2;
		method_37063(new AdminSimpleButton(contentX, y, toggleWidth, 22,
				class_2561.method_43470(animated ? "Movimiento: ACTIVADO" : "Movimiento: DESACTIVADO"),
				button -> refresh(() -> animated = !animated), false, animated));
		method_37063(new AdminSimpleButton(contentX + toggleWidth + gap, y, toggleWidth, 22,
				class_2561.method_43470(starRainEnabled ? "Lluvia estelar: ACTIVADA" : "Lluvia estelar: DESACTIVADA"),
				button -> refresh(() -> starRainEnabled = !starRainEnabled), false, starRainEnabled));

		int sliderY = y + (compact ? 27 : 42);
		int sliderWidth = (contentWidth - gap) / 2;
		int rowGap = compact ? 25 : 37;
		method_37063(new PercentSlider(contentX, sliderY, sliderWidth, "Velocidad", speed, value -> speed = value));
		method_37063(
				new PercentSlider(contentX + sliderWidth + gap, sliderY, sliderWidth, "Ondulacion", waviness, value -> waviness = value));
		method_37063(
				new PercentSlider(contentX, sliderY + rowGap, sliderWidth, "Orientacion", direction, value -> direction = value));
		method_37063(new PercentSlider(contentX + sliderWidth + gap, sliderY + rowGap, sliderWidth, "Paralaje",
				parallax, value -> parallax = value));
	}

	@Override
	public void method_25393() {
		// Los campos de color no necesitan acciones por tick.
		if (primaryColorBox != null) {
		}
		if (secondaryColorBox != null) {
		}
	}

	@Override
	public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
		// El fondo se dibuja en method_25394.
	}

	@Override
	public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
		// Backdrop, panel and text are drawn first and the superclass render last, so widgets sit
		// on top of the decoration.
		AdminModuleVisuals.renderBackdrop(guiGraphics, this.field_22789, this.field_22790, -7228518, 18);

		int panelWidth = getPanelWidth();
		int panelHeight = getPanelHeight();
		int panelX = (this.field_22789 - panelWidth) / 2;
		int panelY = (this.field_22790 - panelHeight) / 2;
		int railWidth = isCompact() ? 94 : 132;
		int workspaceX = panelX + railWidth + 16;
		// These coordinates must match the ones computed in init, or the section frame would drift
		// from the widgets.
		int workspaceWidth = panelWidth - railWidth - 32;

		renderPanel(guiGraphics, panelX, panelY, panelWidth, panelHeight);
		renderAuroraRail(guiGraphics, panelX, panelY, railWidth, panelHeight);
		AdminModuleVisuals.renderSection(guiGraphics, workspaceX - 8, panelY + (isCompact() ? 34 : 62), workspaceWidth + 16,
				panelHeight - (isCompact() ? 68 : 112), -7228518);
		guiGraphics.method_27534(this.field_22793, TITLE, workspaceX + workspaceWidth / 2, panelY + 12, -986638);
		if (!isCompact()) {
			guiGraphics.method_25300(this.field_22793, PAGE_DESCRIPTIONS[page], workspaceX + workspaceWidth / 2, panelY + 33,
					-6768943);
		}
		// Messages longer than 68 characters are cut; a message starting with "No " gets a
		// different color.
		if (!message.isBlank()) {
			guiGraphics.method_25300(this.field_22793, trim(message, 68), workspaceX + workspaceWidth / 2,
					panelY + panelHeight - 41, message.startsWith("No ") ? -2909542 : -7228518);
		}
		super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
	}

	@Override
	public boolean method_25421() {
		// Returning false keeps the game from pausing while this screen is open.
		return false;
	}

	private void addPresetButton(int x, int y, int buttonWidth, int id, String label) {
		method_37063(new AdminSimpleButton(x, y, buttonWidth, 22,
				class_2561.method_43470(preset == id ? "> " + label : label), button -> applyPreset(id), false,
				preset == id));
	}

	private void addQualityButton(int x, int y, int buttonWidth, int id, String label) {
		method_37063(
				new AdminSimpleButton(x, y, buttonWidth, 22, class_2561.method_43470(quality == id ? "> " + label : label),
						button -> refresh(() -> quality = id), false, quality == id));
	}

	/**
	 * Colors are captured and then overwritten; a preset forces active and animated on but leaves
	 * quality, parallax and star rain untouched. Any id other than 1 or 2 gets the id 0 values.
	 */
	private void applyPreset(int id) {
		captureColors();
		preset = id;
		active = true;
		animated = true;
		switch (id) {
			case 1 -> {
				primaryHex = "#65FFD0";
				secondaryHex = "#FF62D8";
				intensity = 88;
				coverage = 82;
				quantity = 84;
				distance = 74;
				heightValue = 70;
				speed = 24;
				waviness = 74;
				glow = 86;
				direction = 18;
			}
			case 2 -> {
				primaryHex = "#48E9FF";
				secondaryHex = "#A74DFF";
				intensity = 80;
				coverage = 68;
				quantity = 62;
				distance = 90;
				heightValue = 78;
				speed = 36;
				waviness = 62;
				glow = 82;
				direction = 64;
			}
			default -> {
				primaryHex = "#63FFD5";
				secondaryHex = "#A968FF";
				intensity = 82;
				coverage = 76;
				quantity = 72;
				distance = 66;
				heightValue = 72;
				speed = 28;
				waviness = 68;
				glow = 78;
				direction = 12;
			}
		}
		// Rebuilding makes the sliders and color boxes reseed from the new preset values.
		method_41843();
	}

	/**
	 * Order matters: capture typed colors, apply the change, then rebuild so the new widgets
	 * reflect both.
	 */
	private void refresh(Runnable change) {
		captureColors();
		change.run();
		method_41843();
	}

	@Override
	public void method_25410(class_310 client, int width, int height) {
		// A resize rebuilds the widgets, so typed color text is saved first.
		captureColors();
		super.method_25410(client, width, height);
	}

	/**
	 * The boxes stay null until the style page is first built; after switching pages the fields
	 * still point at the last boxes, whose text already equals the hex fields.
	 */
	private void captureColors() {
		if (primaryColorBox != null)
			primaryHex = primaryColorBox.method_1882();
		if (secondaryColorBox != null)
			secondaryHex = secondaryColorBox.method_1882();
	}

	/**
	 * Sends the current values and leaves the screen open.
	 */
	private void submit() {
		captureColors();
		PlayTimeNetwork.sendAdminAuroraSubmit(new AuroraSettings(active, animated, starRainEnabled, quality,
				parallax, intensity, coverage, quantity, distance, heightValue, speed, waviness, glow, direction,
				primaryHex, secondaryHex));
	}

	private void renderPanel(class_332 guiGraphics, int x, int y, int panelWidth, int panelHeight) {
		AdminModuleVisuals.renderPanel(guiGraphics, x, y, panelWidth, panelHeight, -7228518, -6768943,
				isCompact() ? 34 : 50);
		int railWidth = isCompact() ? 94 : 132;
		// One-pixel vertical divider along the rail's right edge.
		guiGraphics.method_25294(x + railWidth, y + 2, x + railWidth + 1, y + panelHeight - 2, -12499379);
	}

	private void renderAuroraRail(class_332 graphics, int panelX, int panelY, int railWidth, int panelHeight) {
		int centerX = panelX + railWidth / 2;
		graphics.method_25300(this.field_22793, "Aurora", centerX, panelY + 19, -986638);
		graphics.method_25300(this.field_22793, active ? "Activada" : "Desactivada", centerX, panelY + 35, active ? -7228518 : -4538170);
		if (!isCompact()) {
			// Shows the hex fields, so it reflects the last capture rather than text still being
			// typed.
			graphics.method_25300(this.field_22793, primaryHex, centerX, panelY + panelHeight - 45, -4538170);
			graphics.method_25300(this.field_22793, secondaryHex, centerX, panelY + panelHeight - 29, -4538170);
		}
	}

	private int getPanelWidth() {
		// Math.max keeps the width at least 1 on tiny screens, e.g. a 10-wide screen gives 1.
		return Math.min(PANEL_MAX_WIDTH, Math.max(1, this.field_22789 - 16));
	}

	private int getPanelHeight() {
		return Math.min(PANEL_MAX_HEIGHT, Math.max(1, this.field_22790 - 10));
	}

	private boolean isCompact() {
		// A screen 289 tall gives a 279 panel and the compact layout; 290 gives 280 and the full
		// one.
		return getPanelHeight() < 280;
	}

	private String trim(String value, int maxChars) {
		// A 70-character message keeps its first 65 characters plus "...", 68 in total.
		return value.length() <= maxChars ? value : value.substring(0, Math.max(0, maxChars - 3)) + "...";
	}

	/**
	 * Maps a 0..100 percentage onto the slider's 0.0..1.0 value and pushes changes to a field
	 * through the setter.
	 */
	private static class PercentSlider extends class_357 {
		private final String label;
		private final IntConsumer setter;

		PercentSlider(int x, int y, int width, String label, int initialValue, IntConsumer setter) {
			super(x, y, width, 22, class_2561.method_43473(),
					class_3532.method_15340(initialValue, 0, 100) / 100.0);
			this.label = label;
			this.setter = setter;
			// Sets the label once so it shows before the first drag.
			method_25346();
		}

		@Override
		protected void method_25346() {
			method_25355(class_2561.method_43470(label + ": " + Math.round(field_22753 * 100.0) + "%"));
		}

		@Override
		protected void method_25344() {
			// Rounds to the nearest percent, e.g. 0.456 becomes 46, and clamps again before
			// writing the field.
			setter.accept(class_3532.method_15340((int) Math.round(field_22753 * 100.0), 0, 100));
		}
	}
}
