/*
 * Shares a 320x180 preview of one client's view with other clients during a cinema session and
 * draws it as a corner overlay. A producer blits the main render target into a private preview
 * target and reads it back. It PNG-encodes the frame on a single daemon worker and sends it
 * through PlayTimeNetwork at most every 250 ms. A viewer checks each incoming PNG, keeps only the
 * newest in a one-slot queue, decodes it on that worker and installs it as a texture through
 * minecraft.execute. A client that is both producer and viewer renders its own preview locally
 * instead. GENERATION, bumped by syncState and clear, together with the captured connection and
 * level, lets late worker results be thrown away.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1297;
import net.minecraft.class_276;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_332;
import net.minecraft.class_5498;
import net.minecraft.class_6367;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

public final class CinematicPreviewClient {
    private static final int PREVIEW_WIDTH = 320;
    private static final int PREVIEW_HEIGHT = 180;
    /**
     * Producers upload at most four frames a second: 250_000_000 ns is 0.25 s, checked against
     * lastUploadAt in queueUpload.
     */
    private static final long UPLOAD_INTERVAL_NANOS = 250_000_000L;
    /**
     * Local re-renders are spaced at least 0.1 s apart, so there are at most ten a second.
     */
    private static final long LOCAL_RENDER_INTERVAL_NANOS = 100_000_000L;
    /**
     * One daemon thread runs both PNG encoding and decoding, so the two never overlap, and the
     * thread does not keep the JVM alive on exit.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "TwooUtils-CinematicPreview");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * True while a captured frame is being encoded or is waiting for its main-thread callback. It
     * stops a second upload from starting until processCapturedPreview's finally or queueUpload's
     * catch resets it.
     */
    private static final AtomicBoolean ENCODING = new AtomicBoolean();
    /**
     * True while a decodePendingPreviews task is scheduled or running, so acceptPreview schedules
     * at most one at a time.
     */
    private static final AtomicBoolean DECODING = new AtomicBoolean();
    /**
     * Session counter; work tagged with an older value is dropped by decodePendingPreviews and
     * isCurrentSession.
     */
    private static final AtomicLong GENERATION = new AtomicLong();
    /**
     * One-slot queue: a newer frame replaces an undecoded older one, so a slow decoder skips
     * frames instead of backing up.
     */
    private static final AtomicReference<PendingPreview> PENDING_PREVIEW = new AtomicReference<>();

    private static boolean active;
    private static boolean viewer;
    private static boolean producer;
    private static String profileName = "Principal";

    private static class_276 previewTarget;
    private static long lastUploadAt;

    private static class_1043 remoteTexture;
    private static class_2960 remoteLocation;
    private static class_1043 localTexture;
    private static class_2960 localLocation;
    private static boolean remoteReady;
    private static boolean localPreviewReady;
    /**
     * Set during the extra render in captureLocalPreview. It stops a nested capture from starting
     * inside that render and is exposed through isRenderingLocalPreview.
     */
    private static boolean renderingLocalPreview;
    /**
     * Records that a local render happened, so resetWorldRendererAfterLocalPreview does its work
     * once and only when needed.
     */
    private static boolean localPreviewRendered;
    private static long lastLocalRenderAt;

    private CinematicPreviewClient() {
    }

    public static void syncState(boolean newActive, boolean newViewer, boolean newProducer, String newProfileName) {
        // A null or blank name falls back to "Principal", the same default that clear uses.
        String nextProfileName = newProfileName == null || newProfileName.isBlank() ? "Principal" : newProfileName;
        // Roles are compared after masking with newActive, the same way they are stored below, so
        // changing flags while staying inactive is not treated as a change.
        if (active != newActive
                || viewer != (newActive && newViewer)
                || producer != (newActive && newProducer)
                || !profileName.equals(nextProfileName)) {
            // Any change invalidates in-flight encode and decode work and drops both textures, so
            // a frame from the old role or profile is never shown.
            GENERATION.incrementAndGet();
            PENDING_PREVIEW.set(null);
            remoteReady = false;
            localPreviewReady = false;
            releaseLocalTexture();
            releaseRemoteTexture();
            lastUploadAt = 0L;
            lastLocalRenderAt = 0L;
        }
        active = newActive;
        viewer = newActive && newViewer;
        producer = newActive && newProducer;
        profileName = nextProfileName;
        // A client that is not an active viewer has no overlay, so remote frames and their texture
        // are dropped even when nothing above changed.
        if (!active || !viewer) {
            PENDING_PREVIEW.set(null);
            remoteReady = false;
            releaseRemoteTexture();
        }
        // Leaving the session also resets the world renderer if a local preview ran, and it frees
        // the preview target; ensurePreviewTarget re-creates the target on next use.
        if (!active) {
            lastUploadAt = 0L;
            lastLocalRenderAt = 0L;
            localPreviewReady = false;
            resetWorldRendererAfterLocalPreview();
            if (previewTarget != null) {
                previewTarget.method_1238();
                previewTarget = null;
            }
        }
    }

    public static void acceptPreview(byte[] frame) {
        class_310 minecraft = class_310.method_1551();
        // Frames are refused unless this client is a pure viewer. The 262144-byte cap matches the
        // one the producer enforces before sending.
        if (!active || !viewer || producer || frame == null || frame.length == 0 || frame.length > 262144
                || minecraft.method_1562() == null
                || minecraft.field_1687 == null
                || !validFrameSize(frame)) {
            return;
        }
        // The frame is cloned so later changes to the caller's array cannot reach the queued copy.
        // The generation, connection and level are captured now so that isCurrentSession can
        // compare them after decoding.
        PENDING_PREVIEW.set(new PendingPreview(GENERATION.get(), minecraft.method_1562(), minecraft.field_1687, frame.clone()));
        // Only the caller that flips DECODING from false to true schedules a decode; other callers
        // rely on the running loop to pick up the frame they just queued.
        if (DECODING.compareAndSet(false, true)) {
            WORKER.execute(CinematicPreviewClient::decodePendingPreviews);
        }
    }

    public static void captureProductionPreview() {
        class_310 minecraft = class_310.method_1551();
        // This path is for a producer that is not also a viewer; the viewer-producer case goes
        // through captureLocalPreview instead.
        if (!active || !producer || viewer || renderingLocalPreview || minecraft.field_1687 == null || minecraft.field_1724 == null) {
            return;
        }
        ensurePreviewTarget();
        class_276 main = minecraft.method_1522();
        // Both ids are passed to glBindFramebuffer in copyToPreview, so non-positive ids stop the
        // capture before any GL call.
        if (previewTarget == null || main.field_1476 <= 0 || previewTarget.field_1476 <= 0) {
            return;
        }

        // Failures are swallowed, so a bad capture only skips this preview frame.
        try {
            copyToPreview(main);
            queueUpload();
        } catch (RuntimeException ignored) {
        }
    }

    public static boolean hasOverlay() {
        return active && viewer;
    }

    public static boolean isRenderingLocalPreview() {
        return renderingLocalPreview;
    }

    public static void captureLocalPreview(class_757 gameRenderer, class_9779 deltaTracker) {
        class_310 minecraft = class_310.method_1551();
        long now = System.nanoTime();
        // Example: with the last render at t=1.00 s, a call at 1.05 s returns here and a call at
        // 1.10 s proceeds.
        if (!active || !viewer || !producer || renderingLocalPreview || now - lastLocalRenderAt < LOCAL_RENDER_INTERVAL_NANOS || minecraft.field_1687 == null || minecraft.field_1724 == null) {
            return;
        }

        ensurePreviewTarget();
        class_276 main = minecraft.method_1522();
        if (previewTarget == null || previewTarget.field_1476 <= 0 || main.field_1476 <= 0) {
            return;
        }

        // The camera type is switched to class_5498.field_26665 only for this extra render and is
        // put back in finally.
        class_5498 previousCameraType = minecraft.field_1690.method_31044();
        minecraft.field_1690.method_31043(class_5498.field_26665);
        renderingLocalPreview = true;
        // Stamped before rendering, so a render that throws still waits the full 100 ms before
        // retrying.
        lastLocalRenderAt = now;
        try {
            // method_3188 draws a whole extra frame into main, which copyToPreview then scales
            // down; renderingLocalPreview stays true throughout.
            gameRenderer.method_3188(deltaTracker);
            copyToPreview(main);
            localPreviewReady = true;
            localPreviewRendered = true;
            queueUpload();
        } catch (RuntimeException ignored) {
            // Hides a stale local texture in renderOverlay until a later render succeeds.
            localPreviewReady = false;
        } finally {
            renderingLocalPreview = false;
            minecraft.field_1690.method_31043(previousCameraType);
            // Runs after the camera type is restored, so method_19321 is fed the player's own
            // camera settings rather than those of the preview render.
            restorePlayerCamera(gameRenderer, minecraft, deltaTracker.method_60637(false));
        }
    }

    public static void renderOverlay(class_332 guiGraphics) {
        if (!active || !viewer) {
            return;
        }

        class_310 minecraft = class_310.method_1551();
        int screenWidth = minecraft.method_22683().method_4486();
        int screenHeight = minecraft.method_22683().method_4502();
        // Width is a quarter of the screen, clamped to 142..230, with a 16:9 height. For example,
        // a 640-wide screen gives 160x90 at x = 640 - 160 - 10 = 470.
        int previewWidth = Math.min(230, Math.max(142, screenWidth / 4));
        int previewHeight = Math.round(previewWidth * 9.0F / 16.0F);
        int x = screenWidth - previewWidth - 10;
        int y = screenHeight - previewHeight - 12;

        // Drawn back to front: an offset shadow, a 2-pixel border, then the dark background that
        // the preview or placeholder sits on.
        guiGraphics.method_25294(x + 3, y + 3, x + previewWidth + 3, y + previewHeight + 3, 0x99000000);
        guiGraphics.method_25294(x - 2, y - 2, x + previewWidth + 2, y + previewHeight + 2, 0xFF8E63FF);
        guiGraphics.method_25294(x, y, x + previewWidth, y + previewHeight, 0xFF080711);
        // A producer shows its own local render and others show the last decoded remote frame.
        // Before any frame arrives, the placeholder text and profile name are shown.
        if (producer && localPreviewReady && localLocation != null) {
            drawTexture(guiGraphics, localLocation, x, y, previewWidth, previewHeight);
        } else if (remoteReady && remoteTexture != null && remoteLocation != null) {
            drawTexture(guiGraphics, remoteLocation, x, y, previewWidth, previewHeight);
        } else {
            guiGraphics.method_25300(minecraft.field_1772, "SINCRONIZANDO PREVIEW", x + previewWidth / 2, y + previewHeight / 2 - 5, 0xFFCBB6FF);
            guiGraphics.method_25300(minecraft.field_1772, trim(profileName, 24), x + previewWidth / 2, y + previewHeight / 2 + 9, 0xFF8BE9FF);
        }

        // The letterbox is drawn over the image but under the label and profile strip.
        DirectorLetterboxRenderer.render(guiGraphics, x, y, previewWidth, previewHeight,
                CinematicDirectorClient.isPlaybackLetterboxEnabled());

        guiGraphics.method_25294(x + 8, y + 8, x + 14, y + 14, 0xFFFF4D79);
        guiGraphics.method_51433(minecraft.field_1772, "PREVIEW CINEMA", x + 19, y + 7, 0xFFFFE9F3, false);
        String profile = trim(profileName, 28);
        int profileWidth = minecraft.field_1772.method_1727(profile);
        // The profile strip is skipped when the trimmed name plus 12 pixels of padding would not
        // fit inside the box.
        if (profileWidth + 12 < previewWidth) {
            guiGraphics.method_25294(x, y + previewHeight - 17, x + previewWidth, y + previewHeight, 0xA5100A1D);
            guiGraphics.method_51433(minecraft.field_1772, profile, x + 7, y + previewHeight - 13, 0xFFD8C7FF, false);
        }
    }

    /**
     * Unlike syncState, this resets unconditionally, including renderingLocalPreview, and releases
     * both textures whatever the current role.
     */
    public static void clear() {
        GENERATION.incrementAndGet();
        active = false;
        viewer = false;
        producer = false;
        profileName = "Principal";
        PENDING_PREVIEW.set(null);
        remoteReady = false;
        localPreviewReady = false;
        renderingLocalPreview = false;
        resetWorldRendererAfterLocalPreview();
        lastUploadAt = 0L;
        lastLocalRenderAt = 0L;
        if (previewTarget != null) {
            previewTarget.method_1238();
            previewTarget = null;
        }
        releaseLocalTexture();
        releaseRemoteTexture();
    }

    private static void queueUpload() {
        class_310 minecraft = class_310.method_1551();
        long now = System.nanoTime();
        // Uploads are throttled to one per 250 ms, and the compareAndSet stops a second encode
        // from starting while one is still in flight.
        if (!active || !producer || previewTarget == null || minecraft.field_1687 == null || minecraft.method_1562() == null
                || now - lastUploadAt < UPLOAD_INTERVAL_NANOS || !ENCODING.compareAndSet(false, true)) {
            return;
        }
        // Stamped before readback, so a failing readback also waits out the interval.
        lastUploadAt = now;
        try {
            class_1011 image = class_318.method_1663(previewTarget);
            processCapturedPreview(image);
        } catch (RuntimeException exception) {
            // On failure nothing reaches the worker, so ENCODING must be released here or uploads
            // would stop for good.
            ENCODING.set(false);
        }
    }

    private static void processCapturedPreview(class_1011 image) {
        class_310 minecraft = class_310.method_1551();
        // Session markers are captured on the calling thread so the main-thread callback can tell
        // whether the session changed while encoding ran.
        long generation = GENERATION.get();
        Object connection = minecraft.method_1562();
        Object level = minecraft.field_1687;
        WORKER.execute(() -> {
            // Encoding runs off the main thread. encodePng returns an empty array rather than
            // throwing, and the length check below treats that as nothing to send.
            byte[] encoded = encodePng(image);
            minecraft.execute(() -> {
                try {
                    if (!isCurrentSession(generation, connection, level) || !producer) {
                        image.close();
                        return;
                    }
                    // A viewer-producer keeps the image as its local texture, which then owns it;
                    // otherwise the image is closed here.
                    if (viewer) {
                        installLocalPreview(image);
                    } else {
                        image.close();
                    }
                    if (encoded.length > 0 && encoded.length <= 262144) {
                        PlayTimeNetwork.sendCinematicPreviewUpload(encoded);
                    }
                } finally {
                    // ENCODING is released in every outcome of the callback, including a stale
                    // session, so the next queueUpload can proceed.
                    ENCODING.set(false);
                }
            });
        });
    }

    /**
     * A result is current only if the session is still active and no syncState or clear has bumped
     * GENERATION since it was queued. The same connection and level objects, compared by identity,
     * must still be in place, with field_1724 present.
     */
    private static boolean isCurrentSession(long generation, Object connection, Object level) {
        class_310 minecraft = class_310.method_1551();
        return active
                && GENERATION.get() == generation
                && connection != null
                && minecraft.method_1562() == connection
                && level != null
                && minecraft.field_1687 == level
                && minecraft.field_1724 != null;
    }

    private static boolean validFrameSize(byte[] frame) {
        // 33 bytes is the PNG signature (8) plus the IHDR chunk's length (4), type (4), data (13)
        // and CRC (4).
        if (frame.length < 33) {
            return false;
        }
        ByteBuffer header = ByteBuffer.wrap(frame);
        // Only the header is inspected: the PNG signature, an IHDR chunk of length 13, and a width
        // and height of exactly 320x180; pixel data is left to the decoder.
        return header.getLong(0) == 0x89504E470D0A1A0AL
                && header.getInt(8) == 13
                && header.getInt(12) == 0x49484452
                && header.getInt(16) == PREVIEW_WIDTH
                && header.getInt(20) == PREVIEW_HEIGHT;
    }

    /**
     * Carries a received frame together with the generation, connection and level it arrived
     * under.
     */
    private record PendingPreview(long generation, Object connection, Object level, byte[] bytes) {
    }

    private static byte[] encodePng(class_1011 image) {
        try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            BufferedImage buffered = new BufferedImage(image.method_4307(), image.method_4323(), BufferedImage.TYPE_INT_ARGB);
            // The int array from method_4322 is written with a row stride equal to the image
            // width, so it must hold width times height values.
            buffered.setRGB(0, 0, image.method_4307(), image.method_4323(), image.method_4322(), 0, image.method_4307());
            // ImageIO.write returning false, or any exception, yields an empty array.
            return ImageIO.write(buffered, "png", output) ? output.toByteArray() : new byte[0];
        } catch (Exception ignored) {
            return new byte[0];
        }
    }

    private static void decodePendingPreviews() {
        try {
            // Drains the slot until it is empty; frames from an older generation are skipped
            // without being decoded.
            while (true) {
                PendingPreview pending = PENDING_PREVIEW.getAndSet(null);
                if (pending == null) {
                    return;
                }
                if (pending.generation() != GENERATION.get()) {
                    continue;
                }
                // The bytes are copied into native memory for method_4324, and that buffer is
                // freed in finally whether or not decoding succeeds.
                ByteBuffer encoded = MemoryUtil.memAlloc(pending.bytes().length);
                try {
                    encoded.put(pending.bytes()).flip();
                    class_1011 image = class_1011.method_4324(encoded);
                    // Installation happens on the main thread. It re-checks the session and role,
                    // since they may have changed during decoding, and closes a rejected image.
                    class_310.method_1551().execute(() -> {
                        if (!isCurrentSession(pending.generation(), pending.connection(), pending.level()) || !viewer || producer) {
                            image.close();
                            return;
                        }
                        installRemotePreview(image);
                    });
                } catch (Exception ignored) {
                } finally {
                    MemoryUtil.memFree(encoded);
                }
            }
        } finally {
            // Clearing DECODING and then re-checking the slot closes a race. Without it, a frame
            // queued after the loop saw null but before the flag cleared would wait for the next
            // arrival.
            DECODING.set(false);
            if (PENDING_PREVIEW.get() != null && DECODING.compareAndSet(false, true)) {
                WORKER.execute(CinematicPreviewClient::decodePendingPreviews);
            }
        }
    }

    private static void installRemotePreview(class_1011 image) {
        if (!active || !viewer || producer) {
            image.close();
            return;
        }
        // The first frame creates the texture and registers it under a fixed location. Later
        // frames go into the same texture through method_4526 and method_4524, so renderOverlay
        // keeps drawing the same location.
        if (remoteTexture == null) {
            remoteTexture = new class_1043(image);
            remoteLocation = class_2960.method_60655("twoutilsmod", "cinematic_preview_remote");
            class_310.method_1551().method_1531().method_4616(remoteLocation, remoteTexture);
        } else {
            remoteTexture.method_4526(image);
            remoteTexture.method_4524();
        }
        remoteReady = true;
    }

    /**
     * Same scheme as installRemotePreview, but for a client that is both viewer and producer.
     */
    private static void installLocalPreview(class_1011 image) {
        if (!active || !viewer || !producer) {
            image.close();
            return;
        }
        if (localTexture == null) {
            localTexture = new class_1043(image);
            localLocation = class_2960.method_60655("twoutilsmod", "cinematic_preview_local");
            class_310.method_1551().method_1531().method_4616(localLocation, localTexture);
        } else {
            localTexture.method_4526(image);
            localTexture.method_4524();
        }
        localPreviewReady = true;
    }

    private static void drawTexture(class_332 guiGraphics, class_2960 texture, int x, int y, int width, int height) {
        // Draws the full 320x180 source region stretched to the size of the overlay box.
        guiGraphics.method_25293(texture, x, y, width, height, 0.0F, 0.0F, PREVIEW_WIDTH, PREVIEW_HEIGHT, PREVIEW_WIDTH, PREVIEW_HEIGHT);
    }

    private static void restorePlayerCamera(class_757 gameRenderer, class_310 minecraft, float partialTick) {
        if (minecraft.field_1687 == null || minecraft.field_1724 == null) {
            return;
        }
        // method_1560 is used when set, with field_1724 as the fallback.
        class_1297 player = minecraft.method_1560();
        if (player == null) {
            player = minecraft.field_1724;
        }
        class_5498 cameraType = minecraft.field_1690.method_31044();
        gameRenderer.method_19418().method_19321(minecraft.field_1687, player, !cameraType.method_31034(), cameraType.method_31035(), partialTick);
    }

    private static void ensurePreviewTarget() {
        if (previewTarget == null) {
            // Created lazily at the fixed preview size and kept until the session ends or clear
            // runs.
            previewTarget = new class_6367(PREVIEW_WIDTH, PREVIEW_HEIGHT, true, class_310.field_1703);
            previewTarget.method_1236(0.0F, 0.0F, 0.0F, 1.0F);
        }
    }

    private static void copyToPreview(class_276 main) {
        try {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.field_1476);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previewTarget.field_1476);
            // Scales the whole main target into 320x180 with linear filtering; if main is not
            // 16:9, its aspect ratio is not kept.
            GL30.glBlitFramebuffer(
                    0, 0, main.field_1480, main.field_1477,
                    0, 0, PREVIEW_WIDTH, PREVIEW_HEIGHT,
                    GL30.GL_COLOR_BUFFER_BIT,
                    GL30.GL_LINEAR
            );
        } finally {
            // Runs even if the blit throws, because the GL read and draw bindings were just
            // pointed away from main.
            main.method_1235(true);
        }
    }

    private static void resetWorldRendererAfterLocalPreview() {
        // There is nothing to undo unless a local render ran; the flag is cleared first so the
        // reset happens once.
        if (!localPreviewRendered) {
            return;
        }
        localPreviewRendered = false;
        class_310 minecraft = class_310.method_1551();
        // The two field_1769 calls run only while a level is present; without one, the flag is
        // still cleared.
        if (minecraft.field_1687 != null) {
            minecraft.field_1769.method_3279();
            minecraft.field_1769.method_3292();
        }
    }

    private static void releaseLocalTexture() {
        // Keyed on the location. After release both fields are null, so the next install creates
        // and registers a new texture.
        if (localLocation != null) {
            class_310.method_1551().method_1531().method_4615(localLocation);
            localLocation = null;
            localTexture = null;
        }
    }

    private static void releaseRemoteTexture() {
        if (remoteLocation != null) {
            class_310.method_1551().method_1531().method_4615(remoteLocation);
            remoteLocation = null;
            remoteTexture = null;
        }
    }

    private static String trim(String value, int maxChars) {
        String text = value == null ? "" : value;
        // Example: trim("ABCDEFGHIJ", 8) gives "ABCDE...", eight characters; null becomes an empty
        // string.
        return text.length() <= maxChars ? text : text.substring(0, Math.max(0, maxChars - 3)) + "...";
    }
}
