/*
 * Delivers a theme to the client: a theme id, logo and background URLs, an accent hex string and a
 * join-confirmation flag. handle passes all five to ThemeAssetClientManager.receiveTheme on the
 * client's main thread.
 */
package com.lanlevan.twooutils.network;

import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class ThemeSyncPacket {
    /**
     * encode and decode use the same limits, so a string is read back under the limit it was
     * written with: 2048 for both URLs and 16 for the accent.
     */
    private static final int MAX_URL_LENGTH = 2048;
    private static final int MAX_HEX_LENGTH = 16;

    private final int themeId;
    private final String logoUrl;
    private final String backgroundUrl;
    private final String accentHex;
    private final boolean joinConfirmationEnabled;

    public ThemeSyncPacket(int themeId, String logoUrl, String backgroundUrl, String accentHex, boolean joinConfirmationEnabled) {
        this.themeId = themeId;
        // Null strings become empty, so encode always has text to write.
        this.logoUrl = logoUrl == null ? "" : logoUrl;
        this.backgroundUrl = backgroundUrl == null ? "" : backgroundUrl;
        this.accentHex = accentHex == null ? "" : accentHex;
        this.joinConfirmationEnabled = joinConfirmationEnabled;
    }

    public static void encode(ThemeSyncPacket msg, net.minecraft.class_2540 buf) {
        buf.method_10804(msg.themeId);
        buf.method_10788(msg.logoUrl, MAX_URL_LENGTH);
        buf.method_10788(msg.backgroundUrl, MAX_URL_LENGTH);
        buf.method_10788(msg.accentHex, MAX_HEX_LENGTH);
        buf.method_52964(msg.joinConfirmationEnabled);
    }

    public static ThemeSyncPacket decode(net.minecraft.class_2540 buf) {
        // Reads run left to right in encode's order: id, logo URL, background URL, accent, flag.
        // Swapping the two URL reads would silently swap logo and background.
        return new ThemeSyncPacket(
            buf.method_10816(),
            buf.method_10800(MAX_URL_LENGTH),
            buf.method_10800(MAX_URL_LENGTH),
            buf.method_10800(MAX_HEX_LENGTH),
            buf.readBoolean()
        );
    }

    public static void handle(ThemeSyncPacket msg, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT, () -> () -> com.lanlevan.twooutils.client.ThemeAssetClientManager.receiveTheme(msg.themeId, msg.logoUrl, msg.backgroundUrl, msg.accentHex, msg.joinConfirmationEnabled)));
        ctx.setPacketHandled(true);
    }
}
