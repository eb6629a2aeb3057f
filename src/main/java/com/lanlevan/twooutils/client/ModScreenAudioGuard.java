/*
 * Keeps new sounds from playing while field_1755 of the class_310 instance holds a WelcomeScreen,
 * and lets callers run method_4881 on the method_1483 result for sounds already started.
 */
package com.lanlevan.twooutils.client;

import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twoutilsmod", value = Dist.CLIENT)
public class ModScreenAudioGuard {
    private ModScreenAudioGuard() {
    }

    public static void stopSoundsIfBlockingScreen() {
        class_310 minecraft = class_310.method_1551();
        if (isBlockingScreen(minecraft.field_1755)) {
            minecraft.method_1483().method_4881();
        }
    }

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        if (isBlockingScreen(class_310.method_1551().field_1755)) {
            // A null sound makes the PlaySoundEvent play nothing. A null screen fails instanceof,
            // so sounds pass when no screen is set.
            event.setSound(null);
        }
    }

    private static boolean isBlockingScreen(class_437 screen) {
        return screen instanceof WelcomeScreen;
    }
}
