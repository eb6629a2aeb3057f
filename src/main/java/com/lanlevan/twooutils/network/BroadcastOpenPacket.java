/*
 * Tells a client to show a broadcast with a title, a message, an icon URL and a duration in
 * seconds. The constructor turns null strings into empty ones, and encode and decode use the same
 * field order and caps. handle opens TwooBroadcastScreen on the main thread, only on the client
 * dist.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.TwooBroadcastScreen;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class BroadcastOpenPacket {
    private static final int MAX_TITLE_LENGTH = 128;
    private static final int MAX_MESSAGE_LENGTH = 1024;
    private static final int MAX_ICON_URL_LENGTH = 512;

    private final String title;
    private final String message;
    private final String iconUrl;
    private final int durationSeconds;

    public BroadcastOpenPacket(String title, String message, String iconUrl, int durationSeconds) {
        this.title = title == null ? "" : title;
        this.message = message == null ? "" : message;
        // An absent icon URL travels as an empty string instead of reaching encode as null.
        this.iconUrl = iconUrl == null ? "" : iconUrl;
        this.durationSeconds = durationSeconds;
    }

    public static void encode(BroadcastOpenPacket packet, class_2540 buffer) {
        buffer.method_10788(packet.title, MAX_TITLE_LENGTH);
        buffer.method_10788(packet.message, MAX_MESSAGE_LENGTH);
        buffer.method_10788(packet.iconUrl, MAX_ICON_URL_LENGTH);
        // The duration comes last, after the three strings, which is where decode reads it.
        buffer.method_10804(packet.durationSeconds);
    }

    public static BroadcastOpenPacket decode(class_2540 buffer) {
        return new BroadcastOpenPacket(buffer.method_10800(MAX_TITLE_LENGTH), buffer.method_10800(MAX_MESSAGE_LENGTH),
                buffer.method_10800(MAX_ICON_URL_LENGTH), buffer.method_10816());
    }

    public static void handle(BroadcastOpenPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> TwooBroadcastScreen.open(packet.title, packet.message, packet.iconUrl,
                        packet.durationSeconds)));
        context.setPacketHandled(true);
    }
}
