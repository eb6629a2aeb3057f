/*
 * Tells the client whether director placement is fixed, whether the player is seated, and a
 * vehicle id. On the client only, the three values go to DirectorPlacementClient.update.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.DirectorPlacementClient;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public record DirectorPlacementLockPacket(boolean fixed, boolean seated, int vehicleId) {
    /**
     * Written as fixed, seated, vehicleId, and decode reads them back in that order.
     */
    public static void encode(DirectorPlacementLockPacket msg, class_2540 buf) {
        buf.method_52964(msg.fixed());
        buf.method_52964(msg.seated());
        buf.method_10804(msg.vehicleId());
    }

    public static DirectorPlacementLockPacket decode(class_2540 buf) {
        return new DirectorPlacementLockPacket(buf.readBoolean(), buf.readBoolean(), buf.method_10816());
    }

    public static void handle(DirectorPlacementLockPacket msg, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
            Dist.CLIENT,
            () -> () -> DirectorPlacementClient.update(msg.fixed(), msg.seated(), msg.vehicleId())
        ));
        ctx.setPacketHandled(true);
    }
}
