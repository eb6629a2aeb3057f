/*
 * Keeps a server-side editor for the placement plan of each cinematic director profile, driven by
 * two inputs: menu action packets and clicks with the marker item. Each time a menu is sent, show
 * creates a per-player Session with a fresh random token, a 30-minute deadline and the plan as it
 * stood. handle acts only on a packet that carries that token, before the deadline, while the
 * stored plan still equals the snapshot. It edits copies of the plan, saves them, then calls show
 * again, which replaces the session. mark adds points from item clicks straight into the stored
 * plan and has a short per-player cooldown.
 */
package com.lanlevan.twooutils.cinematic;

import com.lanlevan.twooutils.ModRegistry;
import com.lanlevan.twooutils.license.LicenseManager;
import com.lanlevan.twooutils.network.DirectorPlacementActionPacket;
import com.lanlevan.twooutils.network.DirectorPlacementOpenPacket;
import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_1935;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

/**
 * Holds all state in two static maps keyed by player UUID, so cleanup or clear must be called to
 * drop a player's entries.
 */
public final class DirectorPlacementEditor {
    /**
     * One session per player; every show replaces it, so only the token of the latest menu sent is
     * accepted.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /**
     * Game time of each player's last marker click, used by mark for its cooldown.
     */
    private static final Map<UUID, Long> LAST_MARK = new HashMap<>();

    private DirectorPlacementEditor() { }

    /**
     * Access needs all three checks: the player check with argument 2, admin access to the
     * director, and the cinematic_director module enabled on the server.
     */
    public static boolean allowed(class_3222 player) {
        return player.method_5687(2)
            && CinematicDirectorManager.hasAdminAccess(player)
            && LicenseManager.isModuleEnabled(player.field_13995, "cinematic_director");
    }

    /**
     * Returns 1 or 0 so it can serve as a command result. A blank or null name falls back to the
     * active profile.
     */
    public static int open(class_3222 player, String requestedProfile) {
        if (!allowed(player)) {
            player.method_43496(class_2561.method_43470("No tienes acceso al marcador del Director."));
            return 0;
        }
        CinematicDirectorData data = CinematicDirectorData.get(player.field_13995);
        String profile = requestedProfile == null || requestedProfile.isBlank()
            ? data.getActiveProfileName()
            : requestedProfile;
        // A name that is not an exact entry is resolved through findProfileIndex, and the stored
        // name replaces the requested one.
        if (!data.getProfileNames().contains(profile)) {
            int index = data.findProfileIndex(profile);
            if (index < 0) {
                player.method_43496(class_2561.method_43470("La cinematica ya no existe."));
                return 0;
            }
            profile = data.getProfileSnapshot(index).name();
        }

        Session session = SESSIONS.get(player.method_5667());
        // The starting selection is picked in order of precedence: a marker item's settings, then
        // the previous session's mode and all-seats flag, then FREE with single seats.
        DirectorMarkerItem.Selection selection = session == null
            ? new DirectorMarkerItem.Selection(profile, DirectorPlacementData.Mode.FREE, false)
            : new DirectorMarkerItem.Selection(profile, session.selection.mode(), session.selection.allSeats());
        class_1799 marker = marker(player);
        if (!marker.method_7960()) {
            DirectorMarkerItem.Selection previous = DirectorMarkerItem.selection(marker);
            selection = new DirectorMarkerItem.Selection(profile, previous.mode(), previous.allSeats());
        }
        show(player, selection, "Clic: marcar. Shift + clic: tu posicion. Clic al aire: menu.", false);
        return 1;
    }

    public static int giveFromCommand(class_3222 player) {
        // After open succeeds, show has stored a session, so the lookup below is not null.
        if (open(player, "") == 0) {
            return 0;
        }
        Session session = SESSIONS.get(player.method_5667());
        boolean given = give(player, session.selection);
        show(player, session.selection, given
            ? "Marcador preparado en tu inventario."
            : "Tu inventario esta lleno.", false);
        return given ? 1 : 0;
    }

    public static void handle(class_3222 player, DirectorPlacementActionPacket packet) {
        if (!allowed(player)) {
            cleanup(player);
            return;
        }
        Session session = SESSIONS.get(player.method_5667());
        // Packets from an older menu, with a token that was rotated away or a deadline from
        // System.nanoTime that has passed, are dropped with no reply.
        if (session == null
            || !session.token.equals(packet.session())
            || System.nanoTime() > session.expires
        ) {
            return;
        }
        List<String> profiles = CinematicDirectorData.get(player.field_13995).getProfileNames();
        // Action 0: switch the selected profile
        if (packet.action() == 0) {
            if (profiles.contains(packet.profile())) {
                show(player, new DirectorMarkerItem.Selection(
                    packet.profile(), session.selection.mode(), session.selection.allSeats()), "", false);
            }
            return;
        }
        String profile = session.selection.profile();
        // If the packet names another profile, or the selected one was deleted, the menu is
        // reopened on the active profile.
        if (!profile.equals(packet.profile()) || !profiles.contains(profile)) {
            open(player, "");
            return;
        }
        DirectorPlacementData data = DirectorPlacementData.get(player.field_13995);
        DirectorPlacementData.Plan current = data.getPlan(profile);
        // Optimistic concurrency check: the session's plan is the one read by the last show. Any
        // save by another editor makes them differ, and the menu is resent without applying the
        // action.
        if (!current.equals(session.plan)) {
            show(player, session.selection, "Otro administrador cambio el plan. Se ha actualizado el menu.", false);
            return;
        }

        DirectorMarkerItem.Selection selection = session.selection;
        String message = "Guardado.";
        boolean armClear = false;
        // Every edit works on copies and is saved only if no IllegalArgumentException is thrown. A
        // thrown message becomes the menu text, and show still runs.
        try {
            List<DirectorPlacementData.Point> points = new ArrayList<>(current.points());
            Set<UUID> excluded = new HashSet<>(current.excluded());
            boolean enabled = current.enabled();
            boolean returnToOrigin = current.returnToOrigin();

            switch (packet.action()) {
                // toggle the plan
                case 1 ->
                    enabled = !enabled;
                // toggle returning players to their origin
                case 2 ->
                    returnToOrigin = !returnToOrigin;
                // marker placement mode
                case 3 ->
                    selection = new DirectorMarkerItem.Selection(
                        profile, mode(packet.value()), selection.allSeats());
                // mark every seat of a bleacher at once
                case 4 ->
                    selection = new DirectorMarkerItem.Selection(
                        profile, selection.mode(), !selection.allSeats());
                // hand out the marker item
                case 5 ->
                    message = give(player, selection) ? "Marcador preparado en tu inventario." : "Tu inventario esta lleno.";
                // remove one point
                case 6 -> {
                    if (!points.removeIf(point -> point.id().equals(packet.point()))) {
                        throw new IllegalArgumentException("La posicion ya no existe.");
                    }
                }
                // remove all points; the first press only arms the confirmation
                case 7 -> {
                    // clearArmed comes from the previous show. Any other action sends armClear
                    // false and disarms it. Example: press 7 (armed), press 7 again (cleared);
                    // press 7, then 1, then 7: the last press only arms again.
                    if (session.clearArmed) {
                        points.clear();
                        message = "Posiciones eliminadas. Las exclusiones se conservan.";
                    } else {
                        armClear = true;
                        message = "Pulsa otra vez Borrar todas para confirmar.";
                    }
                }
                // 8: assign a player to a point, 10: edit a point's position and mode
                case 8, 10 -> {
                    // indexOf throws if the point was removed, so old is never missing.
                    int index = indexOf(points, packet.point());
                    DirectorPlacementData.Point old = points.get(index);
                    if (packet.action() == 8) {
                        // A null player is allowed without the online check and is stored as the
                        // assignment, which clears it.
                        if (packet.player() != null
                            && player.field_13995.method_3760().method_14602(packet.player()) == null) {
                            throw new IllegalArgumentException("El jugador debe estar conectado para asignarlo.");
                        }
                        points.set(index, new DirectorPlacementData.Point(
                            old.id(), old.dimension(), old.x(), old.y(), old.z(), old.yaw(), old.pitch(),
                            old.mode(), old.anchor(), old.seatIndex(), packet.player()));
                    } else {
                        DirectorPlacementData.Mode nextMode = mode(packet.value());
                        // Seated points are tied to a bleacher anchor and seat index, so
                        // coordinate edits may neither create nor change them.
                        if (nextMode == DirectorPlacementData.Mode.SEATED
                            || old.mode() == DirectorPlacementData.Mode.SEATED) {
                            throw new IllegalArgumentException(
                                "Las plazas se ajustan marcando la grada, no mediante coordenadas.");
                        }
                        // The replacement drops any anchor, using class_2338.field_10980 and seat
                        // index -1 as addPosition does. It keeps the id, dimension and assigned
                        // player.
                        DirectorPlacementData.Point replacement = new DirectorPlacementData.Point(
                            old.id(), old.dimension(), packet.x(), packet.y(), packet.z(),
                            class_3532.method_15393(packet.yaw()), packet.pitch(), nextMode,
                            class_2338.field_10980, -1, old.assignedPlayer());
                        if (!DirectorPlacementData.validPoint(replacement)) {
                            throw new IllegalArgumentException("Revisa las coordenadas y la rotacion.");
                        }
                        points.set(index, replacement);
                    }
                }
                // toggle a player's exclusion
                case 9 -> {
                    if (packet.player() == null) {
                        throw new IllegalArgumentException("Selecciona un jugador.");
                    }
                    // Acts as a toggle. Removing works even for offline players, but adding needs
                    // the player to be online.
                    if (!excluded.remove(packet.player())) {
                        if (player.field_13995.method_3760().method_14602(packet.player()) == null) {
                            throw new IllegalArgumentException("El jugador debe estar conectado para anadirlo.");
                        }
                        excluded.add(packet.player());
                    }
                }
                // add the editor's own position
                case 11 -> {
                    // Seated points can only come from marking a bleacher seat with the item, in
                    // mark.
                    if (selection.mode() == DirectorPlacementData.Mode.SEATED) {
                        throw new IllegalArgumentException(
                            "Para sentar, marca una plaza de la grada con el item.");
                    }
                    addPosition(points, player, player.method_19538(), selection.mode());
                    message = "Tu posicion se ha anadido.";
                }
                // refresh
                case 12 -> message = "Actualizado.";
                // Unknown actions return before saving and before show, so the session and its
                // token stay as they were.
                default -> {
                    return;
                }
            }
            data.putPlan(profile, new DirectorPlacementData.Plan(
                enabled, returnToOrigin, points, excluded));
        } catch (IllegalArgumentException exception) {
            message = exception.getMessage();
        }
        // Runs on success and on error. It rotates the token and stores the just-saved plan as the
        // next snapshot, so the next action passes the equality check.
        show(player, selection, message, armClear);
    }

    /**
     * seat and hit describe the clicked block and point. stand selects the player's own position
     * instead of the hit point.
     */
    public static void mark(
        class_3222 player,
        class_1799 stack,
        class_2338 seat,
        class_243 hit,
        boolean stand
    ) {
        if (!allowed(player) || !(stack.method_7909() instanceof DirectorMarkerItem)) {
            return;
        }
        // ignore repeated clicks within 4 ticks
        long now = player.method_51469().method_8510();
        Long previous = LAST_MARK.put(player.method_5667(), now);
        if (previous != null && now - previous < 4L) {
            return;
        }
        DirectorMarkerItem.Selection selection = DirectorMarkerItem.selection(stack);
        // A marker whose profile was deleted opens the menu instead of marking.
        if (!CinematicDirectorData.get(player.field_13995).getProfileNames().contains(selection.profile())) {
            open(player, "");
            return;
        }
        DirectorPlacementData data = DirectorPlacementData.get(player.field_13995);
        DirectorPlacementData.Plan plan = data.getPlan(selection.profile());
        List<DirectorPlacementData.Point> points = new ArrayList<>(plan.points());
        String result;
        try {
            int before = points.size();
            if (selection.mode() == DirectorPlacementData.Mode.SEATED) {
                if (stand) {
                    throw new IllegalArgumentException(
                        "Marca la plaza con clic derecho sin Shift.");
                }
                // With allSeats every seat the bridge resolves for the clicked block is targeted.
                // Otherwise only the seat under the hit point is targeted.
                List<BleacherSeatBridge.SeatTarget> targets = selection.allSeats()
                    ? BleacherSeatBridge.resolveAll(player.method_51469(), seat)
                    : BleacherSeatBridge.resolveHit(player.method_51469(), seat, hit).stream().toList();
                if (targets.isEmpty()) {
                    throw new IllegalArgumentException(
                        "No se detecto una plaza compatible en esa grada.");
                }
                for (BleacherSeatBridge.SeatTarget target : targets) {
                    String dimension = player.method_51469().method_27983().method_29177().toString();
                    // A seat counts as taken when a seated point already has the same dimension,
                    // anchor and seat index. Points added earlier in this loop count too, so
                    // repeated targets are added once.
                    boolean duplicate = points.stream().anyMatch(point ->
                        point.mode() == DirectorPlacementData.Mode.SEATED
                            && point.dimension().equals(dimension)
                            && point.anchor().equals(target.anchor())
                            && point.seatIndex() == target.index());
                    if (!duplicate) {
                        // Seated points stand on the target's top position, face the seat's
                        // facing, have pitch 0 and start unassigned.
                        points.add(new DirectorPlacementData.Point(
                            UUID.randomUUID(), dimension,
                            target.top().field_1352, target.top().field_1351, target.top().field_1350,
                            target.facing().method_10144(), 0.0F, DirectorPlacementData.Mode.SEATED,
                            target.anchor(), target.index(), null));
                    }
                }
            } else {
                // Shift-click (stand) uses the player's position. A normal click uses the hit
                // point.
                addPosition(points, player, stand ? player.method_19538() : hit, selection.mode());
            }
            data.putPlan(selection.profile(), new DirectorPlacementData.Plan(
                plan.enabled(), plan.returnToOrigin(), points, plan.excluded()));
            // The count is the difference in size. Example: a bleacher with 6 resolvable seats, 2
            // already marked, adds 4 and reports the new total.
            result = (points.size() - before) + " posiciones anadidas a "
                + selection.profile() + ". Total: " + points.size();
        } catch (IllegalArgumentException exception) {
            result = exception.getMessage();
        }
        // Success and error messages both go back to the player here.
        player.method_7353(class_2561.method_43470(result), true);
    }

    /**
     * Appends a free (non-seated) point in the player's current dimension. Yaw and pitch are taken
     * from the player's current rotation even when position is a hit point.
     */
    private static void addPosition(
        List<DirectorPlacementData.Point> points,
        class_3222 player,
        class_243 position,
        DirectorPlacementData.Mode mode
    ) {
        // NaN or infinite coordinates are rejected before any point is added.
        if (!Double.isFinite(position.field_1352) || !Double.isFinite(position.field_1351)
            || !Double.isFinite(position.field_1350)) {
            throw new IllegalArgumentException("Posicion invalida.");
        }
        points.add(new DirectorPlacementData.Point(
            UUID.randomUUID(), player.method_51469().method_27983().method_29177().toString(),
            position.field_1352, position.field_1351, position.field_1350,
            class_3532.method_15393(player.method_36454()),
            player.method_36455(), mode, class_2338.field_10980, -1, null));
    }

    /**
     * Linear search by point id. A missing id throws, which handle turns into the menu message.
     */
    private static int indexOf(List<DirectorPlacementData.Point> points, UUID id) {
        for (int index = 0; index < points.size(); index++) {
            if (points.get(index).id().equals(id)) {
                return index;
            }
        }
        throw new IllegalArgumentException("La posicion ya no existe.");
    }

    /**
     * Decodes a mode from its ordinal. Negative values and values equal to or above the number of
     * modes throw.
     */
    private static DirectorPlacementData.Mode mode(int encoded) {
        if (encoded < 0 || encoded >= DirectorPlacementData.Mode.values().length) {
            throw new IllegalArgumentException("Modo de posicion invalido.");
        }
        return DirectorPlacementData.Mode.values()[encoded];
    }

    /**
     * Every menu refresh goes through here. It stores a new session, keeps any marker item in step
     * with the selection, and sends the open packet.
     */
    private static void show(
        class_3222 player,
        DirectorMarkerItem.Selection selection,
        String message,
        boolean armClear
    ) {
        DirectorPlacementData.Plan plan = DirectorPlacementData.get(player.field_13995).getPlan(selection.profile());
        // The deadline is 30 minutes in nanoseconds: 30 × 60 × 1,000,000,000 = 1.8 × 10¹² added to
        // System.nanoTime().
        Session session = new Session(
            UUID.randomUUID(), selection, plan, armClear, System.nanoTime() + 30L * 60L * 1_000_000_000L);
        SESSIONS.put(player.method_5667(), session);
        class_1799 marker = marker(player);
        if (!marker.method_7960()) {
            DirectorMarkerItem.configure(marker, selection);
        }
        // The insertion order puts up to 256 online players first, flagged true.
        Map<UUID, DirectorPlacementOpenPacket.PlayerEntry> players = new LinkedHashMap<>();
        player.field_13995.method_3760().method_14571().stream()
            .limit(256)
            .forEach(other -> players.put(other.method_5667(), new DirectorPlacementOpenPacket.PlayerEntry(
                other.method_5667(), other.method_7334().getName(), true)));
        // Players named in exclusions or assignments but missing from that list are added with
        // their UUID string as the label and flagged false. Existing entries are not overwritten.
        Set<UUID> known = new HashSet<>(plan.excluded());
        plan.points().stream().map(DirectorPlacementData.Point::assignedPlayer)
            .filter(Objects::nonNull).forEach(known::add);
        for (UUID id : known) {
            players.putIfAbsent(id, new DirectorPlacementOpenPacket.PlayerEntry(id, id.toString(), false));
        }
        PlayTimeNetwork.sendDirectorPlacementOpen(player, new DirectorPlacementOpenPacket(
            session.token, selection.profile(),
            CinematicDirectorData.get(player.field_13995).getProfileNames(),
            plan, List.copyOf(players.values()), selection.mode(), selection.allSeats(),
            BleacherSeatBridge.available(), message == null ? "" : message.substring(0, Math.min(256, message.length()))));
    }

    /**
     * A marker the player already has is reconfigured and counts as given. Otherwise a new one is
     * created, and the inventory insert's result says whether it fit.
     */
    private static boolean give(class_3222 player, DirectorMarkerItem.Selection selection) {
        class_1799 marker = marker(player);
        if (!marker.method_7960()) {
            DirectorMarkerItem.configure(marker, selection);
            return true;
        }
        class_1799 created = new class_1799((class_1935) ModRegistry.DIRECTOR_MARKER.get());
        DirectorMarkerItem.configure(created, selection);
        return player.method_31548().method_7394(created);
    }

    /**
     * Checks two held stacks first, then each stack of the inventory list field_7547. With no
     * marker it returns class_1799.field_8037, which callers detect with method_7960.
     */
    private static class_1799 marker(class_3222 player) {
        if (player.method_6047().method_7909() instanceof DirectorMarkerItem) {
            return player.method_6047();
        }
        if (player.method_6079().method_7909() instanceof DirectorMarkerItem) {
            return player.method_6079();
        }
        for (class_1799 stack : player.method_31548().field_7547) {
            if (stack.method_7909() instanceof DirectorMarkerItem) {
                return stack;
            }
        }
        return class_1799.field_8037;
    }

    /**
     * Drops one player's session and cooldown. handle calls it when the player loses access.
     */
    public static void cleanup(class_3222 player) {
        SESSIONS.remove(player.method_5667());
        LAST_MARK.remove(player.method_5667());
    }

    /**
     * Drops every player's session and cooldown.
     */
    public static void clear() {
        SESSIONS.clear();
        LAST_MARK.clear();
    }

    /**
     * plan is the snapshot for the concurrency check. clearArmed carries the first press of
     * clear-all to the next action. expires is a System.nanoTime deadline.
     */
    private record Session(
        UUID token,
        DirectorMarkerItem.Selection selection,
        DirectorPlacementData.Plan plan,
        boolean clearArmed,
        long expires
    ) {
    }
}
