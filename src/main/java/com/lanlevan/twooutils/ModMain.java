/*
 * Wires the mod into Forge loading: the constructor takes the mod event bus, attaches the three
 * deferred registers so their entries are registered, and adds the two setup listeners. Common
 * setup queues network registration through enqueueWork. Client setup queues one task that
 * registers the rendering hooks, then initializes instance storage and theme assets, in that
 * order. The rendering hooks class is found by name through reflection, so any reflective failure
 * (class or method missing, call throwing) is swallowed and client setup continues.
 */
package com.lanlevan.twooutils;

import com.lanlevan.twooutils.client.ThemeAssetClientManager;
import com.lanlevan.twooutils.client.TwooUtilsInstanceStorage;
import com.lanlevan.twooutils.network.PlayTimeNetwork;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(ModMain.MODID)
public class ModMain {
    public static final String MODID = "twoutilsmod";
    public static final Logger LOGGER = LogManager.getLogger();

    public ModMain() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Registers must be attached to the bus here, before the registry events fire, or their
        // entries are never added.
        ModRegistry.BLOCKS.register(modEventBus);
        ModRegistry.ITEMS.register(modEventBus);
        ModRegistry.TILE_ENTITIES.register(modEventBus);

        modEventBus.addListener(this::setup);
        modEventBus.addListener(this::setupClient);
    }

    private void setup(final FMLCommonSetupEvent event) {
        event.enqueueWork(PlayTimeNetwork::register);
    }

    private void setupClient(final FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            registerForgeClientRendering();
            TwooUtilsInstanceStorage.initialize();
            ThemeAssetClientManager.initialize();
        });
    }

    private static void registerForgeClientRendering() {
        try {
            // Loading by string keeps this class free of a compile-time reference to the hooks
            // class; `register` must be public, static and take no arguments for invoke(null) to
            // work.
            Class<?> renderHooks = Class.forName("com.lanlevan.twooutils.client.ForgeClientRenderHooks");
            renderHooks.getMethod("register").invoke(null);
        } catch (ReflectiveOperationException ignored) {
        }
    }
}
