/*
 * Signals from a player that rendering is ready. The packet has no fields, so encode writes
 * nothing and decode only builds a fresh instance. The server handler passes the sending player,
 * when there is one, to CinematicDirectorManager.handleLegacyRenderReady.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.cinematic.CinematicDirectorManager;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public final class CinematicRenderReadyPacket {
    public static void encode(CinematicRenderReadyPacket msg, class_2540 buf) {}

    public static CinematicRenderReadyPacket decode(class_2540 buf) {
        return new CinematicRenderReadyPacket();
    }

    public static void handle(CinematicRenderReadyPacket msg, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> {
            class_3222 player = ctx.getSender();
            if (player != null) {
                CinematicDirectorManager.handleLegacyRenderReady(player);
            }
        });
        ctx.setPacketHandled(true);
    }
}
