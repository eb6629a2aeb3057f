/*
 * Keeps the client side of a live camera broadcast in static state shared by every method.
 * syncState takes the server's view of who is live, which camera is active and whether this player
 * watches, and starts fade transitions that updateTransition moves forward each time a getter or
 * render call asks for state. Camera poses come in through acceptPose and are smoothed per camera
 * by PoseTrack, while tick sends the local player's own pose when they are camera staff. Preview
 * images go out through captureProductionPreview and come in through acceptPreview. Both pass
 * through one worker thread and come back to the client's own executor to install textures.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_9799;
import net.minecraft.class_9801;

import org.joml.Matrix4f;

public final class LiveCameraClient {

    /**
     * syncState treats an incoming camera id equal to this value as no camera at all and stores
     * null instead.
     */
    private static final UUID EMPTY_UUID = new UUID(0L, 0L);
    /**
     * Full length of every fade, 1.4 s. SWITCH and STOP swap state at the halfway mark, 0.7 s,
     * when the screen is fully dark.
     */
    private static final long TRANSITION_NANOS = 1_400_000_000L;
    /**
     * Bounds for how long PoseTrack blends between two received poses, 35 ms to 130 ms, taken from
     * the gap between packets.
     */
    private static final long MIN_INTERPOLATION_NANOS = 35_000_000L;
    private static final long MAX_INTERPOLATION_NANOS = 130_000_000L;
    /**
     * Preview textures are 320x180, a 16:9 frame. Both local and remote previews are drawn from
     * this full source rectangle.
     */
    private static final int PREVIEW_WIDTH = 320;
    private static final int PREVIEW_HEIGHT = 180;
    /**
     * At most one local capture every 250 ms, about four preview frames a second.
     */
    private static final long PREVIEW_UPLOAD_INTERVAL_NANOS = 250_000_000L;
    /**
     * 256 KiB limit, used both for outgoing PNG uploads and for incoming frames in acceptPreview.
     */
    private static final int MAX_PREVIEW_BYTES = 256 * 1024;
    /**
     * A single daemon thread, so encoding and decoding run one at a time, in order, and never keep
     * the JVM alive.
     */
    private static final ExecutorService PREVIEW_WORKER =
            Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "TwooUtils-LivePreview");
                thread.setDaemon(true);
                return thread;
            });
    /**
     * True from the moment a capture is taken until the main-thread install finishes or a failure
     * resets it, so only one capture is in flight.
     */
    private static final AtomicBoolean PREVIEW_ENCODING = new AtomicBoolean();
    /**
     * True while a decodePendingPreviews task is queued or running, so acceptPreview schedules at
     * most one at a time.
     */
    private static final AtomicBoolean PREVIEW_DECODING = new AtomicBoolean();
    /**
     * One pose track per camera id, created on first pose and emptied only by clear().
     */
    private static final Map<UUID, PoseTrack> POSES = new HashMap<>();

    /**
     * live, cameraStaff and bypassed mirror the last syncState. targetViewer is what the server
     * asked for, and viewerActive follows it only once transitions allow.
     */
    private static boolean live;
    private static boolean viewerActive;
    private static boolean targetViewer;
    private static boolean cameraStaff;
    private static boolean bypassed;
    /**
     * activeCamera is the server's on-air camera. displayedCamera is the one the audience view
     * shows, and pendingCamera waits for a SWITCH midpoint.
     */
    private static UUID activeCamera;
    private static UUID displayedCamera;
    private static UUID pendingCamera;
    private static String activeCameraName = "Sin camara";
    private static List<PlayTimeNetwork.LiveCameraRigEntry> cameras = List.of();
    private static Transition transition = Transition.NONE;
    private static long transitionStartedAt;
    private static boolean midpointApplied;
    /**
     * Starts at Long.MIN_VALUE so the first tick never matches a game time and always sends a
     * pose.
     */
    private static long lastPoseSentTick = Long.MIN_VALUE;
    private static class_1043 localPreviewTexture;
    private static class_2960 localPreviewLocation;
    private static boolean previewReady;
    private static long lastPreviewUploadAt;
    /**
     * Single latest-frame slot written by acceptPose's caller thread and drained by the worker.
     * Older frames are overwritten, not queued.
     */
    private static volatile PreviewFrame pendingRemotePreview;
    private static class_1043 remotePreviewTexture;
    private static class_2960 remotePreviewLocation;
    private static UUID remotePreviewCamera;
    private static boolean remotePreviewReady;

    private LiveCameraClient() {
    }

    /**
     * Applies a server snapshot, then picks at most one transition. Turning the viewer on gives
     * START, a new camera while watching gives SWITCH, and turning off gives STOP once. A late
     * camera id while already watching is just filled in. The switch itself waits for
     * updateTransition's midpoint.
     */
    public static void syncState(boolean newLive, boolean viewer, boolean newCameraStaff, boolean newBypassed,
                                 UUID newActiveCamera, String newActiveCameraName,
                                 List<PlayTimeNetwork.LiveCameraRigEntry> newCameras) {
        UUID normalizedCamera = EMPTY_UUID.equals(newActiveCamera) ? null : newActiveCamera;
        // A switch to no camera does not count as a change, so the current displayed camera stays
        // until a real id arrives.
        boolean cameraChanged = normalizedCamera != null && !normalizedCamera.equals(activeCamera);
        live = newLive;
        cameraStaff = newCameraStaff;
        bypassed = newBypassed;
        activeCamera = normalizedCamera;
        activeCameraName = newActiveCameraName == null || newActiveCameraName.isBlank()
                ? "Sin camara"
                : newActiveCameraName;
        // Copied so later changes to the caller's list cannot alter what renderWorldRigs iterates.
        cameras = List.copyOf(newCameras);
        targetViewer = viewer;

        // Drops the remote frame of the old camera so it is not shown under the new one's name.
        if (cameraChanged || !newLive) {
            remotePreviewReady = false;
            remotePreviewCamera = normalizedCamera;
        }

        if (viewer && !viewerActive) {
            displayedCamera = normalizedCamera;
            pendingCamera = null;
            viewerActive = true;
            beginTransition(Transition.START);
        } else if (viewer && viewerActive && cameraChanged) {
            pendingCamera = normalizedCamera;
            beginTransition(Transition.SWITCH);
        } else if (!viewer && viewerActive && transition != Transition.STOP) {
            beginTransition(Transition.STOP);
        } else if (viewer && viewerActive && displayedCamera == null) {
            displayedCamera = normalizedCamera;
        }
        if (!newLive) {
            previewReady = false;
        }
    }

    /**
     * Builds a pose with the fov held to the 30 to 110 range and hands it to that camera's track,
     * which ignores stale sequences.
     */
    public static void acceptPose(UUID cameraId, long sequence, String dimension,
                                  double x, double y, double z, float yaw, float pitch, float fov) {
        Pose pose = new Pose(sequence, dimension, x, y, z, yaw, pitch,
                class_3532.method_15363(fov, 30.0F, 110.0F));
        POSES.computeIfAbsent(cameraId, ignored -> new PoseTrack()).accept(pose);
    }

    public static void acceptPreview(UUID cameraId, byte[] frame) {
        // Because && binds tighter than ||, the first test rejects only when the player is neither
        // camera staff nor watching. Frames for any camera other than the active one are also
        // rejected.
        if (!cameraStaff && !viewerActive || !live || cameraId == null || frame == null
                || frame.length == 0 || frame.length > MAX_PREVIEW_BYTES
                || !cameraId.equals(activeCamera)) {
            return;
        }
        synchronized (LiveCameraClient.class) {
            // The bytes are cloned so the caller may reuse its buffer. The lock pairs with the
            // read-and-clear in decodePendingPreviews.
            pendingRemotePreview = new PreviewFrame(cameraId, frame.clone());
        }
        if (PREVIEW_DECODING.compareAndSet(false, true)) {
            PREVIEW_WORKER.execute(LiveCameraClient::decodePendingPreviews);
        }
    }

    /**
     * Advances any fade for every player, then, for camera staff only, sends the eye position,
     * rotation and fov once per game time value. A second call in the same game tick returns at
     * the equality check.
     */
    public static void tick() {
        updateTransition();
        class_310 client = class_310.method_1551();
        if (!cameraStaff || client.field_1724 == null || client.field_1687 == null) {
            return;
        }
        long gameTime = client.field_1687.method_8510();
        if (lastPoseSentTick == gameTime) {
            return;
        }
        lastPoseSentTick = gameTime;
        class_243 eye = client.field_1724.method_5836(1.0F);
        float fov = client.field_1690.method_41808().method_41753().floatValue();
        PlayTimeNetwork.sendLiveCameraPoseUpdate(
                eye.field_1352, eye.field_1351, eye.field_1350,
                client.field_1724.method_36454(), client.field_1724.method_36455(), fov);
    }

    /**
     * Gives the audience camera the smoothed pose of the displayed camera, or null when not
     * watching, when no pose has arrived, or when the pose's dimension string differs from the
     * current one. A null result is the case that requiresRemotePreview covers with the streamed
     * image.
     */
    public static CameraFrame currentCameraFrame(float partialTick) {
        updateTransition();
        if (!viewerActive || displayedCamera == null) {
            return null;
        }
        PoseTrack track = POSES.get(displayedCamera);
        Pose pose = track == null ? null : track.sample();
        class_310 client = class_310.method_1551();
        if (pose == null || client.field_1687 == null
                || !client.field_1687.method_27983().method_29177().toString().equals(pose.dimension)) {
            return null;
        }
        return new CameraFrame(pose.x, pose.y, pose.z, pose.yaw, pose.pitch, pose.fov);
    }

    public static boolean isAudienceViewActive() {
        updateTransition();
        return viewerActive;
    }

    public static boolean shouldSuppressCameraEffects() {
        return isAudienceViewActive();
    }

    public static boolean isCameraStaff() {
        return cameraStaff;
    }

    /**
     * An overlay is needed for staff, during any fade, or when the audience must see the remote
     * image instead of a local pose.
     */
    public static boolean hasOverlay() {
        updateTransition();
        return cameraStaff || transition != Transition.NONE || requiresRemotePreview();
    }

    /**
     * Draws in layers: the remote audience feed first, then a black fade on top, then the staff
     * card above both. A fade of 0.5 becomes alpha 128, so the fill color is 0x80000000.
     */
    public static void renderOverlay(class_332 ctx) {
        updateTransition();
        class_310 client = class_310.method_1551();
        int width = client.method_22683().method_4486();
        int height = client.method_22683().method_4502();
        if (requiresRemotePreview()) {
            renderRemoteAudienceFeed(ctx, width, height);
        }
        float fade = transitionAlpha();
        if (fade > 0.001f) {
            int alpha = class_3532.method_15340(Math.round(fade * 255.0f), 0, 255);
            ctx.method_25294(0, 0, width, height, alpha << 24);
        }
        if (cameraStaff) {
            renderStaffStatus(ctx, width, height);
        }
    }

    /**
     * Captures only for staff who are live and are themselves the active camera. Any other state
     * clears previewReady so the staff card stops showing a stale local frame.
     */
    public static void captureProductionPreview(float partialTick, long nanoTime) {
        class_310 client = class_310.method_1551();
        if (!cameraStaff || !live || client.field_1687 == null || client.field_1724 == null) {
            previewReady = false;
            return;
        }
        boolean onAir = activeCamera != null && activeCamera.equals(client.field_1724.method_5667());
        if (!onAir) {
            previewReady = false;
            return;
        }
        class_276 main = client.method_1522();
        if (main.method_30277() <= 0) {
            previewReady = false;
            return;
        }
        queuePreviewUpload(main);
    }

    /**
     * Draws a wireframe for every other camera with a pose in the current dimension, in one buffer
     * drawn once at the end. The matrix is translated by the negated view position so vertices can
     * use world coordinates.
     */
    public static void renderWorldRigs(class_4587 matrices, class_243 cameraPos) {
        class_310 client = class_310.method_1551();
        if (!cameraStaff || client.field_1687 == null || client.field_1724 == null || cameras.isEmpty()) {
            return;
        }
        UUID self = client.field_1724.method_5667();
        matrices.method_22903();
        matrices.method_22904(-cameraPos.field_1352, -cameraPos.field_1351, -cameraPos.field_1350);
        Matrix4f matrix = matrices.method_23760().method_23761();
        class_1921 renderLayer = class_1921.method_23594();
        try (class_9799 allocation = new class_9799(
                Math.max(512, renderLayer.method_23031().method_1362() * cameras.size() * 22))) {
            class_287 buffer = new class_287(allocation, renderLayer.method_23033(), renderLayer.method_23031());
            for (PlayTimeNetwork.LiveCameraRigEntry camera : cameras) {
                if (camera.playerId().equals(self)) {
                    continue;
                }
                PoseTrack track = POSES.get(camera.playerId());
                Pose pose = track == null ? null : track.sample();
                if (pose == null || !client.field_1687.method_27983().method_29177().toString()
                        .equals(pose.dimension)) {
                    continue;
                }
                drawRig(buffer, matrix, pose, camera.onAir());
            }
            class_9801 meshData = buffer.method_60794();
            if (meshData != null) {
                renderLayer.method_60895(meshData);
            }
        }
        matrices.method_22909();
    }

    /**
     * Resets all state to the not-live default and unregisters both preview textures. Needed
     * before joining another session so textures and poses are not carried over.
     */
    public static void clear() {
        live = false;
        viewerActive = false;
        targetViewer = false;
        cameraStaff = false;
        bypassed = false;
        activeCamera = null;
        displayedCamera = null;
        pendingCamera = null;
        cameras = List.of();
        POSES.clear();
        transition = Transition.NONE;
        previewReady = false;
        remotePreviewReady = false;
        remotePreviewCamera = null;
        pendingRemotePreview = null;
        lastPreviewUploadAt = 0L;
        releaseLocalPreview();
        if (remotePreviewLocation != null) {
            class_310.method_1551().method_1531().method_4615(remotePreviewLocation);
            remotePreviewLocation = null;
            remotePreviewTexture = null;
        }
    }

    /**
     * Restarts the clock and re-arms the midpoint step. A new transition replaces any running one,
     * even mid-fade.
     */
    private static void beginTransition(Transition next) {
        transition = next;
        transitionStartedAt = System.nanoTime();
        midpointApplied = false;
    }

    /**
     * Moves the fade along lazily. At 0.7 s a SWITCH shows the pending camera, and a STOP ends the
     * view unless the viewer was requested again meanwhile. At 1.4 s a START whose request was
     * withdrawn also ends the view, and the state returns to NONE.
     */
    private static void updateTransition() {
        if (transition == Transition.NONE) {
            return;
        }
        long elapsed = System.nanoTime() - transitionStartedAt;
        // At the fully faded midpoint, swap the shown camera or leave the audience view
        if ((transition == Transition.SWITCH || transition == Transition.STOP)
                && !midpointApplied && elapsed >= 700_000_000L) {
            midpointApplied = true;
            if (transition == Transition.SWITCH) {
                displayedCamera = pendingCamera;
                pendingCamera = null;
            } else if (!targetViewer) {
                viewerActive = false;
                displayedCamera = null;
            }
        }
        if (elapsed >= TRANSITION_NANOS) {
            if (transition == Transition.START && !targetViewer) {
                viewerActive = false;
                displayedCamera = null;
            }
            transition = Transition.NONE;
            midpointApplied = false;
        }
    }

    /**
     * START goes from black to clear over the whole 1.4 s. SWITCH and STOP darken to full black at
     * the middle and clear again. At progress 0.25 the alpha is smootherStep(0.5) = 0.5, and at
     * 0.75 it is 1 - 0.5 = 0.5.
     */
    private static float transitionAlpha() {
        if (transition == Transition.NONE) {
            return 0.0F;
        }
        float progress = class_3532.method_15363(
                (System.nanoTime() - transitionStartedAt) / (float) TRANSITION_NANOS, 0.0F, 1.0F);
        if (transition == Transition.START) {
            return 1.0F - smootherStep(progress);
        }
        if (progress < 0.5F) {
            return smootherStep(progress * 2.0F);
        }
        return 1.0F - smootherStep((progress - 0.5F) * 2.0F);
    }

    /**
     * Draws a 174x38 status card 10 px from the top-right corner, then a 16:9 preview box in the
     * bottom-right. Its width is a quarter of the screen held to 130..220, so a 1280 px screen
     * gives 220x124. The local capture is used when on air, the remote frame when it belongs to
     * the active camera, and otherwise a placeholder text.
     */
    private static void renderStaffStatus(class_332 ctx, int screenWidth, int screenHeight) {
        class_310 client = class_310.method_1551();
        boolean onAir = client.field_1724 != null && live && activeCamera != null
                && activeCamera.equals(client.field_1724.method_5667());
        int cardWidth = 174;
        int cardHeight = 38;
        int x = screenWidth - cardWidth - 10;
        int y = 10;
        int accent = onAir ? 0xFFFF4D5E : 0xFF8E8E98;
        ctx.method_25294(x + 2, y + 2, x + cardWidth + 2, y + cardHeight + 2, 0x99000000);
        ctx.method_25294(x, y, x + cardWidth, y + cardHeight, 0xE5121010);
        ctx.method_25294(x, y, x + 4, y + cardHeight, 0xFFFFD54A);
        ctx.method_25294(x + 12, y + 10, x + 18, y + 16, accent);
        ctx.method_51433(client.field_1772, onAir ? "LIVE" : "STANDBY",
                x + 24, y + 9, onAir ? 0xFFFF7B88 : 0xFFD0D0D6, false);
        ctx.method_51433(client.field_1772, trim(activeCameraName, 22),
                x + 12, y + 24, 0xFFFFE9A6, false);

        int previewWidth = Math.min(220, Math.max(130, screenWidth / 4));
        int previewHeight = Math.round(previewWidth * 9.0f / 16.0f);
        int previewX = screenWidth - previewWidth - 10;
        int previewY = screenHeight - previewHeight - 12;
        ctx.method_25294(previewX + 3, previewY + 3, previewX + previewWidth + 3, previewY + previewHeight + 3,
                0x99000000);
        ctx.method_25294(previewX - 2, previewY - 2, previewX + previewWidth + 2, previewY + previewHeight + 2,
                0xFFFFD54A);
        ctx.method_25294(previewX, previewY, previewX + previewWidth, previewY + previewHeight, 0xFF08090C);

        if (onAir && previewReady && localPreviewLocation != null) {
            drawPreviewTexture(ctx, previewX, previewY, previewWidth, previewHeight);
        } else if (live && remotePreviewReady && remotePreviewTexture != null
                && activeCamera != null && activeCamera.equals(remotePreviewCamera)) {
            drawRemotePreviewTexture(ctx, previewX, previewY, previewWidth, previewHeight);
        } else {
            String noSignal = live ? "SINCRONIZANDO PREVIEW" : "LIVE DESCONECTADO";
            ctx.method_25300(client.field_1772, noSignal,
                    previewX + previewWidth / 2, previewY + previewHeight / 2 - 5,
                    live ? 0xFFFFD54A : 0xFF9A9AA2);
            if (live) {
                ctx.method_25300(client.field_1772, trim(activeCameraName, 24),
                        previewX + previewWidth / 2, previewY + previewHeight / 2 + 9, 0xFFD8D8DE);
            }
        }

        String label = onAir ? "ON AIR" : "PREVIEW";
        int dot = onAir ? 0xFFFF3348 : 0xFF777780;
        ctx.method_25294(previewX + 8, previewY + 8, previewX + 14, previewY + 14, dot);
        ctx.method_51433(client.field_1772, label, previewX + 19, previewY + 7,
                onAir ? 0xFFFF7B88 : 0xFFE3E3E8, false);
    }

    /**
     * Stretches the whole 320x180 local texture into the given box, whatever its size.
     */
    private static void drawPreviewTexture(class_332 ctx, int x, int y, int width, int height) {
        ctx.method_25293(localPreviewLocation,
                x, y, width, height, 0.0F, 0.0F, PREVIEW_WIDTH, PREVIEW_HEIGHT,
                PREVIEW_WIDTH, PREVIEW_HEIGHT);
    }

    private static void drawRemotePreviewTexture(class_332 ctx, int x, int y, int width, int height) {
        ctx.method_25293(remotePreviewLocation,
                x, y, width, height, 0.0F, 0.0F, PREVIEW_WIDTH, PREVIEW_HEIGHT,
                PREVIEW_WIDTH, PREVIEW_HEIGHT);
    }

    /**
     * Captures only when 250 ms have passed and no capture is in flight. The timestamp is stored
     * before capturing, so a failed capture also waits for the next interval.
     */
    private static void queuePreviewUpload(class_276 source) {
        long now = System.nanoTime();
        if (now - lastPreviewUploadAt < PREVIEW_UPLOAD_INTERVAL_NANOS
                || !PREVIEW_ENCODING.compareAndSet(false, true)) {
            return;
        }
        lastPreviewUploadAt = now;
        try {
            class_1011 captured = class_318.method_1663(source);
            processCapturedPreview(captured);
        } catch (RuntimeException ignored) {
            PREVIEW_ENCODING.set(false);
        }
    }

    /**
     * Scaling and PNG encoding run on the worker. The result goes back to the client executor
     * because textures and network sends happen there, and state is checked again since it may
     * have changed meanwhile. The scaled image is either closed there or handed to
     * installLocalPreview, which then owns it.
     */
    private static void processCapturedPreview(class_1011 image) {
        PREVIEW_WORKER.execute(() -> {
            class_1011 scaled = null;
            try {
                scaled = resizePreview(image);
                byte[] encoded = encodePng(scaled);
                class_1011 completed = scaled;
                class_310.method_1551().execute(() -> {
                    class_310 client = class_310.method_1551();
                    if (!cameraStaff || !live || client.field_1687 == null || client.method_1562() == null) {
                        completed.close();
                        PREVIEW_ENCODING.set(false);
                        return;
                    }
                    installLocalPreview(completed);
                    // An empty array from encodePng means encoding failed, so only the local
                    // texture is updated and nothing is sent.
                    if (encoded.length > 0 && encoded.length <= MAX_PREVIEW_BYTES) {
                        PlayTimeNetwork.sendLiveCameraPreviewUpload(encoded);
                    }
                    PREVIEW_ENCODING.set(false);
                });
            } catch (RuntimeException ignored) {
                if (scaled != null) {
                    scaled.close();
                } else {
                    image.close();
                }
                PREVIEW_ENCODING.set(false);
            }
        });
    }

    /**
     * Crops the centered largest 16:9 region, scales it to 320x180 and always closes the source.
     * For 2560x1080 the computed height 1440 is too tall, so the crop becomes 1920x1080 at x 320.
     * For 1000x1000 it is 1000x563 at y 218.
     */
    private static class_1011 resizePreview(class_1011 source) {
        int sourceWidth = source.method_4307();
        int sourceHeight = source.method_4323();
        int cropWidth = sourceWidth;
        int cropHeight = Math.round(sourceWidth * 9.0f / 16.0f);
        if (cropHeight > sourceHeight) {
            cropHeight = sourceHeight;
            cropWidth = Math.round(sourceHeight * 16.0f / 9.0f);
        }
        int cropX = Math.max(0, (sourceWidth - cropWidth) / 2);
        int cropY = Math.max(0, (sourceHeight - cropHeight) / 2);
        class_1011 scaled = new class_1011(PREVIEW_WIDTH, PREVIEW_HEIGHT, false);
        try {
            source.method_4300(cropX, cropY, cropWidth, cropHeight, scaled);
            return scaled;
        } catch (RuntimeException ex) {
            scaled.close();
            throw ex;
        } finally {
            source.close();
        }
    }

    /**
     * Copies the pixels into an ARGB BufferedImage and writes a PNG. Any failure, including no PNG
     * writer, returns an empty array instead of throwing.
     */
    private static byte[] encodePng(class_1011 image) {
        try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            BufferedImage buffered = new BufferedImage(image.method_4307(), image.method_4323(),
                    BufferedImage.TYPE_INT_ARGB);
            buffered.setRGB(0, 0, image.method_4307(), image.method_4323(),
                    image.method_4322(), 0, image.method_4307());
            if (ImageIO.write(buffered, "png", output)) {
                return output.toByteArray();
            }
        } catch (Exception ignored) {
        }
        return new byte[0];
    }

    /**
     * Drains the single slot until it is empty, decoding each frame and posting the install to the
     * client executor. Undecodable frames are skipped.
     */
    private static void decodePendingPreviews() {
        try {
            while (true) {
                PreviewFrame pending;
                synchronized (LiveCameraClient.class) {
                    pending = pendingRemotePreview;
                    pendingRemotePreview = null;
                }
                if (pending == null) {
                    return;
                }
                try {
                    class_1011 image = class_1011.method_49277(pending.bytes);
                    class_310.method_1551().execute(
                            () -> installRemotePreview(pending.cameraId, image));
                } catch (Exception ignored) {
                }
            }
        } finally {
            // The flag is cleared before the slot is checked again. A frame stored after the last
            // empty read but before the reset would otherwise sit undecoded until another frame
            // arrived.
            PREVIEW_DECODING.set(false);
            if (pendingRemotePreview != null && PREVIEW_DECODING.compareAndSet(false, true)) {
                PREVIEW_WORKER.execute(LiveCameraClient::decodePendingPreviews);
            }
        }
    }

    /**
     * Runs on the client executor and takes ownership of the image. It closes the image if state
     * changed since decoding, else registers the texture once and then reuses it by uploading new
     * pixels.
     */
    private static void installRemotePreview(UUID cameraId, class_1011 image) {
        if ((!cameraStaff && !viewerActive) || !live || activeCamera == null
                || !activeCamera.equals(cameraId)) {
            image.close();
            return;
        }
        if (remotePreviewTexture == null) {
            remotePreviewTexture = new class_1043(image);
            remotePreviewLocation = class_2960.method_60655("twoutilsmod", "live_camera_preview_remote");
            class_310.method_1551().method_1531()
                    .method_4616(remotePreviewLocation, remotePreviewTexture);
        } else {
            remotePreviewTexture.method_4526(image);
            remotePreviewTexture.method_4524();
        }
        remotePreviewCamera = cameraId;
        remotePreviewReady = true;
    }

    /**
     * The streamed image replaces the 3D view only while watching a camera whose pose is missing
     * or in a different dimension than this client.
     */
    private static boolean requiresRemotePreview() {
        if (!viewerActive || displayedCamera == null) {
            return false;
        }
        class_310 client = class_310.method_1551();
        PoseTrack track = POSES.get(displayedCamera);
        Pose pose = track == null ? null : track.sample();
        return client.field_1687 == null || pose == null
                || !client.field_1687.method_27983().method_29177().toString().equals(pose.dimension);
    }

    /**
     * Fills the screen black, then draws the remote frame at the largest centered 16:9 size. A
     * 1920x1200 screen gives 1920x1080 at y 60. Without a matching frame it shows a waiting
     * message.
     */
    private static void renderRemoteAudienceFeed(class_332 ctx, int screenWidth, int screenHeight) {
        ctx.method_25294(0, 0, screenWidth, screenHeight, 0xFF000000);
        if (remotePreviewReady && remotePreviewTexture != null && activeCamera != null
                && activeCamera.equals(remotePreviewCamera)) {
            int width = screenWidth;
            int height = Math.round(width * 9.0f / 16.0f);
            if (height > screenHeight) {
                height = screenHeight;
                width = Math.round(height * 16.0f / 9.0f);
            }
            int x = (screenWidth - width) / 2;
            int y = (screenHeight - height) / 2;
            drawRemotePreviewTexture(ctx, x, y, width, height);
            return;
        }
        class_310 client = class_310.method_1551();
        ctx.method_25300(client.field_1772, "SINCRONIZANDO LIVE",
                screenWidth / 2, screenHeight / 2 - 4, 0xFFFFD54A);
    }

    /**
     * Same ownership rules as installRemotePreview, for the local capture. previewReady is what
     * renderStaffStatus checks before drawing it.
     */
    private static void installLocalPreview(class_1011 image) {
        if (!cameraStaff || !live) {
            image.close();
            return;
        }
        if (localPreviewTexture == null) {
            localPreviewTexture = new class_1043(image);
            localPreviewLocation = class_2960.method_60655("twoutilsmod", "live_camera_preview_local");
            class_310.method_1551().method_1531()
                    .method_4616(localPreviewLocation, localPreviewTexture);
        } else {
            localPreviewTexture.method_4526(image);
            localPreviewTexture.method_4524();
        }
        previewReady = true;
    }

    private static void releaseLocalPreview() {
        if (localPreviewLocation != null) {
            class_310.method_1551().method_1531().method_4615(localPreviewLocation);
            localPreviewLocation = null;
            localPreviewTexture = null;
        }
    }

    /**
     * Builds an open pyramid: the apex at the camera and a 2.1 by 1.24 rectangle 2.4 blocks ahead.
     * The four edges and the rectangle make 8 lines, plus a 3-axis cross 0.38 above the apex
     * colored by on-air state.
     */
    private static void drawRig(class_287 buffer, Matrix4f matrix, Pose pose, boolean onAir) {
        class_243 origin = new class_243(pose.x, pose.y, pose.z);
        class_243 forward = class_243.method_1030(pose.pitch, pose.yaw).method_1029();
        class_243 right = forward.method_1036(new class_243(0.0, 1.0, 0.0));
        // Looking straight up or down makes forward parallel to world up, so the cross product is
        // near zero and a fixed X axis is used instead of normalizing it.
        if (right.method_1027() < 0.0001) {
            right = new class_243(1.0, 0.0, 0.0);
        } else {
            right = right.method_1029();
        }
        class_243 up = right.method_1036(forward).method_1029();
        class_243 far = origin.method_1019(forward.method_1021(2.4));
        class_243 a = far.method_1019(right.method_1021(1.05)).method_1019(up.method_1021(0.62));
        class_243 b = far.method_1019(right.method_1021(-1.05)).method_1019(up.method_1021(0.62));
        class_243 c = far.method_1019(right.method_1021(-1.05)).method_1019(up.method_1021(-0.62));
        class_243 d = far.method_1019(right.method_1021(1.05)).method_1019(up.method_1021(-0.62));

        int yellowR = 255;
        int yellowG = 213;
        int yellowB = 74;
        line(buffer, matrix, origin, a, yellowR, yellowG, yellowB, 235);
        line(buffer, matrix, origin, b, yellowR, yellowG, yellowB, 235);
        line(buffer, matrix, origin, c, yellowR, yellowG, yellowB, 235);
        line(buffer, matrix, origin, d, yellowR, yellowG, yellowB, 235);
        line(buffer, matrix, a, b, yellowR, yellowG, yellowB, 235);
        line(buffer, matrix, b, c, yellowR, yellowG, yellowB, 235);
        line(buffer, matrix, c, d, yellowR, yellowG, yellowB, 235);
        line(buffer, matrix, d, a, yellowR, yellowG, yellowB, 235);

        class_243 indicator = origin.method_1019(up.method_1021(0.38));
        int r = onAir ? 255 : 118;
        int g = onAir ? 48 : 118;
        int bl = onAir ? 63 : 126;
        double size = 0.12;
        line(buffer, matrix, indicator.method_1031(-size, 0.0, 0.0), indicator.method_1031(size, 0.0, 0.0),
                r, g, bl, 255);
        line(buffer, matrix, indicator.method_1031(0.0, -size, 0.0), indicator.method_1031(0.0, size, 0.0),
                r, g, bl, 255);
        line(buffer, matrix, indicator.method_1031(0.0, 0.0, -size), indicator.method_1031(0.0, 0.0, size),
                r, g, bl, 255);
    }

    /**
     * Writes one line segment as two vertices, each carrying the color and the from-to direction
     * as its normal, the same on both ends.
     */
    private static void line(class_287 buffer, Matrix4f matrix, class_243 from, class_243 to,
                             int red, int green, int blue, int alpha) {
        float normalX = (float) (to.field_1352 - from.field_1352);
        float normalY = (float) (to.field_1351 - from.field_1351);
        float normalZ = (float) (to.field_1350 - from.field_1350);
        buffer.method_22918(matrix, (float) from.field_1352, (float) from.field_1351, (float) from.field_1350)
                .method_1336(red, green, blue, alpha).method_22914(normalX, normalY, normalZ);
        buffer.method_22918(matrix, (float) to.field_1352, (float) to.field_1351, (float) to.field_1350)
                .method_1336(red, green, blue, alpha).method_22914(normalX, normalY, normalZ);
    }

    /**
     * Evaluates 6t^5 - 15t^4 + 10t^3 on t held to 0..1: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with
     * flat starts and ends.
     */
    private static float smootherStep(float value) {
        float t = class_3532.method_15363(value, 0.0F, 1.0F);
        return t * t * t * (t * (t * 6.0F - 15.0F) + 10.0F);
    }

    /**
     * Cuts to max characters including the three dots. A 26-letter name with max 22 keeps 19
     * letters plus "...".
     */
    private static String trim(String value, int max) {
        return value.length() <= max ? value : value.substring(0, Math.max(0, max - 3)) + "...";
    }

    public record CameraFrame(double x, double y, double z, float yaw, float pitch, float fov) {
    }

    /**
     * sequence orders poses from one camera, and dimension is compared as a string with the
     * client's current one.
     */
    private record Pose(long sequence, String dimension, double x, double y, double z,
                        float yaw, float pitch, float fov) {
    }

    private record PreviewFrame(UUID cameraId, byte[] bytes) {
    }

    /**
     * Holds the last two poses of one camera and blends between them over a duration set by how
     * often packets arrive.
     */
    private static final class PoseTrack {
        private Pose previous;
        private Pose latest;
        private long interpolationStartedAt;
        /**
         * Used until a second packet gives a real interval.
         */
        private long interpolationDuration = 50_000_000L;
        private long lastReceivedAt;

        /**
         * Ignores duplicate or older sequences. The new start pose is the currently blended pose,
         * not the old target, so a packet mid-blend causes no jump. Packets 50 ms apart give a 50
         * ms blend, 200 ms gives 130 ms and 10 ms gives 35 ms.
         */
        private void accept(Pose pose) {
            if (latest != null && pose.sequence <= latest.sequence) {
                return;
            }
            long now = System.nanoTime();
            previous = latest == null ? pose : sampleAt(now);
            latest = pose;
            if (lastReceivedAt > 0L) {
                interpolationDuration = Math.max(
                        MIN_INTERPOLATION_NANOS,
                        Math.min(MAX_INTERPOLATION_NANOS, now - lastReceivedAt));
            }
            interpolationStartedAt = now;
            lastReceivedAt = now;
        }

        private Pose sample() {
            return sampleAt(System.nanoTime());
        }

        /**
         * Before any pose both fields are null and null is returned. After the first pose both
         * point to it, so the same pose comes back until a second one arrives.
         */
        private Pose sampleAt(long now) {
            if (latest == null || previous == null) {
                return latest;
            }
            float progress = class_3532.method_15363(
                    (float) (now - interpolationStartedAt) / interpolationDuration, 0.0F, 1.0F);
            float smooth = smootherStep(progress);
            return new Pose(
                    latest.sequence,
                    latest.dimension,
                    class_3532.method_16436(smooth, previous.x, latest.x),
                    class_3532.method_16436(smooth, previous.y, latest.y),
                    class_3532.method_16436(smooth, previous.z, latest.z),
                    rotLerp(smooth, previous.yaw, latest.yaw),
                    class_3532.method_16439(smooth, previous.pitch, latest.pitch),
                    class_3532.method_16439(smooth, previous.fov, latest.fov));
        }

        // Interpolates along the shortest way around the circle
        private static float rotLerp(float amount, float from, float to) {
            return from + class_3532.method_15393(to - from) * amount;
        }
    }

    /**
     * NONE means no fade. START fades into the audience view, SWITCH changes cameras at its dark
     * midpoint, and STOP may leave the view at that midpoint.
     */
    private enum Transition {
        NONE,
        START,
        SWITCH,
        STOP
    }
}
