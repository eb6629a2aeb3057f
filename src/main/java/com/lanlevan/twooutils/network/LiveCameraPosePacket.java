package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.LiveCameraClient;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

/**
 * Server-to-client pose of one camera, numbered by the server's pose sequence.
 */
public final class LiveCameraPosePacket {
    private static final int MAX_DIMENSION = 256;

    private final UUID cameraId;
    private final long sequence;
    private final String dimension;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;
    private final float fov;

    public LiveCameraPosePacket(UUID cameraId, long sequence, String dimension,
            double x, double y, double z, float yaw, float pitch, float fov) {
        this.cameraId = cameraId;
        this.sequence = sequence;
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.fov = fov;
    }

    public static void encode(LiveCameraPosePacket msg, class_2540 buf) {
        buf.method_10797(msg.cameraId);
        buf.method_52974(msg.sequence);
        buf.method_10788(msg.dimension, MAX_DIMENSION);
        buf.method_52940(msg.x);
        buf.method_52940(msg.y);
        buf.method_52940(msg.z);
        buf.method_52941(msg.yaw);
        buf.method_52941(msg.pitch);
        buf.method_52941(msg.fov);
    }

    /**
     * Reads fields in exactly the order encode writes them.
     */
    public static LiveCameraPosePacket decode(class_2540 buf) {
        return new LiveCameraPosePacket(buf.method_10790(), buf.readLong(), buf.method_10800(MAX_DIMENSION),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readFloat(), buf.readFloat());
    }

    public static void handle(LiveCameraPosePacket msg, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                LiveCameraClient.acceptPose(msg.cameraId, msg.sequence, msg.dimension,
                        msg.x, msg.y, msg.z, msg.yaw, msg.pitch, msg.fov)));
        ctx.setPacketHandled(true);
    }
}
