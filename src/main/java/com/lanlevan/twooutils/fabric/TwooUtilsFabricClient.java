/*
 * Sets up client-side state, registers the cinema menu key binding and routes Fabric's HUD, tick,
 * chat, disconnect and screen-init callbacks into FabricClientHooks. Chat and game messages share
 * one receiver and are told apart by a boolean flag.
 */
package com.lanlevan.twooutils.fabric;

import com.lanlevan.twooutils.client.CinematicDirectorClient;
import com.lanlevan.twooutils.client.FabricClientHooks;
import com.lanlevan.twooutils.client.ThemeAssetClientManager;
import com.lanlevan.twooutils.client.TwooUtilsInstanceStorage;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

/**
 * Fabric client-side startup. It initialises shared state, registers key bindings and
 * bridges Fabric's client lifecycle/events into the shared client handlers.
 */
public class TwooUtilsFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Both storage managers are initialised before any callback is registered, so hooks never
        // run against uninitialised state.
        TwooUtilsInstanceStorage.initialize();
        ThemeAssetClientManager.initialize();
        KeyBindingHelper.registerKeyBinding(CinematicDirectorClient.CINEMA_MENU_KEY);
        HudRenderCallback.EVENT.register(FabricClientHooks::renderHud);
        ClientTickEvents.END_CLIENT_TICK.register(FabricClientHooks::clientTick);
        // Player chat passes false as the flag; the signed message, sender, params and timestamp
        // are dropped.
        ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, params, timestamp) -> {
            FabricClientHooks.receiveChat(message, false);
        });
        // Game messages pass true as the flag, whatever Fabric's own overlay argument holds.
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            FabricClientHooks.receiveChat(message, true);
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> FabricClientHooks.clientDisconnect());
        ScreenEvents.AFTER_INIT.register(FabricClientHooks::afterScreenInit);
    }
}
