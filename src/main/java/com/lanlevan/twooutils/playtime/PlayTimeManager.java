/*
 * Enforces a per-player play-time budget on the server and keeps each client's timer HUD in sync
 * through PlayTimeNetwork.sendPlayTime. Forge calls the static handlers on login, logout, each
 * server tick and server stop, while the public methods let other code toggle the timer, refresh a
 * player, start a test run or force expiry. All persistent state (remaining ticks, cooldowns, test
 * restore values, HUD settings, enabled flags) lives in PlayTimeData fetched per server. Every
 * path checks the "timer" license module and the system flag before the enabled flag, and checks
 * the test cooldown before the regular cooldown, disconnecting the player with a message when
 * either is active.
 */
package com.lanlevan.twooutils.playtime;

import com.lanlevan.twooutils.license.LicenseManager;
import com.lanlevan.twooutils.network.PlayTimeNetwork;
import com.lanlevan.twooutils.util.ForgeEventCompat;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "twoutilsmod")
public class PlayTimeManager {

    /**
     * Remaining-tick threshold at or below which the HUD is shown even if the player hid it; 12000
     * ticks / 20 per second = 600 s, which formatTime renders as 00:10:00.
     */
    public static final long FORCE_VISIBLE_TICKS = 12000L;
    /**
     * Shared countdown of server ticks until the next one-second update; it only moves while the
     * timer is licensed, system-enabled and enabled, and is reset to 20 on server stop so a
     * restart begins a full second.
     */
    private static int ticksUntilSecond = 20;

    private PlayTimeManager() {
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only players matching class_3222 are handled; other entities firing the event are
        // ignored.
        if (event.getEntity() instanceof class_3222 player) {
            if (!LicenseManager.isModuleEnabled(player.method_37908().method_8503(), "timer")) {
                sendTimerHidden(player);
                return;
            }
            PlayTimeData data = PlayTimeData.get(player.method_37908().method_8503());
            if (!data.isSystemEnabled()) {
                sendTimerHidden(player);
                return;
            }

            UUID playerId = player.method_5667();
            // A test run left pending from a previous session is undone here, putting back the
            // player's saved real ticks before anything else reads them.
            if (data.hasTestRestoreTicks(playerId)) {
                data.restoreTestTicks(playerId);
            }

            data.getRemainingTicks(playerId);
            if (data.isEnabled()) {
                // Test cooldown is checked first, so a player in both cooldowns sees the test
                // message rather than the out-of-time one.
                if (disconnectIfTestCoolingDown(player, data)) {
                    return;
                }
                if (disconnectIfCoolingDown(player, data)) {
                    return;
                }
                sendTimerUpdate(player, data);
            } else {
                sendTimerPaused(player, data);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears the HUD on the way out so no stale timer state remains associated with the
        // player.
        if (event.getEntity() instanceof class_3222 player) {
            sendTimerHidden(player);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick by acting only on the post-tick phase; otherwise both phases would
        // count and the second would pass in 10 ticks.
        if (!ForgeEventCompat.isPostTick(event)) {
            return;
        }

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }

        if (!LicenseManager.isModuleEnabled(server, "timer")) {
            return;
        }

        PlayTimeData data = PlayTimeData.get(server);
        if (!data.isSystemEnabled() || !data.isEnabled()) {
            return;
        }

        // Players are only updated once per second (every 20 ticks)
        ticksUntilSecond--;
        if (ticksUntilSecond > 0) return;
        ticksUntilSecond = 20;

        // Iterates a copy of the player list because tickPlayer may disconnect players during the
        // loop.
        for (class_3222 player : new ArrayList<>(server.method_3760().method_14571())) {
            tickPlayer(player, data);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        hideAllTimers(event.getServer());
        ticksUntilSecond = 20;
    }

    /**
     * Stores the new flag before branching, so later reads of data.isEnabled() already see it;
     * disabling shows every player a paused timer, while enabling re-checks cooldowns and sends
     * live updates.
     */
    public static void setEnabled(MinecraftServer server, boolean enabled) {
        PlayTimeData data = PlayTimeData.get(server);
        data.setEnabled(enabled);
        if (!data.isSystemEnabled()) {
            hideAllTimers(server);
        } else if (enabled && !LicenseManager.isModuleEnabled(server, "timer")) {
            hideAllTimers(server);
        } else if (enabled) {
            for (class_3222 player : new ArrayList<>(server.method_3760().method_14571())) {
                if (disconnectIfTestCoolingDown(player, data) || disconnectIfCoolingDown(player, data)) {
                    continue;
                }
                sendTimerUpdate(player, data);
            }
        } else {
            showPausedTimers(server, data);
        }
    }

    public static void setSystemEnabled(MinecraftServer server, boolean enabled) {
        PlayTimeData data = PlayTimeData.get(server);
        data.setSystemEnabled(enabled);

        // Turning the system off or lacking the license hides all HUDs; otherwise each player gets
        // the same treatment as at login through refreshPlayer.
        if (!enabled || !LicenseManager.isModuleEnabled(server, "timer")) {
            hideAllTimers(server);
            return;
        }

        for (class_3222 player : new ArrayList<>(server.method_3760().method_14571())) {
            refreshPlayer(player, data);
        }
    }

    /**
     * Same decision chain as onPlayerLogin minus the pending-test restore, so it can be called at
     * any time to resync one client with the current data.
     */
    public static void refreshPlayer(class_3222 player, PlayTimeData data) {
        if (!LicenseManager.isModuleEnabled(player.method_37908().method_8503(), "timer")) {
            sendTimerHidden(player);
            return;
        }
        if (!data.isSystemEnabled()) {
            sendTimerHidden(player);
        } else if (data.isEnabled()) {
            if (disconnectIfTestCoolingDown(player, data)) {
                return;
            }
            if (disconnectIfCoolingDown(player, data)) {
                return;
            }
            sendTimerUpdate(player, data);
        } else {
            sendTimerPaused(player, data);
        }
    }

    /**
     * Refuses to start when unlicensed or system-disabled, only hiding the HUD; otherwise records
     * the test in data and sends the HUD that matches the enabled flag.
     */
    public static void startTest(class_3222 player, PlayTimeData data) {
        if (!LicenseManager.isModuleEnabled(player.method_37908().method_8503(), "timer") || !data.isSystemEnabled()) {
            sendTimerHidden(player);
            return;
        }

        data.startTest(player.method_5667());
        if (data.isEnabled()) {
            sendTimerUpdate(player, data);
        } else {
            sendTimerPaused(player, data);
        }
    }

    /**
     * Called once per second, so it subtracts 20 ticks; e.g. 35 remaining becomes 15, then max(0,
     * -5) = 0, which triggers expiry on that call.
     */
    private static void tickPlayer(class_3222 player, PlayTimeData data) {
        UUID playerId = player.method_5667();

        if (disconnectIfTestCoolingDown(player, data)) {
            return;
        }

        if (disconnectIfCoolingDown(player, data)) {
            return;
        }

        long remainingTicks = data.getRemainingTicks(playerId);
        // A player already at zero or below is not decremented or expired here and just receives
        // an update; expiry happens only on the step that lands on zero.
        if (remainingTicks > 0) {
            remainingTicks = Math.max(0L, remainingTicks - 20L);
            data.setRemainingTicks(playerId, remainingTicks);
            if (remainingTicks == 0L) {
                // A finished test restores the real ticks and starts the test cooldown, while a
                // normal expiry starts the regular cooldown; both use the same timestamp for the
                // cooldown and the message so the shown wait matches.
                if (data.hasTestRestoreTicks(playerId)) {
                    long now = System.currentTimeMillis();
                    data.restoreTestTicks(playerId);
                    data.startTestCooldown(playerId, now);
                    disconnect(player, getTestCooldownMessage(data, playerId, now, true));
                } else {
                    long now = System.currentTimeMillis();
                    data.startCooldown(playerId, now);
                    disconnect(player, getOutOfTimeMessage(data, playerId, now, true));
                }
                // Returns so no HUD update is sent to a player who has just been disconnected.
                return;
            }
        }

        sendTimerUpdate(player, data);
    }

    private static void sendTimerUpdate(class_3222 player, PlayTimeData data) {
        UUID playerId = player.method_5667();
        long remainingTicks = data.getRemainingTicks(playerId);
        // The forced-visibility check overrides the player's hidden preference, so the last ten
        // minutes are always shown.
        boolean visible = isTimerForcedVisible(remainingTicks) || !data.isHudHidden(playerId);
        PlayTimeNetwork.sendPlayTime(player, visible, false,
                remainingTicks, data.getHudPosition(), data.getHudTheme());
    }

    /**
     * Starts the regular cooldown and disconnects regardless of the remaining ticks, which are
     * left unchanged.
     */
    public static void forceOutOfTime(class_3222 player, PlayTimeData data) {
        UUID playerId = player.method_5667();
        long now = System.currentTimeMillis();
        data.startCooldown(playerId, now);
        disconnect(player, getOutOfTimeMessage(data, playerId, now, true));
    }

    private static boolean disconnectIfTestCoolingDown(class_3222 player, PlayTimeData data) {
        UUID playerId = player.method_5667();
        long now = System.currentTimeMillis();
        if (!data.isTestCoolingDown(playerId, now)) {
            return false;
        }
        disconnect(player, getTestCooldownMessage(data, playerId, now, false));
        return true;
    }

    private static boolean disconnectIfCoolingDown(class_3222 player, PlayTimeData data) {
        UUID playerId = player.method_5667();
        long now = System.currentTimeMillis();
        if (!data.isCoolingDown(playerId, now)) {
            return false;
        }
        disconnect(player, getOutOfTimeMessage(data, playerId, now, false));
        return true;
    }

    /**
     * justExpired selects the wording for the moment time runs out versus a later reconnect during
     * the cooldown; the wait is rounded up by formatMillis and suffixed with "hrs" after the
     * hh:mm:ss text.
     */
    private static class_2561 getOutOfTimeMessage(PlayTimeData data, UUID playerId, long now, boolean justExpired) {
        String remaining = formatMillis(data.getCooldownRemainingMillis(playerId, now));
        String title = justExpired ? "TIEMPO AGOTADO" : "ACCESO EN ESPERA";
        String detail = justExpired
                ? "Has usado todo tu tiempo disponible por ahora."
                : "Tu tiempo de juego sigue en recarga.";

        return class_2561.method_43473()
                .method_10852(class_2561.method_43470("\u2726 TWOO SERVER CORE \u2726")
                        .method_27695(class_124.field_1065, class_124.field_1067))
                .method_10852(class_2561.method_43470("\n\n\u26a0 " + title)
                        .method_27695(class_124.field_1061, class_124.field_1067))
                .method_10852(class_2561.method_43470("\n" + detail)
                        .method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470("\n\n\u231b Vuelve en: ")
                        .method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(remaining + "hrs")
                        .method_27695(class_124.field_1061, class_124.field_1067))
                .method_10852(class_2561.method_43470("\n\nEste limite protege el servidor de amigos para no tener tryhards duros makiavelicos.")
                        .method_27692(class_124.field_1080));
    }

    /**
     * Built like getOutOfTimeMessage but reads the test cooldown remaining and uses a fixed
     * completion title, with justCompleted choosing only the detail line.
     */
    private static class_2561 getTestCooldownMessage(PlayTimeData data, UUID playerId, long now, boolean justCompleted) {
        String remaining = formatMillis(data.getTestCooldownRemainingMillis(playerId, now));
        String detail = justCompleted
                ? "La prueba del temporizador termino correctamente."
                : "La prueba ya termino, pero queda una espera corta para probar la reconexion.";

        return class_2561.method_43473()
                .method_10852(class_2561.method_43470("\u2726 TWOO SERVER CORE \u2726")
                        .method_27695(class_124.field_1065, class_124.field_1067))
                .method_10852(class_2561.method_43470("\n\n\u2713 TEST COMPLETADO")
                        .method_27695(class_124.field_1060, class_124.field_1067))
                .method_10852(class_2561.method_43470("\n" + detail)
                        .method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470("\n\n\u231b Vuelve en: ")
                        .method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(remaining + "hrs")
                        .method_27695(class_124.field_1060, class_124.field_1067))
                .method_10852(class_2561.method_43470("\n\nTu tiempo real fue restaurado. Puedes probar la reconexion automatica.")
                        .method_27692(class_124.field_1080));
    }

    private static void disconnect(class_3222 player, class_2561 message) {
        // The hide packet is sent before the disconnect call on field_13987 so it goes out while
        // the player is still connected.
        sendTimerHidden(player);
        player.field_13987.method_52396(message);
    }

    private static void hideAllTimers(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            sendTimerHidden(player);
        }
    }

    private static void showPausedTimers(MinecraftServer server, PlayTimeData data) {
        for (class_3222 player : server.method_3760().method_14571()) {
            sendTimerPaused(player, data);
        }
    }

    private static void sendTimerHidden(class_3222 player) {
        // Hidden state sends zero ticks, position and theme because the client is told not to show
        // anything.
        PlayTimeNetwork.sendPlayTime(player, false, false, 0L, 0, 0);
    }

    private static void sendTimerPaused(class_3222 player, PlayTimeData data) {
        // Paused state is the only caller passing true for the second flag, and it is visible
        // regardless of the player's hidden preference.
        PlayTimeNetwork.sendPlayTime(player, true, true,
                data.getRemainingTicks(player.method_5667()), data.getHudPosition(), data.getHudTheme());
    }

    public static String formatTime(long ticks) {
        // Truncates partial seconds, so 39 ticks gives 1 s, "00:00:01"; negative ticks clamp to
        // zero.
        long totalSeconds = Math.max(0L, ticks / 20L);
        return formatSeconds(totalSeconds);
    }

    public static String formatMillis(long millis) {
        // Rounds up to whole seconds, so 1001 ms gives (1001 + 999) / 1000 = 2 s; negative values
        // clamp to 0.
        long totalSeconds = Math.max(0L, (millis + 999L) / 1000L);
        return formatSeconds(totalSeconds);
    }

    public static boolean isTimerForcedVisible(long remainingTicks) {
        // Also true for zero and negative values, so an exhausted budget is always visible.
        return remainingTicks <= FORCE_VISIBLE_TICKS;
    }

    private static String formatSeconds(long totalSeconds) {
        // Hours are not capped at 24 and can exceed two digits; e.g. 3725 s gives 1 h, 125 / 60 =
        // 2 min, 3725 % 60 = 5 s, "01:02:05".
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }
}
