/*
 * Carries the welcome screen's title, intro, note, subtitle and cat flag in one packet. encode and
 * decode mirror each other field by field. handle queues work that opens WelcomeScreen with the
 * decoded values. DistExecutor runs that work only on the client dist, so on any other side it
 * does nothing. The packet is marked handled immediately rather than when the queued work
 * finishes.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.WelcomeScreen;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class WelcomeOpenPacket {
    private static final int MAX_TITLE_LENGTH = 192;
    private static final int MAX_TEXT_LENGTH = 1024;

    private final String title;
    private final String intro;
    private final String note;
    private final String subtitle;
    private final boolean catEnabled;

    public WelcomeOpenPacket(String title, String intro, String note, String subtitle, boolean catEnabled) {
        this.title = title;
        this.intro = intro;
        this.note = note;
        this.subtitle = subtitle;
        this.catEnabled = catEnabled;
    }

    /**
     * Title and subtitle are capped at 192 characters and intro and note at 1024. decode reads the
     * same fields in the same order with the same caps, so reordering either side shifts every
     * field after it.
     */
    public static void encode(WelcomeOpenPacket packet, class_2540 buffer) {
        buffer.method_10788(packet.title, MAX_TITLE_LENGTH);
        buffer.method_10788(packet.intro, MAX_TEXT_LENGTH);
        buffer.method_10788(packet.note, MAX_TEXT_LENGTH);
        buffer.method_10788(packet.subtitle, MAX_TITLE_LENGTH);
        buffer.method_52964(packet.catEnabled);
    }

    public static WelcomeOpenPacket decode(class_2540 buffer) {
        return new WelcomeOpenPacket(
                buffer.method_10800(MAX_TITLE_LENGTH),
                buffer.method_10800(MAX_TEXT_LENGTH),
                buffer.method_10800(MAX_TEXT_LENGTH),
                buffer.method_10800(MAX_TITLE_LENGTH),
                buffer.readBoolean()
        );
    }

    public static void handle(WelcomeOpenPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> WelcomeScreen.open(packet.title, packet.intro, packet.note, packet.subtitle, packet.catEnabled)));
        context.setPacketHandled(true);
    }
}
