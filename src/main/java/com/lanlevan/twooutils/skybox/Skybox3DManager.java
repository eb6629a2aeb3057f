/*
 * Server-side entry points for the 3D skybox: admins open an editor and submit settings, and
 * players are sent the current settings. An admin action first passes hasAdminAccess, then reads
 * or updates the shared Skybox3DData. handleSubmit pushes the new settings to every online player,
 * logs the change and reopens the editor with a status message. Players who log in are synced only
 * while the skybox_3d module is enabled, and syncTo itself forces active to false when the module
 * is off.
 */
package com.lanlevan.twooutils.skybox;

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
public final class Skybox3DManager {
    private Skybox3DManager() {}

    public static void openEditor(class_3222 admin, String status) {
        if (!hasAdminAccess(admin)) return;
        Skybox3DData data = Skybox3DData.get(admin.method_37908().method_8503());
        // A null status is sent as an empty string, so the network call always receives a string.
        PlayTimeNetwork.sendAdminSkybox3D(admin, data.settings(), status == null ? "" : status);
    }

    public static void handleSubmit(class_3222 admin, Skybox3DSettings settings) {
        if (!hasAdminAccess(admin)) return;
        Skybox3DData data = Skybox3DData.get(admin.method_37908().method_8503());
        // The settings are stored before syncToAll, so every player receives the submitted values
        // and not the previous ones.
        data.update(settings);
        syncToAll(admin.method_37908().method_8503());
        AdminHistoryData.log(admin.method_37908().method_8503(), admin.method_7334().getName() + ": actualizo el entorno Skybox 3D.");
        openEditor(admin, data.isActive() ? "Skybox 3D guardada y activada." : "Skybox 3D guardada y desactivada.");
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof class_3222 player) {
            if (LicenseManager.isModuleEnabled(player.method_37908().method_8503(), "skybox_3d")) syncTo(player);
        }
    }

    public static void syncTo(class_3222 player) {
        Skybox3DData data = Skybox3DData.get(player.method_37908().method_8503());
        Skybox3DSettings settings = data.settings();
        // With the module off, the player still gets a packet, carrying a copy with active set to
        // false. The stored data is only read here and stays unchanged.
        PlayTimeNetwork.sendSkybox3DSync(player, LicenseManager.isModuleEnabled(player.method_37908().method_8503(), "skybox_3d") ? settings : settings.withActive(false));
    }

    public static void syncToAll(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) syncTo(player);
    }

    private static boolean hasAdminAccess(class_3222 player) {
        // Permission level 2 is checked first. Failing it sends the denial message and skips the
        // license check entirely.
        if (!player.method_5671().method_9259(2)) {
            player.method_43496(class_2561.method_43470("No tienes permiso para usar el panel de TwooUtils."));
            return false;
        }
        return LicenseManager.hasModuleAccess(player, "skybox_3d");
    }
}
