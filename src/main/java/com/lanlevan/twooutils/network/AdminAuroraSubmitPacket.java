/*
 * Sends edited aurora settings from a client to the server, serialised with AuroraSettings.write
 * and read back with AuroraSettings.read. handle queues AuroraManager.handleSubmit for the sending
 * player, and the packet-handled flag is set straight away.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.aurora.AuroraManager;
import com.lanlevan.twooutils.aurora.AuroraSettings;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class AdminAuroraSubmitPacket {
    private final AuroraSettings settings;

    public AdminAuroraSubmitPacket(AuroraSettings settings) {
        this.settings = settings;
    }

    public static void encode(AdminAuroraSubmitPacket packet, class_2540 buffer) {
        AuroraSettings.write(packet.settings, buffer);
    }

    public static AdminAuroraSubmitPacket decode(class_2540 buffer) {
        return new AdminAuroraSubmitPacket(AuroraSettings.read(buffer));
    }

    public static void handle(AdminAuroraSubmitPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            class_3222 player = context.getSender();
            // A packet with no sending player is dropped without calling the manager.
            if (player != null) AuroraManager.handleSubmit(player, packet.settings);
        });
        context.setPacketHandled(true);
    }
}
