/*
 * Streams chunks to each player during a cinematic, keeping one StreamSession per player UUID in a
 * static map. The public entry points create, recenter or replace a session. Each session
 * registers tickets around its centers, queues nearby chunks nearest-first, and sends the client a
 * cache center and radius. tick() drains the queues under a shared per-tick budget of chunk
 * attempts and time, and releases the client preload once everything queued has gone out. It also
 * resends the ready square while a client confirmation is outstanding, and drops sessions whose
 * player left the level or whose restore finished. A restore moves the same session back around
 * the player's own chunk before it is closed.
 */
package com.lanlevan.twooutils.cinematic;

import com.lanlevan.twooutils.ModMain;
import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_1923;
import net.minecraft.class_243;
import net.minecraft.class_2672;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.class_3532;
import net.minecraft.class_4273;
import net.minecraft.class_4282;

public final class CinematicChunkStreamManager {
	/**
	 * Chebyshev radius, in chunks, of the square that must be sent before a session counts as
	 * ready; 12 gives a 25 by 25 square.
	 */
	public static final int CINEMATIC_RADIUS = 12;
	/**
	 * STREAM_OFFSETS is built from this radius and holds 33 × 33 = 1089 offsets.
	 */
	private static final int STREAM_RADIUS = 16;
	private static final int PATH_ANCHOR_SPACING = 8;
	/**
	 * Caps both the path chunk set built in preparePath and the number of entries enqueue accepts
	 * into queued.
	 */
	private static final int MAX_COORDINATED_CHUNKS = 4096;
	private static final int MAX_PATH_ANCHORS = 8;
	private static final int MAX_CACHE_RADIUS = 48;
	/**
	 * Limit for center chunk coordinates; enqueue tolerates MAX_CACHE_RADIUS chunks beyond it.
	 */
	private static final int MAX_CHUNK_COORDINATE = 1874900;
	/**
	 * These are per-session caps on chunk attempts per tick. All sessions together share at most
	 * RESTORE_CHUNKS_PER_TICK attempts and CHUNK_WORK_BUDGET_NANOS (6 ms) per tick.
	 */
	private static final int STREAM_CHUNKS_PER_TICK = 28;
	private static final int RESTORE_CHUNKS_PER_TICK = 56;
	private static final int CACHE_CENTER_REFRESH_TICKS = 5;
	/**
	 * While a confirmation is awaited, the ready square is forced back into the queue every 100
	 * ticks, at most three times.
	 */
	private static final int READY_RESEND_TICKS = 100;
	private static final int MAX_READY_RESENDS = 3;
	/**
	 * Preparation may last 300 s and a restore 30 s, both measured from phaseStartedAtNanos.
	 */
	private static final long PREPARATION_TIMEOUT_NANOS = 300_000_000_000L;
	private static final long RESTORE_TIMEOUT_NANOS = 30_000_000_000L;
	private static final long CHUNK_WORK_BUDGET_NANOS = 6_000_000L;
	/**
	 * Gives each session its own ticket value, so a session adds and removes tickets under its own
	 * id.
	 */
	private static final AtomicLong TICKET_SEQUENCE = new AtomicLong();
	private static final class_3230<Long> CINEMATIC_TICKET = class_3230.method_14291("twoutils_cinematic", Long::compareTo);
	private static final Map<UUID, StreamSession> SESSIONS = new HashMap<>();
	private static final List<class_1923> STREAM_OFFSETS = offsets(STREAM_RADIUS);
	/**
	 * Rotating start index, so a different session gets first claim on the shared budget each
	 * tick.
	 */
	private static int nextSessionIndex;

	private CinematicChunkStreamManager() {}

	/**
	 * Prepara chunks dinámicamente solo dentro de la cinemática activa y duerme al salir.
	 */
	public static void update(class_3222 player, int chunkX, int chunkZ, boolean active) {
		// Leaving the cinematic does not drop the session: beginRestore reuses it to send the
		// player's surroundings back.
		if (!active) {
			beginRestore(player);
			return;
		}
		// Out-of-range centers and players the director refuses are ignored, and any session stays
		// unchanged.
		if (!validCenter(chunkX, chunkZ) || !CinematicDirectorManager.canStreamCinematicChunks(player)) return;
		StreamSession current = SESSIONS.get(player.method_5667());
		// A live session in the same level is reused. A coordinated one only follows centers
		// inside its path bounds; for other centers the call does nothing.
		if (current != null
				&& current.level == player.method_51469()
				&& !current.restoring) {
			if (current.acceptsCenter(chunkX, chunkZ)) current.recenterStreaming(player, chunkX, chunkZ);
			return;
		}
		// A session in another level or in restore is closed, which removes its tickets. A fresh
		// dynamic session, which never waits for a client confirmation, then takes its place.
		if (current != null) current.close();
		StreamSession session = new StreamSession(player, player.method_51469(), false, false);
		SESSIONS.put(player.method_5667(), session);
		session.prepareDynamic(player, chunkX, chunkZ);
	}


	/** Prepara de forma explícita la zona de chunks alrededor de un centro fijo. */
	public static void prepare(class_3222 player, class_3218 level, int chunkX, int chunkZ) {
		// Unlike update, this always replaces the current session, even one that is restoring.
		if (level != player.method_51469() || !validCenter(chunkX, chunkZ)) return;
		StreamSession session = new StreamSession(player, level, false, false);
		replace(player, session);
		session.prepareDynamic(player, chunkX, chunkZ);
	}

	/**
	 * Prepara la zona de la ruta: la unión de los cuadrados de radio
	 * {@link #STREAM_RADIUS} centrados en anclajes espaciados a lo largo del camino,
	 * con un máximo de {@link #MAX_COORDINATED_CHUNKS} chunks.
	 */
	public static void prepareCoordinated(class_3222 player, class_3218 level, List<CinematicDirectorData.Keyframe> keyframes) {
		// Coordinated sessions wait for the client's confirmation and only follow centers inside
		// their path bounds.
		if (level != player.method_51469() || keyframes == null || keyframes.isEmpty()) return;
		StreamSession session = new StreamSession(player, level, true, true);
		replace(player, session);
		session.preparePath(player, keyframes);
	}

	public static boolean isReady(UUID playerId) {
		StreamSession session = SESSIONS.get(playerId);
		// True only when the server side is done and, for coordinated sessions, markClientReady
		// has been accepted.
		return session != null && session.isReady();
	}

	/** Indica que el servidor terminó de enviar chunks, sin esperar ACK del cliente. */
	public static boolean isServerReady(UUID playerId) {
		StreamSession session = SESSIONS.get(playerId);
		return session != null && session.isServerReady();
	}

	/** Indica si la preparación de chunks agotó el tiempo. */
	public static boolean hasPreparationFailed(UUID playerId) {
		StreamSession session = SESSIONS.get(playerId);
		// Stays true after tick has turned the failed session into a restore, until the session is
		// removed or replaced.
		return session != null && session.preparationFailed;
	}

	/** Libera la precarga del cliente una vez enviados todos los chunks pendientes. */
	public static void releasePreload(class_3222 player) {
		StreamSession session = SESSIONS.get(player.method_5667());
		// A restoring session is released by tick instead of here.
		if (session == null || session.level != player.method_51469() || session.restoring) return;
		if (session.isPayloadSent()) session.releasePreload(player);
	}

	/** Registra la confirmación del cliente de que la zona preparada está lista. */
	public static void markClientReady(class_3222 player) {
		StreamSession session = SESSIONS.get(player.method_5667());
		// Confirmations that arrive before the initial square was sent, or before the preload was
		// released, are ignored.
		if (session != null
				&& session.level == player.method_51469()
				&& session.canAcceptClientReady()) {
			session.clientReady = true;
		}
	}

	/**
	 * Devuelve la posición que determina qué chunks recibe el vanilla tracker.
	 * Durante la cinemática permanece en el centro del streaming.
	 */
	public static class_243 entityTrackingPosition(class_3222 player) {
		StreamSession session = SESSIONS.get(player.method_5667());
		// Without a centered live session in the player's level, the real position is used.
		if (session == null
				|| session.restoring
				|| session.level != player.method_51469()
				|| !session.centered) {
			return player.method_19538();
		}
		// Block center of the stream chunk: chunk 10 gives 10 * 16 + 8 = 168.0; Y stays the
		// player's.
		return new class_243(
				(session.streamCenterX << 4) + 8.0,
				player.method_23318(),
				(session.streamCenterZ << 4) + 8.0
		);
	}

	/**
	 * Inicia la restauración: reenvía los chunks alrededor del jugador, hasta
	 * {@link #CINEMATIC_RADIUS}, y restablece el radio de vista original.
	 */
	public static void beginRestore(class_3222 player) {
		StreamSession session = SESSIONS.get(player.method_5667());
		// A session that is already restoring keeps its restore phase and timer.
		if (session != null && !session.restoring) session.beginRestore(player);
	}

	public static void tick() {
		// Iterates over a copy because sessions are removed from the map inside the loop.
		List<Map.Entry<UUID, StreamSession>> sessions = new ArrayList<>(SESSIONS.entrySet());
		if (sessions.isEmpty()) {
			nextSessionIndex = 0;
			return;
		}
		// With three sessions and nextSessionIndex 4, the loop starts at 4 mod 3 = 1 and visits 1,
		// 2, 0.
		int first = Math.floorMod(nextSessionIndex++, sessions.size());
		int remaining = RESTORE_CHUNKS_PER_TICK;
		long deadline = System.nanoTime() + CHUNK_WORK_BUDGET_NANOS;
		for (int index = 0; index < sessions.size(); index++) {
			Map.Entry<UUID, StreamSession> entry = sessions.get((first + index) % sessions.size());
			StreamSession session = entry.getValue();
			class_3222 player = session.level.method_8503().method_3760().method_14602(entry.getKey());
			// remove(key, session) leaves in place any newer session stored under the same UUID.
			if (player == null || player.method_51469() != session.level) {
				session.close();
				SESSIONS.remove(entry.getKey(), session);
				continue;
			}
			// An expired restore is forced to finish. An expired preparation is flagged and turned
			// into a restore, which continues below in the same tick.
			if (session.expired()) {
				if (session.restoring) {
					session.finishRestore(player);
					session.close();
					SESSIONS.remove(entry.getKey(), session);
					continue;
				}
				session.preparationFailed = true;
				ModMain.LOGGER.warn("La preparacion de chunks de cinematica agoto el tiempo para {}.", entry.getKey());
				session.beginRestore(player);
			}
			session.tick(player);
			// Sessions later in the order get what is left of the 56 attempts and 6 ms; a
			// streaming session is also capped at 28.
			if (remaining > 0 && System.nanoTime() < deadline) {
				remaining -= session.sendQueuedChunks(player, Math.min(remaining, session.restoring ? RESTORE_CHUNKS_PER_TICK : STREAM_CHUNKS_PER_TICK), deadline);
			}
			// Sessions that need no confirmation release the preload as soon as every queued chunk
			// is out. Coordinated ones wait for the public releasePreload.
			if (!session.restoring && !session.waitForClientReady && session.isPayloadSent()) {
				session.releasePreload(player);
			}
			if (session.restoring && session.isPayloadSent()) session.releasePreload(player);
			// readyWaitTicks is reset on release, so resends happen 100, 200 and 300 ticks after
			// it; after the third, none are queued.
			if (session.isWaitingForClientReady()) {
				session.readyWaitTicks++;
				if (session.readyWaitTicks % READY_RESEND_TICKS == 0 && session.readyWaitTicks <= READY_RESEND_TICKS * MAX_READY_RESENDS) {
					// force removes the square from sent, so those chunks go out again.
					session.enqueueReadyArea(true);
				}
			}
			// The restore ends once the client confirms after the release.
			if (session.restoring && session.isRestoreReady()) {
				session.close();
				SESSIONS.remove(entry.getKey(), session);
			}
		}
	}

	private static boolean validCenter(int chunkX, int chunkZ) {
		// The long cast keeps Math.abs from overflowing on Integer.MIN_VALUE.
		return Math.abs((long) chunkX) <= MAX_CHUNK_COORDINATE && Math.abs((long) chunkZ) <= MAX_CHUNK_COORDINATE;
	}



	public static void remove(class_3222 player) {
		StreamSession session = SESSIONS.remove(player.method_5667());
		if (session != null) session.close();
	}

	public static void clear() {
		for (StreamSession session : SESSIONS.values()) session.close();
		SESSIONS.clear();
		nextSessionIndex = 0;
	}

	private static void replace(class_3222 player, StreamSession session) {
		// put returns the replaced session, which is closed only after the new one is stored.
		StreamSession previous = SESSIONS.put(player.method_5667(), session);
		if (previous != null) previous.close();
	}

	/**
	 * Builds every offset of a (2r+1) square and sorts by squared distance. The sort is stable, so
	 * ties keep x-then-z order: radius 1 gives (0,0), then the four edge neighbours, then the
	 * corners.
	 */
	private static List<class_1923> offsets(int radius) {
		List<class_1923> result = new ArrayList<>((radius * 2 + 1) * (radius * 2 + 1));
		for (int x = -radius; x <= radius; x++) {
			for (int z = -radius; z <= radius; z++) result.add(new class_1923(x, z));
		}
		result.sort(Comparator.comparingLong(pos -> (long) pos.field_9181 * pos.field_9181 + (long) pos.field_9180 * pos.field_9180));
		return List.copyOf(result);
	}


	/**
	 * sent and queued hold packed chunk positions, and the two deques set the send order with
	 * initialPending first. initialArea is the square that must be fully sent before the initial
	 * stage completes.
	 */
	private static final class StreamSession {
		private final class_3218 level;
		private final boolean waitForClientReady;
		private final boolean coordinated;
		private final int originalRadius;
		private final Set<Long> sent = new HashSet<>();
		private final Set<Long> queued = new HashSet<>();
		private final Set<Long> initialArea = new HashSet<>();
		private final ArrayDeque<class_1923> initialPending = new ArrayDeque<>();
		private final ArrayDeque<class_1923> pending = new ArrayDeque<>();
		/**
		 * Each ticket center maps to the radius it was added with; removal passes the same center,
		 * radius and ticketId.
		 */
		private final Map<Long, Integer> tickets = new HashMap<>();
		private final long ticketId = TICKET_SEQUENCE.incrementAndGet();
		private int streamCenterX;
		private int streamCenterZ;
		/**
		 * The cache envelope is a square that bounds sent and queued chunks, derived from the
		 * cacheMin/Max box.
		 */
		private int cacheCenterX;
		private int cacheCenterZ;
		private int cacheRadius;
		private int cacheMinX;
		private int cacheMaxX;
		private int cacheMinZ;
		private int cacheMaxZ;
		/**
		 * The square announced in the preload messages and resent by enqueueReadyArea.
		 */
		private int readyCenterX;
		private int readyCenterZ;
		private int readyRadius;
		/**
		 * MIN_VALUE makes the first applyCacheConfiguration send both values.
		 */
		private int appliedCacheCenterX = Integer.MIN_VALUE;
		private int appliedCacheCenterZ = Integer.MIN_VALUE;
		private int appliedCacheRadius = Integer.MIN_VALUE;
		private boolean restoring;
		private boolean centered;
		private boolean initialStageComplete;
		private boolean clientReady;
		private boolean preloadReleased;
		private int cacheRefreshTicks;
		private int readyWaitTicks;
		private boolean preparationFailed;
		/**
		 * Recenters do not reset this. A dynamic preparation therefore times out 300 s after
		 * creation unless its preload was released.
		 */
		private long phaseStartedAtNanos = System.nanoTime();
		private int pathMinX;
		private int pathMaxX;
		private int pathMinZ;
		private int pathMaxZ;
		private int lastRecenterTick = Integer.MIN_VALUE;
		private boolean recenterPending;
		private int requestedCenterX;
		private int requestedCenterZ;

		private StreamSession(class_3222 player, class_3218 level, boolean waitForClientReady, boolean coordinated) {
			this.level = level;
			this.waitForClientReady = waitForClientReady;
			this.coordinated = coordinated;
			// Clamped to 2..32. The starting cache box is this radius around the player's current
			// chunk, so the first envelope covers the player's surroundings.
			this.originalRadius = class_3532.method_15340(level.method_8503().method_3760().method_14568(), 2, 32);
			class_1923 original = player.method_31476();
			this.cacheMinX = original.field_9181 - originalRadius;
			this.cacheMaxX = original.field_9181 + originalRadius;
			this.cacheMinZ = original.field_9180 - originalRadius;
			this.cacheMaxZ = original.field_9180 + originalRadius;
			recalculateCacheEnvelope();
		}

		private void prepareDynamic(class_3222 player, int chunkX, int chunkZ) {
			streamCenterX = chunkX;
			streamCenterZ = chunkZ;
			centered = true;
			readyCenterX = chunkX;
			readyCenterZ = chunkZ;
			readyRadius = CINEMATIC_RADIUS;
			expandCache(
					chunkX - STREAM_RADIUS,
					chunkX + STREAM_RADIUS,
					chunkZ - STREAM_RADIUS,
					chunkZ + STREAM_RADIUS
			);
			// Order: preload start, cache configuration, tickets, queue; the chunks themselves go
			// out later from tick.
			beginPreload(player);
			applyCacheConfiguration(player);
			replaceTickets(List.of(new class_1923(chunkX, chunkZ)), STREAM_RADIUS);
			rebuildDynamicQueue(chunkX, chunkZ);
		}

		private void preparePath(class_3222 player, List<CinematicDirectorData.Keyframe> keyframes) {
			calculatePathBounds(keyframes);
			List<class_1923> anchors = pathAnchors(keyframes);
			// pathAnchors always starts with the first keyframe's chunk, so get(0) exists for a
			// non-empty list.
			class_1923 first = anchors.get(0);
			streamCenterX = first.field_9181;
			streamCenterZ = first.field_9180;
			centered = true;
			readyCenterX = first.field_9181;
			readyCenterZ = first.field_9180;
			readyRadius = CINEMATIC_RADIUS;
			int minX = first.field_9181;
			int maxX = first.field_9181;
			int minZ = first.field_9180;
			int maxZ = first.field_9180;
			for (class_1923 anchor : anchors) {
				minX = Math.min(minX, anchor.field_9181);
				maxX = Math.max(maxX, anchor.field_9181);
				minZ = Math.min(minZ, anchor.field_9180);
				maxZ = Math.max(maxZ, anchor.field_9180);
			}
			// The cache box covers every anchor's square; expandCache collapses it to radius 48
			// around the first anchor if it grows larger.
			expandCache(
					minX - STREAM_RADIUS,
					maxX + STREAM_RADIUS,
					minZ - STREAM_RADIUS,
					maxZ + STREAM_RADIUS
			);
			beginPreload(player);
			applyCacheConfiguration(player);
			replaceTickets(anchors, STREAM_RADIUS);
			// The LinkedHashSet keeps anchor order and nearest-first order within each anchor, and
			// overlapping squares count once. Eight full squares would reach 8 × 1089 = 8712
			// chunks, so the 4096 cap can cut off later anchors.
			LinkedHashSet<Long> required = new LinkedHashSet<>();
			for (class_1923 anchor : anchors) {
				for (class_1923 offset : STREAM_OFFSETS) {
					if (required.size() >= MAX_COORDINATED_CHUNKS) break;
					required.add(class_1923.method_8331(anchor.field_9181 + offset.field_9181, anchor.field_9180 + offset.field_9180));
				}
				if (required.size() >= MAX_COORDINATED_CHUNKS) break;
			}
			initialArea.clear();
			initialPending.clear();
			pending.clear();
			queued.clear();
			for (long packed : required) {
				class_1923 pos = new class_1923(packed);
				// Only the 25 by 25 square around the first anchor gates the initial stage.
				boolean initial = Math.abs(pos.field_9181 - first.field_9181) <= CINEMATIC_RADIUS
						&& Math.abs(pos.field_9180 - first.field_9180) <= CINEMATIC_RADIUS;
				enqueue(pos, initial);
				if (initial) initialArea.add(packed);
			}
		}

		private void recenterStreaming(class_3222 player, int chunkX, int chunkZ) {
			if (!centered) {
				prepareDynamic(player, chunkX, chunkZ);
				return;
			}
			// Asking for the current center again cancels any deferred request.
			if (streamCenterX == chunkX && streamCenterZ == chunkZ) {
				recenterPending = false;
				return;
			}
			// At most one recenter per server tick. Later requests in the same tick overwrite the
			// stored center, which tick() applies.
			int tick = level.method_8503().method_3780();
			if (lastRecenterTick == tick) {
				recenterPending = true;
				requestedCenterX = chunkX;
				requestedCenterZ = chunkZ;
				return;
			}
			lastRecenterTick = tick;
			recenterPending = false;
			streamCenterX = chunkX;
			streamCenterZ = chunkZ;
			expandCache(
					chunkX - STREAM_RADIUS,
					chunkX + STREAM_RADIUS,
					chunkZ - STREAM_RADIUS,
					chunkZ + STREAM_RADIUS
			);
			// Mantiene dentro del cache los chunks alrededor del jugador real.
			expandCacheForPlayer(player);
			applyCacheConfiguration(player);
			// Before a coordinated preload is released, the new square is added on top of the path
			// queues and the tickets stay on the anchors. Otherwise the tickets move to the new
			// center and the queue is rebuilt, skipping chunks already sent.
			if (coordinated && !preloadReleased) {
				enqueueStreamingArea(chunkX, chunkZ);
			} else {
				replaceTickets(List.of(new class_1923(chunkX, chunkZ)), STREAM_RADIUS);
				rebuildDynamicQueue(chunkX, chunkZ);
			}
		}

		private void beginRestore(class_3222 player) {
			restoring = true;
			recenterPending = false;
			centered = true;
			clientReady = false;
			preloadReleased = false;
			initialStageComplete = false;
			readyWaitTicks = 0;
			phaseStartedAtNanos = System.nanoTime();
			class_1923 playerCenter = player.method_31476();
			streamCenterX = playerCenter.field_9181;
			streamCenterZ = playerCenter.field_9180;
			readyCenterX = playerCenter.field_9181;
			readyCenterZ = playerCenter.field_9180;
			// originalRadius 10 gives a 21 by 21 restore square; 32 is capped to 12.
			readyRadius = Math.min(originalRadius, CINEMATIC_RADIUS);
			beginPreload(player);
			// The cache jumps straight to the original radius around the player, dropping the
			// cinematic envelope.
			applyRestoreCacheConfiguration(
					playerCenter.field_9181,
					playerCenter.field_9180,
					originalRadius,
					player
			);
			replaceTickets(List.of(playerCenter), readyRadius);
			// sent is cleared so every chunk around the player goes out again, including ones sent
			// during the cinematic.
			sent.clear();
			queued.clear();
			initialArea.clear();
			initialPending.clear();
			pending.clear();
			for (class_1923 offset : offsets(readyRadius)) {
				class_1923 pos = new class_1923(playerCenter.field_9181 + offset.field_9181,
						playerCenter.field_9180 + offset.field_9180);
				initialArea.add(pos.method_8324());
				enqueue(pos, true);
			}
		}

		private void tick(class_3222 player) {
			// During a restore, cache settings were already sent by beginRestore and recenters no
			// longer apply.
			if (restoring) return;
			if (recenterPending) {
				recenterStreaming(player, requestedCenterX, requestedCenterZ);
			}
			applyCacheConfiguration(player);
			// Every 5 ticks the cache center is sent again, even if unchanged.
			if (++cacheRefreshTicks >= CACHE_CENTER_REFRESH_TICKS) {
				cacheRefreshTicks = 0;
				player.field_13987.method_14364(new class_4282(cacheCenterX, cacheCenterZ));
			}
		}

		private int sendQueuedChunks(class_3222 player, int limit, long deadline) {
			int checked = 0;
			// The first attempt runs even past the deadline, so each session visited makes some
			// progress.
			while (checked < limit
					&& (!initialPending.isEmpty() || !pending.isEmpty())
					&& (checked <= 0 || System.nanoTime() < deadline)) {
				checked++;
				ArrayDeque<class_1923> queue = initialPending.isEmpty() ? pending : initialPending;
				class_1923 pos = queue.removeFirst();
				class_2818 chunk = level.method_14178().method_21730(pos.field_9181, pos.field_9180);
				// A chunk not yet available moves to the back and still counts as an attempt, so
				// unloaded chunks use budget without being sent.
				if (chunk == null) {
					queue.addLast(pos);
					continue;
				}
				queued.remove(pos.method_8324());
				player.field_13987.method_14364(new class_2672(chunk, level.method_22336(), null, null));
				sent.add(pos.method_8324());
			}
			// An empty initialArea makes containsAll true, for example after a rebuild that
			// followed the release.
			if (!initialStageComplete && centered && sent.containsAll(initialArea)) {
				initialStageComplete = true;
			}
			return checked;
		}

		/**
		 * Adds without clearing. The inner 25 by 25 square goes to the initial queue but not into
		 * initialArea, so it does not gate readiness.
		 */
		private void enqueueStreamingArea(int centerX, int centerZ) {
			for (class_1923 offset : STREAM_OFFSETS) {
				class_1923 pos = new class_1923(centerX + offset.field_9181, centerZ + offset.field_9180);
				boolean urgent = Math.abs(offset.field_9181) <= CINEMATIC_RADIUS
						&& Math.abs(offset.field_9180) <= CINEMATIC_RADIUS;
				enqueue(pos, urgent);
			}
		}

		private void rebuildDynamicQueue(int centerX, int centerZ) {
			initialPending.clear();
			pending.clear();
			queued.clear();
			initialArea.clear();
			// After the release the readiness gate is left as it was; before it, the gate is
			// re-armed for the new center's inner square.
			if (!preloadReleased) initialStageComplete = false;
			for (class_1923 offset : STREAM_OFFSETS) {
				class_1923 pos = new class_1923(centerX + offset.field_9181, centerZ + offset.field_9180);
				boolean urgent = Math.abs(offset.field_9181) <= CINEMATIC_RADIUS
						&& Math.abs(offset.field_9180) <= CINEMATIC_RADIUS;
				if (urgent && !preloadReleased) initialArea.add(pos.method_8324());
				enqueue(pos, urgent);
			}
		}

		private void enqueueReadyArea(boolean force) {
			for (int x = readyCenterX - readyRadius; x <= readyCenterX + readyRadius; x++) {
				for (int z = readyCenterZ - readyRadius; z <= readyCenterZ + readyRadius; z++) {
					long packed = class_1923.method_8331(x, z);
					if (force) sent.remove(packed);
					enqueue(new class_1923(x, z), true);
				}
			}
		}

		private void enqueue(class_1923 pos, boolean initial) {
			long packed = pos.method_8324();
			// Rejects positions far past the coordinate limit, any new entry once 4096 are queued,
			// chunks already sent and duplicates; queued.add both tests and records.
			if (Math.abs((long) pos.field_9181) > MAX_CHUNK_COORDINATE + MAX_CACHE_RADIUS
					|| Math.abs((long) pos.field_9180) > MAX_CHUNK_COORDINATE + MAX_CACHE_RADIUS
					|| queued.size() >= MAX_COORDINATED_CHUNKS
					|| sent.contains(packed)
					|| !queued.add(packed)) return;
			(initial ? initialPending : pending).addLast(pos);
		}

		private void beginPreload(class_3222 player) {
			PlayTimeNetwork.sendCinematicPreload(player, true, readyCenterX, readyCenterZ, readyRadius);
		}

		private void releasePreload(class_3222 player) {
			// The release is sent at most once per phase; beginRestore re-arms it.
			if (preloadReleased || !isPayloadSent()) return;
			preloadReleased = true;
			readyWaitTicks = 0;
			PlayTimeNetwork.sendCinematicPreload(player, false, readyCenterX, readyCenterZ, readyRadius);
		}

		private boolean isReady() {
			return isServerReady() && (!waitForClientReady || clientReady);
		}

		private boolean isServerReady() {
			return !preparationFailed && !restoring && isPayloadSent();
		}

		private boolean isPayloadSent() {
			// Both queues must be empty and the initial square fully sent.
			return centered && initialStageComplete && initialPending.isEmpty() && pending.isEmpty();
		}

		private boolean canAcceptClientReady() {
			return centered && initialStageComplete && preloadReleased;
		}

		private boolean isWaitingForClientReady() {
			// Dynamic sessions wait for a confirmation only while restoring.
			return preloadReleased && !clientReady && (waitForClientReady || restoring);
		}

		private boolean isRestoreReady() {
			return restoring && preloadReleased && clientReady;
		}

		private boolean expired() {
			// A coordinated preparation never times out; only its restore does.
			if (coordinated && !restoring) return false;
			// A non-restoring session stops timing once it has failed, or once it is released with
			// any needed confirmation.
			if (!restoring && (preparationFailed || preloadReleased && (!waitForClientReady || clientReady))) {
				return false;
			}
			return System.nanoTime() - phaseStartedAtNanos >= (restoring
					? RESTORE_TIMEOUT_NANOS
					: PREPARATION_TIMEOUT_NANOS);
		}

		/**
		 * Called on restore timeout. It forces the final cache settings around the player's
		 * current chunk and sends the release if it was never sent.
		 */
		private void finishRestore(class_3222 player) {
			class_1923 center = player.method_31476();
			applyRestoreCacheConfiguration(center.field_9181, center.field_9180, originalRadius, player);
			if (!preloadReleased) {
				PlayTimeNetwork.sendCinematicPreload(player,
						false,
						center.field_9181,
						center.field_9180,
						readyRadius);
				preloadReleased = true;
			}
		}

		private void expandCacheForPlayer(class_3222 player) {
			class_1923 pos = player.method_31476();
			expandCache(
					pos.field_9181 - originalRadius,
					pos.field_9181 + originalRadius,
					pos.field_9180 - originalRadius,
					pos.field_9180 + originalRadius
			);
		}

		/**
		 * Grows the box to the union. For example, a box of -10..10 joined with 84..116 gives
		 * -10..116, center floorDiv(106, 2) = 53 and radius 63. Since 63 > 48, the box becomes
		 * 52..148 around stream center 100.
		 */
		private void expandCache(int minX, int maxX, int minZ, int maxZ) {
			cacheMinX = Math.min(cacheMinX, minX);
			cacheMaxX = Math.max(cacheMaxX, maxX);
			cacheMinZ = Math.min(cacheMinZ, minZ);
			cacheMaxZ = Math.max(cacheMaxZ, maxZ);
			recalculateCacheEnvelope();
			if (cacheRadius > MAX_CACHE_RADIUS) {
				cacheCenterX = streamCenterX;
				cacheCenterZ = streamCenterZ;
				cacheRadius = MAX_CACHE_RADIUS;
				cacheMinX = cacheCenterX - cacheRadius;
				cacheMaxX = cacheCenterX + cacheRadius;
				cacheMinZ = cacheCenterZ - cacheRadius;
				cacheMaxZ = cacheCenterZ + cacheRadius;
			}
			// Entries outside the envelope are forgotten, so a chunk that comes back into range is
			// queued and sent again.
			sent.removeIf(packed -> !insideCache(new class_1923(packed)));
			initialPending.removeIf(pos -> !insideCache(pos));
			pending.removeIf(pos -> !insideCache(pos));
			queued.removeIf(packed -> !insideCache(new class_1923(packed)));
		}

		private boolean insideCache(class_1923 pos) {
			return Math.abs((long) pos.field_9181 - cacheCenterX) <= cacheRadius
					&& Math.abs((long) pos.field_9180 - cacheCenterZ) <= cacheRadius;
		}

		private boolean acceptsCenter(int chunkX, int chunkZ) {
			// Dynamic sessions accept any center; coordinated ones accept only centers inside the
			// path bounds.
			return !coordinated
					|| chunkX >= pathMinX
					&& chunkX <= pathMaxX
					&& chunkZ >= pathMinZ
					&& chunkZ <= pathMaxZ;
		}

		private void calculatePathBounds(List<CinematicDirectorData.Keyframe> keyframes) {
			class_1923 first = chunk(keyframes.get(0));
			int minX = first.field_9181, maxX = first.field_9181;
			int minZ = first.field_9180, maxZ = first.field_9180;
			for (CinematicDirectorData.Keyframe keyframe : keyframes) {
				class_1923 pos = chunk(keyframe);
				minX = Math.min(minX, pos.field_9181);
				maxX = Math.max(maxX, pos.field_9181);
				minZ = Math.min(minZ, pos.field_9180);
				maxZ = Math.max(maxZ, pos.field_9180);
			}
			// The margin is a quarter of the span plus 2, but at least 16: a 100-chunk span gives
			// 27, a 20-chunk span gives 16.
			int marginX = Math.max(STREAM_RADIUS, ((maxX - minX) / 4) + 2);
			int marginZ = Math.max(STREAM_RADIUS, ((maxZ - minZ) / 4) + 2);
			pathMinX = Math.max(-MAX_CHUNK_COORDINATE, minX - marginX);
			pathMaxX = Math.min(MAX_CHUNK_COORDINATE, maxX + marginX);
			pathMinZ = Math.max(-MAX_CHUNK_COORDINATE, minZ - marginZ);
			pathMaxZ = Math.min(MAX_CHUNK_COORDINATE, maxZ + marginZ);
		}

		private void recalculateCacheEnvelope() {
			// floorDiv rounds toward negative infinity: box -3..4 gives center 0 and radius max(3,
			// 4) = 4. The radius never drops below 2.
			cacheCenterX = Math.floorDiv(cacheMinX + cacheMaxX, 2);
			cacheCenterZ = Math.floorDiv(cacheMinZ + cacheMaxZ, 2);
			cacheRadius = Math.max(2, Math.max(
					Math.max(cacheCenterX - cacheMinX, cacheMaxX - cacheCenterX),
					Math.max(cacheCenterZ - cacheMinZ, cacheMaxZ - cacheCenterZ)
			));
		}

		private void applyCacheConfiguration(class_3222 player) {
			if (restoring) return;
			// Values are sent only when they differ from what was last applied.
			if (appliedCacheRadius != cacheRadius) {
				player.field_13987.method_14364(new class_4273(cacheRadius));
				appliedCacheRadius = cacheRadius;
			}
			if (appliedCacheCenterX != cacheCenterX || appliedCacheCenterZ != cacheCenterZ) {
				player.field_13987.method_14364(new class_4282(cacheCenterX, cacheCenterZ));
				appliedCacheCenterX = cacheCenterX;
				appliedCacheCenterZ = cacheCenterZ;
			}
		}

		private void applyRestoreCacheConfiguration(int centerX,
				int centerZ,
				int radius,
				class_3222 player) {
			cacheCenterX = centerX;
			cacheCenterZ = centerZ;
			cacheRadius = radius;
			cacheMinX = centerX - radius;
			cacheMaxX = centerX + radius;
			cacheMinZ = centerZ - radius;
			cacheMaxZ = centerZ + radius;
			// Sends center and radius unconditionally and records them as applied, so
			// applyCacheConfiguration does not resend them.
			player.field_13987.method_14364(new class_4282(centerX, centerZ));
			player.field_13987.method_14364(new class_4273(radius));
			appliedCacheCenterX = centerX;
			appliedCacheCenterZ = centerZ;
			appliedCacheRadius = radius;
		}

		private void replaceTickets(List<class_1923> centers, int radius) {
			// At most 8 distinct centers inside the coordinate limit receive a ticket, with the
			// radius clamped to 2..32.
			radius = class_3532.method_15340(radius, 2, 32);
			Set<Long> required = new HashSet<>();
			for (class_1923 center : centers) {
				if (required.size() >= MAX_PATH_ANCHORS || !validCenter(center.field_9181, center.field_9180)) continue;
				required.add(center.method_8324());
			}

			// Iterates over a copy while removing. A ticket survives only when its center is still
			// required with the same radius.
			for (Map.Entry<Long, Integer> entry : List.copyOf(tickets.entrySet())) {
				if (required.contains(entry.getKey()) && entry.getValue() == radius) continue;
				level.method_14178().method_17300(CINEMATIC_TICKET, new class_1923(entry.getKey()), entry.getValue(), ticketId);
				tickets.remove(entry.getKey());
			}

			// Only required centers without a ticket get a new one; the put records the radius for
			// later removal.
			for (class_1923 center : centers) {
				if (!required.contains(center.method_8324())) continue;
				Integer currentRadius = tickets.get(center.method_8324());
				if (currentRadius == null) {
					level.method_14178().method_17297(CINEMATIC_TICKET, center, radius, ticketId);
					tickets.put(center.method_8324(), radius);
				}
			}
		}

		private void close() {
			// Removes every ticket of this session and empties all queues and sets.
			for (Map.Entry<Long, Integer> entry : List.copyOf(tickets.entrySet())) {
				level.method_14178().method_17300(CINEMATIC_TICKET, new class_1923(entry.getKey()), entry.getValue(), ticketId);
			}
			tickets.clear();
			initialPending.clear();
			pending.clear();
			initialArea.clear();
			queued.clear();
			sent.clear();
		}

		private static List<class_1923> pathAnchors(List<CinematicDirectorData.Keyframe> keyframes) {
			// Returns the chunk of the first keyframe, then points every 8 chunks along each
			// segment, then the segment's end. For example, (0,0) to (20,0) has distance 20 and
			// steps 8 and 16, giving anchors (0,0), (8,0), (16,0), (20,0).
			if (keyframes == null || keyframes.isEmpty()) return List.of(new class_1923(0, 0));
			LinkedHashSet<Long> anchors = new LinkedHashSet<>();
			class_1923 previous = chunk(keyframes.get(0));
			class_1923 first = previous;
			anchors.add(previous.method_8324());
			for (int index = 1; index < keyframes.size(); index++) {
				class_1923 next = chunk(keyframes.get(index));
				int dx = next.field_9181 - previous.field_9181;
				int dz = next.field_9180 - previous.field_9180;
				int distance = Math.max(Math.abs(dx), Math.abs(dz));
				for (int step = PATH_ANCHOR_SPACING; step < distance; step += PATH_ANCHOR_SPACING) {
					double progress = (double) step / distance;
					// Linear interpolation rounded half up with floor(v + 0.5).
					int x = class_3532.method_15357(class_3532.method_16436(progress, previous.field_9181, next.field_9181) + 0.5);
					int z = class_3532.method_15357(class_3532.method_16436(progress, previous.field_9180, next.field_9180) + 0.5);
					// Stops at 8 anchors or at the first point more than 32 chunks from the first
					// keyframe on either axis.
					if (anchors.size() >= MAX_PATH_ANCHORS
							|| Math.abs(x - first.field_9181) > 32
							|| Math.abs(z - first.field_9180) > 32) {
						return anchors.stream().map(class_1923::new).toList();
					}
					anchors.add(class_1923.method_8331(x, z));
				}
				if (anchors.size() >= MAX_PATH_ANCHORS
						|| Math.abs(next.field_9181 - first.field_9181) > 32
						|| Math.abs(next.field_9180 - first.field_9180) > 32) {
					break;
				}
				anchors.add(next.method_8324());
				previous = next;
			}
			return anchors.stream().map(class_1923::new).toList();
		}

		private static class_1923 chunk(CinematicDirectorData.Keyframe keyframe) {
			// Non-finite coordinates map to chunk 0; others are floored, shifted by 4 and clamped
			// to the coordinate limit.
			int x = Double.isFinite(keyframe.x()) ? class_3532.method_15357(keyframe.x()) >> 4 : 0;
			int z = Double.isFinite(keyframe.z()) ? class_3532.method_15357(keyframe.z()) >> 4 : 0;
			return new class_1923(
					class_3532.method_15340(x, -MAX_CHUNK_COORDINATE, MAX_CHUNK_COORDINATE),
					class_3532.method_15340(z, -MAX_CHUNK_COORDINATE, MAX_CHUNK_COORDINATE)
			);
		}
	}
}
