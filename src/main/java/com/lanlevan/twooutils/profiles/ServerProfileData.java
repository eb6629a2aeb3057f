/*
 * Keeps a server-wide, ordered map of named settings snapshots plus the name of the active one. It
 * is stored as saved data under DATA_NAME through TYPE, and callers reach the single instance with
 * get. load rebuilds it from nbt, and method_75 writes it back out. Names are passed through
 * sanitizeName on every path, both on load and in each public lookup or mutation. Each successful
 * mutation calls method_80 after changing the map or the active name.
 */
package com.lanlevan.twooutils.profiles;

import com.lanlevan.twooutils.util.TwooSavedDataType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public class ServerProfileData extends class_18 {
    private static final String DATA_NAME = "twoutilsmod_server_profiles";
    private static final class_18.class_8645<ServerProfileData> TYPE = TwooSavedDataType.create(DATA_NAME, ServerProfileData::new, ServerProfileData::load);

    private static final int MAX_NAME_LENGTH = 32;
    /**
     * Caps how many distinct names are kept, both in load and in saveProfile; overwriting a name
     * that already exists is still allowed at the cap.
     */
    private static final int MAX_PROFILES = 24;

    public static final String DEFAULT_PROFILE = "Default";

    /**
     * Insertion order matters here: when the active profile disappears, load and deleteProfile
     * fall back to the first key in this order.
     */
    private final Map<String, class_2487> profiles = new LinkedHashMap<>();
    /**
     * Can name a profile that is not in the map, but only while the map is empty and this stays at
     * DEFAULT_PROFILE.
     */
    private String activeProfile = DEFAULT_PROFILE;

    public static ServerProfileData get(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(TYPE, DATA_NAME);
    }

    public static ServerProfileData load(class_2487 nbt, class_7225.class_7874 registries) {
        ServerProfileData data = new ServerProfileData();
        data.activeProfile = sanitizeName(nbt.method_10545("ActiveProfile") ? nbt.method_10558("ActiveProfile") : DEFAULT_PROFILE);
        class_2487 profilesNbt = nbt.method_10562("Profiles");
        for (String key : profilesNbt.method_10541()) {
            String profileName = sanitizeName(key);
            // Two stored keys that sanitize to the same name, such as " Event" and "Event", land
            // on one entry, and the later one in iteration order wins. A blank name is skipped.
            if (!profileName.isBlank() && data.profiles.size() < MAX_PROFILES) {
                data.profiles.put(profileName, profilesNbt.method_10562(key).method_10553());
            }
        }
        // Repairs a stored active name that no longer matches any kept profile, for example one
        // dropped by the cap or by sanitizing.
        if (!data.profiles.containsKey(data.activeProfile)) {
            data.activeProfile = data.profiles.isEmpty() ? DEFAULT_PROFILE : data.profiles.keySet().iterator().next();
        }

        return data;
    }

    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        nbt.method_10582("ActiveProfile", activeProfile);
        class_2487 profilesNbt = new class_2487();
        for (Map.Entry<String, class_2487> entry : profiles.entrySet()) {
            // Each snapshot is written as the result of method_10553 rather than as the stored
            // object itself.
            profilesNbt.method_10566(entry.getKey(), entry.getValue().method_10553());
        }
        nbt.method_10566("Profiles", profilesNbt);
        return nbt;
    }

    public boolean isEmpty() {
        return profiles.isEmpty();
    }

    /**
     * A blank name becomes DEFAULT_PROFILE. A new name at the cap returns without storing or
     * changing the active profile. Otherwise the snapshot is stored, overwriting any profile of
     * that name, and the profile becomes active.
     */
    public void saveProfile(String name, class_2487 snapshot) {
        String safeName = sanitizeName(name);
        if (safeName.isBlank()) {
            safeName = DEFAULT_PROFILE;
        }
        if (!profiles.containsKey(safeName) && profiles.size() >= MAX_PROFILES) {
            return;
        }
        profiles.put(safeName, snapshot.method_10553());
        activeProfile = safeName;
        method_80();
    }

    /**
     * Returns false for a blank or unknown name. Deleting the active profile moves activeProfile
     * to the first remaining entry, or back to DEFAULT_PROFILE when none remain.
     */
    public boolean deleteProfile(String name) {
        String safeName = sanitizeName(name);
        if (safeName.isBlank() || profiles.remove(safeName) == null) {
            return false;
        }
        if (activeProfile.equals(safeName)) {
            activeProfile = profiles.isEmpty() ? DEFAULT_PROFILE : profiles.keySet().iterator().next();
        }
        method_80();
        return true;
    }

    /**
     * Returns null when no profile has the sanitized name; otherwise it returns method_10553 of
     * the stored snapshot rather than the stored object.
     */
    public class_2487 getProfile(String name) {
        class_2487 snapshot = profiles.get(sanitizeName(name));
        return snapshot == null ? null : snapshot.method_10553();
    }

    /**
     * No blank check is needed: a blank name can never be a key, because load skips blanks and
     * saveProfile replaces them.
     */
    public boolean setActiveProfile(String name) {
        String safeName = sanitizeName(name);
        if (!profiles.containsKey(safeName)) {
            return false;
        }
        activeProfile = safeName;
        method_80();
        return true;
    }

    public String getActiveProfile() {
        return activeProfile;
    }

    public List<String> getProfileNames() {
        return new ArrayList<>(profiles.keySet());
    }

    /**
     * null becomes "". Otherwise the value is trimmed and then cut to 32 characters, so a
     * 40-character name keeps only its first 32.
     */
    public static String sanitizeName(String value) {
        String safeValue = value == null ? "" : value.trim();
        if (safeValue.length() > MAX_NAME_LENGTH) {
            safeValue = safeValue.substring(0, MAX_NAME_LENGTH);
        }
        return safeValue;
    }
}
