/*
 * Empty signal packet: encode writes nothing and decode returns a fresh instance, because the
 * message itself is the instruction. handle calls TwooChatOverlay.clearMessages on the main
 * thread, only on the client dist.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.TwooChatOverlay;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class ChatClearPacket {
    public static void encode(ChatClearPacket packet, class_2540 buffer) {
    }

    public static ChatClearPacket decode(class_2540 buffer) {
        return new ChatClearPacket();
    }

    public static void handle(ChatClearPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> TwooChatOverlay::clearMessages));
        context.setPacketHandled(true);
    }
}
