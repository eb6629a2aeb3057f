/*
 * Carries the play-time HUD state from the server to the client: a visibility flag, a paused flag,
 * the remaining ticks and two integer HUD settings. handle forwards them to
 * PlayTimeHudOverlay.handleSync on the client's main thread, and only when running on the client
 * dist.
 */
package com.lanlevan.twooutils.network;

import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class PlayTimeSyncPacket {
    private final boolean visible;
    private final boolean paused;
    private final long remainingTicks;
    private final int hudPosition;
    private final int hudTheme;

    public PlayTimeSyncPacket(boolean visible, boolean paused, long remainingTicks, int hudPosition, int hudTheme) {
        this.visible = visible;
        this.paused = paused;
        this.remainingTicks = remainingTicks;
        this.hudPosition = hudPosition;
        this.hudTheme = hudTheme;
    }

    public static void encode(PlayTimeSyncPacket msg, net.minecraft.class_2540 buf) {
        buf.method_52964(msg.visible);
        buf.method_52964(msg.paused);
        buf.method_52974(msg.remainingTicks);
        buf.method_10804(msg.hudPosition);
        buf.method_10804(msg.hudTheme);
    }

    public static PlayTimeSyncPacket decode(net.minecraft.class_2540 buf) {
        // Arguments are evaluated left to right, so the reads follow encode's write order: the two
        // booleans, the long, then position and theme.
        return new PlayTimeSyncPacket(buf.readBoolean(), buf.readBoolean(), buf.readLong(), buf.method_10816(), buf.method_10816());
    }

    public static void handle(PlayTimeSyncPacket msg, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT, () -> () -> com.lanlevan.twooutils.client.PlayTimeHudOverlay.handleSync(msg.visible, msg.paused, msg.remainingTicks, msg.hudPosition, msg.hudTheme)));
        ctx.setPacketHandled(true);
    }
}
