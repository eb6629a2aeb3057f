/*
 * Carries an admin's theme submission from client to server: a theme id, logo and background URLs,
 * an accent colour string and a join-confirmation flag. encode and decode write and read the
 * fields in one fixed order with the same string caps. handle passes the decoded values to
 * ServerThemeManager on the server's main thread.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.theme.ServerThemeManager;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class AdminThemeSubmitPacket {
    /**
     * The logo and background URLs share this cap on both the write and the read side, so encode
     * and decode must keep using the same constant.
     */
    private static final int MAX_URL_LENGTH = 2048;
    private static final int MAX_HEX_LENGTH = 16;

    private final int themeId;
    private final String logoUrl;
    private final String backgroundUrl;
    private final String accentHex;
    private final boolean joinConfirmationEnabled;

    public AdminThemeSubmitPacket(int themeId, String logoUrl, String backgroundUrl, String accentHex,
                                  boolean joinConfirmationEnabled) {
        this.themeId = themeId;
        // Null strings become empty here, so encode never gets a null, and decoded packets go
        // through the same step.
        this.logoUrl = logoUrl == null ? "" : logoUrl;
        this.backgroundUrl = backgroundUrl == null ? "" : backgroundUrl;
        this.accentHex = accentHex == null ? "" : accentHex;
        this.joinConfirmationEnabled = joinConfirmationEnabled;
    }

    public static void encode(AdminThemeSubmitPacket packet, class_2540 buffer) {
        buffer.method_10804(packet.themeId);
        buffer.method_10788(packet.logoUrl, MAX_URL_LENGTH);
        buffer.method_10788(packet.backgroundUrl, MAX_URL_LENGTH);
        buffer.method_10788(packet.accentHex, MAX_HEX_LENGTH);
        buffer.method_52964(packet.joinConfirmationEnabled);
    }

    public static AdminThemeSubmitPacket decode(class_2540 buffer) {
        return new AdminThemeSubmitPacket(buffer.method_10816(), buffer.method_10800(MAX_URL_LENGTH), buffer.method_10800(MAX_URL_LENGTH),
                buffer.method_10800(MAX_HEX_LENGTH), buffer.readBoolean());
    }

    public static void handle(AdminThemeSubmitPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            class_3222 player = context.getSender();
            // A null sender means no server player sent this, so the submission is dropped without
            // a reply.
            if (player != null) {
                ServerThemeManager.handleSubmit(player, packet.themeId, packet.logoUrl, packet.backgroundUrl,
                        packet.accentHex, packet.joinConfirmationEnabled);
            }
        });
        context.setPacketHandled(true);
    }
}
