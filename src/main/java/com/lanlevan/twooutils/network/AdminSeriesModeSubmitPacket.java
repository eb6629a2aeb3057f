/*
 * Sends edited series mode settings from the client to the server. There
 * SeriesModeManager.handleSubmit receives them with the sending player, on the main thread. The
 * wire layout is the open packet's without the trailing message: three booleans, then the terms
 * text.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.series.SeriesModeManager;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class AdminSeriesModeSubmitPacket {
    /**
     * This is the same 512 cap as in AdminSeriesModeOpenPacket, so terms loaded into the screen
     * can be submitted back at full length.
     */
    private static final int MAX_TERMS_LENGTH = 512;

    private final boolean enabled;
    private final boolean blockCoordinates;
    private final boolean blockCommands;
    private final String blockedTerms;

    public AdminSeriesModeSubmitPacket(boolean enabled, boolean blockCoordinates, boolean blockCommands, String blockedTerms) {
        this.enabled = enabled;
        this.blockCoordinates = blockCoordinates;
        this.blockCommands = blockCommands;
        this.blockedTerms = blockedTerms == null ? "" : blockedTerms;
    }

    public static void encode(AdminSeriesModeSubmitPacket packet, class_2540 buf) {
        buf.method_52964(packet.enabled);
        buf.method_52964(packet.blockCoordinates);
        buf.method_52964(packet.blockCommands);
        buf.method_10788(packet.blockedTerms, MAX_TERMS_LENGTH);
    }

    public static AdminSeriesModeSubmitPacket decode(class_2540 buf) {
        // The booleans are read in the order encode wrote them: enabled, coordinates, commands.
        return new AdminSeriesModeSubmitPacket(
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.method_10800(MAX_TERMS_LENGTH));
    }

    public static void handle(AdminSeriesModeSubmitPacket packet, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> {
            class_3222 player = ctx.getSender();
            // With no sending player there is no update.
            if (player != null) {
                SeriesModeManager.handleSubmit(player, packet.enabled, packet.blockCoordinates, packet.blockCommands, packet.blockedTerms);
            }
        });
        ctx.setPacketHandled(true);
    }
}
