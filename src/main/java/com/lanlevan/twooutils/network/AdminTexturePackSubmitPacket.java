/*
 * Sends one texture pack command from the client to the server: an action code, a slot and a url
 * string. handle runs on the main thread and, for the sending player, picks a TexturePackManager
 * call based on the action. The slot is passed on unchecked here. The url field also carries the
 * boolean for the two toggle actions.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.texturepack.TexturePackManager;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class AdminTexturePackSubmitPacket {
    /**
     * handle tests DISABLE, SET_AUTO_DOWNLOAD, SET_AUTO_APPLY and APPLY_VERIFIED explicitly. Every
     * other value, DOWNLOAD_URL included, goes to the download branch.
     */
    public static final int DOWNLOAD_URL = 0;
    public static final int APPLY_VERIFIED = 1;
    public static final int DISABLE = 2;
    public static final int SET_AUTO_DOWNLOAD = 3;
    public static final int SET_AUTO_APPLY = 4;
    private static final int MAX_URL_LENGTH = 2048;

    private final int action;
    private final int slot;
    private final String url;

    public AdminTexturePackSubmitPacket(int action, int slot, String url) {
        this.action = action;
        this.slot = slot;
        // A null url becomes an empty string, so encode always writes a string.
        this.url = url == null ? "" : url;
    }

    public static void encode(AdminTexturePackSubmitPacket packet, class_2540 buf) {
        buf.method_10804(packet.action);
        buf.method_10804(packet.slot);
        buf.method_10788(packet.url, MAX_URL_LENGTH);
    }

    public static AdminTexturePackSubmitPacket decode(class_2540 buf) {
        return new AdminTexturePackSubmitPacket(
                buf.method_10816(), buf.method_10816(), buf.method_10800(MAX_URL_LENGTH));
    }

    public static void handle(AdminTexturePackSubmitPacket packet, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> {
            class_3222 player = ctx.getSender();
            // Nothing happens when there is no sending player.
            if (player == null) {
                return;
            }
            // For the auto-download/auto-apply toggles the url field carries "true" or "false".
            if (packet.action == DISABLE) {
                TexturePackManager.disable(player, packet.slot);
            } else if (packet.action == SET_AUTO_DOWNLOAD) {
                // Boolean.parseBoolean gives true only for the text "true", ignoring case. Any
                // other text gives false.
                TexturePackManager.setAutoDownload(
                        player, packet.slot, Boolean.parseBoolean(packet.url));
            } else if (packet.action == SET_AUTO_APPLY) {
                TexturePackManager.setAutoApply(
                        player, packet.slot, Boolean.parseBoolean(packet.url));
            } else if (packet.action == APPLY_VERIFIED) {
                TexturePackManager.applyVerifiedPack(player, packet.slot);
            } else {
                // An unknown action such as 7 also lands here and is treated as a download of
                // packet.url.
                TexturePackManager.downloadFromUrl(player, packet.slot, packet.url);
            }
        });
        ctx.setPacketHandled(true);
    }
}
