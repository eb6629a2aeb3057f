/*
 * Client-to-server counterpart of AdminWelcomeOpenPacket. It carries the edited enabled flag,
 * title, intro, note, subtitle and cat flag, plus a reset-accepted flag, and no status message.
 * Fields are written and read in one fixed order with the same title and text caps as the open
 * packet. handle applies them through AdminPanelManager.updateWelcome for the sending player on
 * the server thread.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.admin.AdminPanelManager;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class AdminWelcomeSubmitPacket {
    private static final int MAX_TITLE_LENGTH = 192;
    private static final int MAX_TEXT_LENGTH = 1024;

    private final boolean enabled;
    private final String title;
    private final String intro;
    private final String note;
    private final String subtitle;
    private final boolean catEnabled;
    private final boolean resetAccepted;

    public AdminWelcomeSubmitPacket(boolean enabled, String title, String intro, String note, String subtitle,
                                    boolean catEnabled, boolean resetAccepted) {
        this.enabled = enabled;
        // As in the open packet, the strings are stored without a null check, so they must be
        // non-null before encode.
        this.title = title;
        this.intro = intro;
        this.note = note;
        this.subtitle = subtitle;
        this.catEnabled = catEnabled;
        this.resetAccepted = resetAccepted;
    }

    public static void encode(AdminWelcomeSubmitPacket packet, class_2540 buffer) {
        buffer.method_52964(packet.enabled);
        buffer.method_10788(packet.title, MAX_TITLE_LENGTH);
        buffer.method_10788(packet.intro, MAX_TEXT_LENGTH);
        buffer.method_10788(packet.note, MAX_TEXT_LENGTH);
        buffer.method_10788(packet.subtitle, MAX_TITLE_LENGTH);
        buffer.method_52964(packet.catEnabled);
        // resetAccepted is the boolean written right after catEnabled, and decode reads the
        // booleans by position, so swapping them on one side only would silently exchange their
        // values.
        buffer.method_52964(packet.resetAccepted);
    }

    public static AdminWelcomeSubmitPacket decode(class_2540 buffer) {
        return new AdminWelcomeSubmitPacket(buffer.readBoolean(), buffer.method_10800(MAX_TITLE_LENGTH),
                buffer.method_10800(MAX_TEXT_LENGTH), buffer.method_10800(MAX_TEXT_LENGTH), buffer.method_10800(MAX_TITLE_LENGTH),
                buffer.readBoolean(), buffer.readBoolean());
    }

    public static void handle(AdminWelcomeSubmitPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            class_3222 player = context.getSender();
            // With no server player to attribute the change to, the update is skipped.
            if (player != null) {
                AdminPanelManager.updateWelcome(player, packet.enabled, packet.title, packet.intro, packet.note,
                        packet.subtitle, packet.catEnabled, packet.resetAccepted);
            }
        });
        context.setPacketHandled(true);
    }
}
