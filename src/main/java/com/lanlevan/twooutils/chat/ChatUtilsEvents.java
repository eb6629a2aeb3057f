/*
 * Applies the chat moderation rules kept in ChatUtilsData to server chat events. On login a player
 * gets either the current chat state or a disabled notice, depending on whether LicenseManager
 * enables the chat module. For each message, onServerChat asks getBlockReason for the first rule
 * that fails. A failing message gets its reason sent to the player and logged, and the event is
 * cancelled. Otherwise the message is remembered for the rate checks and logged. Media detection
 * scans the text's http(s) URLs and classifies the first recognized one.
 */
package com.lanlevan.twooutils.chat;

import com.lanlevan.twooutils.license.LicenseManager;
import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.net.URI;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twoutilsmod")
public class ChatUtilsEvents {
    /**
     * Picks up each http(s) token up to the next whitespace; trailing punctuation is removed later
     * by trimUrlToken.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("https?://\\S+", Pattern.CASE_INSENSITIVE);
    /**
     * A whole-string, case-insensitive match for a png, jpg, jpeg or gif path, optionally followed
     * by a query or fragment.
     */
    private static final Pattern DIRECT_MEDIA_PATTERN = Pattern.compile("(?i)^https?://.+\\.(?:png|jpe?g|gif)(?:[?#].*)?$");

    private ChatUtilsEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof class_3222 player)) {
            return;
        }

        if (LicenseManager.isModuleEnabled(player.method_37908().method_8503(), "chat")) {
            PlayTimeNetwork.sendChatUtilsSync(player, ChatUtilsData.get(player.method_37908().method_8503()));
        } else {
            PlayTimeNetwork.sendChatUtilsDisabled(player);
        }
    }

    @SubscribeEvent
    public static void onServerChatForge(ServerChatEvent event) {
        if (onServerChat(event)) {
            // Cancelling the ServerChatEvent keeps a blocked message from being broadcast.
            event.setCanceled(true);
        }
    }

    /**
     * Returns true when the message must be blocked. With the chat module off, nothing is checked
     * or logged.
     */
    public static boolean onServerChat(ServerChatEvent event) {
        class_3222 player = event.getPlayer();

        if (!LicenseManager.isModuleEnabled(player.method_37908().method_8503(), "chat")) {
            return false;
        }

        ChatUtilsData data = ChatUtilsData.get(player.method_37908().method_8503());
        String rawText = event.getRawText();
        UUID playerId = player.method_5667();
        long nowMillis = System.currentTimeMillis();
        // getBlockReason can change data: isMuted drops expired mutes, and isBurstSpam advances
        // the burst counter.
        String blockReason = getBlockReason(player, data, rawText, nowMillis);

        if (blockReason != null) {
            player.method_43496(class_2561.method_43470(blockReason));
            // Blocked attempts log the reason rather than the message text.
            data.addLog(player.method_7334().getName() + " bloqueado: " + blockReason);

            return true;
        }

        // Blocked messages never reach rememberMessage, so a refused attempt does not restart the
        // cooldown or slow-mode timer.
        data.rememberMessage(playerId, rawText, nowMillis);
        data.addLog(player.method_7334().getName() + ": " + rawText);
        return false;
    }

    /**
     * Checks run in a fixed order and the first hit wins: global disable, admin-only, mute, media,
     * blocked words, slow mode, cooldown, then anti-spam. Returns null when the message may pass.
     */
    private static String getBlockReason(class_3222 player, ChatUtilsData data, String rawText, long nowMillis) {
        UUID playerId = player.method_5667();

        if (data.isChatDisabled()) {
            return "El chat esta desactivado por un administrador. Los comandos siguen funcionando.";
        }

        // Players for whom method_9259(2) holds on their command source may still talk in
        // admin-only mode.
        if (data.isAdminOnly() && !player.method_5671().method_9259(2)) {
            return "El chat esta en modo solo administradores.";
        }

        if (data.isMuted(playerId, nowMillis)) {
            return "Estas silenciado durante " + formatMillis(data.getMuteRemainingMillis(playerId, nowMillis)) + ".";
        }

        // Media bypass skips only the media rules; the word, rate and spam checks still apply.
        if (!data.hasMediaBypass(playerId)) {
            MediaKind mediaKind = findMediaKind(rawText);

            if (mediaKind == MediaKind.TWITCH && data.isTwitchBlocked()) {
                return "Los emotes de Twitch estan desactivados por un administrador.";
            }

            if (mediaKind == MediaKind.IMAGE && data.isImagesBlocked()) {
                return "Las imagenes y GIFs estan desactivados por un administrador.";
            }
        }

        String blockedWord = findBlockedWord(rawText, data);

        if (blockedWord != null) {
            return "Tu mensaje contiene una palabra bloqueada: " + blockedWord;
        }

        // Slow mode uses its own 10 s gap even when cooldownEnabled is false, and it is checked
        // before the general cooldown.
        if (data.isSlowMode(playerId) && data.isSlowCoolingDown(playerId, nowMillis)) {
            return "Tienes slow mode. Espera " + formatMillis(data.getSlowRemainingMillis(playerId, nowMillis)) + ".";
        }

        if (data.isCooldownEnabled() && data.isCoolingDown(playerId, nowMillis)) {
            return "Espera " + formatMillis(data.getCooldownRemainingMillis(playerId, nowMillis)) + " antes de volver a hablar.";
        }

        if (data.isAntiSpamEnabled()) {
            if (data.isRepeatedSpam(playerId, rawText, nowMillis)) {
                return "Mensaje repetido bloqueado por anti-spam.";
            }

            // Burst counting runs only for messages that passed every earlier check, including the
            // repeat check.
            if (data.isBurstSpam(playerId, nowMillis)) {
                return "Estas enviando mensajes demasiado rapido.";
            }
        }

        return null;
    }

    /**
     * A plain substring match on the lowercased text, so a word also hits inside longer words; the
     * first match in list order is reported.
     */
    private static String findBlockedWord(String rawText, ChatUtilsData data) {
        String normalized = rawText == null ? "" : rawText.toLowerCase(Locale.ROOT);

        for (String word : data.getBlockedWords()) {
            if (!word.isBlank() && normalized.contains(word)) {
                return word;
            }
        }

        return null;
    }

    /**
     * The first URL that classifies decides the result, and for each URL the TWITCH test runs
     * before the IMAGE test.
     */
    private static MediaKind findMediaKind(String rawText) {
        if (rawText == null || rawText.isBlank()) {
            return MediaKind.NONE;
        }

        Matcher matcher = URL_PATTERN.matcher(rawText);

        while (matcher.find()) {
            String url = trimUrlToken(matcher.group());

            if (isTwitchMediaUrl(url)) {
                return MediaKind.TWITCH;
            }

            if (isDirectMediaUrl(url)) {
                return MediaKind.IMAGE;
            }
        }

        return MediaKind.NONE;
    }

    private static boolean isDirectMediaUrl(String value) {
        if (value == null || value.isBlank()) {
            return false;
        }

        String trimmed = trimUrlToken(value.trim());

        // Besides image extensions, URLs accepted by isTwitchMediaUrl pass this gate; after that
        // the parsed URI still needs an http or https scheme and a host.
        if (!DIRECT_MEDIA_PATTERN.matcher(trimmed).matches() && !isTwitchMediaUrl(trimmed)) {
            return false;
        }

        try {
            URI uri = URI.create(trimmed);
            String scheme = uri.getScheme();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && uri.getHost() != null;
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }

    /**
     * Matches only the exact host named here, compared without case, with /emoticons/v2/ somewhere
     * in the path. Malformed input makes URI.create throw, which returns false.
     */
    private static boolean isTwitchMediaUrl(String value) {
        try {
            URI uri = URI.create(value);
            String host = uri.getHost();
            String path = uri.getPath();

            return host != null && path != null && host.equalsIgnoreCase("static-cdn.jtvnw.net") && path.contains("/emoticons/v2/");
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }

    /**
     * Repeatedly strips a trailing '.', ',', ')', ']' or '}' so sentence punctuation doesn't break
     * URI parsing; inner characters are untouched.
     */
    private static String trimUrlToken(String value) {
        String result = value == null ? "" : value.trim();

        while (!result.isEmpty()) {
            char last = result.charAt(result.length() - 1);

            if (last != '.' && last != ',' && last != ')' && last != ']' && last != '}') {
                break;
            }

            result = result.substring(0, result.length() - 1);
        }

        return result;
    }

    /**
     * Rounds up to whole seconds, so any remainder shows as at least 1s: 1 ms gives "1s", 61500 ms
     * becomes 62 s shown as "1m 2s", and 0 gives "0s".
     */
    private static String formatMillis(long millis) {
        long seconds = Math.max(0L, (millis + 999L) / 1000L);
        long minutes = seconds / 60L;
        long remainingSeconds = seconds % 60L;

        if (minutes > 0L) {
            return minutes + "m " + remainingSeconds + "s";
        }

        return remainingSeconds + "s";
    }

    /**
     * findMediaKind returns NONE when no URL is recognized.
     */
    private enum MediaKind {
        NONE,
        IMAGE,
        TWITCH
    }
}
