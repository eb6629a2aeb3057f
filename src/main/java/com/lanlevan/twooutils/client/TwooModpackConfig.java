/*
 * Keeps per-instance settings in a properties file in the config folder under field_1697: an
 * instance key, a flag that no key was chosen, and per instance id a list of known mod file names.
 * The file is read at most once, on first access through load, and every setter rewrites the whole
 * file at once via save. Mod names are stored as URL-safe Base64 tokens joined by "|", so names
 * containing the separator survive the round trip.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.ModMain;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import net.minecraft.class_310;

public class TwooModpackConfig {
    private static final String FILE_NAME = "twoutils-modpack.properties";
    private static final String KEY_INSTANCE_KEY = "instance_key";
    private static final String KEY_NO_INSTANCE_KEY = "no_instance_key";

    /**
     * Set before reading, so a missing or unreadable file is not retried and the settings start
     * empty or with whatever load managed to read.
     */
    private static boolean loaded;
    private static Properties properties = new Properties();

    private TwooModpackConfig() {
    }

    public static String getInstanceKey() {
        load();
        // A missing key gives an empty string; values are trimmed on read as well as on write.
        return properties.getProperty(KEY_INSTANCE_KEY, "").trim();
    }

    public static boolean hasInstanceKey() {
        return !getInstanceKey().isBlank();
    }

    public static void setInstanceKey(String key) {
        load();
        String normalized = key == null ? "" : key.trim();

        if (normalized.isBlank()) {
            properties.remove(KEY_INSTANCE_KEY);
        } else {
            properties.setProperty(KEY_INSTANCE_KEY, normalized);
        }

        // Setting a key, even a blank one, clears the no-key flag, so setInstanceKey("") resets
        // both settings.
        properties.setProperty(KEY_NO_INSTANCE_KEY, "false");
        save();
    }

    public static boolean isNoInstanceKeySelected() {
        load();
        return Boolean.parseBoolean(properties.getProperty(KEY_NO_INSTANCE_KEY, "false"));
    }

    public static void markNoInstanceKeySelected() {
        load();
        // Choosing no key drops any stored key, so these setters never leave both settings active.
        properties.remove(KEY_INSTANCE_KEY);
        properties.setProperty(KEY_NO_INSTANCE_KEY, "true");
        save();
    }

    public static List<String> getKnownMods(String instanceId) {
        load();
        String raw = properties.getProperty(knownModsKey(instanceId), "").trim();
        if (raw.isBlank()) {
            return List.of();
        }

        List<String> names = new ArrayList<>();
        // Blank tokens and names that decode to blank are dropped; a token that is not valid
        // Base64 comes back as its raw text from decode.
        for (String token : raw.split("\\|")) {
            String value = decode(token.trim()).trim();
            if (!value.isBlank()) {
                names.add(value);
            }
        }

        // Returns an unmodifiable copy, so callers cannot alter the cached properties through it.
        return List.copyOf(names);
    }

    public static void setKnownMods(String instanceId, List<String> fileNames) {
        load();
        String key = knownModsKey(instanceId);

        // A null or empty list removes the entry, as does a list of only blank names, so
        // getKnownMods then returns an empty list.
        if (fileNames == null || fileNames.isEmpty()) {
            properties.remove(key);
            save();
            return;
        }

        List<String> encoded = new ArrayList<>();
        for (String fileName : fileNames) {
            String value = fileName == null ? "" : fileName.trim();
            if (!value.isBlank()) {
                encoded.add(encode(value));
            }
        }

        if (encoded.isEmpty()) {
            properties.remove(key);
        } else {
            properties.setProperty(key, String.join("|", encoded));
        }

        save();
    }

    private static void load() {
        if (loaded) {
            return;
        }

        loaded = true;
        Path configPath = getConfigPath();
        if (!Files.isRegularFile(configPath)) {
            return;
        }

        try (InputStream input = Files.newInputStream(configPath)) {
            properties.load(input);
        } catch (IOException exception) {
            ModMain.LOGGER.warn("Could not load TwooUtils modpack config.", exception);
        }
    }

    private static void save() {
        Path configPath = getConfigPath();

        try {
            Files.createDirectories(configPath.getParent());
            // Overwrites the file in full; on failure a warning is logged and the in-memory values
            // stay as set, so the next save writes them again.
            try (OutputStream output = Files.newOutputStream(configPath)) {
                properties.store(output, "TwooUtils modpack instance settings");
            }
        } catch (IOException exception) {
            ModMain.LOGGER.warn("Could not save TwooUtils modpack config.", exception);
        }
    }

    private static Path getConfigPath() {
        return class_310.method_1551().field_1697
                .toPath()
                .resolve("config")
                .resolve(FILE_NAME);
    }

    private static String knownModsKey(String instanceId) {
        String safeId = instanceId == null || instanceId.isBlank() ? "default" : instanceId.trim();
        // Ids are trimmed and each character outside letters, digits, dot, underscore and hyphen
        // becomes "_": "My Pack#1" gives known_mods_My_Pack_1, null or blank gives
        // known_mods_default, and "a b" and "a_b" share one key.
        return "known_mods_" + safeId.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static String encode(String value) {
        // The URL-safe alphabet without padding never produces "|", which is why tokens can be
        // joined and split on it.
        return Base64.getUrlEncoder()
                .withoutPadding()
                .encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String value) {
        if (value.isBlank()) {
            return "";
        }

        try {
            return new String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException exception) {
            // Falls back to the raw token, so plain unencoded tokens are still read back.
            return value;
        }
    }
}
