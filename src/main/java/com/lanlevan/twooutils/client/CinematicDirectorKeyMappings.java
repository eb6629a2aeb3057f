/*
 * Registers the cinema menu key mapping held by CinematicDirectorClient during Forge's key-mapping
 * registration event, subscribed on the mod event bus and only on the client distribution.
 */
package com.lanlevan.twooutils.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twoutilsmod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CinematicDirectorKeyMappings {
    private CinematicDirectorKeyMappings() {
    }

    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(CinematicDirectorClient.CINEMA_MENU_KEY);
    }
}
