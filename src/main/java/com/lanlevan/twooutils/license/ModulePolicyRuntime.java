package com.lanlevan.twooutils.license;

import com.lanlevan.twooutils.aurora.AuroraManager;
import com.lanlevan.twooutils.chat.ChatUtilsData;
import com.lanlevan.twooutils.cinematic.CinematicDirectorManager;
import com.lanlevan.twooutils.eventaudio.EventAudioManager;
import com.lanlevan.twooutils.eventscreen.EventScreenManager;
import com.lanlevan.twooutils.eventvideo.EventVideoManager;
import com.lanlevan.twooutils.livecamera.LiveCameraManager;
import com.lanlevan.twooutils.network.PlayTimeNetwork;
import com.lanlevan.twooutils.playtime.PlayTimeData;
import com.lanlevan.twooutils.playtime.PlayTimeManager;
import com.lanlevan.twooutils.skybox.Skybox3DManager;
import com.lanlevan.twooutils.theme.ServerThemeManager;
import com.lanlevan.twooutils.welcome.WelcomeManager;

import java.util.List;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Pushes module policy changes into the running modules, on the server thread. Modules that only
 * check the policy when they act (votes, anti-PvP, series mode, ...) need nothing here.
 */
public final class ModulePolicyRuntime {

    private ModulePolicyRuntime() {
    }

    /**
     * Touches only the modules whose enabled state changed. When the policy has just become
     * available every module is resynced, since players who joined meanwhile were sent the
     * disabled state.
     */
    public static void apply(MinecraftServer server, String previousPolicy, String currentPolicy,
                             boolean becameAvailable) {
        for (String moduleId : ModulePolicy.MODULE_IDS) {
            boolean wasEnabled = !becameAvailable && ModulePolicy.rule(previousPolicy, moduleId).enabled();
            boolean enabled = ModulePolicy.rule(currentPolicy, moduleId).enabled();
            if (wasEnabled == enabled && !becameAvailable) {
                continue;
            }
            if (wasEnabled && !enabled) {
                stopRunningContent(server, moduleId);
            }
            resync(server, moduleId, enabled);
        }
    }

    /**
     * Called once the policy is no longer available, so every module reads as disabled and each
     * resync sends the disabled state.
     */
    public static void disableAll(MinecraftServer server) {
        for (String moduleId : ModulePolicy.MODULE_IDS) {
            stopRunningContent(server, moduleId);
            resync(server, moduleId, false);
        }
    }

    private static void stopRunningContent(MinecraftServer server, String moduleId) {
        switch (moduleId) {
            case "event_audio" -> EventAudioManager.disableRunningContent(server);
            case "event_video" -> EventVideoManager.disableRunningContent(server);
            case "cinematic_director" -> CinematicDirectorManager.disableRunningContent(server);
            case "live_camera" -> LiveCameraManager.disableRunningContent(server);
            default -> {
            }
        }
    }

    private static void resync(MinecraftServer server, String moduleId, boolean enabled) {
        switch (moduleId) {
            case "event_screen" -> EventScreenManager.syncCurrentToAll(server);
            case "skybox_3d" -> Skybox3DManager.syncToAll(server);
            case "aurora" -> AuroraManager.syncToAll(server);
            case "themes" -> ServerThemeManager.syncToAll(server);
            case "timer", "chat", "welcome" -> {
                // A copy, because refreshing the timer can disconnect a player in cooldown.
                for (class_3222 player : List.copyOf(server.method_3760().method_14571())) {
                    resyncPlayer(server, player, moduleId, enabled);
                }
            }
            default -> {
            }
        }
    }

    private static void resyncPlayer(MinecraftServer server, class_3222 player, String moduleId, boolean enabled) {
        switch (moduleId) {
            case "timer" -> PlayTimeManager.refreshPlayer(player, PlayTimeData.get(server));
            case "chat" -> {
                if (enabled) {
                    PlayTimeNetwork.sendChatUtilsSync(player, ChatUtilsData.get(server));
                } else {
                    PlayTimeNetwork.sendChatUtilsDisabled(player);
                }
            }
            case "welcome" -> {
                if (enabled) {
                    WelcomeManager.openIfNeeded(player);
                } else {
                    WelcomeManager.closeIfOpen(player);
                }
            }
            default -> {
            }
        }
    }
}
