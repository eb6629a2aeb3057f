/*
 * Carries a chunk-preloading instruction, made of an on/off flag, a center X and Z and a radius,
 * and applies it through CinematicDirectorClient.setChunkPreloading inside the work that
 * enqueueWork schedules.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.CinematicDirectorClient;

import net.minecraft.class_2540;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class CinematicPreloadPacket {
    private final boolean active;
    private final int centerX;
    private final int centerZ;
    private final int radius;

    public CinematicPreloadPacket(boolean active, int centerX, int centerZ, int radius) {
        this.active = active;
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.radius = radius;
    }

    /**
     * Fields are written as flag, centerX, centerZ, radius. Decode reads them back in that same
     * order, because constructor arguments evaluate left to right.
     */
    public static void encode(CinematicPreloadPacket msg, class_2540 buf) {
        buf.method_52964(msg.active);
        buf.method_10804(msg.centerX);
        buf.method_10804(msg.centerZ);
        buf.method_10804(msg.radius);
    }

    public static CinematicPreloadPacket decode(class_2540 buf) {
        return new CinematicPreloadPacket(buf.readBoolean(), buf.method_10816(), buf.method_10816(), buf.method_10816());
    }

    public static void handle(CinematicPreloadPacket msg, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() ->
            CinematicDirectorClient.setChunkPreloading(msg.active, msg.centerX, msg.centerZ, msg.radius));
        ctx.setPacketHandled(true);
    }
}
