/*
 * Sends a list of admin history lines from server to client and opens AdminHistoryScreen with
 * them. The wire form is a count followed by that many strings of at most 160 characters each.
 * decode rebuilds the list in that order before handle runs the screen call on the client.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.AdminHistoryScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class AdminHistoryOpenPacket {
   private static final int MAX_ENTRY_LENGTH = 160;
   private final List<String> entries;

   /**
    * The list is stored as given, and encode takes both its size and its contents from it.
    */
   public AdminHistoryOpenPacket(List<String> entries) {
      this.entries = entries;
   }

   /**
    * The count is the full list size with no cap. Every entry must fit the 160 limit that decode
    * also uses.
    */
   public static void encode(AdminHistoryOpenPacket packet, class_2540 buffer) {
      buffer.method_10804(packet.entries.size());

      for(String entry : packet.entries) {
         buffer.method_10788(entry, 160);
      }

   }

   /**
    * Entries are read in the order they were written, so the screen shows them in the sender's
    * order.
    */
   public static AdminHistoryOpenPacket decode(class_2540 buffer) {
      int size = buffer.method_10816();
      List<String> entries = new ArrayList();

      for(int i = 0; i < size; ++i) {
         entries.add(buffer.method_10800(160));
      }

      return new AdminHistoryOpenPacket(entries);
   }

   /**
    * The screen is opened through DistExecutor so that it runs only on the client, on the main
    * thread.
    */
   public static void handle(AdminHistoryOpenPacket packet, CustomPayloadEvent.Context context) {
      context.enqueueWork(() -> {
         DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> {
            return () -> {
               AdminHistoryScreen.open(packet.entries);
            };
         });
      });
      context.setPacketHandled(true);
   }
}
