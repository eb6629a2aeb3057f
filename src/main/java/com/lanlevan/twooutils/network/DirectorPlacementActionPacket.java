/*
 * Carries one director placement editing action from a player to the server, where
 * DirectorPlacementEditor.handle receives it along with the sending player. The action field
 * selects one of the codes below, and every other field travels with every action. Session and
 * profile come first, then two optional UUIDs, then a position and a yaw and pitch.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.cinematic.DirectorPlacementEditor;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record DirectorPlacementActionPacket(
    UUID session,
    String profile,
    int action,
    int value,
    UUID point,
    UUID player,
    double x,
    double y,
    double z,
    float yaw,
    float pitch) {
    /**
     * Action codes run 0 to 12. Decode does not check the range.
     */
    public static final int SELECT = 0;
    public static final int ENABLE = 1;
    public static final int RETURN = 2;
    public static final int MODE = 3;
    public static final int ALL_SEATS = 4;
    public static final int GIVE = 5;
    public static final int REMOVE = 6;
    public static final int CLEAR = 7;
    public static final int ASSIGN = 8;
    public static final int EXCLUDE = 9;
    public static final int UPDATE = 10;
    public static final int CAPTURE = 11;
    public static final int REFRESH = 12;

    public static void encode(DirectorPlacementActionPacket packet, class_2540 buf) {
        // The session is written without a presence flag, unlike point and player, so this layout
        // has no way to send a null session.
        buf.method_10797(packet.session);
        buf.method_10788(packet.profile, 64);
        buf.method_10804(packet.action);
        buf.method_10804(packet.value);
        writeUuid(buf, packet.point);
        writeUuid(buf, packet.player);
        buf.method_52940(packet.x);
        buf.method_52940(packet.y);
        buf.method_52940(packet.z);
        buf.method_52941(packet.yaw);
        buf.method_52941(packet.pitch);
    }

    public static DirectorPlacementActionPacket decode(class_2540 buf) {
        // Arguments evaluate left to right, which matches the encode order: session, profile,
        // action, value, point, player, x, y, z, yaw, pitch.
        return new DirectorPlacementActionPacket(buf.method_10790(),
            buf.method_10800(64), buf.method_10816(),
            buf.method_10816(), readUuid(buf), readUuid(buf), buf.readDouble(),
            buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readFloat());
    }

    // A presence flag precedes the UUID so that null can be sent
    public static void writeUuid(class_2540 buf, UUID uuid) {
        buf.method_52964(uuid != null);
        if (uuid != null) {
            buf.method_10797(uuid);
        }
    }

    public static UUID readUuid(class_2540 buf) {
        // The flag is read first and the UUID only when the flag is true, mirroring writeUuid. A
        // false flag yields null and reads nothing more.
        return buf.readBoolean() ? buf.method_10790() : null;
    }

    public static void handle(DirectorPlacementActionPacket packet, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> {
            // Packets with no sending player are dropped.
            if (ctx.getSender() != null) {
                DirectorPlacementEditor.handle(ctx.getSender(), packet);
            }
        });
        ctx.setPacketHandled(true);
    }
}
