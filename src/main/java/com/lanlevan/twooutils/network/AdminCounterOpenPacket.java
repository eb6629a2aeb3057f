/*
 * Carries the counter panel's state and opens AdminCounterScreen with exactly those values on the
 * client. The state is the system, timer and HUD flags, the remaining and limit times in ticks,
 * the online player count, the HUD position and theme indices, and a message. No value is
 * range-checked here, and only a null message is replaced with an empty string. encode and decode
 * must match field for field.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.AdminCounterScreen;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class AdminCounterOpenPacket {

    private static final int MAX_MESSAGE_LENGTH = 128;

    private final boolean systemEnabled;
    private final boolean timerEnabled;
    private final boolean hudHidden;
    private final boolean forcedVisible;
    /**
     * Tick counts are longs and travel at fixed width, pairing with readLong in decode.
     */
    private final long remainingTicks;
    private final long timeLimitTicks;
    private final int onlinePlayers;
    private final int hudPosition;
    private final int hudTheme;
    private final String message;

    public AdminCounterOpenPacket(boolean systemEnabled,
                                  boolean timerEnabled,
                                  boolean hudHidden,
                                  boolean forcedVisible,
                                  long remainingTicks,
                                  long timeLimitTicks,
                                  int onlinePlayers,
                                  int hudPosition,
                                  int hudTheme,
                                  String message) {
        this.systemEnabled = systemEnabled;
        this.timerEnabled = timerEnabled;
        this.hudHidden = hudHidden;
        this.forcedVisible = forcedVisible;
        this.remainingTicks = remainingTicks;
        this.timeLimitTicks = timeLimitTicks;
        this.onlinePlayers = onlinePlayers;
        this.hudPosition = hudPosition;
        this.hudTheme = hudTheme;
        this.message = message == null ? "" : message;
    }

    /**
     * Writes in the order decode reads: four flags, two longs, the player count at fixed width
     * (pairing with readInt), then position, theme and the message capped at 128.
     */
    public static void encode(AdminCounterOpenPacket packet, class_2540 buffer) {
        buffer.method_52964(packet.systemEnabled);
        buffer.method_52964(packet.timerEnabled);
        buffer.method_52964(packet.hudHidden);
        buffer.method_52964(packet.forcedVisible);
        buffer.method_52974(packet.remainingTicks);
        buffer.method_52974(packet.timeLimitTicks);
        buffer.method_53002(packet.onlinePlayers);
        buffer.method_10804(packet.hudPosition);
        buffer.method_10804(packet.hudTheme);
        buffer.method_10788(packet.message, MAX_MESSAGE_LENGTH);
    }

    public static AdminCounterOpenPacket decode(class_2540 buffer) {
        // Java evaluates constructor arguments left to right, so the reads below happen in the
        // listed order, which must match encode.
        return new AdminCounterOpenPacket(
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readLong(),
                buffer.readLong(),
                buffer.readInt(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10800(MAX_MESSAGE_LENGTH)
        );
    }

    public static void handle(AdminCounterOpenPacket packet, CustomPayloadEvent.Context context) {
        // The nested supplier runs only on the client dist, on the thread enqueueWork hands it to.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                AdminCounterScreen.open(
                        packet.systemEnabled,
                        packet.timerEnabled,
                        packet.hudHidden,
                        packet.forcedVisible,
                        packet.remainingTicks,
                        packet.timeLimitTicks,
                        packet.onlinePlayers,
                        packet.hudPosition,
                        packet.hudTheme,
                        packet.message
                )
        ));
        // Set before the queued work has run.
        context.setPacketHandled(true);
    }
}
