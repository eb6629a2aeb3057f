package com.lanlevan.twooutils.cinematic;

import com.lanlevan.twooutils.license.LicenseManager;
import com.lanlevan.twooutils.network.DirectorMarkerOverlayPacket;
import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Sends the plan's markers to each editor holding a marker. The client drops them after six
 * seconds without an update, so an unchanged overlay is sent again every two seconds, and a
 * changed one at once. Letting go of the marker sends one empty overlay.
 */
public final class DirectorMarkerOverlaySync {
    private static final int RESEND_TICKS = 40;
    private static final Map<UUID, Sent> SENT = new HashMap<>();

    private DirectorMarkerOverlaySync() {
    }

    public static void tick(MinecraftServer server) {
        int now = server.method_3780();
        for (class_3222 player : server.method_3760().method_14571()) {
            DirectorMarkerOverlayPacket packet = overlay(server, player);
            Sent previous = SENT.get(player.method_5667());
            if (packet == null) {
                if (previous != null) {
                    SENT.remove(player.method_5667());
                    PlayTimeNetwork.sendDirectorMarkerOverlay(player, new DirectorMarkerOverlayPacket("", "", List.of()));
                }
            } else if (previous == null || !previous.packet().equals(packet) || now - previous.tick() >= RESEND_TICKS) {
                SENT.put(player.method_5667(), new Sent(packet, now));
                PlayTimeNetwork.sendDirectorMarkerOverlay(player, packet);
            }
        }
    }

    /**
     * Null when the player holds no marker, may not edit placements, or the marker names no valid
     * profile. The check is silent, unlike hasAdminAccess, because it runs every tick.
     */
    private static DirectorMarkerOverlayPacket overlay(MinecraftServer server, class_3222 player) {
        class_1799 held = heldMarker(player);
        if (held.method_7960() || !player.method_5687(2) || !LicenseManager.isModuleEnabled(server, "cinematic_director")) {
            return null;
        }
        String profile = DirectorMarkerItem.selection(held).profile();
        DirectorPlacementData.Plan plan;
        try {
            plan = DirectorPlacementData.get(server).getPlan(profile);
        } catch (IllegalArgumentException invalid) {
            return null;
        }
        String dimension = player.method_51469().method_27983().method_29177().toString();
        List<DirectorMarkerOverlayPacket.Marker> markers = plan.points().stream()
            .filter(point -> point.dimension().equals(dimension))
            .limit(DirectorMarkerOverlayPacket.MAX_MARKERS)
            .map(point -> new DirectorMarkerOverlayPacket.Marker(point.x(), point.y(), point.z(), point.yaw(), point.mode()))
            .toList();
        return new DirectorMarkerOverlayPacket(profile, dimension, markers);
    }

    /**
     * The marker in the main hand, else in the offhand, else the empty stack.
     */
    public static class_1799 heldMarker(class_1657 player) {
        if (player.method_6047().method_7909() instanceof DirectorMarkerItem) {
            return player.method_6047();
        }
        if (player.method_6079().method_7909() instanceof DirectorMarkerItem) {
            return player.method_6079();
        }
        return class_1799.field_8037;
    }

    public static void cleanup(UUID playerId) {
        SENT.remove(playerId);
    }

    public static void clear() {
        SENT.clear();
    }

    private record Sent(DirectorMarkerOverlayPacket packet, int tick) {
    }
}
