/*
 * Tells the client what to do with a texture pack slot, by one of the integer action constants:
 * download only, apply cached, or clear. handle forwards slot, action, URL, SHA-1 text and size to
 * TexturePackClientManager.handle on the client. That call takes slot before action, while the
 * wire order is action then slot.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.TexturePackClientManager;

import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class TexturePackControlPacket {
    /**
     * Values for action; decode does not check the received number against them, so any other
     * integer is passed to the client manager as it is.
     */
    public static final int DOWNLOAD_ONLY = 0;
    public static final int APPLY_CACHED = 1;
    public static final int CLEAR = 2;
    private static final int MAX_URL_LENGTH = 2048;
    private static final int MAX_HASH_LENGTH = 40;

    private final int action;
    private final int slot;
    private final String url;
    private final String sha1;
    private final long sizeBytes;

    public TexturePackControlPacket(int action, int slot, String url, String sha1, long sizeBytes) {
        this.action = action;
        this.slot = slot;
        this.url = url == null ? "" : url;
        this.sha1 = sha1 == null ? "" : sha1;
        // A negative size is stored as 0, and because decode builds the packet through this
        // constructor, received sizes are never negative either.
        this.sizeBytes = Math.max(0L, sizeBytes);
    }

    public static void encode(TexturePackControlPacket msg, net.minecraft.class_2540 buf) {
        buf.method_10804(msg.action);
        buf.method_10804(msg.slot);
        buf.method_10788(msg.url, MAX_URL_LENGTH);
        buf.method_10788(msg.sha1, MAX_HASH_LENGTH);
        buf.method_10791(msg.sizeBytes);
    }

    public static TexturePackControlPacket decode(net.minecraft.class_2540 buf) {
        return new TexturePackControlPacket(
            buf.method_10816(),
            buf.method_10816(),
            buf.method_10800(MAX_URL_LENGTH),
            buf.method_10800(MAX_HASH_LENGTH),
            buf.method_10792()
        );
    }

    public static void handle(TexturePackControlPacket msg, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT,
            () -> () -> TexturePackClientManager.handle(msg.slot, msg.action, msg.url, msg.sha1, msg.sizeBytes)));
        ctx.setPacketHandled(true);
    }
}
