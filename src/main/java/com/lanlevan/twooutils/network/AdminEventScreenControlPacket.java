/*
 * Sends an admin event-screen control, an action code and a target player UUID. The handler passes
 * these with the sending player to EventScreenManager.handleControl and does nothing when the
 * context has no sender.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.eventscreen.EventScreenManager;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class AdminEventScreenControlPacket {

    /**
     * Action codes are sent as the first field, and handleControl receives them as raw ints.
     */
    public static final int ACTION_TOGGLE_COUNT_BYPASS = 4;

    private final int action;
    private final UUID playerId;

    public AdminEventScreenControlPacket(int action, UUID playerId) {
        this.action = action;
        // A null playerId becomes new UUID(0, 0) so encode always has a UUID to write, and decode
        // then yields that value, not null.
        this.playerId = playerId == null ? new UUID(0, 0) : playerId;
    }

    public static void encode(AdminEventScreenControlPacket packet, class_2540 buffer) {
        buffer.method_10804(packet.action);
        buffer.method_10797(packet.playerId);
    }

    public static AdminEventScreenControlPacket decode(class_2540 buffer) {
        return new AdminEventScreenControlPacket(buffer.method_10816(), buffer.method_10790());
    }

    public static void handle(AdminEventScreenControlPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            class_3222 player = context.getSender();
            if (player != null) {
                EventScreenManager.handleControl(player, packet.action, packet.playerId);
            }
        });
        context.setPacketHandled(true);
    }
}
