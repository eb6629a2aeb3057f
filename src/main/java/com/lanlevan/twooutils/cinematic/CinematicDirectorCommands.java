/*
 * Registers /director (launch by mode, stop, marcador, posiciones) and /predownload, with each
 * root requiring method_9259(2). The launch and stop tree comes from a generic command method that
 * takes permission, profile list, launcher and stopper as arguments; register supplies class_2168
 * versions that delegate to CinematicDirectorManager. Profile suggestions come from
 * CinematicDirectorData and are empty while the cinematic_director module is disabled.
 */
package com.lanlevan.twooutils.cinematic;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.lanlevan.twooutils.license.LicenseManager;

import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_3222;

public final class CinematicDirectorCommands {
    private CinematicDirectorCommands() {
    }

    /**
     * Brigadier merges the two registrations of the director literal into one node, so lanzar,
     * stop, marcador and posiciones coexist under it.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // /director lanzar <modo> <cinematica> y /director stop.
        dispatcher.register(command(
            source -> source.method_9259(2),
            source -> {
                // Launch suggestions also require the source entity to be a class_3222; this
                // affects only suggestions, not execution.
                if (!(source.method_9228() instanceof class_3222)
                    || !LicenseManager.isModuleEnabled(source.method_9211(), "cinematic_director")) {
                    return List.of();
                }
                return CinematicDirectorData.get(source.method_9211()).getProfileNames();
            },
            (source, mode, name) -> {
                // The int from requestCommandLaunch becomes the command result.
                return CinematicDirectorManager.requestCommandLaunch(source.method_9207(), mode, name);
            },
            CinematicDirectorManager::stopFromCommand
        ));

        // /director marcador y /director posiciones [cinematica].
        dispatcher.register(class_2170.method_9247("director")
            .requires(source -> source.method_9259(2))
            .then(class_2170.method_9247("marcador").executes(context ->
                DirectorPlacementEditor.giveFromCommand(context.getSource().method_9207())))
            .then(class_2170.method_9247("posiciones")
                .executes(context -> DirectorPlacementEditor.open(
                    context.getSource().method_9207(), ""))
                .then(class_2170.method_9244("cinematica", StringArgumentType.greedyString())
                    .suggests(profileSuggestions(source -> LicenseManager.isModuleEnabled(source.method_9211(), "cinematic_director") ? CinematicDirectorData.get(source.method_9211()).getProfileNames() : List.of()))
                    .executes(context -> DirectorPlacementEditor.open(
                        context.getSource().method_9207(),
                        StringArgumentType.getString(context, "cinematica")))))
        );

        // /predownload <jugadores> <cinematica>, bajo el modulo cinematic_director.
        dispatcher.register(class_2170.method_9247("predownload")
            .requires(source -> source.method_9259(2))
            .then(class_2170.method_9244("jugadores", class_2186.method_9308())
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9244("cinematica", StringArgumentType.greedyString())
                    .suggests(profileSuggestions(source -> LicenseManager.isModuleEnabled(source.method_9211(), "cinematic_director") ? CinematicDirectorData.get(source.method_9211()).getProfileNames() : List.of()))
                    .executes(context -> CinematicDirectorManager.requestAudioPredownload(
                        context.getSource(),
                        class_2186.method_9312(context, "jugadores"),
                        StringArgumentType.getString(context, "cinematica")
                    ))))
        );
    }

    /**
     * Builds director lanzar <mode> <cinematica> and director stop for any source type S. The
     * permission predicate is applied on director, lanzar and stop.
     */
    static <S> LiteralArgumentBuilder<S> command(
        Predicate<S> permission,
        Function<S, List<String>> profileNames,
        Launcher<S> launcher,
        ToIntFunction<S> stopper
    ) {
        LiteralArgumentBuilder<S> launch = LiteralArgumentBuilder.<S>literal("lanzar")
            .requires(permission);
        // One literal per LaunchMode constant, lower-cased with Locale.ROOT so the name does not
        // depend on the default locale, giving local, ensayo and global.
        for (LaunchMode mode : LaunchMode.values()) {
            launch.then(LiteralArgumentBuilder.<S>literal(mode.name().toLowerCase(Locale.ROOT))
                .then(RequiredArgumentBuilder.<S, String>argument("cinematica", StringArgumentType.greedyString())
                    .suggests(profileSuggestions(profileNames))
                    .executes(context -> launcher.launch(
                        context.getSource(),
                        mode,
                        StringArgumentType.getString(context, "cinematica")))));
        }
        return LiteralArgumentBuilder.<S>literal("director")
            .requires(permission)
            .then(launch)
            .then(LiteralArgumentBuilder.<S>literal("stop")
                .requires(permission)
                .executes(context -> stopper.applyAsInt(context.getSource())));
    }

    /**
     * Matches names case-insensitively against the typed remainder. When the remainder starts with
     * a double quote, names are offered and compared in quoted form: typing "es matches Escena 1
     * as "Escena 1".
     */
    static <S> SuggestionProvider<S> profileSuggestions(Function<S, List<String>> profileNames) {
        return (context, builder) -> {
            String remaining = builder.getRemainingLowerCase();
            for (String profileName : profileNames.apply(context.getSource())) {
                String suggestion = remaining.startsWith("\"") ? quoted(profileName) : profileName;
                if (suggestion.toLowerCase(Locale.ROOT).startsWith(remaining)) {
                    builder.suggest(suggestion);
                }
            }
            // Returns the collected suggestions as an already completed future.
            return builder.buildFuture();
        };
    }

    /**
     * Backslashes are escaped before quotes, so the backslashes added for quotes are not doubled:
     * a"b becomes "a\"b".
     */
    private static String quoted(String value) {
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /**
     * A launch callback allowed to throw CommandSyntaxException, which the java.util.function
     * interfaces cannot declare.
     */
    @FunctionalInterface
    interface Launcher<S> {
        int launch(S source, LaunchMode mode, String profileName) throws CommandSyntaxException;
    }

    /**
     * The constant names become the literals under lanzar, so renaming one changes the command
     * syntax.
     */
    public enum LaunchMode { LOCAL, ENSAYO, GLOBAL }
}
