/*
 * Adds a HUD layer to Forge's GUI overlay drawing and makes vanilla chat drawing depend on the
 * custom chat overlay and video playback state.
 */
package com.lanlevan.twooutils.client;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class ForgeClientRenderHooks {
    private static boolean registered;

    private ForgeClientRenderHooks() {
    }

    public static void register() {
        // Repeated calls return here, so only one listener is ever added to the mod event bus.
        if (registered) {
            return;
        }
        registered = true;
        FMLJavaModLoadingContext.get().getModEventBus().addListener(ForgeClientRenderHooks::addLayers);
    }

    private static void addLayers(AddGuiOverlayLayersEvent event) {
        ResourceLocation layerId = ResourceLocation.fromNamespaceAndPath("twoutilsmod", "client_hud");
        event.getLayeredDraw().add(layerId, ClientHudRenderer::render);
        // Vanilla chat is drawn only when the custom chat overlay does not hide it and no event
        // video is playing.
        event.getLayeredDraw().addConditionTo(
                ForgeLayeredDraw.POST_SLEEP_STACK,
                ForgeLayeredDraw.CHAT_OVERLAY,
                () -> !TwooChatOverlay.shouldHideVanillaChat() && !EventVideoClientManager.isPlaybackActive()
        );
    }
}
