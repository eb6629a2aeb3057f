/*
 * Runs the server side of event audio: it handles admin panel actions for a single audio track and
 * for timeline studio projects, runs a global pre-download across all online players, and fires
 * timeline cues on server ticks. A play request is accepted only when the active request's URL or
 * project fingerprint matches and every online player has reported ready, so a pre-download must
 * come before play. Client progress reports update the per-player DOWNLOADS map, which feeds
 * readiness checks and the status lists pushed to viewing admins. All coordination lives in static
 * fields shared by the admin handlers, the progress handler and the tick loop.
 */
package com.lanlevan.twooutils.eventaudio;

import com.lanlevan.twooutils.admin.AdminHistoryData;
import com.lanlevan.twooutils.license.LicenseManager;
import com.lanlevan.twooutils.network.PlayTimeNetwork;
import com.lanlevan.twooutils.util.ForgeEventCompat;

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
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "twoutilsmod")
public class EventAudioManager {
    /**
     * Per-player download state for the current request only; it is emptied whenever a new
     * pre-download starts or content is disabled.
     */
    private static final Map<UUID, DownloadStatus> DOWNLOADS = new HashMap<>();
    /**
     * Pre-incremented before each use, so the first request id is 1 and an activeRequestId of 0
     * means no pre-download has run.
     */
    private static int requestCounter;
    private static int activeRequestId;
    /**
     * Holds either a plain URL or a studio project's audioFingerprint(), whichever pre-download
     * ran last; play actions compare against it.
     */
    private static String activeRequestUrl = "";
    /**
     * Set when a pre-download starts and cleared once a ready report finds every online player
     * ready, or when content is disabled.
     */
    private static boolean preloading;
    /**
     * Players who opened the panel; refreshOpenAdmins pushes progress updates to them while they
     * still hold permission level 2.
     */
    private static final Set<UUID> VIEWING_ADMINS = new HashSet<>();
    /**
     * Null whenever the studio is not playing; tickPlayback reads it each tick to fire cues.
     */
    private static ActiveStudioPlayback activeStudioPlayback;
    /**
     * Position saved by pause and used by resume; play and stop reset it to 0, so a resume after
     * stop starts from the beginning.
     */
    private static long pausedAtMs;

    private EventAudioManager() {
    }

    /**
     * Registers the admin as a viewer before sending the studio, so later client progress reports
     * also reach this admin.
     */
    public static void openEditor(class_3222 admin, String status) {
        if (!hasAdminAccess(admin)) {
            return;
        }
        EventAudioData.get(admin.method_37908().method_8503());
        VIEWING_ADMINS.add(admin.method_5667());
        sendStudio(admin, status, false);
    }

    /**
     * Action codes: 0 save, 1 select, 2 create, 3 duplicate, 4 delete, 5 open timeline, 6
     * pre-download, 7 play, 8 pause, 9 resume, 10 stop, 12 silent save; any other code only
     * resends the studio.
     */
    public static void handleStudioAction(class_3222 admin, int action, int selectedIndex, long playheadMs,
                                          AudioStudioProject project) {
        if (!hasAdminAccess(admin)) {
            return;
        }
        EventAudioData data = EventAudioData.get(admin.method_37908().method_8503());
        String status = "Estado del estudio actualizado.";
        boolean openTimeline = false;
        switch (action) {
            case 0 -> {
                data.saveProject(project);
                status = "Proyecto guardado: " + project.name + ".";
            }
            case 1 -> {
                data.selectProject(selectedIndex);
                status = "Proyecto seleccionado.";
            }
            case 2 -> {
                data.createProject(project.name);
                status = "Proyecto nuevo creado.";
            }
            case 3 -> {
                data.duplicateActiveProject();
                status = "Proyecto duplicado.";
            }
            case 4 ->
                    status = data.deleteActiveProject() ? "Proyecto eliminado."
                            : "Debe quedar al menos un proyecto.";
            case 5 -> {
                data.saveProject(project);
                status = "Editor de linea de tiempo listo.";
                openTimeline = true;
            }
            case 6 -> {
                // Falls back to the stored active project when the sent project has no audio, and
                // saves whichever was chosen.
                AudioStudioProject target = project.hasAudio() ? project : data.getActiveProject();
                data.saveProject(target);
                if (!target.hasAudio()) {
                    status = "Introduce una URL de audio valida.";
                } else {
                    startGlobalStudioPreload(admin.method_37908().method_8503(), target);
                    status = "Pre-descarga localizada iniciada para cada idioma.";
                }
            }
            case 7 -> {
                AudioStudioProject target = project.hasAudio() ? project : data.getActiveProject();
                data.saveProject(target);
                // Keeps the start inside the track: with durationMs 60000, a playhead of 75000
                // becomes 59999 and -5 becomes 0.
                long clampedPlayhead = Math.max(0L, Math.min(target.durationMs - 1L, playheadMs));
                if (!target.hasAudio()) {
                    status = "El proyecto no tiene una URL de audio.";
                } else if (!activeRequestUrl.equals(target.audioFingerprint()) || !isReadyToPlay(admin.method_37908().method_8503())) {
                    status = "Faltan jugadores por pre-descargar el proyecto.";
                } else {
                    // Schedules the start 40 game ticks ahead; the matching 2000 ms shift in
                    // startedAtMillis means the position equals the playhead at that moment.
                    // Example: playhead 10000 at time T gives startedAtMillis T-8000, so at T+2000
                    // the position is 10000.
                    long startGameTime = admin.method_37908().method_8503().method_30002().method_8510() + 40L;
                    activeStudioPlayback = new ActiveStudioPlayback(target.copy(), startGameTime, clampedPlayhead,
                            System.currentTimeMillis() + 2_000L - clampedPlayhead, new HashSet<>());
                    pausedAtMs = 0L;
                    data.setPlaying(true);
                    for (class_3222 player :
                            admin.method_37908().method_8503().method_3760().method_14571()) {
                        PlayTimeNetwork.sendAudioStudioPlayback(player, 0,
                                target, startGameTime, clampedPlayhead);
                    }
                    status = "Proyecto programado y sincronizado para todos.";
                }
            }
            case 8 -> {
                data.setPlaying(false);
                // Must run before activeStudioPlayback is cleared, or getStudioPositionMs would
                // return the old pausedAtMs. During the lead-in the elapsed time can still be
                // below the playhead, e.g. pausing 1 s after playing from 10000 stores 9000.
                pausedAtMs = getStudioPositionMs();
                activeStudioPlayback = null;
                broadcastStudioAction(admin.method_37908().method_8503(),
                        1, data.getActiveProject(), 0L, pausedAtMs);
                status = "Reproduccion pausada globalmente.";
            }
            // Resume skips the readiness check used by play and restarts 10 ticks (500 ms) ahead
            // from the paused offset.
            case 9 -> {
                AudioStudioProject target = data.getActiveProject();
                long startGameTime = admin.method_37908().method_8503().method_30002()
                        .method_8510() + 10L;
                long resumeOffset = Math.max(0L, pausedAtMs);
                Set<String> firedCueIds = new HashSet<>();
                for (AudioStudioProject.Cue cue : target.cues) {
                    // Cues before the resume point are marked as already fired so they do not all
                    // fire again on the first tick; a cue exactly at the resume offset still
                    // fires.
                    if (cue.atMs < resumeOffset) {
                        firedCueIds.add(cue.id);
                    }
                }
                activeStudioPlayback = new ActiveStudioPlayback(target.copy(), startGameTime, resumeOffset,
                        System.currentTimeMillis() + 500L - resumeOffset, firedCueIds);
                data.setPlaying(true);
                broadcastStudioAction(admin.method_37908().method_8503(),
                        2, target, startGameTime, resumeOffset);
                status = "Reproduccion reanudada sin reiniciar.";
            }
            case 10 -> {
                data.setPlaying(false);
                activeStudioPlayback = null;
                pausedAtMs = 0L;
                broadcastStudioAction(admin.method_37908().method_8503(),
                        3, data.getActiveProject(), 0L, 0L);
                status = "Reproduccion detenida.";
            }
            case 12 -> {
                data.saveProject(project);
                // Returns early, so this save is neither logged nor answered with a studio
                // refresh.
                return;
            }
            default -> {
            }
        }
        // Action 11 falls to default and still gets a studio refresh but no history entry; other
        // unknown codes are logged with the generic status.
        if (action != 11) {
            log(admin, status);
        }
        sendStudio(admin, status, openTimeline);
    }

    /**
     * Action codes: 0 save, 1 pre-download, 2 play, 3 pause, 4 volume, 5 resume. The matching
     * client opcodes are 0 preload, 1 play, 2 pause, 3 volume, 4 resume, and 5 for disable.
     */
    public static void handleAdminAction(class_3222 admin, int action, String name, String url, int volume) {
        if (!hasAdminAccess(admin)) {
            return;
        }
        EventAudioData data = EventAudioData.get(admin.method_37908().method_8503());
        // Inputs are sanitized first, so the blank checks below see sanitized values.
        name = EventAudioData.sanitizeName(name);
        url = EventAudioData.sanitizeUrl(url);
        volume = EventAudioData.sanitizeVolume(volume);

        String status;
        switch (action) {
            case 0 -> {
                if (name.isBlank() || url.isBlank()) {
                    status = "Pon un nombre y una URL http/https valida.";
                } else {
                    data.setCurrent(name, url, volume);
                    data.savePreset(name, url);
                    status = "Audio guardado: " + name + ".";
                    log(admin, status);
                }
            }
            case 1 -> {
                if (name.isBlank() || url.isBlank()) {
                    status = "Guarda o selecciona un audio antes de pre-descargar.";
                } else {
                    data.setCurrent(name, url, volume);
                    data.savePreset(name, url);
                    startGlobalPreload(admin.method_37908().method_8503(), name, url, volume);
                    status = "Pre-descarga global iniciada.";
                    log(admin, status);
                }
            }
            case 2 -> {
                if (name.isBlank() || url.isBlank()) {
                    status = "No hay audio seleccionado.";
                } else if (!url.equals(activeRequestUrl) || !isReadyToPlay(admin.method_37908().method_8503())) {
                    status = "Aun faltan jugadores por pre-descargar el audio.";
                } else {
                    data.setCurrent(name, url, volume);
                    data.setPlaying(true);
                    for (class_3222 player :
                            admin.method_37908().method_8503().method_3760().method_14571()) {
                        PlayTimeNetwork.sendEventAudioClient(player, 1,
                                activeRequestId, name, url, volume);
                    }
                    status = "Audio reproducido globalmente.";
                    log(admin, status);
                }
            }
            case 3 -> {
                // Pause ignores the submitted fields and sends the stored current audio.
                data.setPlaying(false);
                for (class_3222 player :
                        admin.method_37908().method_8503().method_3760().method_14571()) {
                    PlayTimeNetwork.sendEventAudioClient(player, 2,
                            activeRequestId, data.getCurrentName(), data.getCurrentUrl(), data.getVolume());
                }
                status = "Audio pausado para todos.";
                log(admin, status);
            }
            case 4 -> {
                // Volume changes store the submitted values even when name or URL are blank and
                // are not logged.
                data.setCurrent(name, url, volume);
                for (class_3222 player :
                        admin.method_37908().method_8503().method_3760().method_14571()) {
                    PlayTimeNetwork.sendEventAudioClient(player, 3,
                            activeRequestId, name, url, volume);
                }
                status = "Volumen global ajustado a " + volume + "%.";
            }
            case 5 -> {
                // Resume only needs a name and URL; it does not check readiness.
                if (name.isBlank() || url.isBlank()) {
                    status = "No hay audio seleccionado.";
                } else {
                    data.setCurrent(name, url, volume);
                    data.setPlaying(true);
                    for (class_3222 player :
                            admin.method_37908().method_8503().method_3760().method_14571()) {
                        PlayTimeNetwork.sendEventAudioClient(player, 4,
                                activeRequestId, name, url, volume);
                    }
                    status = "Audio reanudado para todos.";
                    log(admin, status);
                }
            }
            default -> status = "Accion de audio desconocida.";
        }
        // Reopening the editor rechecks access and sends the updated studio with the status.
        openEditor(admin, status);
    }

    public static void handleClientProgress(class_3222 player, int requestId, int progress, boolean ready,
                                            String status) {
        // Reports for an older request id are dropped, so progress from a replaced pre-download
        // cannot mark anyone ready.
        if (!LicenseManager.isModuleEnabled(player.method_37908().method_8503(), "event_audio")
                || requestId != activeRequestId) {
            return;
        }
        // Progress is clamped to 0..100, e.g. 150 becomes 100 and -3 becomes 0; a player missing
        // from the map is added here.
        DOWNLOADS.put(player.method_5667(), new DownloadStatus(
                Math.max(0, Math.min(100, progress)), ready, sanitizeStatus(status)));
        // Only a ready report can end the preloading phase, and only when every online player is
        // ready.
        if (ready && isReadyToPlay(player.method_37908().method_8503())) {
            preloading = false;
        }
        refreshOpenAdmins(player.method_37908().method_8503(),
                ready ? "Contenido listo para " + player.method_7334().getName() + "."
                        : "Descargando contenido extra...");
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the post phase passes, so playback advances once per server tick.
        if (!ForgeEventCompat.isPostTick(event)) {
            return;
        }
        tickPlayback();
    }

    /**
     * Stops studio playback and clears all progress, but keeps activeRequestId. With DOWNLOADS
     * empty, isReadyToPlay stays false while players are online until they report again.
     */
    public static void disableRunningContent(MinecraftServer server) {
        EventAudioData data = EventAudioData.get(server);
        data.setPlaying(false);
        activeStudioPlayback = null;
        preloading = false;
        DOWNLOADS.clear();
        for (class_3222 player : server.method_3760().method_14571()) {
            PlayTimeNetwork.sendEventAudioClient(player, 5,
                    activeRequestId, data.getCurrentName(), data.getCurrentUrl(), data.getVolume());
        }
    }

    private static void tickPlayback() {
        // Copied into a local so the whole tick works on one playback even if the field is
        // replaced meanwhile.
        ActiveStudioPlayback playback = activeStudioPlayback;
        if (playback == null) {
            return;
        }
        long positionMs = System.currentTimeMillis() - playback.startedAtMillis();
        // startedAtMillis is shifted by the start delay, so nothing fires before the scheduled start
        if (positionMs < playback.offsetMs()) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        for (AudioStudioProject.Cue cue : playback.project().cues) {
            // Set.add returns false for an id already fired, so each cue id fires once per
            // playback. A fresh set means that on a seek, every cue at or before the
            // start position fires together on the first tick.
            if (cue.atMs <= positionMs && playback.firedCueIds().add(cue.id)) {
                fireCue(server, cue);
            }
        }
        // At the end of the track, a looping project restarts from 0 with a fresh fired set, 10
        // ticks (500 ms) ahead, and clients get opcode 0 again. Otherwise playback simply ends.
        if (positionMs >= playback.project().durationMs) {
            if (playback.project().loop) {
                long startGameTime = server.method_30002().method_8510() + 10L;
                activeStudioPlayback = new ActiveStudioPlayback(playback.project().copy(), startGameTime, 0L,
                        System.currentTimeMillis() + 500L, new HashSet<>());
                broadcastStudioAction(server, 0, playback.project(), startGameTime, 0L);
            } else {
                EventAudioData.get(server).setPlaying(false);
                activeStudioPlayback = null;
            }
        }
    }

    /**
     * COMMAND runs the payload as a server command, TITLE sends it to each online player, and any
     * other type, including unknown ones, goes out once through the player list.
     */
    private static void fireCue(MinecraftServer server, AudioStudioProject.Cue cue) {
        switch (cue.type) {
            case "COMMAND" -> {
                // Strips one leading slash, since the command string is passed without it.
                String command = cue.payload.startsWith("/") ? cue.payload.substring(1) : cue.payload;
                server.method_3734().method_44252(server.method_3739().method_9206(2), command);
            }
            case "TITLE" -> {
                for (class_3222 player : server.method_3760().method_14571()) {
                    player.method_43496(class_2561.method_43470(cue.payload));
                }
            }
            default -> server.method_3760().method_43514(
                    class_2561.method_43470(cue.payload), false);
        }
    }

    /**
     * A new request id makes later reports for earlier requests stale. Each online player is
     * seeded as not ready, so players who join later have no entry until they report.
     */
    private static void startGlobalPreload(MinecraftServer server, String name, String url, int volume) {
        activeRequestId = ++requestCounter;
        activeRequestUrl = url;
        preloading = true;
        DOWNLOADS.clear();
        for (class_3222 player : server.method_3760().method_14571()) {
            DOWNLOADS.put(player.method_5667(), new DownloadStatus(0, false, "Esperando descarga"));
            PlayTimeNetwork.sendEventAudioClient(player, 0,
                    activeRequestId, name, url, volume);
        }
    }

    /**
     * Works like startGlobalPreload, but stores the project fingerprint instead of a URL and sends
     * studio opcode 4 with the request id.
     */
    private static void startGlobalStudioPreload(MinecraftServer server, AudioStudioProject project) {
        activeRequestId = ++requestCounter;
        activeRequestUrl = project.audioFingerprint();
        preloading = true;
        DOWNLOADS.clear();
        for (class_3222 player : server.method_3760().method_14571()) {
            DOWNLOADS.put(player.method_5667(), new DownloadStatus(0, false, "Esperando pista localizada"));
            PlayTimeNetwork.sendAudioStudioPlayback(player, 4,
                    project, 0L, 0L, activeRequestId);
        }
    }

    /**
     * Checks only players online now, so someone who left does not block play and someone who
     * joined after the pre-download does. With an active request and nobody online it returns
     * true.
     */
    private static boolean isReadyToPlay(MinecraftServer server) {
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

    /**
     * Players without an entry show 0% and "Sin pre-descarga" if no request has ever run,
     * otherwise "Pendiente".
     */
    private static List<PlayTimeNetwork.EventAudioPlayerStatus> getPlayerStatuses(MinecraftServer server) {
        List<PlayTimeNetwork.EventAudioPlayerStatus> result = new ArrayList<>();
        for (class_3222 player : server.method_3760().method_14571()) {
            DownloadStatus status = DOWNLOADS.get(player.method_5667());
            if (status == null) {
                result.add(new PlayTimeNetwork.EventAudioPlayerStatus(
                        player.method_5667(), player.method_7334().getName(), 0, false,
                        activeRequestId <= 0 ? "Sin pre-descarga" : "Pendiente"));
            } else {
                result.add(new PlayTimeNetwork.EventAudioPlayerStatus(
                        player.method_5667(), player.method_7334().getName(),
                        status.progress(), status.ready(), status.status()));
            }
        }
        return List.copyOf(result);
    }

    private static void refreshOpenAdmins(MinecraftServer server, String status) {
        for (class_3222 player : server.method_3760().method_14571()) {
            // Rechecks permission level 2 so that viewers who lost it stop receiving updates; the
            // license is not rechecked here.
            if (VIEWING_ADMINS.contains(player.method_5667()) && player.method_5671().method_9259(2)) {
                sendStudio(player, status, false);
            }
        }
    }

    /**
     * Players below level 2 get a denial message; for the rest, the result comes from the license
     * check.
     */
    private static boolean hasAdminAccess(class_3222 player) {
        if (!player.method_5671().method_9259(2)) {
            player.method_43496(
                    class_2561.method_43470("No tienes permiso para usar el panel de TwooUtils."));
            return false;
        }
        return LicenseManager.hasModuleAccess(player, "event_audio");
    }

    private static void log(class_3222 admin, String action) {
        AdminHistoryData.log(admin.method_37908().method_8503(), admin.method_7334().getName() + ": " + action);
    }

    /**
     * Null or blank becomes "Descargando", and longer text is cut to its first 96 characters.
     */
    private static String sanitizeStatus(String status) {
        String value = status == null ? "" : status.trim();
        if (value.isBlank()) {
            return "Descargando";
        }
        return value.length() > 96 ? value.substring(0, 96) : value;
    }

    /**
     * One player's report: progress already clamped to 0..100, the ready flag and the trimmed
     * status text.
     */
    private record DownloadStatus(int progress, boolean ready, String status) {
    }

    /**
     * Sends the full snapshot: projects, active index, playing and preloading flags, readiness and
     * per-player status.
     */
    private static void sendStudio(class_3222 admin, String status, boolean openTimeline) {
        EventAudioData data = EventAudioData.get(admin.method_37908().method_8503());
        PlayTimeNetwork.sendAdminAudioStudio(admin, data.getProjects(), data.getActiveProjectIndex(),
                data.isPlaying(), preloading, isReadyToPlay(admin.method_37908().method_8503()),
                status == null ? "" : status, getPlayerStatuses(admin.method_37908().method_8503()),
                openTimeline);
    }

    /**
     * Sends the same project, start tick and offset to every online player so all clients schedule
     * the same moment.
     */
    private static void broadcastStudioAction(
            MinecraftServer server, int action, AudioStudioProject project, long startGameTime, long offsetMs
    ) {
        for (class_3222 player : server.method_3760().method_14571()) {
            PlayTimeNetwork.sendAudioStudioPlayback(player, action, project, startGameTime, offsetMs);
        }
    }

    /**
     * When nothing is playing it returns the saved pause position; otherwise it returns elapsed
     * time clamped to 0..durationMs.
     */
    private static long getStudioPositionMs() {
        ActiveStudioPlayback playback = activeStudioPlayback;
        if (playback == null) {
            return pausedAtMs;
        }
        long elapsed = System.currentTimeMillis() - playback.startedAtMillis();
        return Math.max(0L, Math.min(playback.project().durationMs, elapsed));
    }

    /**
     * startedAtMillis is the wall-clock time at which position 0 would have played, startGameTime
     * is the tick sent to clients, offsetMs is where cue firing begins, and firedCueIds is updated
     * as cues fire.
     */
    private record ActiveStudioPlayback(
            AudioStudioProject project, long startGameTime, long offsetMs, long startedAtMillis,
            Set<String> firedCueIds
    ) {
    }
}
