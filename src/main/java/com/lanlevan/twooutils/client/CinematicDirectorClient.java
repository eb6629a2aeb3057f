/*
 * Runs the client side of camera cinematics. It holds the director data synced from the server
 * (keyframes, profiles and cues), coordinates server sessions and local or rehearsal runs through
 * boolean flags that tick() advances, and turns the keyframes into a camera frame with cubic
 * Hermite curves. tick() is the driver: it sends heartbeats for pending sessions, advances fades,
 * chunk-render recovery and command readiness, then forces or restores camera, render-distance and
 * HUD options. handleSession and sync take in network state, and currentCameraFrame feeds the
 * camera-angle event and the renderers. Each option the class overrides is saved once in a
 * nullable previous* field, then written back and cleared on restore.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.cinematic.CinematicClock;
import com.lanlevan.twooutils.cinematic.CinematicDirectorData;
import com.lanlevan.twooutils.cinematic.CinematicFade;
import com.lanlevan.twooutils.cinematic.CinematicLetterbox;
import com.lanlevan.twooutils.cinematic.CinematicSubtitleTimeline;
import com.lanlevan.twooutils.network.CinematicAdvancedActionPacket;
import com.lanlevan.twooutils.network.CinematicSessionPacket;
import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_1921;
import net.minecraft.class_1923;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2806;
import net.minecraft.class_287;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_5481;
import net.minecraft.class_5498;
import net.minecraft.class_9799;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "twoutilsmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CinematicDirectorClient {
    /**
     * Polled in tick() by looping on method_1436, so every queued press runs openMenuFromKey once;
     * keyHint() exposes its method_16007 text.
     */
    public static final class_304 CINEMA_MENU_KEY = new class_304(
            "key.twoutilsmod.cinema_menu",
            88,
            "key.categories.twoutilsmod"
    );

    /**
     * RGBA channels for the smoothed path drawn by renderWorldLines; the POINT_* values tint the
     * keyframe crosses, and the direction rays reuse them with alpha 180 instead of POINT_A.
     */
    private static final int LINE_R = 124;
    private static final int LINE_G = 255;
    private static final int LINE_B = 190;
    private static final int LINE_A = 220;
    private static final int POINT_R = 255;
    private static final int POINT_G = 209;
    private static final int POINT_B = 102;
    private static final int POINT_A = 240;
    /**
     * One fade shared by every transition. currentFadeAlpha decides on each call whether it covers
     * or reveals, and isCinematicViewActive counts an active fade as cinematic view.
     */
    private static final CinematicFade FADE = new CinematicFade();
    /**
     * Ticks that tickChunkRenderRecovery waits, once all expected chunks exist, before it resets
     * the renderer.
     */
    private static final int CHUNK_RENDER_RESET_DELAY = 1;
    /**
     * Wait ticks after the reset before method_3281 is consulted at all.
     */
    private static final int CHUNK_RENDER_MINIMUM_TICKS = 2;
    /**
     * Consecutive ticks that method_3281 must hold. With these three values, readiness after an
     * end-of-preload notice needs at least six ticks: one delay tick, one reset tick, one short
     * wait tick, then three stable ticks.
     */
    private static final int CHUNK_RENDER_STABLE_TICKS = 3;
    /**
     * 300 s in nanoseconds. It limits silence from the server while a session waits for its start,
     * and it limits chunk preparation while playing or waiting to start.
     */
    private static final long CHUNK_RENDER_TIMEOUT_NANOS = 300_000_000_000L;
    /**
     * Nonzero while a server session is active. Session packets with another id are ignored, and
     * editing, rehearsal and command launches are refused while it is set.
     */
    private static long sessionId;
    /**
     * Id from launchFromCommand. releaseCommandPlayback zeroes it before it sends reply 5, so the
     * finish is reported once.
     */
    private static long commandPlaybackId;
    private static long sessionBeganAt;
    private static long lastServerContact;
    /**
     * Time of the last reply-8 heartbeat; tick() sends the next one a second later.
     */
    private static long lastPreparationHeartbeat;
    /**
     * Server time of the last accepted action-2 packet; 0 means none has been accepted yet.
     */
    private static long scheduledServerStart;
    private static long chunkRecoveryBeganAt;
    /**
     * Set when an AUDIO_PLAY cue fires, so stopTimelineAudio only calls the audio manager after
     * something was started.
     */
    private static boolean timelineAudioPlaying;
    private static boolean sessionReadyReported;
    /**
     * Result of preloadTimelineAudio. It starts as a completed true, so a run that never preloads
     * is not blocked.
     */
    private static CompletableFuture<Boolean> audioPreparation = CompletableFuture.completedFuture(true);

    private static boolean freeMode;
    private static boolean playing;
    private static boolean playbackLetterbox;
    /**
     * Playing without going full screen: the camera is overridden only while
     * CinematicPreviewClient is rendering its local preview.
     */
    private static boolean previewOnly;
    private static boolean previewProducer;
    private static boolean localPlayback;
    private static boolean preloadingChunks;
    /**
     * While true, elapsed time reads as 0 and the camera holds the first keyframe.
     */
    private static boolean awaitingServerStart;
    private static boolean chunkRenderRecovery;
    private static boolean chunkRendererReset;
    private static boolean chunkRenderReadySent;
    private static boolean preparingFullscreen;
    /**
     * Set once reply 6 has been sent for the current cover. beginReturnTransition reads it to tell
     * whether chunks must be waited on.
     */
    private static boolean coverReported;
    private static boolean localViewCovered;
    /**
     * Local runs accept the end of a chunk preload only after a matching start notice has set
     * this.
     */
    private static boolean localPreloadReceived;
    private static boolean returnToGamePending;
    private static boolean returnChunksReady;
    private static long returnStartedAt;
    /**
     * Frame frozen when a return transition begins. While it is non-null it wins over every other
     * camera source, and tick() skips restoring camera options.
     */
    private static CameraFrame transitionCamera;
    private static int chunkRenderResetDelay;
    private static int chunkRenderWaitTicks;
    private static int chunkRenderStableTicks;
    /**
     * Square of chunks that hasExpectedChunks checks; setChunkPreloading passes the radius through
     * method_15340 with bounds 2 and 12.
     */
    private static int expectedChunkCenterX;
    private static int expectedChunkCenterZ;
    private static int expectedChunkRadius;
    private static boolean recording;
    private static boolean rehearsalPlayback;
    private static boolean advancedMenu;
    private static boolean showLines = true;
    private static int segmentSeconds = 4;
    private static String statusMessage = "";
    /**
     * Unmodifiable snapshots replaced as a whole by sync and updateEditorData, so the getters can
     * hand them out directly.
     */
    private static List<PlayTimeNetwork.CinematicKeyframeEntry> keyframes = List.of();
    private static List<PlayTimeNetwork.CinematicProfileEntry> profiles = List.of();
    private static List<PlayTimeNetwork.CinematicCueEntry> cues = List.of();
    private static int activeProfileIndex;
    private static String activeProfileName = "Principal";
    /**
     * Saved option values. Null means the option is not overridden right now, which makes each
     * force method save only the first time it runs.
     */
    private static Boolean previousHideGui;
    private static Boolean previousBobView;
    private static Double previousFovEffectScale;
    private static Integer previousRenderDistance;
    /**
     * Integer.MIN_VALUE means no chunk center has been streamed. beginReturnTransition also reads
     * it to tell whether streaming took place.
     */
    private static int lastStreamedChunkX = Integer.MIN_VALUE;
    private static int lastStreamedChunkZ = Integer.MIN_VALUE;
    /**
     * System.nanoTime at which timeline tick 0 plays. 0 means not scheduled, and the timing code
     * checks for that value.
     */
    private static long cinematicStartNanos;
    private static long revealStartNanos;
    private static class_5498 previousCameraType;
    /**
     * Starts at -1 so a cue at tick 0 fires on the first processed tick.
     */
    private static int lastProcessedCueTick = -1;
    private static String activeTitle = "";
    /**
     * Absolute nanoTime until which activeTitle is drawn.
     */
    private static long activeTitleUntilNanos;

    private CinematicDirectorClient() {
    }

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent.Post event) {
        tick();
    }

    /**
     * Hides the hand during any cinematic view, including fades and chunk preloads, not only
     * during playback.
     */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        if (isCinematicViewActive()) {
            event.setCanceled(true);
        }
    }

    /**
     * Only the frame's yaw and pitch are applied here; a null frame leaves the event untouched.
     */
    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        CameraFrame frame = currentCameraFrame((float) event.getPartialTick());
        if (frame == null) {
            return;
        }

        event.setYaw(frame.yaw());
        event.setPitch(frame.pitch());
    }

    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clientLogout();
    }

    /**
     * Runs every client tick. The step order matters: transitions first, so a cover reached this
     * tick can start streaming, then chunk recovery, then command readiness, and only then are
     * camera options forced or restored.
     */
    public static void tick() {
        class_310 minecraft = class_310.method_1551();
        // Without field_1687, field_1724 or a connection, any leftover cinematic state is torn
        // down through clientLogout. The flag test keeps this from running on every idle tick
        // while disconnected.
        if (minecraft.field_1687 == null || minecraft.field_1724 == null || minecraft.method_1562() == null) {
            if (playing || preloadingChunks || freeMode || sessionId != 0L || returnToGamePending
                    || FADE.active(System.nanoTime())) {
                clientLogout();
            }
            return;
        }

        // While a session waits for its start, 300 s with no matching packet fails it. Otherwise
        // reply 8 is sent at most once a second, carrying the local nanoTime.
        if (sessionId != 0L && awaitingServerStart) {
            long now = System.nanoTime();
            if (now - lastServerContact > CHUNK_RENDER_TIMEOUT_NANOS) {
                failPreparation();
            } else if (now - lastPreparationHeartbeat >= 1_000_000_000L) {
                lastPreparationHeartbeat = now;
                PlayTimeNetwork.sendCinematicSessionReply(sessionId, 8, 0L, now);
            }
        }
        LiveCameraClient.tick();
        tickTransitions();
        tickChunkRenderRecovery();
        tickCommandPlaybackReady();
        // reportRenderReady returns early while audio preloading is unfinished, so it is retried
        // here on every tick until sessionReadyReported is set.
        if (sessionId != 0L && awaitingServerStart && chunkRenderReadySent && !sessionReadyReported) {
            reportRenderReady();
        }

        while (CINEMA_MENU_KEY.method_1436()) {
            openMenuFromKey();
        }

        if (playing) {
            // A preview, or a local run not yet covered by the fade, keeps the player's own camera
            // options. Any other run forces camera type, view bob and FOV effect, render distance
            // and the streamed chunk center on every tick.
            if (previewOnly || (localPlayback && !localViewCovered)) {
                restoreCameraType();
                restoreStableCameraOptions();
            } else {
                forceCinematicCameraType();
                forceStableCameraOptions();
                forceCinematicRenderDistance();
                updateCinematicChunkCenter();
            }

            // End detection uses elapsed time at partial tick 0. For example, with three keyframes
            // whose first two last 4 s and 6 s and no cues, the total is 80 + 120 = 200 ticks, so
            // playback finishes 10 s after cinematicStartNanos.
            if (!awaitingServerStart) {
                processTimelineCues();
                int totalTicks = getTotalCinematicTicks();
                float elapsed = currentCinematicElapsedTicks(0.0F);
                if (elapsed >= totalTicks) {
                    finishClientPlayback(localPlayback ? "Cinematica local finalizada." : "Cinematica finalizada.");
                }
            }
        } else if (transitionCamera == null) {
            restoreCameraType();
            restoreStableCameraOptions();
        }

        // The HUD is hidden during any cinematic view. Otherwise it is restored, except while an
        // editor screen is open, so editing keeps it hidden.
        if (isCinematicViewActive() && minecraft.field_1687 != null) {
            forceCleanHud();
        } else if (!(minecraft.field_1755 instanceof CinemaDirectorScreen)
                && !(minecraft.field_1755 instanceof CinemaAdvancedScreen)) {
            restoreHud();
        }
    }

    /**
     * Actions 0 and 5 open a new session under packet.sessionId(). Every other action applies only
     * to the current nonzero session and refreshes lastServerContact.
     */
    public static void handleSession(CinematicSessionPacket packet) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1687 == null || minecraft.field_1724 == null || minecraft.method_1562() == null) {
            return;
        }

        if (packet.action() != 0 && packet.action() != 5) {
            if (packet.sessionId() != sessionId || sessionId == 0L) {
                return;
            }
            lastServerContact = System.nanoTime();
            switch (packet.action()) {
                // Echoes the packet time, with the local nanoTime added, as reply 1.
                case 1 -> PlayTimeNetwork.sendCinematicSessionReply(sessionId,
                        1, packet.time(), System.nanoTime());
                // A start time is taken only while waiting to start. A time older than the one
                // already scheduled is dropped, using a wrap-tolerant difference test. A repeat of
                // the scheduled time that was already applied is acknowledged again without
                // rescheduling.
                case 2 -> {
                    if (!awaitingServerStart) {
                        return;
                    }
                    if (scheduledServerStart != 0L
                            && packet.time() - scheduledServerStart < 0L) {
                        return;
                    }
                    if (scheduledServerStart == packet.time() && cinematicStartNanos != 0L) {
                        PlayTimeNetwork.sendCinematicSessionReply(sessionId,
                                2, packet.time(), System.nanoTime());
                        return;
                    }

                    // If playback is not running or readiness has not been reported, the start is
                    // discarded, readiness is reset and reply 9 goes out instead of reply 2. The
                    // time is still stored, so a later action 4 cannot match it.
                    long localStart = CinematicClock.localStart(packet.time(), packet.offset());
                    scheduledServerStart = packet.time();
                    if (!playing || !sessionReadyReported) {
                        cinematicStartNanos = 0L;
                        sessionReadyReported = false;
                        PlayTimeNetwork.sendCinematicSessionReply(sessionId,
                                9, packet.time(), System.nanoTime());
                        return;
                    }
                    cinematicStartNanos = localStart;
                    // Resetting the cue marker replays cues from the new start.
                    lastProcessedCueTick = -1;
                    PlayTimeNetwork.sendCinematicSessionReply(sessionId,
                            2, packet.time(), System.nanoTime());
                }
                // The session id is cleared before finishing. coverReported is cleared only when
                // no preload or streaming happened, which lets beginReturnTransition treat chunks
                // as ready at once.
                case 3 -> {
                    sessionId = 0L;
                    if (!preloadingChunks && lastStreamedChunkX == Integer.MIN_VALUE) {
                        coverReported = false;
                    }
                    finishClientPlayback("Cinematica finalizada.");
                }
                // The reveal is accepted only for the start time that was scheduled and applied.
                // revealStartNanos, from CinematicClock.revealStart, then drives the reveal in
                // currentFadeAlpha.
                case 4 -> {
                    if (!playing || !awaitingServerStart || !sessionReadyReported
                            || scheduledServerStart != packet.time() || cinematicStartNanos == 0L) {
                        return;
                    }
                    awaitingServerStart = false;
                    revealStartNanos = CinematicClock.revealStart(cinematicStartNanos, System.nanoTime());
                }
                default -> {
                }
            }
            return;
        }

        // A new session ends any current playback first. It then resets all session bookkeeping
        // and replies 7 with value 5, and a packet time other than 5 fails preparation at once.
        if (playing) {
            finishClientPlayback("");
        }
        sessionId = packet.sessionId();
        sessionReadyReported = false;
        scheduledServerStart = 0L;
        sessionBeganAt = System.nanoTime();
        lastServerContact = sessionBeganAt;
        lastPreparationHeartbeat = sessionBeganAt;
        awaitingServerStart = true;
        chunkRenderReadySent = false;
        preparingFullscreen = packet.action() == 0;
        coverReported = false;
        localViewCovered = false;
        returnToGamePending = false;
        returnChunksReady = false;
        transitionCamera = null;
        PlayTimeNetwork.sendCinematicSessionReply(sessionId,
                7, 5L, System.nanoTime());
        if (packet.time() != 5L) {
            failPreparation();
            return;
        }
        // Action 0 prepares full screen: the fade starts covering, the HUD is hidden, and
        // method_1507(null) is called if any of the three editor screens is open.
        if (preparingFullscreen) {
            FADE.cover(System.nanoTime());
            forceCleanHud();
            if (minecraft.field_1755 instanceof CinemaDirectorScreen
                    || minecraft.field_1755 instanceof CinemaAdvancedScreen
                    || minecraft.field_1755 instanceof AdminCinematicDirectorScreen) {
                minecraft.method_1507(null);
            }
        }
    }

    /**
     * Sends reply 4 when a session and connection exist. sessionId is cleared before
     * finishClientPlayback so that call sees no session. The chunk flags are then forced to done
     * after it, because beginReturnTransition may have set returnChunksReady false and
     * tickTransitions needs it true with no preload to reveal.
     */
    private static void failPreparation() {
        if (sessionId != 0L && class_310.method_1551().method_1562() != null) {
            PlayTimeNetwork.sendCinematicSessionReply(sessionId,
                    4, 0L, 0L);
        }
        sessionId = 0L;
        finishClientPlayback("No se pudo preparar la cinematica a tiempo.");
        preloadingChunks = false;
        chunkRenderRecovery = false;
        chunkRecoveryBeganAt = 0L;
        returnChunksReady = true;
        restoreCinematicRenderDistance(true);
        restoreHud();
    }

    /**
     * Outside a waiting session, readiness goes out through sendCinematicRenderReady. Inside one,
     * reply 3 is sent only once playback is set and audio preloading has finished with true, and a
     * false result fails preparation. Early returns leave sessionReadyReported false so that
     * tick() retries.
     */
    private static void reportRenderReady() {
        if (sessionId == 0L || !awaitingServerStart) {
            PlayTimeNetwork.sendCinematicRenderReady();
            return;
        }
        if (!playing) {
            return;
        }
        if (!audioPreparation.isDone()) {
            return;
        }
        if (!audioPreparation.getNow(false)) {
            failPreparation();
            return;
        }
        sessionReadyReported = true;
        PlayTimeNetwork.sendCinematicSessionReply(sessionId,
                3, 0L, 0L);
    }

    /**
     * Acts as a toggle: an open editor screen is closed. Opening needs method_5687(2) on
     * field_1724 and no server session. A local run reopens the editor directly; otherwise control
     * action 0 is sent with segmentSeconds.
     */
    public static void openMenuFromKey() {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1724 == null || minecraft.field_1687 == null) {
            return;
        }

        if (minecraft.field_1755 instanceof CinemaDirectorScreen
                || minecraft.field_1755 instanceof CinemaAdvancedScreen) {
            closeMenuOnly();
            return;
        }

        if (!minecraft.field_1724.method_5687(2)) {
            return;
        }

        if (sessionId != 0L) {
            statusMessage = "Hay una cinematica global activa. Detenla desde el panel antes de editar.";
            return;
        }
        forceCleanHud();
        if (localPlayback) {
            openCurrentEditorScreen();
        } else {
            PlayTimeNetwork.sendCinemaDirectorControl(0, segmentSeconds);
        }
    }

    /**
     * Applies a full director state. A startGameTime below 0 with playing set means prepare only:
     * playback is flagged but waits for a start while audio and chunks are prepared. A positive
     * value, or playback that was not already running, starts a local clock 0.65 s ahead. A value
     * of 0 during running playback only replaces the data.
     */
    public static void sync(boolean newFreeMode, boolean newPlaying, int newSegmentSeconds,
                            List<PlayTimeNetwork.CinematicKeyframeEntry> newKeyframes,
                            List<PlayTimeNetwork.CinematicProfileEntry> newProfiles,
                            List<PlayTimeNetwork.CinematicCueEntry> newCues,
                            int newActiveProfileIndex, String newActiveProfileName,
                            boolean newRecording, String message, boolean openMenu,
                            long startGameTime, boolean newPreviewOnly, boolean newPreviewProducer) {
        // During a server session, timed playback is driven by handleSession, so a sync carrying a
        // start time is ignored.
        if (newPlaying && startGameTime >= 0L && sessionId != 0L) {
            return;
        }
        // Any pending command playback is reported finished first, since this state replaces it.
        releaseCommandPlayback();
        boolean prepareOnly = newPlaying && startGameTime < 0L;
        boolean wasPlaying = playing;
        boolean wasFullPlayback = playing && !previewOnly;
        // Stopping from full playback or from full-screen preparation begins the return before any
        // flag changes, because beginReturnTransition captures the current camera frame from those
        // flags.
        if (!newPlaying && (wasFullPlayback || preparingFullscreen)) {
            beginReturnTransition();
        }
        freeMode = newFreeMode;
        playing = newPlaying;
        previewOnly = newPlaying && newPreviewOnly;
        previewProducer = newPlaying && newPreviewProducer;
        localPlayback = false;
        awaitingServerStart = prepareOnly;
        recording = false;
        rehearsalPlayback = false;
        recording = newRecording;
        // Durations are at least 1 s and the profile index at least 0. List.copyOf keeps
        // unmodifiable snapshots and rejects null elements.
        segmentSeconds = Math.max(1, newSegmentSeconds);
        keyframes = List.copyOf(newKeyframes);
        profiles = List.copyOf(newProfiles);
        cues = List.copyOf(newCues);
        activeProfileIndex = Math.max(0, newActiveProfileIndex);
        activeProfileName = newActiveProfileName == null || newActiveProfileName.isBlank()
                ? "Principal" : newActiveProfileName;
        // The letterbox choice is captured only when playback starts. It keeps its value after a
        // stop, so the return transition still draws it.
        if (newPlaying) {
            playbackLetterbox = isLetterboxEnabled();
        }
        CinematicPreviewClient.syncState(newPlaying, previewOnly, previewProducer, activeProfileName);
        statusMessage = message == null ? "" : message;
        // Preview-only preparation needs no chunks, so render readiness is reported at once. Full
        // preparation starts streaming from the first camera position and forces render distance.
        if (prepareOnly) {
            cinematicStartNanos = 0L;
            preparingFullscreen = !previewOnly;
            returnToGamePending = false;
            transitionCamera = null;
            lastProcessedCueTick = -1;
            rehearsalPlayback = false;
            preloadTimelineAudio();
            if (previewOnly) {
                chunkRenderReadySent = true;
                reportRenderReady();
            } else {
                beginCinematicChunkStreaming();
            }
        } else if (newPlaying && (!wasPlaying || startGameTime > 0L)) {
            // 650_000_000 ns is a 0.65 s lead before tick 0, and the reveal starts at that same
            // instant.
            cinematicStartNanos = System.nanoTime() + 650_000_000L;
            revealStartNanos = cinematicStartNanos;
            lastProcessedCueTick = -1;
            rehearsalPlayback = false;
            preloadTimelineAudio();
            if (!previewOnly) {
                beginCinematicChunkStreaming();
            }
        } else if (!newPlaying) {
            awaitingServerStart = false;
            preparingFullscreen = false;
            localViewCovered = false;
            cinematicStartNanos = 0L;
            lastProcessedCueTick = -1;
            stopTimelineAudio();
            activeTitle = "";
            if (wasFullPlayback) {
                endCinematicChunkStreaming();
            }
            if (transitionCamera == null) {
                restoreCameraType();
                restoreStableCameraOptions();
            }
        }

        // Editor screens are closed unless this sync asked for the menu.
        class_310 minecraft = class_310.method_1551();
        if (!openMenu && (minecraft.field_1755 instanceof CinemaDirectorScreen
                || minecraft.field_1755 instanceof CinemaAdvancedScreen
                || minecraft.field_1755 instanceof AdminCinematicDirectorScreen)) {
            minecraft.method_1507(null);
        }

        if (isCinematicViewActive()) {
            showLines = true;
            forceCleanHud();
        } else if (!(minecraft.field_1755 instanceof CinemaDirectorScreen)
                && !(minecraft.field_1755 instanceof CinemaAdvancedScreen)) {
            restoreHud();
        }

        // An already open editor screen of the selected kind is refreshed in place instead of
        // being rebuilt.
        if (openMenu) {
            refreshOrOpenEditorScreen();
        }

        if (isCinematicViewActive()) {
            forceCleanHud();
        }
    }

    /**
     * Resets session, playback, chunk and editor state, stops timeline audio and clears
     * LiveCameraClient and CinematicPreviewClient. It then writes back the saved render distance,
     * camera type, camera options and HUD. restoreHud comes last because it does nothing while
     * isCinematicViewActive is true, so this method's flags and the fade must be cleared first.
     */
    public static void clientLogout() {
        sessionId = 0L;
        commandPlaybackId = 0L;
        sessionBeganAt = 0L;
        lastServerContact = 0L;
        lastPreparationHeartbeat = 0L;
        chunkRecoveryBeganAt = 0L;
        stopTimelineAudio();
        recording = false;
        rehearsalPlayback = false;
        LiveCameraClient.clear();
        CinematicPreviewClient.clear();
        playbackLetterbox = false;
        freeMode = false;
        playing = false;
        previewOnly = false;
        previewProducer = false;
        localPlayback = false;
        preloadingChunks = false;
        awaitingServerStart = false;
        chunkRenderRecovery = false;
        chunkRendererReset = false;
        chunkRenderReadySent = false;
        preparingFullscreen = false;
        coverReported = false;
        localViewCovered = false;
        localPreloadReceived = false;
        returnToGamePending = false;
        returnChunksReady = false;
        returnStartedAt = 0L;
        transitionCamera = null;
        FADE.clear();
        chunkRenderResetDelay = 0;
        chunkRenderWaitTicks = 0;
        chunkRenderStableTicks = 0;
        expectedChunkCenterX = 0;
        expectedChunkCenterZ = 0;
        expectedChunkRadius = 0;
        cinematicStartNanos = 0L;
        revealStartNanos = 0L;
        keyframes = List.of();
        profiles = List.of();
        cues = List.of();
        activeProfileIndex = 0;
        activeProfileName = "Principal";
        advancedMenu = false;
        statusMessage = "";
        lastProcessedCueTick = -1;
        activeTitle = "";
        activeTitleUntilNanos = 0L;
        restoreCinematicRenderDistance(true);
        lastStreamedChunkX = Integer.MIN_VALUE;
        lastStreamedChunkZ = Integer.MIN_VALUE;
        restoreCameraType();
        restoreStableCameraOptions();
        restoreHud();
    }

    /**
     * Closes the current screen while keeping the HUD consistent with whether a cinematic view is
     * still active.
     */
    public static void closeMenuOnly() {
        class_310.method_1551().method_1507(null);
        if (isCinematicViewActive()) {
            forceCleanHud();
        } else {
            restoreHud();
        }
    }

    /**
     * Raises the duration to at least 1 s and keeps it as segmentSeconds before sending, so 0 is
     * sent as 1 and later sends reuse it.
     */
    public static void sendControl(int action, int durationSeconds) {
        segmentSeconds = Math.max(1, durationSeconds);
        PlayTimeNetwork.sendCinemaDirectorControl(action, segmentSeconds);
    }

    public static void sendControl(int action, int durationSeconds, int selectedIndex, boolean cut, String text) {
        segmentSeconds = Math.max(1, durationSeconds);
        PlayTimeNetwork.sendCinemaDirectorControl(action, segmentSeconds, selectedIndex, cut, text);
    }

    public static boolean startLocalPlayback() {
        return startClientPlayback(false);
    }

    /**
     * Refused without field_1687, field_1724 or a connection, or during a server session; the id
     * is then reported finished at once. Otherwise the data is loaded through a stopped sync with
     * no menu, and a local run starts. commandPlaybackId is set only after sync, because sync
     * begins by releasing any pending id.
     */
    public static void launchFromCommand(long id, boolean rehearsal, boolean newFreeMode,
                                         int newSegmentSeconds,
                                         List<PlayTimeNetwork.CinematicKeyframeEntry> newKeyframes,
                                         List<PlayTimeNetwork.CinematicProfileEntry> newProfiles,
                                         List<PlayTimeNetwork.CinematicCueEntry> newCues,
                                         int profileIndex, String profileName) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1687 == null || minecraft.field_1724 == null
                || minecraft.method_1562() == null || sessionId != 0L) {
            notifyCommandPlaybackFinished(id);
            return;
        }
        if (playing) {
            finishClientPlayback("");
        }

        sync(newFreeMode, false, newSegmentSeconds, newKeyframes, newProfiles, newCues,
                profileIndex, profileName, false, "", false, 0L, false, false);
        commandPlaybackId = id;
        // A run that cannot start still reports the id as finished.
        if (!startClientPlayback(rehearsal)) {
            releaseCommandPlayback();
        }
    }

    /**
     * The id is zeroed before notifying, so repeated calls send reply 5 only once per launch.
     */
    private static void releaseCommandPlayback() {
        long id = commandPlaybackId;
        commandPlaybackId = 0L;
        if (id != 0L) {
            notifyCommandPlaybackFinished(id);
        }
    }

    /**
     * Without a world, player or connection the finish is not sent, and the id is already dropped
     * by the caller.
     */
    private static void notifyCommandPlaybackFinished(long id) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1687 == null || minecraft.field_1724 == null
                || minecraft.method_1562() == null) {
            return;
        }

        PlayTimeNetwork.sendCinematicSessionReply(id,
                5, 0L, 0L);
    }

    /**
     * The local counterpart of the server start. It waits until the view is covered, a matching
     * preload notice has arrived and chunks render, and, outside rehearsal, until audio has
     * preloaded with true; playback is then scheduled 0.65 s ahead. Rehearsal skips the audio test
     * because startClientPlayback starts no preload for it, so audioPreparation may hold an
     * earlier result.
     */
    private static void tickCommandPlaybackReady() {
        if (!localPlayback || !localViewCovered || !localPreloadReceived
                || !awaitingServerStart || !chunkRenderReadySent) {
            return;
        }
        if (!rehearsalPlayback) {
            if (!audioPreparation.isDone()) {
                return;
            }
            if (!audioPreparation.getNow(false)) {
                failPreparation();
                return;
            }
        }
        cinematicStartNanos = System.nanoTime() + 650_000_000L;
        revealStartNanos = cinematicStartNanos;
        lastProcessedCueTick = -1;
        awaitingServerStart = false;
    }

    /**
     * Ignored while playing or during a session, so the keyframes used by a running playback stay
     * fixed.
     */
    public static void updateEditorData(int newSegmentSeconds,
                                        List<PlayTimeNetwork.CinematicKeyframeEntry> newKeyframes,
                                        List<PlayTimeNetwork.CinematicProfileEntry> newProfiles,
                                        List<PlayTimeNetwork.CinematicCueEntry> newCues,
                                        int newActiveProfileIndex, String newActiveProfileName,
                                        boolean newRecording, String message) {
        if (playing || sessionId != 0L) {
            return;
        }
        segmentSeconds = Math.max(1, newSegmentSeconds);
        keyframes = List.copyOf(newKeyframes);
        profiles = List.copyOf(newProfiles);
        cues = List.copyOf(newCues);
        activeProfileIndex = Math.max(0, newActiveProfileIndex);
        activeProfileName = newActiveProfileName == null || newActiveProfileName.isBlank()
                ? "Principal" : newActiveProfileName;
        recording = newRecording;
        statusMessage = message == null ? "" : message;
    }

    public static void sendAdvanced(CinematicAdvancedActionPacket packet) {
        PlayTimeNetwork.sendCinematicAdvancedAction(packet);
    }

    public static boolean startRehearsalPlayback() {
        return startClientPlayback(true);
    }

    /**
     * Needs at least two keyframes because every segment joins a pair. It sets up a local run that
     * waits for the cover: FADE starts covering, tickTransitions then sets localViewCovered and
     * starts streaming, and tickCommandPlaybackReady finally sets the start time.
     */
    private static boolean startClientPlayback(boolean rehearsal) {
        class_310 minecraft = class_310.method_1551();
        if (sessionId != 0L) {
            statusMessage = "No puedes ensayar durante una cinematica global.";
            return false;
        }
        if (minecraft.field_1687 == null || minecraft.field_1724 == null || keyframes.size() < 2) {
            statusMessage = "Necesitas minimo 2 puntos para lanzar la cinematica.";
            return false;
        }

        playbackLetterbox = isLetterboxEnabled();
        playing = true;
        previewOnly = false;
        previewProducer = false;
        localPlayback = true;
        awaitingServerStart = true;
        rehearsalPlayback = rehearsal;
        cinematicStartNanos = 0L;
        preparingFullscreen = true;
        coverReported = false;
        localViewCovered = false;
        localPreloadReceived = false;
        returnToGamePending = false;
        transitionCamera = null;
        FADE.cover(System.nanoTime());
        lastProcessedCueTick = -1;
        statusMessage = rehearsal ? "Ensayo local iniciado sin efectos." : "Cinematica local iniciada.";
        if (!rehearsal) {
            preloadTimelineAudio();
        }
        chunkRenderReadySent = false;
        // Preloading is flagged with a start time of now, so tickChunkRenderRecovery fails the run
        // after 300 s if chunks never become ready.
        preloadingChunks = true;
        chunkRenderRecovery = false;
        chunkRecoveryBeganAt = System.nanoTime();
        forceCleanHud();
        minecraft.method_1507(null);
        return true;
    }

    public static boolean isLocalPlayback() {
        return localPlayback;
    }

    public static boolean isRehearsalPlayback() {
        return rehearsalPlayback;
    }

    public static boolean isRecording() {
        return recording;
    }

    public static boolean isAdvancedMenu() {
        return advancedMenu;
    }

    public static void setAdvancedMenu(boolean advanced) {
        advancedMenu = advanced;
        openCurrentEditorScreen();
    }

    /**
     * Builds a new screen each time; advancedMenu picks between the two editor screens.
     */
    private static void openCurrentEditorScreen() {
        class_310.method_1551().method_1507(advancedMenu
                ? new CinemaAdvancedScreen() : new CinemaDirectorScreen());
    }

    private static void refreshOrOpenEditorScreen() {
        class_310 minecraft = class_310.method_1551();
        if (advancedMenu && minecraft.field_1755 instanceof CinemaAdvancedScreen advancedScreen) {
            advancedScreen.refreshFromServer();
            return;
        }
        if (!advancedMenu && minecraft.field_1755 instanceof CinemaDirectorScreen basicScreen) {
            basicScreen.refreshFromServer();
            return;
        }
        openCurrentEditorScreen();
    }

    public static void stopLocalPlayback(String message) {
        if (!localPlayback) {
            return;
        }

        finishClientPlayback(message);
    }

    /**
     * Ends any playback mode. The return transition starts before the flags are cleared so it
     * captures the last camera frame. Chunk streaming is handed back to the player's own chunk
     * only after full playback, and the HUD is left hidden in free mode.
     */
    private static void finishClientPlayback(String message) {
        boolean wasFullPlayback = playing && !previewOnly;
        if (wasFullPlayback || preparingFullscreen) {
            beginReturnTransition();
        }
        playing = false;
        preparingFullscreen = false;
        localViewCovered = false;
        awaitingServerStart = false;
        previewOnly = false;
        previewProducer = false;
        CinematicPreviewClient.syncState(false, false, false, activeProfileName);
        localPlayback = false;
        rehearsalPlayback = false;
        cinematicStartNanos = 0L;
        statusMessage = message == null ? "" : message;
        lastProcessedCueTick = -1;
        activeTitle = "";
        stopTimelineAudio();
        if (wasFullPlayback) {
            endCinematicChunkStreaming();
        }
        if (transitionCamera == null) {
            restoreCameraType();
            restoreStableCameraOptions();
        }
        if (!freeMode) {
            restoreHud();
        }
        releaseCommandPlayback();
    }

    private static void stopTimelineAudio() {
        if (timelineAudioPlaying) {
            EventAudioClientManager.stopForCinematic();
            timelineAudioPlaying = false;
        }
    }

    /**
     * Handles a server notice about chunk preloading around a center. For a local run waiting to
     * start, only a notice centered on the first keyframe's chunk with radius at least 12 is
     * taken, and only after the view is covered. An end notice also needs a matching start notice
     * first.
     */
    public static void setChunkPreloading(boolean active, int centerX, int centerZ, int radius) {
        if (localPlayback && awaitingServerStart) {
            if (!localViewCovered || keyframes.isEmpty()) {
                return;
            }
            PlayTimeNetwork.CinematicKeyframeEntry first = keyframes.getFirst();
            if (centerX != class_3532.method_15357(first.x()) >> 4
                    || centerZ != class_3532.method_15357(first.z()) >> 4
                    || radius < 12) {
                return;
            }
            if (active) {
                localPreloadReceived = true;
            } else if (!localPreloadReceived) {
                return;
            }
        }
        // preloadingChunks becomes true for both start and end notices; only
        // tickChunkRenderRecovery clears it, once the renderer has been stable.
        chunkRecoveryBeganAt = System.nanoTime();
        expectedChunkCenterX = centerX;
        expectedChunkCenterZ = centerZ;
        expectedChunkRadius = class_3532.method_15340(radius, 2, 12);
        // A start notice resets every recovery counter, forces render distance when a cinematic
        // view needs it, covers the fade and hides the HUD.
        if (active) {
            preloadingChunks = true;
            chunkRenderRecovery = false;
            chunkRendererReset = false;
            chunkRenderReadySent = false;
            chunkRenderResetDelay = 0;
            chunkRenderWaitTicks = 0;
            chunkRenderStableTicks = 0;
            if (playing || preparingFullscreen || LiveCameraClient.isAudienceViewActive()) {
                forceCinematicRenderDistance();
            }
            FADE.cover(System.nanoTime());
            forceCleanHud();
        } else {
            // An end notice begins recovery after CHUNK_RENDER_RESET_DELAY ticks. Render distance
            // is restored without a rebuild only when nothing is playing and no audience view is
            // active.
            preloadingChunks = true;
            chunkRenderRecovery = true;
            chunkRendererReset = false;
            chunkRenderResetDelay = CHUNK_RENDER_RESET_DELAY;
            chunkRenderWaitTicks = 0;
            chunkRenderStableTicks = 0;
            if (!playing && !LiveCameraClient.isAudienceViewActive()) {
                restoreCinematicRenderDistance(false);
            }
        }
    }

    /**
     * The timeout runs only when no server session is waiting, since tick() handles that case:
     * chunk preparation fails after 300 s when playing or waiting to start, and after 30 s
     * otherwise. Recovery then steps through chunk presence, a reset delay, a single method_3279
     * and method_3292 reset, and the wait and stability counts.
     */
    private static void tickChunkRenderRecovery() {
        if (preloadingChunks && chunkRecoveryBeganAt != 0L
                && (sessionId == 0L || !awaitingServerStart)) {
            long limit = playing || awaitingServerStart
                    ? CHUNK_RENDER_TIMEOUT_NANOS : 30_000_000_000L;
            if (System.nanoTime() - chunkRecoveryBeganAt > limit) {
                failPreparation();
                return;
            }
        }
        if (!chunkRenderRecovery) {
            return;
        }

        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1687 == null) {
            return;
        }
        // Any missing chunk restarts the stability count, so readiness needs the whole square to
        // be present on consecutive ticks.
        if (!hasExpectedChunks(minecraft)) {
            chunkRenderStableTicks = 0;
            return;
        }

        if (chunkRenderResetDelay > 0) {
            chunkRenderResetDelay--;
            return;
        }

        if (!chunkRendererReset) {
            minecraft.field_1769.method_3279();
            minecraft.field_1769.method_3292();
            chunkRendererReset = true;
            chunkRenderWaitTicks = 0;
            chunkRenderStableTicks = 0;
            return;
        }

        chunkRenderWaitTicks++;
        if (chunkRenderWaitTicks < CHUNK_RENDER_MINIMUM_TICKS
                || !minecraft.field_1769.method_3281()) {
            chunkRenderStableTicks = 0;
            return;
        }

        chunkRenderStableTicks++;
        boolean rendererReady = chunkRenderStableTicks >= CHUNK_RENDER_STABLE_TICKS;
        if (!rendererReady) {
            return;
        }

        chunkRenderRecovery = false;
        chunkRecoveryBeganAt = 0L;
        chunkRendererReset = false;
        preloadingChunks = false;
        // Readiness is reported once per preload. A later call from tick() covers the case where
        // reportRenderReady returned early.
        if (!chunkRenderReadySent) {
            chunkRenderReadySent = true;
            reportRenderReady();
        }

        // Outside playback and audience view this was a return to the game, so the return fade may
        // now finish.
        if (!playing && !LiveCameraClient.isAudienceViewActive()) {
            returnChunksReady = true;
            restoreHud();
        }
    }

    /**
     * Checks (2r+1)² chunks and stops at the first null. At radius 12 that is 25 × 25 = 625
     * lookups through method_2857 on every tick while recovery waits.
     */
    private static boolean hasExpectedChunks(class_310 minecraft) {
        for (int chunkX = expectedChunkCenterX - expectedChunkRadius;
             chunkX <= expectedChunkCenterX + expectedChunkRadius; chunkX++) {
            for (int chunkZ = expectedChunkCenterZ - expectedChunkRadius;
                 chunkZ <= expectedChunkCenterZ + expectedChunkRadius; chunkZ++) {
                if (minecraft.field_1687.method_2935().method_2857(chunkX, chunkZ,
                        class_2806.field_12803, false) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void setShowLines(boolean enabled) {
        showLines = enabled;
    }

    public static boolean isFreeMode() {
        return freeMode;
    }

    public static boolean isPlaying() {
        return playing;
    }

    /**
     * Effects are suppressed during full playback, a rendering local preview, a held return frame,
     * or whatever LiveCameraClient reports.
     */
    public static boolean shouldSuppressCameraEffects() {
        return playing && (!previewOnly || CinematicPreviewClient.isRenderingLocalPreview())
                || transitionCamera != null
                || LiveCameraClient.shouldSuppressCameraEffects();
    }

    /**
     * While effects are suppressed and no cinematic frame exists, the value from method_41808 is
     * returned instead of fallback. Any RuntimeException while sampling falls back.
     */
    public static double getStableCinematicFov(double fallback) {
        class_310 minecraft = class_310.method_1551();
        if (!shouldSuppressCameraEffects()) {
            return fallback;
        }
        try {
            CameraFrame frame = currentCameraFrame(frameTime());
            return frame == null ? minecraft.field_1690.method_41808().method_41753().doubleValue() : frame.fov();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * && binds tighter than ||, so playing counts only when it is not preview-only or when the
     * local preview is rendering. Free mode, preparation, a pending return, an active fade, chunk
     * preloading and audience view each count on their own.
     */
    public static boolean isCinematicViewActive() {
        return freeMode || playing && (!previewOnly || CinematicPreviewClient.isRenderingLocalPreview())
                || preparingFullscreen || returnToGamePending || FADE.active(System.nanoTime())
                || preloadingChunks || LiveCameraClient.isAudienceViewActive();
    }

    public static boolean isShowLines() {
        return showLines;
    }

    public static int getSegmentSeconds() {
        return segmentSeconds;
    }

    public static String getStatusMessage() {
        return statusMessage;
    }

    public static List<PlayTimeNetwork.CinematicKeyframeEntry> getKeyframes() {
        return keyframes;
    }

    public static List<PlayTimeNetwork.CinematicProfileEntry> getProfiles() {
        return profiles;
    }

    public static List<PlayTimeNetwork.CinematicCueEntry> getCues() {
        return cues;
    }

    public static int getActiveProfileIndex() {
        return activeProfileIndex;
    }

    public static String getActiveProfileName() {
        return activeProfileName;
    }

    /**
     * The letterbox flag comes from a profile only when both its index and its name match the
     * active ones.
     */
    public static boolean isLetterboxEnabled() {
        return profiles.stream()
                .anyMatch(profile -> profile.index() == activeProfileIndex
                        && profile.name().equals(activeProfileName) && profile.letterbox());
    }

    public static boolean isPlaybackLetterboxEnabled() {
        return playbackLetterbox;
    }

    /**
     * Sources in priority order: the held transition frame; no frame for an uncovered local run;
     * LiveCameraClient's frame with roll 0 when not playing; then the keyframe path. Before the
     * start, including the negative 0.65 s lead, the path returns the first keyframe; past the end
     * it returns the last.
     */
    public static CameraFrame currentCameraFrame(float partialTick) {
        class_310 minecraft = class_310.method_1551();
        if (transitionCamera != null) {
            return transitionCamera;
        }
        if (localPlayback && !localViewCovered) {
            return null;
        }
        if (!playing) {
            LiveCameraClient.CameraFrame liveFrame = LiveCameraClient.currentCameraFrame(partialTick);
            if (liveFrame != null) {
                return new CameraFrame(liveFrame.x(), liveFrame.y(), liveFrame.z(),
                        liveFrame.yaw(), liveFrame.pitch(), 0.0F, liveFrame.fov());
            }
        }
        if (!playing || previewOnly && !CinematicPreviewClient.isRenderingLocalPreview()
                || keyframes.size() < 2 || minecraft.field_1687 == null) {
            return null;
        }

        float elapsedTicks = currentCinematicElapsedTicks(partialTick);
        int totalTicks = getTotalCinematicTicks();
        if (awaitingServerStart || elapsedTicks < 0.0F) {
            PlayTimeNetwork.CinematicKeyframeEntry first = keyframes.get(0);
            return new CameraFrame(first.x(), first.y(), first.z(), first.yaw(), first.pitch(),
                    first.roll(), effectiveFov(first));
        }

        if (elapsedTicks >= totalTicks) {
            PlayTimeNetwork.CinematicKeyframeEntry last = keyframes.get(keyframes.size() - 1);
            return new CameraFrame(last.x(), last.y(), last.z(), last.yaw(), last.pitch(), last.roll(),
                    effectiveFov(last));
        }

        float remaining = elapsedTicks;
        PlayTimeNetwork.CinematicKeyframeEntry from = keyframes.get(0);
        PlayTimeNetwork.CinematicKeyframeEntry to = keyframes.get(1);
        int segmentTicks = segmentTicks(from);

        int activeSegment = 0;
        // Walks the segments, subtracting each one's ticks until the remainder fits. For segments
        // of 80 and 120 ticks at elapsed 100, the walk stops in segment 1 with 20 left, so t is
        // 20/120. The final segment always stops the walk.
        for (int segment = 0; segment < keyframes.size() - 1; segment++) {
            activeSegment = segment;
            from = keyframes.get(segment);
            to = keyframes.get(segment + 1);
            segmentTicks = segmentTicks(from);
            if (remaining <= segmentTicks || segment == keyframes.size() - 2) {
                break;
            }
            remaining -= segmentTicks;
        }

        // A cut segment lasts one tick and snaps straight to the next keyframe, with no
        // interpolation.
        if (from.cut()) {
            return new CameraFrame(to.x(), to.y(), to.z(), to.yaw(), to.pitch(), to.roll(),
                    effectiveFov(to));
        }

        // remaining / segmentTicks goes through method_15363 with 0 and 1 before every channel is
        // sampled with the same t.
        float t = class_3532.method_15363(remaining / segmentTicks, 0.0F, 1.0F);
        class_243 position = sampleCurvedPosition(activeSegment, t);
        return new CameraFrame(position.field_1352, position.field_1351, position.field_1350,
                sampleCurvedYaw(activeSegment, t), sampleCurvedPitch(activeSegment, t),
                sampleCurvedRoll(activeSegment, t), sampleCurvedFov(activeSegment, t));
    }

    /**
     * Starts one preload per AUDIO_PLAY cue with a nonblank payload and combines them. The result
     * is true only if every preload finished with true, and any exception gives false. With no
     * such cues, allOf completes at once and allMatch on an empty stream gives true.
     */
    private static void preloadTimelineAudio() {
        List<CompletableFuture<Boolean>> downloads = new ArrayList<>();
        for (PlayTimeNetwork.CinematicCueEntry cue : cues) {
            if (CinematicDirectorData.CueType.byId(cue.type()) != CinematicDirectorData.CueType.AUDIO_PLAY
                    || cue.payload().isBlank()) {
                continue;
            }
            downloads.add(EventAudioClientManager.preloadForCinematic(cue.name(), cue.payload()));
        }
        audioPreparation = CompletableFuture.allOf(downloads.toArray(CompletableFuture[]::new))
                .thenApply(ignored -> downloads.stream().allMatch(future -> future.getNow(false)))
                .exceptionally(error -> false);
    }

    /**
     * Fires every cue whose atTick lies in (lastProcessedCueTick, elapsedTick], so cues are not
     * skipped when ticks are missed: with a marker of 10 and an elapsed tick of 13, cues at ticks
     * 11, 12 and 13 fire. Rehearsal moves the marker forward without firing anything.
     */
    private static void processTimelineCues() {
        int elapsedTick = (int) Math.floor(currentCinematicElapsedTicks(0.0F));
        if (elapsedTick < 0 || elapsedTick == lastProcessedCueTick) {
            return;
        }
        if (rehearsalPlayback) {
            lastProcessedCueTick = elapsedTick;
            return;
        }
        for (PlayTimeNetwork.CinematicCueEntry cue : cues) {
            if (cue.atTick() <= lastProcessedCueTick || cue.atTick() > elapsedTick) {
                continue;
            }
            CinematicDirectorData.CueType type = CinematicDirectorData.CueType.byId(cue.type());
            switch (type) {
                case AUDIO_PLAY -> {
                    timelineAudioPlaying = true;
                    // The start offset in milliseconds is the time since cinematicStartNanos minus
                    // atTick × 50, with 0 as the floor. For example, 1030 ms after the start, a
                    // cue at tick 20 begins 30 ms into its clip.
                    EventAudioClientManager.playForCinematic(cue.name(), cue.payload(),
                            cueVolume(cue),
                            Math.max(0L,
                                    (System.nanoTime() - cinematicStartNanos) / 1_000_000L
                                            - cue.atTick() * 50L));
                }
                case AUDIO_STOP -> stopTimelineAudio();
                case TITLE -> {
                    activeTitle = cue.payload().isBlank() ? cue.name() : cue.payload();
                    // The title's end is tied to the timeline (start + atTick × 50 ms + duration)
                    // rather than to when the cue fired, so a late firing does not lengthen it.
                    activeTitleUntilNanos = cinematicStartNanos + cue.atTick() * 50_000_000L
                            + cueDurationNanos(cue);
                }
                default -> {
                }
            }
        }
        lastProcessedCueTick = elapsedTick;
    }

    /**
     * value is rounded, then passed through method_15340 with 0 and 100.
     */
    private static int cueVolume(PlayTimeNetwork.CinematicCueEntry cue) {
        return class_3532.method_15340(Math.round(cue.value()), 0, 100);
    }

    /**
     * Subtitles take their duration from CinematicSubtitleTimeline. Other cues with value 0 or
     * less last 3 s (3_000_000_000 ns); otherwise value goes through method_15363 with 0.5 and 30
     * and counts as seconds.
     */
    private static long cueDurationNanos(PlayTimeNetwork.CinematicCueEntry cue) {
        if (CinematicDirectorData.CueType.byId(cue.type()) == CinematicDirectorData.CueType.SUBTITLE) {
            return CinematicSubtitleTimeline.durationNanos(cue.value());
        }
        float seconds = cue.value() <= 0.0F ? 3.0F : class_3532.method_15363(cue.value(), 0.5F, 30.0F);
        return Math.round(seconds * 1_000_000_000D);
    }

    public static void renderCinematicFade() {
    }

    /**
     * Draw order is fade fill, then letterbox, director overlay, LiveCameraClient overlay and
     * preview overlay. An alpha of 0.01 or less skips the full-screen fill.
     */
    public static void renderCinematicFade(class_332 guiGraphics) {
        class_310 minecraft = class_310.method_1551();
        float alpha = currentFadeAlpha(frameTime());
        int screenWidth = minecraft.method_22683().method_4486();
        int screenHeight = minecraft.method_22683().method_4502();
        if (alpha > 0.01F) {
            renderBlackGradient(guiGraphics, screenWidth, screenHeight, alpha);
        }
        DirectorLetterboxRenderer.render(guiGraphics, 0, 0, screenWidth, screenHeight,
                CinematicLetterbox.isVisible(playbackLetterbox,
                        playing || transitionCamera != null,
                        playing && awaitingServerStart, previewOnly));
        renderDirectorOverlay(guiGraphics, screenWidth, screenHeight);
        LiveCameraClient.renderOverlay(guiGraphics);
        CinematicPreviewClient.renderOverlay(guiGraphics);
    }

    private static boolean hasDirectorOverlay() {
        long now = System.nanoTime();
        return rehearsalPlayback || !currentSubtitle(now).isBlank()
                || activeTitleUntilNanos > now && !activeTitle.isBlank();
    }

    /**
     * Subtitles show only during real timed playback, never while waiting, rehearsing or
     * unscheduled. They are looked up by the nanoseconds elapsed since the start.
     */
    private static String currentSubtitle(long now) {
        if (!playing || awaitingServerStart || rehearsalPlayback || cinematicStartNanos == 0L) {
            return "";
        }
        return CinematicSubtitleTimeline.textAt(cues, now - cinematicStartNanos);
    }

    private static void renderDirectorOverlay(class_332 guiGraphics, int screenWidth, int screenHeight) {
        class_310 minecraft = class_310.method_1551();
        long now = System.nanoTime();
        // The title sits horizontally centered at a third of the screen height, at least 28 down,
        // on a dark box with a 2-pixel accent strip under it.
        if (activeTitleUntilNanos > now && !activeTitle.isBlank()) {
            int textWidth = minecraft.field_1772.method_1727(activeTitle);
            int x = (screenWidth - textWidth) / 2;
            int y = Math.max(28, screenHeight / 3);
            guiGraphics.method_25294(x - 14, y - 9, x + textWidth + 14, y + 18, 0xB0000000);
            guiGraphics.method_25294(x - 14, y + 17, x + textWidth + 14, y + 19, 0xFF8E63FF);
            guiGraphics.method_51433(minecraft.field_1772, activeTitle, x, y, 0xFFFFFFFF, true);
        }

        String subtitle = currentSubtitle(now);
        if (!subtitle.isBlank()) {
            renderSubtitle(guiGraphics, subtitle, screenWidth, screenHeight);
        }

        if (rehearsalPlayback) {
            renderRehearsalTelemetry(guiGraphics);
        }
    }

    /**
     * The panel width is the screen width minus 24, at most 560 and at least 1. Padding is at most
     * 10 and no more than half that width, and the panel is at least min(280, max) wide. A panel
     * taller than the free height is scaled down as a whole: on a 100-pixel screen the margin is
     * 10 and the free height 82, so ten lines with a lineStep of 11 (height 120) get scale 82/120
     * ≈ 0.68.
     */
    private static void renderSubtitle(class_332 guiGraphics, String subtitle,
                                       int screenWidth, int screenHeight) {
        class_310 minecraft = class_310.method_1551();
        // Deja respiro incluso si el usuario achica mucho la interfaz.
        int maxPanelWidth = Math.max(1, Math.min(560, screenWidth - 24));
        int paddingX = Math.min(10, Math.max(0, (maxPanelWidth - 1) / 2));
        List<class_5481> lines = minecraft.field_1772.method_1728(
                class_2561.method_43470(subtitle), Math.max(1, maxPanelWidth - paddingX * 2));
        if (lines.isEmpty()) {
            return;
        }

        int widestLine = lines.stream().mapToInt(minecraft.field_1772::method_30880).max().orElse(0);
        int panelWidth = Math.min(maxPanelWidth,
                Math.max(Math.min(280, maxPanelWidth), widestLine + paddingX * 2));
        int lineStep = minecraft.field_1772.field_2000 + 2;
        int panelHeight = 12 + lines.size() * lineStep - 2;
        int bottomMargin = Math.min(34, Math.max(6, screenHeight / 10));
        float availableHeight = Math.max(1, screenHeight - bottomMargin - 8);
        float scale = Math.min(1.0F, availableHeight / panelHeight);
        float x = (screenWidth - panelWidth * scale) / 2.0F;
        float y = Math.max(4.0F, screenHeight - bottomMargin - panelHeight * scale);

        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(x, y, 0.0F);
        guiGraphics.method_51448().method_22905(scale, scale, 1.0F);
        // The border is drawn as four 1-pixel strips inside the panel, so it never adds to
        // panelWidth or panelHeight.
        guiGraphics.method_25294(0, 0, panelWidth, panelHeight, 0xB8000000);
        guiGraphics.method_25294(0, 0, panelWidth, 1, 0x66000000);
        guiGraphics.method_25294(0, panelHeight - 1, panelWidth, panelHeight, 0x66000000);
        guiGraphics.method_25294(0, 1, 1, panelHeight - 1, 0x66000000);
        guiGraphics.method_25294(panelWidth - 1, 1, panelWidth, panelHeight - 1, 0x66000000);
        for (int i = 0; i < lines.size(); i++) {
            class_5481 line = lines.get(i);
            guiGraphics.method_51430(minecraft.field_1772, line,
                    (panelWidth - minecraft.field_1772.method_30880(line)) / 2,
                    6 + i * lineStep,
                    0xFFFFFFFF,
                    true);
        }
        guiGraphics.method_51448().method_22909();
    }

    /**
     * Elapsed time is held at 0 or above so the lead-in shows 0.0s. Segment numbers are shown
     * one-based as the pair of keyframes they join.
     */
    private static void renderRehearsalTelemetry(class_332 guiGraphics) {
        class_310 minecraft = class_310.method_1551();
        float elapsed = Math.max(0.0F, currentCinematicElapsedTicks(frameTime()));
        SegmentInfo info = currentSegmentInfo(elapsed);
        CameraFrame frame = currentCameraFrame(frameTime());
        int x = 12;
        int y = 12;
        int width = 196;
        int height = 72;
        guiGraphics.method_25294(x + 2, y + 2, x + width + 2, y + height + 2, 0x99000000);
        guiGraphics.method_25294(x, y, x + width, y + height, 0xE5101320);
        guiGraphics.method_25294(x, y, x + width, y + 18, 0xFF291645);
        guiGraphics.method_25294(x, y, x + 3, y + height, 0xFF7CFFB2);
        guiGraphics.method_51433(minecraft.field_1772, "ENSAYO DEL DIRECTOR", x + 10, y + 5, 0xFF7CFFB2, false);
        guiGraphics.method_51433(minecraft.field_1772,
                "Tiempo " + formatSeconds(elapsed / 20.0F) + " / "
                        + formatSeconds(getTotalCinematicTicks() / 20.0F), x + 10, y + 25, 0xFFEAF8FF, false);
        guiGraphics.method_51433(minecraft.field_1772, "Tramo " + (info.segment() + 1)
                        + " -> " + (info.segment() + 2) + "   Vel. "
                        + String.format(Locale.ROOT, "%.1f", info.speed()) + " b/s",
                x + 10, y + 38, 0xFFFFD166, false);
        if (frame != null) {
            guiGraphics.method_51433(minecraft.field_1772, "FOV " + Math.round(frame.fov())
                            + "   Roll " + Math.round(frame.roll())
                            + "   Puntos " + keyframes.size(),
                    x + 10, y + 51, 0xFF8BE9FF, false);
        }
    }

    /**
     * Uses the same walk as currentCameraFrame. Speed is method_1022 between the segment's two
     * keyframe positions divided by its duration in seconds, which is at least 0.05; a value of 20
     * over 80 ticks gives 5 b/s. With fewer than two keyframes, segment 0 and speed 0 are
     * returned.
     */
    private static SegmentInfo currentSegmentInfo(float elapsedTicks) {
        float remaining = elapsedTicks;
        for (int segment = 0; segment < keyframes.size() - 1; segment++) {
            int ticks = segmentTicks(keyframes.get(segment));
            if (remaining <= ticks || segment == keyframes.size() - 2) {
                class_243 from = keyframePosition(segment);
                class_243 to = keyframePosition(segment + 1);
                double seconds = Math.max(0.05D, ticks / 20.0D);
                return new SegmentInfo(segment, from.method_1022(to) / seconds);
            }
            remaining -= ticks;
        }
        return new SegmentInfo(Math.max(0, keyframes.size() - 2), 0.0D);
    }

    private static String formatSeconds(float seconds) {
        return String.format(Locale.ROOT, "%.1fs", seconds);
    }

    /**
     * Skipped while CinematicPreviewClient renders its own preview; otherwise production preview
     * capture and LiveCameraClient rigs run every frame. The path itself is drawn only with
     * showLines, at least one keyframe, a world and a player, and free mode, rehearsal or an open
     * editor screen.
     */
    public static void renderWorldLines(class_4587 poseStack, class_243 cameraPosition) {
        if (CinematicPreviewClient.isRenderingLocalPreview()) {
            return;
        }
        class_310 minecraft = class_310.method_1551();
        CinematicPreviewClient.captureProductionPreview();
        LiveCameraClient.renderWorldRigs(poseStack, cameraPosition);

        if (!showLines || keyframes.isEmpty() || minecraft.field_1687 == null
                || minecraft.field_1724 == null || !freeMode && !rehearsalPlayback
                && !(minecraft.field_1755 instanceof CinemaDirectorScreen)
                && !(minecraft.field_1755 instanceof CinemaAdvancedScreen)) {
            return;
        }
        List<class_243> points = smoothedPreviewPoints();

        poseStack.method_22903();
        poseStack.method_22904(-cameraPosition.field_1352, -cameraPosition.field_1351, -cameraPosition.field_1350);
        Matrix4f matrix = poseStack.method_23760().method_23761();
        class_1921 renderType = class_1921.method_23594();
        // One line per pair of consecutive path points plus four per keyframe: three cross arms
        // and a direction ray. The buffer gets method_1362 of the vertex format × lines × 2
        // vertices, at least 256.
        int lineCount = Math.max(0, points.size() - 1) + keyframes.size() * 4;

        try (class_9799 allocator = new class_9799(
                Math.max(256, renderType.method_23031().method_1362() * lineCount * 2))) {
            class_287 buffer = new class_287(allocator, renderType.method_23033(), renderType.method_23031());
            for (int i = 0; i < points.size() - 1; i++) {
                class_243 from = points.get(i);
                class_243 to = points.get(i + 1);
                addLine(buffer, matrix, from, to, LINE_R, LINE_G, LINE_B, LINE_A);
            }

            for (PlayTimeNetwork.CinematicKeyframeEntry keyframe : keyframes) {
                class_243 point = new class_243(keyframe.x(), keyframe.y(), keyframe.z());
                addPoint(buffer, matrix, point);
                // The ray is method_1030 of pitch and yaw scaled by 1.35 and drawn from the
                // keyframe position.
                class_243 direction = class_243.method_1030(keyframe.pitch(), keyframe.yaw()).method_1021(1.35D);
                addLine(buffer, matrix, point, point.method_1019(direction), POINT_R, POINT_G, POINT_B, 180);
            }
            renderType.method_60895(buffer.method_60800());
        }
        poseStack.method_22909();
    }

    /**
     * Builds the path drawn in the world. A non-cut segment gets ceil(distance × 2) samples,
     * bounded by method_15340 with 12 and 64 (10 blocks gives 20 before that bound), sampled from
     * t = 0 up to but not including 1. A cut adds its two endpoints as a straight step. The last
     * keyframe closes the path, so callers must pass a nonempty list.
     */
    private static List<class_243> smoothedPreviewPoints() {
        List<class_243> points = new ArrayList<>();
        for (int segment = 0; segment < keyframes.size() - 1; segment++) {
            PlayTimeNetwork.CinematicKeyframeEntry from = keyframes.get(segment);
            PlayTimeNetwork.CinematicKeyframeEntry to = keyframes.get(segment + 1);
            if (from.cut()) {
                points.add(new class_243(from.x(), from.y(), from.z()));
                points.add(new class_243(to.x(), to.y(), to.z()));
                continue;
            }
            double distance = new class_243(from.x(), from.y(), from.z())
                    .method_1022(new class_243(to.x(), to.y(), to.z()));
            int samples = class_3532.method_15340((int) Math.ceil(distance * 2.0D), 12, 64);
            for (int step = 0; step < samples; step++) {
                points.add(sampleCurvedPosition(segment, (float) step / samples));
            }
        }
        PlayTimeNetwork.CinematicKeyframeEntry last = keyframes.get(keyframes.size() - 1);
        points.add(new class_243(last.x(), last.y(), last.z()));
        return points;
    }

    /**
     * Draws a 0.44-block cross, one arm along each axis through the point.
     */
    private static void addPoint(class_287 buffer, Matrix4f matrix, class_243 point) {
        double size = 0.22D;
        addLine(buffer, matrix, point.method_1031(-size, 0.0D, 0.0D), point.method_1031(size, 0.0D, 0.0D),
                POINT_R, POINT_G, POINT_B, POINT_A);
        addLine(buffer, matrix, point.method_1031(0.0D, -size, 0.0D), point.method_1031(0.0D, size, 0.0D),
                POINT_R, POINT_G, POINT_B, POINT_A);
        addLine(buffer, matrix, point.method_1031(0.0D, 0.0D, -size), point.method_1031(0.0D, 0.0D, size),
                POINT_R, POINT_G, POINT_B, POINT_A);
    }

    /**
     * Both vertices carry the same normal: the segment vector from start to end, not normalized.
     */
    private static void addLine(class_287 buffer, Matrix4f matrix, class_243 from, class_243 to,
                                int red, int green, int blue, int alpha) {
        float normalX = (float) (to.field_1352 - from.field_1352);
        float normalY = (float) (to.field_1351 - from.field_1351);
        float normalZ = (float) (to.field_1350 - from.field_1350);
        buffer.method_22918(matrix, (float) from.field_1352, (float) from.field_1351, (float) from.field_1350)
                .method_1336(red, green, blue, alpha).method_22914(normalX, normalY, normalZ);
        buffer.method_22918(matrix, (float) to.field_1352, (float) to.field_1351, (float) to.field_1350)
                .method_1336(red, green, blue, alpha).method_22914(normalX, normalY, normalZ);
    }

    private static float frameTime() {
        return class_310.method_1551().method_60646().method_60637(false);
    }

    /**
     * Cubic Hermite position between keyframes segment and segment + 1. Where the neighbouring
     * joint is not a cut, the tangent is the chord across the neighbour scaled by this segment's
     * share of the two durations. With a previous segment of 40 ticks and this one of 80, the
     * start tangent is (end − previous keyframe) × 80/120. At a cut or an end of the path, the
     * segment vector itself is used.
     */
    private static class_243 sampleCurvedPosition(int segment, float progress) {
        PlayTimeNetwork.CinematicKeyframeEntry from = keyframes.get(segment);
        PlayTimeNetwork.CinematicKeyframeEntry to = keyframes.get(segment + 1);
        class_243 start = new class_243(from.x(), from.y(), from.z());
        class_243 end = new class_243(to.x(), to.y(), to.z());
        class_243 segmentDirection = end.method_1020(start);
        double currentTicks = segmentTicks(from);
        boolean continuousFromPrevious = segment > 0 && !keyframes.get(segment - 1).cut();
        boolean continuousToNext = segment + 1 < keyframes.size() - 1
                && !keyframes.get(segment + 1).cut();
        class_243 startTangent = continuousFromPrevious
                ? end.method_1020(keyframePosition(segment - 1))
                        .method_1021(currentTicks
                                / (segmentTicks(keyframes.get(segment - 1)) + currentTicks))
                : segmentDirection;
        class_243 endTangent = continuousToNext
                ? keyframePosition(segment + 2).method_1020(start)
                        .method_1021(currentTicks
                                / (currentTicks + segmentTicks(keyframes.get(segment + 1))))
                : segmentDirection;
        // The weights give exactly start at t = 0 and exactly end at t = 1, so neighbouring
        // segments meet at the keyframes.
        double t = class_3532.method_15363(progress, 0.0F, 1.0F);
        return start.method_1021(hermiteStartWeight(t))
                .method_1019(startTangent.method_1021(hermiteStartTangentWeight(t)))
                .method_1019(end.method_1021(hermiteEndWeight(t)))
                .method_1019(endTangent.method_1021(hermiteEndTangentWeight(t)));
    }

    private static class_243 keyframePosition(int index) {
        PlayTimeNetwork.CinematicKeyframeEntry point = keyframes.get(index);
        return new class_243(point.x(), point.y(), point.z());
    }

    /**
     * Previous, end and next yaw are offset from start using method_15393 of the differences
     * before interpolating, and the result goes through method_15393 again.
     */
    private static float sampleCurvedYaw(int segment, float progress) {
        PlayTimeNetwork.CinematicKeyframeEntry from = keyframes.get(segment);
        PlayTimeNetwork.CinematicKeyframeEntry to = keyframes.get(segment + 1);
        double start = from.yaw();
        double end = start + class_3532.method_15393(to.yaw() - from.yaw());
        double previous = start;
        if (segment > 0 && !keyframes.get(segment - 1).cut()) {
            float previousYaw = keyframes.get(segment - 1).yaw();
            previous = start + class_3532.method_15393(previousYaw - from.yaw());
        }
        double next = end;
        if (segment + 1 < keyframes.size() - 1 && !keyframes.get(segment + 1).cut()) {
            float nextYaw = keyframes.get(segment + 2).yaw();
            next = end + class_3532.method_15393(nextYaw - to.yaw());
        }
        return class_3532.method_15393((float) sampleCurvedScalar(segment, progress, previous, start, end, next));
    }

    /**
     * Pitch is interpolated without that offsetting, then passed through method_15363 with -90 and
     * 90.
     */
    private static float sampleCurvedPitch(int segment, float progress) {
        PlayTimeNetwork.CinematicKeyframeEntry from = keyframes.get(segment);
        PlayTimeNetwork.CinematicKeyframeEntry to = keyframes.get(segment + 1);
        double previous = segment > 0 && !keyframes.get(segment - 1).cut()
                ? keyframes.get(segment - 1).pitch() : from.pitch();
        double next = segment + 1 < keyframes.size() - 1 && !keyframes.get(segment + 1).cut()
                ? keyframes.get(segment + 2).pitch() : to.pitch();
        return class_3532.method_15363((float) sampleCurvedScalar(segment, progress,
                previous, from.pitch(), to.pitch(), next), -90.0F, 90.0F);
    }

    /**
     * Roll uses the same offsetting through method_15393 as yaw.
     */
    private static float sampleCurvedRoll(int segment, float progress) {
        PlayTimeNetwork.CinematicKeyframeEntry from = keyframes.get(segment);
        PlayTimeNetwork.CinematicKeyframeEntry to = keyframes.get(segment + 1);
        double start = from.roll();
        double end = start + class_3532.method_15393(to.roll() - from.roll());
        double previous = start;
        if (segment > 0 && !keyframes.get(segment - 1).cut()) {
            previous = start + class_3532.method_15393(keyframes.get(segment - 1).roll() - from.roll());
        }
        double next = end;
        if (segment + 1 < keyframes.size() - 1 && !keyframes.get(segment + 1).cut()) {
            next = end + class_3532.method_15393(keyframes.get(segment + 2).roll() - to.roll());
        }
        return class_3532.method_15393((float) sampleCurvedScalar(segment, progress, previous, start, end, next));
    }

    /**
     * Uses effectiveFov of each keyframe, and the curve result goes through method_15363 with 20
     * and 110.
     */
    private static float sampleCurvedFov(int segment, float progress) {
        PlayTimeNetwork.CinematicKeyframeEntry from = keyframes.get(segment);
        PlayTimeNetwork.CinematicKeyframeEntry to = keyframes.get(segment + 1);
        double start = effectiveFov(from);
        double end = effectiveFov(to);
        double previous = segment > 0 && !keyframes.get(segment - 1).cut()
                ? effectiveFov(keyframes.get(segment - 1)) : start;
        double next = segment + 1 < keyframes.size() - 1 && !keyframes.get(segment + 1).cut()
                ? effectiveFov(keyframes.get(segment + 2)) : end;
        return class_3532.method_15363((float) sampleCurvedScalar(segment, progress, previous, start, end, next),
                20.0F, 110.0F);
    }

    /**
     * A positive keyframe fov goes through method_15363 with 20 and 110. Without one, 70 is used
     * during a session; otherwise the value from method_41808 is used, or 70 if reading it throws
     * a RuntimeException.
     */
    private static float effectiveFov(PlayTimeNetwork.CinematicKeyframeEntry keyframe) {
        if (keyframe.fov() > 0.0F) {
            return class_3532.method_15363(keyframe.fov(), 20.0F, 110.0F);
        }
        if (sessionId != 0L) {
            return 70.0F;
        }
        try {
            return class_310.method_1551().field_1690.method_41808().method_41753().floatValue();
        } catch (RuntimeException ignored) {
            return 70.0F;
        }
    }

    /**
     * Scalar form of the position curve, with the same duration-weighted tangents. Example with no
     * continuous neighbours, start 0 and end 10: both tangents are 10, and at t = 0.5 the result
     * is 0 × 0.5 + 10 × 0.125 + 10 × 0.5 + 10 × (−0.125) = 5.
     */
    private static double sampleCurvedScalar(int segment, float progress, double previous,
                                             double start, double end, double next) {
        PlayTimeNetwork.CinematicKeyframeEntry from = keyframes.get(segment);
        double currentTicks = segmentTicks(from);
        boolean continuousFromPrevious = segment > 0 && !keyframes.get(segment - 1).cut();
        boolean continuousToNext = segment + 1 < keyframes.size() - 1
                && !keyframes.get(segment + 1).cut();
        double startTangent = continuousFromPrevious
                ? (end - previous) * currentTicks
                        / (segmentTicks(keyframes.get(segment - 1)) + currentTicks)
                : end - start;
        double endTangent = continuousToNext
                ? (next - start) * currentTicks
                        / (currentTicks + segmentTicks(keyframes.get(segment + 1)))
                : end - start;
        double t = class_3532.method_15363(progress, 0.0F, 1.0F);
        return start * hermiteStartWeight(t)
                + startTangent * hermiteStartTangentWeight(t)
                + end * hermiteEndWeight(t)
                + endTangent * hermiteEndTangentWeight(t);
    }

    /**
     * Cubic Hermite basis. At t = 0.5 the four weights are 0.5, 0.125, 0.5 and −0.125.
     */
    private static double hermiteStartWeight(double t) {
        return 2.0D * t * t * t - 3.0D * t * t + 1.0D;
    }

    private static double hermiteStartTangentWeight(double t) {
        return t * t * t - 2.0D * t * t + t;
    }

    private static double hermiteEndWeight(double t) {
        return -2.0D * t * t * t + 3.0D * t * t;
    }

    private static double hermiteEndTangentWeight(double t) {
        return t * t * t - t * t;
    }

    private static double lerp(double from, double to, float t) {
        return from + (to - from) * t;
    }

    /**
     * Runs at most once per return. The fade state is refreshed first, then the current frame is
     * frozen. Chunks count as ready at once only if no cover was reported, no local view was
     * covered, nothing was streamed, and no server chunk preload is in flight (local runs skip
     * that last test). Otherwise tickTransitions waits for chunk recovery or its 30 s limit.
     */
    private static void beginReturnTransition() {
        if (returnToGamePending) {
            return;
        }
        long now = System.nanoTime();
        currentFadeAlpha(0.0F);
        transitionCamera = currentCameraFrame(0.0F);
        returnToGamePending = true;
        returnChunksReady = !coverReported && !localViewCovered
                && lastStreamedChunkX == Integer.MIN_VALUE && (localPlayback || !preloadingChunks);
        if (returnChunksReady) {
            preloadingChunks = false;
            chunkRenderRecovery = false;
        }
        returnStartedAt = now;
        FADE.cover(now);
        forceCleanHud();
    }

    /**
     * Two jobs. First, once the preparation fade has fully covered, reply 6 is sent once per cover
     * and a local run starts streaming with forced camera options. Second, a pending return is
     * advanced. currentFadeAlpha is called for its state updates, and its result is ignored.
     */
    private static void tickTransitions() {
        long now = System.nanoTime();
        currentFadeAlpha(0.0F);
        if (preparingFullscreen && FADE.covered(now)) {
            if (sessionId != 0L && !coverReported) {
                coverReported = true;
                PlayTimeNetwork.sendCinematicSessionReply(sessionId,
                        6, 0L, 0L);
            }
            if (localPlayback && !localViewCovered) {
                localViewCovered = true;
                localPreloadReceived = false;
                chunkRenderRecovery = false;
                chunkRenderReadySent = false;
                beginCinematicChunkStreaming();
                forceCinematicCameraType();
                forceStableCameraOptions();
            }
        }
        if (!returnToGamePending) {
            return;
        }

        // Once covered, the frozen camera is dropped and options are restored behind the black
        // screen, where the jump is not seen.
        if (FADE.covered(now) && transitionCamera != null) {
            transitionCamera = null;
            restoreCameraType();
            restoreStableCameraOptions();
        }

        // After 30 s the return stops waiting on chunks and restores render distance with a
        // rebuild.
        if (now - returnStartedAt >= 30_000_000_000L) {
            preloadingChunks = false;
            chunkRenderRecovery = false;
            chunkRecoveryBeganAt = 0L;
            returnChunksReady = true;
            restoreCinematicRenderDistance(true);
        }

        // The reveal starts only while still covered, so a return never reveals partway through
        // its cover.
        if (returnChunksReady && !preloadingChunks && FADE.covered(now)) {
            returnToGamePending = false;
            preparingFullscreen = false;
            coverReported = false;
            FADE.reveal(now);
        }
    }

    /**
     * Chooses the fade direction from the state, then returns the alpha. It covers while
     * returning, preloading, or preparing full screen before a start. In full playback it reveals
     * at revealStartNanos and covers again 450 ms before the end: 200 ticks gives coverAt = start
     * + 10 s − 0.45 s = start + 9.55 s. It also clears preparingFullscreen once the reveal time
     * has passed.
     */
    private static float currentFadeAlpha(float partialTick) {
        long now = System.nanoTime();
        if (returnToGamePending || preloadingChunks
                || preparingFullscreen && (!playing || awaitingServerStart)) {
            FADE.cover(now);
        } else if (playing && !previewOnly && !awaitingServerStart && cinematicStartNanos != 0L) {
            long revealAt = revealStartNanos;
            long coverAt = cinematicStartNanos
                    + getTotalCinematicTicks() * 50_000_000L - 450_000_000L;
            if (now - coverAt >= 0L) {
                FADE.cover(coverAt);
            } else if (now - revealAt >= 0L) {
                preparingFullscreen = false;
                FADE.reveal(revealAt);
            }
        } else if (!preparingFullscreen) {
            FADE.reveal(now);
        }
        return FADE.alpha(now);
    }

    /**
     * Fills the whole screen with black at alpha × 255; 0.5 gives Math.round(127.5) = 128.
     */
    private static void renderBlackGradient(class_332 guiGraphics, int screenWidth, int screenHeight, float alpha) {
        guiGraphics.method_25294(0, 0, screenWidth, screenHeight, alphaColor(Math.round(alpha * 255.0F)));
    }

    /**
     * The alpha goes through method_15340 with 0 and 255 and is shifted into the top byte, leaving
     * red, green and blue at zero.
     */
    private static int alphaColor(int alpha) {
        return class_3532.method_15340(alpha, 0, 255) << 24;
    }

    /**
     * At 50 ms per tick the value is negative during the 0.65 s lead, for example −13 at the
     * moment of the 650 ms offset. It is 0 while waiting or unscheduled.
     */
    private static float currentCinematicElapsedTicks(float partialTick) {
        if (awaitingServerStart || cinematicStartNanos == 0L) {
            return 0.0F;
        }
        return (System.nanoTime() - cinematicStartNanos) / 50_000_000.0F;
    }

    /**
     * Resetting the sentinels makes the next update always send a center.
     */
    private static void beginCinematicChunkStreaming() {
        lastStreamedChunkX = Integer.MIN_VALUE;
        lastStreamedChunkZ = Integer.MIN_VALUE;
        forceCinematicRenderDistance();
        updateCinematicChunkCenter();
    }

    /**
     * A center is sent only when the camera's chunk changes. Without a frame, the first keyframe's
     * position is used. The >> 4 shift groups floored coordinates into chunks of 16 as the code
     * names them.
     */
    private static void updateCinematicChunkCenter() {
        class_310 minecraft = class_310.method_1551();
        if (!playing || previewOnly || localPlayback && !localViewCovered
                || minecraft.field_1687 == null || minecraft.field_1724 == null || keyframes.isEmpty()) {
            return;
        }

        CameraFrame frame = currentCameraFrame(0.0F);
        double cameraX = frame == null ? keyframes.get(0).x() : frame.x();
        double cameraZ = frame == null ? keyframes.get(0).z() : frame.z();
        int chunkX = class_3532.method_15357(cameraX) >> 4;
        int chunkZ = class_3532.method_15357(cameraZ) >> 4;
        if (chunkX == lastStreamedChunkX && chunkZ == lastStreamedChunkZ) {
            return;
        }

        lastStreamedChunkX = chunkX;
        lastStreamedChunkZ = chunkZ;
        PlayTimeNetwork.sendCinematicChunkCenter(chunkX, chunkZ, true);
    }

    /**
     * Hands streaming back by sending the player's own chunk with false, then clears the sentinels
     * that beginReturnTransition reads.
     */
    private static void endCinematicChunkStreaming() {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1724 != null) {
            class_1923 playerChunk = minecraft.field_1724.method_31476();
            PlayTimeNetwork.sendCinematicChunkCenter(playerChunk.field_9181, playerChunk.field_9180, false);
        }
        lastStreamedChunkX = Integer.MIN_VALUE;
        lastStreamedChunkZ = Integer.MIN_VALUE;
    }

    /**
     * The saved distance is kept from the first call. The forced value is the saved one bounded to
     * 2..12, so 16 becomes 12 and 8 stays 8. method_3279 runs only when the value really changes
     * and a world exists.
     */
    private static void forceCinematicRenderDistance() {
        class_310 minecraft = class_310.method_1551();
        if (previousRenderDistance == null) {
            previousRenderDistance = minecraft.field_1690.method_42503().method_41753();
        }

        int distance = Math.max(2, Math.min(previousRenderDistance.intValue(), 12));
        if (minecraft.field_1690.method_42503().method_41753().intValue() != distance) {
            minecraft.field_1690.method_42503().method_41748(distance);
            if (minecraft.field_1687 != null) {
                minecraft.field_1769.method_3279();
            }
        }
    }

    /**
     * Does nothing unless a value was saved. The renderer rebuild is optional because an
     * end-of-preload notice restores the distance without one.
     */
    private static void restoreCinematicRenderDistance(boolean rebuildRenderer) {
        if (previousRenderDistance == null) {
            return;
        }

        class_310 minecraft = class_310.method_1551();
        minecraft.field_1690.method_42503().method_41748(previousRenderDistance);
        previousRenderDistance = null;

        if (rebuildRenderer && minecraft.field_1687 != null) {
            minecraft.field_1769.method_3279();
        }
    }

    /**
     * Timeline length: the sum of the segment ticks, extended to cover the last cue. Titles and
     * subtitles count their duration rounded up to ticks, and other cues count 1 tick. The minimum
     * is 20. Segments of 80 and 120 with a title of value 0 at tick 190 give max(200, 190 + 60) =
     * 250.
     */
    private static int getTotalCinematicTicks() {
        int total = 0;
        for (int i = 0; i < keyframes.size() - 1; i++) {
            total += segmentTicks(keyframes.get(i));
        }
        for (PlayTimeNetwork.CinematicCueEntry cue : cues) {
            CinematicDirectorData.CueType type = CinematicDirectorData.CueType.byId(cue.type());
            int duration = type == CinematicDirectorData.CueType.TITLE
                    || type == CinematicDirectorData.CueType.SUBTITLE
                    ? (int) Math.ceil(cueDurationNanos(cue) / 50_000_000D) : 1;
            total = Math.max(total, cue.atTick() + duration);
        }
        return Math.max(20, total);
    }

    /**
     * A cut lasts 1 tick. Other segments last durationSeconds × 20 with a minimum of 20, so 0 or 1
     * s gives 20 and 4 s gives 80.
     */
    private static int segmentTicks(PlayTimeNetwork.CinematicKeyframeEntry keyframe) {
        if (keyframe.cut()) {
            return 1;
        }
        return Math.max(20, Math.max(1, keyframe.durationSeconds()) * 20);
    }

    /**
     * If field_26665 is already set, nothing is saved, so restoreCameraType later leaves the
     * player's choice alone.
     */
    private static void forceCinematicCameraType() {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1690.method_31044() == class_5498.field_26665) {
            return;
        }

        if (previousCameraType == null) {
            previousCameraType = minecraft.field_1690.method_31044();
        }
        minecraft.field_1690.method_31043(class_5498.field_26665);
    }

    private static void restoreCameraType() {
        if (previousCameraType == null) {
            return;
        }

        class_310 minecraft = class_310.method_1551();
        minecraft.field_1690.method_31043(previousCameraType);
        previousCameraType = null;
    }

    /**
     * Both values are saved only on the first call; method_42448 is then switched off and
     * method_42454 set to 0.
     */
    private static void forceStableCameraOptions() {
        class_310 minecraft = class_310.method_1551();
        if (previousBobView == null) {
            previousBobView = minecraft.field_1690.method_42448().method_41753();
        }
        if (previousFovEffectScale == null) {
            previousFovEffectScale = minecraft.field_1690.method_42454().method_41753();
        }

        if (minecraft.field_1690.method_42448().method_41753()) {
            minecraft.field_1690.method_42448().method_41748(false);
        }
        if (minecraft.field_1690.method_42454().method_41753() > 0.0D) {
            minecraft.field_1690.method_42454().method_41748(0.0D);
        }
    }

    private static void restoreStableCameraOptions() {
        class_310 minecraft = class_310.method_1551();
        if (previousBobView != null) {
            minecraft.field_1690.method_42448().method_41748(previousBobView);
            previousBobView = null;
        }
        if (previousFovEffectScale != null) {
            minecraft.field_1690.method_42454().method_41748(previousFovEffectScale);
            previousFovEffectScale = null;
        }
    }

    /**
     * Saves field_1842 only on the first call, so repeated calls keep the player's original value.
     */
    private static void forceCleanHud() {
        class_310 minecraft = class_310.method_1551();
        if (previousHideGui == null) {
            previousHideGui = minecraft.field_1690.field_1842;
        }
        minecraft.field_1690.field_1842 = true;
    }

    /**
     * Does nothing while any cinematic view is active, so callers may call it freely; the saved
     * value is cleared once written back.
     */
    public static void restoreHud() {
        if (previousHideGui == null || isCinematicViewActive()) {
            return;
        }

        class_310 minecraft = class_310.method_1551();
        minecraft.field_1690.field_1842 = previousHideGui.booleanValue();
        previousHideGui = null;
    }

    /**
     * Camera sample shared by playback, transitions and live frames; the renderers read roll and
     * fov from it along with position and angles.
     */
    public record CameraFrame(double x, double y, double z, float yaw, float pitch, float roll, float fov) {
    }

    /**
     * Zero-based segment index, and speed in the units shown on the rehearsal panel.
     */
    private record SegmentInfo(int segment, double speed) {
    }

    public static class_2561 keyHint() {
        return CINEMA_MENU_KEY.method_16007();
    }
}
