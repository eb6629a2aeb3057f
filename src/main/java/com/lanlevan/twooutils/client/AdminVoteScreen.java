/*
 * Builds a client screen where an admin drafts a vote (a question, up to four options and a
 * duration in seconds) and watches the live tally and the archive of past votes that the server
 * sends. open builds a new instance from that server data; with refreshOnly set, it only replaces
 * an instance of this screen that is already showing and hands over the old text boxes, so typed
 * text and focus survive the rebuild. Every layout offset comes from the size helpers at the
 * bottom, which switch to a compact set of numbers once the panel height drops below 420. Actions
 * leave through PlayTimeNetwork: vote submit, vote control 0 and panel action 20.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_437;

public class AdminVoteScreen extends class_437 {
    /**
     * The same text object is passed to super and drawn as the heading, so it only needs building
     * once.
     */
    private static final class_2561 TITLE = class_2561.method_43470("Votaciones");
    private static final int PANEL_MAX_WIDTH = 780;
    private static final int PANEL_MIN_WIDTH = 560;
    private static final int PANEL_HEIGHT = 440;
    private static final int BUTTON_HEIGHT = 22;

    /**
     * Server snapshot fields below are fixed for this instance; a newer snapshot arrives as a new
     * screen through open, never by mutation.
     */
    private final boolean active;
    private final int voteId;
    private final String question;
    private final List<String> options;
    private final List<PlayTimeNetwork.VoteOptionResult> results;
    private final int votedCount;
    private final int onlineCount;
    private final int remainingSeconds;
    private final String message;
    private final List<String> history;

    /**
     * Rebuilt on each method_25426 call, and also copied in by open, so a null value means no
     * earlier text exists yet.
     */
    private class_342 questionBox;
    private final List<class_342> optionBoxes = new ArrayList<>();
    private class_342 durationBox;

    public AdminVoteScreen(
            boolean active,
            int voteId,
            String question,
            List<String> options,
            List<PlayTimeNetwork.VoteOptionResult> results,
            int votedCount,
            int onlineCount,
            int remainingSeconds,
            String message,
            List<String> history
    ) {
        super(TITLE);
        this.active = active;
        this.voteId = voteId;
        // Null question and message become empty strings so isBlank checks in rendering and
        // defaultQuestion never see null.
        this.question = question == null ? "" : question;
        // List.copyOf takes a snapshot and throws on a null list or null elements, so callers must
        // pass non-null lists.
        this.options = List.copyOf(options);
        this.results = List.copyOf(results);
        this.votedCount = votedCount;
        this.onlineCount = onlineCount;
        this.remainingSeconds = remainingSeconds;
        this.message = message == null ? "" : message;
        this.history = List.copyOf(history);
    }

    public static void open(
            boolean active,
            int voteId,
            String question,
            List<String> options,
            List<PlayTimeNetwork.VoteOptionResult> results,
            int votedCount,
            int onlineCount,
            int remainingSeconds,
            String message,
            List<String> history,
            boolean refreshOnly
    ) {
        class_310 minecraft = class_310.method_1551();
        // A refresh is dropped when the player has moved to another screen, so server updates
        // never reopen this one uninvited.
        if (refreshOnly && !(minecraft.field_1755 instanceof AdminVoteScreen)) {
            return;
        }

        AdminVoteScreen screen = new AdminVoteScreen(
                active,
                voteId,
                question,
                options,
                results,
                votedCount,
                onlineCount,
                remainingSeconds,
                message,
                history
        );
        // The cast is sound only because the check above guaranteed the current screen is an
        // AdminVoteScreen whenever refreshOnly is true.
        AdminVoteScreen previous = refreshOnly ? (AdminVoteScreen) minecraft.field_1755 : null;
        class_364 focused = previous == null ? null : previous.method_25399();
        if (previous != null) {
            // The old boxes are only a source of text: method_25426 reads their contents as
            // starting values and then replaces them with new boxes.
            screen.questionBox = previous.questionBox;
            screen.optionBoxes.addAll(previous.optionBoxes);
            screen.durationBox = previous.durationBox;
        }
        minecraft.method_1507(screen);
        // Focus is matched by identity against the old boxes and then moved to the box in the same
        // slot on the new screen, e.g. a cursor in the third option box stays in the third option
        // box.
        if (previous != null && focused != null) {
            int index = previous.optionBoxes.indexOf(focused);
            if (focused == previous.questionBox) {
                screen.method_25395(screen.questionBox);
            } else if (focused == previous.durationBox) {
                screen.method_25395(screen.durationBox);
            } else if (index >= 0) {
                screen.method_25395(screen.optionBoxes.get(index));
            }
        }
    }

    protected void method_25426() {
        int panelWidth = getPanelWidth();
        // Panel and content geometry; for example a 780 wide panel gives content 732 and two
        // columns of (732 - 12) / 2 = 360, with input fields 340 wide.
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = getPanelY();
        int contentX = panelX + 24;
        int contentWidth = panelWidth - 48;
        int columnGap = 12;
        int columnWidth = (contentWidth - columnGap) / 2;
        int leftX = contentX;
        int rightX = contentX + columnWidth + columnGap;
        int fieldX = leftX + 10;
        int fieldWidth = columnWidth - 20;

        // Text already typed wins over server data; without old boxes the question falls back to
        // defaultQuestion and the duration to 30.
        String currentQuestion = this.questionBox == null ? defaultQuestion() : this.questionBox.method_1882();
        String currentDuration = this.durationBox == null ? "30" : this.durationBox.method_1882();
        List<String> currentOptions = getCurrentOptions();

        this.questionBox = new class_342(
                this.field_22793,
                fieldX,
                panelY + contentTop() + 34,
                fieldWidth,
                18,
                class_2561.method_43470("Pregunta")
        );
        this.questionBox.method_1880(120);
        this.questionBox.method_1852(currentQuestion);
        method_37063(this.questionBox);

        this.optionBoxes.clear();
        // Exactly four option slots are always built; extra server options past the fourth are
        // ignored and missing ones are blank.
        for (int i = 0; i < 4; i++) {
            String value = i < currentOptions.size() ? currentOptions.get(i) : "";
            class_342 optionBox = new class_342(
                    this.field_22793,
                    fieldX + 54,
                    panelY + optionTop() + i * optionStep(),
                    fieldWidth - 54,
                    18,
                    class_2561.method_43470("Opcion " + (i + 1))
            );
            optionBox.method_1880(48);
            optionBox.method_1852(value);
            this.optionBoxes.add(optionBox);
            method_37063(optionBox);
        }

        this.durationBox = new class_342(
                this.field_22793,
                fieldX + 46,
                panelY + durationTop(),
                48,
                18,
                class_2561.method_43470("Duracion")
        );
        // The filter accepts only empty text or up to three digits, matching the limit of 3 set
        // next, so parseDuration only ever sees digits or nothing.
        this.durationBox.method_1890(input -> input.isEmpty() || input.matches("\\d{0,3}"));
        this.durationBox.method_1880(3);
        this.durationBox.method_1852(currentDuration);
        method_37063(this.durationBox);

        // The launch button fills the rest of the duration row, starting 102 pixels into the field
        // area just right of the 48 wide duration box.
        method_37063(new AdminSimpleButton(
                fieldX + 102,
                panelY + durationTop() - 2,
                fieldWidth - 102,
                BUTTON_HEIGHT,
                class_2561.method_43470("Lanzar votacion"),
                button -> launchVote(),
                false,
                true
        ));

        AdminSimpleButton closeVote = new AdminSimpleButton(
                rightX + columnWidth - 120,
                panelY + contentTop() + 10,
                110,
                BUTTON_HEIGHT,
                class_2561.method_43470("Cerrar votacion"),
                button -> PlayTimeNetwork.sendAdminVoteControl(0),
                true
        );
        // field_22763 follows whether a vote is running, so the close control reflects the
        // server's active flag at build time.
        closeVote.field_22763 = this.active;
        method_37063(closeVote);

        // The two footer buttons are laid out from the right edge: 108 wide at -244 and 100 wide
        // at -124, leaving a 12 pixel gap and 24 pixels of margin.
        method_37063(new AdminSimpleButton(
                panelX + panelWidth - 244,
                panelY + getPanelHeight() - 34,
                108,
                BUTTON_HEIGHT,
                class_2561.method_43470("Volver"),
                button -> PlayTimeNetwork.sendAdminPanelAction(20),
                false
        ));
        method_37063(new AdminSimpleButton(
                panelX + panelWidth - 124,
                panelY + getPanelHeight() - 34,
                100,
                BUTTON_HEIGHT,
                class_2561.method_43470("Cerrar"),
                button -> this.field_22787.method_1507(null),
                false
        ));
    }

    @Override
    public void method_25393() {
        for (class_342 optionBox : this.optionBoxes) {
        }
    }

    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // The backdrop is drawn in method_25394 instead.
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // Drawing order matters: backdrop, panel, labels and sections first, then super last so
        // whatever it draws lands above them.
        AdminModuleVisuals.renderBackdrop(guiGraphics, this.field_22789, this.field_22790, -3623286, 12);

        int panelWidth = getPanelWidth();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = getPanelY();
        int contentX = panelX + 24;
        int contentWidth = panelWidth - 48;
        int columnGap = 12;
        int columnWidth = (contentWidth - columnGap) / 2;
        int leftX = contentX;
        int rightX = contentX + columnWidth + columnGap;

        renderPanel(guiGraphics, panelX, panelY, panelWidth);
        guiGraphics.method_51439(this.field_22793, TITLE, panelX + 24, panelY + 15, -986638, true);
        guiGraphics.method_51433(this.field_22793, "Decisiones del servidor", panelX + 24, panelY + 32, -3754612, false);
        // The status label is right-aligned by subtracting its measured width from the panel's
        // right edge less 24.
        String voteState = this.active ? "VOTACION #" + this.voteId + " EN CURSO" : "SIN VOTACION ACTIVA";
        guiGraphics.method_51433(this.field_22793, voteState, panelX + panelWidth - 24 - this.field_22793.method_1727(voteState), panelY + 25, this.active ? -7228518 : -6768943, false);

        if (!this.message.isBlank()) {
            // The message width stops at panelWidth - 310 so the text ends before the footer
            // buttons on the same row.
            guiGraphics.method_51433(this.field_22793, trim(this.message, panelWidth - 310), panelX + 24, panelY + getPanelHeight() - 26, -3754612, false);
        }

        AdminModuleVisuals.renderSection(guiGraphics, leftX, panelY + contentTop(), columnWidth, isCompact() ? 178 : 216, -3623286);
        AdminModuleVisuals.renderSection(guiGraphics, rightX, panelY + contentTop(), columnWidth, isCompact() ? 178 : 216, this.active ? -7228518 : -6768943);
        // History section height fills the rest of the panel above the footer, but never less than
        // 48.
        AdminModuleVisuals.renderSection(guiGraphics, contentX, panelY + historyTop(), contentWidth, Math.max(48, getPanelHeight() - historyTop() - 44), -6768943);

        guiGraphics.method_51433(this.field_22793, "Nueva votacion", leftX + 10, panelY + contentTop() + 9, -986638, false);
        guiGraphics.method_51433(this.field_22793, "Pregunta", leftX + 10, panelY + contentTop() + 22, -4538170, false);

        for (int i = 0; i < 4; i++) {
            guiGraphics.method_51433(this.field_22793, "Opcion " + (i + 1), leftX + 10, panelY + optionTop() + i * optionStep() + 5, -4538170, false);
        }

        guiGraphics.method_51433(this.field_22793, "Segundos", leftX + 10, panelY + durationTop() + 5, -4538170, false);
        renderResults(guiGraphics, rightX + 10, panelY + contentTop() + 10, columnWidth - 20);
        renderHistory(guiGraphics, contentX + 10, panelY + historyTop() + 8, contentWidth - 20);

        super.method_25394(guiGraphics, mouseX, mouseY, partialTicks);
    }

    public boolean method_25421() {
        return false;
    }

    private void launchVote() {
        // Options that are blank after trimming are skipped, while non-blank ones are sent with
        // their original spacing; the question is sent exactly as typed.
        List<String> submittedOptions = new ArrayList<>();
        for (class_342 optionBox : this.optionBoxes) {
            if (!optionBox.method_1882().trim().isEmpty()) {
                submittedOptions.add(optionBox.method_1882());
            }
        }
        PlayTimeNetwork.sendAdminVoteSubmit(this.questionBox.method_1882(), submittedOptions, parseDuration());
    }

    /**
     * Clamps to 10..300 seconds, e.g. "5" gives 10 and "999" gives 300; empty text throws
     * NumberFormatException and yields 30.
     */
    private int parseDuration() {
        try {
            return Math.max(10, Math.min(300, Integer.parseInt(this.durationBox.method_1882())));
        } catch (NumberFormatException exception) {
            return 30;
        }
    }

    /**
     * Priority: live box text, then the server's options, then a Si/No default padded with two
     * empty slots to fill four boxes.
     */
    private List<String> getCurrentOptions() {
        if (!this.optionBoxes.isEmpty()) {
            List<String> values = new ArrayList<>();
            for (class_342 optionBox : this.optionBoxes) {
                values.add(optionBox.method_1882());
            }
            return values;
        }
        if (!this.options.isEmpty()) {
            return this.options;
        }
        return List.of("Si", "No", "", "");
    }

    private String defaultQuestion() {
        return this.question.isBlank() ? "Empezamos el evento?" : this.question;
    }

    private void renderResults(class_332 guiGraphics, int x, int y, int width) {
        guiGraphics.method_51433(this.field_22793, "RECUENTO EN VIVO", x, y, this.active ? -7228518 : -6768943, false);
        guiGraphics.method_51433(this.field_22793, this.active ? "Votacion activa #" + this.voteId : "Sin votacion activa", x, y + 22, this.active ? -7228518 : -6768943, false);
        guiGraphics.method_51433(this.field_22793, "Tiempo: " + this.remainingSeconds + "s", x, y + 38, -3754612, false);
        guiGraphics.method_51433(this.field_22793, "Votaron: " + this.votedCount + "/" + this.onlineCount, x, y + 52, -986638, false);

        // Dividing by at least 1 keeps the bar math defined before anyone has voted.
        int total = Math.max(1, this.votedCount);
        int rowY = y + (isCompact() ? 62 : 74);
        if (this.results.isEmpty()) {
            guiGraphics.method_51433(this.field_22793, "Los resultados apareceran aqui.", x, rowY, -6768943, false);
            return;
        }

        for (PlayTimeNetwork.VoteOptionResult result : this.results) {
            int barWidth = Math.max(0, width - 78);
            // Example: width 340 gives barWidth 262; 3 of 4 votes fills round(786 / 4 = 196.5) =
            // 197 pixels.
            int filled = Math.round((float) (barWidth * result.votes()) / (float) total);
            guiGraphics.method_51433(this.field_22793, trim(result.option(), 90), x, rowY, -986638, false);
            // The dark full-length track is drawn first so the filled part painted over it shows
            // the share.
            guiGraphics.method_25294(x, rowY + 12, x + barWidth, rowY + 18, -14671323);
            guiGraphics.method_25294(x, rowY + 12, x + filled, rowY + 18, -6768943);
            guiGraphics.method_51433(this.field_22793, String.valueOf(result.votes()), x + barWidth + 10, rowY + 9, -3754612, false);
            rowY += isCompact() ? 24 : 29;
        }
    }

    private void renderHistory(class_332 guiGraphics, int x, int y, int width) {
        guiGraphics.method_51433(this.field_22793, "ARCHIVO DE VOTACIONES", x, y, -6768943, false);
        if (this.history.isEmpty()) {
            guiGraphics.method_25300(this.field_22793, "Todavia no hay votaciones guardadas.", x + width / 2, y + 40, -6768943);
            return;
        }

        // At most four entries are shown in a two-by-two grid: i % 2 picks the column and i / 2
        // the row, and text colour alternates by column.
        for (int i = 0; i < Math.min(4, this.history.size()); i++) {
            int itemX = x + 6 + (i % 2) * (width / 2);
            int itemY = y + (isCompact() ? 14 : 20) + (i / 2) * (isCompact() ? 17 : 26);
            guiGraphics.method_25294(itemX, itemY - 2, itemX + width / 2 - 10, itemY + (isCompact() ? 12 : 17), -14144721);
            guiGraphics.method_51433(this.field_22793, trim(this.history.get(i), width / 2 - 24), itemX + 8, itemY + 2, i % 2 == 0 ? -986638 : -6768943, false);
        }
    }

    private void renderPanel(class_332 guiGraphics, int x, int y, int panelWidth) {
        AdminModuleVisuals.renderPanel(guiGraphics, x, y, panelWidth, getPanelHeight(), -3623286, isCompact() ? 46 : 66);
    }

    /**
     * Shortens text one character at a time until text plus "..." fits, but stops at three
     * characters, so a very small maxWidth can still return text wider than it; text that already
     * fits comes back unchanged.
     */
    private String trim(String value, int maxWidth) {
        String text = value == null ? "" : value;
        if (this.field_22793.method_1727(text) <= maxWidth) {
            return text;
        }

        while (text.length() > 3 && this.field_22793.method_1727(text + "...") > maxWidth) {
            text = text.substring(0, text.length() - 1);
        }
        return text + "...";
    }

    /**
     * Width is the screen width less 24, held between 560 and 780; e.g. a 500 wide screen still
     * gets 560, and a 1000 wide screen gets 780.
     */
    private int getPanelWidth() {
        int maxWidth = Math.max(PANEL_MIN_WIDTH, this.field_22789 - 24);
        return Math.min(PANEL_MAX_WIDTH, maxWidth);
    }

    private int getPanelY() {
        // Centres vertically but keeps at least 10 pixels from the top, e.g. height 300 with a 320
        // panel gives 10 rather than -10.
        return Math.max(10, (this.field_22790 - getPanelHeight()) / 2);
    }

    private int getPanelHeight() {
        // Height is the screen height less 20, held between 320 and 440; e.g. a screen 480 high
        // gives 440, one 400 high gives 380.
        return Math.min(PANEL_HEIGHT, Math.max(320, this.field_22790 - 20));
    }

    private boolean isCompact() {
        // Compact mode starts below 420, so any screen under 440 pixels high switches every offset
        // helper below to its smaller value.
        return getPanelHeight() < 420;
    }

    private int contentTop() {
        return isCompact() ? 52 : 72;
    }

    private int optionTop() {
        return isCompact() ? 112 : 146;
    }

    private int optionStep() {
        return isCompact() ? 22 : 27;
    }

    private int durationTop() {
        return isCompact() ? 204 : 259;
    }

    /**
     * History starts below durationTop plus the row height, 36 pixels later in compact mode and 39
     * otherwise.
     */
    private int historyTop() {
        return isCompact() ? 240 : 298;
    }
}
