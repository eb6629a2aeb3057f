/*
 * Carries Skybox3DSettings and a message to the client, where they open the 3D skybox screen. The
 * settings' own write and read methods define their part of the layout, and the message always
 * follows it. Skybox3DSettings.read must therefore consume exactly what write produced, or the
 * message is read from the wrong position.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.AdminSkybox3DScreen;
import com.lanlevan.twooutils.skybox.Skybox3DSettings;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class AdminSkybox3DOpenPacket {
    private static final int MAX_MESSAGE_LENGTH = 160;

    private final Skybox3DSettings settings;
    private final String message;

    public AdminSkybox3DOpenPacket(Skybox3DSettings settings, String message) {
        // The settings are stored as given, with no empty substitute, unlike the message.
        this.settings = settings;
        this.message = message == null ? "" : message;
    }

    public static void encode(AdminSkybox3DOpenPacket packet, class_2540 buf) {
        Skybox3DSettings.write(packet.settings, buf);
        buf.method_10788(packet.message, MAX_MESSAGE_LENGTH);
    }

    public static AdminSkybox3DOpenPacket decode(class_2540 buf) {
        return new AdminSkybox3DOpenPacket(Skybox3DSettings.read(buf), buf.method_10800(MAX_MESSAGE_LENGTH));
    }

    public static void handle(AdminSkybox3DOpenPacket packet, CustomPayloadEvent.Context ctx) {
        // The screen opens only on the client, after the work is queued onto the main thread.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> AdminSkybox3DScreen.open(packet.settings, packet.message)));
        ctx.setPacketHandled(true);
    }
}
