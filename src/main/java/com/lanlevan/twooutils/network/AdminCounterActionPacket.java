/*
 * Sends one integer action code for the admin counter panel. The handler, run through enqueueWork,
 * passes the code with the sending player to AdminPanelManager.handleCounterAction and does
 * nothing when the context has no sender.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.admin.AdminPanelManager;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class AdminCounterActionPacket {

    private final int action;

    public AdminCounterActionPacket(int action) {
        this.action = action;
    }

    public static void encode(AdminCounterActionPacket packet, class_2540 buffer) {
        buffer.method_10804(packet.action);
    }

    public static AdminCounterActionPacket decode(class_2540 buffer) {
        return new AdminCounterActionPacket(buffer.method_10816());
    }

    /**
     * The action value is forwarded unchecked, so interpreting or rejecting unknown codes is left
     * to handleCounterAction.
     */
    public static void handle(AdminCounterActionPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            class_3222 player = context.getSender();
            if (player != null) {
                AdminPanelManager.handleCounterAction(player, packet.action);
            }
        });
        context.setPacketHandled(true);
    }
}
