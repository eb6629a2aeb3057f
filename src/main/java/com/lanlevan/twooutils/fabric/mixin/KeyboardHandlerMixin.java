/*
 * Lets event-video playback and then vote controls inspect each key event before Minecraft's
 * handler does, and cancels vanilla handling of any key either one consumes. The mixin priority of
 * 2000 is above Mixin's default of 1000.
 */
package com.lanlevan.twooutils.fabric.mixin;

import com.lanlevan.twooutils.client.EventVideoClientManager;
import com.lanlevan.twooutils.client.VoteClientState;

import net.minecraft.class_309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives event-video playback and vote controls priority over ordinary Minecraft key handling; a key they
 * consume is not passed on.
 */
@Mixin(value = class_309.class, priority = 2000)
public abstract class KeyboardHandlerMixin {
    /**
     * Video playback is asked first, and the vote check runs only if playback did not consume the
     * key; cancelling at HEAD skips all vanilla handling of that key.
     */
    @Inject(method = "method_1466(JIIII)V", at = @At("HEAD"), cancellable = true)
    private void twoutils$prioritizeVideoAndVote(long window, int key, int scanCode, int action,
                                                 int modifiers, CallbackInfo callbackInfo) {
        if (EventVideoClientManager.interceptPlaybackKey(window, key, scanCode, action)
                || VoteClientState.interceptVoteKey(window, key, action)) {
            callbackInfo.cancel();
        }
    }
}
