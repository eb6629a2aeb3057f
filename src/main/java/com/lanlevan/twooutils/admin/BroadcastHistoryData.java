/*
 * Stores sent broadcasts (title, message, icon URL, duration, time stamp) as saved data, newest
 * first. add bounds each text field with sanitize, clamps the duration, stamps the current time
 * and marks the data dirty; method_75 writes each entry as a compound in an "Entries" list. load
 * runs the same sanitize and clamp steps on stored values, so entries read from disk obey the same
 * bounds as new ones. getNetworkEntries copies the entries into PlayTimeNetwork records for
 * sending to clients.
 */
package com.lanlevan.twooutils.admin;

import com.lanlevan.twooutils.network.PlayTimeNetwork;
import com.lanlevan.twooutils.util.TwooSavedDataType;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public class BroadcastHistoryData extends class_18 {
    private static final String DATA_NAME = "twoutilsmod_broadcast_history";
    private static final class_18.class_8645<BroadcastHistoryData> TYPE =
            TwooSavedDataType.create(DATA_NAME, BroadcastHistoryData::new, BroadcastHistoryData::load);
    private static final DateTimeFormatter FORMATTER =
            DateTimeFormatter.ofPattern("HH:mm:ss");

    private static final int MAX_TITLE_LENGTH = 128;
    private static final int MAX_MESSAGE_LENGTH = 1024;
    private static final int MAX_ICON_URL_LENGTH = 512;

    private final List<Entry> entries = new ArrayList<>();

    public static BroadcastHistoryData get(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(TYPE, DATA_NAME);
    }

    public static BroadcastHistoryData load(class_2487 tag, class_7225.class_7874 provider) {
        BroadcastHistoryData data = new BroadcastHistoryData();
        // Type 10 selects the list of compound tags, one per entry.
        class_2499 entries = tag.method_10554("Entries", 10);
        for (int i = 0; i < entries.size(); i++) {
            class_2487 entryTag = entries.method_10602(i);
            data.entries.add(new Entry(
                    sanitize(entryTag.method_10558("Title"), MAX_TITLE_LENGTH),
                    sanitize(entryTag.method_10558("Message"), MAX_MESSAGE_LENGTH),
                    sanitize(entryTag.method_10558("IconUrl"), MAX_ICON_URL_LENGTH),
                    clampDuration(entryTag.method_10550("DurationSeconds")),
                    sanitize(entryTag.method_10558("Timestamp"), 32)
            ));
        }
        return data;
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        class_2499 values = new class_2499();
        for (Entry entry : entries) {
            class_2487 entryTag = new class_2487();
            entryTag.method_10582("Title", entry.title());
            entryTag.method_10582("Message", entry.message());
            entryTag.method_10582("IconUrl", entry.iconUrl());
            entryTag.method_10569("DurationSeconds", entry.durationSeconds());
            entryTag.method_10582("Timestamp", entry.timestamp());
            values.add(entryTag);
        }
        tag.method_10566("Entries", values);
        return tag;
    }

    /**
     * The caller supplies no time stamp; it is taken from the server clock when the entry is
     * added.
     */
    public void add(String title, String message, String iconUrl, int durationSeconds) {
        entries.add(0, new Entry(
                sanitize(title, MAX_TITLE_LENGTH),
                sanitize(message, MAX_MESSAGE_LENGTH),
                sanitize(iconUrl, MAX_ICON_URL_LENGTH),
                clampDuration(durationSeconds),
                LocalDateTime.now().format(FORMATTER)
        ));
        // Marks the data dirty so the new entry is written on the next save.
        method_80();
    }

    public List<PlayTimeNetwork.BroadcastHistoryEntry> getNetworkEntries() {
        List<PlayTimeNetwork.BroadcastHistoryEntry> result = new ArrayList<>();
        for (Entry entry : entries) {
            result.add(new PlayTimeNetwork.BroadcastHistoryEntry(
                    entry.title(),
                    entry.message(),
                    entry.iconUrl(),
                    entry.durationSeconds(),
                    entry.timestamp()
            ));
        }
        // The result is a new list wrapped read-only, so entries added later do not appear in it.
        return Collections.unmodifiableList(result);
    }

    private static String sanitize(String value, int maxLength) {
        // Null becomes empty and surrounding whitespace is removed before the length check, so a
        // padded string counts only its trimmed length.
        String sanitized = value == null ? "" : value.trim();
        if (sanitized.length() > maxLength) {
            return sanitized.substring(0, maxLength);
        }
        return sanitized;
    }

    private static int clampDuration(int durationSeconds) {
        // Non-positive input falls back to 6, then the result is held in 2..15: 0 gives 6, 1 gives
        // 2, 10 stays 10, 40 gives 15.
        return Math.max(2, Math.min(15, durationSeconds <= 0 ? 6 : durationSeconds));
    }

    /**
     * Private record, so the stored entries leave this class only as network records.
     */
    private record Entry(String title, String message, String iconUrl, int durationSeconds, String timestamp) {
    }
}
