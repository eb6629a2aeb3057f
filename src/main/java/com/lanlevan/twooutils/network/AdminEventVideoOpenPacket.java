/*
 * Sends a snapshot of the event-video admin state from server to client so the admin screen can be
 * opened or refreshed. It carries the current name and URLs, five status flags, a message, a list
 * of saved presets and a per-player download status list. encode writes the lists as a count
 * followed by that many entries, capped at 40 presets and 120 players. decode reads them back in
 * the same order. handle then opens AdminEventVideoScreen on the client side only.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.AdminEventVideoScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class AdminEventVideoOpenPacket {
   private static final int MAX_NAME_LENGTH = 64;
   private static final int MAX_URL_LENGTH = 2048;
   private static final int MAX_STATUS_LENGTH = 96;
   private static final int MAX_MESSAGE_LENGTH = 128;
   /**
    * These caps apply when writing: encode sends at most this many presets and players, and the
    * extra entries are dropped.
    */
   private static final int MAX_PRESETS = 40;
   private static final int MAX_PLAYERS = 120;
   private final String currentName;
   private final String currentUrl;
   private final String currentAudioUrl;
   private final boolean playing;
   private final boolean preloading;
   private final boolean readyToPlay;
   private final boolean showDownloadNotice;
   private final boolean refreshOnly;
   private final String message;
   private final List<PlayTimeNetwork.EventVideoPresetEntry> presets;
   private final List<PlayTimeNetwork.EventVideoPlayerStatus> players;

   /**
    * List.copyOf throws on a null list or a null element, so callers must pass non-null lists with
    * non-null entries. The copies are unmodifiable, so later changes to the caller's lists do not
    * reach the packet.
    */
   public AdminEventVideoOpenPacket(String currentName, String currentUrl, String currentAudioUrl, boolean playing, boolean preloading, boolean readyToPlay, boolean showDownloadNotice, boolean refreshOnly, String message, List<PlayTimeNetwork.EventVideoPresetEntry> presets, List<PlayTimeNetwork.EventVideoPlayerStatus> players) {
      this.currentName = currentName == null ? "" : currentName;
      this.currentUrl = currentUrl == null ? "" : currentUrl;
      this.currentAudioUrl = currentAudioUrl == null ? "" : currentAudioUrl;
      this.playing = playing;
      this.preloading = preloading;
      this.readyToPlay = readyToPlay;
      this.showDownloadNotice = showDownloadNotice;
      this.refreshOnly = refreshOnly;
      this.message = message == null ? "" : message;
      this.presets = List.copyOf(presets);
      this.players = List.copyOf(players);
   }

   /**
    * The field order here is the wire format: three strings, five flags, the message, then the two
    * counted lists. decode must mirror it exactly.
    */
   public static void encode(AdminEventVideoOpenPacket packet, class_2540 buffer) {
      buffer.method_10788(packet.currentName, 64);
      buffer.method_10788(packet.currentUrl, 2048);
      buffer.method_10788(packet.currentAudioUrl, 2048);
      buffer.method_52964(packet.playing);
      buffer.method_52964(packet.preloading);
      buffer.method_52964(packet.readyToPlay);
      buffer.method_52964(packet.showDownloadNotice);
      buffer.method_52964(packet.refreshOnly);
      buffer.method_10788(packet.message, 128);
      // The count written is the capped one, so decode reads exactly as many preset entries as
      // follow. For example, with 50 presets the count is 40, presets 0 to 39 are written and the
      // last 10 are dropped.
      buffer.method_10804(Math.min(packet.presets.size(), 40));

      // Each preset is written as name, video URL and audio URL, using the same 64/2048/2048
      // limits that decode uses.
      for(int i = 0; i < packet.presets.size() && i < 40; ++i) {
         PlayTimeNetwork.EventVideoPresetEntry preset = packet.presets.get(i);
         buffer.method_10788(preset.name(), 64);
         buffer.method_10788(preset.url(), 2048);
         buffer.method_10788(preset.audioUrl(), 2048);
      }

      // Players are capped the same way: with 130 online, 120 is written and only the first 120
      // entries follow.
      buffer.method_10804(Math.min(packet.players.size(), 120));

      for(int i = 0; i < packet.players.size() && i < 120; ++i) {
         PlayTimeNetwork.EventVideoPlayerStatus player = packet.players.get(i);
         // Each player entry is laid out as UUID, name (up to 64), progress, ready flag and status
         // text (up to 96). decode reads these five in the same order.
         buffer.method_10797(player.playerId());
         buffer.method_10788(player.name(), 64);
         buffer.method_10804(player.progress());
         buffer.method_52964(player.ready());
         buffer.method_10788(player.status(), 96);
      }

   }

   public static AdminEventVideoOpenPacket decode(class_2540 buffer) {
      String currentName = buffer.method_10800(64);
      String currentUrl = buffer.method_10800(2048);
      String currentAudioUrl = buffer.method_10800(2048);
      boolean playing = buffer.readBoolean();
      boolean preloading = buffer.readBoolean();
      boolean readyToPlay = buffer.readBoolean();
      boolean showDownloadNotice = buffer.readBoolean();
      boolean refreshOnly = buffer.readBoolean();
      String message = buffer.method_10800(128);
      // The loop count comes straight from the buffer, which is why encode must write the capped
      // count rather than the list size.
      int presetCount = buffer.method_10816();
      List<PlayTimeNetwork.EventVideoPresetEntry> presets = new ArrayList();

      for(int i = 0; i < presetCount; ++i) {
         presets.add(new PlayTimeNetwork.EventVideoPresetEntry(buffer.method_10800(64), buffer.method_10800(2048), buffer.method_10800(2048)));
      }

      int playerCount = buffer.method_10816();
      List<PlayTimeNetwork.EventVideoPlayerStatus> players = new ArrayList();

      for(int i = 0; i < playerCount; ++i) {
         UUID playerId = buffer.method_10790();
         String name = buffer.method_10800(64);
         int progress = buffer.method_10816();
         boolean ready = buffer.readBoolean();
         String status = buffer.method_10800(96);
         players.add(new PlayTimeNetwork.EventVideoPlayerStatus(playerId, name, progress, ready, status));
      }

      // Passing the lists through the constructor copies them into unmodifiable lists before the
      // packet reaches handle.
      return new AdminEventVideoOpenPacket(currentName, currentUrl, currentAudioUrl, playing, preloading, readyToPlay, showDownloadNotice, refreshOnly, message, presets, players);
   }

   /**
    * DistExecutor runs the screen call only on the client. The nested supplier keeps the client
    * screen class from being referenced when this runs on a dedicated server.
    */
   public static void handle(AdminEventVideoOpenPacket packet, CustomPayloadEvent.Context context) {
      context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> AdminEventVideoScreen.open(packet.currentName, packet.currentUrl, packet.currentAudioUrl, packet.playing, packet.preloading, packet.readyToPlay, packet.showDownloadNotice, packet.refreshOnly, packet.message, packet.presets, packet.players)));
      context.setPacketHandled(true);
   }
}
