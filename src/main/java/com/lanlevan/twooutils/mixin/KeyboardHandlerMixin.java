/*
 * Lets video playback, and then voting, claim key events before method_1466 handles them. Priority
 * 2000 is above Mixin's default of 1000.
 */
package com.lanlevan.twooutils.mixin;

import com.lanlevan.twooutils.client.EventVideoClientManager;
import com.lanlevan.twooutils.client.VoteClientState;

import net.minecraft.class_309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_309.class, priority = 2000)
public abstract class KeyboardHandlerMixin {
    @Inject(method = "method_1466(JIIII)V", at = @At("HEAD"), cancellable = true)
    private void twoutils$prioritizeVideoAndVote(
        long window,
        int key,
        int scanCode,
        int action,
        int modifiers,
        CallbackInfo callbackInfo
    ) {
        // The || short-circuits, so the vote check runs only when the video manager did not take
        // the key. A true result from either one cancels the rest of method_1466.
        if (EventVideoClientManager.interceptPlaybackKey(window, key, scanCode, action)
            || VoteClientState.interceptVoteKey(window, key, action)) {
            callbackInfo.cancel();
        }
    }
}
