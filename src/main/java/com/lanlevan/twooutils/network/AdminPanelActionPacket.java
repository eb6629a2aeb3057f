/*
 * Sends a single admin-panel action code from client to server. The code is written as one int. On
 * the server, handle gives it to AdminPanelManager.handleAction on the main thread, together with
 * the sending player.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.admin.AdminPanelManager;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class AdminPanelActionPacket {
   /**
    * Each constant is the exact int sent on the wire and handed unchanged to
    * AdminPanelManager.handleAction, so renumbering must happen on both sides at once. No constant
    * here has the value 9.
    */
   public static final int ACTION_TOGGLE_TIMER = 0;
   public static final int ACTION_RESET_SELF = 1;
   public static final int ACTION_RESET_ALL = 2;
   public static final int ACTION_TEST_SELF = 3;
   public static final int ACTION_SHOW_HUD = 4;
   public static final int ACTION_HIDE_HUD = 5;
   public static final int ACTION_OPEN_PLAYERS = 6;
   public static final int ACTION_OPEN_WELCOME = 7;
   public static final int ACTION_OPEN_HISTORY = 8;
   public static final int ACTION_PRESET_NORMAL = 10;
   public static final int ACTION_PRESET_EVENTO = 11;
   public static final int ACTION_PRESET_RELAX = 12;
   public static final int ACTION_PRESET_TRYHARD = 13;
   public static final int ACTION_HUD_POSITION_CENTER = 14;
   public static final int ACTION_HUD_POSITION_LEFT = 15;
   public static final int ACTION_HUD_POSITION_RIGHT = 16;
   public static final int ACTION_HUD_THEME_DARK = 17;
   public static final int ACTION_HUD_THEME_BLUE = 18;
   public static final int ACTION_HUD_THEME_GOLD = 19;
   public static final int ACTION_OPEN_MAIN = 20;
   public static final int ACTION_OPEN_BROADCAST_HISTORY = 21;
   public static final int ACTION_OPEN_CHAT_UTILS = 22;
   public static final int ACTION_OPEN_COUNTER = 23;
   public static final int ACTION_OPEN_EVENT_SCREEN = 24;
   public static final int ACTION_OPEN_EVENT_AUDIO = 25;
   public static final int ACTION_OPEN_VOTES = 26;
   public static final int ACTION_OPEN_PROFILES = 27;
   public static final int ACTION_OPEN_EVENT_VIDEO = 28;
   public static final int ACTION_OPEN_TEXTUREPACK = 29;
   public static final int ACTION_OPEN_CINEMATIC_DIRECTOR = 30;
   public static final int ACTION_OPEN_SERIES_MODE = 31;
   public static final int ACTION_OPEN_THEME = 32;
   public static final int ACTION_OPEN_SKYBOX_3D = 33;
   public static final int ACTION_OPEN_LIVE_CAMERA = 34;
   public static final int ACTION_OPEN_AURORA = 35;
   public static final int ACTION_OPEN_ANTI_PVP = 36;
   public static final int ACTION_TOGGLE_COUNTER_SYSTEM = 37;
   /**
    * Only this int is serialized. The meaning of a value lies entirely in the receiving manager.
    */
   private final int action;

   public AdminPanelActionPacket(int action) {
      this.action = action;
   }

   /**
    * The payload is just the action, and decode reads it back with the matching call.
    */
   public static void encode(AdminPanelActionPacket packet, class_2540 buffer) {
      buffer.method_10804(packet.action);
   }

   public static AdminPanelActionPacket decode(class_2540 buffer) {
      return new AdminPanelActionPacket(buffer.method_10816());
   }

   /**
    * A null sender means the packet did not come from a server-side player, so it is ignored. The
    * packet is marked handled immediately.
    */
   public static void handle(AdminPanelActionPacket packet, CustomPayloadEvent.Context context) {
      context.enqueueWork(() -> {
         class_3222 player = context.getSender();
         if (player != null) {
            AdminPanelManager.handleAction(player, packet.action);
         }

      });
      context.setPacketHandled(true);
   }
}
