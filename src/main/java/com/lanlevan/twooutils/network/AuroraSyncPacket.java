/*
 * Sends AuroraSettings to the client. encode and decode hand serialization to AuroraSettings.write
 * and read, and handle passes the decoded settings to AuroraClientState.update on the main thread,
 * only on the client dist.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.aurora.AuroraSettings;
import com.lanlevan.twooutils.client.AuroraClientState;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class AuroraSyncPacket {
    private final AuroraSettings settings;

    public AuroraSyncPacket(AuroraSettings settings) {
        // The settings reference is stored as passed, with no null check here.
        this.settings = settings;
    }

    public static void encode(AuroraSyncPacket packet, class_2540 buffer) {
        AuroraSettings.write(packet.settings, buffer);
    }

    public static AuroraSyncPacket decode(class_2540 buffer) {
        return new AuroraSyncPacket(AuroraSettings.read(buffer));
    }

    public static void handle(AuroraSyncPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> AuroraClientState.update(packet.settings)));
        context.setPacketHandled(true);
    }
}
