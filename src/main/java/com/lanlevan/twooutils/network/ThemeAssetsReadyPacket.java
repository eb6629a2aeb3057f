/*
 * Client-to-server signal with no payload: encode writes nothing and decode only creates a new
 * instance. On receipt the server calls ModScreenProtection.closeThemeLoading for the sending
 * player on the main thread, and skips the call when no sender is attached.
 */
package com.lanlevan.twooutils.network;

import net.minecraftforge.event.network.CustomPayloadEvent;

public final class ThemeAssetsReadyPacket {
    public static void encode(ThemeAssetsReadyPacket message, net.minecraft.class_2540 buffer) {}

    public static ThemeAssetsReadyPacket decode(net.minecraft.class_2540 buffer) {
        return new ThemeAssetsReadyPacket();
    }

    public static void handle(ThemeAssetsReadyPacket message, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            net.minecraft.class_3222 player = context.getSender();
            if (player != null) {
                com.lanlevan.twooutils.menu.ModScreenProtection.closeThemeLoading(player);
            }
        });
        context.setPacketHandled(true);
    }
}
