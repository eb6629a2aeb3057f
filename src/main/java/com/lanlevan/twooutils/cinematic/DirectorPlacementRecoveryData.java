/*
 * Keeps, for each player UUID, the dimension, position, facing and optional vehicle and seat that
 * were recorded as that player's origin, inside server saved data so it outlasts a restart. get
 * fetches the shared instance through the server's world data storage, creating it empty when none
 * exists. remember and forget edit the map and flag it as changed; method_75 writes every entry
 * into a "Players" list, and load rebuilds the map from that list, skipping malformed entries.
 */
package com.lanlevan.twooutils.cinematic;

import com.lanlevan.twooutils.util.TwooSavedDataType;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public final class DirectorPlacementRecoveryData extends class_18 {
    private static final String NAME = "twoutilsmod_director_position_recovery";
    private static final class_18.class_8645<DirectorPlacementRecoveryData> TYPE = TwooSavedDataType.create(
            NAME,
            DirectorPlacementRecoveryData::new,
            DirectorPlacementRecoveryData::load
    );

    /**
     * At most one origin per player; a second remember for the same UUID replaces the first.
     */
    private final Map<UUID, Origin> pending = new HashMap<>();

    public static DirectorPlacementRecoveryData get(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(TYPE, NAME);
    }

    /**
     * Returns null when no origin is recorded for the player.
     */
    public Origin pending(UUID player) {
        return pending.get(player);
    }

    public void remember(UUID player, Origin origin) {
        pending.put(player, origin);
        method_80();
    }

    public void forget(UUID player) {
        // Flags a change only when an entry really existed, so forgetting an unknown player does
        // not cause another write.
        if (pending.remove(player) != null) {
            method_80();
        }
    }

    public static DirectorPlacementRecoveryData load(class_2487 tag, class_7225.class_7874 provider) {
        DirectorPlacementRecoveryData data = new DirectorPlacementRecoveryData();
        // NBT tag ids: 10 compound, 99 any numeric, 4 long, 3 int
        class_2499 entries = tag.method_10554("Players", 10);
        for (int index = 0; index < entries.size(); index++) {
            class_2487 entry = entries.method_10602(index);
            // An id that does not parse yields null here, and that entry is then rejected below.
            class_2960 dimension = class_2960.method_12829(entry.method_10558("Dimension"));
            // An entry is dropped whole if the player id is missing, any coordinate or angle is
            // absent or not numeric, the dimension id is null or has an empty namespace or path,
            // the position fails isValidPosition, or yaw or pitch is NaN or infinite.
            if (!entry.method_25928("Player") ||
                    !entry.method_10573("X", 99) ||
                    !entry.method_10573("Y", 99) ||
                    !entry.method_10573("Z", 99) ||
                    !entry.method_10573("Yaw", 99) ||
                    !entry.method_10573("Pitch", 99) ||
                    dimension == null ||
                    dimension.method_12836().isEmpty() ||
                    dimension.method_12832().isEmpty() ||
                    !CinematicDirectorData.isValidPosition(entry.method_10574("X"), entry.method_10574("Y"), entry.method_10574("Z")) ||
                    !Float.isFinite(entry.method_10583("Yaw")) ||
                    !Float.isFinite(entry.method_10583("Pitch"))) {
                continue;
            }

            // Vehicle and seat keys are optional and are read independently: an entry with
            // SeatAnchor but no SeatIndex loads with an anchor and index -1.
            data.pending.put(entry.method_25926("Player"), new Origin(
                    entry.method_10558("Dimension"),
                    entry.method_10574("X"),
                    entry.method_10574("Y"),
                    entry.method_10574("Z"),
                    entry.method_10583("Yaw"),
                    entry.method_10583("Pitch"),
                    entry.method_25928("Vehicle") ? entry.method_25926("Vehicle") : null,
                    entry.method_10573("SeatAnchor", 4) ? class_2338.method_10092(entry.method_10537("SeatAnchor")) : null,
                    entry.method_10573("SeatIndex", 3) ? entry.method_10550("SeatIndex") : -1
            ));
        }
        return data;
    }

    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        class_2499 entries = new class_2499();
        pending.forEach((player, origin) -> {
            class_2487 entry = new class_2487();
            entry.method_25927("Player", player);
            // The dimension string is written unchecked; load validates it again when reading.
            entry.method_10582("Dimension", origin.dimension());
            entry.method_10549("X", origin.x());
            entry.method_10549("Y", origin.y());
            entry.method_10549("Z", origin.z());
            entry.method_10548("Yaw", origin.yaw());
            entry.method_10548("Pitch", origin.pitch());
            if (origin.vehicle() != null) {
                entry.method_25927("Vehicle", origin.vehicle());
            }
            // Seat keys are written only for an anchor with an index from 0 to 255; an index of
            // 300 or -1 omits both keys, so reloading gives a null anchor and index -1.
            if (origin.seatAnchor() != null && origin.seatIndex() >= 0 && origin.seatIndex() < 256) {
                entry.method_10544("SeatAnchor", origin.seatAnchor().method_10063());
                entry.method_10569("SeatIndex", origin.seatIndex());
            }
            entries.add(entry);
        });
        tag.method_10566("Players", entries);
        return tag;
    }

    public record Origin(String dimension, double x, double y, double z, float yaw, float pitch, UUID vehicle, class_2338 seatAnchor, int seatIndex) {
        public static Origin capture(class_3222 player) {
            // The seat is resolved from the entity the player rides; when none is found, the
            // anchor is null and the index -1.
            Optional<BleacherSeatBridge.SeatTarget> seat = BleacherSeatBridge.fromEntity(player.method_5854());
            return new Origin(
                    player.method_51469().method_27983().method_29177().toString(),
                    player.method_23317(),
                    player.method_23318(),
                    player.method_23321(),
                    player.method_36454(),
                    player.method_36455(),
                    player.method_5854() == null ? null : player.method_5854().method_5667(),
                    seat.map(BleacherSeatBridge.SeatTarget::anchor).orElse(null),
                    seat.map(BleacherSeatBridge.SeatTarget::index).orElse(-1)
            );
        }
    }
}
