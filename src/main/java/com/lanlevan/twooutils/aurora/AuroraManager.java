/*
 * Ties the aurora settings to admins and players. Admins who pass the permission and licence
 * checks get the current settings in an editor. Their submission is stored through
 * AuroraData.update, pushed to every online player, logged, and answered by reopening the editor
 * with a status line. Players also receive the settings at login when the "aurora" module is
 * enabled.
 */
package com.lanlevan.twooutils.aurora;

import com.lanlevan.twooutils.admin.AdminHistoryData;
import com.lanlevan.twooutils.license.LicenseManager;
import com.lanlevan.twooutils.network.PlayTimeNetwork;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twoutilsmod")
public final class AuroraManager {
    private AuroraManager() {
    }

    public static void openEditor(class_3222 admin, String message) {
        // A null message is sent as an empty string, so the network call always gets a non-null
        // text.
        if (!hasAdminAccess(admin)) return;
        PlayTimeNetwork.sendAdminAurora(admin, AuroraData.get(admin.method_37908().method_8503()).settings(), message == null ? "" : message);
    }

    public static void handleSubmit(class_3222 admin, AuroraSettings settings) {
        if (!hasAdminAccess(admin)) return;
        AuroraData data = AuroraData.get(admin.method_37908().method_8503());
        // Stores first, then syncs. syncToAll reads the stored data back through AuroraData.get,
        // so this order makes players receive the new values.
        data.update(settings);
        syncToAll(admin.method_37908().method_8503());
        AdminHistoryData.log(admin.method_37908().method_8503(), admin.method_7334().getName() + ": actualizo las auroras globales.");
        openEditor(admin, data.isActive() ? "Auroras guardadas y activadas." : "Auroras guardadas y desactivadas.");
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof class_3222 player)) return;
        // At login a disabled module sends nothing. syncToAll still sends such players a copy with
        // active forced to false.
        if (!LicenseManager.isModuleEnabled(player.method_37908().method_8503(), "aurora")) return;
        syncTo(player);
    }

    public static void syncTo(class_3222 player) {
        AuroraSettings settings = AuroraData.get(player.method_37908().method_8503()).settings();
        // When the licence disables the module, the stored data stays as it is, and clients only
        // receive a copy with active set to false.
        PlayTimeNetwork.sendAuroraSync(player, LicenseManager.isModuleEnabled(player.method_37908().method_8503(), "aurora")
                ? settings
                : settings.withActive(false));
    }

    public static void syncToAll(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            syncTo(player);
        }
    }

    private static boolean hasAdminAccess(class_3222 player) {
        // A player who fails the method_9259(2) check gets a chat message. A player who passes it
        // but lacks the licence is refused here with no message.
        if (!player.method_5671().method_9259(2)) {
            player.method_43496(class_2561.method_43470("No tienes permiso para usar el panel de TwooUtils."));
            return false;
        }
        return LicenseManager.hasModuleAccess(player, "aurora");
    }
}
