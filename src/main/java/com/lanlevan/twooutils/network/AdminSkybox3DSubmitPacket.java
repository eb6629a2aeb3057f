/*
 * Sends 3D skybox settings from the client to the server, where Skybox3DManager.handleSubmit
 * receives them with the sending player on the main thread. The wire form is only what
 * Skybox3DSettings.write emits, with no extra fields.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.skybox.Skybox3DManager;
import com.lanlevan.twooutils.skybox.Skybox3DSettings;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class AdminSkybox3DSubmitPacket {
    private final Skybox3DSettings settings;

    public AdminSkybox3DSubmitPacket(Skybox3DSettings settings) {
        this.settings = settings;
    }

    public static void encode(AdminSkybox3DSubmitPacket packet, class_2540 buf) {
        Skybox3DSettings.write(packet.settings, buf);
    }

    public static AdminSkybox3DSubmitPacket decode(class_2540 buf) {
        return new AdminSkybox3DSubmitPacket(Skybox3DSettings.read(buf));
    }

    public static void handle(AdminSkybox3DSubmitPacket packet, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> {
            class_3222 player = ctx.getSender();
            // The settings are dropped when there is no sending player.
            if (player != null) {
                Skybox3DManager.handleSubmit(player, packet.settings);
            }
        });
        ctx.setPacketHandled(true);
    }
}
