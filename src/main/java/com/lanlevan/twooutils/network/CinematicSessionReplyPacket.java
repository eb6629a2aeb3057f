/*
 * Carries a client's answer about a cinematic session back to the server, where the sending player
 * and the packet go to CinematicDirectorManager.handleSessionReply. It uses the same four-field
 * layout as CinematicSessionPacket: sessionId, action, time and clientTime, written and read in
 * that order.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.cinematic.CinematicDirectorManager;

import net.minecraft.class_2540;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record CinematicSessionReplyPacket(long sessionId, int action, long time, long clientTime) {
    /**
     * Reply codes run 1 to 9. PROBE shares the value 1 with CinematicSessionPacket.PROBE, but the
     * other codes do not line up with the session actions. For example, 2 is START there but ARMED
     * here.
     */
    public static final int PROBE = 1;
    public static final int ARMED = 2;
    public static final int READY = 3;
    public static final int FAILED = 4;
    public static final int LOCAL_FINISHED = 5;
    public static final int COVERED = 6;
    public static final int HELLO = 7;
    public static final int HEARTBEAT = 8;
    public static final int DEFER = 9;

    public static void encode(CinematicSessionReplyPacket packet, class_2540 buf) {
        buf.method_52974(packet.sessionId);
        buf.method_10804(packet.action);
        buf.method_52974(packet.time);
        buf.method_52974(packet.clientTime);
    }

    public static CinematicSessionReplyPacket decode(class_2540 buf) {
        return new CinematicSessionReplyPacket(buf.readLong(), buf.method_10816(), buf.readLong(), buf.readLong());
    }

    public static void handle(CinematicSessionReplyPacket packet, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> {
            // Packets with no sending player are ignored.
            if (ctx.getSender() != null) {
                CinematicDirectorManager.handleSessionReply(ctx.getSender(), packet);
            }
        });
        ctx.setPacketHandled(true);
    }
}
