/*
 * Sends Skybox3DSettings to the client, where handle passes them to Skybox3DClientState.update on
 * the main thread. The wire format comes entirely from Skybox3DSettings.write and read, so any
 * format change is made there and not here.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.Skybox3DClientState;
import com.lanlevan.twooutils.skybox.Skybox3DSettings;

import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class Skybox3DSyncPacket {
    private final Skybox3DSettings settings;

    public Skybox3DSyncPacket(Skybox3DSettings settings) {
        this.settings = settings;
    }

    public static void encode(Skybox3DSyncPacket msg, net.minecraft.class_2540 buf) {
        Skybox3DSettings.write(msg.settings, buf);
    }

    public static Skybox3DSyncPacket decode(net.minecraft.class_2540 buf) {
        return new Skybox3DSyncPacket(Skybox3DSettings.read(buf));
    }

    public static void handle(Skybox3DSyncPacket msg, CustomPayloadEvent.Context ctx) {
        // On any dist other than the client, the update is skipped.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT, () -> () -> Skybox3DClientState.update(msg.settings)));
        ctx.setPacketHandled(true);
    }
}
