package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.livecamera.LiveCameraManager;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

/**
 * Client-to-server eye pose of a camera staff member, sent once per game tick. The server checks
 * the values itself, so they are passed on as read.
 */
public final class LiveCameraPoseUpdatePacket {
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;
    private final float fov;

    public LiveCameraPoseUpdatePacket(double x, double y, double z, float yaw, float pitch, float fov) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.fov = fov;
    }

    public static void encode(LiveCameraPoseUpdatePacket msg, class_2540 buf) {
        buf.method_52940(msg.x);
        buf.method_52940(msg.y);
        buf.method_52940(msg.z);
        buf.method_52941(msg.yaw);
        buf.method_52941(msg.pitch);
        buf.method_52941(msg.fov);
    }

    public static LiveCameraPoseUpdatePacket decode(class_2540 buf) {
        return new LiveCameraPoseUpdatePacket(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readFloat(), buf.readFloat());
    }

    public static void handle(LiveCameraPoseUpdatePacket msg, CustomPayloadEvent.Context ctx) {
        // Handled on the main thread. A packet without a sending player is ignored.
        ctx.enqueueWork(() -> {
            class_3222 sender = ctx.getSender();
            if (sender != null) {
                LiveCameraManager.handleCameraPose(sender, msg.x, msg.y, msg.z, msg.yaw, msg.pitch, msg.fov);
            }
        });
        ctx.setPacketHandled(true);
    }
}
