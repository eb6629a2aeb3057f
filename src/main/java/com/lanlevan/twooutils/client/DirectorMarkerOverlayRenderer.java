/*
 * Keeps the last marker list received in a DirectorMarkerOverlayPacket and draws each marker as a
 * coloured wireframe box with a facing arrow. update stores the packet with the connection it
 * arrived on and a six-second expiry. Each client tick, through tick, and each render pass,
 * through current, check that state against the live player, world, connection and held marker
 * item, and it is wiped when any check fails. Drawing caps and range-filters the list, sizes one
 * buffer for all visible markers and submits it in a single call.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.cinematic.DirectorMarkerItem;
import com.lanlevan.twooutils.cinematic.DirectorMarkerOverlaySync;
import com.lanlevan.twooutils.cinematic.DirectorPlacementData;
import com.lanlevan.twooutils.network.DirectorMarkerOverlayPacket;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_634;
import net.minecraft.class_9799;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "twoutilsmod", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DirectorMarkerOverlayRenderer {
    /**
     * Six seconds in nanoseconds; without a fresh packet in that time, the next tick clears the
     * overlay.
     */
    private static final long TTL_NANOS = 6_000_000_000L;
    /**
     * Compared squared in withinRange, so the limit is 128 * 128 = 16384 and no square root is
     * taken.
     */
    private static final double MAX_DISTANCE = 128.0;
    /**
     * These fields are only ever written together by update and clear, so a partial state is never
     * left behind.
     */
    private static List<DirectorMarkerOverlayPacket.Marker> markers = List.of();
    private static String profile = "";
    private static String dimension = "";
    private static class_634 connection;
    private static long expiresAt;

    private DirectorMarkerOverlayRenderer() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent.Post event) { tick(); }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) { clear(); }

    public static void update(DirectorMarkerOverlayPacket packet) {
        class_310 minecraft = class_310.method_1551();
        // A blank profile or a missing connection, player or world wipes any previous overlay
        // rather than keeping stale markers.
        if (packet.profile().isBlank() || minecraft.method_1562() == null
                || minecraft.field_1724 == null || minecraft.field_1687 == null) {
            clear();
            return;
        }
        profile = packet.profile();
        dimension = packet.dimension();
        markers = packet.markers();
        // The connection is kept by identity; current compares it with ==, so after a reconnect
        // the old markers stop drawing even inside their TTL.
        connection = minecraft.method_1562();
        expiresAt = System.nanoTime() + TTL_NANOS;
        // Runs the checks at once, so a packet that already fails them, for example because no
        // matching marker item is held, is cleared straight away.
        tick();
    }

    public static void tick() {
        if (!current()) clear();
    }

    public static void clear() {
        markers = List.of();
        profile = "";
        dimension = "";
        connection = null;
        expiresAt = 0L;
    }

    private static boolean current() {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1724 == null || minecraft.field_1687 == null) return false;
        // An empty held stack maps to "", which can never equal the stored profile because
        // shouldRender rejects blank profiles.
        class_1799 held = DirectorMarkerOverlaySync.heldMarker(minecraft.field_1724);
        String selected = held.method_7960() ? "" : DirectorMarkerItem.selection(held).profile();
        return shouldRender(profile, dimension, selected,
                minecraft.field_1687.method_27983().method_29177().toString(),
                minecraft.field_1724.method_5687(2),
                connection != null && minecraft.method_1562() == connection,
                expiresAt, System.nanoTime());
    }

    /**
     * Kept pure, with the clock and every input passed in, so the rule can be checked without a
     * running client.
     */
    public static boolean shouldRender(String expectedProfile, String expectedDimension,
            String heldProfile, String currentDimension, boolean authorized,
            boolean connected, long expiresAt, long now) {
        // All conditions must hold. For example, an expiry equal to now already fails, as do a
        // matching profile in a different dimension and a connection that is no longer the stored
        // one.
        return authorized && connected && expiresAt > now
                && expectedProfile != null && !expectedProfile.isBlank()
                && expectedProfile.equals(heldProfile)
                && expectedDimension != null && !expectedDimension.isEmpty()
                && expectedDimension.equals(currentDimension);
    }

    /**
     * Measures from the camera to the marker's stored x, y and z.
     */
    public static boolean withinRange(DirectorMarkerOverlayPacket.Marker marker, class_243 camera) {
        double dx = marker.x() - camera.field_1352, dy = marker.y() - camera.field_1351,
                dz = marker.z() - camera.field_1350;
        return dx * dx + dy * dy + dz * dz <= MAX_DISTANCE * MAX_DISTANCE;
    }

    public static void render(class_4587 poseStack, class_243 camera) {
        // Markers are also hidden while a local cinematic preview is rendering or the cinematic
        // view is active.
        if (!current() || markers.isEmpty() || CinematicPreviewClient.isRenderingLocalPreview()
                || CinematicDirectorClient.isCinematicViewActive()) return;
        drawMarkers(poseStack, camera, markers);
    }

    public static void drawMarkers(class_4587 poseStack, class_243 camera,
            List<DirectorMarkerOverlayPacket.Marker> points) {
        // Only the first 256 markers in list order are considered, and the distance filter runs
        // after that cut.
        var visible = points.stream().limit(256L)
                .filter(point -> withinRange(point, camera)).toList();
        if (visible.isEmpty()) return;
        class_1921 type = class_1921.method_23594();
        try (var allocator = new class_9799(
                type.method_23031().method_1362() * visible.size() * 32)) {
            class_287 buffer = new class_287(allocator, type.method_23033(), type.method_23031());
            Matrix4f pose = poseStack.method_23760().method_23761();
            for (var marker : visible) drawMarker(buffer, pose, marker, camera);
            // One draw call is made for all visible markers; the try-with-resources block releases
            // the allocator afterwards.
            type.method_60895(buffer.method_60800());
        }
    }

    private static void drawMarker(class_287 buffer, Matrix4f pose,
            DirectorMarkerOverlayPacket.Marker marker, class_243 camera) {
        // The colour depends only on the placement mode. For example, FIXED is 0xFFD166, which
        // line splits into red 255, green 209 and blue 102.
        int color = switch (marker.mode()) {
            case FREE -> 0x65E6A3;
            case FIXED -> 0xFFD166;
            case SEATED -> 0x5DDFFF;
        };
        // Coordinates are made relative to the camera, because vertices are transformed by the
        // pose matrix alone.
        double x = marker.x() - camera.field_1352, y = marker.y() - camera.field_1351,
                z = marker.z() - camera.field_1350;
        double height = marker.mode() == DirectorPlacementData.Mode.SEATED ? 1.35 : 1.8;
        double h = 0.3;
        // The corners of a 0.6-wide square centred on the marker, listed in order around the
        // square, so index and index+1 are always adjacent corners.
        double[] xs = {x - h, x + h, x + h, x - h}, zs = {z - h, z - h, z + h, z + h};
        for (int index = 0; index < 4; index++) {
            // Wraps 3 to 0 to close the square; each pass draws a bottom edge, a top edge and the
            // vertical post at one corner, 12 lines in all.
            int next = (index + 1) % 4;
            line(buffer, pose, xs[index], y, zs[index], xs[next], y, zs[next], color);
            line(buffer, pose, xs[index], y + height, zs[index],
                    xs[next], y + height, zs[next], color);
            line(buffer, pose, xs[index], y, zs[index],
                    xs[index], y + height, zs[index], color);
        }
        double radians = Math.toRadians(marker.yaw());
        // Yaw 0 gives heading 0 and side 1, so the arrow points 0.75 along +z. Yaw 90 gives
        // heading -1 and side about 0, so it points along -x.
        double heading = -Math.sin(radians), side = Math.cos(radians), len = 0.75;
        // The arrow sits 0.05 above the base, just over the bottom square.
        double endX = x + heading * len, endZ = z + side * len, arrowY = y + 0.05;
        line(buffer, pose, x, arrowY, z, endX, arrowY, endZ, color);
        // The two head strokes start at the tip and go 0.2 back along the arrow and 0.14 to either
        // side of it.
        line(buffer, pose, endX, arrowY, endZ,
                endX - heading * 0.2 + side * 0.14, arrowY, endZ - side * 0.2 - heading * 0.14, color);
        line(buffer, pose, endX, arrowY, endZ,
                endX - heading * 0.2 - side * 0.14, arrowY, endZ - side * 0.2 + heading * 0.14, color);
    }

    private static void line(class_287 buffer, Matrix4f pose, double ax, double ay,
            double az, double bx, double by, double bz, int color) {
        // The direction is normalised so that the per-vertex normal carries only the line's
        // orientation.
        double length = Math.sqrt((bx - ax) * (bx - ax) + (by - ay) * (by - ay) + (bz - az) * (bz - az));
        float nx = (float) ((bx - ax) / length), ny = (float) ((by - ay) / length);
        float nz = (float) ((bz - az) / length);
        // Multiplies by the upper 3x3 part of the pose, turning the direction with the view but
        // ignoring translation.
        float tx = pose.m00() * nx + pose.m10() * ny + pose.m20() * nz;
        float ty = pose.m01() * nx + pose.m11() * ny + pose.m21() * nz;
        float tz = pose.m02() * nx + pose.m12() * ny + pose.m22() * nz;
        float tl = (float) Math.sqrt(tx * tx + ty * ty + tz * tz);
        // Renormalises after the transform, and skips the division when the transformed vector has
        // zero length.
        if (tl > 0f) {
            tx /= tl;
            ty /= tl;
            tz /= tl;
        }
        int red = color >> 16 & 255, green = color >> 8 & 255, blue = color & 255;
        // Both endpoints get the same colour, alpha 240 and the same transformed direction as
        // their normal.
        buffer.method_22918(pose, (float) ax, (float) ay, (float) az)
                .method_1336(red, green, blue, 240).method_22914(tx, ty, tz);
        buffer.method_22918(pose, (float) bx, (float) by, (float) bz)
                .method_1336(red, green, blue, 240).method_22914(tx, ty, tz);
    }
}
