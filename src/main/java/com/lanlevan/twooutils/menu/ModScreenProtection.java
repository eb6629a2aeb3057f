/*
 * Shields a class_3222 player from attack and hurt events while a welcome screen or theme-loading
 * state is open for them. Each open call adds the player's UUID to its reason set and to
 * PROTECTED_PLAYERS. Each close call removes its own reason and drops protection only when no
 * reason remains. Forge handlers cancel attack and hurt events for protected players and, at the
 * end of each of their ticks, call method_5646 and zero field_6017. Logout clears all three sets,
 * so no UUID outlives the session.
 */
package com.lanlevan.twooutils.menu;

import com.lanlevan.twooutils.network.PlayTimeNetwork;
import com.lanlevan.twooutils.util.ForgeEventCompat;
import com.lanlevan.twooutils.welcome.WelcomeData;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twoutilsmod")
public class ModScreenProtection {
    /**
     * This set is the union of the two reason sets below, and the event handlers check only this
     * one.
     */
    private static final Set<UUID> PROTECTED_PLAYERS = new HashSet<>();
    private static final Set<UUID> WELCOME_PLAYERS = new HashSet<>();
    private static final Set<UUID> THEME_LOADING_PLAYERS = new HashSet<>();

    private ModScreenProtection() {
    }

    public static void openWelcome(class_3222 player) {
        UUID playerId = player.method_5667();
        PROTECTED_PLAYERS.add(playerId);
        WELCOME_PLAYERS.add(playerId);
        // WelcomeData is looked up from the server reached through the player, and its five values
        // go to the client in a single sendWelcome call.
        WelcomeData data = WelcomeData.get(player.method_37908().method_8503());
        PlayTimeNetwork.sendWelcome(
            player,
            data.getTitle(),
            data.getIntro(),
            data.getNote(),
            data.getSubtitle(),
            data.isCatEnabled()
        );
    }

    public static void openThemeLoading(class_3222 player) {
        UUID playerId = player.method_5667();
        PROTECTED_PLAYERS.add(playerId);
        THEME_LOADING_PLAYERS.add(playerId);
    }

    public static void closeThemeLoading(class_3222 player) {
        UUID playerId = player.method_5667();
        THEME_LOADING_PLAYERS.remove(playerId);
        removeProtectionIfUnused(playerId);
    }

    /**
     * Unlike closeWelcome, this drops the welcome reason without sending the close packet, and it
     * still runs the protection check if no welcome was open.
     */
    public static void close(class_3222 player) {
        UUID playerId = player.method_5667();
        WELCOME_PLAYERS.remove(playerId);
        removeProtectionIfUnused(playerId);
    }

    public static void closeWelcome(class_3222 player) {
        UUID playerId = player.method_5667();
        // Returns early when the player had no welcome open, so the close packet is only sent
        // after a real open.
        if (!WELCOME_PLAYERS.remove(playerId)) {
            return;
        }

        removeProtectionIfUnused(playerId);
        PlayTimeNetwork.sendWelcomeClose(player);
    }

    @SubscribeEvent
    public static void onLivingAttackForge(LivingAttackEvent event) {
        if (onLivingAttack(event)) {
            event.setCanceled(true);
        }
    }

    /**
     * This is true only when the entity is a class_3222 whose UUID is in PROTECTED_PLAYERS, and
     * the Forge wrapper above turns that into cancellation.
     */
    public static boolean onLivingAttack(LivingAttackEvent event) {
        return event.getEntity() instanceof class_3222 player && isProtected(player);
    }

    @SubscribeEvent
    public static void onLivingHurtForge(LivingHurtEvent event) {
        if (onLivingHurt(event)) {
            event.setCanceled(true);
        }
    }

    public static boolean onLivingHurt(LivingHurtEvent event) {
        return event.getEntity() instanceof class_3222 player && isProtected(player);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs only in the post phase of the tick, so the two resets below come after that tick's
        // own updates.
        if (!ForgeEventCompat.isPostTick(event) || !(ForgeEventCompat.player(event) instanceof class_3222 player) || !isProtected(player)) {
            return;
        }

        player.method_5646();
        player.field_6017 = 0.0F;
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof class_3222 player) {
            UUID playerId = player.method_5667();
            PROTECTED_PLAYERS.remove(playerId);
            WELCOME_PLAYERS.remove(playerId);
            THEME_LOADING_PLAYERS.remove(playerId);
        }
    }

    private static boolean isProtected(class_3222 player) {
        return PROTECTED_PLAYERS.contains(player.method_5667());
    }

    /**
     * The sets hold no counts, so a reason is either present or not. With a welcome and theme
     * loading both open, closing theme loading keeps protection because WELCOME_PLAYERS still
     * holds the UUID.
     */
    private static void removeProtectionIfUnused(UUID playerId) {
        if (!WELCOME_PLAYERS.contains(playerId) && !THEME_LOADING_PLAYERS.contains(playerId)) {
            PROTECTED_PLAYERS.remove(playerId);
        }
    }
}
