/*
 * Connects the saved event screen settings to players on a Forge server. update and handleControl
 * first pass hasAdminAccess, change EventScreenData, push the new state to every online player,
 * log the change and reopen the admin editor with a status message. Event handlers push state when
 * a player logs in, every 20 ticks while the screen is active, and as a forced inactive state when
 * the server stops. While the screen is active and the module is enabled, server players are
 * shielded from attack and hurt events. ticksUntilSync is the only mutable static state and is
 * shared by the tick and stopping handlers.
 */
package com.lanlevan.twooutils.eventscreen;

import com.lanlevan.twooutils.admin.AdminHistoryData;
import com.lanlevan.twooutils.license.LicenseManager;
import com.lanlevan.twooutils.network.PlayTimeNetwork;
import com.lanlevan.twooutils.util.ForgeEventCompat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "twoutilsmod")
public class EventScreenManager {

  private static final String EVENT_SCREEN = "event_screen";

  /**
   * Counts post-phase server ticks down to the next periodic sync; it is reset to 20 when it
   * reaches zero and again on server stop.
   */
  private static int ticksUntilSync = 20;

  private EventScreenManager() {}

  /**
   * Only reads data: it sends the admin the current settings, a case-insensitively sorted list of
   * online players and a status line. The bottom logo URLs are not included.
   */
  public static void openEditor(class_3222 admin, String message) {
    if (!hasAdminAccess(admin)) {
      return;
    }

    EventScreenData data = EventScreenData.get(admin.method_37908().method_8503());
    PlayTimeNetwork.sendAdminEventScreen(
      admin,
      data.isActive(),
      data.getEventLogoUrl(),
      data.getTargetPlayers(),
      data.getBackgroundUrl(),
      data.isSoundEnabled(),
      data.isAnimationEnabled(),
      message,
      getAdminPlayerEntries(admin.method_37908().method_8503(), data)
    );
  }

  public static void update(
    class_3222 admin,
    boolean active,
    String eventLogoUrl,
    int targetPlayers,
    String backgroundUrl,
    boolean soundEnabled,
    boolean animationEnabled
  ) {
    if (!hasAdminAccess(admin)) {
      return;
    }

    EventScreenData data = EventScreenData.get(admin.method_37908().method_8503());
    // The three bottom logo URLs are passed back unchanged, so this path edits the other settings
    // and keeps those logos as they are.
    data.updateSettings(
      active,
      eventLogoUrl,
      targetPlayers,
      data.getBottomLogo1Url(),
      data.getBottomLogo2Url(),
      data.getBottomLogo3Url(),
      backgroundUrl,
      soundEnabled,
      animationEnabled
    );
    // The new state reaches every client before the history entry is written and the editor is
    // refreshed.
    syncToAll(admin.method_37908().method_8503(), data);
    String message = active ? "Pantalla de evento activada." : "Pantalla de evento desactivada.";
    AdminHistoryData.log(admin.method_37908().method_8503(), admin.method_7334().getName() + ": " + message);
    openEditor(admin, "Configuracion guardada. " + message);
  }

  public static void handleControl(class_3222 admin, int action, UUID targetId) {
    if (!hasAdminAccess(admin)) {
      return;
    }

    EventScreenData data = EventScreenData.get(admin.method_37908().method_8503());
    // Only the count-bypass toggle (action 4) is still supported
    if (action != 4) {
      openEditor(admin, "Ese control ya no forma parte de la pantalla de evento.");
      return;
    }

    // Only online players can be toggled; an unknown or offline UUID reopens the editor with an
    // error and leaves the bypass set untouched.
    class_3222 target = admin.method_37908().method_8503().method_3760().method_14602(targetId);
    if (target == null) {
      openEditor(admin, "El jugador ya no esta conectado.");
      return;
    }

    boolean bypassed = data.toggleCountBypass(targetId);
    // toggleCountBypass returns true when the player was just added, so true selects the "no
    // longer counts" message.
    String message = target.method_7334().getName() + (bypassed
      ? " ya no cuenta para el evento."
      : " vuelve a contar para el evento.");
    AdminHistoryData.log(admin.method_37908().method_8503(), admin.method_7334().getName() + ": " + message);
    syncToAll(admin.method_37908().method_8503(), data);
    openEditor(admin, message);
  }

  @SubscribeEvent
  public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
    if (event.getEntity() instanceof class_3222 player
      && LicenseManager.isModuleEnabled(player.method_37908().method_8503(), EVENT_SCREEN)) {
      // Login syncs even while the screen is inactive, so a joining client starts with the current
      // state.
      syncTo(player, EventScreenData.get(player.method_37908().method_8503()));
    }
  }

  @SubscribeEvent
  public static void onServerTick(TickEvent.ServerTickEvent event) {
    if (!ForgeEventCompat.isPostTick(event)) {
      return;
    }

    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
    if (server == null || !LicenseManager.isModuleEnabled(server, EVENT_SCREEN)) {
      return;
    }

    // With the counter starting at 20, syncToAll runs on every 20th post-phase tick. While
    // inactive, the counter still resets but nothing is sent, so a deactivation reaches clients
    // only through update's own sync. The counter does not move while the module is disabled.
    ticksUntilSync--;
    if (ticksUntilSync > 0) {
      return;
    }

    ticksUntilSync = 20;
    EventScreenData data = EventScreenData.get(server);
    if (data.isActive()) {
      syncToAll(server, data);
    }
  }

  @SubscribeEvent
  public static void onLivingAttackForge(LivingAttackEvent event) {
    // onLivingAttack makes the decision; this handler only cancels the event.
    if (onLivingAttack(event)) {
      event.setCanceled(true);
    }
  }

  public static boolean onLivingAttack(LivingAttackEvent event) {
    return event.getEntity() instanceof class_3222 player && shouldProtect(player);
  }

  @SubscribeEvent
  public static void onLivingHurtForge(LivingHurtEvent event) {
    if (onLivingHurt(event)) {
      event.setCanceled(true);
    }
  }

  public static boolean onLivingHurt(LivingHurtEvent event) {
    return event.getEntity() instanceof class_3222 player && shouldProtect(player);
  }

  @SubscribeEvent
  public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
    // The two resets repeat after every tick of a protected player for as long as shouldProtect
    // holds.
    if (ForgeEventCompat.isPostTick(event)
      && ForgeEventCompat.player(event) instanceof class_3222 player
      && shouldProtect(player)) {
      player.method_5646();
      player.field_6017 = 0.0F;
    }
  }

  @SubscribeEvent
  public static void onServerStopping(ServerStoppingEvent event) {
    // Every online player is told the screen is inactive regardless of the stored flag, while the
    // stored active flag itself stays unchanged and is restored on the next login sync.
    EventScreenData data = EventScreenData.get(event.getServer());
    for (class_3222 player : event.getServer().method_3760().method_14571()) {
      boolean canManage = player.method_5671().method_9259(2);
      boolean canHide = canManage || data.isCountBypassed(player.method_5667());
      PlayTimeNetwork.sendEventScreenSync(
        player,
        false,
        canManage,
        canHide,
        data.getEventLogoUrl(),
        data.getTargetPlayers(),
        data.getBackgroundUrl(),
        countEligiblePlayers(event.getServer(), data),
        data.isSoundEnabled(),
        data.isAnimationEnabled()
      );
    }
    // The counter is static, so resetting it makes a later server start in the same process begin
    // with a full 20-tick wait.
    ticksUntilSync = 20;
  }

  private static void syncToAll(MinecraftServer server, EventScreenData data) {
    for (class_3222 player : server.method_3760().method_14571()) {
      syncTo(player, data);
    }
  }

  public static void syncCurrentToAll(MinecraftServer server) {
    syncToAll(server, EventScreenData.get(server));
  }

  private static void syncTo(class_3222 player, EventScreenData data) {
    // The count is taken per recipient, so syncToAll walks the whole player list again for each
    // player it sends to.
    int currentPlayers = countEligiblePlayers(player.method_37908().method_8503(), data);
    boolean canManage = player.method_5671().method_9259(2);
    // Players at permission level 2 or with a bypass entry are allowed to hide the screen.
    boolean canHide = canManage || data.isCountBypassed(player.method_5667());
    // A stored active flag is still sent as inactive when the module is not enabled for this
    // server.
    boolean effectiveActive = data.isActive()
      && LicenseManager.isModuleEnabled(player.method_37908().method_8503(), EVENT_SCREEN);
    PlayTimeNetwork.sendEventScreenSync(
      player,
      effectiveActive,
      canManage,
      canHide,
      data.getEventLogoUrl(),
      data.getTargetPlayers(),
      data.getBackgroundUrl(),
      currentPlayers,
      data.isSoundEnabled(),
      data.isAnimationEnabled()
    );
  }

  /**
   * Counts online players without a bypass entry; for example, 5 online with 2 bypassed gives 3.
   */
  private static int countEligiblePlayers(MinecraftServer server, EventScreenData data) {
    int count = 0;
    for (class_3222 onlinePlayer : server.method_3760().method_14571()) {
      if (!data.isCountBypassed(onlinePlayer.method_5667())) {
        count++;
      }
    }
    return count;
  }

  private static List<PlayTimeNetwork.EventScreenPlayerEntry> getAdminPlayerEntries(
    MinecraftServer server,
    EventScreenData data
  ) {
    List<PlayTimeNetwork.EventScreenPlayerEntry> players = new ArrayList<>();
    for (class_3222 onlinePlayer : server.method_3760().method_14571()) {
      players.add(new PlayTimeNetwork.EventScreenPlayerEntry(
        onlinePlayer.method_5667(),
        onlinePlayer.method_7334().getName(),
        data.isCountBypassed(onlinePlayer.method_5667())
      ));
    }

    // Sorting by name ignores case, so "alex" comes before "Bob".
    players.sort(Comparator.comparing(
      PlayTimeNetwork.EventScreenPlayerEntry::name,
      String.CASE_INSENSITIVE_ORDER
    ));
    return players;
  }

  /**
   * Only a failed permission level 2 check sends a message from here; the license check's result
   * is returned as is.
   */
  private static boolean hasAdminAccess(class_3222 player) {
    if (!player.method_5671().method_9259(2)) {
      player.method_43496(class_2561.method_43470("No tienes permiso para usar el panel de TwooUtils."));
      return false;
    }

    return LicenseManager.hasModuleAccess(player, EVENT_SCREEN);
  }

  /**
   * Both the module check and the stored active flag must hold, and this runs on every attack,
   * hurt and player tick event.
   */
  private static boolean shouldProtect(class_3222 player) {
    return LicenseManager.isModuleEnabled(player.method_37908().method_8503(), EVENT_SCREEN)
      && EventScreenData.get(player.method_37908().method_8503()).isActive();
  }
}
