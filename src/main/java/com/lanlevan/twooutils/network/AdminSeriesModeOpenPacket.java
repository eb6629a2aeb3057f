/*
 * Carries the series mode settings and a message to the client, where they open the series mode
 * screen. The settings are the enabled flag, the two block flags and the blocked terms text. The
 * three booleans are written in a fixed order and decode reads them back in that same order, so
 * reordering either side silently swaps the flags. The constructor turns null strings into empty
 * strings.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.AdminSeriesModeScreen;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class AdminSeriesModeOpenPacket {
    /**
     * The terms text allows up to 512 characters. AdminSeriesModeSubmitPacket uses the same limit
     * for the return trip.
     */
    private static final int MAX_TERMS_LENGTH = 512;
    private static final int MAX_MESSAGE_LENGTH = 128;

    private final boolean enabled;
    private final boolean blockCoordinates;
    private final boolean blockCommands;
    private final String blockedTerms;
    private final String message;

    public AdminSeriesModeOpenPacket(boolean enabled, boolean blockCoordinates, boolean blockCommands, String blockedTerms, String message) {
        this.enabled = enabled;
        this.blockCoordinates = blockCoordinates;
        this.blockCommands = blockCommands;
        this.blockedTerms = blockedTerms == null ? "" : blockedTerms;
        this.message = message == null ? "" : message;
    }

    public static void encode(AdminSeriesModeOpenPacket packet, class_2540 buf) {
        buf.method_52964(packet.enabled);
        buf.method_52964(packet.blockCoordinates);
        buf.method_52964(packet.blockCommands);
        buf.method_10788(packet.blockedTerms, MAX_TERMS_LENGTH);
        buf.method_10788(packet.message, MAX_MESSAGE_LENGTH);
    }

    public static AdminSeriesModeOpenPacket decode(class_2540 buf) {
        // The argument order follows the write order in encode: enabled, coordinates, commands,
        // terms, message.
        return new AdminSeriesModeOpenPacket(
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.method_10800(MAX_TERMS_LENGTH),
                buf.method_10800(MAX_MESSAGE_LENGTH));
    }

    public static void handle(AdminSeriesModeOpenPacket packet, CustomPayloadEvent.Context ctx) {
        // The screen opens only on the client, after the work is queued onto the main thread.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> AdminSeriesModeScreen.open(
                        packet.enabled, packet.blockCoordinates, packet.blockCommands, packet.blockedTerms, packet.message)));
        ctx.setPacketHandled(true);
    }
}
