/*
 * Shows a welcome panel that the player must accept before entering, or leave instead. The panel
 * has a header, intro text, an optional animated cat strip, note text, an accept toggle and two
 * buttons. method_25426 and method_25394 share the same layout helpers, so the widgets line up
 * with the drawn panel. Text is rewrapped before any height is computed, because getPanelHeight
 * counts the wrapped lines. The accepted flag is shared: AcceptToggle flips it and mirrors it onto
 * enterButton.field_22763. acceptAndEnter reads the flag again before it sends anything over
 * PlayTimeNetwork.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_5348;
import net.minecraft.class_5481;

public class WelcomeScreen extends class_437 {
    /**
     * Used in updateTextLines only when welcomeTitle is null.
     */
    private static final class_2561 FALLBACK_TITLE = class_2561.method_43470("Bienvenido al servidor de Ejemplo Craft.");
    private static final class_2960 CAT_TEXTURE = class_2960.method_43902(
        "twoutilsmod",
        "textures/gui/welcome_cat_frames.png"
    );
    /**
     * One cat frame is a 96x96 square; the sheet holds 16 of them side by side, so it is 1536
     * units wide.
     */
    private static final int CAT_FRAME_SIZE = 96;
    private static final int CAT_FRAME_COUNT = 16;
    /**
     * Each frame shows for 55 ms, so the 16 frames loop every 880 ms.
     */
    private static final int CAT_FRAME_MILLIS = 55;
    private static final int PANEL_MAX_WIDTH = 462;
    private static final int PANEL_MIN_WIDTH = 330;
    private static final int PANEL_PADDING = 24;
    private static final int LINE_HEIGHT = 10;
    private static final int HEADER_HEIGHT = 62;
    private static final int BUTTON_WIDTH = 156;
    private static final int BUTTON_HEIGHT = 22;
    private static final int BUTTON_GAP = 10;
    private static final int ACCEPT_WIDTH = 130;
    private static final int ACCEPT_HEIGHT = 18;

    /**
     * Colours are packed as 0xAARRGGBB; for example PANEL_SHADOW's 0x99 alpha makes it partly
     * transparent.
     */
    private static final int BACKGROUND_TOP = 0xFF09120D;
    private static final int BACKGROUND_BOTTOM = 0xFF08100B;
    private static final int PANEL_SHADOW = 0x99000000;
    private static final int PANEL_BORDER = 0xFFFFD866;
    private static final int PANEL_INNER_BORDER = 0xFF40D66E;
    private static final int PANEL_BACKGROUND = 0xF01E2520;
    private static final int HEADER_BACKGROUND = 0xFF16351F;
    private static final int ICON_BACKGROUND = 0xFF31C86B;
    private static final int ICON_BORDER = 0xFFFFF1A3;
    private static final int TITLE_COLOR = 0xFFFFFFD5;
    private static final int SUBTITLE_COLOR = 0xFF8BFFAA;

    private final class_2561 welcomeTitle;
    private final String introText;
    private final String noteText;
    private final String subtitleText;
    private final boolean catEnabled;

    /**
     * Starts false, so the enter button begins disabled until the toggle is pressed.
     */
    private boolean accepted;
    private WelcomeButton enterButton;
    /**
     * Starts empty and is replaced by updateTextLines before any layout or drawing uses it.
     */
    private List<class_5481> titleLines = List.of();
    private List<class_5481> introLines = List.of();
    private List<class_5481> noteLines = List.of();

    public WelcomeScreen(String title, String introText, String noteText, String subtitleText, boolean catEnabled) {
        super(class_2561.method_43470(title));
        this.welcomeTitle = class_2561.method_43470(title);
        this.introText = introText;
        this.noteText = noteText;
        this.subtitleText = subtitleText;
        this.catEnabled = catEnabled;
    }

    public static void open(String title, String introText, String noteText, String subtitleText, boolean catEnabled) {
        class_310.method_1551().method_1507(new WelcomeScreen(title, introText, noteText, subtitleText, catEnabled));
    }

    @Override
    protected void method_25426() {
        // Wrapping must come first, since getPanelHeight sizes the panel from the intro and note
        // line counts.
        updateTextLines(getPanelWidth());

        int panelWidth = getPanelWidth();
        int panelHeight = getPanelHeight();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = getPanelY(panelHeight);
        // Buttons sit 20 units above the panel bottom; the toggle sits a further 12 units above
        // them. With a panel width of 462, the two buttons span 156*2+10 = 322 units, so startX =
        // panelX + 70.
        int y = panelY + panelHeight - BUTTON_HEIGHT - 20;
        int buttonsWidth = BUTTON_WIDTH * 2 + BUTTON_GAP;
        int startX = panelX + (panelWidth - buttonsWidth) / 2;
        int acceptY = y - ACCEPT_HEIGHT - 12;
        int acceptX = panelX + (panelWidth - ACCEPT_WIDTH) / 2;

        this.method_37063(new AcceptToggle(acceptX, acceptY, ACCEPT_WIDTH, ACCEPT_HEIGHT));

        this.enterButton = new WelcomeButton(
            startX,
            y,
            BUTTON_WIDTH,
            BUTTON_HEIGHT,
            class_2561.method_43470("Entrar al server"),
            button -> this.acceptAndEnter(),
            true
        );
        // Copies the current flag so a newly built enter button matches the toggle's state.
        this.enterButton.field_22763 = this.accepted;
        this.method_37063(this.enterButton);
        this.method_37063(new WelcomeButton(
            startX + BUTTON_WIDTH + BUTTON_GAP,
            y,
            BUTTON_WIDTH,
            BUTTON_HEIGHT,
            class_2561.method_43470("No entrar al server"),
            button -> this.leaveServer(),
            false
        ));
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.renderWelcomeBackground(guiGraphics);

        int panelWidth = this.getPanelWidth();
        // Rewrapping on every frame keeps the lines in step with the current screen width.
        this.updateTextLines(panelWidth);

        int panelHeight = this.getPanelHeight();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = this.getPanelY(panelHeight);

        this.renderPanel(guiGraphics, panelX, panelY, panelWidth, panelHeight);
        this.renderHeader(guiGraphics, panelX, panelY, panelWidth);
        this.renderBody(guiGraphics, panelX, panelY, panelWidth, panelHeight);
        // The super call comes after the panel layers, so anything it draws lands over the panel.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The backdrop is drawn in method_25394 instead of the default screen background.
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public void method_25393() {
        ModScreenAudioGuard.stopSoundsIfBlockingScreen();
    }

    private void renderWelcomeBackground(class_332 guiGraphics) {
        guiGraphics.method_25296(0, 0, this.field_22789, this.field_22790, BACKGROUND_TOP, BACKGROUND_BOTTOM);
        guiGraphics.method_25294(0, 0, this.field_22789, 2, PANEL_BORDER);
    }

    private void renderPanel(class_332 guiGraphics, int x, int y, int panelWidth, int panelHeight) {
        // The shadow is offset by 3 units; each later box is inset by one more unit. This leaves a
        // one-unit gold outline, then a one-unit green outline, around the background.
        guiGraphics.method_25294(x + 3, y + 3, x + panelWidth + 3, y + panelHeight + 3, PANEL_SHADOW);
        guiGraphics.method_25294(x, y, x + panelWidth, y + panelHeight, PANEL_BORDER);
        guiGraphics.method_25294(x + 1, y + 1, x + panelWidth - 1, y + panelHeight - 1, PANEL_INNER_BORDER);
        guiGraphics.method_25294(x + 2, y + 2, x + panelWidth - 2, y + panelHeight - 2, PANEL_BACKGROUND);
    }

    private void renderHeader(class_332 guiGraphics, int panelX, int panelY, int panelWidth) {
        guiGraphics.method_25294(panelX + 2, panelY + 2, panelX + panelWidth - 2, panelY + HEADER_HEIGHT, HEADER_BACKGROUND);

        int iconX = panelX + 20;
        int iconY = panelY + 16;
        guiGraphics.method_25294(iconX, iconY, iconX + 22, iconY + 22, ICON_BORDER);
        guiGraphics.method_25294(iconX + 1, iconY + 1, iconX + 21, iconY + 21, ICON_BACKGROUND);
        // A 22-unit square with a one-unit light border; the check mark is centred at iconX + 11.
        guiGraphics.method_25300(this.field_22793, "✓", iconX + 11, iconY + 6, 0xFFFFFFFF);

        int titleX = panelX + 56;
        int titleY = panelY + 13;
        // At most two title lines fit beside the icon; any further wrapped lines are not drawn.
        for (int i = 0; i < Math.min(2, this.titleLines.size()); i++) {
            guiGraphics.method_51430(this.field_22793, this.titleLines.get(i), titleX, titleY + i * LINE_HEIGHT, TITLE_COLOR, true);
        }

        guiGraphics.method_51433(this.field_22793, this.subtitleText, titleX, panelY + 39, SUBTITLE_COLOR, false);
    }

    private void renderBody(class_332 guiGraphics, int panelX, int panelY, int panelWidth, int panelHeight) {
        int contentX = panelX + PANEL_PADDING;
        int y = panelY + HEADER_HEIGHT + 16;

        for (class_5481 line : this.introLines) {
            guiGraphics.method_51430(this.field_22793, line, contentX, y, 0xFFFFFFF2, false);
            y += LINE_HEIGHT;
        }

        // When the cat is off, only a 12-unit gap separates intro and notes, matching the 12 that
        // getPanelHeight reserves.
        if (this.catEnabled) {
            y += 8;
            // The size here comes from the panel height, while getPanelHeight passes the screen
            // height, so the two calls can pick different sizes.
            int catSize = this.getCatSize(panelHeight);
            int catX = panelX + (panelWidth - catSize) / 2;
            // Wall-clock time picks the frame. At 1100 ms: 1100/55 = 20, and 20 % 16 = 4, so the
            // source x is 4*96 = 384.
            int frame = (int) ((System.currentTimeMillis() / CAT_FRAME_MILLIS) % CAT_FRAME_COUNT);
            guiGraphics.method_25294(catX - 2, y - 2, catX + catSize + 2, y + catSize + 2, PANEL_BORDER);
            guiGraphics.method_25294(catX - 1, y - 1, catX + catSize + 1, y + catSize + 1, HEADER_BACKGROUND);
            guiGraphics.method_25293(
                CAT_TEXTURE,
                catX,
                y,
                catSize,
                catSize,
                frame * CAT_FRAME_SIZE,
                0.0F,
                CAT_FRAME_SIZE,
                CAT_FRAME_SIZE,
                CAT_FRAME_SIZE * CAT_FRAME_COUNT,
                CAT_FRAME_SIZE
            );
            y += catSize + 12;
        } else {
            y += 12;
        }

        // Notes stop 84 units above the panel bottom, leaving room for the toggle and buttons.
        int controlsTop = panelY + panelHeight - BUTTON_HEIGHT - 18 - 44;
        // At least one note line is always drawn, even when y is already past controlsTop.
        int maxLines = Math.max(1, (controlsTop - y) / LINE_HEIGHT);
        int lineCount = Math.min(this.noteLines.size(), maxLines);
        for (int i = 0; i < lineCount; i++) {
            guiGraphics.method_51430(this.field_22793, this.noteLines.get(i), contentX, y + i * LINE_HEIGHT, 0xFFE6FFE9, false);
        }

        // Shows a centred "..." under the last drawn line when the notes were cut short.
        if (this.noteLines.size() > lineCount) {
            guiGraphics.method_25300(this.field_22793, "...", panelX + panelWidth / 2, y + lineCount * LINE_HEIGHT, PANEL_BORDER);
        }
    }

    private int getPanelWidth() {
        // Keeps a 16-unit margin on each side, but never goes below 330 or above 462 wide. For
        // example, width 300 gives 330, and width 854 gives 462.
        int maxWidth = Math.max(PANEL_MIN_WIDTH, this.field_22789 - 32);
        return Math.min(PANEL_MAX_WIDTH, maxWidth);
    }

    private int getPanelHeight() {
        // Uses the cat size plus 24 units of spacing, or the 12-unit gap when the cat is off.
        int catHeight = this.catEnabled ? (getCatSize(this.field_22790) + 24) : 12;
        // Example with the cat on, a screen height of 480, 3 intro lines and 4 note lines:
        // 96+30+120+40+18+22+58 = 384. That is clamped to at least 340 and at most max(250,
        // 480-28) = 452, so the result is 384.
        int wantedHeight = 96
            + this.introLines.size() * LINE_HEIGHT
            + catHeight
            + this.noteLines.size() * LINE_HEIGHT
            + 18
            + BUTTON_HEIGHT
            + 58;
        int maxHeight = Math.max(250, this.field_22790 - 28);
        return Math.min(maxHeight, Math.max(340, wantedHeight));
    }

    private int getPanelY(int panelHeight) {
        // Centres the panel vertically but keeps it at least 14 units from the top. Height 480
        // with a 384-unit panel gives 48.
        return Math.max(14, (this.field_22790 - panelHeight) / 2);
    }

    private int getCatSize(int availableHeight) {
        // Below 430 the cat is drawn at 78 units and scaled down from its 96-unit frame.
        return availableHeight < 430 ? 78 : CAT_FRAME_SIZE;
    }

    private void updateTextLines(int panelWidth) {
        // Title lines wrap 78 units narrower than the panel to leave room for the icon column at
        // +56. Intro and note lines lose the 24-unit padding on both sides.
        this.titleLines = this.field_22793.method_1728(this.welcomeTitle == null ? (class_5348) FALLBACK_TITLE : (class_5348) this.welcomeTitle, panelWidth - 78);
        this.introLines = this.field_22793.method_1728(class_2561.method_43470(this.introText), panelWidth - PANEL_PADDING * 2);
        this.noteLines = this.field_22793.method_1728(class_2561.method_43470(this.noteText), panelWidth - PANEL_PADDING * 2);
    }

    private void acceptAndEnter() {
        // The button is disabled while not accepted; this check also stops any direct call from
        // getting through.
        if (!this.accepted) {
            return;
        }
        PlayTimeNetwork.sendWelcomeAccepted();
        this.field_22787.method_1507(null);
    }

    private void leaveServer() {
        PlayTimeNetwork.sendWelcomeLeave();
        // The message is only passed on when method_1562 returns an object; the screen change
        // after it runs either way.
        if (this.field_22787.method_1562() != null) {
            this.field_22787.method_1562().method_48296().method_10747(
                class_2561.method_43470("No has aceptado la bienvenida del servidor.")
            );
        }
        this.field_22787.method_56134(new class_500(new class_442()));
    }

    /**
     * An inner class, so it reads and writes the outer screen's accepted flag and enter button.
     */
    private class AcceptToggle extends class_4185 {
        private static final int TRACK_OFF = 0xFF4A4D58;
        private static final int TRACK_ON = 0xFF31C86B;
        private static final int TRACK_BORDER = 0xFFFFF1A3;
        private static final int KNOB = 0xFFFFFFD5;
        private static final int TEXT = 0xFFFFFFF2;

        AcceptToggle(int x, int y, int width, int height) {
            // The press action is empty; method_25306 below does the toggling instead.
            super(x, y, width, height, class_2561.method_43470("Acepto :3"), button -> {
            }, field_40754);
        }

        @Override
        public void method_25306() {
            WelcomeScreen.this.accepted = !WelcomeScreen.this.accepted;
            // enterButton is null until method_25426 has built it.
            if (WelcomeScreen.this.enterButton != null) {
                WelcomeScreen.this.enterButton.field_22763 = WelcomeScreen.this.accepted;
            }
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            class_310 minecraft = class_310.method_1551();
            class_327 font = minecraft.field_1772;
            int x = this.method_46426();
            int y = this.method_46427();
            int trackWidth = 34;
            int trackHeight = 14;
            // The 14-unit track is centred in the widget height; with height 18 that is y + 2.
            int trackY = y + (this.field_22759 - trackHeight) / 2;
            int knobSize = 10;
            // The knob sits 3 units from the left when off and at x + 21 when on (34 - 10 - 3).
            int knobX = x + (WelcomeScreen.this.accepted ? trackWidth - knobSize - 3 : 3);

            guiGraphics.method_25294(x, trackY, x + trackWidth, trackY + trackHeight, TRACK_BORDER);
            guiGraphics.method_25294(
                x + 1,
                trackY + 1,
                x + trackWidth - 1,
                trackY + trackHeight - 1,
                WelcomeScreen.this.accepted ? TRACK_ON : TRACK_OFF
            );
            guiGraphics.method_25294(knobX, trackY + 2, knobX + knobSize, trackY + 2 + knobSize, KNOB);
            // The label starts 8 units right of the track.
            guiGraphics.method_51439(font, this.method_25369(), x + trackWidth + 8, y + 5, TEXT, false);
        }
    }

    /**
     * Draws flat buttons whose colours depend on the enabled state, the button kind and the hover
     * state.
     */
    private static class WelcomeButton extends class_4185 {
        private static final int ENTER_BORDER = 0xFFFFF1A3;
        private static final int ENTER_BACKGROUND = 0xFF31A95D;
        private static final int ENTER_HOVER = 0xFF3BD873;
        private static final int LEAVE_BORDER = 0xFFFFD866;
        private static final int LEAVE_BACKGROUND = 0xFF785B17;
        private static final int LEAVE_HOVER = 0xFFA67C1D;
        private static final int DISABLED_BORDER = 0xFF777A82;
        private static final int DISABLED_BACKGROUND = 0xFF3A3D46;
        private static final int BUTTON_SHADOW = 0x99000000;

        private final boolean enterButton;

        WelcomeButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress, boolean enterButton) {
            super(x, y, width, height, message, onPress, field_40754);
            this.enterButton = enterButton;
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            class_310 minecraft = class_310.method_1551();
            class_327 font = minecraft.field_1772;
            int borderColor;
            int backgroundColor;

            // The disabled colours win over the enter/leave kind; hover only changes the
            // background of enabled buttons.
            if (!this.field_22763) {
                borderColor = DISABLED_BORDER;
                backgroundColor = DISABLED_BACKGROUND;
            } else if (this.enterButton) {
                borderColor = ENTER_BORDER;
                backgroundColor = this.method_25367() ? ENTER_HOVER : ENTER_BACKGROUND;
            } else {
                borderColor = LEAVE_BORDER;
                backgroundColor = this.method_25367() ? LEAVE_HOVER : LEAVE_BACKGROUND;
            }

            int x = this.method_46426();
            int y = this.method_46427();
            guiGraphics.method_25294(x + 1, y + 1, x + this.method_25368() + 1, y + this.field_22759 + 1, BUTTON_SHADOW);
            guiGraphics.method_25294(x, y, x + this.method_25368(), y + this.field_22759, borderColor);
            guiGraphics.method_25294(x + 1, y + 1, x + this.method_25368() - 1, y + this.field_22759 - 1, backgroundColor);
            // The label is centred horizontally, and placed vertically at (height - 8) / 2; with
            // height 22 that is y + 7.
            guiGraphics.method_27534(
                font,
                this.method_25369(),
                x + this.method_25368() / 2,
                y + (this.field_22759 - 8) / 2,
                this.field_22763 ? 0xFFFFFFFF : 0xFFB8BAC2
            );
        }
    }
}
