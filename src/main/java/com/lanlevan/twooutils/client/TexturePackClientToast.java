/*
 * Shows one on-screen progress toast for an asset pack download and moves it through downloading,
 * applying, downloaded, applied or failed states. Callers pick a state through the show methods,
 * and each one replaces the shared toast snapshot. While a download is awaited, a per-tick monitor
 * reads the pack source's CompletableFuture through reflection and switches to applying or failed
 * when it completes. If no future resolves, it falls back to a size-based time estimate or gives
 * up after five minutes. renderHud draws the current snapshot at the top right, and logout or
 * disconnect resets the manager.
 */
package com.lanlevan.twooutils.client;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_1066;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twoutilsmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class TexturePackClientToast {

    private static final int TOAST_WIDTH = 238;
    private static final int TOAST_HEIGHT = 52;
    private static final int TOAST_MARGIN = 12;
    private static final long DONE_VISIBLE_MILLIS = 5000L;
    private static final long DOWNLOAD_TIMEOUT_MILLIS = 300_000L;
    /**
     * The time estimate is clamped between these bounds.
     */
    private static final long MIN_ESTIMATED_DOWNLOAD_MILLIS = 10_000L;
    private static final long MAX_ESTIMATED_DOWNLOAD_MILLIS = 90_000L;

    /**
     * This immutable record is replaced whole, and renderToast reads it once into a local, so each
     * frame draws one consistent snapshot.
     */
    private static volatile Toast toast = null;
    private static volatile boolean waitingForDownload = false;
    /**
     * This is the future already present when downloading began, so the monitor can tell a newly
     * started download apart from it.
     */
    private static volatile CompletableFuture<?> baselineDownload = null;
    private static volatile CompletableFuture<?> watchedDownload = null;
    private static volatile long startedAtMillis = 0L;
    private static volatile long currentSizeBytes = 0L;
    private static volatile long estimatedDownloadMillis = 0L;
    private static volatile boolean fabricConnectionSeen = false;
    /**
     * Set on the first successful lookup and reused after that; a miss is not cached.
     */
    private static Field currentDownloadField = null;

    private TexturePackClientToast() {
    }

    public static void showDownloading(long sizeBytes) {
        showDownloading(sizeBytes, true);
    }

    /**
     * When autoApplyingFallback is false the estimate is 0, so the monitor ends only on an
     * observed future or the timeout, and the bar stays at a fixed 18%.
     */
    public static void showDownloading(long sizeBytes, boolean autoApplyingFallback) {
        currentSizeBytes = Math.max(0L, sizeBytes);
        estimatedDownloadMillis = autoApplyingFallback ? estimateDownloadMillis(currentSizeBytes) : 0L;
        baselineDownload = getCurrentDownload();
        watchedDownload = null;
        waitingForDownload = true;
        startedAtMillis = System.currentTimeMillis();
        toast = new Toast("Twoo Assets", "Descargando assets" + formatSizeSuffix(currentSizeBytes), 18, false, startedAtMillis, false, estimatedDownloadMillis);
    }

    public static void showApplying(long sizeBytes) {
        currentSizeBytes = Math.max(0L, sizeBytes);
        waitingForDownload = false;
        watchedDownload = null;
        // The 6000 ms estimate grows the bar from 85% toward 92%; done is false, so the toast
        // stays until another show call or clear replaces it.
        toast = new Toast("Twoo Assets", "Aplicando cambios" + formatSizeSuffix(currentSizeBytes), 85, false, System.currentTimeMillis(), false, 6000L);
    }

    public static void showReady(long sizeBytes) {
        currentSizeBytes = Math.max(0L, sizeBytes);
        waitingForDownload = false;
        watchedDownload = null;
        // Because done is true, the renderer drops this toast DONE_VISIBLE_MILLIS after it was
        // created.
        toast = new Toast("Twoo Assets", "Assets descargados" + formatSizeSuffix(currentSizeBytes), 100, true, System.currentTimeMillis(), false, 0L);
    }

    public static void showApplied(long sizeBytes) {
        currentSizeBytes = Math.max(0L, sizeBytes);
        waitingForDownload = false;
        watchedDownload = null;
        toast = new Toast("Twoo Assets", "Texturepack aplicado" + formatSizeSuffix(currentSizeBytes), 100, true, System.currentTimeMillis(), false, 0L);
    }

    public static void showFailed(long sizeBytes) {
        currentSizeBytes = Math.max(0L, sizeBytes);
        waitingForDownload = false;
        watchedDownload = null;
        // Progress 0 with the failed flag selects the pink border and body colour.
        toast = new Toast("Twoo Assets", "No se pudo aplicar assets" + formatSizeSuffix(currentSizeBytes), 0, true, System.currentTimeMillis(), true, 0L);
    }

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent.Post event) {
        tickMonitor();
    }

    public static void tickFabric() {
        boolean connected = class_310.method_1551().method_1562() != null;
        // Acting only on the connected-to-disconnected edge resets the manager once per disconnect
        // rather than on every disconnected tick.
        if (fabricConnectionSeen && !connected) {
            TexturePackClientManager.resetOnDisconnect();
        }
        fabricConnectionSeen = connected;
        tickMonitor();
    }

    public static void renderHud(class_332 guiGraphics, int screenWidth) {
        renderToast(guiGraphics, screenWidth);
    }

    @SubscribeEvent
    public static void clientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        TexturePackClientManager.resetOnDisconnect();
        clear();
    }

    /**
     * startedAtMillis is left as it is because it is only read while waitingForDownload is true.
     */
    public static void clear() {
        toast = null;
        waitingForDownload = false;
        baselineDownload = null;
        watchedDownload = null;
        currentSizeBytes = 0L;
        estimatedDownloadMillis = 0L;
    }

    private static void tickMonitor() {
        if (!waitingForDownload) {
            return;
        }

        long elapsedMillis = System.currentTimeMillis() - startedAtMillis;
        CompletableFuture<?> currentDownload = getCurrentDownload();
        // A future is adopted if it differs from the baseline, meaning a new download started. It
        // is also adopted if the baseline itself is still running 500 ms in with nothing watched,
        // meaning the download was already in flight at the start.
        if (currentDownload != null && (currentDownload != baselineDownload || (watchedDownload == null && elapsedMillis > 500L && !currentDownload.isDone()))) {
            watchedDownload = currentDownload;
        }

        CompletableFuture<?> monitored = watchedDownload;
        // The show calls below set waitingForDownload false, so monitoring stops from the next
        // tick.
        if (monitored != null && monitored.isDone()) {
            if (monitored.isCompletedExceptionally() || monitored.isCancelled()) {
                showFailed(currentSizeBytes);
            } else {
                showApplying(currentSizeBytes);
            }
            return;
        }

        // Fall back to the time estimate when no download can be observed
        if (estimatedDownloadMillis > 0L && ((monitored == null && elapsedMillis > estimatedDownloadMillis) || elapsedMillis > (estimatedDownloadMillis * 2L) + 10_000L)) {
            // For example, 50 MB gives an estimate of 67000 ms: with no future seen this fires
            // after 67 s, and with a watched future still running it fires after 2*67000+10000 =
            // 144000 ms.
            showApplying(currentSizeBytes);
            return;
        }

        // After five minutes with nothing resolved, the toast is dropped entirely.
        if (elapsedMillis > DOWNLOAD_TIMEOUT_MILLIS) {
            clear();
        }
    }

    /**
     * Any reflective or runtime failure returns null, which the monitor treats as no observable
     * download.
     */
    private static CompletableFuture<?> getCurrentDownload() {
        try {
            class_1066 source = class_310.method_1551().method_1516();
            Field field = getCurrentDownloadField(source);
            if (field == null) {
                return null;
            }
            Object value = field.get(source);
            // The field may hold null or a non-future value, and both yield null.
            return value instanceof CompletableFuture<?> future ? future : null;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    // Uses the first CompletableFuture field of the pack source, cached after the first lookup
    private static Field getCurrentDownloadField(class_1066 source) {
        if (currentDownloadField != null) {
            return currentDownloadField;
        }

        // Only fields declared on the runtime class itself are scanned, not inherited ones.
        for (Field field : source.getClass().getDeclaredFields()) {
            if (CompletableFuture.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                currentDownloadField = field;
                return field;
            }
        }

        return null;
    }

    private static void renderToast(class_332 guiGraphics, int screenWidth) {
        Toast currentToast = toast;
        if (currentToast == null) {
            return;
        }

        long age = System.currentTimeMillis() - currentToast.startedAtMillis();
        // A done toast expires 5 s after its own start time; toasts that are not done never expire
        // here.
        if (currentToast.done() && age > DONE_VISIBLE_MILLIS) {
            toast = null;
            return;
        }

        // The toast is anchored top-right; a 427-wide screen gives x = 427-238-12 = 177.
        int x = screenWidth - TOAST_WIDTH - TOAST_MARGIN;
        int y = TOAST_MARGIN;
        class_327 font = class_310.method_1551().field_1772;
        // ARGB colours are checked in order: failed first, then done, then in progress.
        int border = currentToast.failed() ? 0xFFFFB4C6 : currentToast.done() ? 0xFFD8B4FF : 0xFFB678FF;
        int progress = Math.max(0, Math.min(100, currentToast.progress()));
        // Time-based progress is capped at 92 so the bar never looks finished from time alone. For
        // example, with an estimate of 12000 ms at age 6000, round(6000*92/12000) = 46, and the
        // downloading toast shows max(18, 46) = 46.
        if (!currentToast.done() && currentToast.estimatedMillis() > 0L) {
            long estimatedMillis = currentToast.estimatedMillis();
            int estimatedProgress = Math.min(92, Math.round((age * 92.0F) / estimatedMillis));
            progress = Math.max(progress, estimatedProgress);
        }

        // This call and the matching one after the bar bracket all of the toast's drawing.
        guiGraphics.method_51448().method_22903();
        // The drop shadow is offset 2 px, then comes the border, an inner fill inset by 1 px, and
        // a header band down to y+20.
        guiGraphics.method_25294(x + 2, y + 2, x + TOAST_WIDTH + 2, y + TOAST_HEIGHT + 2, 0x99000000);
        guiGraphics.method_25294(x, y, x + TOAST_WIDTH, y + TOAST_HEIGHT, border);
        guiGraphics.method_25294(x + 1, y + 1, x + TOAST_WIDTH - 1, y + TOAST_HEIGHT - 1, 0xF01B1028);
        guiGraphics.method_25294(x + 2, y + 2, x + TOAST_WIDTH - 2, y + 20, 0xFF2B1648);

        guiGraphics.method_51433(font, currentToast.title(), x + 10, y + 7, 0xFFFFF3FF, true);
        guiGraphics.method_51433(font, currentToast.body(), x + 10, y + 27, currentToast.failed() ? 0xFFFFC6D1 : 0xFFF0E6FF, false);

        int barX = x + 10;
        int barY = y + 42;
        int barWidth = TOAST_WIDTH - 20;
        guiGraphics.method_25294(barX, barY, barX + barWidth, barY + 4, 0xFF0A0610);
        // For example, a 218 px track at 46% fills round(218*46/100) = 100 px.
        guiGraphics.method_25294(barX, barY, barX + Math.round((barWidth * progress) / 100.0F), barY + 4, border);
        guiGraphics.method_51448().method_22909();
    }

    /**
     * Unknown sizes give 12000 ms. Otherwise the estimate is 7 s plus 1.2 s per MB: 5 MB gives
     * 13000, 2 MB gives 9400 and is clamped to 10000, and 80 MB gives 103000 and is clamped to
     * 90000.
     */
    private static long estimateDownloadMillis(long sizeBytes) {
        if (sizeBytes <= 0L) {
            return 12_000L;
        }
        double mb = sizeBytes / 1024.0D / 1024.0D;
        long estimate = Math.round(7_000.0D + mb * 1_200.0D);
        return Math.max(MIN_ESTIMATED_DOWNLOAD_MILLIS, Math.min(MAX_ESTIMATED_DOWNLOAD_MILLIS, estimate));
    }

    /**
     * For example, 5242880 bytes gives " (5.0 MB)", and zero gives no suffix; Locale.ROOT keeps a
     * dot as the decimal separator.
     */
    private static String formatSizeSuffix(long bytes) {
        if (bytes <= 0L) {
            return "";
        }
        return " (" + String.format(Locale.ROOT, "%.1f MB", bytes / 1024.0D / 1024.0D) + ")";
    }

    /**
     * A snapshot of one toast: a progress of 0–100 is clamped when drawn, and estimatedMillis of 0
     * disables time-based growth.
     */
    private record Toast(String title, String body, int progress, boolean done, long startedAtMillis, boolean failed, long estimatedMillis) {}
}
