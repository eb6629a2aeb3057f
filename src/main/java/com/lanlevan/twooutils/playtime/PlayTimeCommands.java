/*
 * Registers the /twooutils command tree and implements its handlers for a play-time timer stored
 * in PlayTimeData. Each time subcommand first passes requireActivated and then loads PlayTimeData
 * from the server. It changes per-player or global state through that data or through
 * PlayTimeManager, refreshes the affected players, and sends feedback. Durations typed for set and
 * add go through parseDurationTicks, which turns text such as 1h30m into ticks. The admin
 * subcommand opens the admin panel and skips the module check.
 */
package com.lanlevan.twooutils.playtime;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.lanlevan.twooutils.admin.AdminPanelManager;
import com.lanlevan.twooutils.cinematic.CinematicDirectorCommands;
import com.lanlevan.twooutils.license.LicenseManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twoutilsmod")
public class PlayTimeCommands {
    /**
     * Matches one number with an optional unit letter, and a number with no letter counts as
     * seconds. parseDurationTicks chains matches end to end, so 1h30m is read as 1h followed by
     * 30m.
     */
    private static final Pattern DURATION_PART = Pattern.compile("(\\d+)([hms]?)");

    private static final SimpleCommandExceptionType INVALID_DURATION =
            new SimpleCommandExceptionType(class_2561.method_43470("Usa una duracion como 3h, 30m, 45s o 1h30m."));
    /**
     * MODULE_DISABLED and CONNECTION_REQUIRED use translation keys, and requireActivated chooses
     * between them.
     */
    private static final SimpleCommandExceptionType MODULE_DISABLED =
            new SimpleCommandExceptionType(class_2561.method_43471("twooutils.admin.module.disabled_message"));
    private static final SimpleCommandExceptionType CONNECTION_REQUIRED =
            new SimpleCommandExceptionType(class_2561.method_43471("twooutils.admin.policy.connection_required"));
    /**
     * Raised by hide when PlayTimeManager.isTimerForcedVisible accepts the remaining ticks. The
     * message gives the threshold as 10 minutes.
     */
    private static final SimpleCommandExceptionType TIMER_FORCED_VISIBLE =
            new SimpleCommandExceptionType(class_2561.method_43470("No puedes ocultar el contador cuando quedan menos de 10 minutos."));

    private PlayTimeCommands() {
    }

    /**
     * The cinematic commands go onto the same dispatcher first. Under time, show and hide carry no
     * requirement, while every other subcommand requires method_9259(2). status runs with or
     * without one target. reset, set and add execute only once their targets (and, for set and
     * add, a one-word duration) are given, because their literal nodes have no executes.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CinematicDirectorCommands.register(event.getDispatcher());
        event.getDispatcher().register(
                class_2170.method_9247("twooutils")
                        .then(class_2170.method_9247("admin")
                                .requires(source -> source.method_9259(2))
                                .executes(context -> adminPanel(context.getSource())))
                        .then(class_2170.method_9247("time")
                                .then(class_2170.method_9247("show")
                                        .executes(context -> show(context.getSource())))
                                .then(class_2170.method_9247("hide")
                                        .executes(context -> hide(context.getSource())))
                                .then(class_2170.method_9247("enable")
                                        .requires(source -> source.method_9259(2))
                                        .executes(context -> enable(context.getSource())))
                                .then(class_2170.method_9247("disable")
                                        .requires(source -> source.method_9259(2))
                                        .executes(context -> disable(context.getSource())))
                                .then(class_2170.method_9247("status")
                                        .requires(source -> source.method_9259(2))
                                        .executes(context -> status(context.getSource()))
                                        .then(class_2170.method_9244("target", class_2186.method_9305())
                                                .executes(context -> status(context.getSource(), class_2186.method_9315(context, "target")))))
                                .then(class_2170.method_9247("test")
                                        .requires(source -> source.method_9259(2))
                                        .executes(context -> test(context.getSource())))
                                .then(class_2170.method_9247("resetall")
                                        .requires(source -> source.method_9259(2))
                                        .executes(context -> resetAll(context.getSource())))
                                .then(class_2170.method_9247("reset")
                                        .requires(source -> source.method_9259(2))
                                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                                .executes(context -> reset(context.getSource(), class_2186.method_9312(context, "targets")))))
                                .then(class_2170.method_9247("set")
                                        .requires(source -> source.method_9259(2))
                                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                                .then(class_2170.method_9244("duration", StringArgumentType.word())
                                                        .executes(PlayTimeCommands::set))))
                                .then(class_2170.method_9247("add")
                                        .requires(source -> source.method_9259(2))
                                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                                .then(class_2170.method_9244("duration", StringArgumentType.word())
                                                        .executes(PlayTimeCommands::add)))))
        );
    }

    /**
     * Opens the panel for the player returned by method_9207. Unlike the time subcommands, it
     * never calls requireActivated.
     */
    private static int adminPanel(class_2168 source) throws CommandSyntaxException {
        AdminPanelManager.open(source.method_9207());
        return 1;
    }

    /**
     * The hidden flag is cleared before refreshPlayer so the refresh sees the new preference.
     */
    private static int show(class_2168 source) throws CommandSyntaxException {
        requireActivated(source);
        class_3222 player = source.method_9207();
        PlayTimeData data = PlayTimeData.get(source.method_9211());
        data.setHudHidden(player.method_5667(), false);
        PlayTimeManager.refreshPlayer(player, data);
        source.method_9226(() -> class_2561.method_43470("Contador de tiempo visible."), false);
        return 1;
    }

    /**
     * The forced-visible check runs before anything is stored, so a hidden preference is never
     * saved while the timer must stay shown. The reply depends on isEnabled: while paused, the
     * message says the counter stays visible as paused.
     */
    private static int hide(class_2168 source) throws CommandSyntaxException {
        requireActivated(source);
        class_3222 player = source.method_9207();
        PlayTimeData data = PlayTimeData.get(source.method_9211());
        if (PlayTimeManager.isTimerForcedVisible(data.getRemainingTicks(player.method_5667()))) {
            throw TIMER_FORCED_VISIBLE.create();
        }
        data.setHudHidden(player.method_5667(), true);
        PlayTimeManager.refreshPlayer(player, data);
        String message = data.isEnabled()
                ? "Contador de tiempo oculto. El tiempo sigue corriendo."
                : "Preferencia guardada. Mientras el timer este pausado, seguira visible como Pausado.";
        source.method_9226(() -> class_2561.method_43470(message), false);
        return 1;
    }

    /**
     * A global switch through PlayTimeManager.setEnabled. disable's message says the HUD then
     * stays visible as paused.
     */
    private static int enable(class_2168 source) throws CommandSyntaxException {
        requireActivated(source);
        PlayTimeManager.setEnabled(source.method_9211(), true);
        source.method_9226(() -> class_2561.method_43470("TwooUtils timer activado."), true);
        return 1;
    }

    private static int disable(class_2168 source) throws CommandSyntaxException {
        requireActivated(source);
        PlayTimeManager.setEnabled(source.method_9211(), false);
        source.method_9226(() -> class_2561.method_43470("TwooUtils timer desactivado. El HUD queda visible como Pausado."), true);
        return 1;
    }

    /**
     * Reports only the global enabled flag, not any player's time.
     */
    private static int status(class_2168 source) throws CommandSyntaxException {
        requireActivated(source);
        PlayTimeData data = PlayTimeData.get(source.method_9211());
        String state = data.isEnabled() ? "activado" : "desactivado";
        source.method_9226(() -> class_2561.method_43470("TwooUtils timer esta " + state + "."), false);
        return 1;
    }

    /**
     * Picks one line per target in a fixed priority. An active test cooldown wins over a regular
     * cooldown, and only with neither is the remaining time shown. Both checks use the same
     * millisecond reading, so they agree.
     */
    private static int status(class_2168 source, class_3222 target) throws CommandSyntaxException {
        requireActivated(source);
        PlayTimeData data = PlayTimeData.get(source.method_9211());
        long now = System.currentTimeMillis();
        String status;
        if (data.isTestCoolingDown(target.method_5667(), now)) {
            status = "test completado, vuelve en " + PlayTimeManager.formatMillis(data.getTestCooldownRemainingMillis(target.method_5667(), now)) + "hrs";
        } else if (data.isCoolingDown(target.method_5667(), now)) {
            status = "bloqueado, vuelve en " + PlayTimeManager.formatMillis(data.getCooldownRemainingMillis(target.method_5667(), now)) + "hrs";
        } else {
            status = PlayTimeManager.formatTime(data.getRemainingTicks(target.method_5667()));
        }
        source.method_9226(() -> class_2561.method_43470(target.method_7334().getName() + ": " + status), false);
        return 1;
    }

    /**
     * Delegates to PlayTimeManager.startTest for the calling player. The reply announces a
     * 10-second countdown followed by a 10-second wait.
     */
    private static int test(class_2168 source) throws CommandSyntaxException {
        requireActivated(source);
        class_3222 player = source.method_9207();
        PlayTimeData data = PlayTimeData.get(source.method_9211());
        PlayTimeManager.startTest(player, data);
        source.method_9226(() -> class_2561.method_43470("Test activado: tu temporizador bajara a 10 segundos y luego tendras una espera de 10 segundos."), false);
        return 1;
    }

    /**
     * The reply shows the configured limit rather than a per-player value, and the result is the
     * number of targets.
     */
    private static int reset(class_2168 source, Collection<class_3222> targets) throws CommandSyntaxException {
        requireActivated(source);
        PlayTimeData data = PlayTimeData.get(source.method_9211());
        for (class_3222 target : targets) {
            data.resetRemainingTicks(target.method_5667());
            PlayTimeManager.refreshPlayer(target, data);
        }
        String limit = PlayTimeManager.formatTime(data.getTimeLimitTicks());
        source.method_9226(() -> class_2561.method_43470("Tiempo reiniciado a " + limit + " para " + targets.size() + " jugador(es)."), true);
        return targets.size();
    }

    private static int resetAll(class_2168 source) throws CommandSyntaxException {
        requireActivated(source);
        MinecraftServer server = source.method_9211();
        PlayTimeData data = PlayTimeData.get(server);
        // The returned value is discarded. These calls run for every online player before
        // resetAllKnownPlayers, so whatever they do to data is in place when the reset counts
        // players.
        for (class_3222 player : server.method_3760().method_14571()) {
            data.getRemainingTicks(player.method_5667());
        }

        int count = data.resetAllKnownPlayers();
        // Iterates over a copy of the online list, so the list changing during refreshPlayer
        // cannot disturb the loop.
        for (class_3222 player : new ArrayList<>(server.method_3760().method_14571())) {
            PlayTimeManager.refreshPlayer(player, data);
        }

        String limit = PlayTimeManager.formatTime(data.getTimeLimitTicks());
        source.method_9226(() -> class_2561.method_43470("Tiempo reiniciado a " + limit + " para todos los jugadores guardados (" + count + ")."), true);
        // The result is never below 1, so a reset with no saved players (count 0) still returns 1.
        return Math.max(count, 1);
    }

    /**
     * The value called seconds holds ticks from parseDurationTicks; for 1h30m it is 108000, and
     * formatTime also receives that tick value. Each target's cooldown, test restore ticks and
     * test cooldown are cleared before refreshPlayer, so the player leaves any blocked or test
     * state.
     */
    private static int set(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_2168 source = context.getSource();
        requireActivated(source);
        Collection<class_3222> targets = class_2186.method_9312(context, "targets");
        long seconds = parseDurationTicks(StringArgumentType.getString(context, "duration"));
        PlayTimeData data = PlayTimeData.get(source.method_9211());
        for (class_3222 target : targets) {
            data.setRemainingTicks(target.method_5667(), seconds);
            data.clearCooldown(target.method_5667());
            data.clearTestRestoreTicks(target.method_5667());
            data.clearTestCooldown(target.method_5667());
            PlayTimeManager.refreshPlayer(target, data);
        }
        source.method_9226(() -> class_2561.method_43470("Tiempo fijado a " + PlayTimeManager.formatTime(seconds) + " para " + targets.size() + " jugador(es)."), true);
        return targets.size();
    }

    /**
     * Same steps as set, except addRemainingTicks adds the ticks to the current remaining time
     * instead of replacing it.
     */
    private static int add(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_2168 source = context.getSource();
        requireActivated(source);
        Collection<class_3222> targets = class_2186.method_9312(context, "targets");
        long seconds = parseDurationTicks(StringArgumentType.getString(context, "duration"));
        PlayTimeData data = PlayTimeData.get(source.method_9211());
        for (class_3222 target : targets) {
            data.addRemainingTicks(target.method_5667(), seconds);
            data.clearCooldown(target.method_5667());
            data.clearTestRestoreTicks(target.method_5667());
            data.clearTestCooldown(target.method_5667());
            PlayTimeManager.refreshPlayer(target, data);
        }
        source.method_9226(() -> class_2561.method_43470("Tiempo anadido: " + PlayTimeManager.formatTime(seconds) + " para " + targets.size() + " jugador(es)."), true);
        return targets.size();
    }

    /**
     * Requires each match to start where the previous one ended, so the whole lowercased input
     * must be a run of number-unit parts. For 1h30m, 1h spans 0 to 2 and 30m spans 2 to 5, giving
     * 3600 + 1800 = 5400 seconds and then 108000 ticks. For 1h 30m, the second match starts at 3
     * while lastEnd is 2, so it throws.
     */
    private static long parseDurationTicks(String input) throws CommandSyntaxException {
        String lower = input.toLowerCase(Locale.ROOT);
        Matcher matcher = DURATION_PART.matcher(lower);
        int lastEnd = 0;
        long seconds = 0;

        while (matcher.find()) {
            // A skipped character, such as a space or an unknown letter between numbers, leaves a
            // gap here.
            if (matcher.start() != lastEnd) {
                throw INVALID_DURATION.create();
            }
            long value = Long.parseLong(matcher.group(1));
            String unit = matcher.group(2);
            if ("h".equals(unit)) {
                seconds += value * 3600L;
            } else if ("m".equals(unit)) {
                seconds += value * 60L;
            } else {
                seconds += value;
            }
            lastEnd = matcher.end();
        }

        // Catches trailing text such as the x in 1x, and totals of zero. Empty input matches
        // nothing, so lastEnd equals the length of 0, but it still fails because seconds is 0.
        if (lastEnd != lower.length() || seconds <= 0) {
            throw INVALID_DURATION.create();
        }

        // Converts seconds to ticks at 20 per second.
        return seconds * 20L;
    }

    /**
     * Throws unless the timer module is enabled for this server. MODULE_DISABLED is chosen when
     * LicenseManager has a module policy available, and CONNECTION_REQUIRED otherwise.
     */
    private static void requireActivated(class_2168 source) throws CommandSyntaxException {
        if (!LicenseManager.isModuleEnabled(source.method_9211(), "timer")) {
            throw (LicenseManager.isModulePolicyAvailable(source.method_9211()) ? MODULE_DISABLED : CONNECTION_REQUIRED).create();
        }
    }
}
