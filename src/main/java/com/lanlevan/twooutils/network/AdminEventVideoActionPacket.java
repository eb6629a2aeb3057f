/*
 * Carries an admin's event-video command from client to server: an action code plus a name, a
 * video URL, an audio URL and a download-notice flag. encode and decode write and read these five
 * values in the same fixed order. On receipt, handle defers the work to the main thread and passes
 * the fields to EventVideoManager.handleAdminAction, but only when the packet has a sending
 * player.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.eventvideo.EventVideoManager;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class AdminEventVideoActionPacket {
   /**
    * These codes travel as the raw action int, so client and server builds must use the same
    * numbering.
    */
   public static final int SAVE_VIDEO = 0;
   public static final int PRELOAD_GLOBAL = 1;
   public static final int PLAY = 2;
   public static final int STOP = 3;
   public static final int SET_DOWNLOAD_NOTICE = 4;
   private static final int MAX_NAME_LENGTH = 64;
   private static final int MAX_URL_LENGTH = 2048;
   private final int action;
   private final String name;
   private final String url;
   private final String audioUrl;
   private final boolean showDownloadNotice;

   /**
    * Null strings become empty so that encode always has a string to write and the handler never
    * receives null text.
    */
   public AdminEventVideoActionPacket(int action, String name, String url, String audioUrl, boolean showDownloadNotice) {
      this.action = action;
      this.name = name == null ? "" : name;
      this.url = url == null ? "" : url;
      this.audioUrl = audioUrl == null ? "" : audioUrl;
      this.showDownloadNotice = showDownloadNotice;
   }

   /**
    * The name limit of 64 and the URL limits of 2048 match the constants above, and decode reads
    * with the same limits. Changing a limit or the order on only one side breaks decoding.
    */
   public static void encode(AdminEventVideoActionPacket packet, class_2540 buffer) {
      buffer.method_10804(packet.action);
      buffer.method_10788(packet.name, 64);
      buffer.method_10788(packet.url, 2048);
      buffer.method_10788(packet.audioUrl, 2048);
      buffer.method_52964(packet.showDownloadNotice);
   }

   public static AdminEventVideoActionPacket decode(class_2540 buffer) {
      // Java evaluates arguments left to right, so these reads happen in encode's order and land
      // in the matching constructor parameters.
      return new AdminEventVideoActionPacket(buffer.method_10816(), buffer.method_10800(64), buffer.method_10800(2048), buffer.method_10800(2048), buffer.readBoolean());
   }

   /**
    * getSender is only non-null for packets received on the server, so a copy arriving at a client
    * is ignored. The packet is marked handled right away and does not wait for the queued work.
    */
   public static void handle(AdminEventVideoActionPacket packet, CustomPayloadEvent.Context context) {
      context.enqueueWork(() -> {
         class_3222 player = context.getSender();
         if (player != null) {
            EventVideoManager.handleAdminAction(player, packet.action, packet.name, packet.url, packet.audioUrl, packet.showDownloadNotice);
         }
      });
      context.setPacketHandled(true);
   }
}
