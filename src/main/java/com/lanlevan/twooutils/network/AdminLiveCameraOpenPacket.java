/*
 * Sends the live-camera admin state from server to client: a live flag, the active camera's UUID
 * and name, a capped list of player entries and a message. Entry layout is shared through
 * writeEntry and readEntry, so it is defined in one place for both directions. handle opens
 * AdminLiveCameraScreen on the client only.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.AdminLiveCameraScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public final class AdminLiveCameraOpenPacket {
   /**
    * encode caps the list at this size and decode clamps its count to it, so no more than 500
    * entries are ever written or read.
    */
   private static final int MAX_PLAYERS = 500;
   private static final int MAX_NAME = 64;
   private static final int MAX_MESSAGE = 160;
   private final boolean live;
   private final UUID activeCamera;
   private final String activeCameraName;
   private final List<PlayTimeNetwork.LiveCameraPlayerEntry> players;
   private final String message;

   /**
    * The players list and its elements must be non-null because List.copyOf rejects nulls. Null
    * camera values are replaced so that encode always has values to write.
    */
   public AdminLiveCameraOpenPacket(boolean live, UUID activeCamera, String activeCameraName, List<PlayTimeNetwork.LiveCameraPlayerEntry> players, String message) {
      this.live = live;
      this.activeCamera = activeCamera == null ? new UUID(0L, 0L) : activeCamera;
      this.activeCameraName = activeCameraName == null ? "" : activeCameraName;
      this.players = List.copyOf(players);
      this.message = message == null ? "" : message;
   }

   public static void encode(AdminLiveCameraOpenPacket packet, class_2540 buffer) {
      buffer.method_52964(packet.live);
      buffer.method_10797(packet.activeCamera);
      buffer.method_10788(packet.activeCameraName, 64);
      // With 600 players, size is 500 and only the first 500 entries are written after the count.
      int size = Math.min(500, packet.players.size());
      buffer.method_10804(size);

      for(int i = 0; i < size; ++i) {
         writeEntry(buffer, packet.players.get(i));
      }

      // The message comes last, after the entries, so decode must read it only after the player
      // loop.
      buffer.method_10788(packet.message, 160);
   }

   public static AdminLiveCameraOpenPacket decode(class_2540 buffer) {
      boolean live = buffer.readBoolean();
      UUID activeCamera = buffer.method_10790();
      String activeName = buffer.method_10800(64);
      // The count is clamped to the range 0 to 500. A negative value reads no entries, and a value
      // of 700 would read 500.
      int size = Math.max(0, Math.min(500, buffer.method_10816()));
      List<PlayTimeNetwork.LiveCameraPlayerEntry> players = new ArrayList(size);

      for(int i = 0; i < size; ++i) {
         players.add(readEntry(buffer));
      }

      // The message read here is the final field, which matches its position in encode.
      return new AdminLiveCameraOpenPacket(live, activeCamera, activeName, players, buffer.method_10800(160));
   }

   public static void handle(AdminLiveCameraOpenPacket packet, CustomPayloadEvent.Context context) {
      context.enqueueWork(() -> {
         DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> {
            return () -> {
               AdminLiveCameraScreen.open(packet.live, packet.activeCamera, packet.activeCameraName, packet.players, packet.message);
            };
         });
      });
      context.setPacketHandled(true);
   }

   /**
    * Entry layout: UUID, name (up to 64), three flags in the order cameraStaff, bypassed, onAir,
    * then gameMode (up to 24). readEntry must stay in step with this.
    */
   static void writeEntry(class_2540 buffer, PlayTimeNetwork.LiveCameraPlayerEntry entry) {
      buffer.method_10797(entry.playerId());
      buffer.method_10788(entry.name(), 64);
      buffer.method_52964(entry.cameraStaff());
      buffer.method_52964(entry.bypassed());
      buffer.method_52964(entry.onAir());
      buffer.method_10788(entry.gameMode(), 24);
   }

   static PlayTimeNetwork.LiveCameraPlayerEntry readEntry(class_2540 buffer) {
      // Left-to-right argument evaluation makes the three readBoolean calls fill cameraStaff,
      // bypassed and onAir in the order they were written.
      return new PlayTimeNetwork.LiveCameraPlayerEntry(buffer.method_10790(), buffer.method_10800(64), buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(), buffer.method_10800(24));
   }
}
