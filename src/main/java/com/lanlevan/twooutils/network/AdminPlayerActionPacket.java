/*
 * Carries a moderation request from client to server: the target player's UUID, an action code and
 * a reason text of up to 256 characters. handle passes the sender, target, action and reason to
 * AdminPanelManager.handlePlayerAction on the main thread.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.admin.AdminPanelManager;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class AdminPlayerActionPacket {
   private static final int MAX_REASON_LENGTH = 256;
   /**
    * These codes are sent as the raw action int and read back unchanged.
    */
   public static final int WARN = 0;
   public static final int KICK = 1;
   public static final int BAN = 2;
   public static final int OPEN_INVENTORY = 3;
   public static final int OPEN_ENDER_CHEST = 4;
   private final UUID playerId;
   private final int action;
   private final String reason;

   /**
    * A null reason becomes an empty string. The target UUID is stored as given.
    */
   public AdminPlayerActionPacket(UUID playerId, int action, String reason) {
      this.playerId = playerId;
      this.action = action;
      this.reason = reason == null ? "" : reason;
   }

   /**
    * The order is UUID, action, reason, and decode reads them in the same order with the same 256
    * limit.
    */
   public static void encode(AdminPlayerActionPacket packet, class_2540 buffer) {
      buffer.method_10797(packet.playerId);
      buffer.method_10804(packet.action);
      buffer.method_10788(packet.reason, 256);
   }

   public static AdminPlayerActionPacket decode(class_2540 buffer) {
      // Left-to-right argument evaluation keeps the reads in encode's order.
      return new AdminPlayerActionPacket(buffer.method_10790(), buffer.method_10816(), buffer.method_10800(256));
   }

   /**
    * Packets without a server-side sender are dropped. The packet is marked handled before the
    * queued work runs.
    */
   public static void handle(AdminPlayerActionPacket packet, CustomPayloadEvent.Context context) {
      context.enqueueWork(() -> {
         class_3222 player = context.getSender();
         if (player != null) {
            AdminPanelManager.handlePlayerAction(player, packet.playerId, packet.action, packet.reason);
         }

      });
      context.setPacketHandled(true);
   }
}
