/*
 * Carries an admin's live-camera command from client to server as an action code and a target
 * player UUID. handle passes both to LiveCameraManager.handleAdminAction on the main thread when
 * the packet has a sending player.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.livecamera.LiveCameraManager;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public final class AdminLiveCameraActionPacket {
   /**
    * These codes are sent as the raw action int, so both sides must agree on the numbering.
    */
   public static final int TOGGLE_LIVE = 0;
   public static final int TOGGLE_CAMERA = 1;
   public static final int TOGGLE_BYPASS = 2;
   public static final int SELECT_CAMERA = 3;
   public static final int REFRESH = 4;
   private final int action;
   private final UUID targetId;

   public AdminLiveCameraActionPacket(int action, UUID targetId) {
      this.action = action;
      // A null target is replaced by a UUID built from two zero longs, so encode always has a UUID
      // to write.
      this.targetId = targetId == null ? new UUID(0L, 0L) : targetId;
   }

   public static void encode(AdminLiveCameraActionPacket packet, class_2540 buffer) {
      buffer.method_10804(packet.action);
      buffer.method_10797(packet.targetId);
   }

   public static AdminLiveCameraActionPacket decode(class_2540 buffer) {
      // Arguments are evaluated left to right, which keeps the action read before the UUID, as
      // encode wrote them.
      return new AdminLiveCameraActionPacket(buffer.method_10816(), buffer.method_10790());
   }

   /**
    * The sender check drops the packet when it arrives without a server-side player. The packet is
    * marked handled without waiting for the queued work.
    */
   public static void handle(AdminLiveCameraActionPacket packet, CustomPayloadEvent.Context context) {
      context.enqueueWork(() -> {
         class_3222 sender = context.getSender();
         if (sender != null) {
            LiveCameraManager.handleAdminAction(sender, packet.action, packet.targetId);
         }

      });
      context.setPacketHandled(true);
   }
}
