package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.ModMain;
import com.lanlevan.twooutils.eventaudio.AudioStudioProject;
import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.sound.sampled.AudioFormat;

import net.fabricmc.fabric.api.client.sound.v1.FabricSoundInstance;
import net.minecraft.class_1102;
import net.minecraft.class_1111;
import net.minecraft.class_1113;
import net.minecraft.class_1117;
import net.minecraft.class_1144;
import net.minecraft.class_1146;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3419;
import net.minecraft.class_4228;
import net.minecraft.class_4234;
import net.minecraft.class_4237;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;

/**
 * Client side of event audio. Tracks are downloaded once into twooutils-media in the game folder
 * (named by the URL's SHA-1) and played through Minecraft's sound manager. Positions are kept here
 * from the server's start time and offset, so the volume curve, fades and text clips follow them
 * each tick. All state is touched on the client thread; downloads run on a daemon worker.
 */
public final class EventAudioClientManager {
    private static final long MAX_DOWNLOAD_BYTES = 512L * 1024L * 1024L;
    private static final int PROGRESS_STEP = 10;
    private static final ExecutorService WORKER = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "TwooUtils-MediaDownload");
        thread.setDaemon(true);
        return thread;
    });
    private static final HttpClient HTTP_CLIENT =
            HttpClient.newBuilder()
                    .connectTimeout(Duration.ofSeconds(10))
                    .followRedirects(HttpClient.Redirect.NORMAL)
                    .build();
    /**
     * One download per extension and URL. A failed one is removed, so the next request retries.
     */
    private static final Map<String, Download> DOWNLOADS = new ConcurrentHashMap<>();

    /**
     * Legacy single audio or the studio project the server plays for everyone.
     */
    private static Playback eventPlayback;
    /**
     * The timeline editor's local preview; the server knows nothing of it.
     */
    private static Playback previewPlayback;
    private static Playback cinematicPlayback;
    private static Playback videoPlayback;
    private static ProgressReport activeReport;

    private EventAudioClientManager() {
    }

    public static void handle(int action, int requestId, String name, String url, int volume) {
        float baseVolume = Math.max(0, Math.min(100, volume)) / 100.0F;
        switch (action) {
            case 0 -> activeReport = new ProgressReport(requestId, fetch(url, ".ogg"));
            case 1 -> {
                eventPlayback = stop(eventPlayback);
                eventPlayback = new Playback(url, null, baseVolume, 0L, false);
                eventPlayback.startAtMillis = System.currentTimeMillis();
            }
            case 2 -> pause(eventPlayback, -1L);
            case 3 -> {
                if (eventPlayback != null && eventPlayback.project == null) {
                    eventPlayback.baseVolume = baseVolume;
                }
            }
            case 4 -> {
                if (eventPlayback != null && eventPlayback.paused) {
                    resume(eventPlayback);
                } else if (eventPlayback == null && url != null && !url.isBlank()) {
                    handle(1, requestId, name, url, volume);
                }
            }
            case 5 -> eventPlayback = stop(eventPlayback);
            // Silent: the cinematic director tracks readiness itself, so nothing is reported.
            case 6 -> preloadForCinematic(name, url);
            default -> {
            }
        }
    }

    public static void handleStudio(int action, AudioStudioProject project, long startGameTime, long offsetMs,
                                    int requestId) {
        String url = project.audioUrlForLanguage(getClientLanguage());
        switch (action) {
            // Resume arrives as a new start time and offset, so it is scheduled like play.
            case 0, 2 -> {
                eventPlayback = stop(eventPlayback);
                eventPlayback = new Playback(url, project, 1.0F, Math.max(0L, offsetMs), false);
                eventPlayback.startGameTime = startGameTime;
            }
            case 1 -> pause(eventPlayback, offsetMs);
            case 3 -> eventPlayback = stop(eventPlayback);
            case 4 -> activeReport = new ProgressReport(requestId, fetch(url, ".ogg"));
            default -> {
            }
        }
    }

    public static void clientTick(TickEvent.ClientTickEvent.Post event) {
        tickReport();
        eventPlayback = tickPlayback(eventPlayback);
        previewPlayback = tickPlayback(previewPlayback);
        cinematicPlayback = tickPlayback(cinematicPlayback);
        videoPlayback = tickPlayback(videoPlayback);
    }

    public static void clientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        eventPlayback = stop(eventPlayback);
        previewPlayback = stop(previewPlayback);
        cinematicPlayback = stop(cinematicPlayback);
        videoPlayback = stop(videoPlayback);
        activeReport = null;
    }

    /**
     * Draws the text clips of the studio project playing for everyone, in the player's language,
     * placed and faded like the timeline editor's preview.
     */
    public static void renderHud(class_332 guiGraphics, int width, int height) {
        Playback playback = eventPlayback;
        if (playback == null || playback.project == null || (playback.startAtMillis == 0L && !playback.paused)) {
            return;
        }
        long position = playback.positionMs();
        String language = getClientLanguage();
        class_327 font = class_310.method_1551().field_1772;
        List<AudioStudioProject.TextClip> clips = new ArrayList<>(playback.project.textClips);
        // Higher layers, then the second track, draw over lower ones.
        clips.sort(Comparator.comparingInt((AudioStudioProject.TextClip clip) -> clip.layer)
                .thenComparingInt(clip -> clip.track));
        for (AudioStudioProject.TextClip clip : clips) {
            if (!clip.isVisibleForLanguage(language) || clip.text.isBlank() || position < clip.startMs
                    || position >= clip.startMs + clip.durationMs) {
                continue;
            }
            long local = position - clip.startMs;
            float alpha = 1.0F;
            long animation = Math.max(1L, Math.min(500L, clip.durationMs / 2L));
            if ("FADE".equals(clip.inAnimation)) alpha = Math.min(alpha, (float) local / animation);
            if ("FADE".equals(clip.outAnimation)) alpha = Math.min(alpha, (float) (clip.durationMs - local) / animation);
            float reactive = clip.reactive ? 1.0F + 0.05F * (float) Math.sin(position / 75.0D) : 1.0F;
            float scale = clip.scale * reactive;
            int textWidth = font.method_1727(clip.text);
            guiGraphics.method_51448().method_22903();
            guiGraphics.method_51448().method_46416(Math.round(clip.x * width), Math.round(clip.y * height), 0.0F);
            guiGraphics.method_51448().method_22905(scale, scale, 1.0F);
            guiGraphics.method_25294(-textWidth / 2 - 5, -3, textWidth / 2 + 5, 9 + 3, withAlpha(clip.background, alpha));
            guiGraphics.method_51433(font, clip.text, -textWidth / 2, 0, withAlpha(clip.color, alpha), true);
            guiGraphics.method_51448().method_22909();
        }
    }

    /**
     * Position of the editor's local preview, at least 1 while it runs and 0 when it does not.
     */
    public static long getStudioPositionMs() {
        Playback playback = previewPlayback;
        if (playback == null) {
            return 0L;
        }
        return Math.max(1L, Math.min(playback.project.durationMs, playback.positionMs()));
    }

    public static void previewStudioProject(AudioStudioProject project, long playheadMs) {
        previewPlayback = stop(previewPlayback);
        AudioStudioProject copy = project.copy();
        previewPlayback = new Playback(copy.audioUrlForLanguage(getClientLanguage()), copy, 1.0F,
                Math.max(0L, Math.min(copy.durationMs, playheadMs)), copy.loop);
        previewPlayback.startAtMillis = System.currentTimeMillis();
    }

    public static void stopStudioPreview() {
        previewPlayback = stop(previewPlayback);
    }

    public static String getClientLanguage() {
        class_310 minecraft = class_310.method_1551();
        return minecraft.field_1690 == null || minecraft.field_1690.field_1883 == null ? "" : minecraft.field_1690.field_1883;
    }

    /**
     * Downloads the track first when it is not cached yet. Never fails: a missing or undecodable
     * track gives an empty waveform.
     */
    public static CompletableFuture<AudioWaveformCache.Waveform> analyzeCachedAudio(String url) {
        if (url == null || url.isBlank()) {
            return CompletableFuture.completedFuture(AudioWaveformCache.Waveform.empty());
        }
        return fetch(url, ".ogg").future
                .thenCompose(AudioWaveformCache::analyze)
                .exceptionally(error -> AudioWaveformCache.Waveform.empty());
    }

    public static void stopForCinematic() {
        cinematicPlayback = stop(cinematicPlayback);
    }

    /**
     * True once the track is in the cache; false when it can't be downloaded.
     */
    public static CompletableFuture<Boolean> preloadForCinematic(String name, String url) {
        return fetch(url, ".ogg").future.handle((path, error) -> error == null);
    }

    public static void playForCinematic(String name, String url, int volume, long offsetMs) {
        cinematicPlayback = stop(cinematicPlayback);
        cinematicPlayback = new Playback(url, null, Math.max(0, Math.min(100, volume)) / 100.0F,
                Math.max(0L, offsetMs), false);
        cinematicPlayback.startAtMillis = System.currentTimeMillis();
    }

    /**
     * The separate audio track of an event video, started with the picture.
     */
    static void playVideoAudio(String url, long offsetMs) {
        videoPlayback = stop(videoPlayback);
        videoPlayback = new Playback(url, null, 1.0F, Math.max(0L, offsetMs), false);
        videoPlayback.startAtMillis = System.currentTimeMillis();
    }

    static void stopVideoAudio() {
        videoPlayback = stop(videoPlayback);
    }

    /**
     * Starts (or joins) the download of url into the media cache. extension is the cached file's
     * suffix; ".ogg" files are checked to be Ogg streams, since that is what Minecraft decodes.
     */
    static Download fetch(String url, String extension) {
        String safeUrl = url == null ? "" : url.trim();
        String key = extension + "|" + safeUrl;
        Download existing = DOWNLOADS.get(key);
        if (existing != null) {
            return existing;
        }
        Download download = new Download();
        DOWNLOADS.put(key, download);
        WORKER.execute(() -> {
            try {
                download.future.complete(downloadToCache(safeUrl, extension, download));
            } catch (Exception exception) {
                DOWNLOADS.remove(key, download);
                ModMain.LOGGER.warn("Event media download failed for {}: {}", safeUrl, exception.getMessage());
                download.future.completeExceptionally(exception);
            }
        });
        return download;
    }

    private static Path downloadToCache(String url, String extension, Download download) throws Exception {
        URI uri = URI.create(url);
        if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())
                || uri.getHost() == null || uri.getHost().isBlank()) {
            throw new IllegalArgumentException("URL no valida");
        }
        Path directory = class_310.method_1551().field_1697.toPath().resolve("twooutils-media");
        Path target = directory.resolve(sha1(url) + extension);
        if (Files.isRegularFile(target)) {
            download.progress = 100;
            return target;
        }
        Files.createDirectories(directory);
        Path temp = target.resolveSibling(target.getFileName() + ".tmp");
        try {
            HttpRequest request = HttpRequest.newBuilder(uri)
                    .timeout(Duration.ofSeconds(60))
                    .header("User-Agent", "TwooUtils-Mod")
                    .GET()
                    .build();
            HttpResponse<InputStream> response = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofInputStream());
            if (response.statusCode() < 200 || response.statusCode() >= 300) {
                response.body().close();
                throw new IOException("HTTP " + response.statusCode());
            }
            long length = response.headers().firstValueAsLong("Content-Length").orElse(-1L);
            byte[] head = new byte[4];
            long total = 0L;
            try (InputStream input = response.body(); OutputStream output = Files.newOutputStream(temp)) {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    if (total < head.length) {
                        System.arraycopy(buffer, 0, head, (int) total, (int) Math.min(read, head.length - total));
                    }
                    total += read;
                    if (total > MAX_DOWNLOAD_BYTES) {
                        throw new IOException("archivo demasiado grande");
                    }
                    output.write(buffer, 0, read);
                    // Without a length the progress stays at 0 until the download ends.
                    if (length > 0L) {
                        download.progress = (int) Math.min(99L, total * 100L / length);
                    }
                }
            }
            if (".ogg".equals(extension) && !Arrays.equals(head, "OggS".getBytes(StandardCharsets.US_ASCII))) {
                throw new IOException("formato no soportado, usa OGG");
            }
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
            download.progress = 100;
            return target;
        } finally {
            Files.deleteIfExists(temp);
        }
    }

    private static String sha1(String value) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(value.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Reports the latest preload to the server: every 10 points of progress, then once when the
     * file is ready or failed.
     */
    private static void tickReport() {
        ProgressReport report = activeReport;
        if (report == null) {
            return;
        }
        Download download = report.download;
        if (download.future.isDone()) {
            boolean ready = !download.future.isCompletedExceptionally();
            PlayTimeNetwork.sendEventAudioProgress(report.requestId, ready ? 100 : download.progress, ready,
                    ready ? "Contenido listo" : "Error descargando contenido");
            activeReport = null;
            return;
        }
        int progress = download.progress;
        if (report.lastSent < 0 || progress >= report.lastSent + PROGRESS_STEP) {
            report.lastSent = progress;
            PlayTimeNetwork.sendEventAudioProgress(report.requestId, progress, false,
                    "Descargando Contenido adicional: " + progress + "%");
        }
    }

    /**
     * Returns the playback to keep, or null once a project without loop has reached its end.
     */
    private static Playback tickPlayback(Playback playback) {
        if (playback == null || playback.paused) {
            return playback;
        }
        if (playback.startAtMillis == 0L) {
            // Studio starts wait for the server's game time. A late client starts further in.
            class_310 minecraft = class_310.method_1551();
            long worldTime = minecraft.field_1687 == null ? playback.startGameTime : minecraft.field_1687.method_8510();
            if (worldTime < playback.startGameTime) {
                return playback;
            }
            playback.startAtMillis = System.currentTimeMillis() - (worldTime - playback.startGameTime) * 50L;
        }
        long position = playback.positionMs();
        if (playback.project != null && position >= playback.project.durationMs) {
            stop(playback);
            if (!playback.loop) {
                return null;
            }
            playback.offsetMs = 0L;
            playback.startAtMillis = System.currentTimeMillis();
            position = 0L;
        }
        float volume = playback.project == null ? playback.baseVolume : playback.project.volumeAt(position);
        if (playback.sound == null) {
            // Waits for the cached file; the position keeps running meanwhile, so a late download
            // starts where the others already are.
            if (!playback.download.future.isDone() || playback.download.future.isCompletedExceptionally()) {
                return playback;
            }
            playback.sound = new StreamSound(playback.url, playback.download.future.join(), volume, position);
            class_310.method_1551().method_1483().method_4873(playback.sound);
        } else {
            playback.sound.setVolume(volume);
        }
        return playback;
    }

    /**
     * positionMs below zero keeps the local position; the studio passes the server's.
     */
    private static void pause(Playback playback, long positionMs) {
        if (playback == null || playback.paused) {
            return;
        }
        playback.pausedAtMs = positionMs >= 0L ? positionMs : playback.positionMs();
        playback.paused = true;
        stop(playback);
    }

    private static void resume(Playback playback) {
        playback.paused = false;
        playback.offsetMs = playback.pausedAtMs;
        playback.startAtMillis = System.currentTimeMillis();
    }

    /**
     * Stops the sound but keeps the playback's state; always returns null for the caller to store.
     */
    private static Playback stop(Playback playback) {
        if (playback != null && playback.sound != null) {
            playback.sound.finish();
            class_310.method_1551().method_1483().method_4870(playback.sound);
            playback.sound = null;
        }
        return null;
    }

    private static int withAlpha(int color, float alpha) {
        int resolved = Math.max(0, Math.min(255, Math.round((color >>> 24) * Math.max(0.0F, Math.min(1.0F, alpha)))));
        return (resolved << 24) | (color & 0x00FFFFFF);
    }

    static final class Download {
        final CompletableFuture<Path> future = new CompletableFuture<>();
        volatile int progress;
    }

    private static final class ProgressReport {
        private final int requestId;
        private final Download download;
        private int lastSent = -1;

        private ProgressReport(int requestId, Download download) {
            this.requestId = requestId;
            this.download = download;
        }
    }

    private static final class Playback {
        private final String url;
        private final AudioStudioProject project;
        private final boolean loop;
        /**
         * Started with the playback. A failed download leaves it silent while the position, volume
         * and text clips still run.
         */
        private final Download download;
        private float baseVolume;
        private long offsetMs;
        /**
         * Wall-clock time at which offsetMs was the position; 0 while a studio start waits for
         * startGameTime.
         */
        private long startAtMillis;
        private long startGameTime;
        private boolean paused;
        private long pausedAtMs;
        private StreamSound sound;

        private Playback(String url, AudioStudioProject project, float baseVolume, long offsetMs, boolean loop) {
            this.url = url == null ? "" : url;
            this.project = project;
            this.baseVolume = baseVolume;
            this.offsetMs = offsetMs;
            this.loop = loop;
            this.download = fetch(this.url, ".ogg");
        }

        private long positionMs() {
            if (paused) return pausedAtMs;
            if (startAtMillis == 0L) return offsetMs;
            return offsetMs + Math.max(0L, System.currentTimeMillis() - startAtMillis);
        }
    }

    /**
     * A cached track played relative to the listener, so it sounds the same wherever the player
     * is. The sound system ticks it and reads the volume set here each client tick. startMs is
     * where in the track this instance begins. No resource pack names its id: it supplies its own
     * streamed sound and reads the stream from the cached file.
     */
    static final class StreamSound extends class_1102 implements class_1117, FabricSoundInstance {
        private final Path file;
        private final long startMs;
        private boolean done;

        private StreamSound(String url, Path file, float volume, long startMs) {
            super(class_2960.method_60655("twoutilsmod", "event_audio/" + sha1Unchecked(url)), masterCategory(),
                    class_1113.method_43221());
            this.field_5442 = volume;
            this.field_18936 = true;
            this.file = file;
            this.startMs = startMs;
        }

        @Override
        public class_1146 method_4783(class_1144 soundManager) {
            this.field_5444 = new class_1111(this.field_5448, random -> 1.0F, random -> 1.0F, 1,
                    class_1111.class_1112.method_4773("file"), true, false, 16);
            return new class_1146(this.field_5448, null);
        }

        /**
         * Decodes and drops the audio before startMs, so playback begins there.
         */
        @Override
        public CompletableFuture<class_4234> getAudioStream(class_4237 loader, class_2960 id, boolean repeatInstantly) {
            return CompletableFuture.supplyAsync(() -> {
                try {
                    InputStream input = Files.newInputStream(file);
                    class_4228 stream = null;
                    try {
                        stream = new class_4228(input);
                        AudioFormat format = stream.method_19719();
                        long skip = startMs * (long) format.getFrameRate() / 1000L * format.getFrameSize();
                        while (skip > 0L) {
                            int read = stream.method_19720((int) Math.min(skip, 64 * 1024)).remaining();
                            if (read == 0) break;
                            skip -= read;
                        }
                        return stream;
                    } catch (IOException | RuntimeException exception) {
                        if (stream != null) {
                            stream.close();
                        } else {
                            input.close();
                        }
                        throw exception;
                    }
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            }, class_156.method_27958());
        }

        long startMs() {
            return startMs;
        }

        private void setVolume(float volume) {
            this.field_5442 = volume;
        }

        private void finish() {
            this.done = true;
        }

        @Override
        public boolean method_4793() {
            return done;
        }

        /** Starts even at volume 0, so a project that fades in from silence is still heard. */
        @Override
        public boolean method_4785() {
            return true;
        }

        @Override
        public void method_16896() {
        }

        private static String sha1Unchecked(String url) {
            try {
                return sha1(url);
            } catch (Exception exception) {
                return Integer.toHexString(url.hashCode());
            }
        }

        /**
         * Looked up by name rather than by constant, so it holds under every mapping.
         */
        private static class_3419 masterCategory() {
            for (class_3419 category : class_3419.values()) {
                if ("master".equals(category.method_14840())) {
                    return category;
                }
            }
            return class_3419.values()[0];
        }
    }
}
