/*
 * Plans and carries out per-player placements for a cinematic. begin reads a profile's plan,
 * matches participants to points and records a Placement for each matched player. prepare is then
 * polled for each player until it returns true: it adds a chunk ticket, waits for the area to
 * load, and then seats the player or teleports them to the point. tick enforces the lock each
 * server tick and retries pending returns, while finish, logout and clear end placements and
 * release tickets. All state sits in static collections shared by these calls, and origins are
 * persisted through DirectorPlacementRecoveryData so a player can be sent back later.
 */
package com.lanlevan.twooutils.cinematic;

import com.lanlevan.twooutils.ModMain;
import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public final class DirectorPlacementManager {
    /**
     * Each ticket is added and removed with level 2 and the player's UUID, so every removal
     * matches its addition exactly. TICKET keeps the destination chunk loaded during placement,
     * and RETURN_TICKET keeps the origin chunk loaded during a return.
     */
    private static final class_3230<UUID> TICKET = class_3230.method_14291("twoutils_director_position", UUID::compareTo);
    private static final class_3230<UUID> RETURN_TICKET = class_3230.method_14291("twoutils_director_return", UUID::compareTo);
    /**
     * Insertion order follows the order in which allocate produced the assignments.
     */
    private static final Map<UUID, Placement> PLACEMENTS = new LinkedHashMap<>();
    /**
     * Participants of the current session that received no point; finish reports true for each of
     * them once and then drops them.
     */
    private static final Set<UUID> UNCHANGED = new HashSet<>();
    /**
     * At most one origin-chunk ticket per player, because tryReturn creates it through
     * computeIfAbsent.
     */
    private static final Map<UUID, ReturnTicket> RETURNS = new HashMap<>();
    /**
     * 10,000,000,000 ns is 10 seconds, measured as a System.nanoTime difference; tryReturn allows
     * three times this, 30 seconds.
     */
    private static final long LOAD_TIMEOUT = 10_000_000_000L;
    /**
     * When this is null, or that player is offline, notifications only reach the log.
     */
    private static UUID adminId;

    private DirectorPlacementManager() {}

    public static void begin(class_3218 level, String profile, List<UUID> participants, UUID admin) {
        // Clearing first ends any earlier session, releasing its tickets and emptying UNCHANGED. A
        // disabled plan therefore leaves nothing registered, so prepare returns true and finish
        // returns false for everyone.
        clear(level.method_8503());
        adminId = admin;
        var plan = DirectorPlacementData.get(level.method_8503()).getPlan(profile);
        if (!plan.enabled()) {
            return;
        }
        // Maps point id to the player already riding that seat. Only seated points in this level's
        // dimension are checked, and the occupant's root entity must be a player.
        Map<UUID, UUID> occupiedByPoint = new HashMap<>();
        for (var point : plan.points()) {
            if (point.mode() == DirectorPlacementData.Mode.SEATED && point.dimension().equals(level.method_27983().method_29177().toString())) {
                BleacherSeatBridge.resolve(level, point.anchor(), point.seatIndex()).ifPresent(seat -> {
                    class_1297 entity = BleacherSeatBridge.occupant(level, seat);
                    if (entity != null) {
                        class_1297 root = entity.method_31483();
                        if (root instanceof class_3222 passenger) {
                            occupiedByPoint.put(point.id(), passenger.method_5667());
                        }
                    }
                });
            }
        }
        var assigned = allocate(plan, participants, level.method_27983().method_29177().toString(), occupiedByPoint);
        // After these two steps UNCHANGED holds exactly the participants that allocate did not
        // place.
        UNCHANGED.addAll(participants);
        UNCHANGED.removeAll(assigned.keySet());
        assigned.forEach((id, point) -> PLACEMENTS.put(id, new Placement(level, point, plan.returnToOrigin())));
        // Counts distinct, non-excluded participants left out. Example: participants A, B, C, A
        // with C excluded and only A assigned gives B alone, so the count is 1.
        long unassigned = participants.stream().distinct().filter(id -> !plan.excluded().contains(id) && !assigned.containsKey(id)).count();
        if (unassigned > 0L) {
            notifyAdmin(level.method_8503(), unassigned + " jugador(es) sin plaza asignada: veran la cinematica sin ser desplazados.");
        }
    }

    /**
     * Same allocation with no pre-occupied seats.
     */
    static Map<UUID, DirectorPlacementData.Point> allocate(DirectorPlacementData.Plan plan, List<UUID> participants, String dimension) {
        return allocate(plan, participants, dimension, Map.of());
    }

    /**
     * Makes three passes over the points of the given dimension. First, a point's assignedPlayer
     * gets it if available; remove returns false for a second point naming the same player, so the
     * first one wins. Second, free points already occupied are reserved, and their occupant keeps
     * them if available. Third, the remaining participants fill free points in plan order.
     * Example: P1 assigned to B, P2 occupied by C, P3 free, with participants A, B, C, D gives
     * B→P1, C→P2, A→P3, and D nothing.
     */
    static Map<UUID, DirectorPlacementData.Point> allocate(DirectorPlacementData.Plan plan, List<UUID> participants, String dimension, Map<UUID, UUID> occupiedByPoint) {
        Map<UUID, DirectorPlacementData.Point> result = new LinkedHashMap<>();
        Set<UUID> available = new HashSet<>(participants);
        available.removeAll(plan.excluded());
        for (var point : plan.points()) {
            if (point.dimension().equals(dimension) && point.assignedPlayer() != null && available.remove(point.assignedPlayer())) {
                result.put(point.assignedPlayer(), point);
            }
        }
        // Seats are reserved even when their occupant is excluded or not a participant, so nobody
        // is placed on top of them.
        Set<UUID> occupiedSlots = new HashSet<>();
        for (var point : plan.points()) {
            UUID occupant = occupiedByPoint.get(point.id());
            if (point.dimension().equals(dimension) && point.assignedPlayer() == null && occupant != null) {
                occupiedSlots.add(point.id());
                if (available.remove(occupant)) {
                    result.put(occupant, point);
                }
            }
        }
        // Keeps the list order without duplicates; available is not changed after this point.
        Iterator<UUID> remaining = participants.stream().distinct().filter(available::contains).iterator();
        for (var point : plan.points()) {
            if (point.dimension().equals(dimension) && point.assignedPlayer() == null
                && !occupiedSlots.contains(point.id()) && remaining.hasNext()) {
                result.put(remaining.next(), point);
            }
        }
        return result;
    }

    /**
     * A false return means call again later, while waiting for a pending return or for chunks to
     * load. A true return means this player is done, whether placed, failed or never registered.
     */
    public static boolean prepare(class_3222 player) {
        Placement placement = PLACEMENTS.get(player.method_5667());
        if (placement == null || placement.finished) {
            return true;
        }
        // An origin left pending from earlier must be restored before a new placement starts, so
        // the placement waits while it stays pending.
        if (DirectorPlacementRecoveryData.get(player.field_13995).pending(player.method_5667()) != null) {
            tryReturn(player);
            if (DirectorPlacementRecoveryData.get(player.field_13995).pending(player.method_5667()) != null) {
                return false;
            }
        }
        if (!player.method_5805() || player.method_7325() || player.method_51469() != placement.level) {
            fail(player, placement, "jugador no disponible para posicionarlo");
            return true;
        }
        // A requestedAt of 0 marks the first call. The ticket is added only once, and the timeout
        // counts from this moment.
        if (placement.requestedAt == 0L) {
            placement.requestedAt = System.nanoTime();
            placement.ticket = new class_1923(placement.point.mode() == DirectorPlacementData.Mode.SEATED
                ? placement.point.anchor()
                : class_2338.method_49637(placement.point.x(), placement.point.y(), placement.point.z()));
            placement.level.method_14178().method_17297(TICKET, placement.ticket, 2, player.method_5667());
        }
        // If the area is still not loaded after 10 seconds, the placement fails rather than
        // blocking the cinematic.
        if (System.nanoTime() - placement.requestedAt > LOAD_TIMEOUT) {
            fail(player, placement, "no se cargo la zona a tiempo");
            return true;
        }
        class_2338 destination = placement.point.mode() == DirectorPlacementData.Mode.SEATED ? placement.point.anchor() : class_2338.method_49637(placement.point.x(), placement.point.y(), placement.point.z());
        // Keeps waiting, returning false, until all four corners around the destination are
        // loaded.
        if (!loadedArea(placement.level, destination)) {
            return false;
        }
        try {
            if (placement.point.mode() == DirectorPlacementData.Mode.SEATED) {
                // seat has already called fail on every false path.
                if (!seat(player, placement)) return true;
            } else {
                class_243 target = new class_243(placement.point.x(), placement.point.y(), placement.point.z());
                // FIXED points pass temporary as true and skip the check on the box shifted 0.15
                // down, because tick re-pins the player every tick. Other non-seated modes must
                // pass that check.
                if (!safePosition(player, placement.level, target, placement.point.mode() == DirectorPlacementData.Mode.FIXED)) {
                    fail(player, placement, "posicion obstruida, sin apoyo o fuera del mundo");
                    return true;
                }
                // The origin is captured before the teleport, so it records where the player
                // stood.
                capture(player, placement);
                player.method_5848();
                player.method_48105(placement.level, target.field_1352, target.field_1351, target.field_1350, Set.of(), placement.point.yaw(), placement.point.pitch());
                player.method_18799(class_243.field_1353);
                player.field_6017 = 0.0F;
            }
            // finished stops further work in prepare, applied lets tick and finish act, and locked
            // is set only for non-FREE modes.
            placement.finished = true;
            placement.applied = true;
            placement.locked = placement.point.mode() != DirectorPlacementData.Mode.FREE;
            syncLock(player, placement);
        } catch (RuntimeException exception) {
            // Un fallo al colocar a un jugador no detiene la cinematica.
            fail(player, placement, "no se pudo aplicar la plaza");
            ModMain.LOGGER.warn("Director: fallo aislado al colocar a {}", player.method_7334().getName(), exception);
        }
        return true;
    }

    /**
     * Returns false after calling fail itself. Returns true once the player rides the target
     * seat's vehicle, either because they already were or because sit succeeded.
     */
    private static boolean seat(class_3222 player, Placement placement) {
        Optional<BleacherSeatBridge.SeatTarget> target = BleacherSeatBridge.resolve(
            placement.level,
            placement.point.anchor(),
            placement.point.seatIndex()
        );
        if (target.isEmpty()) {
            fail(player, placement, "grada no disponible o incompatible");
            return false;
        }
        class_1297 occupied = BleacherSeatBridge.occupant(placement.level, target.get());
        // If the seat's occupant is anything other than this player's current method_5854() value,
        // the placement fails instead of removing that occupant.
        if (occupied != null && player.method_5854() != occupied) {
            fail(player, placement, "plaza ocupada; no se expulso a su ocupante");
            return false;
        }
        // When the player already sits on the target, their current spot becomes the origin and no
        // teleport happens.
        if (player.method_5854() != null && BleacherSeatBridge.matches(player.method_5854(), target.get())) {
            capture(player, placement);
            placement.vehicle = player.method_5854().method_5667();
            placement.seat = target.get();
            return true;
        }

        class_243 approach = findApproach(player, placement.level, target.get());
        // Failing here happens before capture, so no origin exists and fail attempts no rollback.
        if (approach == null) {
            fail(player, placement, "acceso a la plaza obstruido");
            return false;
        }
        capture(player, placement);
        player.method_5848();
        player.method_48105(
            placement.level,
            approach.field_1352,
            approach.field_1351,
            approach.field_1350,
            Set.of(),
            target.get().facing().method_10144(),
            0.0F
        );
        // A failed sit happens after capture and teleport, so fail finds an origin and tries to
        // return the player.
        if (!BleacherSeatBridge.sit(player, target.get())) {
            fail(player, placement, "no fue posible sentarlo; se recuperara su posicion anterior");
            return false;
        }
        // isSeatLocked compares the player's vehicle against this UUID.
        placement.vehicle = player.method_5854().method_5667();
        placement.seat = target.get();
        player.method_18799(class_243.field_1353);
        player.field_6017 = 0.0F;
        return true;
    }

    /**
     * Tries 4 heights × 3 distances × 3 side offsets, 36 candidates in loop order. Each is offset
     * from the seat top along the facing vector and its horizontal perpendicular (-z, 0, x). The
     * first candidate that passes safePosition and whose eye point lies within reach + 0.5 of the
     * seat top wins, using squared distances. Example: forward (1,0,0) gives across (0,0,1), and
     * the first candidate is top + (0.9, -0.5, 0). Returns null if none fit.
     */
    private static class_243 findApproach(class_3222 player, class_3218 level, BleacherSeatBridge.SeatTarget seat) {
        class_243 forward = class_243.method_24954(seat.facing().method_10163());
        class_243 across = new class_243(-forward.field_1350, 0.0, forward.field_1352);
        for (double height : new double[] { -0.5, 0.0, 0.5, 1.0 }) {
            for (double distance : new double[] { 0.9, 1.1, 0.0 }) {
                for (double side : new double[] { 0.0, -0.6, 0.6 }) {
                    class_243 candidate = seat.top()
                        .method_1019(forward.method_1021(distance))
                        .method_1019(across.method_1021(side))
                        .method_1031(0.0, height, 0.0);
                    if (safePosition(player, level, candidate, true)
                            && candidate.method_1031(0.0, player.method_5751(), 0.0)
                            .method_1025(seat.top()) <= Math.pow(player.method_55754() + 0.5, 2.0)) {
                        return candidate;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The player's box placed at position must satisfy every check: at or above the level's
     * bottom, top below the upper limit, inside the border check, in a loaded area, clear of
     * collisions, and failing method_22345. Unless temporary, the box moved 0.15 down must also
     * collide.
     */
    private static boolean safePosition(class_3222 player, class_3218 level, class_243 position, boolean temporary) {
        class_2338 block = class_2338.method_49638(position);
        class_238 box = player.method_18377(player.method_18376()).method_30757(position);
        return position.field_1351 >= level.method_31607()
            && box.field_1325 < level.method_31600()
            && level.method_8621().method_11966(box)
            && loadedArea(level, block)
            && level.method_8587(player, box)
            && !level.method_22345(box)
            && (temporary || !level.method_8587(player, box.method_989(0.0, -0.15, 0.0)));
    }

    /**
     * Only the chunks holding the four corners of a 13×13 square are checked. Shifting right by 4
     * floors negative values too: x = -3 checks -9 >> 4 = -1 and 3 >> 4 = 0.
     */
    private static boolean loadedArea(class_3218 level, class_2338 center) {
        for (int x : new int[]{center.method_10263() - 6, center.method_10263() + 6}) {
            for (int z : new int[]{center.method_10260() - 6, center.method_10260() + 6}) {
                if (level.method_14178().method_21730(x >> 4, z >> 4) == null) return false;
            }
        }
        return true;
    }

    /**
     * The origin is always kept on the placement, but it is persisted for a later return only when
     * returnToOrigin is set.
     */
    private static void capture(class_3222 player, Placement placement) {
        placement.origin = DirectorPlacementRecoveryData.Origin.capture(player);
        if (placement.returnToOrigin) {
            DirectorPlacementRecoveryData.get(player.field_13995).remember(player.method_5667(), placement.origin);
        }
    }

    /**
     * Marks the placement finished with a rollback pending. If the player had already been moved,
     * the origin is persisted and a return is tried right away; setting applied lets finish retry
     * it.
     */
    private static void fail(class_3222 player, Placement placement, String reason) {
        placement.finished = true;
        placement.rollbackPending = true;
        placement.locked = false;
        if (placement.origin != null) {
            // Se guarda el origen antes de intentar devolver al jugador.
            DirectorPlacementRecoveryData.get(player.field_13995).remember(player.method_5667(), placement.origin);
            placement.applied = true;
            tryReturn(player);
        }
        closeTicket(player.method_5667(), placement);
        notifyAdmin(player.field_13995, player.method_7334().getName() + ": " + reason + ". La cinematica continua.");
    }

    public static void tick(MinecraftServer server) {
        // Players without an active lock get their pending return retried. Locked players are held
        // in place, or released if they become unavailable.
        for (class_3222 player : server.method_3760().method_14571()) {
            Placement placement = PLACEMENTS.get(player.method_5667());
            if (placement == null || !placement.applied || !placement.locked) {
                // Sin bloqueo activo: se intenta completar un retorno pendiente.
                if (placement != null && !placement.rollbackPending && placement.origin != null && placement.returnToOrigin) {
                    // The remembered origin belongs to a placement that is still running and is
                    // applied by finish, not here.
                    continue;
                }
                tryReturn(player);
                continue;
            }
            if (!player.method_5805() || player.method_51469() != placement.level || player.method_7325()) {
                // Muerto, en otra dimension o espectador: se libera el bloqueo sin devolverlo.
                placement.locked = false;
                // Clearing returnToOrigin and the saved origin means finish will not move this
                // player back.
                placement.returnToOrigin = false;
                DirectorPlacementRecoveryData.get(server).forget(player.method_5667());
                syncLock(player, placement);
                closeTicket(player.method_5667(), placement);
                continue;
            }
            if (placement.point.mode() == DirectorPlacementData.Mode.SEATED) {
                var actual = BleacherSeatBridge.resolve(placement.level, placement.point.anchor(), placement.point.seatIndex());
                // isSeatLocked also fails once the player's vehicle differs from the recorded one.
                if (actual.isEmpty() || !isSeatLocked(player)) {
                    // La grada ya no existe o el jugador dejo su asiento.
                    placement.locked = false;
                    placement.returnToOrigin = false;
                    DirectorPlacementRecoveryData.get(server).forget(player.method_5667());
                    syncLock(player, placement);
                    closeTicket(player.method_5667(), placement);
                }
            } else {
                // Posicion fija: se anula el movimiento y se recoloca en el punto exacto.
                var point = placement.point;
                player.method_18799(class_243.field_1353);
                player.field_6017 = 0.0F;
                // 1.0E-4 is a squared distance, so drift beyond 0.01 blocks triggers a teleport
                // that keeps the current rotation.
                if (player.method_5649(point.x(), point.y(), point.z()) > 1.0E-4D) {
                    player.method_48105(placement.level, point.x(), point.y(), point.z(), Set.of(), player.method_36454(), player.method_36455());
                }
            }
            // Resends the lock state every 40 ticks.
            if (player.field_6012 % 40 == 0) syncLock(player, placement);
        }
        // Copying the keys is needed because removeReturnTicket changes RETURNS. Tickets of
        // players who are no longer online are released.
        for (UUID id : new ArrayList<>(RETURNS.keySet())) {
            if (server.method_3760().method_14602(id) == null) {
                removeReturnTicket(id);
            }
        }
    }

    public static boolean isPositionLocked(class_3222 player) {
        Placement placement = PLACEMENTS.get(player.method_5667());
        // True only for an active FIXED lock while the player passes the same availability checks
        // that tick uses.
        return placement != null && placement.locked && placement.point.mode() == DirectorPlacementData.Mode.FIXED
            && player.method_5805() && player.method_51469() == placement.level && !player.method_7325();
    }

    public static boolean isSeatLocked(class_3222 player) {
        Placement placement = PLACEMENTS.get(player.method_5667());
        return placement != null && placement.locked && placement.point.mode() == DirectorPlacementData.Mode.SEATED
            && player.method_5805() && player.method_51469() == placement.level && !player.method_7325()
            && player.method_5854() != null && !player.method_5854().method_31481()
            && player.method_5854().method_5667().equals(placement.vehicle);
    }

    /**
     * Returns true when the player took part in the session, with a placement or in UNCHANGED; a
     * second call returns false. A disconnected player is not moved, and their saved origin stays
     * pending for a later tryReturn.
     */
    public static boolean finish(class_3222 player, boolean disconnected) {
        Placement placement = PLACEMENTS.remove(player.method_5667());
        if (placement == null) return UNCHANGED.remove(player.method_5667());
        placement.locked = false;
        if (!disconnected) syncLock(player, placement);
        if (placement.applied && (placement.returnToOrigin || placement.rollbackPending) && player.method_5805() && player.method_51469() == placement.level) {
            if (!disconnected) tryReturn(player);
        } else if (placement.returnToOrigin) {
            DirectorPlacementRecoveryData.get(player.field_13995).forget(player.method_5667());
        }
        closeTicket(player.method_5667(), placement);
        return true;
    }

    public static void logout(class_3222 player) {
        finish(player, true);
        // El origen pendiente se conserva; solo se suelta el ticket de carga.
        removeReturnTicket(player.method_5667());
    }

    public static void clear(MinecraftServer server) {
        // Copying the keys is needed because finish removes entries. For offline players only the
        // placement and ticket are dropped; their recovery data is left untouched.
        for (UUID id : new ArrayList<>(PLACEMENTS.keySet())) {
            class_3222 player = server.method_3760().method_14602(id);
            if (player != null) finish(player, false); else closeTicket(id, PLACEMENTS.remove(id));
        }
        for (UUID id : new ArrayList<>(RETURNS.keySet())) removeReturnTicket(id);
        UNCHANGED.clear();
        adminId = null;
    }

    /**
     * May need several calls. Each call either returns early while the origin area loads, or ends
     * by forgetting the origin and removing the ticket.
     */
    private static void tryReturn(class_3222 player) {
        var recovery = DirectorPlacementRecoveryData.get(player.field_13995);
        var origin = recovery.pending(player.method_5667());
        if (origin == null || !player.method_5805()) return;
        class_2960 dimension = class_2960.method_12829(origin.dimension());
        class_3218 level = dimension == null ? null : player.field_13995.method_3847(class_5321.method_29179(class_7924.field_41223, dimension));
        // An origin whose dimension does not resolve is dropped for good.
        if (level == null) {
            recovery.forget(player.method_5667());
            removeReturnTicket(player.method_5667());
            return;
        }

        // The ticket is added on the first call, and createdAt starts the 30-second limit.
        ReturnTicket ticket = RETURNS.computeIfAbsent(player.method_5667(), id -> {
            class_1923 chunk = new class_1923(class_2338.method_49637(origin.x(), origin.y(), origin.z()));
            level.method_14178().method_17297(RETURN_TICKET, chunk, 2, id);
            return new ReturnTicket(level, chunk, System.nanoTime());
        });
        if (System.nanoTime() - ticket.createdAt() > LOAD_TIMEOUT * 3L) {
            recovery.forget(player.method_5667());
            removeReturnTicket(player.method_5667());
            notifyAdmin(player.field_13995, "No se pudo cargar el origen de " + player.method_7334().getName() + ". Se libero el bloqueo.");
            return;
        }
        if (!loadedArea(level, class_2338.method_49637(origin.x(), origin.y(), origin.z()))) return;

        class_243 target = new class_243(origin.x(), origin.y(), origin.z());
        class_1297 oldVehicle = origin.vehicle() == null ? null : level.method_14190(origin.vehicle());
        if (oldVehicle != null && player.method_5854() == oldVehicle) {
            recovery.forget(player.method_5667());
            removeReturnTicket(player.method_5667());
            return;
        }
        // A free original bleacher seat is preferred; if approach or sit fails, the code falls
        // through to the plain return below.
        var oldSeat = origin.seatAnchor() == null ? Optional.<BleacherSeatBridge.SeatTarget>empty() : BleacherSeatBridge.resolve(level, origin.seatAnchor(), origin.seatIndex());
        if (oldSeat.isPresent() && BleacherSeatBridge.occupant(level, oldSeat.get()) == null) {
            class_243 approach = findApproach(player, level, oldSeat.get());
            if (approach != null) {
                player.method_5848();
                player.method_48105(level, approach.field_1352, approach.field_1351, approach.field_1350, Set.of(), origin.yaw(), origin.pitch());
                if (BleacherSeatBridge.sit(player, oldSeat.get())) {
                    recovery.forget(player.method_5667());
                    removeReturnTicket(player.method_5667());
                    return;
                }
            }
        }
        // Remounting requires the old vehicle to exist, not be removed, have an empty
        // method_5685() list, and lie within 4 blocks (16 is 4 squared) of the origin.
        boolean canRemount = oldVehicle != null && !oldVehicle.method_31481()
            && oldVehicle.method_5685().isEmpty() && oldVehicle.method_19538().method_1025(target) < 16.0D;
        if (!canRemount && !safePosition(player, level, target, true)) {
            recovery.forget(player.method_5667());
            removeReturnTicket(player.method_5667());
            notifyAdmin(player.field_13995, "No se devolvio a " + player.method_7334().getName() + ": origen obstruido.");
            return;
        }
        if (player.method_5854() != oldVehicle || oldVehicle == null) {
            player.method_5848();
            player.method_48105(level, origin.x(), origin.y(), origin.z(), Set.of(), origin.yaw(), origin.pitch());
            if (canRemount) player.method_5804(oldVehicle);
        }
        player.method_18799(class_243.field_1353);
        player.field_6017 = 0.0F;
        recovery.forget(player.method_5667());
        removeReturnTicket(player.method_5667());
    }

    /**
     * Sends both lock flags and the vehicle's network id, or -1 without a vehicle.
     */
    private static void syncLock(class_3222 player, Placement placement) {
        PlayTimeNetwork.sendDirectorPlacementLock(
            player,
            placement.locked && placement.point.mode() == DirectorPlacementData.Mode.FIXED,
            placement.locked && placement.point.mode() == DirectorPlacementData.Mode.SEATED,
            player.method_5854() == null ? -1 : player.method_5854().method_5628()
        );
    }

    /**
     * Accepts a null placement, which clear passes for offline players. Nulling the ticket makes a
     * second call do nothing.
     */
    private static void closeTicket(UUID id, Placement placement) {
        if (placement != null && placement.ticket != null) {
            placement.level.method_14178().method_17300(TICKET, placement.ticket, 2, id);
            placement.ticket = null;
        }
    }

    private static void removeReturnTicket(UUID id) {
        ReturnTicket ticket = RETURNS.remove(id);
        if (ticket != null) {
            ticket.level().method_14178().method_17300(RETURN_TICKET, ticket.chunk(), 2, id);
        }
    }

    /**
     * The message is always logged, whether or not the admin receives it.
     */
    private static void notifyAdmin(MinecraftServer server, String message) {
        class_3222 admin = adminId == null ? null : server.method_3760().method_14602(adminId);
        if (admin != null) admin.method_43496(class_2561.method_43470("Director: " + message));
        ModMain.LOGGER.info("Director: {}", message);
    }

    /**
     * Mutable state for one player, shared by prepare, tick and finish through PLACEMENTS.
     */
    private static final class Placement {
        private final class_3218 level;
        private final DirectorPlacementData.Point point;
        private boolean returnToOrigin;
        private long requestedAt;
        private class_1923 ticket;
        private boolean finished;
        private boolean applied;
        private boolean rollbackPending;
        private boolean locked;
        private DirectorPlacementRecoveryData.Origin origin;
        private UUID vehicle;
        private BleacherSeatBridge.SeatTarget seat;

        private Placement(class_3218 level, DirectorPlacementData.Point point, boolean returnToOrigin) {
            this.level = level;
            this.point = point;
            this.returnToOrigin = returnToOrigin;
        }
    }

    /**
     * Keeps the level and chunk so the exact ticket can be removed, and the creation time for the
     * timeout.
     */
    private record ReturnTicket(class_3218 level, class_1923 chunk, long createdAt) {}
}
