/*
 * Builds the client-side admin screen for a live camera broadcast. The screen draws a snapshot of
 * player entries and sends numbered actions through PlayTimeNetwork: start or stop the broadcast,
 * mark a player as camera staff, toggle bypass, cut to a camera, and refresh. The snapshot is
 * fixed for the life of one screen, and each call to open builds a fresh screen around new data.
 * Page and scroll position live in static fields, so a new screen opens on the tab and list
 * position the last one used. Init lays out the widgets for the current page, render draws the
 * panel behind them, and switching page or scrolling rebuilds the widgets.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class AdminLiveCameraScreen extends class_437 {
	private static final class_2561 TITLE = class_2561.method_43470("Camaras en directo");
	private static final int PANEL_MAX_WIDTH = 780;
	private static final int PANEL_HEIGHT = 380;
	/**
	 * Upper bound on people rows per view; visibleRows also limits the count by the panel height.
	 */
	private static final int MAX_VISIBLE_ROWS = 7;
	/**
	 * These are static so they outlive one screen instance; the constructor copies them, which
	 * keeps the tab and list position when open replaces the screen after an action or refresh.
	 */
	private static int rememberedPage;
	private static int rememberedScroll;

	private final boolean live;
	private final UUID activeCamera;
	private final String activeCameraName;
	/**
	 * List.copyOf makes an immutable copy and throws NullPointerException for a null list or null
	 * elements.
	 */
	private final List<PlayTimeNetwork.LiveCameraPlayerEntry> players;
	private final String message;
	private int page;
	private int scroll;

	private AdminLiveCameraScreen(boolean live, UUID activeCamera, String activeCameraName, List<PlayTimeNetwork.LiveCameraPlayerEntry> players, String message) {
		super(TITLE);
		this.live = live;
		this.activeCamera = activeCamera;
		// Null inputs get defaults so that trim and the blank check in render never see null; an
		// empty message draws nothing.
		this.activeCameraName = activeCameraName == null ? "Sin camara" : activeCameraName;
		this.players = List.copyOf(players);
		this.message = message == null ? "" : message;
		this.page = rememberedPage;
		// A remembered scroll can exceed what a smaller new list allows, so initPeoplePage clamps
		// it before use.
		this.scroll = rememberedScroll;
	}

	public static void open(boolean live, UUID activeCamera, String activeCameraName, List<PlayTimeNetwork.LiveCameraPlayerEntry> players, String message) {
		class_310.method_1551().method_1507(new AdminLiveCameraScreen(live, activeCamera, activeCameraName, players, message));
	}

	@Override
	protected void method_25426() {
		int panelWidth = panelWidth();
		int panelHeight = panelHeight();
		int panelX = (this.field_22789 - panelWidth) / 2;
		int panelY = panelY();
		int railWidth = railWidth(panelWidth);
		// Content starts 18 px right of the rail and keeps an 18 px margin on each side; render,
		// renderProduction and renderPeople repeat this formula, so change them together.
		int contentX = panelX + railWidth + 18;
		int contentWidth = panelWidth - railWidth - 36;
		int tabWidth = railWidth - 24;
		int tabX = panelX + 12;
		// The selected flag keeps the current tab's frame lit.
		this.method_37063(new LiveButton(tabX, panelY + 118, tabWidth, 24, class_2561.method_43470("REALIZACION"), b -> switchPage(0), Style.NORMAL, page == 0));
		this.method_37063(new LiveButton(tabX, panelY + 151, tabWidth, 24, class_2561.method_43470("PERSONAS"), b -> switchPage(1), Style.NORMAL, page == 1));
		if (page == 0) {
			initProductionPage(panelX, panelY, contentX, contentWidth);
		} else {
			initPeoplePage(panelY, contentX, contentWidth);
		}
		int footerY = panelY + panelHeight - 32;
		// Three footer buttons, each at most 120 wide, split the leftover space into two equal
		// gaps; with contentWidth 602 (780 - 142 - 36), footerWidth is min(120, 586 / 3) = 120 and
		// gap is (602 - 360) / 2 = 121.
		int footerWidth = Math.min(120, (contentWidth - 16) / 3);
		int gap = (contentWidth - footerWidth * 3) / 2;
		// Action codes used by this screen: 0 toggles live, 1 toggles camera staff, 2 toggles
		// bypass, 3 cuts to a camera, and 4 refreshes.
		this.method_37063(new LiveButton(contentX, footerY, footerWidth, 22, class_2561.method_43470("Actualizar"), b -> send(4, null), Style.NORMAL, false));
		// Returning goes through the separate admin panel action 20, not this screen's send.
		this.method_37063(new LiveButton(contentX + footerWidth + gap, footerY, footerWidth, 22, class_2561.method_43470("Volver"), b -> PlayTimeNetwork.sendAdminPanelAction(20), Style.NORMAL, false));
		// Setting a null screen closes this one.
		this.method_37063(new LiveButton(contentX + (footerWidth + gap) * 2, footerY, footerWidth, 22, class_2561.method_43470("Cerrar"), b -> field_22787.method_1507(null), Style.DANGER, false));
	}

	private void initProductionPage(int panelX, int panelY, int contentX, int contentWidth) {
		// Splits the content into two columns with a 16 px gutter: the output controls on the
		// left, camera buttons on the right.
		int half = (contentWidth - 16) / 2;
		// The button stays selected while live, so its frame stays lit; its style turns to danger
		// so stopping is visibly distinct.
		this.method_37063(new LiveButton(contentX, panelY + 134, half, 30, class_2561.method_43470(live ? "DETENER LIVE" : "INICIAR LIVE"), b -> send(0, null), live ? Style.DANGER : Style.SUCCESS, live));
		List<PlayTimeNetwork.LiveCameraPlayerEntry> cameras = cameraEntries();
		// Only the first five camera staff get a take button, stacked 34 px apart; this page has
		// no scrolling.
		int visible = Math.min(5, cameras.size());
		for (int i = 0; i < visible; i++) {
			PlayTimeNetwork.LiveCameraPlayerEntry entry = cameras.get(i);
			int y = panelY + 108 + i * 34;
			this.method_37063(new CameraTakeButton(contentX + half + 16, y, half, 28, entry));
		}
	}

	private void initPeoplePage(int panelY, int contentX, int contentWidth) {
		// The lower bound needs no clamp because scroll only changes through scroll(), which never
		// goes below zero.
		this.scroll = Math.min(this.scroll, maxScroll());
		int visibleRows = visibleRows();
		// With 10 players, 7 rows and scroll 3 this gives min(7, 7) = 7; near the end the second
		// term shrinks the count so get never runs past the list.
		int visible = Math.min(visibleRows, Math.max(0, players.size() - scroll));
		for (int i = 0; i < visible; i++) {
			PlayTimeNetwork.LiveCameraPlayerEntry entry = players.get(scroll + i);
			int y = panelY + 98 + i * 30;
			// Toggle buttons are 72 to 112 wide and the name plate takes the rest minus two 8 px
			// gaps; with contentWidth 602 that is toggle 112 and name 602 - 224 - 16 = 362.
			int toggleWidth = Math.min(112, Math.max(72, (contentWidth - 100) / 2));
			int nameWidth = Math.max(40, contentWidth - toggleWidth * 2 - 16);
			this.method_37063(new NamePlateButton(contentX, y, nameWidth, 24, entry));
			// Each lambda captures its own entry, so a click targets that row's player id.
			this.method_37063(new LiveButton(contentX + nameWidth + 8, y, toggleWidth, 24, class_2561.method_43470(entry.cameraStaff() ? "CAMARA: SI" : "CAMARA: NO"), b -> send(1, entry.playerId()), entry.cameraStaff() ? Style.WARNING : Style.NORMAL, entry.cameraStaff()));
			this.method_37063(new LiveButton(contentX + nameWidth + toggleWidth + 16, y, toggleWidth, 24, class_2561.method_43470(entry.bypassed() ? "BYPASS: SI" : "BYPASS: NO"), b -> send(2, entry.playerId()), entry.bypassed() ? Style.SUCCESS : Style.NORMAL, entry.bypassed()));
		}
		// The navigation row sits below the full row capacity rather than the rows drawn, so it
		// does not move when the last view is short.
		int navY = panelY + 98 + visibleRows * 30 + 2;
		// Both buttons move by a whole view of rows, recomputed at click time.
		LiveButton previous = new LiveButton(contentX, navY, 120, 20, class_2561.method_43470("< Anteriores"), b -> scroll(-visibleRows()), Style.NORMAL, false);
		// Buttons are deactivated at either end of the list, and LiveButton draws them grey.
		previous.field_22763 = this.scroll > 0;
		this.method_37063(previous);
		LiveButton next = new LiveButton(contentX + contentWidth - 120, navY, 120, 20, class_2561.method_43470("Siguientes >"), b -> scroll(visibleRows()), Style.NORMAL, false);
		next.field_22763 = this.scroll < maxScroll();
		this.method_37063(next);
	}

	@Override
	public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
	}

	@Override
	public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
		AdminModuleVisuals.renderBackdrop(guiGraphics, this.field_22789, this.field_22790, 0xFFC8B68A, 0x13);
		int panelWidth = panelWidth();
		int panelHeight = panelHeight();
		int panelX = (this.field_22789 - panelWidth) / 2;
		int panelY = panelY();
		int railWidth = railWidth(panelWidth);
		int workspaceX = panelX + railWidth + 18;
		int workspaceWidth = panelWidth - railWidth - 36;
		renderPanel(guiGraphics, panelX, panelY, panelWidth, panelHeight);
		renderStudioRail(guiGraphics, panelX, panelY, railWidth, panelHeight);
		// Frames the workspace between the header text and the footer buttons.
		AdminModuleVisuals.renderSection(guiGraphics, workspaceX - 8, panelY + 68, workspaceWidth + 16, panelHeight - 122, 0xFFC8B68A);
		guiGraphics.method_27534(this.field_22793, TITLE, workspaceX + workspaceWidth / 2, panelY + 15, 0xFFBAC0C6);
		guiGraphics.method_25300(this.field_22793, live ? "EMISION EN DIRECTO" : "ESTUDIO EN STANDBY", workspaceX + workspaceWidth / 2, panelY + 35, live ? 0xFFD39A9A : 0xFFC6B58C);
		if (page == 0) {
			renderProduction(guiGraphics, panelX, panelY, panelWidth);
		} else {
			renderPeople(guiGraphics, panelX, panelY, panelWidth);
		}
		if (!message.isBlank()) {
			// Messages are trimmed to 72 characters and drawn red when they start with "No " or
			// "El jugador", green otherwise.
			guiGraphics.method_25300(this.field_22793, trim(message, 72), workspaceX + workspaceWidth / 2, panelY + panelHeight - 50, !message.startsWith("No ") && !message.startsWith("El jugador") ? 0xFF91B39A : 0xFFD39A9A);
		}
		// The superclass draws the widgets, so calling it last puts the buttons on top of the
		// panel art.
		super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
	}

	private void renderProduction(class_332 guiGraphics, int panelX, int panelY, int panelWidth) {
		int railWidth = railWidth(panelWidth);
		int contentX = panelX + railWidth + 18;
		int contentWidth = panelWidth - railWidth - 36;
		int half = (contentWidth - 16) / 2;
		guiGraphics.method_25294(contentX, panelY + 96, contentX + half, panelY + 126, 0xFF202225);
		// A 4 px stripe at the left edge of the output box shows live state by colour.
		guiGraphics.method_25294(contentX, panelY + 96, contentX + 4, panelY + 126, live ? 0xFFD39A9A : 0xFFBAC0C6);
		guiGraphics.method_51433(this.field_22793, "SALIDA PRINCIPAL", contentX + 12, panelY + 102, 0xFFC6B58C, false);
		String active = live ? activeCameraName : "Sin emision";
		guiGraphics.method_51433(this.field_22793, trim(active, 30), contentX + 12, panelY + 115, live ? 0xFFBAC0C6 : 0xFFBAC0C6, false);

		// Counts are recomputed from the list on every frame; the list never changes, so they stay
		// constant for this screen.
		long assigned = players.stream().filter(PlayTimeNetwork.LiveCameraPlayerEntry::cameraStaff).count();
		long bypass = players.stream().filter(PlayTimeNetwork.LiveCameraPlayerEntry::bypassed).count();
		guiGraphics.method_51433(this.field_22793, "Camaras asignadas: " + assigned, contentX, panelY + 182, 0xFFBAC0C6, false);
		guiGraphics.method_51433(this.field_22793, "Espectadores con bypass: " + bypass, contentX, panelY + 199, 0xFFBAC0C6, false);
		guiGraphics.method_51433(this.field_22793, "Transicion de salida: LISTA", contentX, panelY + 224, live ? 0xFF91B39A : 0xFFBAC0C6, false);
		guiGraphics.method_51433(this.field_22793, "CAMARAS DISPONIBLES", contentX + half + 16, panelY + 91, 0xFFC6B58C, false);
		// The hint shows only when no take buttons were created, since both use cameraEntries.
		if (cameraEntries().isEmpty()) {
			guiGraphics.method_25300(this.field_22793, "Asigna un staff desde Personas", contentX + half + 16 + half / 2, panelY + 150, 0xFFBAC0C6);
		}
	}

	private void renderPeople(class_332 guiGraphics, int panelX, int panelY, int panelWidth) {
		int railWidth = railWidth(panelWidth);
		int contentX = panelX + railWidth + 18;
		int contentWidth = panelWidth - railWidth - 36;
		long assigned = players.stream().filter(PlayTimeNetwork.LiveCameraPlayerEntry::cameraStaff).count();
		long bypass = players.stream().filter(PlayTimeNetwork.LiveCameraPlayerEntry::bypassed).count();
		guiGraphics.method_51433(this.field_22793, "Conectados: " + players.size(), contentX, panelY + 86, 0xFFBAC0C6, false);
		guiGraphics.method_25300(this.field_22793, "Camaras: " + assigned, contentX + contentWidth / 2, panelY + 86, 0xFFC6B58C);
		String bypassText = "Bypass: " + bypass;
		// Right-aligns the bypass count by subtracting its pixel width from the right edge.
		guiGraphics.method_51433(this.field_22793, bypassText, contentX + contentWidth - this.field_22793.method_1727(bypassText), panelY + 86, 0xFF91B39A, false);
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double scrollX, double delta) {
		if (page == 1 && delta != 0.0D) {
			scroll(delta < 0.0D ? 1 : -1);
			return true;
		}
		return super.method_25401(mouseX, mouseY, scrollX, delta);
	}

	@Override
	public boolean method_25421() {
		return false;
	}

	private void send(int action, UUID targetId) {
		PlayTimeNetwork.sendAdminLiveCameraAction(action, targetId);
	}

	private void switchPage(int nextPage) {
		this.page = nextPage;
		rememberedPage = nextPage;
		// Rebuilds the widgets so the tabs and page content match the new page.
		this.method_41843();
	}

	private void scroll(int amount) {
		// Clamps to the range 0 to maxScroll and rebuilds only on a real change; with maxScroll 3,
		// scroll 2 and amount 7, next becomes 3.
		int next = Math.max(0, Math.min(maxScroll(), scroll + amount));
		if (next != scroll) {
			scroll = next;
			rememberedScroll = next;
			this.method_41843();
		}
	}

	private int maxScroll() {
		// With 10 players and 7 rows the maximum is 3; with fewer players than rows it is 0.
		return Math.max(0, players.size() - visibleRows());
	}

	private List<PlayTimeNetwork.LiveCameraPlayerEntry> cameraEntries() {
		// Keeps the order of players; init and render both call it, so take buttons and the empty
		// hint agree.
		return players.stream().filter(PlayTimeNetwork.LiveCameraPlayerEntry::cameraStaff).toList();
	}

	private int panelWidth() {
		// Leaves an 8 px margin and never drops below 1, even in a tiny window.
		return Math.min(PANEL_MAX_WIDTH, Math.max(1, this.field_22789 - 8));
	}

	private int panelHeight() {
		return Math.min(PANEL_HEIGHT, Math.max(1, this.field_22790 - 4));
	}

	private int visibleRows() {
		// Rows of 30 px fill the height left after 158 px of header and footer: height 380 gives
		// 222 / 30 = 7 and height 250 gives 3, never fewer than 1.
		return Math.max(1, Math.min(MAX_VISIBLE_ROWS, (panelHeight() - 158) / 30));
	}

	private int panelY() {
		// Centres the panel vertically but never above the top edge.
		return Math.max(0, (this.field_22790 - panelHeight()) / 2);
	}

	private void renderPanel(class_332 guiGraphics, int x, int y, int panelWidth, int panelHeight) {
		AdminModuleVisuals.renderPanel(guiGraphics, x, y, panelWidth, panelHeight, 0xFFC8B68A, 0x34);
		int railWidth = railWidth(panelWidth);
		// Draws a 1 px divider at the rail's right edge.
		guiGraphics.method_25294(x + railWidth, y + 2, x + railWidth + 1, y + panelHeight - 2, 0xFF41464D);
	}

	private int railWidth(int panelWidth) {
		// Panels narrower than 580 get the narrower 112 px rail.
		return panelWidth < 580 ? 112 : 142;
	}

	private void renderStudioRail(class_332 graphics, int panelX, int panelY, int railWidth, int panelHeight) {
		int centerX = panelX + railWidth / 2;
		graphics.method_25300(this.field_22793, "Camara en directo", centerX, panelY + 25, 0xFFF0F1F2);
		graphics.method_25300(this.field_22793, live ? "Emitiendo" : "Sin emision", centerX, panelY + 48, live ? 0xFF91B39A : 0xFFBAC0C6);
		graphics.method_25300(this.field_22793, trim(activeCameraName, 16), centerX, panelY + 65, 0xFFF0F1F2);
		// The camera and player counts appear only on panels at least 320 tall.
		if (panelHeight >= 320) {
			long cameras = players.stream().filter(PlayTimeNetwork.LiveCameraPlayerEntry::cameraStaff).count();
			graphics.method_25300(this.field_22793, cameras + " camaras", centerX, panelY + panelHeight - 44, 0xFFBAC0C6);
			graphics.method_25300(this.field_22793, players.size() + " jugadores", centerX, panelY + panelHeight - 29, 0xFFBAC0C6);
		}
	}

	private String trim(String value, int max) {
		// Cuts by character count, keeping max - 3 characters plus "..."; trim("abcdefghij", 8)
		// gives "abcde...", and any max below 3 leaves just "...".
		return value.length() <= max ? value : value.substring(0, Math.max(0, max - 3)) + "...";
	}

	private String fitToWidth(String value, int pixelWidth) {
		// Cuts by pixel width, dropping one character at a time until the prefix plus "..." fits;
		// if no prefix fits it returns "..." alone, which can still exceed the width.
		if (pixelWidth <= 0 || value.isEmpty()) return "";
		if (this.field_22793.method_1727(value) <= pixelWidth) return value;
		String suffix = "...";
		int suffixWidth = this.field_22793.method_1727(suffix);
		int length = value.length();
		while (length > 0 && this.field_22793.method_1727(value.substring(0, length)) + suffixWidth > pixelWidth) length--;
		return length == 0 ? suffix : value.substring(0, length) + suffix;
	}

	/**
	 * A camera button that sends action 3 with its player's id; its frame is lit while that camera
	 * is on air or the mouse is over it.
	 */
	private final class CameraTakeButton extends class_4185 {
		private final PlayTimeNetwork.LiveCameraPlayerEntry entry;

		private CameraTakeButton(int x, int y, int width, int height, PlayTimeNetwork.LiveCameraPlayerEntry entry) {
			// The label is empty because the render method draws the name and status itself.
			super(x, y, width, height, class_2561.method_43473(), b -> AdminLiveCameraScreen.this.send(3, entry.playerId()), field_40754);
			this.entry = entry;
		}

		@Override
		protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
			AdminModuleVisuals.renderControlFrame(g, this.method_46426(), this.method_46427(), this.method_25368(), this.method_25364(), 0xFF41464D, 0xFF282B2F, !entry.onAir() && !this.method_25367() ? 0.0F : 1.0F, this.field_22763);
			g.method_51433(AdminLiveCameraScreen.this.field_22793, AdminLiveCameraScreen.this.trim(entry.name(), 23), this.method_46426() + 10, this.method_46427() + 6, 0xFFF0F1F2, false);
			g.method_51433(AdminLiveCameraScreen.this.field_22793, entry.onAir() ? "Emitiendo" : "Emitir", this.method_46426() + 10, this.method_46427() + 17, entry.onAir() ? 0xFF91B39A : 0xFFBAC0C6, false);
		}
	}

	private final class NamePlateButton extends class_4185 {
		private final PlayTimeNetwork.LiveCameraPlayerEntry entry;

		private NamePlateButton(int x, int y, int width, int height, PlayTimeNetwork.LiveCameraPlayerEntry entry) {
			// A display-only plate: the press handler does nothing and the widget is inactive, but
			// it shares the widget layout with the row's toggles.
			super(x, y, width, height, class_2561.method_43473(), b -> {
			}, field_40754);
			this.entry = entry;
			this.field_22763 = false;
		}

		@Override
		protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
			// The accent favours on-air first, then camera staff, then everyone else.
			int accent = entry.onAir() ? 0xFFD39A9A : entry.cameraStaff() ? 0xFFC6B58C : 0xFFBAC0C6;
			AdminModuleVisuals.renderControlFrame(g, this.method_46426(), this.method_46427(), this.method_25368(), this.method_25364(), accent, 0xFF202225, 0.18F, false);
			g.method_25294(this.method_46426() + 8, this.method_46427() + 8, this.method_46426() + 14, this.method_46427() + 14, entry.onAir() ? 0xFFD39A9A : entry.cameraStaff() ? 0xFFC6B58C : 0xFFBAC0C6);
			// Camera staff always show ESPECTADOR; other players show their game mode in upper
			// case.
			String mode = entry.cameraStaff() ? "ESPECTADOR" : entry.gameMode().toUpperCase();
			boolean showMode = this.method_25368() >= 180;
			// The mode label shows only on plates at least 180 wide; the name keeps 30 px for the
			// dot and padding plus the label width and a 12 px gap.
			int nameWidth = this.method_25368() - 30 - (showMode ? AdminLiveCameraScreen.this.field_22793.method_1727(mode) + 12 : 0);
			g.method_51433(AdminLiveCameraScreen.this.field_22793, AdminLiveCameraScreen.this.fitToWidth(entry.name(), nameWidth),
					this.method_46426() + 22, this.method_46427() + 8, 0xFFBAC0C6, false);
			if (showMode) {
				g.method_51433(AdminLiveCameraScreen.this.field_22793, mode, this.method_46426() + this.method_25368() - 8 - AdminLiveCameraScreen.this.field_22793.method_1727(mode), this.method_46427() + 8, entry.cameraStaff() ? 0xFFC6B58C : 0xFFBAC0C6, false);
			}
		}
	}

	/**
	 * The shared button for tabs, toggles and the footer; selected keeps its frame lit even when
	 * the mouse is not over it.
	 */
	private static final class LiveButton extends class_4185 {
		private final Style style;
		private final boolean selected;

		private LiveButton(int x, int y, int width, int height, class_2561 text, class_4185.class_4241 onPress, Style style, boolean selected) {
			super(x, y, width, height, text, onPress, field_40754);
			this.style = style;
			this.selected = selected;
		}

		@Override
		protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
			AdminModuleVisuals.renderControlFrame(guiGraphics, this.method_46426(), this.method_46427(), this.method_25368(), this.method_25364(), 0xFF41464D, 0xFF282B2F, !selected && !this.method_25367() ? 0.0F : 1.0F, this.field_22763);
			// Inactive buttons are grey whatever their style; NORMAL falls to the default light
			// colour.
			int color = !this.field_22763 ? 0xFF858B92 : switch (style) {
				case SUCCESS -> 0xFF91B39A;
				case WARNING -> 0xFFC6B58C;
				case DANGER -> 0xFFD39A9A;
				default -> 0xFFF0F1F2;
			};
			// Centres the label, taking text as 8 px tall for vertical placement.
			guiGraphics.method_27534(class_310.method_1551().field_1772, this.method_25369(), this.method_46426() + this.method_25368() / 2, this.method_46427() + (this.method_25364() - 8) / 2, color);
		}
	}

	private enum Style {
		NORMAL,
		SUCCESS,
		WARNING,
		DANGER
	}
}
