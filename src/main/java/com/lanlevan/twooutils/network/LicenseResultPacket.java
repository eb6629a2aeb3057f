/*
 * Server-to-client answer to a license submission: a validity flag, a code and a message. decode
 * reads them in write order, and handle passes them to AdminLicenseActivationScreen.handleResult
 * on the client's main thread.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.AdminLicenseActivationScreen;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class LicenseResultPacket {
    /**
     * The message is capped at 128 characters and the code at 48, with the same limits used when
     * writing and when reading.
     */
    private static final int MAX_MESSAGE_LENGTH = 128;
    private static final int MAX_CODE_LENGTH = 48;

    private final boolean valid;
    private final String code;
    private final String message;

    public LicenseResultPacket(boolean valid, String code, String message) {
        this.valid = valid;
        // Null strings become empty strings, so encode always has text to write.
        this.code = code == null ? "" : code;
        this.message = message == null ? "" : message;
    }

    public static void encode(LicenseResultPacket message, class_2540 buffer) {
        buffer.method_52964(message.valid);
        buffer.method_10788(message.code, MAX_CODE_LENGTH);
        buffer.method_10788(message.message, MAX_MESSAGE_LENGTH);
    }

    public static LicenseResultPacket decode(class_2540 buffer) {
        return new LicenseResultPacket(buffer.readBoolean(), buffer.method_10800(MAX_CODE_LENGTH), buffer.method_10800(MAX_MESSAGE_LENGTH));
    }

    public static void handle(LicenseResultPacket message, CustomPayloadEvent.Context context) {
        // Runs only on the client distribution. The packet is marked handled before the queued
        // work runs.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> AdminLicenseActivationScreen.handleResult(message.valid, message.code, message.message)));
        context.setPacketHandled(true);
    }
}
