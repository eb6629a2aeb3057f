/*
 * A client-side admin screen for editing, per profile, a plan of director positions across three
 * tabs: plan settings, a paged list of points with an editor for the selected one, and a paged
 * list of players whose teleport can be excluded. Every change goes to the server as a
 * DirectorPlacementActionPacket carrying a numeric action code, after which the screen sets busy
 * and disables its buttons. When the next DirectorPlacementOpenPacket arrives, open replaces the
 * state, clears busy and re-runs init. Widgets are rebuilt from scratch on each init, driven by
 * the fields tab, page, selected and busy, with the layout derived from the window size.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.cinematic.DirectorPlacementData;
import com.lanlevan.twooutils.network.DirectorPlacementActionPacket;
import com.lanlevan.twooutils.network.DirectorPlacementOpenPacket;
import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

public final class AdminDirectorPlacementScreen extends class_437 {

    /**
     * Latest snapshot from the server; open replaces it whole, and every label, list and enabled
     * flag is read from it.
     */
    private DirectorPlacementOpenPacket state;
    /**
     * Tab 0 is settings, 1 is points, and any other value shows the exclusions tab.
     */
    private int tab;
    /**
     * Zero-based page shared by the points list and the player list; reset to 0 on a tab switch
     * and clamped in the init methods.
     */
    private int page;
    /**
     * Id of the point whose editor is shown; null, or an id no longer in the plan, shows no
     * editor.
     */
    private UUID selected;
    /**
     * Mode that the save button sends; it is reset from the selected point on every rebuild, so an
     * unsaved toggle is lost when the screen rebuilds.
     */
    private DirectorPlacementData.Mode pointMode = DirectorPlacementData.Mode.FREE;
    /**
     * Set by dispatch to block further sends until open clears it with a fresh packet.
     */
    private boolean busy;
    /**
     * Client-side validation error; when not empty it is shown instead of the busy or server
     * message.
     */
    private String localMessage = "";

    /**
     * Buttons made through addButton, so dispatch can disable them all and the mode button can
     * find itself by label.
     */
    private final List<AdminSimpleButton> actions = new ArrayList<>();
    /**
     * Coordinate boxes in the order X, Y, Z, Yaw, Pitch; updatePoint reads them by index, so this
     * order must hold. Stays empty for seated points.
     */
    private final List<class_342> coordinates = new ArrayList<>();

    private AdminDirectorPlacementScreen(DirectorPlacementOpenPacket state) {
        super(class_2561.method_43470("Posiciones del Director"));
        this.state = state;
    }

    /**
     * When this screen is already open it is updated in place. Selection and page reset only when
     * the profile changed, so a refresh of the same profile keeps the user's place.
     */
    public static void open(DirectorPlacementOpenPacket packet) {
        class_310 client = class_310.method_1551();
        if (client.field_1755 instanceof AdminDirectorPlacementScreen current) {
            if (!current.state.profile().equals(packet.profile())) {
                current.selected = null;
                current.page = 0;
            }
            current.state = packet;
            current.busy = false;
            current.localMessage = "";
            current.method_41843();
        } else {
            client.method_1507(new AdminDirectorPlacementScreen(packet));
        }
    }

    @Override
    protected void method_25426() {
        // Both lists are cleared because init runs again on every rebuild, and stale boxes would
        // otherwise be read by updatePoint.
        actions.clear();
        coordinates.clear();

        int x = left() + 12;
        int w = panelWidth() - 24;
        int y = top();

        // The profile arrows do not use an action code of their own; changeProfile sends action 0
        // naming the neighbouring profile.
        addButton(x, y + 36, 26, "<", () -> changeProfile(-1), false);
        addButton(x + w - 26, y + 36, 26, ">", () -> changeProfile(1), false);

        // Three tabs share the width minus two 4-pixel gaps; for w = 796 each tab is 264 wide.
        int tabWidth = (w - 8) / 3;
        String[] tabs = {"Configuracion", "Posiciones (" + state.plan().points().size() + ")", "Exclusiones de TP"};
        for (int i = 0; i < tabs.length; i++) {
            int target = i;
            AdminSimpleButton button = addButton(x + i * (tabWidth + 4), y + 64, tabWidth, tabs[i], () -> {
                tab = target;
                page = 0;
                method_41843();
            }, false);
            button.setSuccess(tab == i);
        }

        if (tab == 0) {
            initSettings(x, y + 100, w);
        } else if (tab == 1) {
            initPoints(x, y + 100, w);
        } else {
            initStaff(x, y + 100, w);
        }

        // Action 12 asks the server for a fresh snapshot.
        addButton(x, bottom() - 31, 100, "Actualizar", () -> send(12, 0, null, null), false);
        // Made directly rather than through addButton, so it is not in actions and stays enabled
        // while busy.
        AdminSimpleButton close = new AdminSimpleButton(x + w - 100, bottom() - 31, 100, 22,
                class_2561.method_43470("Cerrar"), b -> method_25419(), false);
        method_37063(close);

        // A rebuild while busy creates new buttons that dispatch never disabled, so they are
        // disabled again here.
        if (busy) {
            actions.forEach(a -> a.field_22763 = false);
        }
    }

    private void initSettings(int x, int y, int w) {
        int half = (w - 8) / 2;
        addButton(x, y, half, "Posiciones: " + (state.plan().enabled() ? "activadas" : "desactivadas"),
                () -> send(1, 0, null, null), false);
        addButton(x + half + 8, y, half, state.plan().returnToOrigin()
                        ? "Al terminar: regresar"
                        : "Al terminar: permanecer",
                () -> send(2, 0, null, null), false);
        addButton(x, y + 30, half, "Marcador: " + modeName(state.mode()),
                () -> send(3, (state.mode().ordinal() + 1) % 3, null, null), false);
        addButton(x + half + 8, y + 30, half,
                state.allSeats() ? "Grada: todas las plazas" : "Grada: plaza apuntada",
                () -> send(4, 0, null, null), false);
        addButton(x, y + 65, half, "Obtener marcador", () -> send(5, 0, null, null), false);
        AdminSimpleButton capture = addButton(x + half + 8, y + 65, half, "Anadir mi posicion",
                () -> send(11, 0, null, null), false);
        // Capturing the player's own position is not offered while the marker is in seated mode.
        capture.field_22763 = state.mode() != DirectorPlacementData.Mode.SEATED;
    }

    private void initPoints(int x, int y, int w) {
        // The list takes half the width but at least 190; for w = 416 that is max(190, 200) = 200,
        // leaving 204 for the editor.
        int listWidth = Math.max(190, w / 2 - 8);
        int editX = x + listWidth + 12;
        int editWidth = w - listWidth - 12;
        int rows = rows();
        // Clamps the page in case the list shrank since the last snapshot; with 5 points and 6
        // rows the page becomes 0.
        page = Math.max(0, Math.min(page, maxPage(state.plan().points().size())));

        for (int i = 0; i < rows && page * rows + i < state.plan().points().size(); i++) {
            int index = page * rows + i;
            DirectorPlacementData.Point point = state.plan().points().get(index);
            String text = "%d. %s%s".formatted(index + 1, modeName(point.mode()),
                    point.mode() == DirectorPlacementData.Mode.SEATED
                            ? " / plaza " + (point.seatIndex() + 1)
                            : " / " + shortNumber(point.x()) + ", " + shortNumber(point.z()));
            AdminSimpleButton row = addButton(x, y + i * 26, listWidth, text, () -> {
                selected = point.id();
                localMessage = "";
                method_41843();
            }, false);
            row.setSuccess(point.id().equals(selected));
        }
        initPaging(x, bottom() - 90, listWidth, state.plan().points().size());
        // Action 7 clears every point; the label follows the server message, and the button is
        // disabled when there are no points.
        addButton(x, bottom() - 64, listWidth,
                state.message().contains("confirmar") ? "Confirmar borrar todas" : "Borrar todas",
                () -> send(7, 0, null, null), true).field_22763 = !state.plan().points().isEmpty();

        DirectorPlacementData.Point point = selectedPoint();
        if (point == null) {
            return;
        }
        // Resyncs pointMode with the point so the mode button starts from the stored value.
        pointMode = point.mode();

        addButton(editX, y + 20, editWidth, "Asignacion: " + playerName(point.assignedPlayer()),
                () -> cycleAssignment(point), false);
        if (point.mode() != DirectorPlacementData.Mode.SEATED) {
            // Five boxes sit in three columns, X/Y/Z on the first row and Yaw/Pitch on the second;
            // boxes are fieldWidth + 8 wide on a fieldWidth + 17 pitch, leaving 9 pixels between
            // them.
            int fieldWidth = (editWidth - 34) / 3;
            double[] values = {point.x(), point.y(), point.z(), point.yaw(), point.pitch()};
            String[] labels = {"X", "Y", "Z", "Yaw", "Pitch"};
            for (int i = 0; i < values.length; i++) {
                int column = i < 3 ? i : i - 3;
                int row = i < 3 ? 0 : 1;
                class_342 box = new class_342(field_22793, editX + column * (fieldWidth + 17), y + 62 + row * 36,
                        fieldWidth + 8, 20, class_2561.method_43470(labels[i]));
                box.method_1880(24);
                // Locale.ROOT keeps a dot as decimal separator, which Double.parseDouble in
                // updatePoint expects.
                box.method_1852(String.format(Locale.ROOT, "%.2f", values[i]));
                coordinates.add(method_37063(box));
            }
            // Toggles only between FREE and FIXED and relabels the button found by its "Modo:"
            // prefix without a rebuild, since a rebuild would reset pointMode and discard typed
            // coordinates.
            addButton(editX, y + 128, editWidth, "Modo: " + modeName(pointMode), () -> {
                pointMode = pointMode == DirectorPlacementData.Mode.FREE
                        ? DirectorPlacementData.Mode.FIXED
                        : DirectorPlacementData.Mode.FREE;
                for (AdminSimpleButton action : actions) {
                    if (action.method_25369().getString().startsWith("Modo:")) {
                        action.method_25355(class_2561.method_43470("Modo: " + modeName(pointMode)));
                    }
                }
            }, false);
            addButton(editX, y + 156, editWidth, "Guardar posicion", () -> updatePoint(point), false);
        }
        // Action 6 deletes the selected point by id.
        addButton(editX, bottom() - 64, editWidth, "Eliminar posicion", () -> send(6, 0, point.id(), null), true);
    }

    private void initStaff(int x, int y, int w) {
        // Each visible player gets a toggle sending action 9 with that player's id; the names are
        // drawn in render at matching rows.
        page = Math.max(0, Math.min(page, maxPage(state.players().size())));
        for (int i = 0; i < rows() && page * rows() + i < state.players().size(); i++) {
            DirectorPlacementOpenPacket.PlayerEntry player = state.players().get(page * rows() + i);
            boolean excluded = state.plan().excluded().contains(player.id());
            addButton(x + w - 150, y + i * 26, 150, excluded ? "No hacer TP" : "Permitir TP",
                    () -> send(9, 0, null, player.id()), false).setSuccess(excluded);
        }
        initPaging(x, bottom() - 64, w, state.players().size());
    }

    private void initPaging(int x, int y, int w, int count) {
        // The arrows are disabled at the first and last page, so page stays within 0..maxPage.
        addButton(x, y, 60, "<", () -> { page--; method_41843(); }, false).field_22763 = page > 0;
        addButton(x + w - 60, y, 60, ">", () -> { page++; method_41843(); }, false).field_22763 = page < maxPage(count);
    }

    /**
     * All buttons are 22 high; each is tracked in actions and registered as a drawable child.
     */
    private AdminSimpleButton addButton(int x, int y, int width, String text, Runnable action, boolean danger) {
        AdminSimpleButton button = new AdminSimpleButton(x, y, width, 22, class_2561.method_43470(text),
                b -> action.run(), danger);
        actions.add(button);
        return method_37063(button);
    }

    private void changeProfile(int delta) {
        if (state.profiles().isEmpty()) {
            return;
        }
        // floorMod wraps in both directions; with 3 profiles and the current one at index 0, delta
        // -1 gives 2. If the current profile is missing, indexOf gives -1, so > goes to index 0.
        int index = Math.floorMod(state.profiles().indexOf(state.profile()) + delta, state.profiles().size());
        dispatch(new DirectorPlacementActionPacket(state.session(), state.profiles().get(index),
                0, 0, null, null, 0, 0, 0, 0, 0));
    }

    private void cycleAssignment(DirectorPlacementData.Point point) {
        // Options are null (automatic) followed by online players not already assigned to another
        // point; a click moves to the next option.
        List<UUID> options = new ArrayList<>();
        options.add(null);
        state.players().stream()
                .filter(DirectorPlacementOpenPacket.PlayerEntry::online)
                .map(DirectorPlacementOpenPacket.PlayerEntry::id)
                .filter(id -> state.plan().points().stream()
                        .noneMatch(other -> !other.id().equals(point.id()) && id.equals(other.assignedPlayer())))
                .forEach(options::add);
        // With options [null, A, B], A moves to B and B wraps to null; an assignee no longer among
        // the options gives index -1 and so moves to null.
        int index = Math.floorMod(options.indexOf(point.assignedPlayer()) + 1, options.size());
        send(8, 0, point.id(), options.get(index));
    }

    private void updatePoint(DirectorPlacementData.Point point) {
        try {
            double x = Double.parseDouble(coordinates.get(0).method_1882());
            double y = Double.parseDouble(coordinates.get(1).method_1882());
            double z = Double.parseDouble(coordinates.get(2).method_1882());
            float yaw = Float.parseFloat(coordinates.get(3).method_1882());
            float pitch = Float.parseFloat(coordinates.get(4).method_1882());
            // Non-finite values or a pitch beyond ±90 are routed into the same catch as unparsable
            // text.
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)
                    || !Float.isFinite(yaw) || !Float.isFinite(pitch) || Math.abs(pitch) > 90F) {
                throw new NumberFormatException();
            }
            // Action 10 sends the edited coordinates and the toggled mode's ordinal.
            dispatch(new DirectorPlacementActionPacket(state.session(), state.profile(),
                    10, pointMode.ordinal(), point.id(), null, x, y, z, yaw, pitch));
        } catch (NumberFormatException exception) {
            // No rebuild happens here, so the typed values stay and the error shows on the next
            // frame.
            localMessage = "Coordenadas numericas; Pitch entre -90 y 90.";
        }
    }

    // Sends an action code for the current profile; coordinates are only used by the point update action.
    private void send(int action, int value, UUID point, UUID player) {
        dispatch(new DirectorPlacementActionPacket(state.session(), state.profile(), action, value,
                point, player, 0, 0, 0, 0, 0));
    }

    private void dispatch(DirectorPlacementActionPacket packet) {
        // Nothing is sent while a request is pending or without a connection and a player.
        if (busy || field_22787 == null || field_22787.method_1562() == null || field_22787.field_1724 == null) {
            return;
        }
        // Buttons are disabled before sending, so a second click cannot send another request
        // before the reply.
        busy = true;
        actions.forEach(button -> button.field_22763 = false);
        PlayTimeNetwork.sendDirectorPlacementAction(packet);
    }

    /**
     * Left empty; the backdrop is drawn at the start of method_25394 instead.
     */
    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        AdminModuleVisuals.renderBackdrop(graphics, field_22789, field_22790, 0xFF98B6D1, 0);
        AdminModuleVisuals.renderPanel(graphics, left(), top(), panelWidth(), panelHeight(),
                0xFF98B6D1, 28);

        int x = left() + 12;
        int y = top();
        int w = panelWidth() - 24;
        graphics.method_51439(field_22793, field_22785, x, y + 10, 0xFFF0F1F2, false);
        // The profile name is centered and cut to leave room for the two 26-wide arrow buttons.
        graphics.method_25300(field_22793, fit(state.profile(), w - 72), left() + panelWidth() / 2,
                y + 43, 0xFFF0F1F2);

        if (tab == 0) {
            text(graphics, "Libre: TP y movimiento. Bloqueada: cuerpo fijo. Sentado: plaza de grada.",
                    x, y + 204, w);
            text(graphics, "Clic derecho sobre un bloque: marcar. Shift + clic: tu posicion.",
                    x, y + 220, w);
            text(graphics, "Clic al aire: este menu. Una posicion distinta por jugador.",
                    x, y + 236, w);
            text(graphics, "Permanecer conserva el asiento al terminar y libera el bloqueo.", x, y + 252, w);
            text(graphics, state.seatSupport()
                            ? "Gradas compatibles detectadas."
                            : "Gradas no disponibles: libre y bloqueada siguen disponibles.",
                    x, y + 274, w);
        } else if (tab == 1) {
            // Recomputes the same layout as initPoints; both must change together or the text
            // drifts from the widgets.
            int listWidth = Math.max(190, w / 2 - 8);
            int editX = x + listWidth + 12;
            int editWidth = w - listWidth - 12;
            DirectorPlacementData.Point point = selectedPoint();
            if (point == null) {
                text(graphics, "Selecciona una posicion para editarla.", editX, y + 105, editWidth);
            } else {
                text(graphics, fit(point.dimension(), editWidth), editX, y + 105, editWidth);
                if (point.mode() == DirectorPlacementData.Mode.SEATED) {
                    text(graphics, "Plaza " + (point.seatIndex() + 1), editX, y + 159, editWidth);
                    text(graphics, "Ancla: " + point.anchor().method_23854(), editX, y + 177, editWidth);
                    text(graphics, "Altura y orientacion propias de la grada.", editX, y + 199, editWidth);
                } else {
                    String[] names = {"X", "Y", "Z", "Yaw", "Pitch"};
                    // Draws each coordinate label 10 pixels above its box.
                    for (int i = 0; i < coordinates.size(); i++) {
                        class_342 box = coordinates.get(i);
                        graphics.method_51433(field_22793, names[i], box.method_46426(), box.method_46427() - 10,
                                0xFFBAC0C6, false);
                    }
                }
            }
            // Page counter shown one-based; 12 points with 11 rows reads "1 / 2".
            graphics.method_25300(field_22793, (page + 1) + " / " + (maxPage(state.plan().points().size()) + 1),
                    x + listWidth / 2, bottom() - 83, 0xFFBAC0C6);
        } else {
            // Uses the same paging as initStaff, so each name lines up with its toggle button, 7
            // pixels lower to center in the row.
            for (int i = 0; i < rows() && page * rows() + i < state.players().size(); i++) {
                DirectorPlacementOpenPacket.PlayerEntry player = state.players().get(page * rows() + i);
                text(graphics, player.name() + (player.online() ? "" : " (desconectado)"), x, y + 107 + i * 26, w - 162);
            }
            graphics.method_25300(field_22793, (page + 1) + " / " + (maxPage(state.players().size()) + 1),
                    left() + panelWidth() / 2, bottom() - 57, 0xFFBAC0C6);
        }

        // Priority is local error, then the pending notice, then the server's message.
        String message = !localMessage.isEmpty() ? localMessage : busy ? "Guardando..." : state.message();
        text(graphics, message, x + 108, bottom() - 24, w - 216);
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    private void text(class_332 graphics, String text, int x, int y, int width) {
        graphics.method_51433(field_22793, fit(text, width), x, y, 0xFFBAC0C6, false);
    }

    private String fit(String text, int width) {
        // Text wider than width is cut to width minus the ellipsis width, and "..." is appended.
        return field_22793.method_1727(text) <= width ? text
                : field_22793.method_27523(text, Math.max(0, width - field_22793.method_1727("..."))) + "...";
    }

    private String playerName(UUID id) {
        // A null id means automatic assignment; an id missing from the player list is shown as its
        // UUID text.
        return id == null ? "automatica" : state.players().stream()
                .filter(player -> player.id().equals(id))
                .map(DirectorPlacementOpenPacket.PlayerEntry::name)
                .findFirst()
                .orElse(id.toString());
    }

    private DirectorPlacementData.Point selectedPoint() {
        // Returns null when nothing matches, including when selected is null.
        return state.plan().points().stream().filter(point -> point.id().equals(selected)).findFirst().orElse(null);
    }

    private static String shortNumber(double number) {
        return String.format(Locale.ROOT, "%.1f", number);
    }

    private static String modeName(DirectorPlacementData.Mode mode) {
        return switch (mode) {
            case FREE -> "Libre";
            case FIXED -> "Bloqueada";
            case SEATED -> "Sentado";
        };
    }

    private int panelWidth() {
        // The panel is clamped to 440..820 wide; a 600-wide window gives 580.
        return Math.min(820, Math.max(440, field_22789 - 20));
    }

    private int panelHeight() {
        return Math.min(490, Math.max(360, field_22790 - 20));
    }

    private int left() {
        return (field_22789 - panelWidth()) / 2;
    }

    private int top() {
        // Clamped at 0, so the panel never starts above the window top.
        return Math.max(0, (field_22790 - panelHeight()) / 2);
    }

    private int bottom() {
        return top() + panelHeight();
    }

    private int rows() {
        // Rows left after the fixed header and footer, at 26 pixels each: height 490 gives 11,
        // height 360 gives 6, and never fewer than 1.
        return Math.max(1, (panelHeight() - 194) / 26);
    }

    private int maxPage(int count) {
        // Zero-based last page; 0 items gives 0 since -1 / rows truncates to 0, and 12 items with
        // 11 rows gives 1.
        return Math.max(0, (count - 1) / rows());
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
