/*
 * Holds per-server live-camera state: camera staff, bypassed players, the selected camera, a live
 * flag and each staff member's earlier game mode. get asks the server for the instance registered
 * under TYPE, whose factory and loader are the constructor and load. method_75 writes the fields
 * back under the same keys that load reads. Every mutator calls method_80 after changing state,
 * except setLive. The live flag is never written, so it starts false after each load.
 */
package com.lanlevan.twooutils.livecamera;

import com.lanlevan.twooutils.util.TwooSavedDataType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_1934;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public final class LiveCameraData extends class_18 {
    private static final String DATA_NAME = "twoutilsmod_live_camera";
    /**
     * TYPE pairs the no-argument constructor, for fresh data, with load, for stored tags.
     */
    private static final class_18.class_8645<LiveCameraData> TYPE = TwooSavedDataType.create(DATA_NAME, LiveCameraData::new, LiveCameraData::load);

    private final Set<UUID> cameraStaff = new HashSet<>();
    private final Set<UUID> bypassedPlayers = new HashSet<>();
    private final Map<UUID, class_1934> previousModes = new HashMap<>();

    /**
     * Null when no camera is chosen; it is also cleared when that player is removed from camera
     * staff.
     */
    private UUID selectedCamera;
    /**
     * method_75 does not store this flag, so its value does not survive a reload.
     */
    private boolean live;

    public static LiveCameraData get(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(TYPE, DATA_NAME);
    }

    public static LiveCameraData load(class_2487 tag, class_7225.class_7874 registries) {
        LiveCameraData data = new LiveCameraData();
        readUuidSet(tag, "CameraStaff", data.cameraStaff);
        readUuidSet(tag, "BypassedPlayers", data.bypassedPlayers);
        // A missing key leaves the selection null instead of failing.
        data.selectedCamera = tag.method_25928("SelectedCamera") ? tag.method_25926("SelectedCamera") : null;
        class_2499 previousModes = tag.method_10554("PreviousModes", 10);
        for (int index = 0; index < previousModes.size(); index++) {
            class_2487 entry = previousModes.method_10602(index);
            // An entry without a Player UUID is dropped; an unknown Mode string falls back to
            // field_9215.
            UUID player = entry.method_25928("Player") ? entry.method_25926("Player") : null;
            if (player == null) {
                continue;
            }

            class_1934 mode = class_1934.method_8378(entry.method_10558("Mode"), class_1934.field_9215);
            data.previousModes.put(player, mode);
        }
        data.live = false;
        return data;
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
        tag.method_10566("CameraStaff", writeUuidSet(cameraStaff));
        tag.method_10566("BypassedPlayers", writeUuidSet(bypassedPlayers));
        if (selectedCamera != null) {
            tag.method_25927("SelectedCamera", selectedCamera);
        }
        class_2499 previousModes = new class_2499();
        // Sorting by UUID writes the list in the same order on each save, whatever order the
        // HashMap iterates in.
        this.previousModes.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(entry -> {
                    class_2487 previousMode = new class_2487();
                    previousMode.method_25927("Player", entry.getKey());
                    previousMode.method_10582("Mode", entry.getValue().method_8381());
                    previousModes.add(previousMode);
                });
        tag.method_10566("PreviousModes", previousModes);
        return tag;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public boolean isCameraStaff(UUID player) {
        return player != null && cameraStaff.contains(player);
    }

    public boolean toggleCameraStaff(UUID player, class_1934 previousMode) {
        // The previousModes entry stays after removal, so getPreviousMode still returns it until
        // clearPreviousMode is called.
        if (cameraStaff.remove(player)) {
            if (player.equals(selectedCamera)) {
                selectedCamera = null;
            }
            method_80();
            return false;
        }

        cameraStaff.add(player);
        // putIfAbsent keeps any mode recorded earlier, so toggling a player off and on again does
        // not replace their first mode with the current one; a null mode is stored as field_9215.
        previousModes.putIfAbsent(player, previousMode == null ? class_1934.field_9215 : previousMode);
        method_80();
        return true;
    }

    public Set<UUID> getCameraStaff() {
        // Callers get a copy, so changes they make to it do not reach this state.
        return Set.copyOf(cameraStaff);
    }

    public boolean isBypassed(UUID player) {
        return player != null && bypassedPlayers.contains(player);
    }

    /**
     * Returns the new state: true when the player was just added, false when removed.
     */
    public boolean toggleBypass(UUID player) {
        boolean enabled;
        if (bypassedPlayers.remove(player)) {
            enabled = false;
        } else {
            bypassedPlayers.add(player);
            enabled = true;
        }
        method_80();
        return enabled;
    }

    public UUID getSelectedCamera() {
        return selectedCamera;
    }

    public void setSelectedCamera(UUID selectedCamera) {
        this.selectedCamera = selectedCamera;
        method_80();
    }

    public class_1934 getPreviousMode(UUID player) {
        // A player with no recorded mode gets field_9215.
        return previousModes.getOrDefault(player, class_1934.field_9215);
    }

    public void clearPreviousMode(UUID player) {
        previousModes.remove(player);
        method_80();
    }

    private static void readUuidSet(class_2487 tag, String key, Set<UUID> output) {
        // Each string is parsed with UUID.fromString; repeated values collapse into one set entry.
        class_2499 values = tag.method_10554(key, 8);
        for (int index = 0; index < values.size(); index++) {
            try {
                output.add(UUID.fromString(values.method_10608(index)));
            } catch (IllegalArgumentException ignored) {
                // malformed UUID strings are skipped
            }
        }
    }

    private static class_2499 writeUuidSet(Set<UUID> values) {
        class_2499 list = new class_2499();
        // The strings are sorted so the written order is stable, as with PreviousModes.
        values.stream().map(UUID::toString).sorted().forEach(value -> list.add(class_2519.method_23256(value)));
        return list;
    }
}
