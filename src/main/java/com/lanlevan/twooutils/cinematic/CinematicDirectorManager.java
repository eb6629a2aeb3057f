/*
 * Runs the server side of a camera-path cinematic system. Operator commands and menu packets edit
 * saved profiles, launch either a global cinematic for every player in the admin's level or a
 * local playback for one admin, and stop them again. A global launch builds one PlaybackSession
 * and one PendingCinematic, and the post-tick handler then drives them: it probes clients, streams
 * chunks, sends the path to prepared clients and offers them a shared start time. Once the first
 * group is ready it builds an ActiveCinematic, fires server cues by elapsed tick, and finally
 * stopCinematic restores everyone. All state sits in static fields keyed by player UUID;
 * asynchronous license refresh callbacks hop back through server.execute before touching it, and
 * logout and server stop clear it.
 */
package com.lanlevan.twooutils.cinematic;

import com.lanlevan.twooutils.ModMain;
import com.lanlevan.twooutils.admin.AdminHistoryData;
import com.lanlevan.twooutils.license.LicenseManager;
import com.lanlevan.twooutils.livecamera.LiveCameraManager;
import com.lanlevan.twooutils.network.CinematicSessionReplyPacket;
import com.lanlevan.twooutils.network.PlayTimeNetwork;
import com.lanlevan.twooutils.util.ForgeEventCompat;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.class_1297;
import net.minecraft.class_1934;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twoutilsmod")
public class CinematicDirectorManager {
    /**
     * Global cinematic currently playing. It is non-null only after tickPendingCinematic has
     * scheduled a start time, and stopCinematic clears it.
     */
    private static ActiveCinematic activeCinematic;
    /**
     * Global cinematic still preloading. startCinematic sets it; it is nulled once the active
     * cinematic is built or by cancelPendingCinematic.
     */
    private static PendingCinematic pendingCinematic;
    /**
     * Level, position, rotation and game mode captured when a player enters free mode. The
     * presence of a key is what marks a player as being in free mode.
     */
    private static final Map<UUID, RestoreState> FREE_MODE_RESTORES = new HashMap<>();
    /**
     * Per-player recording cursor: the last sampled pose and game time, plus the profile index the
     * recorded points belong to.
     */
    private static final Map<UUID, RecordingState> RECORDINGS = new HashMap<>();
    /**
     * Local command playbacks keyed by player, each with its own id and a nanoTime deadline after
     * which the server treats it as finished.
     */
    private static final Map<UUID, CommandPlayback> COMMAND_PLAYBACKS = new HashMap<>();
    /**
     * Launch requests waiting on the asynchronous license refresh. The random UUID value lets the
     * callback tell whether its own request is still the pending one.
     */
    private static final Map<UUID, UUID> COMMAND_REQUESTS = new HashMap<>();
    /**
     * Counter for local playback ids. It is pre-incremented, so the first id issued is 1.
     */
    private static long nextCommandPlaybackId;
    /**
     * System.nanoTime of the last relayed preview frame, used for throttling. It is reset to 0 so
     * the first frame of a new cinematic always passes.
     */
    private static long lastPreviewFrameAt;
    /**
     * Coordination state of the single global session (clocks, readiness, offers). It stays set
     * after pendingCinematic is cleared and lives for the whole active playback.
     */
    private static PlaybackSession playbackSession;

    /**
     * Holds only static state and methods, so no instance is ever created.
     */
    private CinematicDirectorManager() {
    }

    /**
     * Checks operator permission and the named profile right away, then refreshes the license
     * policy asynchronously. Back on the server thread, it sends the profile's audio preloads to
     * each target that is still online. Returns 1 once the refresh is queued, even though the
     * later checks may still refuse; 0 means an immediate refusal.
     */
    public static int requestAudioPredownload(class_2168 source, Collection<class_3222> targets, String requestedName) {
        if (!source.method_9259(2)) {
            source.method_9213(class_2561.method_43470("Necesitas permiso de operador para precargar cinematicas."));
            return 0;
        }
        MinecraftServer server = source.method_9211();
        CinematicDirectorData data = CinematicDirectorData.get(server);
        int profileIndex = data.findProfileIndex(requestedName);
        if (profileIndex < 0) {
            source.method_9213(class_2561.method_43470(
                    "No existe esa cinematica. Usa TAB para elegir un perfil guardado."));
            return 0;
        }
        // The profile is fetched and validated here. The callback reuses this same object rather
        // than looking the name up again.
        CinematicDirectorData.Profile profile = data.getProfileSnapshot(profileIndex);
        String error = CinematicDirectorData.validateProfile(profile);
        if (!error.isEmpty()) {
            source.method_9213(class_2561.method_43470(error));
            return 0;
        }
        // Targets are copied into an immutable list before the callback, so later changes to the
        // caller's collection do not change who receives audio.
        List<class_3222> recipients = List.copyOf(targets);
        LicenseManager.refreshModulePolicyNow(server).whenComplete((updated, failure) -> server.execute(() -> {
            class_1297 entity = source.method_9228();
            // If the command came from a player whose online instance is no longer this same
            // object, the request is dropped without any message.
            if (entity instanceof class_3222 admin
                    && server.method_3760().method_14602(admin.method_5667()) != admin) {
                return;
            }
            // The refresh must both complete without error and report TRUE. A null result, FALSE
            // or an exception all end here with the connection-required message.
            if (failure != null || !Boolean.TRUE.equals(updated)) {
                source.method_9213(class_2561.method_43471("twooutils.admin.policy.connection_required"));
                return;
            }
            // Permission and module status are checked again because they may have changed while
            // the refresh was in flight.
            if (!source.method_9259(2) || !LicenseManager.isModuleEnabled(server, "cinematic_director")) {
                source.method_9213(class_2561.method_43470("El modo Director no esta disponible."));
                return;
            }
            class_1297 sourceEntity = source.method_9228();
            if (sourceEntity instanceof class_3222 adminPlayer && !hasAdminAccess(adminPlayer)) {
                return;
            }
            for (class_3222 player : recipients) {
                // Only recipients still present as the same live instance get audio; anyone who
                // left or logged in again is skipped.
                if (server.method_3760().method_14602(player.method_5667()) == player) {
                    predownloadAudio(player, profile);
                }
            }
        }));
        return 1;
    }

    /**
     * Sends one audio packet per preload cue: the cue name, its trimmed payload, and its value
     * rounded and clamped to 0..100, so 37.6 becomes 38 and 140 becomes 100. The leading 6 and 0
     * arguments are the same for every cue.
     */
    private static void predownloadAudio(class_3222 player, CinematicDirectorData.Profile profile) {
        for (CinematicDirectorData.TimelineCue cue : CinematicDirectorData.getAudioPreloads(profile)) {
            PlayTimeNetwork.sendEventAudioClient(player, 6, 0, cue.name(), cue.payload().trim(),
                    Math.max(0, Math.min(100, Math.round(cue.value()))));
        }
    }

    /**
     * Entry point for the launch command. Unlike the audio path, it first registers the request in
     * COMMAND_REQUESTS, so a second launch by the same admin is refused until the refresh
     * completes or stopFromCommand cancels the request.
     */
    public static int requestCommandLaunch(class_3222 admin, CinematicDirectorCommands.LaunchMode mode,
                                           String requestedName) {
        if (!admin.method_5671().method_9259(2)) {
            admin.method_43496(class_2561.method_43470("Necesitas permiso de operador para lanzar cinematicas."));
            return 0;
        }
        MinecraftServer server = admin.method_51469().method_8503();
        CinematicDirectorData data = CinematicDirectorData.get(server);
        if (data.findProfileIndex(requestedName) < 0) {
            admin.method_43496(class_2561.method_43470(
                    "No existe esa cinematica. Usa TAB para elegir un perfil guardado."));
            return 0;
        }
        // Each request gets a fresh id. The callback removes the entry only if it still maps to
        // this id, so a cancelled and re-issued request cannot be launched by the stale callback.
        UUID requestId = UUID.randomUUID();
        if (COMMAND_REQUESTS.putIfAbsent(admin.method_5667(), requestId) != null) {
            admin.method_43496(class_2561.method_43470("Ya se esta preparando un lanzamiento. Espera un momento."));
            return 0;
        }
        // Remembered so the launch can be abandoned if the admin changes level during the refresh.
        class_3218 requestedLevel = admin.method_51469();
        admin.method_43496(class_2561.method_43470("Comprobando permisos para lanzar la cinematica..."));
        LicenseManager.refreshModulePolicyNow(server).whenComplete((updated, error) -> server.execute(() -> {
            // remove(key, value) both consumes the request and tests that it was not cancelled or
            // replaced. It is evaluated first, so the entry is cleared even when the
            // online-instance check that follows fails.
            if (!COMMAND_REQUESTS.remove(admin.method_5667(), requestId)
                    || server.method_3760().method_14602(admin.method_5667()) != admin) {
                return;
            }
            if (error != null || !Boolean.TRUE.equals(updated)) {
                admin.method_43496(class_2561.method_43471("twooutils.admin.policy.connection_required"));
                return;
            }
            // A change of level since the command cancels the launch rather than starting it in
            // the new level.
            if (admin.method_51469() != requestedLevel) {
                admin.method_43496(class_2561.method_43470("Lanzamiento cancelado: cambiaste de dimension."));
                return;
            }
            launchCommand(admin, mode, requestedName);
        }));
        return 1;
    }

    /**
     * Runs on the server thread after the license refresh. It looks the profile up again by name
     * because it may have been renamed or deleted meanwhile, requires at least two keyframes, and
     * refuses while the admin is recording. GLOBAL goes through startCinematic; every other mode
     * starts a local playback for this admin only.
     */
    private static void launchCommand(class_3222 admin, CinematicDirectorCommands.LaunchMode mode,
                                      String requestedName) {
        if (!hasAdminAccess(admin)) {
            return;
        }
        CinematicDirectorData data = CinematicDirectorData.get(admin.method_51469().method_8503());
        int profileIndex = data.findProfileIndex(requestedName);
        if (profileIndex < 0) {
            admin.method_43496(class_2561.method_43470("La cinematica ya no existe o ha cambiado de nombre."));
            return;
        }
        CinematicDirectorData.Profile profile = data.getProfileSnapshot(profileIndex);
        String error = CinematicDirectorData.validateProfile(profile);
        if (!error.isEmpty() || profile.keyframes().size() < 2) {
            admin.method_43496(class_2561.method_43470(error.isEmpty()
                    ? "Necesitas minimo 2 puntos para lanzar la cinematica." : error));
            return;
        }
        if (isRecording(admin)) {
            admin.method_43496(class_2561.method_43470("Deten la grabacion antes de lanzar una cinematica."));
            return;
        }
        // GLOBAL replies with whatever status line startCinematic returns, including its
        // validation errors.
        if (mode == CinematicDirectorCommands.LaunchMode.GLOBAL) {
            admin.method_43496(class_2561.method_43470(startCinematic(admin, data, profileIndex, profile)));
            return;
        }
        // A local playback may not overlap the global session or a live camera stream the admin
        // takes part in.
        if (playbackSession != null || LiveCameraManager.isLiveStreamParticipant(admin)) {
            admin.method_43496(class_2561.method_43470(
                    "Deten la cinematica global o la camara en directo antes de ensayar."));
            return;
        }
        // Ids only grow, so a late finish reply carrying an older id cannot end a newer playback.
        long id = nextCommandPlaybackId += 1;
        // The duration in nanoseconds is ticks times 50,000,000, so 200 ticks give 10 s. The
        // deadline adds 120 s on top, so a 200-tick playback counts as over at most 130 s after
        // launch even if no finish reply arrives.
        long durationNanos = CinematicDirectorData.getTotalTicks(profile.keyframes(), profile.cues())
                * (1_000_000_000L / 20L);
        COMMAND_PLAYBACKS.put(admin.method_5667(), new CommandPlayback(
                id, admin.method_51469(), System.nanoTime() + durationNanos + 120_000_000_000L));
        // Any non-GLOBAL mode other than ENSAYO is sent as a non-rehearsal local playback.
        boolean rehearsal = mode == CinematicDirectorCommands.LaunchMode.ENSAYO;
        // The id sent here is the one a session reply with action 5 must carry to finish this
        // playback through finishCommandPlayback.
        PlayTimeNetwork.sendCinemaDirectorCommandLaunch(admin, id, rehearsal,
                FREE_MODE_RESTORES.containsKey(admin.method_5667()), data.getSegmentSeconds(),
                CinematicDirectorData.getNetworkKeyframes(profile), data.getNetworkProfiles(profileIndex),
                CinematicDirectorData.getNetworkCues(profile), profileIndex, profile.name());
        String message = (rehearsal ? "Ensayo local: " : "Cinematica local: ") + profile.name() + ".";
        admin.method_43496(class_2561.method_43470(message));
        log(admin, message);
    }

    /**
     * Stops whatever the caller can reach. If a global cinematic exists, or the source is not a
     * player, every pending launch is cancelled; a player source without a global cinematic
     * cancels only its own. A player source also ends its own local playback, while the console
     * ends all of them. Only the console can get 0, when nothing at all was running.
     */
    public static int stopFromCommand(class_2168 source) {
        if (!source.method_9259(2)) {
            source.method_9213(class_2561.method_43470("Necesitas permiso de operador para detener cinematicas."));
            return 0;
        }
        // Any of the three fields counts as a global cinematic: preloading, scheduled or playing.
        boolean global = playbackSession != null || pendingCinematic != null || activeCinematic != null;
        boolean cancelled;
        if (!global && source.method_9228() instanceof class_3222) {
            cancelled = COMMAND_REQUESTS.remove(((class_3222) source.method_9228()).method_5667()) != null;
        } else {
            cancelled = !COMMAND_REQUESTS.isEmpty();
            COMMAND_REQUESTS.clear();
        }
        if (global) {
            stopCinematic();
        }
        // Player sources always get success. The message reports a global stop, a cancelled
        // launch, or a stop sent to the local playback even when none existed.
        if (source.method_9228() instanceof class_3222 admin) {
            CommandPlayback local = COMMAND_PLAYBACKS.get(admin.method_5667());
            if (local != null) {
                finishCommandPlayback(admin, local.id());
            }
            if (!global) {
                syncCinemaMenu(admin, "", false);
            }
            String message = global ? "Cinematica global detenida."
                    : cancelled ? "Lanzamiento cancelado." : "Parada enviada a tu reproduccion local.";
            source.method_9226(() -> class_2561.method_43470(message), false);
            return 1;
        }
        // Read before stopCommandPlaybacks clears the map, so the result can still tell whether
        // anything was running.
        boolean local = !COMMAND_PLAYBACKS.isEmpty();
        stopCommandPlaybacks();
        if (!global && !local && !cancelled) {
            source.method_9213(class_2561.method_43470("No hay ninguna cinematica en curso."));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43470("Cinematicas y lanzamientos pendientes detenidos."), false);
        return 1;
    }

    /**
     * Ends a local playback only when the id matches the stored one, so a late reply for an
     * earlier playback leaves a newer one alone. Chunk restore starts only if the player is still
     * in the playback's level; otherwise the entry is just dropped.
     */
    private static void finishCommandPlayback(class_3222 player, long id) {
        CommandPlayback playback = COMMAND_PLAYBACKS.get(player.method_5667());
        if (playback == null || playback.id() != id) {
            return;
        }
        COMMAND_PLAYBACKS.remove(player.method_5667());
        if (player.method_51469() == playback.level()) {
            CinematicChunkStreamManager.beginRestore(player);
        }
    }

    /**
     * Runs every server tick and iterates a copy because finishCommandPlayback removes entries. A
     * playback whose player is offline is dropped without messages. It also ends when the player
     * leaves the level, passes the deadline, loses operator permission, or the module is disabled.
     */
    private static void tickCommandPlaybacks() {
        for (Map.Entry<UUID, CommandPlayback> entry : List.copyOf(COMMAND_PLAYBACKS.entrySet())) {
            CommandPlayback playback = entry.getValue();
            class_3222 player = playback.level().method_8503().method_3760().method_14602(entry.getKey());
            if (player == null) {
                COMMAND_PLAYBACKS.remove(entry.getKey());
                continue;
            }
            if (player.method_51469() != playback.level()
                    || System.nanoTime() - playback.deadlineNanos() >= 0L
                    || !player.method_5671().method_9259(2)
                    || !LicenseManager.isModuleEnabled(playback.level().method_8503(), "cinematic_director")) {
                finishCommandPlayback(player, playback.id());
                syncCinemaMenu(player, "Reproduccion local detenida.", false);
            }
        }
    }

    /**
     * Finishes and resyncs the local playback of every online player, then clears the whole map so
     * that offline players' entries go too.
     */
    private static void stopCommandPlaybacks() {
        for (Map.Entry<UUID, CommandPlayback> entry : List.copyOf(COMMAND_PLAYBACKS.entrySet())) {
            class_3222 player = entry.getValue().level().method_8503().method_3760().method_14602(entry.getKey());
            if (player != null) {
                finishCommandPlayback(player, entry.getValue().id());
                syncCinemaMenu(player, "", false);
            }
        }
        COMMAND_PLAYBACKS.clear();
    }

    /**
     * Sends the full editor state to an authorised admin; a null message becomes an empty one. The
     * running flag reflects only activeCinematic, not a preload still pending.
     */
    public static void openEditor(class_3222 admin, String message) {
        if (!hasAdminAccess(admin)) {
            return;
        }
        CinematicDirectorData data = CinematicDirectorData.get(admin.method_37908().method_8503());
        PlayTimeNetwork.sendAdminCinematic(admin, data.getSegmentSeconds(), activeCinematic != null,
                data.getNetworkKeyframes(), data.getNetworkProfiles(), data.getNetworkCues(),
                data.getActiveProfileIndex(), data.getActiveProfileName(), isRecording(admin),
                message == null ? "" : message);
    }

    /**
     * Lists every online player, sorted by lowercase name with Locale.ROOT so the order does not
     * depend on the server locale, each with their current bypass flag.
     */
    public static void openBypassEditor(class_3222 admin, String message) {
        if (!hasAdminAccess(admin)) {
            return;
        }
        CinematicDirectorData data = CinematicDirectorData.get(admin.method_37908().method_8503());
        List<PlayTimeNetwork.CinematicBypassPlayerEntry> players = admin.method_37908().method_8503()
                .method_3760().method_14571().stream()
                .sorted(Comparator.comparing(player -> player.method_7334().getName().toLowerCase(Locale.ROOT)))
                .map(player -> new PlayTimeNetwork.CinematicBypassPlayerEntry(player.method_5667(),
                        player.method_7334().getName(), data.isBypassed(player.method_5667())))
                .toList();
        PlayTimeNetwork.sendAdminCinematicBypass(admin, players, message == null ? "" : message);
    }

    /**
     * Dispatches editor actions by number. Actions 12, 13 and 14 are handled first and return
     * without touching the segment duration; every other action, unknown ones included, stores
     * segmentSeconds first. Every path except action 3 reopens the editor with the resulting
     * message.
     */
    public static void handleAdminAction(class_3222 admin, int action, int segmentSeconds,
                                         int selectedIndex, boolean cut, String text) {
        if (!hasAdminAccess(admin)) {
            return;
        }
        if (action == 12) {
            openBypassEditor(admin, "");
            return;
        }
        if (action == 14) {
            openEditor(admin, "");
            return;
        }
        // Action 13 toggles the bypass for the player whose UUID arrives in text. A malformed UUID
        // or an offline target reopens the bypass screen with an error and changes nothing.
        if (action == 13) {
            CinematicDirectorData data = CinematicDirectorData.get(admin.method_37908().method_8503());
            final UUID targetId;
            try {
                targetId = UUID.fromString(text);
            } catch (IllegalArgumentException exception) {
                openBypassEditor(admin, "Jugador no valido.");
                return;
            }
            class_3222 target = admin.method_37908().method_8503().method_3760().method_14602(targetId);
            if (target == null) {
                openBypassEditor(admin, "El jugador ya no esta conectado.");
                return;
            }
            // toggleBypass returns the new state, which picks between the preview message and the
            // full-screen message.
            boolean bypassed = data.toggleBypass(targetId);
            String message = target.method_7334().getName()
                    + (bypassed ? " ahora vera las cinematicas en vista previa."
                    : " vuelve a recibir las cinematicas a pantalla completa.");
            log(admin, message);
            openBypassEditor(admin, message);
            return;
        }
        CinematicDirectorData data = CinematicDirectorData.get(admin.method_37908().method_8503());
        // Stored before the switch, so even an unknown action keeps the duration sent by the
        // client.
        data.setSegmentSeconds(segmentSeconds);
        boolean reopenEditor = true;
        String message;

        switch (action) {
            case 0 -> {
                // A profile holds at most 256 keyframes; at the limit no point is added.
                if (data.getKeyframes().size() >= 256) {
                    message = "Limite de puntos alcanzado. No se ha borrado ningun punto.";
                    break;
                }
                data.addCurrentPosition(admin);
                message = "Punto de camara guardado en " + data.getActiveProfileName() + ".";
                log(admin, "guardo un punto de camara.");
            }
            case 1 -> {
                data.removeLast();
                message = "Ultimo punto eliminado.";
                log(admin, "elimino un punto de camara.");
            }
            case 2 -> {
                data.clear();
                message = "Director limpiado.";
                log(admin, "limpio el director de camara.");
            }
            case 3 -> {
                // After a launch attempt the editor is not reopened.
                message = startCinematic(admin, data);
                reopenEditor = false;
            }
            case 4 -> {
                stopCinematic();
                message = "Cinematica detenida y jugadores restaurados.";
                log(admin, "detuvo la cinematica de camara.");
            }
            case 5 -> {
                message = "Duracion por defecto guardada: " + data.getSegmentSeconds() + "s.";
                log(admin, "guardo duracion del director.");
            }
            case 6 -> {
                startFreeMode(admin);
                syncCinemaMenu(admin, "Cinema ingame activado.", true);
                message = "Cinema ingame activado. Pulsa la tecla de Cinema para abrir el menu.";
            }
            case 7 -> {
                data.setKeyframeSettings(selectedIndex, segmentSeconds, cut);
                message = "Punto " + (selectedIndex + 1) + " actualizado.";
                log(admin, "actualizo un punto de cinematica.");
            }
            case 8 -> {
                data.setActiveProfileIndex(selectedIndex);
                message = "Perfil activo: " + data.getActiveProfileName() + ".";
            }
            case 9 -> {
                // The profile count is taken from the network profile list; at 12 profiles
                // creation is refused.
                if (data.getNetworkProfiles().size()
                        >= 12) {
                    message = "Limite de perfiles alcanzado.";
                } else {
                    data.addProfile(text);
                    message = "Perfil creado: " + data.getActiveProfileName() + ".";
                    log(admin, "creo perfil de cinematica " + data.getActiveProfileName() + ".");
                }
            }
            case 10 -> {
                // The old name is read before renaming so that placement data keyed by profile
                // name can be moved to the new name.
                String oldName = data.getActiveProfileName();
                data.renameActiveProfile(text);
                DirectorPlacementData.get(admin.field_13995).renameProfile(oldName, data.getActiveProfileName());
                message = "Perfil renombrado: " + data.getActiveProfileName() + ".";
                log(admin, "renombro perfil de cinematica " + data.getActiveProfileName() + ".");
            }
            case 11 -> {
                // Placement data is removed under the current name before deleting, because after
                // deletion the active name already belongs to another profile.
                DirectorPlacementData.get(admin.field_13995).removeProfile(data.getActiveProfileName());
                data.deleteActiveProfile();
                message = "Perfil eliminado. Activo: " + data.getActiveProfileName() + ".";
                log(admin, "elimino un perfil de cinematica.");
            }
            default -> message = "Accion de director desconocida.";
        }
        if (reopenEditor) {
            openEditor(admin, message);
        }
    }

    /**
     * Handles the in-game Cinema menu with the same segment-duration write as the editor. Replies
     * always go through syncCinemaMenu, which during a global session only echoes the message in
     * chat. Actions 2 and 6 send the sync without asking the menu to open.
     */
    public static void handleCinemaAction(class_3222 admin, int action, int segmentSeconds,
                                          int selectedIndex, boolean cut, String text) {
        if (!hasAdminAccess(admin)) {
            return;
        }
        CinematicDirectorData data = CinematicDirectorData.get(admin.method_37908().method_8503());
        data.setSegmentSeconds(segmentSeconds);
        boolean openMenu = true;
        String message;
        switch (action) {
            case 0 -> {
                startFreeMode(admin);
                message = "Cinema ingame listo.";
            }
            case 1 -> {
                startFreeMode(admin);
                message = "Modo libre activado.";
                log(admin, "activo Cinema ingame.");
            }
            case 2 -> {
                stopFreeMode(admin);
                message = "Modo libre desactivado.";
                openMenu = false;
                log(admin, "salio de Cinema ingame.");
            }
            case 3 -> {
                // Adding a point enters free mode first, so the player's restore state is captured
                // before the position is recorded.
                startFreeMode(admin);
                if (data.getKeyframes().size() >= 256) {
                    message = "Limite de puntos alcanzado. No se ha borrado ningun punto.";
                } else {
                    data.addCurrentPosition(admin);
                    message = "Punto anadido en " + data.getActiveProfileName() + ".";
                    log(admin, "anadio punto desde Cinema ingame.");
                }
            }
            case 4 -> {
                data.removeLast();
                message = "Ultimo punto eliminado.";
                log(admin, "elimino punto desde Cinema ingame.");
            }
            case 5 -> {
                data.clear();
                message = "Ruta limpiada.";
                log(admin, "limpio ruta desde Cinema ingame.");
            }
            case 6 -> {
                message = startCinematic(admin, data);
                openMenu = false;
                log(admin, "lanzo ruta desde Cinema ingame.");
            }
            case 7 -> {
                stopCinematic();
                message = "Cinematica detenida.";
                log(admin, "detuvo ruta desde Cinema ingame.");
            }
            case 8 -> {
                message = "Duracion por defecto guardada.";
            }
            case 9 -> {
                data.setKeyframeSettings(selectedIndex, segmentSeconds, cut);
                message = "Punto " + (selectedIndex + 1) + " actualizado.";
            }
            case 10 -> {
                data.setActiveProfileIndex(selectedIndex);
                message = "Perfil: " + data.getActiveProfileName() + ".";
            }
            case 11 -> {
                if (data.getNetworkProfiles().size()
                        >= 12) {
                    message = "Limite de perfiles alcanzado.";
                } else {
                    data.addProfile(text);
                    message = "Perfil creado: " + data.getActiveProfileName() + ".";
                }
            }
            case 12 -> {
                String oldName = data.getActiveProfileName();
                data.renameActiveProfile(text);
                DirectorPlacementData.get(admin.field_13995).renameProfile(oldName, data.getActiveProfileName());
                message = "Perfil renombrado.";
            }
            case 13 -> {
                DirectorPlacementData.get(admin.field_13995).removeProfile(data.getActiveProfileName());
                data.deleteActiveProfile();
                message = "Perfil eliminado.";
            }
            case 14 -> {
                // Height text may use a comma as the decimal separator; out-of-range or
                // non-numeric text gives null and changes nothing.
                Double height = parseHeight(text);
                if (height == null) {
                    message = "Altura invalida.";
                } else {
                    data.setKeyframeHeight(selectedIndex, height);
                    message = "Altura del punto " + (selectedIndex + 1) + " actualizada.";
                }
            }
            default -> message = "Accion de Cinema desconocida.";
        }
        syncCinemaMenu(admin, message, openMenu);
    }

    /**
     * Advanced editor actions cover camera settings per point, timeline cues, recording, JSON
     * export and import, and letterbox. The ingame flag decides whether the reply refreshes the
     * Cinema menu or the editor screen.
     */
    public static void handleAdvancedAction(class_3222 admin, int action, boolean ingame, int index, int track,
                                            int type, int atTick, int durationSeconds, boolean cut, float fov,
                                            float roll, float yaw, float pitch, float value, String name,
                                            String payload) {
        if (!hasAdminAccess(admin)) {
            return;
        }
        // Letterbox changes are refused while the admin has a local playback or holds a clock in
        // the global session.
        if (action == 8 && (COMMAND_PLAYBACKS.containsKey(admin.method_5667())
                || playbackSession != null && playbackSession.clocks.containsKey(admin.method_5667()))) {
            admin.method_43496(class_2561.method_43470("Deten la reproduccion antes de cambiar las bandas negras."));
            return;
        }
        CinematicDirectorData data = CinematicDirectorData.get(admin.method_37908().method_8503());
        String message;
        switch (action) {
            case 0 -> {
                data.setAdvancedKeyframeSettings(index, durationSeconds, cut, fov, roll, yaw, pitch);
                message = "Camara avanzada del punto " + (index + 1) + " guardada.";
                log(admin, "actualizo FOV y rotacion del punto " + (index + 1) + ".");
            }
            case 1 -> {
                // The timeline holds at most 96 cues; nothing is added at the limit.
                if (data.getCues().size() >= 96) {
                    message = "Limite de eventos alcanzado.";
                } else {
                    CinematicDirectorData.CueType cueType = CinematicDirectorData.CueType.byId(type);
                    data.addCue(CinematicDirectorData.TrackType.byId(track), cueType, atTick,
                            name, payload, value);
                    // The track named in the message comes from the cue type, not from the track
                    // argument.
                    message = "Elemento anadido a la pista " + cueType.track().name().toLowerCase() + ".";
                }
            }
            case 2 -> {
                CinematicDirectorData.CueType cueType = CinematicDirectorData.CueType.byId(type);
                data.updateCue(index, CinematicDirectorData.TrackType.byId(track), cueType,
                        atTick, name, payload, value);
                message = "Elemento de timeline actualizado.";
            }
            case 3 -> {
                data.removeCue(index);
                message = "Elemento eliminado de la timeline.";
            }
            case 4 -> message = startRecording(admin, data);
            case 5 -> message = stopRecording(admin, data);
            case 6 -> {
                CinematicProfileJson.Result result = CinematicProfileJson.exportActive(admin.method_37908()
                        .method_8503(), data, name);
                message = result.message();
                if (result.success()) {
                    log(admin, "exporto la cinematica " + data.getActiveProfileName() + ".");
                }
            }
            case 7 -> {
                CinematicProfileJson.Result result = CinematicProfileJson.importProfile(admin.method_37908()
                        .method_8503(), data, name);
                message = result.message();
                if (result.success()) {
                    log(admin, "importo un perfil de cinematica.");
                }
            }
            case 8 -> {
                // Index and name must both still match the stored profile, so a request built from
                // an outdated list cannot change another profile's letterbox. The cut flag carries
                // the on/off value here.
                if (index < 0 || index >= data.getProfileNames().size()
                        || !data.getProfileSnapshot(index).name().equals(name)) {
                    message = "La cinematica cambio. Revisa el perfil seleccionado e intentalo de nuevo.";
                } else {
                    data.setLetterbox(index, cut);
                    message = "Bandas negras " + (cut ? "activadas" : "desactivadas") + " para " + name + ".";
                    log(admin, (cut ? "activo" : "desactivo") + " las bandas negras de " + name + ".");
                }
            }
            default -> message = "Accion avanzada desconocida.";
        }
        if (ingame) {
            syncCinemaMenu(admin, message, true);
        } else {
            openEditor(admin, message);
        }
    }

    /**
     * Post-tick order matters. The active cinematic is advanced and its cues fired before pending
     * preparation runs, so a cinematic scheduled by tickPendingCinematic is first checked on the
     * next tick. Placement ticking runs only when the event exposes a server.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (!ForgeEventCompat.isPostTick(event)) {
            return;
        }
        tickActiveCinematic();
        tickCommandPlaybacks();
        CinematicChunkStreamManager.tick();
        tickPendingCinematic();
        tickRecordings();
        MinecraftServer placementServer = ForgeEventCompat.server(event);
        if (placementServer != null) {
            DirectorPlacementManager.tick(placementServer);
        }
    }

    /**
     * On logout the player's placement and editor state are cleaned up, free mode is ended, and
     * the player is released from the global session. Afterwards every per-player map drops the
     * UUID.
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof class_3222 leaving) {
            DirectorPlacementManager.logout(leaving);
            DirectorPlacementEditor.cleanup(leaving);
            stopFreeMode(leaving);
            // restore is false, so no end packet or restore teleport goes to a departing player,
            // and the chunk stream entry is removed rather than restored.
            if (playbackSession != null && playbackSession.clocks.containsKey(leaving.method_5667())) {
                releaseParticipant(playbackSession, leaving.method_5667(),
                        "Jugador desconectado", false);
            }
        }
        // Also removes the player from the active cinematic directly, which covers a player who
        // had no clock, since releaseParticipant returns early in that case.
        if (activeCinematic != null && event.getEntity() instanceof class_3222 player) {
            activeCinematic.restores().remove(player.method_5667());
            activeCinematic.viewerIds().remove(player.method_5667());
            activeCinematic.bypassIds().remove(player.method_5667());
        }
        if (event.getEntity() instanceof class_3222 player) {
            FREE_MODE_RESTORES.remove(player.method_5667());
            RECORDINGS.remove(player.method_5667());
            COMMAND_PLAYBACKS.remove(player.method_5667());
            COMMAND_REQUESTS.remove(player.method_5667());
            CinematicChunkStreamManager.remove(player);
        }
    }

    /**
     * Stops cinematics and free modes for this server, then clears the remaining static state so
     * nothing carries over to a later server start in the same JVM.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        disableRunningContent(event.getServer());
        DirectorPlacementManager.clear(event.getServer());
        DirectorPlacementEditor.clear();
        for (class_3222 player : event.getServer().method_3760().method_14571()) {
            CinematicChunkStreamManager.remove(player);
        }
        playbackSession = null;
        COMMAND_PLAYBACKS.clear();
        COMMAND_REQUESTS.clear();
        RECORDINGS.clear();
        CinematicChunkStreamManager.clear();
    }

    /**
     * Applies a client reply to the session state. Action 5 belongs to local playback and is
     * handled even without a global session. Any other reply is ignored unless it carries the
     * current session id, comes from a participant that still has a clock, and the player is in
     * the session's level. Actions 1 to 9 then refresh the last-reply time used by the five-minute
     * timeout.
     */
    public static void handleSessionReply(class_3222 player, CinematicSessionReplyPacket packet) {
        if (packet.action() == 5) {
            finishCommandPlayback(player, packet.sessionId());
            return;
        }
        PlaybackSession session = playbackSession;
        if (session == null || session.id != packet.sessionId() || player.method_51469() != session.level) {
            return;
        }
        CinematicClock clock = session.clocks.get(player.method_5667());
        if (clock == null) {
            return;
        }
        long now = System.nanoTime();
        // Actions outside 1..9 do not count as a sign of life.
        if (packet.action() >= 1 && packet.action() <= 9) {
            session.lastReplies.put(player.method_5667(), now);
        }
        switch (packet.action()) {
            // Action 1 answers a probe. The echoed server time, the client's time and the receive
            // time go into the clock sample.
            case 1 -> clock.sample(packet.time(), packet.clientTime(), now);
            // Action 3 reports the client ready. A client that has not passed the protocol check
            // is released. Readiness counts only once the path was sent (preparedPlayerIds), and
            // the clock starts scheduling the first time only.
            case 3 -> {
                if (!session.compatible.contains(player.method_5667())) {
                    releaseParticipant(session, player.method_5667(),
                            "Actualiza la compilacion de TwooUtils.", true);
                    return;
                }
                if (session.preparation != null && session.preparation.preparedPlayerIds()
                        .contains(player.method_5667())) {
                    CinematicChunkStreamManager.markClientReady(player);
                    if (session.ready.add(player.method_5667())) {
                        clock.beginScheduling();
                    }
                }
            }
            case 4 ->
                    releaseParticipant(session, player.method_5667(),
                            "El cliente no pudo preparar la cinematica", true);
            // Action 6 asks for coordinated chunk streaming for a full viewer. covered.add fails
            // on repeats, so duplicates do nothing. If placement preparation fails now, the player
            // stays in covered and tickPendingCinematic retries each tick.
            case 6 -> {
                if (!session.compatible.contains(player.method_5667())) {
                    releaseParticipant(session, player.method_5667(),
                            "Compilacion anterior de TwooUtils. Actualiza servidor y clientes juntos.", true);
                    return;
                }
                if (session.preparation != null
                        && session.preparation.fullPlayerIds().contains(player.method_5667())
                        && session.covered.add(player.method_5667())
                        && DirectorPlacementManager.prepare(player)) {
                    session.streamPrepared.add(player.method_5667());
                    CinematicChunkStreamManager.prepareCoordinated(player, session.level,
                            session.preparation.keyframes());
                }
            }
            // Action 7 is the protocol handshake. The reported value must be 5; otherwise the
            // player is released with a message naming both values.
            case 7 -> {
                if (packet.time() != 5L) {
                    releaseParticipant(session, player.method_5667(),
                            "Actualiza TwooUtils; protocolo Director " + packet.time()
                                    + ", requerido 5.", true);
                    return;
                }
                session.compatible.add(player.method_5667());
            }
            // Action 9 withdraws an offer for the current start time from a player who has not
            // joined. Clearing ready as well means the player must report ready again with action
            // 3 before being offered a start.
            case 9 -> {
                if (activeCinematic != null && packet.time() == session.startAt
                        && !session.joined.contains(player.method_5667())) {
                    session.offered.remove(player.method_5667());
                    session.ready.remove(player.method_5667());
                }
            }
            // Action 2 accepts an offer, valid only for the current start time and only after an
            // offer was sent. The player is marked joined, which ends further probes, offers and
            // the timeout, and is answered with action 4.
            case 2 -> {
                if (activeCinematic != null && packet.time() == session.startAt
                        && session.offered.containsKey(player.method_5667())) {
                    session.joined.add(player.method_5667());
                    PlayTimeNetwork.sendCinematicSession(player, session.id,
                            4, session.startAt, 0L);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Render-ready signal outside the session protocol. It is ignored for global session
     * participants, whose readiness arrives through session replies.
     */
    public static void handleLegacyRenderReady(class_3222 player) {
        if (playbackSession == null || !playbackSession.clocks.containsKey(player.method_5667())) {
            CinematicChunkStreamManager.markClientReady(player);
        }
    }

    /**
     * Non-participants are always forwarded. For session participants only active updates after
     * joining pass; inactive updates and any sent before joining are ignored.
     */
    public static void handleChunkCenter(class_3222 player, int x, int z, boolean active) {
        if (playbackSession == null || !playbackSession.clocks.containsKey(player.method_5667())
                || active && playbackSession.joined.contains(player.method_5667())) {
            CinematicChunkStreamManager.update(player, x, z, active);
        }
    }

    /**
     * Removes one participant from every session set. It does nothing if the session is no longer
     * current or the player had no clock, so repeated calls are harmless. With restore true the
     * client gets an end packet (action 3) and, unless placement handling took care of it, the
     * captured pose and mode come back. The chunk stream is restored only when the player is still
     * in the session level and is otherwise dropped. When the last clock goes, the whole cinematic
     * stops.
     */
    private static void releaseParticipant(PlaybackSession session, UUID id,
                                           String reason, boolean restore) {
        if (session != playbackSession || session.clocks.remove(id) == null) {
            return;
        }
        session.ready.remove(id);
        session.covered.remove(id);
        session.streamPrepared.remove(id);
        session.compatible.remove(id);
        session.lastReplies.remove(id);
        session.offered.remove(id);
        session.joined.remove(id);
        class_3222 player = session.level.method_8503().method_3760().method_14602(id);
        // DirectorPlacementManager.finish is passed !restore, and its result decides whether the
        // pose restore below is skipped.
        boolean placementHandled = player != null && DirectorPlacementManager.finish(player, !restore);
        if (restore && player != null) {
            PlayTimeNetwork.sendCinematicSession(player, session.id,
                    3, 0L, 0L);
        }
        if (activeCinematic != null) {
            RestoreState state = activeCinematic.restores().remove(id);
            activeCinematic.viewerIds().remove(id);
            activeCinematic.bypassIds().remove(id);
            if (restore && !placementHandled
                    && player != null && state != null
                    && player.method_51469() == session.level) {
                state.restoreAfterPlayback(player);
            }
        }
        if (player != null) {
            if (restore && player.method_51469() == session.level) {
                CinematicChunkStreamManager.beginRestore(player);
            } else {
                CinematicChunkStreamManager.remove(player);
            }
        }
        ModMain.LOGGER.warn("Director: {} [{}]. El resto de participantes continua.",
                reason, player == null ? id : player.method_7334().getName());
        if (session.clocks.isEmpty()) {
            stopCinematic();
        }
    }

    /**
     * Cancels the attack when onLivingAttack reports a protected player.
     */
    @SubscribeEvent
    public static void onLivingAttackForge(LivingAttackEvent event) {
        if (onLivingAttack(event)) {
            event.setCanceled(true);
        }
    }

    /**
     * Public boolean form of the same test, which can be queried without cancelling anything.
     */
    public static boolean onLivingAttack(LivingAttackEvent event) {
        return event.getEntity() instanceof class_3222 player && isProtectedByCinematic(player);
    }

    /**
     * Cancels the hurt event for protected players, mirroring the attack handler.
     */
    @SubscribeEvent
    public static void onLivingHurtForge(LivingHurtEvent event) {
        if (onLivingHurt(event)) {
            event.setCanceled(true);
        }
    }

    public static boolean onLivingHurt(LivingHurtEvent event) {
        return event.getEntity() instanceof class_3222 player && isProtectedByCinematic(player);
    }

    /**
     * Runs only at post-tick and only for players that pass the same protection test as the damage
     * handlers.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (ForgeEventCompat.isPostTick(event) && ForgeEventCompat.player(event) instanceof class_3222 player
                && isProtectedByCinematic(player)) {
            player.method_5646();
            player.field_6017 = 0.0F;
        }
    }

    /**
     * Stops local playbacks, the global cinematic and all free modes, in that order, whichever
     * server they belong to.
     */
    public static void stopForLive() {
        stopCommandPlaybacks();
        stopCinematic();
        stopAllFreeModes();
    }

    /**
     * Server-scoped shutdown. Local playbacks and free modes are always stopped, but the global
     * cinematic only if its level belongs to this server. Every online player then gets a sync
     * that switches the cinema state off.
     */
    public static void disableRunningContent(MinecraftServer server) {
        stopCommandPlaybacks();
        if (activeCinematic != null && activeCinematic.level().method_8503() == server) {
            stopCinematic();
        }
        if (pendingCinematic != null && pendingCinematic.level().method_8503() == server) {
            stopCinematic();
        }
        stopAllFreeModes();
        for (class_3222 player : server.method_3760().method_14571()) {
            PlayTimeNetwork.sendCinemaDirectorSync(player, false, false, 4,
                    List.of(), "", false);
        }
    }

    /**
     * Relays a preview frame from the chosen producer to bypass viewers in the cinematic's level.
     * Empty frames, frames above 262,144 bytes and frames from anyone else or from another level
     * are dropped. Relays are throttled to one per 180 ms, roughly five or six per second, and
     * extra frames are discarded, not queued.
     */
    public static void handlePreviewFrame(class_3222 producer, byte[] frame) {
        if (!LicenseManager.isModuleEnabled(producer.method_37908().method_8503(), "cinematic_director")) {
            return;
        }
        ActiveCinematic cinematic = activeCinematic;
        if (cinematic == null || frame == null || frame.length == 0
                || frame.length > 262144
                || !producer.method_5667().equals(cinematic.previewProducerId())
                || producer.method_37908() != cinematic.level()) {
            return;
        }
        long now = System.nanoTime();
        // The throttle is one shared timestamp, not one per viewer.
        if (now - lastPreviewFrameAt < 180_000_000L) {
            return;
        }
        lastPreviewFrameAt = now;
        for (UUID viewerId : cinematic.bypassIds()) {
            class_3222 viewer = cinematic.level().method_8503().method_3760().method_14602(viewerId);
            if (viewer != null && viewer.method_37908() == cinematic.level()) {
                PlayTimeNetwork.sendCinematicPreview(viewer, frame);
            }
        }
    }

    /**
     * Launches the profile that is currently active in the editor.
     */
    private static String startCinematic(class_3222 admin, CinematicDirectorData data) {
        return startCinematic(admin, data, data.getActiveProfileIndex(), data.getActiveProfileSnapshot());
    }

    /**
     * Validates the path, then stops every competing activity (live camera, local playbacks, the
     * current cinematic, free modes). This happens before the new session is built, because
     * stopCinematic clears playbackSession and would otherwise discard it. Participants are all
     * players in the admin's level, split into full and bypass viewers. Each one gets the session
     * packet and its audio preloads, and a PendingCinematic is stored both in pendingCinematic and
     * as the session's preparation.
     */
    private static String startCinematic(class_3222 admin, CinematicDirectorData data, int profileIndex,
                                         CinematicDirectorData.Profile profile) {
        List<CinematicDirectorData.Keyframe> keyframes = profile.keyframes();
        if (keyframes.size() < 2) {
            return "Necesitas minimo 2 puntos para lanzar la cinematica.";
        }
        if (keyframes.stream().anyMatch(frame -> !CinematicDirectorData.isValidKeyframe(frame))) {
            return "La ruta contiene coordenadas o parametros invalidos.";
        }
        LiveCameraManager.stopForCinematic(admin.method_37908().method_8503());
        stopCommandPlaybacks();
        stopCinematic();
        stopAllFreeModes();
        class_3218 level = admin.method_51469();
        List<UUID> participants = admin.method_37908().method_8503()
                .method_3760()
                .method_14571()
                .stream()
                .filter(participant -> participant.method_37908() == level)
                .map(class_1297::method_5667)
                .toList();
        // Everything has already been stopped when this check fails.
        if (participants.isEmpty()) {
            return "No hay jugadores en la dimension de la cinematica.";
        }
        List<UUID> fullParticipants = participants.stream()
                .filter(participantId -> !data.isBypassed(participantId))
                .toList();
        List<UUID> bypassParticipants = participants.stream()
                .filter(data::isBypassed)
                .toList();
        UUID previewProducerId;
        // The preview producer is the admin if they are a full viewer, otherwise the first full
        // viewer. A bypass viewer is used only when there are no full viewers. participants is
        // non-empty here, so get(0) on the chosen list always has an element.
        if (!fullParticipants.isEmpty()) {
            previewProducerId = fullParticipants.contains(admin.method_5667())
                    ? admin.method_5667() : fullParticipants.get(0);
        } else {
            previewProducerId = bypassParticipants.contains(admin.method_5667())
                    ? admin.method_5667() : bypassParticipants.get(0);
        }
        // The session must exist before the packets below, because they carry its id.
        playbackSession = new PlaybackSession(level, admin.method_5667(), participants);
        DirectorPlacementManager.begin(level, profile.name(), participants, admin.method_5667());
        for (UUID playerId : participants) {
            class_3222 player = level.method_8503().method_3760().method_14602(playerId);
            // Full viewers receive mode 0 and bypass viewers mode 5.
            PlayTimeNetwork.sendCinematicSession(player, playbackSession.id,
                    fullParticipants.contains(playerId) ? 0 : 5,
                    5L, 0L);
            predownloadAudio(player, profile);
        }
        // Network forms are computed once here and reused for every client sync. Total length is
        // floored at 20 ticks, so a shorter path still lasts one second. The final mutable set
        // records which players have been sent the path.
        pendingCinematic = new PendingCinematic(
                level,
                List.copyOf(keyframes),
                Math.max(20, CinematicDirectorData.getTotalTicks(keyframes, profile.cues())),
                data.getSegmentSeconds(),
                CinematicDirectorData.getNetworkKeyframes(profile),
                data.getNetworkProfiles(profileIndex),
                CinematicDirectorData.getNetworkCues(profile),
                profile.cues(),
                profileIndex,
                profile.name(),
                fullParticipants,
                bypassParticipants,
                previewProducerId,
                admin.method_5667(),
                new HashSet<>()
        );
        // Linking the preparation to the session lets tickPendingCinematic find it. It stays
        // linked after activeCinematic is built, so late participants can still be prepared and
        // offered the start.
        playbackSession.preparation = pendingCinematic;
        // With only bypass viewers there is no chunk preload to wait for.
        if (fullParticipants.isEmpty()) {
            return "Cinematica preparada para " + bypassParticipants.size()
                    + " jugador(es) con bypass; iniciando sin precarga global.";
        }
        return "Precargando entorno para " + fullParticipants.size() + " jugador(es); "
                + bypassParticipants.size() + " con bypass.";
    }

    /**
     * Each tick this stops the cinematic if the module was disabled or the session vanished,
     * releases unresponsive participants, fires cues whose tick has come, and stops at the end
     * time.
     */
    private static void tickActiveCinematic() {
        ActiveCinematic cinematic = activeCinematic;
        if (cinematic == null) {
            return;
        }
        if (!LicenseManager.isModuleEnabled(cinematic.level().method_8503(), "cinematic_director")) {
            stopCinematic();
            return;
        }
        long now = System.nanoTime();
        PlaybackSession session = playbackSession;
        if (session == null) {
            stopCinematic();
            return;
        }
        if (checkUnresponsiveParticipants(session, now)) {
            return;
        }
        if (now >= cinematic.startAtNanos()) {
            // Elapsed ticks are nanoseconds since start divided by 50,000,000 and clamped to int
            // range; 1.23 s after start gives tick 24.
            int elapsedTick = (int) Math.min(Integer.MAX_VALUE,
                    Math.max(0L, (now - cinematic.startAtNanos()) / 50_000_000L));
            executeDueServerCues(cinematic, elapsedTick);
            // A cue may lead to stopCinematic; this identity check then ends the tick instead of
            // working on the discarded record.
            if (activeCinematic != cinematic) {
                return;
            }
        }
        if (now >= cinematic.endAtNanos()) {
            stopCinematic();
        }
    }

    /**
     * Releases participants that went offline, changed level or fail method_5805(), restoring
     * those still online. It also releases unjoined participants silent for more than 300 s,
     * measured from their last reply or from session creation if they never replied. Returns true
     * when those releases ended the session, so callers must stop using it.
     */
    private static boolean checkUnresponsiveParticipants(PlaybackSession session, long now) {
        for (UUID id : List.copyOf(session.clocks.keySet())) {
            class_3222 player = session.level.method_8503().method_3760().method_14602(id);
            if (player == null || player.method_51469() != session.level || !player.method_5805()) {
                releaseParticipant(session, id, "Jugador no disponible en la dimension", player != null);
            } else if (!session.joined.contains(id)
                    && now - session.lastReplies.getOrDefault(id, session.createdAt).longValue()
                    > 300_000_000_000L) {
                releaseParticipant(session, id, "Sin respuesta del cliente durante 5 minutos", true);
            }
        }
        return playbackSession != session;
    }

    /**
     * Offers the scheduled start to ready clients that have not joined yet, at most once
     * every five seconds per client.
     */
    private static void offerReadyParticipants(PlaybackSession session, Set<UUID> readyPlayers, long now) {
        for (UUID id : readyPlayers) {
            if (session.joined.contains(id)
                    || session.offered.containsKey(id)
                    && now - session.offered.get(id).longValue() < 5_000_000_000L) {
                continue;
            }
            class_3222 player = session.level.method_8503().method_3760().method_14602(id);
            if (player == null || player.method_51469() != session.level) {
                continue;
            }
            // The offer time is recorded before sending, and the player's clock offset travels
            // with the shared start time.
            session.offered.put(id, now);
            PlayTimeNetwork.sendCinematicSession(player, session.id,
                    2,
                    session.startAt, session.clocks.get(id).offset());
        }
    }

    /**
     * Drives preparation every tick until every remaining participant has joined. Failed
     * preparations are released first, then clients are probed. Bypass viewers get the path once
     * their handshake passed; full viewers get coordinated chunk streaming and then the path once
     * the server side is ready. Finally ready players are either offered the existing start time
     * or used to schedule a new ActiveCinematic.
     */
    private static void tickPendingCinematic() {
        PlaybackSession session = playbackSession;
        if (session == null || session.preparation == null) {
            return;
        }
        PendingCinematic pending = session.preparation;
        if (!LicenseManager.isModuleEnabled(pending.level().method_8503(), "cinematic_director")) {
            stopCinematic();
            return;
        }
        long now = System.nanoTime();
        if (checkUnresponsiveParticipants(session, now)) {
            return;
        }
        // Once the cinematic is active and every remaining participant has joined, there is
        // nothing left to prepare or offer.
        if (activeCinematic != null && session.joined.containsAll(session.clocks.keySet())) {
            return;
        }
        for (UUID id : pending.fullPlayerIds()) {
            // Full viewers whose chunk preparation the stream manager reports as failed are
            // released with restore.
            if (session.clocks.containsKey(id) && CinematicChunkStreamManager.hasPreparationFailed(id)) {
                releaseParticipant(session, id, "No se pudo preparar el entorno del cliente", true);
            }
        }
        // A release above may have stopped the session entirely.
        if (playbackSession != session) {
            return;
        }
        session.probeClients(now);
        List<class_3222> players = pending.fullPlayerIds().stream()
                .filter(session.clocks::containsKey)
                .map(playerId -> pending.level().method_8503().method_3760().method_14602(playerId))
                .filter(candidate -> candidate != null && candidate.method_37908() == pending.level())
                .toList();
        List<class_3222> bypassPlayers = pending.bypassPlayerIds().stream()
                .filter(session.clocks::containsKey)
                .map(playerId -> pending.level().method_8503().method_3760().method_14602(playerId))
                .filter(candidate -> candidate != null && candidate.method_37908() == pending.level())
                .toList();
        if (players.isEmpty() && bypassPlayers.isEmpty()) {
            stopCinematic();
            return;
        }
        for (class_3222 player : bypassPlayers) {
            if (session.compatible.contains(player.method_5667())
                    && DirectorPlacementManager.prepare(player)
                    && pending.preparedPlayerIds().add(player.method_5667())) {
                PlayTimeNetwork.sendCinemaDirectorSync(player, false, true, pending.segmentSeconds(),
                        pending.networkKeyframes(), pending.networkProfiles(), pending.networkCues(),
                        pending.activeProfileIndex(), pending.activeProfileName(), false, "", false,
                        -1L, true, player.method_5667().equals(pending.previewProducerId()));
            }
        }
        for (class_3222 player : players) {
            // Retries coordinated streaming for players that asked for it (covered) but whose
            // placement preparation failed earlier.
            if (session.covered.contains(player.method_5667())
                    && !session.streamPrepared.contains(player.method_5667())
                    && DirectorPlacementManager.prepare(player)) {
                session.streamPrepared.add(player.method_5667());
                CinematicChunkStreamManager.prepareCoordinated(player, pending.level(), pending.keyframes());
            }
            // The path goes out once the server reports the player's chunks ready, at most once
            // per player, and releasePreload follows the send.
            if (!CinematicChunkStreamManager.isServerReady(player.method_5667())
                    || !pending.preparedPlayerIds().add(player.method_5667())) {
                continue;
            }
            PlayTimeNetwork.sendCinemaDirectorSync(player, false, true, pending.segmentSeconds(),
                    pending.networkKeyframes(), pending.networkProfiles(), pending.networkCues(),
                    pending.activeProfileIndex(), pending.activeProfileName(), false, "", false,
                    -1L, false, player.method_5667().equals(pending.previewProducerId()));
            CinematicChunkStreamManager.releasePreload(player);
        }
        // A player is ready when they reported ready after receiving the path, passed the protocol
        // check and have a ready CinematicClock. Full viewers also need their chunk stream ready;
        // bypass viewers skip that test.
        Set<UUID> readyPlayers = session.clocks.entrySet().stream()
                .filter(entry -> session.ready.contains(entry.getKey())
                        && session.compatible.contains(entry.getKey()) && entry.getValue().ready())
                .map(Map.Entry::getKey)
                .filter(readyId -> pending.bypassPlayerIds().contains(readyId)
                        || CinematicChunkStreamManager.isReady(readyId))
                .collect(Collectors.toSet());
        if (readyPlayers.isEmpty()) {
            return;
        }
        // Once a cinematic is active, later arrivals are only offered the start time already
        // scheduled.
        if (activeCinematic != null) {
            offerReadyParticipants(session, readyPlayers, now);
            return;
        }
        Map<UUID, RestoreState> restores = new HashMap<>();
        Set<UUID> viewerIds = new HashSet<>();
        Set<UUID> bypassIds = new HashSet<>();
        // The start lead comes from the smallest scheduling round trip among the ready players.
        long fastestRoundTrip = readyPlayers.stream()
                .map(session.clocks::get)
                .mapToLong(CinematicClock::schedulingRoundTrip)
                .min()
                .orElse(0L);
        long startAtNanos = now + CinematicClock.independentStartLead(fastestRoundTrip);
        session.startAt = startAtNanos;
        // Restore states and viewer membership cover every full and bypass player still in the
        // session at this moment, not just the ready ones. Bypass viewers get no restore state, so
        // stopCinematic never moves them back.
        for (class_3222 player : players) {
            restores.put(player.method_5667(), RestoreState.capture(player));
            viewerIds.add(player.method_5667());
        }
        for (class_3222 player : bypassPlayers) {
            viewerIds.add(player.method_5667());
            bypassIds.add(player.method_5667());
        }
        // The end time is the start plus totalTicks times 50 ms; 400 ticks end 20 s after the
        // start.
        long endAtNanos = startAtNanos + Math.round(pending.totalTicks() * 50_000_000.0);
        activeCinematic = new ActiveCinematic(
                pending.level(),
                pending.keyframes(),
                pending.cues(),
                startAtNanos,
                endAtNanos,
                restores,
                viewerIds,
                bypassIds,
                new HashSet<>(),
                pending.previewProducerId(),
                pending.adminId()
        );
        offerReadyParticipants(session, readyPlayers, now);
        ModMain.LOGGER.info(
                "Director programado para {} clientes preparados; {} se incorporaran al estar listos, sin bloquear al grupo.",
                readyPlayers.size(), session.clocks.size() - readyPlayers.size()
        );
        lastPreviewFrameAt = 0L;
        class_3222 admin = pending.level().method_8503().method_3760().method_14602(pending.adminId());
        if (admin != null) {
            log(admin, "lanzo cinematica de camara " + pending.activeProfileName()
                    + " con " + pending.keyframes().size() + " puntos.");
        }
        // pendingCinematic is cleared, but the same object stays reachable as session.preparation.
        pendingCinematic = null;
    }

    /**
     * Ends whatever global cinematic state exists. playbackSession is cleared first, so
     * releaseParticipant calls return early and syncCinemaMenu no longer treats players as session
     * members. Every clock holder gets an end packet and the pending preload is cancelled. If a
     * cinematic was active, each viewer gets placement finished and a cleared sync, and full
     * viewers also get pose and chunk restore. Placement state is cleared for the server in both
     * branches.
     */
    private static void stopCinematic() {
        PlaybackSession session = playbackSession;
        // The server is resolved before anything is cleared, from whichever of the three records
        // exists.
        MinecraftServer placementServer = session != null ? session.level.method_8503()
                : activeCinematic != null ? activeCinematic.level().method_8503()
                : pendingCinematic != null ? pendingCinematic.level().method_8503() : null;
        playbackSession = null;
        if (session != null) {
            for (UUID id : session.clocks.keySet()) {
                class_3222 player = session.level.method_8503().method_3760().method_14602(id);
                if (player != null) {
                    PlayTimeNetwork.sendCinematicSession(player, session.id,
                            3, 0L, 0L);
                }
            }
        }
        cancelPendingCinematic();
        if (activeCinematic == null) {
            if (placementServer != null) {
                DirectorPlacementManager.clear(placementServer);
            }
            return;
        }
        ActiveCinematic cinematic = activeCinematic;
        activeCinematic = null;
        lastPreviewFrameAt = 0L;
        for (UUID viewerId : cinematic.viewerIds()) {
            class_3222 player = cinematic.level().method_8503().method_3760().method_14602(viewerId);
            if (player != null) {
                boolean placementHandled = DirectorPlacementManager.finish(player, false);
                PlayTimeNetwork.sendCinemaDirectorSync(player, false, false, 4, List.of(), List.of(),
                        0, "Principal", "", false, 0L);
                // Only full viewers have a restore entry. The pose restore is skipped if placement
                // already handled the player or they changed level, but chunk restore always
                // begins.
                if (cinematic.restores().containsKey(viewerId)) {
                    if (!placementHandled && player.method_51469() == cinematic.level()) {
                        cinematic.restores().get(viewerId).restoreAfterPlayback(player);
                    }
                    CinematicChunkStreamManager.beginRestore(player);
                }
            }
        }
        DirectorPlacementManager.clear(cinematic.level().method_8503());
        class_3222 executor = cinematic.level().method_8503().method_3760()
                .method_14602(cinematic.adminId());
        if (executor != null) {
            executor.method_43496(class_2561.method_43470("TwooUtils: cinematica finalizada."));
        }
    }

    /**
     * Sends a cleared sync only to full viewers that were already sent the path, and starts chunk
     * restore for every online full viewer.
     */
    private static void cancelPendingCinematic() {
        if (pendingCinematic == null) {
            return;
        }
        PendingCinematic pending = pendingCinematic;
        pendingCinematic = null;
        for (UUID playerId : pending.fullPlayerIds()) {
            class_3222 player = pending.level().method_8503().method_3760().method_14602(playerId);
            if (player != null) {
                if (pending.preparedPlayerIds().contains(playerId)) {
                    PlayTimeNetwork.sendCinemaDirectorSync(player, false, false, 4, List.of(),
                            List.of(), 0, "Principal", "", false, 0L);
                }
                CinematicChunkStreamManager.beginRestore(player);
            }
        }
    }

    /**
     * Enters free mode unless the player holds a clock in the global session. The restore state is
     * captured only on first entry, so repeated calls keep the original pose and game mode;
     * class_1934.field_9219 and the chat notice are applied only then as well.
     */
    private static void startFreeMode(class_3222 player) {
        UUID playerId = player.method_5667();
        if (playbackSession != null && playbackSession.clocks.containsKey(playerId)) {
            return;
        }
        if (!FREE_MODE_RESTORES.containsKey(playerId)) {
            FREE_MODE_RESTORES.put(playerId, RestoreState.capture(player));
            player.method_7336(class_1934.field_9219);
            player.method_43496(class_2561.method_43470("TwooUtils: Cinema ingame activado."));
        }
    }

    /**
     * Also ends any recording, since tickRecordings requires free mode. Without a stored restore
     * state, nothing is restored or announced.
     */
    private static void stopFreeMode(class_3222 player) {
        RECORDINGS.remove(player.method_5667());
        RestoreState restore = FREE_MODE_RESTORES.remove(player.method_5667());
        if (restore != null) {
            restore.restoreFreeMode(player);
            player.method_43496(class_2561.method_43470("TwooUtils: Cinema ingame desactivado."));
        }
    }

    /**
     * Restores every online free-mode player to their captured pose and game mode and sends them a
     * cleared sync. Entries of offline players are dropped without restoring.
     */
    private static void stopAllFreeModes() {
        RECORDINGS.clear();
        for (Map.Entry<UUID, RestoreState> entry : List.copyOf(FREE_MODE_RESTORES.entrySet())) {
            class_3222 player = entry.getValue().level().method_8503().method_3760().method_14602(entry.getKey());
            if (player != null) {
                entry.getValue().restoreFreeMode(player);
                PlayTimeNetwork.sendCinemaDirectorSync(player, false, false, 4,
                        List.of(), "", false);
            }
        }
        FREE_MODE_RESTORES.clear();
    }

    /**
     * Puts back only the captured game mode and leaves players where they currently stand.
     */
    private static void stopAllFreeModesForPlayback() {
        RECORDINGS.clear();
        for (Map.Entry<UUID, RestoreState> entry : List.copyOf(FREE_MODE_RESTORES.entrySet())) {
            class_3222 player = entry.getValue().level().method_8503().method_3760().method_14602(entry.getKey());
            if (player != null) {
                entry.getValue().restoreModeAtCurrentPosition(player);
            }
        }
        FREE_MODE_RESTORES.clear();
    }

    /**
     * A session participant only gets the message as chat, and a blank message is skipped.
     * Otherwise the full director state is sent, flagged with the player's free-mode and recording
     * status.
     */
    private static void syncCinemaMenu(class_3222 player, String message, boolean openMenu) {
        CinematicDirectorData data = CinematicDirectorData.get(player.method_37908().method_8503());
        if (playbackSession != null && playbackSession.clocks.containsKey(player.method_5667())) {
            if (message != null && !message.isBlank()) {
                player.method_43496(class_2561.method_43470("TwooUtils: " + message));
            }
            return;
        }
        PlayTimeNetwork.sendCinemaDirectorSync(
                player,
                FREE_MODE_RESTORES.containsKey(player.method_5667()),
                false,
                data.getSegmentSeconds(),
                data.getNetworkKeyframes(),
                data.getNetworkProfiles(),
                data.getNetworkCues(),
                data.getActiveProfileIndex(),
                data.getActiveProfileName(),
                isRecording(player),
                message,
                openMenu,
                0L
        );
    }

    /**
     * Recording needs no global session and enters free mode first. The starting point is stored
     * with duration 1; if the 256-point limit blocks it, free mode stays on but no recording
     * starts.
     */
    private static String startRecording(class_3222 player, CinematicDirectorData data) {
        if (playbackSession != null) {
            return "Deten la cinematica global antes de grabar.";
        }
        startFreeMode(player);
        if (RECORDINGS.containsKey(player.method_5667())) {
            return "La grabacion ya esta activa.";
        }
        long gameTime = player.method_37908().method_8510();
        boolean added = data.addRecordedPosition(player, 1);
        if (!added) {
            return "El perfil alcanzo el limite de 256 puntos.";
        }
        RECORDINGS.put(player.method_5667(), RecordingState.capture(player, data.getActiveProfileIndex(), gameTime));
        log(player, "inicio la grabacion libre de " + data.getActiveProfileName() + ".");
        return "GRABANDO: vuela con la camara; se guardara un punto cada segundo.";
    }

    /**
     * Only removes the cursor, because the points were added while recording. The reported count
     * is the active profile's keyframe total.
     */
    private static String stopRecording(class_3222 player, CinematicDirectorData data) {
        RecordingState removed = RECORDINGS.remove(player.method_5667());
        if (removed == null) {
            return "No habia una grabacion activa.";
        }
        log(player, "detuvo la grabacion libre de " + data.getActiveProfileName() + ".");
        return "Grabacion detenida. Ruta suavizada con " + data.getKeyframes().size() + " puntos.";
    }

    /**
     * Samples each recording at most once per 20 game ticks, and only if the player moved at least
     * 0.15 blocks (squared distance 0.0225) or turned at least 2 degrees in yaw or pitch. A
     * recording ends without notice when the player leaves, changes level, leaves free mode or
     * switches profile. A disabled module ends free mode itself.
     */
    private static void tickRecordings() {
        for (Map.Entry<UUID, RecordingState> entry : List.copyOf(RECORDINGS.entrySet())) {
            RecordingState state = entry.getValue();
            class_3222 player = state.level().method_8503().method_3760().method_14602(entry.getKey());
            if (player == null || player.method_37908() != state.level()
                    || !FREE_MODE_RESTORES.containsKey(entry.getKey())) {
                RECORDINGS.remove(entry.getKey());
                continue;
            }
            if (!LicenseManager.isModuleEnabled(player.method_37908().method_8503(), "cinematic_director")) {
                stopFreeMode(player);
                continue;
            }
            CinematicDirectorData data = CinematicDirectorData.get(player.method_37908().method_8503());
            if (data.getActiveProfileIndex() != state.profileIndex()) {
                RECORDINGS.remove(entry.getKey());
                continue;
            }
            long gameTime = state.level().method_8510();
            if (gameTime - state.lastSampleGameTime() < 20L) {
                continue;
            }
            double distanceSqr = player.method_5649(state.x(), state.y(), state.z());
            float yawDelta = Math.abs(class_3532.method_15393(player.method_36454() - state.yaw()));
            float pitchDelta = Math.abs(player.method_36455() - state.pitch());
            if (distanceSqr < 0.0225 && yawDelta < 2.0F && pitchDelta < 2.0F) {
                continue;
            }
            // The new point's duration is the elapsed game ticks divided by 20 and rounded, with a
            // minimum of 1. After 50 ticks that is round(2.5) = 3 seconds; after 20 ticks it is 1
            // second.
            int duration = Math.max(1, Math.round((gameTime - state.lastSampleGameTime()) / 20.0F));
            if (!data.addRecordedPosition(player, duration)) {
                RECORDINGS.remove(entry.getKey());
                player.method_43496(class_2561.method_43470("TwooUtils: grabacion detenida por limite de puntos."));
                continue;
            }
            // A new cursor is captured only after a point was added, so while the player holds
            // still the gap grows and the next point's duration covers it.
            RECORDINGS.put(entry.getKey(), RecordingState.capture(player, state.profileIndex(), gameTime));
        }
    }

    /**
     * Fires each event-track cue whose tick has passed. executedCueIndexes.add runs before the
     * track and admin checks, so every cue is handled once: non-event cues are just marked. An
     * event cue is skipped for good if the admin is offline or lacks operator permission at that
     * moment.
     */
    private static void executeDueServerCues(ActiveCinematic cinematic, int elapsedTick) {
        for (int i = 0; i < cinematic.cues().size(); i++) {
            if (activeCinematic != cinematic) {
                return;
            }
            CinematicDirectorData.TimelineCue cue = cinematic.cues().get(i);
            if (cue.atTick() > elapsedTick || !cinematic.executedCueIndexes().add(i)
                    || cue.track() != CinematicDirectorData.TrackType.EVENT) {
                continue;
            }
            class_3222 admin = cinematic.level().method_8503()
                    .method_3760()
                    .method_14602(cinematic.adminId());
            if (admin == null || !admin.method_5671().method_9259(2)) {
                continue;
            }
            executeServerCue(cinematic.level(), admin, cue);
        }
    }

    private static void executeServerCue(class_3218 level, class_3222 admin,
                                         CinematicDirectorData.TimelineCue cue) {
        // Command cues run their payload as a command. Particle, weather and time cues turn the
        // payload into a fixed command or a level change, and any other type does nothing.
        switch (cue.type()) {
            case COMMAND -> runServerCommand(level, admin, cue.payload());
            case PARTICLE -> {
                String particle = cue.payload().trim();
                // Only namespaced ids pass, such as minecraft:flame; a bare flame is ignored. The
                // particle command runs at each selected player, one block above them.
                if (particle.matches("[a-z0-9_.-]+:[a-z0-9_/.-]+")) {
                    runServerCommand(level, admin,
                            "execute as @a[distance=0..] at @s run particle "
                                    + particle + " ~ ~1 ~ 0.35 0.35 0.35 0.02 16 force @s");
                }
            }
            case WEATHER -> {
                // English and Spanish words are accepted for rain and thunder; any other text
                // takes the last branch.
                String weather = cue.payload().trim().toLowerCase(Locale.ROOT);
                if (weather.equals("rain") || weather.equals("lluvia")) {
                    level.method_27910(0, 1200, true, false);
                } else if (weather.equals("thunder") || weather.equals("tormenta")) {
                    level.method_27910(0, 1200, true, true);
                } else {
                    level.method_27910(1200, 0, false, false);
                }
            }
            case TIME -> {
                String time = cue.payload().trim().toLowerCase(Locale.ROOT);
                // Named times map to fixed values, for example noche to 13,000. Other text is
                // parsed as a number, falls back to level.method_8532() when parsing fails, and
                // negatives are raised to 0.
                long dayTime = switch (time) {
                    case "day", "dia" -> 1_000L;
                    case "noon", "mediodia" -> 6_000L;
                    case "night", "noche" -> 13_000L;
                    case "midnight", "medianoche" -> 18_000L;
                    default -> parseLong(time, level.method_8532());
                };
                level.method_29199(Math.max(0L, dayTime));
            }
            default -> {
            }
        }
    }

    /**
     * One leading slash is dropped, so /say hi runs as say hi, and blank commands are skipped. The
     * source is built from the admin's via method_9227(level) and method_9217.
     */
    private static void runServerCommand(class_3218 level, class_3222 admin, String rawCommand) {
        String command = rawCommand == null ? "" : rawCommand.trim();
        if (command.startsWith("/")) {
            command = command.substring(1);
        }
        if (command.isBlank()) {
            return;
        }
        level.method_8503().method_3734().method_44252(
                admin.method_5671().method_9227(level).method_9217(), command);
    }

    /**
     * Returns the fallback for any text that is not a base-10 long, the empty string included.
     */
    private static long parseLong(String value, long fallback) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    private static boolean isRecording(class_3222 player) {
        return RECORDINGS.containsKey(player.method_5667());
    }

    /**
     * Requires operator level 2 and module access; only the permission failure sends a chat
     * message here.
     */
    public static boolean hasAdminAccess(class_3222 player) {
        if (!player.method_5671().method_9259(2)) {
            player.method_43496(class_2561.method_43470("No tienes permiso para usar el panel de TwooUtils."));
            return false;
        }
        return LicenseManager.hasModuleAccess(player, "cinematic_director");
    }

    /**
     * Decides whether cinematic chunk streaming may run for this player. The module must be on,
     * and the player must be one of: a full viewer of the active or pending cinematic; an operator
     * in free mode or with an unexpired local playback in their current level; or a live stream
     * participant.
     */
    static boolean canStreamCinematicChunks(class_3222 player) {
        boolean globalPlayback = activeCinematic != null && activeCinematic.restores().containsKey(player.method_5667());
        boolean pendingPlayback = pendingCinematic != null
                && pendingCinematic.fullPlayerIds().contains(player.method_5667());
        CommandPlayback commandPlayback = COMMAND_PLAYBACKS.get(player.method_5667());
        boolean commandActive = commandPlayback != null && commandPlayback.level() == player.method_51469()
                && System.nanoTime() - commandPlayback.deadlineNanos() < 0L;
        boolean localAdminPlayback = (FREE_MODE_RESTORES.containsKey(player.method_5667()) || commandActive)
                && player.method_5671().method_9259(2)
                && LicenseManager.isModuleEnabled(player.method_37908().method_8503(), "cinematic_director");
        return LicenseManager.isModuleEnabled(player.method_37908().method_8503(), "cinematic_director")
                && (globalPlayback || pendingPlayback || localAdminPlayback
                || LiveCameraManager.isLiveStreamParticipant(player));
    }

    /**
     * Protection covers full viewers of the active or pending cinematic and players with a local
     * playback in their current level. Bypass viewers and free-mode players are not protected, and
     * unlike streaming the local case ignores the deadline.
     */
    public static boolean isProtectedByCinematic(class_3222 player) {
        CommandPlayback commandPlayback = COMMAND_PLAYBACKS.get(player.method_5667());
        return LicenseManager.isModuleEnabled(player.method_37908().method_8503(), "cinematic_director")
                && (activeCinematic != null && activeCinematic.restores().containsKey(player.method_5667())
                || pendingCinematic != null && pendingCinematic.fullPlayerIds().contains(player.method_5667())
                || commandPlayback != null && commandPlayback.level() == player.method_51469());
    }

    /**
     * Record of a scheduled global cinematic. restores holds only full viewers, viewerIds holds
     * full and bypass viewers, and executedCueIndexes holds the cue indexes already handled.
     */
    private record ActiveCinematic(
            class_3218 level,
            List<CinematicDirectorData.Keyframe> keyframes,
            List<CinematicDirectorData.TimelineCue> cues,
            long startAtNanos,
            long endAtNanos,
            Map<UUID, RestoreState> restores,
            Set<UUID> viewerIds,
            Set<UUID> bypassIds,
            Set<Integer> executedCueIndexes,
            UUID previewProducerId,
            UUID adminId
    ) {
    }

    /**
     * Local playback marker: the id matched against finish replies, the level it started in, and
     * its nanoTime deadline.
     */
    private record CommandPlayback(long id, class_3218 level, long deadlineNanos) {
    }

    /**
     * Entries go to the admin history prefixed with the name from method_7334().
     */
    private static void log(class_3222 admin, String message) {
        AdminHistoryData.log(admin.method_37908().method_8503(),
                admin.method_7334().getName() + ": " + message);
    }

    /**
     * Accepts a comma or a dot as decimal separator, so 64,5 becomes 64.5. Null, blank or
     * unparseable text, infinity, NaN and anything beyond ±20,000,000 give null.
     */
    private static Double parseHeight(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        try {
            double value = Double.parseDouble(text.trim().replace(',', '.'));
            return Double.isFinite(value) && Math.abs(value) <= 20_000_000.0
                    ? Double.valueOf(value) : null;
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * Everything needed to keep preparing and later schedule a global cinematic. preparedPlayerIds
     * is the only mutable part and records who has been sent the path.
     */
    private record PendingCinematic(
            class_3218 level,
            List<CinematicDirectorData.Keyframe> keyframes,
            int totalTicks,
            int segmentSeconds,
            List<PlayTimeNetwork.CinematicKeyframeEntry> networkKeyframes,
            List<PlayTimeNetwork.CinematicProfileEntry> networkProfiles,
            List<PlayTimeNetwork.CinematicCueEntry> networkCues,
            List<CinematicDirectorData.TimelineCue> cues,
            int activeProfileIndex,
            String activeProfileName,
            List<UUID> fullPlayerIds,
            List<UUID> bypassPlayerIds,
            UUID previewProducerId,
            UUID adminId,
            Set<UUID> preparedPlayerIds
    ) {
    }

    /**
     * Per-session coordination state, where clocks defines membership. ready means the client
     * reported ready after receiving the path; covered and streamPrepared track chunk-stream
     * requests and starts. compatible means the protocol handshake passed, offered holds the time
     * of the last start offer, and joined means the player accepted the start.
     */
    private static final class PlaybackSession {
        /**
         * Random bits with the lowest bit forced to 1, so the id is odd and never zero.
         */
        private final long id = UUID.randomUUID().getMostSignificantBits() | 1L;
        private final class_3218 level;
        private final UUID admin;
        /**
         * Baseline for the unresponsive timeout of clients that have never replied.
         */
        private final long createdAt = System.nanoTime();
        private final Map<UUID, CinematicClock> clocks = new HashMap<>();
        private final Set<UUID> ready = new HashSet<>();
        private final Set<UUID> covered = new HashSet<>();
        private final Set<UUID> streamPrepared = new HashSet<>();
        private final Set<UUID> compatible = new HashSet<>();
        private final Map<UUID, Long> lastReplies = new HashMap<>();
        private final Map<UUID, Long> offered = new HashMap<>();
        private final Set<UUID> joined = new HashSet<>();
        /**
         * Assigned by startCinematic right after construction.
         */
        private PendingCinematic preparation;
        /**
         * 0 means never probed, which lets the first call through regardless of interval.
         */
        private long lastProbe;
        /**
         * Scheduled start in nanoTime; offer and join replies must echo this exact value.
         */
        private long startAt;

        private PlaybackSession(class_3218 level, UUID admin, List<UUID> participants) {
            this.level = level;
            this.admin = admin;
            participants.forEach(id -> clocks.put(id, new CinematicClock()));
        }

        /**
         * Probes unjoined participants in the session level every 200 ms until every clock is
         * ready, then once per second. Each probe is recorded on the clock and sent as action 1
         * with the send time.
         */
        private void probeClients(long now) {
            long interval = clocks.values().stream().allMatch(CinematicClock::ready)
                    ? 1_000_000_000L : 200_000_000L;
            if (lastProbe != 0L && now - lastProbe < interval) {
                return;
            }
            lastProbe = now;
            for (Map.Entry<UUID, CinematicClock> entry : clocks.entrySet()) {
                if (joined.contains(entry.getKey())) {
                    continue;
                }
                class_3222 player = level.method_8503().method_3760().method_14602(entry.getKey());
                if (player != null && player.method_51469() == level) {
                    entry.getValue().probe(now);
                    PlayTimeNetwork.sendCinematicSession(player, id,
                            1, now, 0L);
                }
            }
        }
    }

    /**
     * Last sampled pose of a recording, the game time of that sample, and the profile it writes
     * to.
     */
    private record RecordingState(
            class_3218 level,
            int profileIndex,
            long lastSampleGameTime,
            double x,
            double y,
            double z,
            float yaw,
            float pitch
    ) {
        private static RecordingState capture(class_3222 player,
                                              int profileIndex,
                                              long gameTime) {
            return new RecordingState(player.method_51469(), profileIndex, gameTime,
                    player.method_23317(), player.method_23318(), player.method_23321(),
                    player.method_36454(), player.method_36455());
        }
    }

    /**
     * Level, pose and game mode captured before free mode or playback, used to put the player back
     * afterwards.
     */
    private record RestoreState(
            class_3218 level,
            double x,
            double y,
            double z,
            float yaw,
            float pitch,
            class_1934 gameType
    ) {
        private static RestoreState capture(class_3222 player) {
            return new RestoreState(player.method_51469(),
                    player.method_23317(), player.method_23318(), player.method_23321(),
                    player.method_36454(), player.method_36455(),
                    player.field_13974.method_14257());
        }

        /**
         * Does nothing when method_5765() is true for the player; otherwise it is the same as
         * restoreFreeMode.
         */
        private void restoreAfterPlayback(class_3222 player) {
            if (player.method_5765()) {
                return;
            }
            restoreFreeMode(player);
        }

        /**
         * Applies the captured game mode, then passes the captured level, position and rotation to
         * method_48105 with an empty flag set.
         */
        private void restoreFreeMode(class_3222 player) {
            player.method_14224(player);
            player.method_7336(gameType);
            player.method_48105(level, x, y, z, Set.of(), yaw, pitch);
        }

        private void restoreModeAtCurrentPosition(class_3222 player) {
            player.method_14224(player);
            player.method_7336(gameType);
        }
    }
}
