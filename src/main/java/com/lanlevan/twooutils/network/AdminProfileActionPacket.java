/*
 * Sends a profile action code and a profile name from the client to the server. The server hands
 * both to ServerProfileManager.handleAction, together with the sending player, on the main thread.
 * SAVE, APPLY and DELETE name the codes, but any int is encoded and passed through without a check
 * here.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.profiles.ServerProfileManager;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class AdminProfileActionPacket {
    public static final int SAVE = 0;
    public static final int APPLY = 1;
    public static final int DELETE = 2;
    private static final int MAX_NAME_LENGTH = 32;

    private final int action;
    private final String profileName;

    public AdminProfileActionPacket(int action, String profileName) {
        this.action = action;
        // A null name becomes an empty string, so encode always has a string to write.
        this.profileName = profileName == null ? "" : profileName;
    }

    public static void encode(AdminProfileActionPacket packet, class_2540 buf) {
        buf.method_10804(packet.action);
        buf.method_10788(packet.profileName, MAX_NAME_LENGTH);
    }

    public static AdminProfileActionPacket decode(class_2540 buf) {
        return new AdminProfileActionPacket(buf.method_10816(), buf.method_10800(MAX_NAME_LENGTH));
    }

    public static void handle(AdminProfileActionPacket packet, CustomPayloadEvent.Context ctx) {
        ctx.enqueueWork(() -> {
            // Without a sending player the action is dropped.
            class_3222 player = ctx.getSender();
            if (player != null) {
                ServerProfileManager.handleAction(player, packet.action, packet.profileName);
            }
        });
        ctx.setPacketHandled(true);
    }
}
