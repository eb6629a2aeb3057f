/*
 * Client-to-server packet that carries a license string of up to 64 characters. handle passes it
 * with the sending player to LicenseManager.submitLicense on the server's main thread.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.license.LicenseManager;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class LicenseSubmitPacket {
    /**
     * The same 64-character cap bounds the string when writing and when reading.
     */
    private static final int MAX_LICENSE_LENGTH = 64;
    private final String license;

    public LicenseSubmitPacket(String license) {
        this.license = license;
    }

    public static void encode(LicenseSubmitPacket message, class_2540 buffer) {
        buffer.method_10788(message.license, MAX_LICENSE_LENGTH);
    }

    public static LicenseSubmitPacket decode(class_2540 buffer) {
        return new LicenseSubmitPacket(buffer.method_10800(MAX_LICENSE_LENGTH));
    }

    public static void handle(LicenseSubmitPacket message, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            class_3222 player = context.getSender();
            // A submission without a sending player is ignored, so LicenseManager is always given
            // a player.
            if (player != null) {
                LicenseManager.submitLicense(player, message.license);
            }
        });
        context.setPacketHandled(true);
    }
}
