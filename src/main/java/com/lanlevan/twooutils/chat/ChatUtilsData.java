/*
 * Keeps the server-wide chat moderation state in one persisted object: on/off flags, a cooldown
 * length, a pinned message, per-player mutes, media-bypass and slow-mode sets, a blocked-word list
 * and a capped log. get resolves the stored instance through TYPE. load rebuilds it from a tag,
 * and method_75 writes the same keys back. The flag and value setters return early when nothing
 * changes, while mute, setBlockedWordsFromText and addLog call method_80 unconditionally. The
 * last-message and burst maps are never written by method_75, so they start empty in each new
 * instance and feed only the cooldown and anti-spam checks.
 */
package com.lanlevan.twooutils.chat;

import com.lanlevan.twooutils.ModMain;
import com.lanlevan.twooutils.util.TwooSavedDataType;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public class ChatUtilsData extends class_18 {
    private static final String DATA_NAME = "twoutilsmod_chat_utils";
    /**
     * TYPE ties DATA_NAME to the no-arg constructor for a fresh instance and to load for a stored
     * tag.
     */
    private static final class_18.class_8645<ChatUtilsData> TYPE = TwooSavedDataType.create(DATA_NAME, ChatUtilsData::new, ChatUtilsData::load);

    /**
     * Shared by setPinnedMessage and load: longer text is cut to this length, not rejected.
     */
    private static final int MAX_PINNED_LENGTH = 180;
    private static final int MAX_WORD_LENGTH = 32;
    /**
     * addLog drops the oldest entries once the list grows past this count.
     */
    private static final int MAX_LOGS = 80;
    private static final int MAX_LOG_LENGTH = 180;
    private static final int DEFAULT_COOLDOWN_SECONDS = 3;
    /**
     * Fixed slow-mode gap, independent of cooldownSeconds and of cooldownEnabled.
     */
    private static final int SLOW_MODE_SECONDS = 10;
    /**
     * Log timestamps carry only the time of day, taken from LocalDateTime.now in the system
     * default zone.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("HH:mm:ss");

    /**
     * Absolute end time in epoch milliseconds per player. An expired entry stays here until
     * isMuted sees it.
     */
    private final Map<UUID, Long> mutedUntilMillisByPlayer = new HashMap<>();
    private final Set<UUID> mediaBypassPlayers = new HashSet<>();
    private final Set<UUID> slowModePlayers = new HashSet<>();
    private final List<String> blockedWords = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();
    /**
     * This and the three maps below are runtime-only: neither method_75 nor load touches them, so
     * cooldown, repeat and burst tracking restart empty with each new instance.
     */
    private final Map<UUID, Long> lastMessageMillis = new HashMap<>();
    private final Map<UUID, String> lastMessageText = new HashMap<>();
    private final Map<UUID, Long> burstWindowMillis = new HashMap<>();
    private final Map<UUID, Integer> burstCounts = new HashMap<>();

    /**
     * Starts true, matching load's fallback when the key is absent; every other flag starts false.
     */
    private boolean customChatEnabled = true;
    private boolean imagesBlocked;
    private boolean twitchBlocked;
    private boolean mediaHistoryBlocked;
    private boolean chatDisabled;
    private boolean adminOnly;
    private boolean cooldownEnabled;
    private boolean antiSpamEnabled;
    private int cooldownSeconds = DEFAULT_COOLDOWN_SECONDS;
    private String pinnedMessage = "";

    public static ChatUtilsData get(MinecraftServer server) {
        // Resolves the instance stored under DATA_NAME through TYPE, which supplies
        // ChatUtilsData::new or load as needed.
        return server.method_30002().method_17983().method_17924(TYPE, DATA_NAME);
    }

    public static ChatUtilsData load(class_2487 tag, class_7225.class_7874 provider) {
        ChatUtilsData data = new ChatUtilsData();
        // Unlike the other flags, CustomChatEnabled falls back to true rather than the stored
        // value when method_10545 reports false for its key.
        data.customChatEnabled = !tag.method_10545("CustomChatEnabled") || tag.method_10577("CustomChatEnabled");
        data.imagesBlocked = tag.method_10577("ImagesBlocked");
        data.twitchBlocked = tag.method_10577("TwitchBlocked");
        data.mediaHistoryBlocked = tag.method_10577("MediaHistoryBlocked");
        data.chatDisabled = tag.method_10577("ChatDisabled");
        data.adminOnly = tag.method_10577("AdminOnly");
        data.cooldownEnabled = tag.method_10577("CooldownEnabled");
        data.antiSpamEnabled = tag.method_10577("AntiSpamEnabled");
        // Stored cooldowns are clamped to 1..30, like setCooldownSeconds: 45 becomes 30 and 0
        // becomes 1, and an absent key gives 3.
        data.cooldownSeconds = tag.method_10545("CooldownSeconds") ? Math.max(1, Math.min(30, tag.method_10550("CooldownSeconds"))) : DEFAULT_COOLDOWN_SECONDS;
        // The stored pin is re-capped at 180 chars here but not whitespace-trimmed, unlike
        // setPinnedMessage.
        data.pinnedMessage = trim(tag.method_10558("PinnedMessage"), MAX_PINNED_LENGTH);
        loadLongMap(tag.method_10562("MutedUntil"), data.mutedUntilMillisByPlayer);
        loadSet(tag.method_10562("MediaBypass"), data.mediaBypassPlayers);
        loadSet(tag.method_10562("SlowMode"), data.slowModePlayers);
        // Blocked words are re-normalized (trimmed, lowercased, capped at 32 chars) on load, while
        // log lines are only cut to 180 chars; both skip blank and duplicate entries.
        loadStringList(tag.method_10554("BlockedWords", 8), data.blockedWords, MAX_WORD_LENGTH, true);
        loadStringList(tag.method_10554("Logs", 8), data.logs, MAX_LOG_LENGTH, false);
        return data;
    }

    /**
     * Writes every persisted field under the same keys load reads and returns the tag it was
     * given; the runtime maps are left out.
     */
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        tag.method_10556("CustomChatEnabled", customChatEnabled);
        tag.method_10556("ImagesBlocked", imagesBlocked);
        tag.method_10556("TwitchBlocked", twitchBlocked);
        tag.method_10556("MediaHistoryBlocked", mediaHistoryBlocked);
        tag.method_10556("ChatDisabled", chatDisabled);
        tag.method_10556("AdminOnly", adminOnly);
        tag.method_10556("CooldownEnabled", cooldownEnabled);
        tag.method_10556("AntiSpamEnabled", antiSpamEnabled);
        tag.method_10569("CooldownSeconds", cooldownSeconds);
        tag.method_10582("PinnedMessage", pinnedMessage);
        tag.method_10566("MutedUntil", saveLongMap(mutedUntilMillisByPlayer));
        tag.method_10566("MediaBypass", saveSet(mediaBypassPlayers));
        tag.method_10566("SlowMode", saveSet(slowModePlayers));
        tag.method_10566("BlockedWords", saveStringList(blockedWords));
        tag.method_10566("Logs", saveStringList(logs));
        return tag;
    }

    public boolean isImagesBlocked() {
        return imagesBlocked;
    }

    public boolean isCustomChatEnabled() {
        return customChatEnabled;
    }

    public void setCustomChatEnabled(boolean customChatEnabled) {
        // A call with the current value returns before method_80, so repeating a setting does
        // nothing.
        if (this.customChatEnabled == customChatEnabled) {
            return;
        }

        this.customChatEnabled = customChatEnabled;
        method_80();
    }

    public void setImagesBlocked(boolean imagesBlocked) {
        if (this.imagesBlocked == imagesBlocked) {
            return;
        }

        this.imagesBlocked = imagesBlocked;
        method_80();
    }

    public boolean isTwitchBlocked() {
        return twitchBlocked;
    }

    public void setTwitchBlocked(boolean twitchBlocked) {
        if (this.twitchBlocked == twitchBlocked) {
            return;
        }

        this.twitchBlocked = twitchBlocked;
        method_80();
    }

    public boolean isMediaHistoryBlocked() {
        return mediaHistoryBlocked;
    }

    public void setMediaHistoryBlocked(boolean mediaHistoryBlocked) {
        if (this.mediaHistoryBlocked == mediaHistoryBlocked) {
            return;
        }

        this.mediaHistoryBlocked = mediaHistoryBlocked;
        method_80();
    }

    public boolean isChatDisabled() {
        return chatDisabled;
    }

    public void setChatDisabled(boolean chatDisabled) {
        if (this.chatDisabled == chatDisabled) {
            return;
        }

        this.chatDisabled = chatDisabled;
        method_80();
    }

    public boolean isAdminOnly() {
        return adminOnly;
    }

    public void setAdminOnly(boolean adminOnly) {
        if (this.adminOnly == adminOnly) {
            return;
        }

        this.adminOnly = adminOnly;
        method_80();
    }

    public boolean isCooldownEnabled() {
        return cooldownEnabled;
    }

    public void setCooldownEnabled(boolean cooldownEnabled) {
        if (this.cooldownEnabled == cooldownEnabled) {
            return;
        }

        this.cooldownEnabled = cooldownEnabled;
        method_80();
    }

    public boolean isAntiSpamEnabled() {
        return antiSpamEnabled;
    }

    public void setAntiSpamEnabled(boolean antiSpamEnabled) {
        if (this.antiSpamEnabled == antiSpamEnabled) {
            return;
        }

        this.antiSpamEnabled = antiSpamEnabled;
        method_80();
    }

    public int getCooldownSeconds() {
        return cooldownSeconds;
    }

    public void setCooldownSeconds(int cooldownSeconds) {
        // The value is clamped to 1..30 before the comparison, so setCooldownSeconds(100) while
        // the value is already 30 changes nothing.
        int clamped = Math.max(1, Math.min(30, cooldownSeconds));

        if (this.cooldownSeconds == clamped) {
            return;
        }

        this.cooldownSeconds = clamped;
        method_80();
    }

    public String getPinnedMessage() {
        return pinnedMessage;
    }

    public void setPinnedMessage(String pinnedMessage) {
        // Null becomes empty. The text is whitespace-trimmed, then cut to 180 chars, so an
        // all-space input clears the pin.
        String safeMessage = trim(pinnedMessage == null ? "" : pinnedMessage.trim(), MAX_PINNED_LENGTH);

        if (this.pinnedMessage.equals(safeMessage)) {
            return;
        }

        this.pinnedMessage = safeMessage;
        method_80();
    }

    public List<String> getBlockedWords() {
        // A read-only view of the live list, so it reflects later calls to
        // setBlockedWordsFromText.
        return Collections.unmodifiableList(blockedWords);
    }

    public String getBlockedWordsText() {
        // Joining the already-normalized words with commas gives text that setBlockedWordsFromText
        // turns back into the same list.
        return String.join(",", blockedWords);
    }

    /**
     * Rebuilds the whole list from comma-separated text. Each part is normalized, blanks and
     * repeats are skipped and first-seen order is kept, so " Foo,bar,,FOO " gives [foo, bar]. Null
     * or empty text clears the list, and method_80 runs even when the result is unchanged.
     */
    public void setBlockedWordsFromText(String text) {
        List<String> next = new ArrayList<>();
        String source = text == null ? "" : text;

        for (String part : source.split(",")) {
            String word = normalizeWord(part);

            if (!word.isBlank() && !next.contains(word)) {
                next.add(word);
            }
        }

        blockedWords.clear();
        blockedWords.addAll(next);
        method_80();
    }

    /**
     * Expires mutes lazily: once nowMillis reaches the stored end, the entry is removed and
     * method_80 called, so this query can change persisted state. At exactly the end time the
     * player already counts as unmuted.
     */
    public boolean isMuted(UUID playerId, long nowMillis) {
        Long mutedUntilMillis = mutedUntilMillisByPlayer.get(playerId);

        if (mutedUntilMillis == null) {
            return false;
        }

        if (nowMillis >= mutedUntilMillis) {
            mutedUntilMillisByPlayer.remove(playerId);
            method_80();
            return false;
        }

        return true;
    }

    /**
     * Leaves expired entries in place; an absent or expired mute reads as 0.
     */
    public long getMuteRemainingMillis(UUID playerId, long nowMillis) {
        Long mutedUntilMillis = mutedUntilMillisByPlayer.get(playerId);

        if (mutedUntilMillis == null) {
            return 0L;
        }

        return Math.max(0L, mutedUntilMillis - nowMillis);
    }

    /**
     * untilMillis is an absolute time, not a duration. It overwrites any earlier end time, so a
     * shorter mute can replace a longer one.
     */
    public void mute(UUID playerId, long untilMillis) {
        mutedUntilMillisByPlayer.put(playerId, untilMillis);
        method_80();
    }

    public void unmute(UUID playerId) {
        if (mutedUntilMillisByPlayer.remove(playerId) != null) {
            method_80();
        }
    }

    public boolean hasMediaBypass(UUID playerId) {
        return mediaBypassPlayers.contains(playerId);
    }

    /**
     * Flips membership. remove on a present id and add on an absent one each return true, so
     * changed reports the flip.
     */
    public void toggleMediaBypass(UUID playerId) {
        boolean changed = mediaBypassPlayers.contains(playerId)
                ? mediaBypassPlayers.remove(playerId)
                : mediaBypassPlayers.add(playerId);

        if (changed) {
            method_80();
        }
    }

    public boolean isSlowMode(UUID playerId) {
        return slowModePlayers.contains(playerId);
    }

    public void toggleSlowMode(UUID playerId) {
        boolean changed = slowModePlayers.contains(playerId)
                ? slowModePlayers.remove(playerId)
                : slowModePlayers.add(playerId);

        if (changed) {
            method_80();
        }
    }

    public List<String> getLogs() {
        return Collections.unmodifiableList(logs);
    }

    /**
     * The newest entry goes to index 0, and the oldest falls off the end past 80. The 180-char cap
     * also covers the 11-char "[HH:mm:ss] " prefix, leaving 169 chars for the message.
     */
    public void addLog(String message) {
        String timestamp = LocalDateTime.now().format(FORMATTER);
        logs.add(0, trim("[" + timestamp + "] " + message, MAX_LOG_LENGTH));

        while (logs.size() > MAX_LOGS) {
            logs.remove(logs.size() - 1);
        }

        method_80();
    }

    /**
     * With no remembered message, lastMillis is 0 and the difference is huge, so this returns
     * false. Example: cooldown 3 s, last message at 1000, now 2500: 1500 < 3000, so the player is
     * cooling down, and getCooldownRemainingMillis returns 1500.
     */
    public boolean isCoolingDown(UUID playerId, long nowMillis) {
        long lastMillis = lastMessageMillis.getOrDefault(playerId, 0L);
        return nowMillis - lastMillis < cooldownSeconds * 1000L;
    }

    public long getCooldownRemainingMillis(UUID playerId, long nowMillis) {
        long lastMillis = lastMessageMillis.getOrDefault(playerId, 0L);
        return Math.max(0L, cooldownSeconds * 1000L - (nowMillis - lastMillis));
    }

    /**
     * Same arithmetic as the general cooldown, but with the fixed 10-second gap.
     */
    public boolean isSlowCoolingDown(UUID playerId, long nowMillis) {
        long lastMillis = lastMessageMillis.getOrDefault(playerId, 0L);
        return nowMillis - lastMillis < SLOW_MODE_SECONDS * 1000L;
    }

    public long getSlowRemainingMillis(UUID playerId, long nowMillis) {
        long lastMillis = lastMessageMillis.getOrDefault(playerId, 0L);
        return Math.max(0L, SLOW_MODE_SECONDS * 1000L - (nowMillis - lastMillis));
    }

    /**
     * True only for non-blank text that equals the last remembered message after trim and
     * Locale.ROOT lowercasing, and that arrives under 8 s after it; "Hello " repeats "hello". With
     * no previous text, equals returns false.
     */
    public boolean isRepeatedSpam(UUID playerId, String rawText, long nowMillis) {
        String normalized = rawText == null ? "" : rawText.trim().toLowerCase(Locale.ROOT);
        String previous = lastMessageText.get(playerId);
        long lastMillis = lastMessageMillis.getOrDefault(playerId, 0L);
        return !normalized.isBlank() && normalized.equals(previous) && nowMillis - lastMillis < 8000L;
    }

    /**
     * A fixed window, not a sliding one: it starts at the first message and counts every call
     * until more than 10 s have passed. Calls at 0, 1, 2, 3 and 4 s count 1..5 and pass, a sixth
     * at 5 s counts 6 and is spam, and a call at 10.001 s resets the count to 1.
     */
    public boolean isBurstSpam(UUID playerId, long nowMillis) {
        long windowStart = burstWindowMillis.getOrDefault(playerId, nowMillis);
        int count = burstCounts.getOrDefault(playerId, 0);

        // Start a new 10 second window on the first message or once the previous window has passed
        if (!burstWindowMillis.containsKey(playerId) || nowMillis - windowStart > 10000L) {
            burstWindowMillis.put(playerId, nowMillis);
            burstCounts.put(playerId, 1);
            return false;
        }

        // Calls that come back as spam still increment, so a player who keeps sending stays over
        // the limit until the window ends.
        count++;
        burstCounts.put(playerId, count);
        return count > 5;
    }

    /**
     * Only this method updates the timestamp and text read by the cooldown, slow-mode and repeat
     * checks.
     */
    public void rememberMessage(UUID playerId, String rawText, long nowMillis) {
        lastMessageMillis.put(playerId, nowMillis);
        lastMessageText.put(playerId, rawText == null ? "" : rawText.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * Keys that UUID.fromString rejects are logged and skipped, so one bad entry doesn't stop the
     * rest from loading.
     */
    private static void loadLongMap(class_2487 source, Map<UUID, Long> target) {
        for (String key : source.method_10541()) {
            try {
                target.put(UUID.fromString(key), source.method_10537(key));
            } catch (IllegalArgumentException ignored) {
                ModMain.LOGGER.warn("Ignoring invalid UUID in chat utils data: {}", key);
            }
        }
    }

    private static class_2487 saveLongMap(Map<UUID, Long> source) {
        class_2487 tag = new class_2487();

        for (Map.Entry<UUID, Long> entry : source.entrySet()) {
            tag.method_10544(entry.getKey().toString(), entry.getValue());
        }

        return tag;
    }

    /**
     * Membership is stored as id-to-true: only keys whose flag reads true are added, and invalid
     * UUID keys are logged and skipped.
     */
    private static void loadSet(class_2487 source, Set<UUID> target) {
        for (String key : source.method_10541()) {
            try {
                if (source.method_10577(key)) {
                    target.add(UUID.fromString(key));
                }
            } catch (IllegalArgumentException ignored) {
                ModMain.LOGGER.warn("Ignoring invalid UUID in chat utils set: {}", key);
            }
        }
    }

    private static class_2487 saveSet(Set<UUID> source) {
        class_2487 tag = new class_2487();

        for (UUID playerId : source) {
            tag.method_10556(playerId.toString(), true);
        }

        return tag;
    }

    /**
     * When normalize is set, normalizeWord applies MAX_WORD_LENGTH; otherwise the value is only
     * cut to maxLength. Blank values and values already present are skipped, keeping the stored
     * order.
     */
    private static void loadStringList(class_2499 source, List<String> target, int maxLength, boolean normalize) {
        for (int i = 0; i < source.size(); i++) {
            String value = normalize ? normalizeWord(source.method_10608(i)) : trim(source.method_10608(i), maxLength);

            if (!value.isBlank() && !target.contains(value)) {
                target.add(value);
            }
        }
    }

    private static class_2499 saveStringList(List<String> source) {
        class_2499 tag = new class_2499();

        for (String value : source) {
            tag.add(class_2519.method_23256(value));
        }

        return tag;
    }

    private static String normalizeWord(String value) {
        // Locale.ROOT keeps lowercasing independent of the server's default locale; null becomes
        // empty.
        return trim((value == null ? "" : value.trim().toLowerCase(Locale.ROOT)), MAX_WORD_LENGTH);
    }

    /**
     * Only shortens the string and keeps whitespace. Null becomes empty, and a string at or under
     * maxLength is returned as is.
     */
    private static String trim(String value, int maxLength) {
        String safeValue = value == null ? "" : value;

        if (safeValue.length() <= maxLength) {
            return safeValue;
        }

        return safeValue.substring(0, maxLength);
    }
}
