/*
 * Preloads, plays and stops an event video on the server's command, reports its download progress
 * back, and draws the playback over the HUD. handle sets the shared static timing fields.
 * clientTick sends progress reports, starts the Decoder thread once the start time has passed and
 * the download is done, and ends playback after the closing fade. renderHud draws whichever phase
 * those fields describe. The decoder thread hands frames over only through PENDING_FRAME, and
 * uploadPendingFrame, called from renderHud, turns them into the texture; stopPlayback resets
 * every playback field so isPlaybackActive becomes false.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.ModMain;
import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.scale.AWTUtil;

/**
 * Client side of the event video. The MP4 is downloaded into the media cache, then decoded by
 * jcodec on a daemon thread into a dynamic texture drawn full screen by renderHud. Playback runs
 * fade to black (the start delay), the video fading in and out over 2.5 s, then back to the world
 * over 2.5 s; the optional separate audio URL plays through EventAudioClientManager.
 */
public final class EventVideoClientManager {
    private static final long FADE_MILLIS = 2_500L;
    /**
     * A progress report is sent only after progress has risen by at least this many points since
     * the last one, so readings of 3, 9 and 13 send 3 and 13.
     */
    private static final int PROGRESS_STEP = 10;
    private static final class_2960 TEXTURE_ID = class_2960.method_60655("twoutilsmod", "event_video");
    /**
     * The newest decoded frame not yet uploaded. A frame replaced before upload is closed.
     */
    private static final AtomicReference<class_1011> PENDING_FRAME = new AtomicReference<>();

    /**
     * Sent back with every progress report for the latest preload.
     */
    private static int requestId;
    private static String videoUrl = "";
    private static String audioUrl = "";
    private static boolean showDownloadNotice;
    private static EventAudioClientManager.Download videoDownload;
    private static EventAudioClientManager.Download audioDownload;
    private static boolean reporting;
    /**
     * -1 means nothing has been reported since the last preload, which forces the first report.
     */
    private static int lastReported = -1;

    /**
     * 0 while nothing plays. Set on PLAY; the picture starts at playStartAt.
     */
    private static long playRequestedAt;
    /**
     * End of the start delay; until then renderHud darkens the screen.
     */
    private static long playStartAt;
    /**
     * Wall-clock time the decoder thread started; together with decoder.startMillis it gives the
     * current position in the video.
     */
    private static long videoStartedAt;
    /**
     * 0 until the video ends or cannot start; from then on the screen fades back to the world over
     * FADE_MILLIS.
     */
    private static long endedAt;
    private static Decoder decoder;
    private static class_1043 texture;
    /**
     * Size of the current texture; a frame of another size rebuilds the texture.
     */
    private static int frameWidth;
    private static int frameHeight;

    private EventVideoClientManager() {
    }

    /**
     * Action 0 preloads, 1 plays, 2 stops, and any other value is ignored. Play downloads again
     * only when there is no download, the last one failed, or the trimmed URL differs from the
     * stored one. It calls stopPlayback before setting the times, because stopPlayback zeroes
     * playRequestedAt. A startDelayMillis of 3000 starts the picture 3 s after the request, and a
     * negative delay counts as 0.
     */
    public static void handle(int action, int requestId, String name, String url, String audioUrl,
                              int startDelayMillis, boolean showDownloadNotice) {
        EventVideoClientManager.showDownloadNotice = showDownloadNotice;
        switch (action) {
            case 0 -> preload(requestId, url, audioUrl);
            case 1 -> {
                if (videoDownload == null || videoDownload.future.isCompletedExceptionally()
                        || !videoUrl.equals(url == null ? "" : url.trim())) {
                    preload(requestId, url, audioUrl);
                }
                stopPlayback();
                playRequestedAt = System.currentTimeMillis();
                playStartAt = playRequestedAt + Math.max(0, startDelayMillis);
            }
            case 2 -> stopPlayback();
            default -> {
            }
        }
    }

    public static boolean isPlaybackActive() {
        return playRequestedAt != 0L;
    }

    /**
     * While the video plays every key is taken, so nothing opens over it.
     */
    public static boolean interceptPlaybackKey(long window, int key, int scanCode, int action) {
        return isPlaybackActive();
    }

    public static void clientTick(TickEvent.ClientTickEvent.Post event) {
        tickReport();
        if (!isPlaybackActive()) {
            return;
        }
        long now = System.currentTimeMillis();
        // A missing or failed download sets endedAt, so the screen fades back instead of waiting
        // forever. An unfinished download just waits. The lateness is passed on so the video seeks
        // ahead: a download that finishes 1200 ms after playStartAt starts playing at 1.2 s.
        if (decoder == null && endedAt == 0L && now >= playStartAt) {
            if (videoDownload == null || videoDownload.future.isCompletedExceptionally()) {
                endedAt = now;
            } else if (videoDownload.future.isDone()) {
                startVideo(videoDownload.future.join(), now - playStartAt);
            }
        }
        // finished is set both at the end of the file and after a decoding error; either one
        // starts the closing fade.
        if (decoder != null && decoder.finished && endedAt == 0L) {
            endedAt = now;
            EventAudioClientManager.stopVideoAudio();
        }
        // After the closing fade, everything is cleared.
        if (endedAt != 0L && now - endedAt >= FADE_MILLIS) {
            stopPlayback();
        }
    }

    /**
     * Dropping the downloads makes a PLAY on the next connection fetch again, and turning
     * reporting off keeps stale progress from being sent.
     */
    public static void clientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        stopPlayback();
        videoDownload = null;
        audioDownload = null;
        reporting = false;
        videoUrl = "";
        audioUrl = "";
    }

    /**
     * Full screen while playing; otherwise the download notice, only when the server asks for it.
     */
    public static void renderHud(class_332 guiGraphics, int width) {
        // Only the width is passed in, so the height is read from the client window.
        int height = class_310.method_1551().method_22683().method_4502();
        if (!isPlaybackActive()) {
            renderDownloadNotice(guiGraphics, width);
            return;
        }
        long now = System.currentTimeMillis();
        if (endedAt != 0L) {
            // Alpha falls from 1 to 0 over FADE_MILLIS; 1250 ms after the end it is 0.5, giving
            // black(0.5) = 0x80000000.
            guiGraphics.method_25294(0, 0, width, height, black(1.0F - (now - endedAt) / (float) FADE_MILLIS));
            return;
        }
        if (decoder == null) {
            // Darkens from the request until playStartAt; with no delay it is black at once. While
            // the download is still pending after playStartAt, the ratio exceeds 1 and black
            // clamps it, so the screen stays black.
            long delay = playStartAt - playRequestedAt;
            guiGraphics.method_25294(0, 0, width, height, black(delay <= 0L ? 1.0F : (now - playRequestedAt) / (float) delay));
            return;
        }
        uploadPendingFrame();
        // An opaque black fill first, so the letterbox bars are black.
        guiGraphics.method_25294(0, 0, width, height, 0xFF000000);
        if (texture != null) {
            // Letterboxed: the frame keeps its aspect ratio inside the screen.
            float scale = Math.min(width / (float) frameWidth, height / (float) frameHeight);
            // For a 1920x1080 frame on an 854x480 screen the scale is min(0.4448, 0.4444) =
            // 0.4444, giving 853x480 drawn at x offset 0.
            int drawWidth = Math.round(frameWidth * scale);
            int drawHeight = Math.round(frameHeight * scale);
            guiGraphics.method_25293(TEXTURE_ID, (width - drawWidth) / 2, (height - drawHeight) / 2, drawWidth, drawHeight,
                    0.0F, 0.0F, frameWidth, frameHeight, frameWidth, frameHeight);
        }
        // The cover fades the picture in over the first FADE_MILLIS and out over the last, and max
        // keeps the darker of the two. With a duration of 60000, played 1000 gives 0.6 and played
        // 58750 gives 0.5. While durationMillis is still 0, only the fade-in applies.
        long played = now - videoStartedAt + decoder.startMillis;
        float cover = 1.0F - played / (float) FADE_MILLIS;
        if (decoder.durationMillis > 0L) {
            cover = Math.max(cover, 1.0F - (decoder.durationMillis - played) / (float) FADE_MILLIS);
        }
        guiGraphics.method_25294(0, 0, width, height, black(cover));
    }

    /**
     * Always starts new fetches and restarts reporting from scratch; the audio is fetched only
     * when its trimmed URL is not empty.
     */
    private static void preload(int requestId, String url, String audioUrl) {
        EventVideoClientManager.requestId = requestId;
        videoUrl = url == null ? "" : url.trim();
        EventVideoClientManager.audioUrl = audioUrl == null ? "" : audioUrl.trim();
        videoDownload = EventAudioClientManager.fetch(videoUrl, ".mp4");
        audioDownload = EventVideoClientManager.audioUrl.isEmpty() ? null
                : EventAudioClientManager.fetch(EventVideoClientManager.audioUrl, ".ogg");
        reporting = true;
        lastReported = -1;
    }

    /**
     * The video counts for 80 points when a separate audio track comes with it.
     */
    private static int progress() {
        if (audioDownload == null) {
            return videoDownload.progress;
        }
        // For example, video at 50 and audio at 100 gives (4000 + 2000) / 100 = 60.
        return (videoDownload.progress * 80 + audioDownload.progress * 20) / 100;
    }

    private static boolean downloadsDone() {
        // isDone is also true for an exceptional completion, so a failed download counts as done
        // here.
        return videoDownload.future.isDone() && (audioDownload == null || audioDownload.future.isDone());
    }

    private static boolean downloadsFailed() {
        return videoDownload.future.isCompletedExceptionally()
                || audioDownload != null && audioDownload.future.isCompletedExceptionally();
    }

    private static void tickReport() {
        if (!reporting || videoDownload == null) {
            return;
        }
        // Sends one final report, with 100 and ready on success or the current progress on
        // failure, then stops reporting until the next preload.
        if (downloadsDone() || downloadsFailed()) {
            boolean ready = !downloadsFailed();
            PlayTimeNetwork.sendEventVideoProgress(requestId, ready ? 100 : progress(), ready,
                    ready ? "Video listo" : "Error descargando contenido");
            reporting = false;
            return;
        }
        int progress = progress();
        if (lastReported < 0 || progress >= lastReported + PROGRESS_STEP) {
            lastReported = progress;
            PlayTimeNetwork.sendEventVideoProgress(requestId, progress, false, "Aplicando Parches (" + progress + "%)");
        }
    }

    private static void renderDownloadNotice(class_332 guiGraphics, int width) {
        if (!showDownloadNotice || videoDownload == null || downloadsDone() || downloadsFailed()) {
            return;
        }
        String text = "Descargando video " + progress() + "%";
        int textWidth = class_310.method_1551().field_1772.method_1727(text);
        int x = width - textWidth - 18;
        guiGraphics.method_25294(x - 6, 8, width - 8, 28, 0xC0151719);
        // At 100 % the bar ends at x - 6 + (width - 2 - x) = width - 8, the right edge of the box.
        guiGraphics.method_25294(x - 6, 26, x - 6 + Math.round((width - 2 - x) * progress() / 100.0F), 28, 0xFF98B6D1);
        guiGraphics.method_51433(class_310.method_1551().field_1772, text, x, 13, 0xFFF0F1F2, false);
    }

    private static void startVideo(Path file, long lateMillis) {
        // Negative lateness counts as 0; the separate audio starts at the same offset, so sound
        // and picture line up.
        decoder = new Decoder(file, Math.max(0L, lateMillis));
        videoStartedAt = System.currentTimeMillis();
        Thread thread = new Thread(decoder, "TwooUtils-EventVideo");
        thread.setDaemon(true);
        thread.start();
        if (!audioUrl.isEmpty()) {
            EventAudioClientManager.playVideoAudio(audioUrl, Math.max(0L, lateMillis));
        }
    }

    private static void stopPlayback() {
        if (decoder != null) {
            // Clearing running under the same lock the decoder holds for its check-and-publish
            // means no frame can be published after this block, so the getAndSet below clears the
            // last one.
            synchronized (PENDING_FRAME) {
                decoder.running = false;
            }
            decoder = null;
        }
        class_1011 pending = PENDING_FRAME.getAndSet(null);
        if (pending != null) {
            pending.close();
        }
        if (texture != null) {
            // The texture registered under TEXTURE_ID is dropped so the next playback registers a
            // fresh one.
            class_310.method_1551().method_1531().method_4615(TEXTURE_ID);
            texture = null;
        }
        EventAudioClientManager.stopVideoAudio();
        playRequestedAt = 0L;
        playStartAt = 0L;
        endedAt = 0L;
    }

    private static void uploadPendingFrame() {
        // Takes only the newest frame; older ones were already closed by the decoder.
        class_1011 image = PENDING_FRAME.getAndSet(null);
        if (image == null) {
            return;
        }
        // The first frame, or any frame whose size differs, builds a new texture around the image;
        // otherwise the pixels are copied into the existing texture and uploaded.
        if (texture == null || image.method_4307() != frameWidth || image.method_4323() != frameHeight) {
            if (texture != null) {
                class_310.method_1551().method_1531().method_4615(TEXTURE_ID);
            }
            texture = new class_1043(image);
            frameWidth = image.method_4307();
            frameHeight = image.method_4323();
            class_310.method_1551().method_1531().method_4616(TEXTURE_ID, texture);
        } else {
            texture.method_4526(image);
            texture.method_4524();
        }
    }

    private static int black(float alpha) {
        // Clamps alpha to 0..1 and puts it in the top byte with RGB 0; 0.5 gives 128 << 24.
        return Math.round(Math.max(0.0F, Math.min(1.0F, alpha)) * 255.0F) << 24;
    }

    /**
     * Decodes frames in order and publishes each when its timestamp comes due; frames more than
     * 100 ms late are skipped without conversion.
     */
    private static final class Decoder implements Runnable {
        private final Path file;
        /**
         * Seek offset in milliseconds, so a late start skips ahead instead of falling behind.
         */
        private final long startMillis;
        private volatile boolean running = true;
        private volatile boolean finished;
        /**
         * 0 until the track metadata has been read.
         */
        private volatile long durationMillis;

        private Decoder(Path file, long startMillis) {
            this.file = file;
            this.startMillis = startMillis;
        }

        @Override
        public void run() {
            try (FileChannelWrapper channel = NIOUtils.readableChannel(file.toFile())) {
                FrameGrab grab = FrameGrab.createFrameGrab(channel);
                durationMillis = Math.round(grab.getVideoTrack().getMeta().getTotalDuration() * 1000.0D);
                if (startMillis > 0L) {
                    grab.seekToSecondPrecise(startMillis / 1000.0D);
                }
                // The nanoTime at which timestamp 0 would have been due, moved back by
                // startMillis. With startMillis = 1200, a frame stamped 1.2 s is due immediately.
                long origin = System.nanoTime() - startMillis * 1_000_000L;
                PictureWithMetadata frame;
                while (running && (frame = grab.getNativeFrameWithMetadata()) != null) {
                    long wait = origin + Math.round(frame.getTimestamp() * 1_000_000_000.0D) - System.nanoTime();
                    if (wait > 0L) {
                        // The wait in nanoseconds is split into whole milliseconds and the
                        // nanosecond remainder.
                        Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                    } else if (wait < -100_000_000L) {
                        continue;
                    }
                    class_1011 image = toNativeImage(AWTUtil.toBufferedImage(frame.getPicture()));
                    // Rechecked after the conversion, so a stopped decoder leaves no frame behind.
                    class_1011 previous;
                    synchronized (PENDING_FRAME) {
                        if (!running) {
                            image.close();
                            break;
                        }
                        previous = PENDING_FRAME.getAndSet(image);
                    }
                    if (previous != null) {
                        previous.close();
                    }
                }
            } catch (Exception exception) {
                // Any failure ends the loop, and finished is still set below, so clientTick closes
                // the playback.
                ModMain.LOGGER.warn("Event video decoding stopped: {}", exception.getMessage());
            }
            finished = true;
        }

        private static class_1011 toNativeImage(BufferedImage image) {
            int width = image.getWidth();
            int height = image.getHeight();
            // Reads all pixels at once into a row-major array indexed y * width + x.
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            class_1011 nativeImage = new class_1011(width, height, false);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int argb = pixels[y * width + x];
                    // Native image pixels are stored as ABGR
                    nativeImage.method_4305(x, y, 0xFF000000 | (argb & 0xFF) << 16 | argb & 0xFF00 | (argb >> 16) & 0xFF);
                }
            }
            return nativeImage;
        }
    }
}
