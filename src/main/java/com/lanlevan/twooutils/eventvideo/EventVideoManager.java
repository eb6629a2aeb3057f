/*
 * Coordinates a server-wide event video: admins with access drive save, preload, play, stop and
 * notice-toggle actions, and clients report download progress back. Coordination state is static:
 * per-player download statuses, the admins who opened the editor, and the active request id and
 * URL. The name, URLs, flags and presets persist in EventVideoData. A preload assigns a new
 * request id and sends it to every listed player; progress reports carrying that id update
 * DOWNLOADS and push a refreshed panel to viewing admins. Play reuses the active request when the
 * URL matches and does not wait for pending players.
 */
package com.lanlevan.twooutils.eventvideo;

import com.lanlevan.twooutils.admin.AdminHistoryData;
import com.lanlevan.twooutils.license.LicenseManager;
import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class EventVideoManager {
    /**
     * Sent only with the play action; the stop and notice broadcasts pass 0.
     */
    private static final int START_DELAY_MILLIS = 2500;
    /**
     * Keyed by player UUID, and cleared and reseeded on each preload, so statuses from an older
     * request never count toward the new one.
     */
    private static final Map<UUID, DownloadStatus> DOWNLOADS = new HashMap<>();
    private static final Set<UUID> VIEWING_ADMINS = new HashSet<>();
    /**
     * Incremented before use, so the first request id is 1 and an activeRequestId of 0 means no
     * preload has started in this run.
     */
    private static int requestCounter;
    private static int activeRequestId;
    private static String activeRequestUrl = "";
    /**
     * Set by a preload, and by play while some players are pending; cleared when the last listed
     * player reports ready or when content is disabled.
     */
    private static boolean preloading;

    private EventVideoManager() {
    }

    public static void openEditor(class_3222 admin, String message) {
        if (!hasAdminAccess(admin)) {
            return;
        }

        EventVideoData data = EventVideoData.get(admin.method_37908().method_8503());
        // Registering the admin here lets refreshOpenAdmins push progress updates to them later.
        VIEWING_ADMINS.add(admin.method_5667());
        PlayTimeNetwork.sendAdminEventVideo(
                admin,
                data.getCurrentName(),
                data.getCurrentUrl(),
                data.getCurrentAudioUrl(),
                data.isPlaying(),
                preloading,
                isReadyToPlay(admin.method_37908().method_8503()),
                data.isShowDownloadNotice(),
                message,
                data.getNetworkPresets(),
                getPlayerStatuses(admin.method_37908().method_8503())
        );
    }

    public static void handleAdminAction(class_3222 admin, int action, String name, String url, String audioUrl, boolean showDownloadNotice) {
        if (!hasAdminAccess(admin)) {
            return;
        }

        EventVideoData data = EventVideoData.get(admin.method_37908().method_8503());
        String safeName = EventVideoData.sanitizeName(name);
        String safeUrl = EventVideoData.sanitizeUrl(url);
        String safeAudioUrl = EventVideoData.sanitizeOptionalUrl(audioUrl);
        String message;

        // Actions: 0 save, 1 preload, 2 play, 3 stop, 4 toggle download notice
        switch (action) {
            case 0 -> {
                // The break leaves the switch with the error message set, so the admin still
                // receives the refreshed panel through openEditor.
                if (safeName.isBlank() || safeUrl.isBlank()) {
                    message = "Pon un nombre y una URL http/https valida.";
                    break;
                }
                data.setCurrent(safeName, safeUrl, safeAudioUrl);
                data.savePreset(safeName, safeUrl, safeAudioUrl);
                message = "Video guardado: " + safeName + ".";
                log(admin, message);
            }
            case 1 -> {
                if (safeName.isBlank() || safeUrl.isBlank()) {
                    message = "Guarda o selecciona una cinematica antes de pre-descargar.";
                    break;
                }
                data.setCurrent(safeName, safeUrl, safeAudioUrl);
                data.savePreset(safeName, safeUrl, safeAudioUrl);
                // Saving first means the preloaded video is also the stored current selection and
                // the top preset.
                startGlobalPreload(admin.method_37908().method_8503(), safeName, safeUrl, safeAudioUrl);
                message = "Pre-descarga global de video iniciada.";
                log(admin, message);
            }
            case 2 -> {
                if (safeName.isBlank() || safeUrl.isBlank()) {
                    message = "No hay cinematica seleccionada.";
                    break;
                }
                data.setCurrent(safeName, safeUrl, safeAudioUrl);
                // Only the video URL is compared. Replaying the same URL reuses the running
                // request and its statuses, even if the audio URL changed, while a new URL or no
                // prior request starts a fresh preload that resets every player to not ready.
                if (activeRequestId <= 0 || !activeRequestUrl.equals(safeUrl)) {
                    startGlobalPreload(admin.method_37908().method_8503(), safeName, safeUrl, safeAudioUrl);
                }
                // Counted after any new preload, so a freshly started request yields 0 ready.
                // Example: 5 players with 3 ready gives 2 pending, preloading stays true and the
                // message reports 3 listos y 2 pendientes.
                int readyPlayers = countReadyPlayers(admin.method_37908().method_8503());
                int totalPlayers = admin.method_37908().method_8503().method_3760().method_14574();
                data.setPlaying(true);
                for (class_3222 player : admin.method_37908().method_8503().method_3760().method_14571()) {
                    // Every listed player gets the play action with the 2500 ms delay, whether or
                    // not their download has finished.
                    PlayTimeNetwork.sendEventVideoClient(player, 1, activeRequestId, safeName, safeUrl, safeAudioUrl, START_DELAY_MILLIS, data.isShowDownloadNotice());
                }
                int pendingPlayers = Math.max(0, totalPlayers - readyPlayers);
                preloading = pendingPlayers > 0;
                message = pendingPlayers == 0
                        ? "Cinematica lanzada globalmente."
                        : "Cinematica lanzada: " + readyPlayers + " listos y " + pendingPlayers + " pendientes sin bloquear.";
                log(admin, message);
            }
            case 3 -> {
                // Stop sends the stored current values rather than the submitted ones, and leaves
                // the active request id and DOWNLOADS as they are.
                data.setPlaying(false);
                for (class_3222 player : admin.method_37908().method_8503().method_3760().method_14571()) {
                    PlayTimeNetwork.sendEventVideoClient(player, 2, activeRequestId, data.getCurrentName(), data.getCurrentUrl(), data.getCurrentAudioUrl(), 0, data.isShowDownloadNotice());
                }
                message = "Cinematica detenida para todos.";
                log(admin, message);
            }
            case 4 -> {
                // The new flag is pushed to every listed player with action 3, independently of
                // any preload.
                data.setShowDownloadNotice(showDownloadNotice);
                for (class_3222 player : admin.method_37908().method_8503().method_3760().method_14571()) {
                    PlayTimeNetwork.sendEventVideoClient(player, 3, activeRequestId, data.getCurrentName(), data.getCurrentUrl(), data.getCurrentAudioUrl(), 0, data.isShowDownloadNotice());
                }
                message = showDownloadNotice ? "Aviso de descarga visible." : "Descarga silenciosa activada.";
                log(admin, message);
            }
            default -> message = "Accion de video desconocida.";
        }

        // Runs for every action, including unknown ones, so the admin always sees the result
        // message and the current statuses; it checks access again first.
        openEditor(admin, message);
    }

    public static void handleClientProgress(class_3222 player, int requestId, int progress, boolean ready, String status) {
        // Reports for any other request id are dropped, so a late report for request 3 after
        // request 4 started cannot mark anyone ready.
        if (!LicenseManager.isModuleEnabled(player.method_37908().method_8503(), "event_video") || requestId != activeRequestId) {
            return;
        }
        // Progress is clamped to 0..100 (150 becomes 100, -5 becomes 0), and the status text is
        // trimmed and capped by sanitizeStatus.
        DOWNLOADS.put(player.method_5667(), new DownloadStatus(Math.max(0, Math.min(100, progress)), ready, sanitizeStatus(status)));
        // preloading clears only when this report is ready and every listed player is ready for
        // the active request.
        if (ready && isReadyToPlay(player.method_37908().method_8503())) {
            preloading = false;
        }
        // Every accepted report, ready or not, triggers a panel refresh for viewing admins.
        refreshOpenAdmins(player.method_37908().method_8503(), ready ? "Video listo para " + player.method_7334().getName() + "." : "Aplicando Parches...");
    }

    public static void disableRunningContent(MinecraftServer server) {
        // Stops playback and drops all download statuses but keeps activeRequestId and
        // activeRequestUrl, so a later play of the same URL does not start a new preload.
        EventVideoData data = EventVideoData.get(server);
        data.setPlaying(false);
        preloading = false;
        DOWNLOADS.clear();
        for (class_3222 player : server.method_3760().method_14571()) {
            PlayTimeNetwork.sendEventVideoClient(player, 2, activeRequestId, data.getCurrentName(), data.getCurrentUrl(), data.getCurrentAudioUrl(), 0, data.isShowDownloadNotice());
        }
    }

    private static void startGlobalPreload(MinecraftServer server, String name, String url, String audioUrl) {
        // Each preload gets a fresh id, so handleClientProgress rejects progress from earlier
        // requests.
        activeRequestId = ++requestCounter;
        activeRequestUrl = url;
        preloading = true;
        DOWNLOADS.clear();
        boolean showDownloadNotice = EventVideoData.get(server).isShowDownloadNotice();
        for (class_3222 player : server.method_3760().method_14571()) {
            // Seeding every listed player as not ready keeps isReadyToPlay false until each one
            // reports ready; players added to the list later have no entry and also count as not
            // ready.
            DOWNLOADS.put(player.method_5667(), new DownloadStatus(0, false, "Esperando descarga"));
            PlayTimeNetwork.sendEventVideoClient(player, 0, activeRequestId, name, url, audioUrl, 0, showDownloadNotice);
        }
    }

    private static int countReadyPlayers(MinecraftServer server) {
        int ready = 0;
        for (class_3222 player : server.method_3760().method_14571()) {
            DownloadStatus status = DOWNLOADS.get(player.method_5667());
            if (status != null && status.ready()) {
                ready++;
            }
        }
        return ready;
    }

    private static boolean isReadyToPlay(MinecraftServer server) {
        // With no preload the answer is false. With a request active and no listed players, the
        // loop is skipped and the result is true.
        if (activeRequestId <= 0 || activeRequestUrl.isBlank()) {
            return false;
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            DownloadStatus status = DOWNLOADS.get(player.method_5667());
            if (status == null || !status.ready()) {
                return false;
            }
        }
        return true;
    }

    private static List<PlayTimeNetwork.EventVideoPlayerStatus> getPlayerStatuses(MinecraftServer server) {
        List<PlayTimeNetwork.EventVideoPlayerStatus> statuses = new ArrayList<>();
        for (class_3222 player : server.method_3760().method_14571()) {
            DownloadStatus status = DOWNLOADS.get(player.method_5667());
            if (status == null) {
                // A missing entry shows "Sin pre-descarga" before any preload and "Pendiente"
                // afterwards, for example for a player listed only after the preload began.
                statuses.add(new PlayTimeNetwork.EventVideoPlayerStatus(player.method_5667(), player.method_7334().getName(), 0, false, activeRequestId <= 0 ? "Sin pre-descarga" : "Pendiente"));
            } else {
                statuses.add(new PlayTimeNetwork.EventVideoPlayerStatus(player.method_5667(), player.method_7334().getName(), status.progress(), status.ready(), status.status()));
            }
        }
        return List.copyOf(statuses);
    }

    private static void refreshOpenAdmins(MinecraftServer server, String message) {
        for (class_3222 player : server.method_3760().method_14571()) {
            // Only admins who opened the editor, are still listed and still pass method_9259(2)
            // get updates; the data and statuses are rebuilt for each of them.
            if (VIEWING_ADMINS.contains(player.method_5667()) && player.method_5671().method_9259(2)) {
                EventVideoData data = EventVideoData.get(server);
                PlayTimeNetwork.sendAdminEventVideo(
                        player,
                        data.getCurrentName(),
                        data.getCurrentUrl(),
                        data.getCurrentAudioUrl(),
                        data.isPlaying(),
                        preloading,
                        isReadyToPlay(server),
                        data.isShowDownloadNotice(),
                        true,
                        message,
                        data.getNetworkPresets(),
                        getPlayerStatuses(server)
                );
            }
        }
    }

    private static boolean hasAdminAccess(class_3222 player) {
        // Failing the method_9259(2) check passes the denial text to the player and returns false;
        // passing it leaves the decision to LicenseManager for the event_video module.
        if (!player.method_5671().method_9259(2)) {
            player.method_43496(class_2561.method_43470("No tienes permiso para usar el panel de TwooUtils."));
            return false;
        }
        return LicenseManager.hasModuleAccess(player, "event_video");
    }

    private static void log(class_3222 admin, String message) {
        AdminHistoryData.log(admin.method_37908().method_8503(), admin.method_7334().getName() + ": " + message);
    }

    private static String sanitizeStatus(String status) {
        String value = status == null ? "" : status.trim();
        // A blank status is shown as "Descargando", and longer ones are cut to 96 characters.
        if (value.isBlank()) {
            return "Descargando";
        }
        return value.length() > 96 ? value.substring(0, 96) : value;
    }

    private record DownloadStatus(int progress, boolean ready, String status) {
    }
}
