/*
 * Carries one step of a cinematic session to the client, where
 * CinematicDirectorClient.handleSession acts on it. The action field holds one of the codes below,
 * and time and offset travel alongside it.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.CinematicDirectorClient;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public record CinematicSessionPacket(long sessionId, int action, long time, long offset) {
    public static final int PROTOCOL_REVISION = 5;
    /**
     * Action codes run 0 to 5. Decode does not check the range, so any integer read from the
     * buffer reaches the handler.
     */
    public static final int BEGIN = 0;
    public static final int PROBE = 1;
    public static final int START = 2;
    public static final int STOP = 3;
    public static final int COMMIT = 4;
    public static final int BEGIN_PREVIEW = 5;

    public static void encode(CinematicSessionPacket packet, class_2540 buf) {
        // The write order sessionId, action, time, offset must match the read order in decode.
        buf.method_52974(packet.sessionId);
        buf.method_10804(packet.action);
        buf.method_52974(packet.time);
        buf.method_52974(packet.offset);
    }

    public static CinematicSessionPacket decode(class_2540 buf) {
        return new CinematicSessionPacket(buf.readLong(), buf.method_10816(), buf.readLong(), buf.readLong());
    }

    public static void handle(CinematicSessionPacket packet, CustomPayloadEvent.Context ctx) {
        // The handler body runs only on the client distribution. Anywhere else, the queued work
        // does nothing.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> CinematicDirectorClient.handleSession(packet)));
        ctx.setPacketHandled(true);
    }
}
