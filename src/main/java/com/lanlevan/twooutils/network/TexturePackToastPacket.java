/*
 * Asks the client to show a texture pack toast for a given action, along with the pack size in
 * bytes. handle picks which toast to show on the client's main thread.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.TexturePackClientToast;

import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class TexturePackToastPacket {
    public static final int DOWNLOADING = 0;
    public static final int APPLYING = 1;
    public static final int FAILED = 2;

    private final int action;
    private final long sizeBytes;

    public TexturePackToastPacket(int action, long sizeBytes) {
        this.action = action;
        // A negative size becomes 0; decode builds the packet through this constructor, so
        // received sizes are clamped the same way.
        this.sizeBytes = Math.max(0L, sizeBytes);
    }

    public static void encode(TexturePackToastPacket msg, net.minecraft.class_2540 buf) {
        buf.method_10804(msg.action);
        buf.method_10791(msg.sizeBytes);
    }

    public static TexturePackToastPacket decode(net.minecraft.class_2540 buf) {
        return new TexturePackToastPacket(buf.method_10816(), buf.method_10792());
    }

    public static void handle(TexturePackToastPacket msg, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT,
            () -> () -> {
                if (msg.action == APPLYING) {
                    TexturePackClientToast.showApplying(msg.sizeBytes);
                } else if (msg.action == FAILED) {
                    TexturePackClientToast.showFailed(msg.sizeBytes);
                } else {
                    TexturePackClientToast.showDownloading(msg.sizeBytes);
                }
            }));
        ctx.setPacketHandled(true);
    }
}
