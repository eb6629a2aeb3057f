/*
 * Full-screen vote dialog opened from VoteClientState. It reads the shared VoteState when building
 * buttons and on every render, lays options out in a two-column grid of VoteButtons, and routes
 * clicks and the Y/N keys through vote, which casts via VoteClientState.castVote and then closes
 * the screen. Each tick closes it once the vote is no longer active.
 */
package com.lanlevan.twooutils.client;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import org.lwjgl.glfw.GLFW;

public class VoteScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("TWOO VOTACION");
    private static final int PANEL_WIDTH = 420;
    private static final int PANEL_HEIGHT = 250;
    private static final int BUTTON_HEIGHT = 24;

    public VoteScreen() {
        super(TITLE);
    }

    @Override
    protected void method_25426() {
        VoteClientState.VoteState state = VoteClientState.getState();
        // Buttons reflect the state read here; a later sync changes only the text that
        // method_25394 draws.
        int panelX = (this.field_22789 - getPanelWidth()) / 2;
        int panelY = getPanelY();
        int contentX = panelX + 28;
        // Two columns fill the panel minus 28 px margins and a 14 px gap; example: a 420 px panel
        // gives 175 px buttons.
        int buttonWidth = (getPanelWidth() - 70) / 2;
        int startY = panelY + 118;

        for (int i = 0; i < state.options().size(); i++) {
            // Example: option index 3 lands in row 1, column 1, at contentX + 189 and startY + 32.
            int row = i / 2;
            int col = i % 2;
            // Copied into a per-iteration local so the lambda captures this option's index, not
            // the loop variable.
            int optionIndex = i;
            this.method_37063(new VoteButton(
                    contentX + col * (buttonWidth + 14),
                    startY + row * 32,
                    buttonWidth,
                    BUTTON_HEIGHT,
                    class_2561.method_43470(state.options().get(i)),
                    button -> vote(optionIndex),
                    state.chosenIndex() == i
            ));
        }

        // Close button is 112 px wide, centred, 42 px above the panel bottom.
        this.method_37063(new VoteButton(panelX + getPanelWidth() / 2 - 56, panelY + PANEL_HEIGHT - 42, 112, BUTTON_HEIGHT, class_2561.method_43470("Cerrar"), button -> this.field_22787.method_1507(null), false));
    }

    @Override
    public void method_25393() {
        // Closes the screen as soon as the extrapolated countdown hits zero or the vote is
        // cleared.
        if (!VoteClientState.isActive()) {
            this.field_22787.method_1507(null);
        }
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, 0x88000000);
        int panelWidth = getPanelWidth();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = getPanelY();
        VoteClientState.VoteState state = VoteClientState.getState();

        renderPanel(guiGraphics, panelX, panelY, panelWidth);

        guiGraphics.method_27534(this.field_22793, TITLE, this.field_22789 / 2, panelY + 18, 0xFFEAF8FF);
        guiGraphics.method_25300(this.field_22793, "Elige una opcion para enviar tu voto", this.field_22789 / 2, panelY + 38, 0xFF7CE3FF);

        // The question wraps to the panel width minus 58 px and shows at most three lines.
        List<class_5481> lines = this.field_22793.method_1728(class_2561.method_43470(state.question()), panelWidth - 58);
        int questionY = panelY + 66;
        for (int i = 0; i < Math.min(3, lines.size()); i++) {
            guiGraphics.method_35719(this.field_22793, lines.get(i), this.field_22789 / 2, questionY + i * 12, 0xFFE7F8FF);
        }

        String counter = "Tiempo: " + VoteClientState.getDisplayRemainingSeconds()
                + "s  |  Votos: " + state.votedCount() + "/" + state.onlineCount();
        guiGraphics.method_25300(this.field_22793, counter, this.field_22789 / 2, panelY + 102, 0xFFFFD166);
        // Same bounds check as the HUD, so an out-of-range chosen index shows the shortcut hint
        // instead.
        if (state.chosenIndex() >= 0 && state.chosenIndex() < state.options().size()) {
            guiGraphics.method_25300(this.field_22793, "Tu voto: " + state.options().get(state.chosenIndex()), this.field_22789 / 2, panelY + PANEL_HEIGHT - 66, 0xFF7CFFB2);
        } else {
            guiGraphics.method_25300(this.field_22793, "Atajos: Y primera opcion | N segunda opcion", this.field_22789 / 2, panelY + PANEL_HEIGHT - 66, 0xFF9EC8D9);
        }

        // Called last so the buttons paint over the panel background.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        VoteClientState.VoteState state = VoteClientState.getState();
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.field_22787.method_1507(null);
            return true;
        }
        // Y and N vote for the first and second option, only when that option exists.
        if (keyCode == GLFW.GLFW_KEY_Y && !state.options().isEmpty()) {
            vote(0);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_N && state.options().size() >= 2) {
            vote(1);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void vote(int optionIndex) {
        VoteClientState.castVote(optionIndex);
        // Closes whether or not castVote accepted the vote, e.g. when a choice was already made.
        this.field_22787.method_1507(null);
    }

    private void renderPanel(class_332 guiGraphics, int x, int y, int panelWidth) {
        guiGraphics.method_25294(x + 3, y + 3, x + panelWidth + 3, y + PANEL_HEIGHT + 3, 0xAA000000);
        guiGraphics.method_25294(x, y, x + panelWidth, y + PANEL_HEIGHT, 0xFF52D5FF);
        guiGraphics.method_25294(x + 1, y + 1, x + panelWidth - 1, y + PANEL_HEIGHT - 1, 0xFF246C9B);
        guiGraphics.method_25294(x + 2, y + 2, x + panelWidth - 2, y + PANEL_HEIGHT - 2, 0xF016202C);
        guiGraphics.method_25294(x + 2, y + 2, x + panelWidth - 2, y + 56, 0xFF073456);
    }

    private int getPanelWidth() {
        // Width is clamped between 300 and 420; example: a 350 px screen gives 326, while screens
        // under 324 px still get 300.
        return Math.min(PANEL_WIDTH, Math.max(300, this.field_22789 - 24));
    }

    private int getPanelY() {
        // Centres vertically but keeps at least 14 px from the top on short screens.
        return Math.max(14, (this.field_22790 - PANEL_HEIGHT) / 2);
    }

    /**
     * Button with custom drawing; the selected flag, fixed at construction, marks the option
     * already chosen.
     */
    private static class VoteButton extends class_4185 {
        private final boolean selected;

        VoteButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress, boolean selected) {
            super(x, y, width, height, message, onPress, field_40754);
            this.selected = selected;
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            class_310 minecraft = class_310.method_1551();
            int border = this.selected ? 0xFF7CFFB2 : 0xFF7CE3FF;
            // Selected buttons stay green; others use a lighter fill while method_25367() is true.
            int background = this.selected ? 0xFF1B7459 : (this.method_25367() ? 0xFF1670A9 : 0xFF0D4B73);
            guiGraphics.method_25294(this.method_46426() + 1, this.method_46427() + 1, this.method_46426() + this.method_25368() + 1, this.method_46427() + this.method_25364() + 1, 0x99000000);
            guiGraphics.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.method_25368(), this.method_46427() + this.method_25364(), border);
            guiGraphics.method_25294(this.method_46426() + 1, this.method_46427() + 1, this.method_46426() + this.method_25368() - 1, this.method_46427() + this.method_25364() - 1, background);
            // Text is centred vertically for an 8 px glyph height; a 24 px button puts it 8 px
            // down.
            guiGraphics.method_27534(minecraft.field_1772, method_25369(), this.method_46426() + this.method_25368() / 2, this.method_46427() + (this.method_25364() - 8) / 2, 0xFFFFFFFF);
        }
    }
}
