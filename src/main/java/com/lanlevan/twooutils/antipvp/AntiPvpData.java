/*
 * Persists the Anti-PVP settings: a global on/off flag, a group-mode flag, a list of group names
 * and, for each player UUID, a last-seen name, an optional group and a bypass flag. load rebuilds
 * an instance from a tag, and method_75 writes the same keys back. Each mutator calls method_80
 * when, and only when, it changes state. Group names pass through sanitizeGroup and are matched
 * case-insensitively by findGroup, which returns the stored spelling, so player assignments always
 * hold a name that exists in groups.
 */
package com.lanlevan.twooutils.antipvp;

import com.lanlevan.twooutils.ModMain;
import com.lanlevan.twooutils.util.TwooSavedDataType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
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
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public final class AntiPvpData extends class_18 {
    private static final String DATA_NAME = "twoutilsmod_anti_pvp";
    private static final class_18.class_8645<AntiPvpData> TYPE = TwooSavedDataType.create(DATA_NAME, AntiPvpData::new, AntiPvpData::load);
    private static final int MAX_GROUP_NAME = 24;
    private static final int MAX_PLAYER_NAME = 64;

    /**
     * Maps each UUID to its last recorded name and defines the roster that method_75 saves and
     * sortedPlayers lists, so a group or bypass entry for a UUID missing here is not written on
     * save.
     */
    private final Map<UUID, String> knownPlayers = new HashMap<>();
    private final Map<UUID, String> groupsByPlayer = new HashMap<>();
    private final Set<UUID> bypassPlayers = new HashSet<>();
    /**
     * createGroup keeps this list sorted case-insensitively, while load keeps the stored order;
     * nextGroup's cycle follows whichever order the list has.
     */
    private final List<String> groups = new ArrayList<>();
    private boolean enabled;
    private boolean groupMode;

    public static AntiPvpData get(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(TYPE, DATA_NAME);
    }

    public static AntiPvpData load(class_2487 tag, class_7225.class_7874 provider) {
        AntiPvpData data = new AntiPvpData();
        data.enabled = tag.method_10577("Enabled");
        data.groupMode = tag.method_10577("GroupMode");

        // Groups must be read before players, because each player's Group value is resolved
        // through findGroup against this list; blank names and names differing only in case from
        // an earlier one are skipped.
        class_2499 groupList = tag.method_10554("Groups", 8);
        for (int i = 0; i < groupList.size(); i++) {
            String group = sanitizeGroup(groupList.method_10608(i));
            if (!group.isBlank() && data.findGroup(group) == null) {
                data.groups.add(group);
            }
        }

        class_2499 playerList = tag.method_10554("Players", 10);
        for (int i = 0; i < playerList.size(); i++) {
            class_2487 playerTag = playerList.method_10602(i);
            // A malformed Id makes UUID.fromString throw IllegalArgumentException, so only that
            // entry is skipped and loading continues with the next one.
            try {
                UUID playerId = UUID.fromString(playerTag.method_10558("Id"));
                String name = sanitizePlayerName(playerTag.method_10558("Name"));
                // An empty or unknown Group string resolves to null and leaves the player
                // ungrouped; since no blank group is ever stored, the empty string written for
                // ungrouped players maps back to no group.
                String group = data.findGroup(playerTag.method_10558("Group"));
                // A blank name falls back to the UUID text so every entry still has something to
                // display.
                data.knownPlayers.put(playerId, name.isBlank() ? playerId.toString() : name);
                if (group != null) data.groupsByPlayer.put(playerId, group);
                if (playerTag.method_10577("Bypass")) data.bypassPlayers.add(playerId);
            } catch (IllegalArgumentException ignored) {
                ModMain.LOGGER.warn("Ignoring invalid player UUID in Anti-PVP data");
            }
        }
        return data;
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        tag.method_10556("Enabled", enabled);
        tag.method_10556("GroupMode", groupMode);

        class_2499 groupList = new class_2499();
        groups.forEach(group -> groupList.add(class_2519.method_23256(group)));
        tag.method_10566("Groups", groupList);

        class_2499 playerList = new class_2499();
        // Players are written in case-insensitive name order, and an ungrouped player gets an
        // empty Group string.
        knownPlayers.entrySet().stream()
                .sorted(Map.Entry.comparingByValue(String.CASE_INSENSITIVE_ORDER))
                .forEach(entry -> {
                    class_2487 playerTag = new class_2487();
                    playerTag.method_10582("Id", entry.getKey().toString());
                    playerTag.method_10582("Name", entry.getValue());
                    playerTag.method_10582("Group", groupsByPlayer.getOrDefault(entry.getKey(), ""));
                    playerTag.method_10556("Bypass", bypassPlayers.contains(entry.getKey()));
                    playerList.add(playerTag);
                });
        tag.method_10566("Players", playerList);
        return tag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            method_80();
        }
    }

    public boolean isGroupMode() {
        return groupMode;
    }

    public void setGroupMode(boolean groupMode) {
        if (this.groupMode != groupMode) {
            this.groupMode = groupMode;
            method_80();
        }
    }

    public void rememberPlayer(class_3222 player) {
        if (player != null) rememberPlayer(player.method_5667(), player.method_7334().getName());
    }

    public void rememberOnlinePlayers(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) rememberPlayer(player);
    }

    /**
     * Skips null ids, names that sanitize to blank and unchanged names, so repeated logins of a
     * known player do not call method_80.
     */
    public void rememberPlayer(UUID playerId, String name) {
        String safeName = sanitizePlayerName(name);
        if (playerId == null || safeName.isBlank() || safeName.equals(knownPlayers.get(playerId))) return;
        knownPlayers.put(playerId, safeName);
        method_80();
    }

    public Map<UUID, String> getKnownPlayers() {
        return Map.copyOf(knownPlayers);
    }

    public boolean hasBypass(UUID playerId) {
        return playerId != null && bypassPlayers.contains(playerId);
    }

    /**
     * Returns the new state: true when the player now has bypass, false when it was removed or
     * playerId is null.
     */
    public boolean toggleBypass(UUID playerId) {
        if (playerId == null) return false;
        boolean enabled;
        if (bypassPlayers.remove(playerId)) {
            enabled = false;
        } else {
            bypassPlayers.add(playerId);
            enabled = true;
        }
        method_80();
        return enabled;
    }

    public String getGroup(UUID playerId) {
        return playerId == null ? "" : groupsByPlayer.getOrDefault(playerId, "");
    }

    public boolean assignGroup(UUID playerId, String requestedGroup) {
        String group = findGroup(requestedGroup);
        if (playerId == null || group == null) return false;
        // put returns the previous group, and method_80 runs only if it differs; reassigning the
        // same group still returns true.
        if (!group.equals(groupsByPlayer.put(playerId, group))) method_80();
        return true;
    }

    public boolean clearGroup(UUID playerId) {
        if (playerId == null || groupsByPlayer.remove(playerId) == null) return false;
        method_80();
        return true;
    }

    public boolean createGroup(String requestedName) {
        String group = sanitizeGroup(requestedName);
        if (group.isBlank() || findGroup(group) != null) return false;
        groups.add(group);
        // Resorting after each insert makes nextGroup cycle alphabetically whatever the creation
        // order was.
        groups.sort(String.CASE_INSENSITIVE_ORDER);
        method_80();
        return true;
    }

    public boolean deleteGroup(String requestedName) {
        String group = findGroup(requestedName);
        if (group == null) return false;
        groups.remove(group);
        // Members of the deleted group become ungrouped instead of pointing at a name that no
        // longer exists.
        groupsByPlayer.entrySet().removeIf(entry -> group.equals(entry.getValue()));
        method_80();
        return true;
    }

    public List<String> getGroups() {
        return List.copyOf(groups);
    }

    public int countMembers(String requestedGroup) {
        String group = findGroup(requestedGroup);
        if (group == null) return 0;
        return (int) groupsByPlayer.values().stream().filter(group::equals).count();
    }

    /**
     * Cycles a player's group: with groups [Blue, Red], "" gives Blue, Blue gives Red, and Red
     * gives "", meaning no group; an unknown current name restarts at the first group.
     */
    public String nextGroup(String currentGroup) {
        if (groups.isEmpty()) return "";
        String current = findGroup(currentGroup);
        if (current == null) return groups.get(0);
        int index = groups.indexOf(current) + 1;
        return index >= groups.size() ? "" : groups.get(index);
    }

    public List<Map.Entry<UUID, String>> sortedPlayers(Collection<UUID> onlinePlayers) {
        Set<UUID> online = onlinePlayers == null ? Set.of() : Set.copyOf(onlinePlayers);
        return knownPlayers.entrySet().stream()
                .sorted(Comparator.comparing((Map.Entry<UUID, String> entry) -> !online.contains(entry.getKey()))
                        .thenComparing(Map.Entry::getValue, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    /**
     * Sanitizes the request the same way stored names were, then compares ignoring case, returning
     * the stored spelling or null.
     */
    private String findGroup(String requestedName) {
        String safeName = sanitizeGroup(requestedName);
        for (String group : groups) {
            if (group.equalsIgnoreCase(safeName)) return group;
        }
        return null;
    }

    private static String sanitizeGroup(String value) {
        // Example: "  Red   Team|1 " trims to "Red   Team|1", collapses to "Red Team|1" and drops
        // the bar to give "Red Team1"; the length cap counts only kept characters, and the final
        // trim removes a space left at the cut.
        String safe = value == null ? "" : value.trim().replaceAll("\\s+", " ");
        StringBuilder builder = new StringBuilder(Math.min(MAX_GROUP_NAME, safe.length()));
        for (int i = 0; i < safe.length() && builder.length() < MAX_GROUP_NAME; i++) {
            char character = safe.charAt(i);
            if (Character.isISOControl(character) || character == '|' || character == ';') continue;
            builder.append(character);
        }
        return builder.toString().trim();
    }

    private static String sanitizePlayerName(String value) {
        String safe = value == null ? "" : value.trim();
        if (safe.length() > MAX_PLAYER_NAME) safe = safe.substring(0, MAX_PLAYER_NAME);
        // Truncates to 64 characters and treats the literal "null" in any casing as no name, which
        // rememberPlayer then rejects as blank.
        return safe.toLowerCase(Locale.ROOT).equals("null") ? "" : safe;
    }
}
