/*
 * Carries aurora settings and a status message to the client and opens AdminAuroraScreen with
 * them. encode writes the settings through AuroraSettings.write and then the message; decode reads
 * them in the same order. The screen code runs only on the client dist.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.aurora.AuroraSettings;
import com.lanlevan.twooutils.client.AdminAuroraScreen;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class AdminAuroraOpenPacket {
    /**
     * Message cap shared by encode and decode.
     */
    private static final int MAX_MESSAGE_LENGTH = 256;

    private final AuroraSettings settings;
    private final String message;

    public AdminAuroraOpenPacket(AuroraSettings settings, String message) {
        // The settings object is stored as given, not copied, so changes made to it before
        // encoding are what gets sent.
        this.settings = settings;
        this.message = message == null ? "" : message;
    }

    public static void encode(AdminAuroraOpenPacket packet, class_2540 buffer) {
        AuroraSettings.write(packet.settings, buffer);
		buffer.method_10788(packet.message, MAX_MESSAGE_LENGTH);
    }

    public static AdminAuroraOpenPacket decode(class_2540 buffer) {
        return new AdminAuroraOpenPacket(AuroraSettings.read(buffer), buffer.method_10800(MAX_MESSAGE_LENGTH));
    }

    public static void handle(AdminAuroraOpenPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> AdminAuroraScreen.open(packet.settings, packet.message)));
        context.setPacketHandled(true);
    }
}
