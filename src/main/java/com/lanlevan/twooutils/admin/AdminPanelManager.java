/*
 * Runs the server side of an admin panel: it checks who may use each screen, reads shared state,
 * and sends each screen's data to the client through PlayTimeNetwork. Each handle method takes an
 * integer action code, checks the permission level and module access, changes PlayTimeData,
 * WelcomeData or ChatUtilsData, records the change in AdminHistoryData, and then reopens its
 * screen with a status message so the client redraws from fresh values. open() sends the panel at
 * once, then refreshes the module policy in the background. It sends the panel a second time, on
 * the server thread, only when the activation or policy values have changed. The class keeps no
 * state of its own, so every call reads the data objects from the player's server again.
 */
package com.lanlevan.twooutils.admin;

import com.lanlevan.twooutils.antipvp.AntiPvpManager;
import com.lanlevan.twooutils.aurora.AuroraManager;
import com.lanlevan.twooutils.chat.ChatUtilsData;
import com.lanlevan.twooutils.cinematic.CinematicDirectorManager;
import com.lanlevan.twooutils.eventaudio.EventAudioManager;
import com.lanlevan.twooutils.eventscreen.EventScreenManager;
import com.lanlevan.twooutils.eventvideo.EventVideoManager;
import com.lanlevan.twooutils.license.LicenseManager;
import com.lanlevan.twooutils.license.ModulePolicy;
import com.lanlevan.twooutils.livecamera.LiveCameraManager;
import com.lanlevan.twooutils.menu.ModScreenProtection;
import com.lanlevan.twooutils.network.PlayTimeNetwork;
import com.lanlevan.twooutils.playtime.PlayTimeData;
import com.lanlevan.twooutils.playtime.PlayTimeManager;
import com.lanlevan.twooutils.profiles.ServerProfileManager;
import com.lanlevan.twooutils.series.SeriesModeManager;
import com.lanlevan.twooutils.skybox.Skybox3DManager;
import com.lanlevan.twooutils.texturepack.TexturePackManager;
import com.lanlevan.twooutils.theme.ServerThemeManager;
import com.lanlevan.twooutils.voting.VoteManager;
import com.lanlevan.twooutils.welcome.WelcomeData;
import com.lanlevan.twooutils.welcome.WelcomeManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1707;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3336;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.server.MinecraftServer;

/**
 * Holds only static entry points that network handlers or commands call with the acting player.
 * All persistent state belongs to the data classes this code fetches on each call.
 */
public class AdminPanelManager {
    /**
     * The private constructor stops anyone from creating an instance, because every member is
     * static.
     */
    private AdminPanelManager() {
    }

    /**
     * Same as open(player, message) with an empty message, for callers that have no status text to
     * show.
     */
    public static void open(class_3222 player) {
        open(player, "");
    }

    /**
     * Rejects callers that fail the method_9259(2) check and sends them a translatable notice.
     * Otherwise it shows the panel built from the current license state, then reopens it later if
     * a policy refresh changes that state.
     */
    public static void open(class_3222 player, String message) {
        if (!player.method_5671().method_9259(2)) {
            player.method_43496(class_2561.method_43471("twooutils.admin.permission.required"));
            return;
        }
        // These three values are read before the first openNow and before the refresh starts, so
        // the later comparison measures exactly what the refresh changed.
        boolean wasPolicyAvailable = LicenseManager.isModulePolicyAvailable(player.method_37908().method_8503());
        boolean wasActivated = LicenseManager.isActivated(player.method_37908().method_8503());
        String wasModulePolicy = LicenseManager.getModulePolicy(player.method_37908().method_8503());
        openNow(player, message, false);

        // whenComplete runs whether the refresh succeeds or fails, and both its arguments are
        // ignored. On failure the comparison below simply sees whatever state LicenseManager holds
        // at that point.
        LicenseManager.refreshModulePolicyNow(player.method_37908().method_8503()).whenComplete((ignored, throwable) -> {
            // The refresh can finish on another thread, so the rest of the work is handed to the
            // server's executor before any player or network state is read.
            player.method_37908().method_8503().execute(() -> {
                // If any of the three values differs, the panel is sent again. Example:
                // wasActivated was false and isActivated now returns true, so refreshChangedUi is
                // true and openNow runs with passiveRefresh set. If all three match, no second
                // packet is sent.
                boolean refreshChangedUi = wasPolicyAvailable != LicenseManager.isModulePolicyAvailable(player.method_37908().method_8503())
                    || wasActivated != LicenseManager.isActivated(player.method_37908().method_8503())
                    || !wasModulePolicy.equals(LicenseManager.getModulePolicy(player.method_37908().method_8503()));
                if (!refreshChangedUi) {
                    return;
                }
                openNow(player, message, true);
            });
        });
    }

    /**
     * Does no permission check itself; callers must do that first. When player.method_14239()
     * reports true it sends nothing, and the deferred reopen from open() passes through this same
     * guard.
     */
    private static void openNow(class_3222 player, String message, boolean passiveRefresh) {
        if (player.method_14239()) {
            return;
        }
        PlayTimeData data = PlayTimeData.get(player.method_37908().method_8503());
        UUID id = player.method_5667();
        long remaining = data.getRemainingTicks(id);
        boolean hidden = data.isHudHidden(id);
        // The forced-visible flag comes from the remaining ticks by the same rule that action 5
        // uses to refuse hiding. This keeps the client's view consistent with what the server will
        // allow.
        boolean forcedVisible = PlayTimeManager.isTimerForcedVisible(remaining);
        // The count of online players comes from the server's player list and is sent with the
        // timer values.
        int players = player.method_37908().method_8503().method_3760().method_14574();

        // The payload mixes timer state with license state. passiveRefresh tells the client
        // whether this is the first send or the deferred one triggered by a policy change.
        PlayTimeNetwork.sendAdminPanel(
            player,
            data.isSystemEnabled(),
            data.isEnabled(),
            hidden,
            forcedVisible,
            remaining,
            data.getTimeLimitTicks(),
            players,
            data.getHudPosition(),
            data.getHudTheme(),
            LicenseManager.getPanelText(player.method_37908().method_8503()),
            LicenseManager.isActivated(player.method_37908().method_8503()),
            LicenseManager.isModulePolicyAvailable(player.method_37908().method_8503()),
            passiveRefresh,
            LicenseManager.getModulePolicy(player.method_37908().method_8503()),
            message
        );
    }

    /**
     * Sends only the timer fields, with no license information, for the standalone counter screen.
     * It is gated on the "timer" module instead of on the plain permission check alone.
     */
    public static void openCounter(class_3222 player, String message) {
        if (!hasAdminModuleAccess(player, "timer")) {
            return;
        }
        PlayTimeData data = PlayTimeData.get(player.method_37908().method_8503());
        UUID id = player.method_5667();
        long remaining = data.getRemainingTicks(id);
        boolean hidden = data.isHudHidden(id);
        boolean forcedVisible = PlayTimeManager.isTimerForcedVisible(remaining);
        int players = player.method_37908().method_8503().method_3760().method_14574();
        PlayTimeNetwork.sendAdminCounter(
            player,
            data.isSystemEnabled(),
            data.isEnabled(),
            hidden,
            forcedVisible,
            remaining,
            data.getTimeLimitTicks(),
            players,
            data.getHudPosition(),
            data.getHudTheme(),
            message
        );
    }

    /**
     * Action 20 reopens the panel before any module lookup, so it works even when modules are
     * disabled. Every other code is first mapped to a module id, and a blank id means the action
     * needs no module.
     */
    public static void handleAction(class_3222 player, int action) {
        if (!player.method_5671().method_9259(2)) {
            player.method_43496(class_2561.method_43471("twooutils.admin.permission.required"));
            return;
        }
        if (action == 20) {
            open(player);
            return;
        }
        String requiredModule = ModulePolicy.moduleForAction(action);
        if (!requiredModule.isBlank() && !LicenseManager.isModuleEnabled(player.method_37908().method_8503(), requiredModule)) {
            // The notice depends on whether a policy is loaded at all. If it is, the module is
            // disabled; if not, the text asks for a connection, because module state is unknown.
            player.method_43496(class_2561.method_43471(
                LicenseManager.isModulePolicyAvailable(player.method_37908().method_8503())
                    ? "twooutils.admin.module.disabled_message"
                    : "twooutils.admin.policy.connection_required"
            ));
            // Refused actions fall back to the main panel, which runs the permission check again
            // and starts another policy refresh.
            open(player);
            return;
        }

        PlayTimeData data = PlayTimeData.get(player.method_37908().method_8503());
        UUID id = player.method_5667();
        String message;

        // Two kinds of case share this switch. State-changing codes set message and fall through
        // to the reopen at the end. Navigation codes open another screen and return, so the main
        // panel is not sent over that screen.
        switch (action) {
            case 0 -> {
                // The new value is read from data but applied through PlayTimeManager.setEnabled,
                // not data directly, so any side effects of that manager call happen too.
                boolean enabled = !data.isEnabled();
                PlayTimeManager.setEnabled(player.method_37908().method_8503(), enabled);
                message = enabled ? "Timer activado." : "Timer pausado.";
                log(player, message);
            }
            case 1 -> {
                // Resets only the acting admin's own remaining time, then pushes the new value to
                // that admin's HUD.
                data.resetRemainingTicks(id);
                PlayTimeManager.refreshPlayer(player, data);
                message = "Tu tiempo fue reiniciado a " + PlayTimeManager.formatTime(data.getTimeLimitTicks()) + ".";
                log(player, "reinicio su tiempo.");
            }
            case 2 -> {
                // Resets every player the data knows about, not only the admin, and reports how
                // many were reset.
                int count = resetAllKnownPlayers(player.method_37908().method_8503(), data);
                message = "Tiempo reiniciado para " + count + " jugador(es).";
                log(player, message);
            }
            case 3 -> {
                PlayTimeManager.startTest(player, data);
                message = "Test activado: 10 segundos y espera de prueba.";
                log(player, "activo test de 10s.");
            }
            case 4 -> {
                data.setHudHidden(id, false);
                PlayTimeManager.refreshPlayer(player, data);
                message = "Tu contador esta visible.";
            }
            case 5 -> {
                long remaining = data.getRemainingTicks(id);
                // Uses the same forced-visible rule as openNow. When it holds, the hide request is
                // refused and nothing is stored.
                if (PlayTimeManager.isTimerForcedVisible(remaining)) {
                    message = "No puedes ocultarlo con menos de 10 minutos.";
                } else {
                    data.setHudHidden(id, true);
                    PlayTimeManager.refreshPlayer(player, data);
                    // Hiding while the timer is paused still stores the preference, and the
                    // message explains what the HUD will show until the timer resumes.
                    message = data.isEnabled() ? "Tu contador esta oculto." : "Preferencia guardada. Mientras este pausado se vera Pausado.";
                }
            }
            case 10 -> {
                // The first number is 20L * 60L * 60L * 5L = 360000. Both numbers go unchanged
                // into data.setTimePreset through applyPreset, which only stores and logs them; no
                // online player is refreshed by these preset cases.
                applyPreset(player, data, 20L * 60L * 60L * 5L, 12600000L, "Normal");
                message = "Preset Normal aplicado.";
            }
            case 11 -> {
                applyPreset(player, data, 20L * 60L * 60L * 8L, 3600000L, "Evento");
                message = "Preset Evento aplicado.";
            }
            case 12 -> {
                applyPreset(player, data, 20L * 60L * 60L * 3L, 7200000L, "Relax");
                message = "Preset Relax aplicado.";
            }
            case 13 -> {
                applyPreset(player, data, 20L * 60L * 60L * 2L, 14400000L, "Tryhard prohibido");
                message = "Preset Tryhard aplicado.";
            }
            case 14 -> {
                // Positions use the codes 0, 1 and 2. The setting is shared by everyone, so all
                // online players are refreshed, not only the admin.
                data.setHudPosition(0);
                refreshAllOnline(player.method_37908().method_8503(), data);
                message = "HUD centrado.";
            }
            case 15 -> {
                data.setHudPosition(1);
                refreshAllOnline(player.method_37908().method_8503(), data);
                message = "HUD a la izquierda.";
            }
            case 16 -> {
                data.setHudPosition(2);
                refreshAllOnline(player.method_37908().method_8503(), data);
                message = "HUD a la derecha.";
            }
            case 17 -> {
                // Themes use the codes 0, 1 and 2, and are shared and refreshed the same way as
                // the HUD position.
                data.setHudTheme(0);
                refreshAllOnline(player.method_37908().method_8503(), data);
                message = "Tema HUD oscuro.";
            }
            case 18 -> {
                data.setHudTheme(1);
                refreshAllOnline(player.method_37908().method_8503(), data);
                message = "Tema HUD azul.";
            }
            case 19 -> {
                data.setHudTheme(2);
                refreshAllOnline(player.method_37908().method_8503(), data);
                message = "Tema HUD dorado.";
            }
            case 6 -> {
                openPlayers(player, "");
                return;
            }
            case 7 -> {
                openWelcomeEditor(player);
                return;
            }
            case 8 -> {
                openHistory(player);
                return;
            }
            case 21 -> {
                openBroadcastHistory(player);
                return;
            }
            case 22 -> {
                openChatUtils(player, "");
                return;
            }
            case 23 -> {
                openCounter(player, "");
                return;
            }
            case 24 -> {
                // This is the only editor call wrapped in a try. Any exception is caught and the
                // main panel is reopened with an error message in place of the editor.
                try {
                    EventScreenManager.openEditor(player, "");
                } catch (Exception exception) {
                    open(player, "No se pudo abrir Pantalla evento. Revisa el log.");
                }
                return;
            }
            case 25 -> {
                EventAudioManager.openEditor(player, "");
                return;
            }
            case 26 -> {
                VoteManager.openEditor(player, "");
                return;
            }
            case 27 -> {
                ServerProfileManager.openEditor(player, "");
                return;
            }
            case 28 -> {
                EventVideoManager.openEditor(player, "");
                return;
            }
            case 29 -> {
                TexturePackManager.openEditor(player, "");
                return;
            }
            case 30 -> {
                CinematicDirectorManager.openEditor(player, "");
                return;
            }
            case 31 -> {
                SeriesModeManager.openEditor(player, "");
                return;
            }
            case 32 -> {
                ServerThemeManager.openEditor(player, "");
                return;
            }
            case 33 -> {
                Skybox3DManager.openEditor(player, "");
                return;
            }
            case 34 -> {
                LiveCameraManager.openEditor(player, "");
                return;
            }
            case 35 -> {
                AuroraManager.openEditor(player, "");
                return;
            }
            case 36 -> {
                AntiPvpManager.openEditor(player, "");
                return;
            }
            case 37 -> {
                // The system flag is separate from the enabled flag toggled by action 0. Both
                // flags are sent to the client.
                boolean systemEnabled = !data.isSystemEnabled();
                PlayTimeManager.setSystemEnabled(player.method_37908().method_8503(), systemEnabled);
                message = systemEnabled ? "Sistema del contador activado." : "Sistema del contador desactivado.";
                log(player, message);
            }
            // Unknown codes do not return early, so the panel is still reopened and shows the
            // error text.
            default -> message = "Accion desconocida.";
        }

        // The final reopen goes through open(), not openNow(), so it checks permission again and
        // schedules one more policy refresh.
        open(player, message);
    }

    /**
     * Repeats codes 0 to 5 and 37 of handleAction with the same effects, but replies on the
     * counter screen. A change to one of these branches should be made in both methods. There is
     * no per-action module mapping here; the whole method is gated on "timer".
     */
    public static void handleCounterAction(class_3222 player, int action) {
        if (!hasAdminModuleAccess(player, "timer")) {
            return;
        }
        PlayTimeData data = PlayTimeData.get(player.method_37908().method_8503());
        UUID id = player.method_5667();
        String message;
        switch (action) {
            case 0 -> {
                boolean enabled = !data.isEnabled();
                PlayTimeManager.setEnabled(player.method_37908().method_8503(), enabled);
                message = enabled ? "Timer activado." : "Timer pausado.";
                log(player, message);
            }
            case 1 -> {
                data.resetRemainingTicks(id);
                PlayTimeManager.refreshPlayer(player, data);
                message = "Tu tiempo fue reiniciado a " + PlayTimeManager.formatTime(data.getTimeLimitTicks()) + ".";
                log(player, "reinicio su tiempo.");
            }
            case 2 -> {
                int count = resetAllKnownPlayers(player.method_37908().method_8503(), data);
                message = "Tiempo reiniciado para " + count + " jugador(es).";
                log(player, message);
            }
            case 3 -> {
                PlayTimeManager.startTest(player, data);
                message = "Test activado: 10 segundos y espera de prueba.";
                log(player, "activo test de 10s.");
            }
            case 4 -> {
                data.setHudHidden(id, false);
                PlayTimeManager.refreshPlayer(player, data);
                message = "Tu contador esta visible.";
            }
            case 5 -> {
                long remaining = data.getRemainingTicks(id);
                if (PlayTimeManager.isTimerForcedVisible(remaining)) {
                    message = "No puedes ocultarlo con menos de 10 minutos.";
                } else {
                    data.setHudHidden(id, true);
                    PlayTimeManager.refreshPlayer(player, data);
                    message = data.isEnabled() ? "Tu contador esta oculto." : "Preferencia guardada. Mientras este pausado se vera Pausado.";
                }
            }
            case 37 -> {
                boolean systemEnabled = !data.isSystemEnabled();
                PlayTimeManager.setSystemEnabled(player.method_37908().method_8503(), systemEnabled);
                message = systemEnabled ? "Sistema del contador activado." : "Sistema del contador desactivado.";
                log(player, message);
            }
            default -> message = "Accion de contador desconocida.";
        }
        openCounter(player, message);
    }

    /**
     * Builds one entry for each online player. The details text joins role, game mode, rounded HP
     * and the ms value, for example "JUGADOR | <mode> | 20 HP | 42 ms". Role is STAFF exactly when
     * the target passes the same method_9259(2) check that guards the panel.
     */
    public static void openPlayers(class_3222 admin, String message) {
        if (!hasAdminModuleAccess(admin, "players")) {
            return;
        }
        java.util.List<com.lanlevan.twooutils.network.PlayTimeNetwork.AdminPlayerEntry> entries = new ArrayList<>();
        for (class_3222 target : admin.method_37908().method_8503().method_3760().method_14571()) {
            String gameMode = target.field_13974.method_14257().method_8381();
            String role = target.method_5671().method_9259(2) ? "STAFF" : "JUGADOR";
            // Math.round turns the value shown as HP into a whole number, so 19.6 becomes 20.
            String details = role + " | " + gameMode + " | " + Math.round(target.method_6032()) + " HP | " + target.field_13987.method_52405() + " ms";
            entries.add(new com.lanlevan.twooutils.network.PlayTimeNetwork.AdminPlayerEntry(
                target.method_5667(),
                target.method_7334().getName(),
                details
            ));
        }
        PlayTimeNetwork.sendAdminPlayers(admin, entries, message);
    }

    /**
     * The target is looked up among online players by UUID. If it is not found, the list is
     * refreshed with a notice and nothing else happens.
     */
    public static void handlePlayerAction(class_3222 admin, UUID targetId, int action, String reason) {
        if (!hasAdminModuleAccess(admin, "players")) {
            return;
        }
        class_3222 target = admin.method_37908().method_8503().method_3760().method_14602(targetId);
        if (target == null) {
            openPlayers(admin, "Jugador no encontrado.");
            return;
        }
        String name = target.method_7334().getName();
        // The reason is normalized once here, so every branch gets the same trimmed text, capped
        // at 256 characters, or the fallback text when it is empty.
        String normalizedReason = sanitizeModerationReason(reason);
        String message;
        switch (action) {
            case 0 -> {
                // The warning is broadcast to every online player through the player list, not
                // sent only to the target, and names the target in bold.
                class_2561 warningMessage = class_2561.method_43473()
                    .method_10852(class_2561.method_43470("TWOO STAFF").method_27695(class_124.field_1065, class_124.field_1067))
                    .method_10852(class_2561.method_43470(" | Advertencia para ").method_27692(class_124.field_1054))
                    .method_10852(class_2561.method_43470(name).method_27695(class_124.field_1068, class_124.field_1067))
                    .method_10852(class_2561.method_43470(": " + normalizedReason).method_27692(class_124.field_1054));
                admin.method_37908().method_8503().method_3760().method_43514(warningMessage, false);
                message = "Advertencia global enviada a " + name + ".";
            }
            case 1 -> {
                // Kicking yourself is refused. This returns before the log call, so no history
                // entry is written.
                if (target.method_5667().equals(admin.method_5667())) {
                    openPlayers(admin, "No puedes expulsarte desde este panel.");
                    return;
                }
                class_2561 kickMessage = class_2561.method_43473()
                    .method_10852(class_2561.method_43470("EXPULSADO DEL SERVIDOR").method_27695(class_124.field_1061, class_124.field_1067))
                    .method_10852(class_2561.method_43470("\n\nMotivo: ").method_27692(class_124.field_1080))
                    .method_10852(class_2561.method_43470(normalizedReason).method_27692(class_124.field_1068));
                target.field_13987.method_52396(kickMessage);
                message = name + " fue expulsado.";
            }
            case 2 -> {
                if (target.method_5667().equals(admin.method_5667())) {
                    openPlayers(admin, "No puedes banearte desde este panel.");
                    return;
                }
                // Before the disconnect, a class_3336 entry is added to the list returned by
                // method_14563. It is built from the target's profile, the current Date, the
                // admin's name, a null and the normalized reason.
                admin.method_37908().method_8503().method_3760().method_14563().method_14633(new class_3336(
                    target.method_7334(),
                    new Date(),
                    admin.method_7334().getName(),
                    null,
                    normalizedReason
                ));
                class_2561 banMessage = class_2561.method_43473()
                    .method_10852(class_2561.method_43470("BANEADO DEL SERVIDOR").method_27695(class_124.field_1079, class_124.field_1067))
                    .method_10852(class_2561.method_43470("\n\nMotivo: ").method_27692(class_124.field_1080))
                    .method_10852(class_2561.method_43470(normalizedReason).method_27692(class_124.field_1068));
                // After the entry is added, the target is disconnected with a message that shows
                // the reason.
                target.field_13987.method_52396(banMessage);
                message = name + " fue baneado.";
            }
            case 3 -> {
                // Opens a generic container screen for the admin, with the final argument 5, that
                // wraps the target through RemotePlayerInventoryContainer. It logs and returns
                // without reopening the players list, because the container screen replaces it.
                admin.method_17355(new class_747(
                    (id, inventory, player) -> new class_1707(
                        class_3917.field_18667,
                        id,
                        inventory,
                        new RemotePlayerInventoryContainer(target),
                        5
                    ),
                    class_2561.method_43470("Inventario de " + name)
                ));
                log(admin, "abrio el inventario de " + name + ".");
                return;
            }
            case 4 -> {
                // The Ender Chest view uses class_1707.method_19245 over target.method_7274(), and
                // it also returns without reopening the list.
                admin.method_17355(new class_747(
                    (id, inventory, player) -> class_1707.method_19245(id, inventory, target.method_7274()),
                    class_2561.method_43470("Ender Chest de " + name)
                ));
                log(admin, "abrio el Ender Chest de " + name + ".");
                return;
            }
            default -> message = "Accion desconocida.";
        }
        // Only cases 0 to 2 and unknown codes reach this point; they write to history and refresh
        // the player list with the result.
        log(admin, message);
        openPlayers(admin, message);
    }

    /**
     * Sends the stored welcome settings with an empty status message.
     */
    public static void openWelcomeEditor(class_3222 admin) {
        if (!hasAdminModuleAccess(admin, "welcome")) {
            return;
        }
        WelcomeData data = WelcomeData.get(admin.method_37908().method_8503());
        PlayTimeNetwork.sendAdminWelcome(
            admin,
            data.isEnabled(),
            data.getTitle(),
            data.getIntro(),
            data.getNote(),
            data.getSubtitle(),
            data.isCatEnabled(),
            ""
        );
    }

    /**
     * Saves the settings and can clear all stored acceptances. It then applies the result to every
     * online player: when enabled, each player except the acting admin gets
     * WelcomeManager.openIfNeeded; when disabled, every player, the admin included, has the
     * welcome screen closed.
     */
    public static void updateWelcome(
        class_3222 admin,
        boolean enabled,
        String title,
        String intro,
        String note,
        String subtitle,
        boolean catEnabled,
        boolean resetAcceptances
    ) {
        if (!hasAdminModuleAccess(admin, "welcome")) {
            return;
        }
        WelcomeData data = WelcomeData.get(admin.method_37908().method_8503());
        data.updateSettings(enabled, title, intro, note, subtitle, catEnabled);
        if (resetAcceptances) {
            // The acceptances are cleared before the loop, so openIfNeeded already sees the
            // cleared state when it checks each player.
            data.clearAccepted();
        }
        for (class_3222 player : admin.method_37908().method_8503().method_3760().method_14571()) {
            // The loop branches on the enabled argument, not on data.isEnabled(), so it follows
            // the request even if updateSettings stored something different.
            if (enabled) {
                if (!player.method_5667().equals(admin.method_5667())) {
                    WelcomeManager.openIfNeeded(player);
                }
            } else {
                ModScreenProtection.closeWelcome(player);
            }
        }
        String message = resetAcceptances ? "Welcome actualizado y aceptaciones reseteadas." : "Welcome actualizado.";
        log(admin, message);
        // The reply is built from data's getters, not from the arguments, so the admin sees what
        // was actually stored.
        PlayTimeNetwork.sendAdminWelcome(admin, data.isEnabled(), data.getTitle(), data.getIntro(), data.getNote(), data.getSubtitle(), data.isCatEnabled(), message);
    }

    /**
     * Sends the admin-action history entries as AdminHistoryData returns them, gated on the
     * "history" module.
     */
    public static void openHistory(class_3222 admin) {
        if (!hasAdminModuleAccess(admin, "history")) {
            return;
        }
        PlayTimeNetwork.sendAdminHistory(admin, AdminHistoryData.get(admin.method_37908().method_8503()).getEntries());
    }

    /**
     * Sends the broadcast history using BroadcastHistoryData's network form of its entries.
     */
    public static void openBroadcastHistory(class_3222 admin) {
        if (!hasAdminModuleAccess(admin, "broadcast_history")) {
            return;
        }
        PlayTimeNetwork.sendAdminBroadcastHistory(admin, BroadcastHistoryData.get(admin.method_37908().method_8503()).getNetworkEntries());
    }

    /**
     * Builds one status line per online player, followed by the chat settings and the log.
     * Example: a muted player with 125000 ms left and slow mode on shows "Silenciado 2m 5s |
     * Lento".
     */
    public static void openChatUtils(class_3222 admin, String message) {
        if (!hasAdminModuleAccess(admin, "chat")) {
            return;
        }
        ChatUtilsData data = ChatUtilsData.get(admin.method_37908().method_8503());
        // A single timestamp is used for every player, so the mute checks and remaining times in
        // one packet all agree.
        long now = System.currentTimeMillis();
        java.util.List<com.lanlevan.twooutils.network.PlayTimeNetwork.ChatUtilsPlayerEntry> players = new ArrayList<>();
        for (class_3222 target : admin.method_37908().method_8503().method_3760().method_14571()) {
            UUID targetId = target.method_5667();
            boolean muted = data.isMuted(targetId, now);
            String status = muted ? "Silenciado " + formatMillis(data.getMuteRemainingMillis(targetId, now)) : "Puede hablar";
            if (data.hasMediaBypass(targetId)) {
                status += " | Bypass media";
            }
            if (data.isSlowMode(targetId)) {
                status += " | Lento";
            }
            players.add(new com.lanlevan.twooutils.network.PlayTimeNetwork.ChatUtilsPlayerEntry(
                targetId,
                target.method_7334().getName(),
                status,
                muted,
                data.hasMediaBypass(targetId),
                data.isSlowMode(targetId)
            ));
        }

        PlayTimeNetwork.sendAdminChatUtils(
            admin,
            data.isCustomChatEnabled(),
            data.isImagesBlocked(),
            data.isTwitchBlocked(),
            data.isMediaHistoryBlocked(),
            data.isChatDisabled(),
            data.isAdminOnly(),
            data.isCooldownEnabled(),
            data.isAntiSpamEnabled(),
            data.getCooldownSeconds(),
            data.getPinnedMessage(),
            data.getBlockedWordsText(),
            message,
            players,
            data.getLogs()
        );
    }

    /**
     * Toggles act on server-wide chat settings or on one online target. Codes 0 to 3, 11 and 12
     * sync the settings to all players. Codes 4, 5, 7, 8 and 10 sync nothing, and code 9 syncs
     * only the target.
     */
    public static void handleChatUtilsAction(class_3222 admin, int action, UUID targetId) {
        if (!hasAdminModuleAccess(admin, "chat")) {
            return;
        }
        ChatUtilsData data = ChatUtilsData.get(admin.method_37908().method_8503());
        String message;
        switch (action) {
            case 0 -> {
                data.setImagesBlocked(!data.isImagesBlocked());
                // The message reads the flag again after setting it, so it describes the new
                // state.
                message = data.isImagesBlocked() ? "Imagenes/GIF desactivados." : "Imagenes/GIF activados.";
                data.addLog(admin.method_7334().getName() + ": " + message);
                syncChatUtilsToAll(admin.method_37908().method_8503(), data);
            }
            case 1 -> {
                data.setTwitchBlocked(!data.isTwitchBlocked());
                message = data.isTwitchBlocked() ? "Emotes de Twitch desactivados." : "Emotes de Twitch activados.";
                data.addLog(admin.method_7334().getName() + ": " + message);
                syncChatUtilsToAll(admin.method_37908().method_8503(), data);
            }
            case 2 -> {
                data.setChatDisabled(!data.isChatDisabled());
                message = data.isChatDisabled() ? "Chat global desactivado." : "Chat global activado.";
                data.addLog(admin.method_7334().getName() + ": " + message);
                syncChatUtilsToAll(admin.method_37908().method_8503(), data);
            }
            case 3 -> {
                data.setAdminOnly(!data.isAdminOnly());
                message = data.isAdminOnly() ? "Chat en modo solo admins." : "Chat publico restaurado.";
                data.addLog(admin.method_7334().getName() + ": " + message);
                syncChatUtilsToAll(admin.method_37908().method_8503(), data);
            }
            case 4 -> {
                data.setCooldownEnabled(!data.isCooldownEnabled());
                message = data.isCooldownEnabled() ? "Cooldown de chat activado." : "Cooldown de chat desactivado.";
                data.addLog(admin.method_7334().getName() + ": " + message);
            }
            case 5 -> {
                data.setAntiSpamEnabled(!data.isAntiSpamEnabled());
                message = data.isAntiSpamEnabled() ? "Anti-spam activado." : "Anti-spam desactivado.";
                data.addLog(admin.method_7334().getName() + ": " + message);
            }
            case 6 -> {
                // Sends a clear packet to each online player, then broadcasts a notice in chat to
                // everyone.
                for (class_3222 player : admin.method_37908().method_8503().method_3760().method_14571()) {
                    PlayTimeNetwork.sendChatClear(player);
                }
                message = "Chat limpiado para todos.";
                data.addLog(admin.method_7334().getName() + ": " + message);
                admin.method_37908().method_8503().method_3760().method_43514(class_2561.method_43470("TwooUtils >> " + message), false);
            }
            case 7 -> {
                // The target must be online. getTarget returns null for a null id or an id with no
                // online player, and the screen is then reopened with a notice.
                class_3222 target = getTarget(admin, targetId);
                if (target == null) {
                    openChatUtils(admin, "Jugador no encontrado.");
                    return;
                }
                // The mute lasts 10L * 60_000L = 600000 ms from now. The value passed is an
                // absolute end time, not a duration.
                data.mute(targetId, System.currentTimeMillis() + 10L * 60_000L);
                message = target.method_7334().getName() + " silenciado 10 minutos.";
                data.addLog(admin.method_7334().getName() + ": " + message);
                admin.method_37908().method_8503().method_3760().method_43514(class_2561.method_43470("TwooUtils >> " + message), false);
            }
            case 8 -> {
                class_3222 target = getTarget(admin, targetId);
                if (target == null) {
                    openChatUtils(admin, "Jugador no encontrado.");
                    return;
                }
                data.unmute(targetId);
                message = target.method_7334().getName() + " ya puede hablar.";
                data.addLog(admin.method_7334().getName() + ": " + message);
                admin.method_37908().method_8503().method_3760().method_43514(class_2561.method_43470("TwooUtils >> " + message), false);
            }
            case 9 -> {
                class_3222 target = getTarget(admin, targetId);
                if (target == null) {
                    openChatUtils(admin, "Jugador no encontrado.");
                    return;
                }
                // After the toggle, only the target gets a sync, because the bypass affects that
                // player's own chat state.
                data.toggleMediaBypass(targetId);
                PlayTimeNetwork.sendChatUtilsSync(target, data);
                message = "Bypass media " + (data.hasMediaBypass(targetId) ? "activado para " : "quitado a ") + target.method_7334().getName() + ".";
                data.addLog(admin.method_7334().getName() + ": " + message);
            }
            case 10 -> {
                class_3222 target = getTarget(admin, targetId);
                if (target == null) {
                    openChatUtils(admin, "Jugador no encontrado.");
                    return;
                }
                data.toggleSlowMode(targetId);
                message = "Slow mode " + (data.isSlowMode(targetId) ? "activado para " : "quitado a ") + target.method_7334().getName() + ".";
                data.addLog(admin.method_7334().getName() + ": " + message);
            }
            case 11 -> {
                data.setMediaHistoryBlocked(!data.isMediaHistoryBlocked());
                message = data.isMediaHistoryBlocked() ? "Historial de media desactivado." : "Historial de media activado.";
                data.addLog(admin.method_7334().getName() + ": " + message);
                syncChatUtilsToAll(admin.method_37908().method_8503(), data);
            }
            case 12 -> {
                data.setCustomChatEnabled(!data.isCustomChatEnabled());
                message = data.isCustomChatEnabled() ? "Chat custom de Twoo activado." : "Chat vanilla de Minecraft activado.";
                data.addLog(admin.method_7334().getName() + ": " + message);
                syncChatUtilsToAll(admin.method_37908().method_8503(), data);
            }
            default -> message = "Accion de Chat Utils desconocida.";
        }
        // Each branch that reaches here is recorded twice: in ChatUtilsData's own log and in the
        // admin history. The early returns for a missing target record neither.
        log(admin, message);
        openChatUtils(admin, message);
    }

    /**
     * The three values are passed to ChatUtilsData's setters without any check here, so any limits
     * on them come from those setters. All players are then synced.
     */
    public static void updateChatUtils(class_3222 admin, String pinnedMessage, String blockedWords, int cooldownSeconds) {
        if (!hasAdminModuleAccess(admin, "chat")) {
            return;
        }
        ChatUtilsData data = ChatUtilsData.get(admin.method_37908().method_8503());
        data.setPinnedMessage(pinnedMessage);
        data.setBlockedWordsFromText(blockedWords);
        data.setCooldownSeconds(cooldownSeconds);
        data.addLog(admin.method_7334().getName() + ": ajustes de chat guardados.");
        syncChatUtilsToAll(admin.method_37908().method_8503(), data);
        openChatUtils(admin, "Ajustes de Chat Utils guardados.");
    }

    /**
     * Missing or blank text falls back to defaults. The entry is stored in history before it is
     * sent to every online player. Unlike the other handlers, no panel is reopened afterwards.
     */
    public static void broadcast(class_3222 admin, String title, String message, String imageUrl, int durationSeconds) {
        if (!hasAdminModuleAccess(admin, "broadcast")) {
            return;
        }
        String safeTitle = title == null || title.isBlank() ? "TWOO SERVER CORE" : title.trim();
        String safeMessage = message == null || message.isBlank() ? "Mensaje del servidor." : message.trim();
        String safeImageUrl = sanitizeIconUrl(imageUrl);
        // Keeps the duration between 2 and 15 seconds: 0 becomes 2, 30 becomes 15, and 8 stays 8.
        int safeDuration = sanitizeDuration(durationSeconds);
        BroadcastHistoryData.get(admin.method_37908().method_8503()).add(safeTitle, safeMessage, safeImageUrl, safeDuration);
        for (class_3222 player : admin.method_37908().method_8503().method_3760().method_14571()) {
            PlayTimeNetwork.sendBroadcast(player, safeTitle, safeMessage, safeImageUrl, safeDuration);
        }
        log(admin, "Broadcast enviado: " + safeTitle);
    }

    /**
     * The permission check comes first and sends a notice when it fails. The module check is left
     * to LicenseManager.hasModuleAccess, and this method sends no message of its own for it.
     */
    private static boolean hasAdminModuleAccess(class_3222 player, String moduleId) {
        if (!player.method_5671().method_9259(2)) {
            player.method_43496(class_2561.method_43471("twooutils.admin.permission.required"));
            return false;
        }
        return LicenseManager.hasModuleAccess(player, moduleId);
    }

    private static String sanitizeIconUrl(String value) {
        if (value == null) {
            return "";
        }
        String trimmed = value.trim();
        if (!trimmed.startsWith("https://") && !trimmed.startsWith("http://")) {
            return "";
        }
        return trimmed.length() > 512 ? trimmed.substring(0, 512) : trimmed;
    }

    /**
     * Clamps to the range 2 to 15. The inner min caps the top and the outer max raises the bottom.
     */
    private static int sanitizeDuration(int seconds) {
        return Math.max(2, Math.min(15, seconds));
    }

    /**
     * Null or whitespace-only reasons become the fallback text. Other reasons are trimmed and cut
     * at 256 characters, so a 300-character reason keeps its first 256.
     */
    private static String sanitizeModerationReason(String reason) {
        String sanitized = reason == null ? "" : reason.trim();
        if (sanitized.isEmpty()) {
            return "Sin motivo especificado.";
        }
        return sanitized.length() > 256 ? sanitized.substring(0, 256) : sanitized;
    }

    /**
     * Stores both preset values together in one call and records the preset name in history. It
     * does not refresh any player.
     */
    private static void applyPreset(class_3222 admin, PlayTimeData data, long timeLimitTicks, long resetCooldownMs, String name) {
        data.setTimePreset(timeLimitTicks, resetCooldownMs);
        log(admin, "aplico preset " + name + ".");
    }

    private static void refreshAllOnline(MinecraftServer server, PlayTimeData data) {
        // Loops over a copy of the online list, so changes to the server's list during
        // refreshPlayer cannot disturb the loop.
        for (class_3222 player : new ArrayList<>(server.method_3760().method_14571())) {
            PlayTimeManager.refreshPlayer(player, data);
        }
    }

    /**
     * Pushes the full chat settings to each online player, using the server's list directly.
     */
    private static void syncChatUtilsToAll(MinecraftServer server, ChatUtilsData data) {
        for (class_3222 player : server.method_3760().method_14571()) {
            PlayTimeNetwork.sendChatUtilsSync(player, data);
        }
    }

    /**
     * Accepts a null id and returns null for it, so callers only need to test the result.
     */
    private static class_3222 getTarget(class_3222 admin, UUID targetId) {
        if (targetId == null) {
            return null;
        }
        return admin.method_37908().method_8503().method_3760().method_14602(targetId);
    }

    /**
     * Each history line starts with the acting admin's name and ": ", followed by the message.
     */
    private static void log(class_3222 admin, String message) {
        AdminHistoryData.log(admin.method_37908().method_8503(), admin.method_7334().getName() + ": " + message);
    }

    private static int resetAllKnownPlayers(MinecraftServer server, PlayTimeData data) {
        // Touch every online player so they are known before the bulk reset
        for (class_3222 player : server.method_3760().method_14571()) {
            // The return value is ignored; the call is made only for its side effect.
            data.getRemainingTicks(player.method_5667());
        }

        // The count comes from PlayTimeData, so it includes players known from before, not just
        // those online now.
        int count = data.resetAllKnownPlayers();

        // After the reset, every online HUD is refreshed, using a copy of the list as in
        // refreshAllOnline.
        for (class_3222 player : new ArrayList<>(server.method_3760().method_14571())) {
            PlayTimeManager.refreshPlayer(player, data);
        }

        return count;
    }

    /**
     * Rounds up to whole seconds and clamps negatives to 0. Examples: 125001 ms gives 126 s, shown
     * as "2m 6s"; 500 ms gives "1s"; -5000 ms gives "0s".
     */
    private static String formatMillis(long millis) {
        long totalSeconds = Math.max(0L, (millis + 999L) / 1000L);
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        if (minutes > 0L) {
            return minutes + "m " + seconds + "s";
        }
        return seconds + "s";
    }
}
