package com.lanlevan.twooutils.theme;

import com.lanlevan.twooutils.admin.AdminHistoryData;
import com.lanlevan.twooutils.license.LicenseManager;
import com.lanlevan.twooutils.menu.ModScreenProtection;
import com.lanlevan.twooutils.network.PlayTimeNetwork;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server theme: the admin edits ServerThemeData, and every client gets the theme through
 * ThemeSyncPacket. A joining player stays protected by the theme loading until the client reports
 * its assets ready.
 */
@Mod.EventBusSubscriber(modid = "twoutilsmod")
public final class ServerThemeManager {
    private static final String THEMES = "themes";

    private ServerThemeManager() {
    }

    public static void openEditor(class_3222 admin, String message) {
        if (!hasAdminAccess(admin)) return;
        ServerThemeData data = ServerThemeData.get(admin.method_37908().method_8503());
        PlayTimeNetwork.sendAdminTheme(admin, data.getThemeId(), data.getLogoUrl(), data.getBackgroundUrl(),
                data.getAccentHex(), data.isJoinConfirmationEnabled(), message == null ? "" : message);
    }

    public static void handleSubmit(class_3222 admin, int themeId, String logoUrl, String backgroundUrl, String accentHex,
                                    boolean joinConfirmationEnabled) {
        if (!hasAdminAccess(admin)) return;
        MinecraftServer server = admin.method_37908().method_8503();
        // Saved first, so every player, this admin included, receives the cleaned values.
        ServerThemeData.get(server).update(themeId, logoUrl, backgroundUrl, accentHex, joinConfirmationEnabled);
        syncToAll(server);
        AdminHistoryData.log(server, admin.method_7334().getName() + ": actualizo el tema visual.");
        openEditor(admin, "Tema guardado y enviado a los jugadores.");
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof class_3222 player)) return;
        // Every login gets a sync, the empty theme while the module is off, so the client can take
        // the first sync of a connection as the login one.
        if (LicenseManager.isModuleEnabled(player.method_37908().method_8503(), THEMES)) {
            // Protected until ThemeAssetsReadyPacket closes the loading for this player.
            ModScreenProtection.openThemeLoading(player);
        }
        syncTo(player);
    }

    public static void syncToAll(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            syncTo(player);
        }
    }

    private static void syncTo(class_3222 player) {
        MinecraftServer server = player.method_37908().method_8503();
        // With the module disabled, players get an empty theme: no images and no accent, so the
        // client falls back to its own colours. The stored theme is left unchanged.
        if (!LicenseManager.isModuleEnabled(server, THEMES)) {
            PlayTimeNetwork.sendThemeSync(player, 0, "", "", "", false);
            return;
        }
        ServerThemeData data = ServerThemeData.get(server);
        PlayTimeNetwork.sendThemeSync(player, data.getThemeId(), data.getLogoUrl(), data.getBackgroundUrl(),
                data.getAccentHex(), data.isJoinConfirmationEnabled());
    }

    private static boolean hasAdminAccess(class_3222 player) {
        // Only the permission check sends a refusal message from here.
        if (!player.method_5671().method_9259(2)) {
            player.method_43496(class_2561.method_43470("No tienes permiso para usar el panel de TwooUtils."));
            return false;
        }
        return LicenseManager.hasModuleAccess(player, THEMES);
    }
}
