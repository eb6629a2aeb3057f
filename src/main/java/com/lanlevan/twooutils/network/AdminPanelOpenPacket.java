/*
 * Sends the admin panel state from server to client: timer and HUD flags, remaining and limit tick
 * counts, the online player count, HUD position and theme codes, license details, a module-policy
 * string and a message. encode and decode handle all fifteen values in one fixed order, which is
 * also the constructor's parameter order. handle opens AdminPanelScreen with them on the client
 * only.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.AdminPanelScreen;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class AdminPanelOpenPacket {
   private static final int MAX_MESSAGE_LENGTH = 128;
   private static final int MAX_LICENSE_LABEL_LENGTH = 48;
   /**
    * Module policy text is limited to 4096 characters on both write and read.
    */
   private static final int MAX_MODULE_POLICY_LENGTH = 4096;
   private final boolean timerSystemEnabled;
   private final boolean timerEnabled;
   private final boolean hudHidden;
   private final boolean forcedVisible;
   private final long remainingTicks;
   private final long timeLimitTicks;
   private final int onlinePlayers;
   private final int hudPosition;
   private final int hudTheme;
   private final boolean licenseActive;
   private final boolean modulePolicyAvailable;
   private final boolean passiveRefresh;
   private final String licenseLabel;
   private final String modulePolicy;
   private final String message;

   /**
    * licenseLabel and modulePolicy become empty strings when null. The other fields are stored as
    * given.
    */
   public AdminPanelOpenPacket(boolean timerSystemEnabled, boolean timerEnabled, boolean hudHidden, boolean forcedVisible, long remainingTicks, long timeLimitTicks, int onlinePlayers, int hudPosition, int hudTheme, String licenseLabel, boolean licenseActive, boolean modulePolicyAvailable, boolean passiveRefresh, String modulePolicy, String message) {
      this.timerSystemEnabled = timerSystemEnabled;
      this.timerEnabled = timerEnabled;
      this.hudHidden = hudHidden;
      this.forcedVisible = forcedVisible;
      this.remainingTicks = remainingTicks;
      this.timeLimitTicks = timeLimitTicks;
      this.onlinePlayers = onlinePlayers;
      this.hudPosition = hudPosition;
      this.hudTheme = hudTheme;
      this.licenseActive = licenseActive;
      this.modulePolicyAvailable = modulePolicyAvailable;
      this.passiveRefresh = passiveRefresh;
      this.licenseLabel = licenseLabel == null ? "" : licenseLabel;
      this.modulePolicy = modulePolicy == null ? "" : modulePolicy;
      this.message = message;
   }

   /**
    * The write order follows the constructor's parameter order (four flags, two tick longs, player
    * count, position, theme, label, three flags, policy, message), which lets decode be a single
    * constructor call.
    */
   public static void encode(AdminPanelOpenPacket packet, class_2540 buffer) {
      buffer.method_52964(packet.timerSystemEnabled);
      buffer.method_52964(packet.timerEnabled);
      buffer.method_52964(packet.hudHidden);
      buffer.method_52964(packet.forcedVisible);
      buffer.method_52974(packet.remainingTicks);
      buffer.method_52974(packet.timeLimitTicks);
      buffer.method_53002(packet.onlinePlayers);
      buffer.method_10804(packet.hudPosition);
      buffer.method_10804(packet.hudTheme);
      buffer.method_10788(packet.licenseLabel, 48);
      buffer.method_52964(packet.licenseActive);
      buffer.method_52964(packet.modulePolicyAvailable);
      buffer.method_52964(packet.passiveRefresh);
      buffer.method_10788(packet.modulePolicy, 4096);
      buffer.method_10788(packet.message, 128);
   }

   public static AdminPanelOpenPacket decode(class_2540 buffer) {
      // Java evaluates these arguments left to right, so each read consumes the field encode wrote
      // at that position. Reordering either the writes or the parameters shifts every later value.
      return new AdminPanelOpenPacket(buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(), buffer.readLong(), buffer.readLong(), buffer.readInt(), buffer.method_10816(), buffer.method_10816(), buffer.method_10800(48), buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(), buffer.method_10800(4096), buffer.method_10800(128));
   }

   /**
    * DistExecutor restricts the screen call to the client, and the work is queued to run on the
    * main thread.
    */
   public static void handle(AdminPanelOpenPacket packet, CustomPayloadEvent.Context context) {
      context.enqueueWork(() -> {
         DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> {
            return () -> {
               AdminPanelScreen.open(packet.timerSystemEnabled, packet.timerEnabled, packet.hudHidden, packet.forcedVisible, packet.remainingTicks, packet.timeLimitTicks, packet.onlinePlayers, packet.hudPosition, packet.hudTheme, packet.licenseLabel, packet.licenseActive, packet.modulePolicyAvailable, packet.passiveRefresh, packet.modulePolicy, packet.message);
            };
         });
      });
      context.setPacketHandled(true);
   }
}
