/*
 * Carries no data: encode writes nothing and decode returns a fresh instance. handle queues work
 * that passes the sending player, when the context has one, to WelcomeManager.leave, and marks the
 * packet handled at once.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.welcome.WelcomeManager;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class WelcomeLeavePacket {
    public static void encode(WelcomeLeavePacket packet, class_2540 buffer) {
    }

    public static WelcomeLeavePacket decode(class_2540 buffer) {
        return new WelcomeLeavePacket();
    }

    public static void handle(WelcomeLeavePacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            class_3222 player = context.getSender();
            if (player != null) {
                WelcomeManager.leave(player);
            }
        });
        context.setPacketHandled(true);
    }
}
