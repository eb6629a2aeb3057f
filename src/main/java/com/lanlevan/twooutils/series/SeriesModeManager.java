/*
 * Enforces Series Mode on chat and commands, and serves the admin editor for it. Forge chat and
 * command events enter through the two Forge handlers, which cancel the event when the boolean
 * check beside them returns true. Those checks require the series_mode module from LicenseManager
 * and read SeriesModeData for the server. When they block, they tell the player why and log an
 * entry through AdminHistoryData. The editor path is openEditor and handleSubmit, both gated by
 * hasAdminAccess, and a submit writes through SeriesModeData.update.
 */
package com.lanlevan.twooutils.series;

import com.mojang.brigadier.ParseResults;
import com.lanlevan.twooutils.admin.AdminHistoryData;
import com.lanlevan.twooutils.license.LicenseManager;
import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.Locale;
import java.util.regex.Pattern;

import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twoutilsmod")
public class SeriesModeManager {
    /**
     * The search is case-insensitive and finds a match anywhere in the text. It has two
     * alternatives. The first is labelled x, y and z numbers with up to 16 characters between
     * them, e.g. "x: 100, y=64 z -20". The second is three bare numbers of up to 7 digits
     * separated by whitespace, the middle one optionally prefixed by - or ~, e.g. "100 ~64 -200".
     */
    private static final Pattern COORDINATES_PATTERN = Pattern.compile("(?i)(?:x\\s*[:=]?\\s*-?\\d{1,7}.{0,16}y\\s*[:=]?\\s*-?\\d{1,7}.{0,16}z\\s*[:=]?\\s*-?\\d{1,7})|(?:-?\\d{1,7}\\s+[-~]?\\d{1,7}\\s+-?\\d{1,7})");
    private static final String[] SENSITIVE_COMMANDS = {
            "seed", "locate", "locatebiome", "tp", "teleport", "gamemode", "give", "effect", "place", "summon"
    };

    private SeriesModeManager() {
    }

    public static void openEditor(class_3222 admin, String message) {
        if (!hasAdminAccess(admin)) {
            return;
        }
        SeriesModeData data = SeriesModeData.get(admin.method_37908().method_8503());
        // A null message is sent as an empty string, so the client always receives a status text
        // next to the four stored values.
        PlayTimeNetwork.sendAdminSeriesMode(admin, data.isEnabled(), data.isBlockCoordinates(), data.isBlockSensitiveCommands(), data.getBlockedTerms(), message == null ? "" : message);
    }

    public static void handleSubmit(class_3222 admin, boolean enabled, boolean blockCoordinates, boolean blockSensitiveCommands, String blockedTerms) {
        if (!hasAdminAccess(admin)) {
            return;
        }
        SeriesModeData.get(admin.method_37908().method_8503()).update(enabled, blockCoordinates, blockSensitiveCommands, blockedTerms);
        AdminHistoryData.log(admin.method_37908().method_8503(), admin.method_7334().getName() + ": actualizo Modo Serie.");
        // Reopening the editor sends the values as stored, so the admin sees the sanitized term
        // list rather than what was typed, e.g. a blank entry comes back as the default terms.
        openEditor(admin, "Modo Serie guardado.");
    }

    @SubscribeEvent
    public static void onServerChatForge(ServerChatEvent event) {
        if (onServerChat(event)) {
            event.setCanceled(true);
        }
    }

    public static boolean onServerChat(ServerChatEvent event) {
        class_3222 player = event.getPlayer();
        // The module check has to happen here because getBlockedChatReason does not look at the
        // license itself.
        if (!LicenseManager.isModuleEnabled(player.method_37908().method_8503(), "series_mode")) {
            return false;
        }
        String reason = getBlockedChatReason(player, event.getRawText());
        if (reason != null) {
            player.method_43496(class_2561.method_43470(reason));
            AdminHistoryData.log(player.method_37908().method_8503(), player.method_7334().getName() + ": bloqueado por Modo Serie.");
            return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onCommandForge(CommandEvent event) {
        if (onCommand(event)) {
            event.setCanceled(true);
        }
    }

    public static boolean onCommand(CommandEvent event) {
        ParseResults<class_2168> parseResults = event.getParseResults();
        class_2168 source = parseResults.getContext().getSource();
        // Only player sources are checked; console and other non-player sources are never blocked.
        if (source.method_9228() instanceof class_3222 player && LicenseManager.isModuleEnabled(player.method_37908().method_8503(), "series_mode")) {
            return shouldBlockCommand(player, parseResults.getReader().getString());
        }
        return false;
    }

    /**
     * Repeats the module check so the result holds when this is called directly rather than
     * through onCommand.
     */
    public static boolean shouldBlockCommand(class_3222 player, String raw) {
        if (!LicenseManager.isModuleEnabled(player.method_37908().method_8503(), "series_mode")) {
            return false;
        }
        SeriesModeData data = SeriesModeData.get(player.method_37908().method_8503());
        if (data.isEnabled() && data.isBlockSensitiveCommands() && isSensitiveCommand(raw)) {
            player.method_43496(class_2561.method_43470("Modo Serie bloqueo ese comando para evitar spoilers."));
            AdminHistoryData.log(player.method_37908().method_8503(), player.method_7334().getName() + ": comando bloqueado por Modo Serie.");
            return true;
        }
        return false;
    }

    public static String getBlockedChatReason(class_3222 player, String rawText) {
        SeriesModeData data = SeriesModeData.get(player.method_37908().method_8503());
        if (!data.isEnabled()) {
            return null;
        }
        String text = rawText == null ? "" : rawText.trim();
        // Coordinates are tested before terms, so a message containing both reports the coordinate
        // reason.
        if (data.isBlockCoordinates() && COORDINATES_PATTERN.matcher(text).find()) {
            return "Modo Serie bloqueo coordenadas para evitar spoilers.";
        }
        String normalized = text.toLowerCase(Locale.ROOT);
        // Terms are tried in stored order and the first substring hit wins; blank entries from
        // doubled semicolons are skipped. Matching is by containment, so the term seed also blocks
        // "seeds".
        for (String term : data.getBlockedTermsArray()) {
            String blocked = term.trim().toLowerCase(Locale.ROOT);
            if (!blocked.isBlank() && normalized.contains(blocked)) {
                return "Modo Serie bloqueo una palabra sensible: " + blocked + ".";
            }
        }
        return null;
    }

    private static boolean isSensitiveCommand(String raw) {
        // Example: " /TP Steve" becomes "tp steve", which starts with "tp " and is blocked. "tpa"
        // neither equals a listed name nor starts with one followed by a space, so it passes.
        String normalized = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
        if (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }
        for (String command : SENSITIVE_COMMANDS) {
            if (normalized.equals(command) || normalized.startsWith(command + " ")) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasAdminAccess(class_3222 player) {
        // Players failing the method_9259(2) check get a refusal message. Otherwise
        // LicenseManager.hasModuleAccess alone decides, with no message sent from here.
        if (!player.method_5671().method_9259(2)) {
            player.method_43496(class_2561.method_43470("No tienes permiso para usar el panel de TwooUtils."));
            return false;
        }
        return LicenseManager.hasModuleAccess(player, "series_mode");
    }
}
