/*
 * Cancels vanilla's chat draw at its start whenever custom chat is enabled or event video playback
 * is active.
 */
package com.lanlevan.twooutils.fabric.mixin;

import com.lanlevan.twooutils.client.ChatUtilsClientState;
import com.lanlevan.twooutils.client.EventVideoClientManager;

import net.minecraft.class_332;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips drawing vanilla chat while the custom chat overlay or event video playback is active.
 */
@Mixin(class_338.class)
public abstract class ChatComponentMixin {
    @Inject(method = "method_1805", at = @At("HEAD"), cancellable = true)
    private void twoutils$hideVanillaChat(class_332 guiGraphics, int tickCount, int mouseX, int mouseY,
                                          boolean focused, CallbackInfo callbackInfo) {
        // Either condition alone is enough; cancelling at HEAD skips the whole vanilla chat render
        // for that frame.
        if (ChatUtilsClientState.isCustomChatEnabled() || EventVideoClientManager.isPlaybackActive()) {
            callbackInfo.cancel();
        }
    }
}
