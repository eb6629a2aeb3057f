/*
 * Sends the client its live-camera flags, the active camera with its name, and a list of camera
 * rigs; handle passes them unchanged to LiveCameraClient.syncState on the client. encode caps the
 * rig list at MAX_CAMERAS and names at MAX_NAME, and decode clamps the count it reads to the same
 * range, so both sides agree on how many entries follow.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.LiveCameraClient;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public final class LiveCameraStatePacket {

    /**
     * Upper bound on rigs both written and read; rigs past the first 64 in the list are not sent.
     */
    private static final int MAX_CAMERAS = 64;
    private static final int MAX_NAME = 64;

    private final boolean live;
    private final boolean viewer;
    private final boolean cameraStaff;
    private final boolean bypassed;
    private final UUID activeCamera;
    private final String activeCameraName;
    private final List<PlayTimeNetwork.LiveCameraRigEntry> cameras;

    public LiveCameraStatePacket(
            boolean live,
            boolean viewer,
            boolean cameraStaff,
            boolean bypassed,
            UUID activeCamera,
            String activeCameraName,
            List<PlayTimeNetwork.LiveCameraRigEntry> cameras
    ) {
        this.live = live;
        this.viewer = viewer;
        this.cameraStaff = cameraStaff;
        this.bypassed = bypassed;
        // A null active camera is replaced with new UUID(0L, 0L), so encode always has a UUID to
        // write and the client never receives null here.
        this.activeCamera = activeCamera == null ? new UUID(0L, 0L) : activeCamera;
        this.activeCameraName = activeCameraName == null ? "" : activeCameraName;
        // List.copyOf throws on a null list or null entries, and its result is immutable, so later
        // changes to the caller's list do not reach the packet.
        this.cameras = List.copyOf(cameras);
    }

    public static void encode(LiveCameraStatePacket msg, net.minecraft.class_2540 buf) {
        buf.method_52964(msg.live);
        buf.method_52964(msg.viewer);
        buf.method_52964(msg.cameraStaff);
        buf.method_52964(msg.bypassed);
        buf.method_10797(msg.activeCamera);
        buf.method_10788(msg.activeCameraName, MAX_NAME);
        // With 70 rigs in the list, count becomes 64 and only indices 0 through 63 are written.
        int count = Math.min(MAX_CAMERAS, msg.cameras.size());
        buf.method_10804(count);
        for (int i = 0; i < count; i++) {
            PlayTimeNetwork.LiveCameraRigEntry rig = msg.cameras.get(i);
            buf.method_10797(rig.playerId());
            buf.method_10788(rig.name(), MAX_NAME);
            buf.method_52964(rig.onAir());
        }
    }

    public static LiveCameraStatePacket decode(net.minecraft.class_2540 buf) {
        boolean live = buf.readBoolean();
        boolean viewer = buf.readBoolean();
        boolean cameraStaff = buf.readBoolean();
        boolean bypassed = buf.readBoolean();
        UUID activeCamera = buf.method_10790();
        String activeCameraName = buf.method_10800(MAX_NAME);
        // A negative count read from the buffer becomes 0, and anything above 64 becomes 64, so
        // the loop below runs at most 64 times.
        int count = Math.max(0, Math.min(MAX_CAMERAS, buf.method_10816()));
        List<PlayTimeNetwork.LiveCameraRigEntry> cameras = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Java evaluates constructor arguments left to right, so these reads follow encode's
            // order of player id, name, on-air flag.
            cameras.add(new PlayTimeNetwork.LiveCameraRigEntry(
                    buf.method_10790(),
                    buf.method_10800(MAX_NAME),
                    buf.readBoolean()
            ));
        }
        return new LiveCameraStatePacket(live, viewer, cameraStaff, bypassed, activeCamera, activeCameraName, cameras);
    }

    public static void handle(LiveCameraStatePacket msg, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT, () -> () ->
                LiveCameraClient.syncState(
                        msg.live,
                        msg.viewer,
                        msg.cameraStaff,
                        msg.bypassed,
                        msg.activeCamera,
                        msg.activeCameraName,
                        msg.cameras
                )
        ));
        ctx.setPacketHandled(true);
    }
}
