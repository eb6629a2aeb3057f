/*
 * Carries one director placement editing session from the server to the client and opens the admin
 * placement screen with it. encode writes the session id, the current profile, the profile list,
 * the plan (two flags, its points and its excluded ids), the player list, and then the mode, the
 * two seat flags and a message. decode reads the same fields back in the same order, so a field
 * added to one method must go in at the same position in the other. decode also caps every list
 * length through count and runs DirectorPlacementData.validate on the rebuilt plan before it reads
 * the players.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.cinematic.DirectorPlacementData;
import com.lanlevan.twooutils.client.AdminDirectorPlacementScreen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public record DirectorPlacementOpenPacket(UUID session, String profile, List<String> profiles, DirectorPlacementData.Plan plan, List<PlayerEntry> players, DirectorPlacementData.Mode mode, boolean allSeats, boolean seatSupport, String message) {
    public record PlayerEntry(UUID id, String name, boolean online) {}
    /**
     * Replaces both lists with immutable copies, so later changes to the caller's lists do not
     * reach the packet; List.copyOf throws if a list or any of its elements is null.
     */
    public DirectorPlacementOpenPacket { profiles = List.copyOf(profiles); players = List.copyOf(players); }
    public static void encode(DirectorPlacementOpenPacket packet, class_2540 buffer) {
        buffer.method_10797(packet.session); buffer.method_10788(packet.profile, 64);
        // Profile names are cut at 64 characters on both sides, but decode rejects more than 256
        // entries, so senders must keep the list within that.
        buffer.method_10804(packet.profiles.size()); packet.profiles.forEach(entry -> buffer.method_10788(entry, 64));
        DirectorPlacementData.Plan plan = packet.plan; buffer.method_52964(plan.enabled()); buffer.method_52964(plan.returnToOrigin());
        buffer.method_10804(plan.points().size());
        for (DirectorPlacementData.Point point : plan.points()) {
            buffer.method_10797(point.id()); buffer.method_10788(point.dimension(), 256);
            buffer.method_52940(point.x()); buffer.method_52940(point.y()); buffer.method_52940(point.z());
            // The point's mode goes out as its enum ordinal and comes back through Mode.values(),
            // so reordering the enum constants changes what a received ordinal means.
            buffer.method_52941(point.yaw()); buffer.method_52941(point.pitch()); buffer.method_10804(point.mode().ordinal());
            // Written through DirectorPlacementActionPacket.writeUuid and read back through its
            // readUuid, so these two helpers must stay a matched pair.
            buffer.method_10807(point.anchor()); buffer.method_10804(point.seatIndex()); DirectorPlacementActionPacket.writeUuid(buffer, point.assignedPlayer());
        }
        buffer.method_10804(plan.excluded().size()); plan.excluded().forEach(buffer::method_10797);
        buffer.method_10804(packet.players.size()); for (PlayerEntry entry : packet.players) { buffer.method_10797(entry.id()); buffer.method_10788(entry.name(), 48); buffer.method_52964(entry.online()); }
        buffer.method_10804(packet.mode.ordinal()); buffer.method_52964(packet.allSeats); buffer.method_52964(packet.seatSupport); buffer.method_10788(packet.message, 256);
    }
    public static DirectorPlacementOpenPacket decode(class_2540 buffer) {
        UUID session = buffer.method_10790(); String profile = buffer.method_10800(64); List<String> profiles = new ArrayList<>();
        for (int count = count(buffer, 256), index = 0; index < count; index++) profiles.add(buffer.method_10800(64));
        boolean enabled = buffer.readBoolean(); boolean returnToOrigin = buffer.readBoolean(); List<DirectorPlacementData.Point> points = new ArrayList<>();
        // Java evaluates constructor arguments left to right, so the reads follow the encode
        // order: id, dimension, x, y, z, yaw, pitch, mode, anchor, seat index, assigned player.
        // The Point components must keep that order.
        for (int count = count(buffer, 256), index = 0; index < count; index++) points.add(new DirectorPlacementData.Point(buffer.method_10790(), buffer.method_10800(256), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readFloat(), buffer.readFloat(), mode(buffer), buffer.method_10811(), buffer.method_10816(), DirectorPlacementActionPacket.readUuid(buffer)));
        Set<UUID> excluded = new HashSet<>();
        for (int count = count(buffer, 512), index = 0; index < count; index++) excluded.add(buffer.method_10790());
        // The plan is validated before the player list is read, so this check runs even if the
        // player section that follows is malformed.
        DirectorPlacementData.Plan plan = new DirectorPlacementData.Plan(enabled, returnToOrigin, points, excluded); DirectorPlacementData.validate(plan);
        List<PlayerEntry> players = new ArrayList<>();
        for (int count = count(buffer, 1024), index = 0; index < count; index++) players.add(new PlayerEntry(buffer.method_10790(), buffer.method_10800(48), buffer.readBoolean()));
        // The last four arguments are again read left to right, so they match the trailing mode,
        // allSeats, seatSupport and message writes.
        return new DirectorPlacementOpenPacket(session, profile, profiles, plan, players, mode(buffer), buffer.readBoolean(), buffer.readBoolean(), buffer.method_10800(256));
    }
    /**
     * Accepts any value from 0 to max inclusive and throws on anything else. For example, with max
     * 256 a length of 257 aborts decoding.
     */
    private static int count(class_2540 buffer, int max) { int count = buffer.method_10816(); if (count < 0 || count > max) throw new IllegalArgumentException("Invalid placement packet size"); return count; }
    /**
     * Passing values().length - 1 as the bound turns a bad ordinal into the
     * IllegalArgumentException thrown by count rather than an array index error. With three
     * constants, 0 to 2 are accepted and 3 fails.
     */
    private static DirectorPlacementData.Mode mode(class_2540 buffer) { return DirectorPlacementData.Mode.values()[count(buffer, DirectorPlacementData.Mode.values().length - 1)]; }
    public static void handle(DirectorPlacementOpenPacket packet, CustomPayloadEvent.Context context) {
        // The screen is opened on the main thread and only on the client distribution. The packet
        // is marked handled at once, before the queued work runs.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> AdminDirectorPlacementScreen.open(packet))); context.setPacketHandled(true);
    }
}
