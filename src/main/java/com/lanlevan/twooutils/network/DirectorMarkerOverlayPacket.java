/*
 * Sends the client a list of director markers for one profile and dimension, which
 * DirectorMarkerOverlayRenderer.update receives on the client. Validation sits in the compact
 * constructors of this record and of Marker, so every instance, whether built locally or by
 * decode, meets the same bounds. Decode adds its own checks only for the marker count and the mode
 * index, since both must be known before a Marker can be built.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.cinematic.DirectorPlacementData;
import com.lanlevan.twooutils.client.DirectorMarkerOverlayRenderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public record DirectorMarkerOverlayPacket(
    String profile,
    String dimension,
    List<Marker> markers) {
    public static final int MAX_MARKERS = 256;

    public DirectorMarkerOverlayPacket {
        // && binds tighter than ||, so the dimension is passed to class_2960.method_12829 only
        // when it is non-empty. The profile may be blank, and the dimension empty, only when the
        // marker list is empty. For example, an empty list with an empty profile and dimension
        // passes, while the same strings with one marker throw.
        if (profile == null || profile.length() > 64
            || dimension == null || dimension.length() > 256
            || !dimension.isEmpty() && class_2960.method_12829(dimension) == null
            || markers == null || markers.size() > MAX_MARKERS
            || (!markers.isEmpty()
                && (profile.isBlank() || dimension.isEmpty()))) {
            throw new IllegalArgumentException("Invalid director marker overlay");
        }
        // List.copyOf stores an unmodifiable copy and throws on null elements, so the caller's
        // list can change later without affecting the packet.
        markers = List.copyOf(markers);
    }

    public static void encode(DirectorMarkerOverlayPacket packet, class_2540 buffer) {
        buffer.method_10788(packet.profile, 64);
        buffer.method_10788(packet.dimension, 256);
        buffer.method_10804(packet.markers.size());
        for (Marker marker : packet.markers) {
            buffer.method_52940(marker.x);
            buffer.method_52940(marker.y);
            buffer.method_52940(marker.z);
            buffer.method_52941(marker.yaw);
            // Modes travel as enum ordinals, so both sides need DirectorPlacementData.Mode
            // declared in the same order.
            buffer.method_10804(marker.mode.ordinal());
        }
    }

    public static DirectorMarkerOverlayPacket decode(class_2540 buffer) {
        String profile = buffer.method_10800(64);
        String dimension = buffer.method_10800(256);
        int markerCount = buffer.method_10816();
        // The count is checked before the list is allocated. The constructor checks the size
        // again, but only after every marker has been read.
        if (markerCount < 0 || markerCount > MAX_MARKERS) {
            throw new IllegalArgumentException("Invalid director marker count");
        }
        List<Marker> markers = new ArrayList<>(markerCount);
        for (int index = 0; index < markerCount; index++) {
            double x = buffer.readDouble();
            double y = buffer.readDouble();
            double z = buffer.readDouble();
            float yaw = buffer.readFloat();
            int mode = buffer.method_10816();
            // An out-of-range ordinal throws this IllegalArgumentException instead of an
            // ArrayIndexOutOfBoundsException from values()[mode].
            if (mode < 0 || mode >= DirectorPlacementData.Mode.values().length) {
                throw new IllegalArgumentException("Invalid director marker mode");
            }
            markers.add(new Marker(x, y, z, yaw, DirectorPlacementData.Mode.values()[mode]));
        }
        return new DirectorMarkerOverlayPacket(profile, dimension, markers);
    }

    public static void handle(DirectorMarkerOverlayPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> DirectorMarkerOverlayRenderer.update(packet)));
        context.setPacketHandled(true);
    }

    public record Marker(double x, double y, double z, float yaw, DirectorPlacementData.Mode mode) {
        public Marker {
            // Coordinates must be finite, with x and z within 30,000,000 of zero and y within
            // 20,000,000. A NaN fails the isFinite checks before the magnitude checks are reached.
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)
                || !Float.isFinite(yaw)
                || Math.abs(x) > 30_000_000D
                || Math.abs(z) > 30_000_000D
                || Math.abs(y) > 20_000_000D || mode == null) {
                throw new IllegalArgumentException("Invalid director marker position");
            }
        }
    }
}
