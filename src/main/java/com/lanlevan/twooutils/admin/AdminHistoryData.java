/*
 * Keeps a persisted, newest-first text log as saved data: login and logout events call log, which
 * fetches the shared instance through get and prepends a timestamped line. The list is capped at
 * MAX_ENTRIES lines of at most MAX_ENTRY_LENGTH characters. Each add marks the data dirty so
 * method_75 writes the lines as an "Entries" string list on the next save, and load reads them
 * back through the same trim. getEntries hands out a read-only view for display.
 */
package com.lanlevan.twooutils.admin;

import com.lanlevan.twooutils.ModMain;
import com.lanlevan.twooutils.util.TwooSavedDataType;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Registered on the Forge event bus via the @Mod.EventBusSubscriber annotation below.

@Mod.EventBusSubscriber(modid = ModMain.MODID)
public class AdminHistoryData extends class_18 {
    private static final String DATA_NAME = "twoutilsmod_admin_history";
    private static final class_18.class_8645<AdminHistoryData> TYPE =
            TwooSavedDataType.create(DATA_NAME, AdminHistoryData::new, AdminHistoryData::load);

    private static final int MAX_ENTRIES = 50;
    private static final int MAX_ENTRY_LENGTH = 160;
    private static final DateTimeFormatter FORMATTER =
            DateTimeFormatter.ofPattern("HH:mm:ss");

    private final List<String> entries = new ArrayList<>();

    /**
     * Goes through TYPE, which uses the constructor when nothing is stored yet and load when saved
     * data exists.
     */
    public static AdminHistoryData get(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(TYPE, DATA_NAME);
    }

    public static AdminHistoryData load(class_2487 tag, class_7225.class_7874 provider) {
        AdminHistoryData data = new AdminHistoryData();
        // Type 8 selects the list of string tags; trimming again keeps loaded lines within the
        // length cap.
        class_2499 entries = tag.method_10554("Entries", 8);
        for (int i = 0; i < entries.size(); i++) {
            data.entries.add(trim(entries.method_10608(i)));
        }
        return data;
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        class_2499 values = new class_2499();
        for (String entry : entries) {
            values.add(class_2519.method_23256(entry));
        }
        tag.method_10566("Entries", values);
        return tag;
    }

    public static void log(MinecraftServer server, String message) {
        AdminHistoryData data = get(server);
        data.add(message);
    }

    public List<String> getEntries() {
        // The view is backed by the live list, so later adds show through it.
        return Collections.unmodifiableList(entries);
    }

    private void add(String message) {
        String timestamp = LocalDateTime.now().format(FORMATTER);
        // Inserting at index 0 keeps the newest line first; the timestamp is only the server's
        // local time of day.
        entries.add(0, trim("[" + timestamp + "] " + message));
        // Removing from the tail drops the oldest lines, e.g. a 51st add removes the line at index
        // 50.
        while (entries.size() > MAX_ENTRIES) {
            entries.remove(entries.size() - 1);
        }
        // Marks the data dirty so the new line is written on the next save.
        method_80();
    }

    private static String trim(String value) {
        if (value.length() <= MAX_ENTRY_LENGTH) {
            return value;
        }
        // A 200-character value becomes its first 157 characters plus "...", exactly 160 in total.
        return value.substring(0, MAX_ENTRY_LENGTH - 3) + "...";
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are logged; the name comes from the player's profile.
        if (event.getEntity() instanceof class_3222 player) {
            log(player.method_37908().method_8503(), player.method_7334().getName() + " entro al servidor.");
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof class_3222 player) {
            log(player.method_37908().method_8503(), player.method_7334().getName() + " salio del servidor.");
        }
    }
}
