/*
 * Runs the live broadcast: admins assign camera players, pick one as the active camera, and start
 * or stop the Live, while every other player who is not bypassed becomes a viewer. Admin actions,
 * camera pose and preview packets, and Forge events all read and write the persisted
 * LiveCameraData, then push state with syncAll or syncTo. The active camera's pose sets the chunk
 * area streamed to viewers through CinematicChunkStreamManager. Poses and preview timestamps live
 * only in static maps, cleared on logout, unassignment, shutdown or remote disable.
 */
package com.lanlevan.twooutils.livecamera;

import com.lanlevan.twooutils.admin.AdminHistoryData;
import com.lanlevan.twooutils.cinematic.CinematicChunkStreamManager;
import com.lanlevan.twooutils.cinematic.CinematicDirectorManager;
import com.lanlevan.twooutils.license.LicenseManager;
import com.lanlevan.twooutils.network.LiveCameraPosePacket;
import com.lanlevan.twooutils.network.PlayTimeNetwork;
import com.lanlevan.twooutils.util.ForgeEventCompat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1934;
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
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "twoutilsmod")
public final class LiveCameraManager {
    private static final UUID EMPTY_UUID = new UUID(0L, 0L);
    /**
     * Latest pose per camera UUID; filled by handleCameraPose or lazily by CameraPose.from, and
     * read to pick the chunk area streamed to viewers.
     */
    private static final Map<UUID, CameraPose> CAMERA_POSES = new HashMap<>();
    /**
     * System.nanoTime of the last preview frame accepted per camera, used by handlePreviewFrame's
     * throttle.
     */
    private static final Map<UUID, Long> LAST_PREVIEW_FRAME_AT = new HashMap<>();
    /**
     * 180 ms between accepted preview frames, so at most about five or six per second per camera.
     */
    private static final long PREVIEW_FRAME_INTERVAL_NANOS = 180_000_000L;
    /**
     * Shared counter for every CameraPose created here, incremented before use so the first pose
     * is 1; it is static and keeps counting across server restarts within one JVM.
     */
    private static long poseSequence = 0L;
    /**
     * Ticks left until the next periodic syncAll; counts down once per server post-tick.
     */
    private static int heartbeatTicks = 20;

    private LiveCameraManager() {
    }

    /**
     * Sends the admin panel: live flag, the selected camera id, that camera's name or "Sin camara"
     * when it is offline, and one row per online player. Callers pass the status message shown at
     * the top.
     */
    public static void openEditor(class_3222 admin, String message) {
        if (!hasAdminAccess(admin)) {
            return;
        }
        LiveCameraData data = LiveCameraData.get(admin.method_37908().method_8503());
        UUID activeId = data.getSelectedCamera();
        class_3222 active = activeId == null ? null : admin.method_37908().method_8503().method_3760().method_14602(activeId);
        PlayTimeNetwork.sendAdminLiveCamera(admin,
                data.isLive(),
                activeId,
                active == null ? "Sin camara" : active.method_7334().getName(),
                playerEntries(admin.method_37908().method_8503(), data),
                message);
    }

    /**
     * Action codes: 0 toggles the Live, 1 toggles camera duty, 2 toggles bypass, 3 makes a camera
     * active, 4 just refreshes. Paths that return early for an offline target reopen the editor
     * without syncAll.
     */
    public static void handleAdminAction(class_3222 admin, int action, UUID targetId) {
        if (!hasAdminAccess(admin)) {
            return;
        }

        LiveCameraData data = LiveCameraData.get(admin.method_37908().method_8503());
        String message;

        switch (action) {
            case 0 -> {
                message = data.isLive() ? stopLive(admin.method_37908().method_8503(), "Emision finalizada.") : startLive(admin.method_37908().method_8503());
                log(admin, message);
            }
            case 1 -> {
                class_3222 target = findOnline(admin.method_37908().method_8503(), targetId);
                if (target == null) {
                    openEditor(admin, "El jugador ya no esta conectado.");
                    return;
                }
                // The target's current mode is passed along; restoreCameraMode later reads
                // getPreviousMode to put it back.
                boolean assigned = data.toggleCameraStaff(targetId, target.field_13974.method_14257());
                if (assigned) {
                    forceSpectator(target);
                    // The first camera assigned while none is selected becomes the selection, so
                    // startLive has a candidate.
                    if (data.getSelectedCamera() == null) {
                        data.setSelectedCamera(targetId);
                    }
                    message = target.method_7334().getName() + " ahora es camara.";
                } else {
                    // Passing true also clears the saved mode, since the player leaves camera duty
                    // for good.
                    restoreCameraMode(target, data, true);
                    CAMERA_POSES.remove(targetId);
                    LAST_PREVIEW_FRAME_AT.remove(targetId);
                    if (data.isLive()) {
                        selectFallbackCamera(admin.method_37908().method_8503(), data, targetId);
                    }
                    message = target.method_7334().getName() + " ya no es camara.";
                }
                refreshLiveDistribution(admin.method_37908().method_8503(), data);
                log(admin, message);
            }
            case 2 -> {
                class_3222 target = findOnline(admin.method_37908().method_8503(), targetId);
                if (target == null) {
                    openEditor(admin, "El jugador ya no esta conectado.");
                    return;
                }
                boolean bypassed = data.toggleBypass(targetId);
                message = target.method_7334().getName() + (bypassed ? " tiene bypass del Live." : " vuelve a recibir el Live.");
                refreshLiveDistribution(admin.method_37908().method_8503(), data);
                log(admin, message);
            }
            case 3 -> {
                class_3222 target = findOnline(admin.method_37908().method_8503(), targetId);
                if (target == null || !data.isCameraStaff(targetId)) {
                    openEditor(admin, "Selecciona un camara conectado.");
                    return;
                }
                // Distribution is refreshed and the change logged only when the selection actually
                // moves; reselecting the same camera only updates the message.
                UUID previous = data.getSelectedCamera();
                data.setSelectedCamera(targetId);
                message = target.method_7334().getName() + " esta en directo.";
                if (!targetId.equals(previous)) {
                    refreshLiveDistribution(admin.method_37908().method_8503(), data);
                    log(admin, "cambio la realizacion a " + target.method_7334().getName() + ".");
                }
            }
            case 4 -> message = "Estado actualizado.";
            default -> message = "Accion de Live Camera desconocida.";
        }

        syncAll(admin.method_37908().method_8503(), data);
        openEditor(admin, message);
    }

    /**
     * Accepts a pose only from camera staff while the module is on. Yaw is wrapped with
     * method_15393, pitch clamped to -90..90 and fov to 30..110; the pose is stored, sent to staff
     * and viewers, and moves the streamed chunk area if this is the live camera.
     */
    public static void handleCameraPose(class_3222 camera, double x, double y, double z, float yaw, float pitch, float fov) {
        if (!LicenseManager.isModuleEnabled(camera.method_37908().method_8503(), "live_camera")) {
            return;
        }
        LiveCameraData data = LiveCameraData.get(camera.method_37908().method_8503());
        if (!data.isCameraStaff(camera.method_5667())) {
            return;
        }
        // Reported positions that are invalid or too far from the player's eyes fall back to the eye position.
        double maxDistanceSquared = 24.0D * 24.0D;
        // For example dx 20, dy 10, dz 10 gives 400 + 100 + 100 = 600, above 576, so the reported
        // point is dropped.
        double dx = x - camera.method_23317();
        double dy = y - camera.method_23320();
        double dz = z - camera.method_23321();
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)
                || dx * dx + dy * dy + dz * dz > maxDistanceSquared) {
            x = camera.method_23317();
            y = camera.method_23320();
            z = camera.method_23321();
        }
        CameraPose pose = new CameraPose(
                ++poseSequence,
                camera.method_51469(),
                x,
                y,
                z,
                class_3532.method_15393(yaw),
                class_3532.method_15363(pitch, -90F, 90F),
                class_3532.method_15363(fov, 30F, 110F));
        CAMERA_POSES.put(camera.method_5667(), pose);
        broadcastPose(camera.method_37908().method_8503(), data, camera.method_5667(), pose);
        if (data.isLive() && camera.method_5667().equals(data.getSelectedCamera())) {
            streamActiveCamera(camera.method_37908().method_8503(), data, pose);
        }
    }

    /**
     * Relays a frame only from the selected camera while live; empty frames and frames above
     * 262144 bytes (256 KiB) are dropped before anything else.
     */
    public static void handlePreviewFrame(class_3222 camera, byte[] frame) {
        if (!LicenseManager.isModuleEnabled(camera.method_37908().method_8503(), "live_camera")) {
            return;
        }
        if (frame == null || frame.length == 0 || frame.length > 262144) {
            return;
        }

        LiveCameraData data = LiveCameraData.get(camera.method_37908().method_8503());
        if (!data.isLive()
                || !data.isCameraStaff(camera.method_5667())
                || !camera.method_5667().equals(data.getSelectedCamera())) {
            return;
        }

        // Throttle preview frames per camera.
        long now = System.nanoTime();
        long previous = LAST_PREVIEW_FRAME_AT.getOrDefault(camera.method_5667(), 0L);
        // With frames at 0, 100 and 200 ms, the 100 ms frame is dropped and the 200 ms one is
        // sent, measured from the last accepted frame.
        if (now - previous < PREVIEW_FRAME_INTERVAL_NANOS) {
            return;
        }
        LAST_PREVIEW_FRAME_AT.put(camera.method_5667(), now);

        for (class_3222 receiver : camera.method_37908().method_8503().method_3760().method_14571()) {
            // Viewers in the camera's own level already get its chunks streamed, so only viewers
            // in another level get the image; other camera staff always get it, the sender never
            // does.
            boolean remoteAudience = shouldWatch(receiver, data) && receiver.method_37908() != camera.method_37908();
            if (!receiver.method_5667().equals(camera.method_5667())
                    && (data.isCameraStaff(receiver.method_5667()) || remoteAudience)) {
                PlayTimeNetwork.sendLiveCameraPreview(receiver, camera.method_5667(), frame);
            }
        }
    }

    /**
     * Runs each post-tick. With the module off, a running Live is torn down once; otherwise camera
     * staff are held in the forced mode, a lost active camera is replaced, and every 20 ticks all
     * players are resynced.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (!ForgeEventCompat.isPostTick(event)) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        LiveCameraData data = LiveCameraData.get(server);
        if (!LicenseManager.isModuleEnabled(server, "live_camera")) {
            if (data.isLive()) {
                disableRunningContent(server);
            }
            return;
        }

        for (UUID cameraId : data.getCameraStaff()) {
            class_3222 camera = server.method_3760().method_14602(cameraId);
            if (camera != null) {
                forceSpectator(camera);
            }
        }

        // activeCamera is null once the selected player goes offline or loses camera duty, so this
        // fallback keeps a Live from running without a source.
        if (data.isLive() && activeCamera(server, data) == null) {
            selectFallbackCamera(server, data, null);
        }

        if (--heartbeatTicks <= 0) {
            heartbeatTicks = 20;
            syncAll(server, data);
        }
    }

    /**
     * With the module off, a camera player still in the forced mode gets the previous mode back
     * (the saved mode is kept) and a blank state. Otherwise the newcomer is folded into the stream
     * and sent the full state.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof class_3222 player)) {
            return;
        }
        LiveCameraData data = LiveCameraData.get(player.method_37908().method_8503());
        if (!LicenseManager.isModuleEnabled(player.method_37908().method_8503(), "live_camera")) {
            if (data.isCameraStaff(player.method_5667()) && player.field_13974.method_14257() == class_1934.field_9219) {
                restoreCameraMode(player, data, false);
            }
            PlayTimeNetwork.sendLiveCameraState(player, false, false, false, false, null, "Sin camara", List.of());
            return;
        }
        if (data.isCameraStaff(player.method_5667())) {
            forceSpectator(player);
        }
        refreshLiveDistribution(player.method_37908().method_8503(), data);
        syncTo(player, data);
    }

    /**
     * Drops the player's cached pose, preview timestamp and chunk stream. If they were the live
     * camera, another is chosen, or the Live stops when none is online.
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof class_3222 player)) {
            return;
        }
        LiveCameraData data = LiveCameraData.get(player.method_37908().method_8503());
        CAMERA_POSES.remove(player.method_5667());
        LAST_PREVIEW_FRAME_AT.remove(player.method_5667());
        CinematicChunkStreamManager.remove(player);

        if (data.isCameraStaff(player.method_5667())) {
            restoreCameraMode(player, data, false);
        }
        if (data.isLive() && player.method_5667().equals(data.getSelectedCamera())) {
            selectFallbackCamera(player.method_37908().method_8503(), data, player.method_5667());
            syncAll(player.method_37908().method_8503(), data);
        }
    }

    /**
     * Only viewers reach the two lines at the end; camera staff are re-forced into the mode every
     * tick in case something else changed it.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (!ForgeEventCompat.isPostTick(event) || !(ForgeEventCompat.player(event) instanceof class_3222 player)) {
            return;
        }
        if (!LicenseManager.isModuleEnabled(player.method_37908().method_8503(), "live_camera")) {
            return;
        }
        LiveCameraData data = LiveCameraData.get(player.method_37908().method_8503());
        if (data.isCameraStaff(player.method_5667())) {
            forceSpectator(player);
        }
        if (shouldWatch(player, data)) {
            player.method_5646();
            player.field_6017 = 0.0F;
        }
    }

    @SubscribeEvent
    public static void onLivingAttackForge(LivingAttackEvent event) {
        if (onLivingAttack(event)) {
            event.setCanceled(true);
        }
    }

    /**
     * Split from the Forge handler so the check can be reused: true means the target is a viewer
     * and the attack is cancelled.
     */
    public static boolean onLivingAttack(LivingAttackEvent event) {
        return event.getEntity() instanceof class_3222 player
                && shouldWatch(player, LiveCameraData.get(player.method_37908().method_8503()));
    }

    @SubscribeEvent
    public static void onLivingHurtForge(LivingHurtEvent event) {
        if (onLivingHurt(event)) {
            event.setCanceled(true);
        }
    }

    /**
     * Same rule as onLivingAttack, applied to hurt events.
     */
    public static boolean onLivingHurt(LivingHurtEvent event) {
        return event.getEntity() instanceof class_3222 player
                && shouldWatch(player, LiveCameraData.get(player.method_37908().method_8503()));
    }

    /**
     * stopLive with a blank message also restores non-staff chunks. Only staff still in the forced
     * mode get their mode back, and the saved mode is kept.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        MinecraftServer server = event.getServer();
        LiveCameraData data = LiveCameraData.get(server);
        stopLive(server, "");
        for (UUID cameraId : data.getCameraStaff()) {
            class_3222 camera = server.method_3760().method_14602(cameraId);
            if (camera != null && camera.field_13974.method_14257() == class_1934.field_9219) {
                restoreCameraMode(camera, data, false);
            }
        }
        CAMERA_POSES.clear();
        LAST_PREVIEW_FRAME_AT.clear();
    }

    /**
     * True only while the module is on and this player is currently a viewer.
     */
    public static boolean isLiveStreamParticipant(class_3222 player) {
        if (!LicenseManager.isModuleEnabled(player.method_37908().method_8503(), "live_camera")) {
            return false;
        }
        LiveCameraData data = LiveCameraData.get(player.method_37908().method_8503());
        return shouldWatch(player, data);
    }

    public static boolean isLiveActive(MinecraftServer server) {
        return LicenseManager.isModuleEnabled(server, "live_camera")
                && LiveCameraData.get(server).isLive();
    }

    /**
     * Does not check the module, only whether a Live is running.
     */
    public static void stopForCinematic(MinecraftServer server) {
        if (LiveCameraData.get(server).isLive()) {
            stopLive(server, "Live Camera detenido para iniciar la cinematica.");
        }
    }

    /**
     * Unlike onServerStopping, every online camera player has its mode restored whatever its
     * current mode, and every player receives an empty state so clients drop the Live view.
     */
    public static void disableRunningContent(MinecraftServer server) {
        LiveCameraData data = LiveCameraData.get(server);
        if (data.isLive()) {
            stopLive(server, "Live Camera desactivado remotamente.");
        }
        for (UUID cameraId : data.getCameraStaff()) {
            class_3222 camera = server.method_3760().method_14602(cameraId);
            if (camera != null) {
                restoreCameraMode(camera, data, false);
            }
        }
        CAMERA_POSES.clear();
        LAST_PREVIEW_FRAME_AT.clear();
        for (class_3222 player : server.method_3760().method_14571()) {
            PlayTimeNetwork.sendLiveCameraState(player, false, false, false, false, null, "Sin camara", List.of());
        }
    }

    /**
     * If no usable camera is selected, the alphabetical fallback is tried first; if still none,
     * nothing changes and the warning is returned. A cinematic in progress is stopped before the
     * Live flag is set.
     */
    private static String startLive(MinecraftServer server) {
        LiveCameraData data = LiveCameraData.get(server);
        class_3222 active = activeCamera(server, data);
        if (active == null) {
            selectFallbackCamera(server, data, null);
            active = activeCamera(server, data);
        }
        if (active == null) {
            return "Asigna al menos un camara conectado antes de iniciar.";
        }
        CinematicDirectorManager.stopForLive();
        data.setLive(true);
        forceSpectator(active);
        refreshLiveDistribution(server, data);
        syncAll(server, data);
        return "Live iniciado con " + active.method_7334().getName() + ".";
    }

    /**
     * Safe to call when already stopped: only the message is returned. A blank message falls back
     * to a default text.
     */
    private static String stopLive(MinecraftServer server, String message) {
        LiveCameraData data = LiveCameraData.get(server);
        if (!data.isLive()) {
            return message.isBlank() ? "El Live ya estaba detenido." : message;
        }
        data.setLive(false);
        for (class_3222 player : server.method_3760().method_14571()) {
            // Camera staff are skipped because their chunk view was never replaced by the stream.
            if (!data.isCameraStaff(player.method_5667())) {
                CinematicChunkStreamManager.beginRestore(player);
            }
        }
        syncAll(server, data);
        return message.isBlank() ? "Emision finalizada." : message;
    }

    /**
     * Picks the online camera whose name sorts first ignoring case, skipping excluded; with staff
     * "bob" and "Alice", Alice is chosen. The selection is overwritten even with null, which stops
     * a running Live.
     */
    private static void selectFallbackCamera(MinecraftServer server, LiveCameraData data, UUID excluded) {
        class_3222 next = data.getCameraStaff().stream()
                .filter(id -> excluded == null || !excluded.equals(id))
                .map(id -> server.method_3760().method_14602(id))
                .filter(player -> player != null)
                .sorted(Comparator.comparing(player -> player.method_7334().getName(), String.CASE_INSENSITIVE_ORDER))
                .findFirst()
                .orElse(null);
        data.setSelectedCamera(next == null ? null : next.method_5667());
        if (next == null && data.isLive()) {
            stopLive(server, "Live detenido: no quedan camaras conectados.");
        } else if (data.isLive()) {
            refreshLiveDistribution(server, data);
        }
    }

    /**
     * When not live this only resyncs. When live, viewers in the active camera's level are
     * prepared at the pose's chunk, and other non-staff players (bypassed ones, viewers elsewhere)
     * are restored; if the active camera is offline nothing is done.
     */
    private static void refreshLiveDistribution(MinecraftServer server, LiveCameraData data) {
        if (!data.isLive()) {
            syncAll(server, data);
            return;
        }
        class_3222 active = activeCamera(server, data);
        if (active == null) {
            return;
        }

        // computeIfAbsent gives a pose even before the camera has sent one, taken from its current
        // position.
        CameraPose pose = CAMERA_POSES.computeIfAbsent(active.method_5667(), id -> CameraPose.from(active));
        for (class_3222 player : server.method_3760().method_14571()) {
            if (shouldWatch(player, data) && player.method_37908() == active.method_37908()) {
                CinematicChunkStreamManager.prepare(player, active.method_51469(), chunk(pose.x), chunk(pose.z));
            } else if (!data.isCameraStaff(player.method_5667())) {
                CinematicChunkStreamManager.beginRestore(player);
            }
        }
        streamActiveCamera(server, data, pose);
        syncAll(server, data);
    }

    /**
     * Moves each same-level viewer's streamed area to the pose's chunk; viewers in other levels
     * rely on preview frames instead.
     */
    private static void streamActiveCamera(MinecraftServer server, LiveCameraData data, CameraPose pose) {
        for (class_3222 player : server.method_3760().method_14571()) {
            if (shouldWatch(player, data) && player.method_37908() == pose.level) {
                CinematicChunkStreamManager.update(player, chunk(pose.x), chunk(pose.z), true);
            }
        }
    }

    /**
     * A viewer is anyone while live who is neither camera staff nor bypassed, and only while an
     * active camera is online.
     */
    private static boolean shouldWatch(class_3222 player, LiveCameraData data) {
        return data.isLive()
                && !data.isCameraStaff(player.method_5667())
                && !data.isBypassed(player.method_5667())
                && activeCamera(player.method_37908().method_8503(), data) != null;
    }

    /**
     * Returns null if nothing is selected, if the selection is no longer camera staff, or if that
     * player is offline.
     */
    private static class_3222 activeCamera(MinecraftServer server, LiveCameraData data) {
        UUID cameraId = data.getSelectedCamera();
        if (cameraId == null || !data.isCameraStaff(cameraId)) {
            return null;
        }
        return server.method_3760().method_14602(cameraId);
    }

    private static void forceSpectator(class_3222 player) {
        player.method_14224(player);
        if (player.field_13974.method_14257() != class_1934.field_9219) {
            player.method_7336(class_1934.field_9219);
        }
    }

    /**
     * The third argument decides whether the saved mode is forgotten; logout, shutdown and disable
     * keep it so the player can be restored later.
     */
    private static void restoreCameraMode(class_3222 player, LiveCameraData data, boolean clearSavedMode) {
        player.method_14224(player);
        player.method_7336(data.getPreviousMode(player.method_5667()));
        if (clearSavedMode) {
            data.clearPreviousMode(player.method_5667());
        }
    }

    /**
     * The level is sent as its identifier string. Staff get every camera's pose; viewers only get
     * the selected camera's pose while live.
     */
    private static void broadcastPose(MinecraftServer server, LiveCameraData data, UUID cameraId, CameraPose pose) {
        LiveCameraPosePacket packet = new LiveCameraPosePacket(cameraId, pose.sequence,
                pose.level.method_27983().method_29177().toString(), pose.x, pose.y, pose.z, pose.yaw, pose.pitch, pose.fov);
        for (class_3222 receiver : server.method_3760().method_14571()) {
            boolean staffReceiver = data.isCameraStaff(receiver.method_5667());
            boolean audienceReceiver = data.isLive()
                    && cameraId.equals(data.getSelectedCamera())
                    && shouldWatch(receiver, data);
            if (staffReceiver || audienceReceiver) {
                PlayTimeNetwork.sendLiveCameraPose(receiver, packet);
            }
        }
    }

    private static void syncAll(MinecraftServer server, LiveCameraData data) {
        for (class_3222 player : server.method_3760().method_14571()) {
            syncTo(player, data);
        }
    }

    /**
     * Builds the per-player state: the camera list with names and a live flag, sorted ignoring
     * case, plus this player's own viewer, staff and bypass flags. Staff and viewers also get the
     * active pose so their view is right even with no new pose packet.
     */
    private static void syncTo(class_3222 player, LiveCameraData data) {
        class_3222 active = activeCamera(player.method_37908().method_8503(), data);
        UUID activeId = active == null ? null : active.method_5667();
        List<PlayTimeNetwork.LiveCameraRigEntry> cameras = new ArrayList<>();
        for (UUID cameraId : data.getCameraStaff()) {
            class_3222 camera = player.method_37908().method_8503().method_3760().method_14602(cameraId);
            if (camera != null) {
                cameras.add(new PlayTimeNetwork.LiveCameraRigEntry(cameraId, camera.method_7334().getName(),
                        cameraId.equals(activeId) && data.isLive()));
            }
        }
        cameras.sort(Comparator.comparing(PlayTimeNetwork.LiveCameraRigEntry::name, String.CASE_INSENSITIVE_ORDER));

        PlayTimeNetwork.sendLiveCameraState(player, data.isLive(), shouldWatch(player, data),
                data.isCameraStaff(player.method_5667()), data.isBypassed(player.method_5667()), activeId,
                active == null ? "Sin camara" : active.method_7334().getName(), cameras);

        if (activeId != null) {
            CameraPose activePose = CAMERA_POSES.computeIfAbsent(activeId, id -> CameraPose.from(active));
            if (data.isCameraStaff(player.method_5667()) || shouldWatch(player, data)) {
                PlayTimeNetwork.sendLiveCameraPose(player, new LiveCameraPosePacket(activeId, activePose.sequence,
                        activePose.level.method_27983().method_29177().toString(), activePose.x, activePose.y, activePose.z,
                        activePose.yaw, activePose.pitch, activePose.fov));
            }
        }
    }

    /**
     * Lists every online player for the admin panel, sorted by name ignoring case; the live flag
     * uses the raw selection and is set only while live.
     */
    private static List<PlayTimeNetwork.LiveCameraPlayerEntry> playerEntries(MinecraftServer server, LiveCameraData data) {
        UUID active = data.getSelectedCamera();
        List<PlayTimeNetwork.LiveCameraPlayerEntry> result = new ArrayList<>();
        for (class_3222 player : server.method_3760().method_14571()) {
            UUID id = player.method_5667();
            result.add(new PlayTimeNetwork.LiveCameraPlayerEntry(id, player.method_7334().getName(),
                    data.isCameraStaff(id), data.isBypassed(id), data.isLive() && id.equals(active),
                    player.field_13974.method_14257().method_8381()));
        }
        result.sort(Comparator.comparing(PlayTimeNetwork.LiveCameraPlayerEntry::name, String.CASE_INSENSITIVE_ORDER));
        return result;
    }

    /**
     * Treats null or EMPTY_UUID as no target, so callers show the "not connected" message.
     */
    private static class_3222 findOnline(MinecraftServer server, UUID targetId) {
        return targetId == null || EMPTY_UUID.equals(targetId) ? null : server.method_3760().method_14602(targetId);
    }

    /**
     * Floors then shifts by 4, dividing by 16 rounded down: 37.9 gives 37 then 2, and -1.5 gives
     * -2 then -1.
     */
    private static int chunk(double coordinate) {
        return class_3532.method_15357(coordinate) >> 4;
    }

    /**
     * Fails the method_9259(2) check with a chat message; a failed license check returns false
     * without one.
     */
    private static boolean hasAdminAccess(class_3222 player) {
        if (!player.method_5671().method_9259(2)) {
            player.method_43496(class_2561.method_43470("No tienes permiso para usar Live Camera."));
            return false;
        }
        return LicenseManager.hasModuleAccess(player, "live_camera");
    }

    private static void log(class_3222 admin, String message) {
        AdminHistoryData.log(admin.method_37908().method_8503(), admin.method_7334().getName() + ": " + message);
    }

    /**
     * Immutable snapshot of a camera view; equality is by all fields, so the sequence number makes
     * each pose distinct.
     */
    private record CameraPose(long sequence, class_3218 level, double x, double y, double z, float yaw, float pitch, float fov) {
        /**
         * Uses the same coordinates handleCameraPose falls back to, the player's current yaw and
         * pitch, and a fixed fov of 70.
         */
        private static CameraPose from(class_3222 player) {
            return new CameraPose(++poseSequence, player.method_51469(), player.method_23317(), player.method_23320(),
                    player.method_23321(), player.method_36454(), player.method_36455(), 70F);
        }
    }
}
