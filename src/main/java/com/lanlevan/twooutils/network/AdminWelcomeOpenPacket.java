/*
 * Server-to-client data for the welcome editor: an enabled flag, title, intro, note, subtitle, a
 * cat flag and a status message. encode and decode share one field order. Title and subtitle use
 * the title cap, and intro and note use the text cap. handle opens AdminWelcomeEditorScreen on the
 * main thread, only on the client dist.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.AdminWelcomeEditorScreen;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class AdminWelcomeOpenPacket {
    private static final int MAX_TITLE_LENGTH = 192;
    private static final int MAX_TEXT_LENGTH = 1024;
    private static final int MAX_MESSAGE_LENGTH = 128;

    private final boolean enabled;
    private final String title;
    private final String intro;
    private final String note;
    private final String subtitle;
    private final boolean catEnabled;
    private final String message;

    public AdminWelcomeOpenPacket(boolean enabled, String title, String intro, String note, String subtitle,
                                  boolean catEnabled, String message) {
        // Strings are stored as given, without the null-to-empty step the other packets here use,
        // so each string must be non-null by the time encode writes it.
        this.enabled = enabled;
        this.title = title;
        this.intro = intro;
        this.note = note;
        this.subtitle = subtitle;
        this.catEnabled = catEnabled;
        this.message = message;
    }

    public static void encode(AdminWelcomeOpenPacket packet, class_2540 buffer) {
        buffer.method_52964(packet.enabled);
        buffer.method_10788(packet.title, MAX_TITLE_LENGTH);
        buffer.method_10788(packet.intro, MAX_TEXT_LENGTH);
        buffer.method_10788(packet.note, MAX_TEXT_LENGTH);
        buffer.method_10788(packet.subtitle, MAX_TITLE_LENGTH);
        buffer.method_52964(packet.catEnabled);
        buffer.method_10788(packet.message, MAX_MESSAGE_LENGTH);
    }

    public static AdminWelcomeOpenPacket decode(class_2540 buffer) {
        return new AdminWelcomeOpenPacket(buffer.readBoolean(), buffer.method_10800(MAX_TITLE_LENGTH),
                buffer.method_10800(MAX_TEXT_LENGTH), buffer.method_10800(MAX_TEXT_LENGTH), buffer.method_10800(MAX_TITLE_LENGTH),
                buffer.readBoolean(), buffer.method_10800(MAX_MESSAGE_LENGTH));
    }

    public static void handle(AdminWelcomeOpenPacket packet, CustomPayloadEvent.Context context) {
        // The nested supplier means the client-only editor screen is referenced only after the
        // client-dist check passes.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> AdminWelcomeEditorScreen.open(packet.enabled, packet.title, packet.intro, packet.note,
                        packet.subtitle, packet.catEnabled, packet.message)));
        context.setPacketHandled(true);
    }
}
