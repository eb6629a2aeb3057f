/*
 * Bridges by reflection to optional external bleacher classes. It turns a clicked position, a look
 * hit point or a seat entity into a validated SeatTarget, and seats a player through the external
 * seat entity. Holder looks up the reflected members once and lazily; if that lookup fails, each
 * public entry point returns an empty, null or false result. resolveRoot finds and checks the root
 * from any piece, target places a seat index in world space with the external geometry, and
 * isPresent confirms the block at that point still maps back to the same root. Each public method
 * except available also requires method_18854 on the level's server, and reflective failures are
 * logged once.
 */
package com.lanlevan.twooutils.cinematic;

import com.lanlevan.twooutils.ModMain;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2753;
import net.minecraft.class_2758;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Puente reflexivo hacia las gradas de Halloween Event.
 *
 * La integracion es opcional: si las clases de ese mod no estan presentes, el puente queda inactivo.
 * Este puente no modifica sus clases: localiza la raíz de una butaca, conserva la orientación
 * real almacenada ({@code FACING}) y utiliza las mismas entidades de asiento para ocupar la plaza.
 */
public final class BleacherSeatBridge {
    /**
     * Set by the first reportFailure so that later failures from any thread stay silent; nothing
     * resets it.
     */
    private static final AtomicBoolean REPORTED_FAILURE = new AtomicBoolean();

    private BleacherSeatBridge() {
    }

    /**
     * Identifies one seat by its root anchor and seat index, together with its top point in world
     * coordinates and its horizontal facing.
     */
    public record SeatTarget(class_2338 anchor, int index, class_243 top, class_2350 facing) {
        /**
         * Rejects nulls, a facing whose axis passes method_10178, an index outside 0..255 (the
         * same cap loadApi puts on SEATS) and non-finite coordinates. Callers catch the
         * IllegalArgumentException as a RuntimeException.
         */
        public SeatTarget {
            if (anchor == null || top == null || facing == null || facing.method_10166().method_10178()
                || index < 0 || index >= 256
                || !Double.isFinite(top.field_1352) || !Double.isFinite(top.field_1351)
                || !Double.isFinite(top.field_1350)) {
                throw new IllegalArgumentException("Plaza de grada invalida.");
            }
            // The record keeps the result of method_10062 rather than the passed instance;
            // resolveRoot applies the same call to the anchor it computes.
            anchor = anchor.method_10062();
        }
    }

    /**
     * Reflected handles resolved once by loadApi. The geometry methods and sit are invoked with a
     * null receiver, so they must be static. center, owner, seatIndex and stairs need a block or
     * entity instance, facing and part are the external block's state properties, and seatCount
     * bounds every seat index.
     */
    private record Api(Class<?> blockClass, Class<? extends class_1297> seatClass,
                       Method center, Method geometryCenter, Method seat, Method rotate,
                       Method unrotate, Method seatAt,
                       Method sit, Method owner, Method seatIndex, Field stairs,
                       class_2753 facing,
                       class_2758 part, int seatCount) {
    }

    /**
     * A validated bleacher root: its anchor, the state read there and its horizontal facing,
     * shared by target and isPresent.
     */
    private record Root(class_2338 anchor, class_2680 state, class_2350 facing) {
    }

    /**
     * Initialization-on-demand holder: API is computed the first time Holder is touched, so
     * loadApi runs at most once and a null result is kept for the life of the class.
     */
    private static final class Holder {
        private static final Api API = loadApi();
    }

    /**
     * Returns null without logging when any of the three classes is missing. Any other lookup
     * problem, including a SEATS value outside 1..256, is reported once and also yields null.
     */
    private static Api loadApi() {
        try {
            ClassLoader loader = BleacherSeatBridge.class.getClassLoader();
            // Classes are looked up with initialize set to false; reading the static fields below
            // does initialize the classes that own them.
            Class<?> block = Class.forName("dev.halloweenevent.content.BleacherBlock", false, loader);
            Class<?> geometry = Class.forName("dev.halloweenevent.content.BleacherGeometry", false, loader);
            // asSubclass throws ClassCastException when the seat class does not extend class_1297,
            // and the RuntimeException branch reports it.
            Class<? extends class_1297> entity = Class.forName(
                    "dev.halloweenevent.content.BleacherSeatEntity", false, loader)
                .asSubclass(class_1297.class);
            // Static int read with a null receiver; the 1..256 check keeps every index inside the
            // range SeatTarget accepts.
            int seatCount = geometry.getField("SEATS").getInt(null);
            if (seatCount < 1 || seatCount > 256) {
                throw new ReflectiveOperationException("La geometria de las gradas tiene un numero de plazas incompatible.");
            }
            return new Api(
                block,
                entity,
                block.getMethod("center", class_2338.class, class_2680.class),
                geometry.getMethod("center", boolean.class),
                geometry.getMethod("seat", int.class),
                geometry.getMethod("rotate", class_243.class, class_2350.class),
                geometry.getMethod("unrotate", class_243.class, class_2350.class),
                geometry.getMethod("seatAt", class_243.class),
                entity.getMethod("sit", class_3218.class, class_2338.class, class_2680.class, int.class, class_1657.class),
                entity.getMethod("owner"),
                entity.getMethod("seatIndex"),
                block.getField("stairs"),
                (class_2753) block.getField("FACING").get(null),
                (class_2758) block.getField("PART").get(null),
                seatCount);
        } catch (ClassNotFoundException exception) {
            // Absent classes are the normal inactive case, so nothing is logged.
            return null;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
            reportFailure(exception);
            return null;
        }
    }

    /**
     * True only once the lazy lookup has succeeded; the first call triggers that lookup.
     */
    public static boolean available() {
        return Holder.API != null;
    }

    /** Convierte una entidad de asiento en su plaza; no crea coordenadas derivadas de la mirada. */
    public static Optional<SeatTarget> fromEntity(class_1297 entity) {
        Api api = Holder.API;
        // Only live instances of the external seat class, in a class_3218 level whose server
        // passes method_18854, are considered.
        if (api == null || entity == null || entity.method_31481()
            || !api.seatClass().isInstance(entity)
            || !(entity.method_37908() instanceof class_3218 level)
            || !level.method_8503().method_18854()) {
            return Optional.empty();
        }
        try {
            // The entity's own anchor and index are re-resolved against the world, and the filter
            // then requires that the entity still reports that same anchor and index. A seat whose
            // root block changed therefore yields empty.
            class_2338 anchor = (class_2338) api.owner().invoke(entity);
            int index = (int) api.seatIndex().invoke(entity);
            return resolve(level, anchor, index).filter(target -> matches(entity, target));
        } catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
            reportFailure(exception);
            return Optional.empty();
        }
    }

    /** Todas las butacas presentes de la grada cliqueada. No envia paquetes ni crea entidades. */
    public static List<SeatTarget> resolveAll(class_3218 level, class_2338 clicked) {
        Api api = Holder.API;
        if (api == null || level == null || clicked == null || !level.method_8503().method_18854()) {
            return List.of();
        }
        try {
            // resolveRoot accepts any piece of the bleacher, so clicking any part yields the full
            // set of seats.
            Root root = resolveRoot(api, level, clicked);
            if (root == null) {
                return List.of();
            }
            List<SeatTarget> targets = new ArrayList<>(api.seatCount());
            // Indexes follow the geometry order 0..seatCount-1. Seats whose top lands on a block
            // that does not map back to this root are skipped.
            for (int index = 0; index < api.seatCount(); index++) {
                SeatTarget target = target(api, root, index);
                if (isPresent(api, level, root, target)) {
                    targets.add(target);
                }
            }
            // Callers receive an unmodifiable copy.
            return List.copyOf(targets);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
            reportFailure(exception);
            return List.of();
        }
    }

    /**
     * Resuelve el asiento exacto del impacto de la mirada. Comprueba si cae dentro de la celda (con un
     * margen de 0.01), deshace la rotación real del bloque y aplica el mismo test de la geometría de
     * Halloween Event. El resultado se revalida contra el bloque actual de la raíz antes de devolverse.
     */
    public static Optional<SeatTarget> resolveHit(class_3218 level, class_2338 clicked, class_243 worldHit) {
        Api api = Holder.API;
        // The hit must be finite and lie within the clicked cell widened by 0.01 on each side; for
        // a clicked x of 10, any x from 9.99 to 11.01 passes.
        if (api == null || level == null || clicked == null || worldHit == null
            || !level.method_8503().method_18854()
            || !Double.isFinite(worldHit.field_1352) || !Double.isFinite(worldHit.field_1351)
            || !Double.isFinite(worldHit.field_1350)
            || worldHit.field_1352 < clicked.method_10263() - 0.01 || worldHit.field_1352 > clicked.method_10263() + 1.01
            || worldHit.field_1351 < clicked.method_10264() - 0.01 || worldHit.field_1351 > clicked.method_10264() + 1.01
            || worldHit.field_1350 < clicked.method_10260() - 0.01 || worldHit.field_1350 > clicked.method_10260() + 1.01) {
            return Optional.empty();
        }
        try {
            Root root = resolveRoot(api, level, clicked);
            if (root == null) {
                return Optional.empty();
            }
            // The hit minus the anchor (converted by method_24955) is unrotated by the root's
            // facing into the geometry's local frame before seatAt classifies it.
            class_243 local = (class_243) api.unrotate().invoke(null,
                worldHit.method_1020(class_243.method_24955(root.anchor())), root.facing());
            // An index outside 0..seatCount-1 means seatAt matched no seat, and control falls
            // through to the nearest-seat search.
            int index = (int) api.seatAt().invoke(null, local);
            if (index >= 0 && index < api.seatCount()) {
                // resolve re-reads the root and re-checks presence instead of reusing the Root
                // just computed.
                return resolve(level, root.anchor(), index);
            }

            // Si el impacto queda en el umbral o justo fuera de una plaza, elegir la más cercana existente.
            return resolveAll(level, clicked).stream()
                .filter(seat -> seat.top().method_1025(worldHit) <= 1.0)
                .min(Comparator.comparingDouble(seat -> seat.top().method_1025(worldHit)));
        } catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
            reportFailure(exception);
            return Optional.empty();
        }
    }

    /** Convierte una raíz validada y un índice en la plaza concreta. */
    public static Optional<SeatTarget> resolve(class_3218 level, class_2338 anchor, int index) {
        // The index is bounded by seatCount before any reflective call is made.
        Api api = Holder.API;
        if (api == null || level == null || anchor == null || index < 0 || index >= api.seatCount()
            || !level.method_8503().method_18854()) {
            return Optional.empty();
        }
        try {
            Root root = resolveRoot(api, level, anchor);
            // The given anchor must itself be the root: passing another piece of the same bleacher
            // resolves to a different anchor and is rejected.
            if (root == null || !root.anchor().equals(anchor)) {
                return Optional.empty();
            }
            SeatTarget target = target(api, root, index);
            if (!isPresent(api, level, root, target)) {
                return Optional.empty();
            }
            return Optional.of(target);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
            reportFailure(exception);
            return Optional.empty();
        }
    }

    /** Valida la pieza cliqueada y la raíz del bloque sin cargar tramos que no estén ya en memoria. */
    private static Root resolveRoot(Api api, class_3218 level, class_2338 clicked) throws ReflectiveOperationException {
        // Shifting x and z right by 4 gives the chunk column, for example x = 17 gives 1 and x =
        // -1 gives -1. A null chunk ends the lookup.
        class_2818 clickedChunk = level.method_14178().method_21730(clicked.method_10263() >> 4, clicked.method_10260() >> 4);
        if (clickedChunk == null || level.method_31606(clicked)) {
            return null;
        }
        class_2680 clickedState = clickedChunk.method_8320(clicked);
        // The clicked block must be an instance of the external block class and carry both the
        // facing and part properties.
        if (!api.blockClass().isInstance(clickedState.method_26204())
            || !clickedState.method_28498(api.facing()) || !clickedState.method_28498(api.part())) {
            return null;
        }

        // The external block's center, invoked on the clicked block instance, maps the clicked
        // piece to its anchor.
        class_2338 anchor = ((class_2338) api.center().invoke(clickedState.method_26204(), clicked, clickedState)).method_10062();
        class_2818 anchorChunk = level.method_14178().method_21730(anchor.method_10263() >> 4, anchor.method_10260() >> 4);
        // The anchor can lie in a different chunk, so its chunk is fetched separately; the anchor
        // must also pass method_11952 on method_8621.
        if (anchorChunk == null || level.method_31606(anchor)
            || !level.method_8621().method_11952(anchor)) {
            return null;
        }
        class_2680 state = anchorChunk.method_8320(anchor);
        // The anchor must hold the same block as the clicked piece and carry both properties.
        if (!state.method_27852(clickedState.method_26204()) || !state.method_28498(api.facing())
            || !state.method_28498(api.part())) {
            return null;
        }

        // The block's stairs flag selects which part value geometryCenter reports as the center.
        boolean stairs = api.stairs().getBoolean(state.method_26204());
        int expectedCenter = (int) api.geometryCenter().invoke(null, stairs);
        class_2350 facing = state.method_11654(api.facing());
        // Rejected unless the anchor's part equals that value, its facing equals the clicked
        // piece's facing, and the facing is not vertical, which is the same rule SeatTarget
        // enforces.
        if (state.method_11654(api.part()) != expectedCenter
            || facing != clickedState.method_11654(api.facing())
            || facing.method_10166().method_10178()) {
            return null;
        }
        return new Root(anchor, state, facing);
    }

    /**
     * Takes the seat's local point from the geometry, rotates it by the root's facing, and adds it
     * to the converted anchor to get the world top.
     */
    private static SeatTarget target(Api api, Root root, int index) throws ReflectiveOperationException {
        class_243 local = (class_243) api.seat().invoke(null, index);
        class_243 offset = (class_243) api.rotate().invoke(null, local, root.facing());
        return new SeatTarget(root.anchor(), index,
            class_243.method_24955(root.anchor()).method_1019(offset), root.facing());
    }

    private static boolean isPresent(Api api, class_3218 level, Root root, SeatTarget target)
        throws ReflectiveOperationException {
        // The block containing the seat top comes from method_49638 on that point and may differ
        // from the anchor.
        class_2338 position = class_2338.method_49638(target.top());
        class_2818 chunk = level.method_14178().method_21730(position.method_10263() >> 4, position.method_10260() >> 4);
        if (chunk == null || level.method_31606(position) || !level.method_8621().method_11952(position)) {
            return false;
        }
        class_2680 state = chunk.method_8320(position);
        // Present only when that block is the root's block type, faces the same way, and its own
        // center call maps back to this exact anchor. A seat that falls on a neighbouring bleacher
        // of the same type therefore does not count.
        return state.method_27852(root.state().method_26204()) && state.method_28498(api.facing())
            && state.method_28498(api.part())
            && state.method_11654(api.facing()) == root.facing()
            && root.anchor().equals(api.center().invoke(state.method_26204(), position, state));
    }

    /** Busca una entidad de asiento ocupada en un radio de 8 bloques alrededor de la raíz, sin alterar el mundo. */
    public static class_1297 occupant(class_3218 level, SeatTarget target) {
        Api api = Holder.API;
        if (api == null || level == null || target == null || !level.method_8503().method_18854()) {
            return null;
        }
        // Scans seat-class entities in the anchor's box grown by 8 on every side. It returns the
        // first that passes method_5782 and matches this seat's anchor and index, or null if none
        // does.
        for (class_1297 entity : level.method_18467(
            api.seatClass(), new class_238(target.anchor()).method_1014(8.0D))) {
            if (entity.method_5782() && matches(entity, target)) {
                return entity;
            }
        }
        return null;
    }

    /** Delega la ocupación en la entidad de asiento de Halloween Event tras revalidar plaza, distancia y espacio libre. */
    public static boolean sit(class_3222 player, SeatTarget requested) {
        Api api = Holder.API;
        if (api == null || player == null || requested == null
            || !player.method_51469().method_8503().method_18854()
            || !player.method_5805() || player.method_7325()) {
            return false;
        }
        class_3218 level = player.method_51469();
        // The request is re-resolved from its anchor and index and must equal the fresh result in
        // all four fields, so a stale top or facing is refused.
        Optional<SeatTarget> current = resolve(level, requested.anchor(), requested.index());
        if (current.isEmpty() || !current.get().equals(requested)) {
            return false;
        }
        // A player who already passes method_5765 is not re-seated; success then means the current
        // vehicle already is this seat.
        if (player.method_5765()) {
            return matches(player.method_5854(), requested);
        }
        // method_1025 is compared with a squared bound: if method_55754 returns 4.5, the limit is
        // 5.0, checked as 25.0.
        if (occupant(level, requested) != null
            || player.method_33571().method_1025(requested.top())
                > Math.pow(player.method_55754() + 0.5, 2.0)) {
            return false;
        }

        class_243 top = requested.top();
        // A box 0.56 wide in x and z, centred on the top and running from 0.05 to 1.4 above it,
        // must pass method_8587 for the player.
        class_238 seatBounds = new class_238(top.field_1352 - 0.28, top.field_1351 + 0.05, top.field_1350 - 0.28,
            top.field_1352 + 0.28, top.field_1351 + 1.4, top.field_1350 + 0.28);
        if (!level.method_8587(player, seatBounds)) {
            return false;
        }
        try {
            class_2818 chunk = level.method_14178().method_21730(
                requested.anchor().method_10263() >> 4, requested.anchor().method_10260() >> 4);
            if (chunk == null) {
                return false;
            }
            // The root state is read again from the anchor's chunk and passed to the external
            // static sit.
            class_2680 rootState = chunk.method_8320(requested.anchor());
            // Only Boolean.TRUE counts as seated; null or any other value is failure. The player's
            // vehicle must then match the requested seat.
            boolean seated = Boolean.TRUE.equals(api.sit().invoke(null,
                level, requested.anchor(), rootState, requested.index(), player));
            return seated && matches(player.method_5854(), requested);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
            reportFailure(exception);
            return false;
        }
    }

    /**
     * An entity matches when its owner anchor and seat index equal the target's. Nothing matches
     * while the integration is inactive, when method_31481 is true, or when the entity belongs to
     * another class.
     */
    public static boolean matches(class_1297 entity, SeatTarget target) {
        Api api = Holder.API;
        if (api == null || entity == null || target == null || entity.method_31481()
            || !api.seatClass().isInstance(entity)) {
            return false;
        }
        try {
            return target.anchor().equals(api.owner().invoke(entity))
                && target.index() == (int) api.seatIndex().invoke(entity);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
            reportFailure(exception);
            return false;
        }
    }

    /**
     * Logs only the first failure, as its toString without a stack trace.
     */
    private static void reportFailure(Throwable exception) {
        if (REPORTED_FAILURE.compareAndSet(false, true)) {
            ModMain.LOGGER.warn("No se pudo utilizar la integracion opcional de gradas del Director: {}",
                exception.toString());
        }
    }
}
