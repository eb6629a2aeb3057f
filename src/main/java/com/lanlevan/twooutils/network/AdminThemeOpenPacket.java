/*
 * Carries theme settings with a message to the client, where they open the theme screen. The
 * settings are a theme id, logo and background URLs, an accent hex string and the join
 * confirmation flag. Null strings become empty strings. encode writes the fields in constructor
 * order and decode reads them in that same order. handle queues onto the main thread and opens the
 * screen only on the client.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.AdminThemeScreen;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class AdminThemeOpenPacket {
    /**
     * URLs allow up to 2048 characters, the same cap that the texture pack packets use.
     */
    private static final int MAX_URL_LENGTH = 2048;
    private static final int MAX_HEX_LENGTH = 16;
    private static final int MAX_MESSAGE_LENGTH = 128;

    private final int themeId;
    private final String logoUrl;
    private final String backgroundUrl;
    private final String accentHex;
    private final boolean joinConfirmationEnabled;
    private final String message;

    public AdminThemeOpenPacket(int themeId, String logoUrl, String backgroundUrl, String accentHex, boolean joinConfirmationEnabled, String message) {
        // The theme id is stored unchecked, so any int is sent.
        this.themeId = themeId;
        this.logoUrl = logoUrl == null ? "" : logoUrl;
        this.backgroundUrl = backgroundUrl == null ? "" : backgroundUrl;
        this.accentHex = accentHex == null ? "" : accentHex;
        this.joinConfirmationEnabled = joinConfirmationEnabled;
        this.message = message == null ? "" : message;
    }

    public static void encode(AdminThemeOpenPacket packet, class_2540 buf) {
        buf.method_10804(packet.themeId);
        buf.method_10788(packet.logoUrl, MAX_URL_LENGTH);
        buf.method_10788(packet.backgroundUrl, MAX_URL_LENGTH);
        buf.method_10788(packet.accentHex, MAX_HEX_LENGTH);
        buf.method_52964(packet.joinConfirmationEnabled);
        buf.method_10788(packet.message, MAX_MESSAGE_LENGTH);
    }

    public static AdminThemeOpenPacket decode(class_2540 buf) {
        // The two URLs are read in logo-then-background order, matching encode. Swapping them
        // would silently swap the two images.
        return new AdminThemeOpenPacket(
                buf.method_10816(),
                buf.method_10800(MAX_URL_LENGTH),
                buf.method_10800(MAX_URL_LENGTH),
                buf.method_10800(MAX_HEX_LENGTH),
                buf.readBoolean(),
                buf.method_10800(MAX_MESSAGE_LENGTH));
    }

    public static void handle(AdminThemeOpenPacket packet, CustomPayloadEvent.Context ctx) {
        // The screen opens only on the client, after the work is queued onto the main thread.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> AdminThemeScreen.open(
                        packet.themeId,
                        packet.logoUrl,
                        packet.backgroundUrl,
                        packet.accentHex,
                        packet.joinConfirmationEnabled,
                        packet.message)));
        ctx.setPacketHandled(true);
    }
}
