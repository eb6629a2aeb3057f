/*
 * Payload-free client-to-server message: decode returns a fresh instance, and handle calls
 * WelcomeManager.accept for the sending player on the server's main thread when a sender is
 * attached.
 */
package com.lanlevan.twooutils.network;

import net.minecraftforge.event.network.CustomPayloadEvent;

public class WelcomeAcceptedPacket {
    public static void encode(WelcomeAcceptedPacket msg, net.minecraft.class_2540 buf) {
    }

    public static WelcomeAcceptedPacket decode(net.minecraft.class_2540 buf) {
        return new WelcomeAcceptedPacket();
    }

    public static void handle(WelcomeAcceptedPacket msg, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> {
            net.minecraft.class_3222 player = ctx.getSender();
            if (player != null) com.lanlevan.twooutils.welcome.WelcomeManager.accept(player);
        });
        ctx.setPacketHandled(true);
    }
}
