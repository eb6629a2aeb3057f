/*
 * Payload-free server-to-client message whose handler acts only on the client dist.
 */
package com.lanlevan.twooutils.network;

import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class WelcomeClosePacket {
    public static void encode(WelcomeClosePacket msg, net.minecraft.class_2540 buf) {
    }

    public static WelcomeClosePacket decode(net.minecraft.class_2540 buf) {
        return new WelcomeClosePacket();
    }

    public static void handle(WelcomeClosePacket msg, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT, () -> () -> {
            net.minecraft.class_310 minecraft = net.minecraft.class_310.method_1551();
            // method_1507(null) is called only when field_1755 holds a WelcomeScreen, so any other
            // open screen is left as it is.
            if (minecraft.field_1755 instanceof com.lanlevan.twooutils.client.WelcomeScreen) minecraft.method_1507(null);
        }));
        ctx.setPacketHandled(true);
    }
}
