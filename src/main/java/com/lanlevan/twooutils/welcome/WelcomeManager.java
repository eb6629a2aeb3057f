/*
 * Shows the welcome screen to players on login and handles their accept or leave choice.
 * onPlayerLogin passes server-side players to openIfNeeded, which opens the screen only when the
 * "welcome" license module is on, the saved WelcomeData is enabled and the player has not yet
 * accepted. accept and leave close the screen in every case; accept records the player only while
 * the welcome is enabled.
 */
package com.lanlevan.twooutils.welcome;

import com.lanlevan.twooutils.license.LicenseManager;
import com.lanlevan.twooutils.menu.ModScreenProtection;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twoutilsmod")
public class WelcomeManager {

    private WelcomeManager() {
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Entities that are not class_3222 are ignored.
        if (!(event.getEntity() instanceof class_3222 player)) return;
        openIfNeeded(player);
    }

    /**
     * Returns true only when the screen was actually opened, so callers can tell whether a prompt
     * is now pending.
     */
    public static boolean openIfNeeded(class_3222 player) {
        if (!LicenseManager.isModuleEnabled(player.method_37908().method_8503(), "welcome")) return false;
        WelcomeData data = WelcomeData.get(player.method_37908().method_8503());
        if (!data.isEnabled() || data.hasAccepted(player.method_5667())) return false;
        ModScreenProtection.openWelcome(player);
        return true;
    }

    public static void closeIfOpen(class_3222 player) {
        ModScreenProtection.closeWelcome(player);
    }

    public static void accept(class_3222 player) {
        if (!LicenseManager.isModuleEnabled(player.method_37908().method_8503(), "welcome")) {
            ModScreenProtection.close(player);
            return;
        }
        WelcomeData data = WelcomeData.get(player.method_37908().method_8503());
        if (data.isEnabled()) {
            data.accept(player.method_5667());
        }
        ModScreenProtection.close(player);
    }

    public static void leave(class_3222 player) {
        if (!LicenseManager.isModuleEnabled(player.method_37908().method_8503(), "welcome")) {
            ModScreenProtection.close(player);
            return;
        }
        ModScreenProtection.close(player);
        // This message is sent through field_13987 only after the screen closes; when the module
        // is disabled, the earlier branch returns without sending it.
        player.field_13987.method_52396(class_2561.method_43470("No has aceptado la bienvenida del servidor."));
    }
}
