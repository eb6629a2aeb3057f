/*
 * Sends a chunk X/Z pair and an active flag from a client to the server. There, handle passes
 * them, with the sending player, to CinematicDirectorManager.handleChunkCenter through the work
 * queue. The values travel untagged, in the fixed order that decode reads.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.cinematic.CinematicDirectorManager;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class CinematicChunkCenterPacket {
    private final int chunkX;
    private final int chunkZ;
    private final boolean active;

    public CinematicChunkCenterPacket(int chunkX, int chunkZ, boolean active) {
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.active = active;
    }

    /**
     * Written in the same order that decode's two readInt calls and its readBoolean consume them.
     */
    public static void encode(CinematicChunkCenterPacket packet, class_2540 buffer) {
        buffer.method_53002(packet.chunkX);
        buffer.method_53002(packet.chunkZ);
        buffer.method_52964(packet.active);
    }

    public static CinematicChunkCenterPacket decode(class_2540 buffer) {
        return new CinematicChunkCenterPacket(buffer.readInt(), buffer.readInt(), buffer.readBoolean());
    }

    public static void handle(CinematicChunkCenterPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            class_3222 player = context.getSender();
            // Ignored when there is no sending player.
            if (player != null) {
                CinematicDirectorManager.handleChunkCenter(player, packet.chunkX, packet.chunkZ, packet.active);
            }
        });
        context.setPacketHandled(true);
    }
}
