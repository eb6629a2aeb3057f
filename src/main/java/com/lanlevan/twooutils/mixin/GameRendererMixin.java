/*
 * Hooks class_757 at several points to feed the cinematic tools. It captures a preview at the
 * start of method_3188 and a finished frame at its end. While CinematicDirectorClient reports that
 * camera effects should be suppressed, it skips method_3186 and method_3198 and replaces the value
 * returned by method_3196.
 */
package com.lanlevan.twooutils.mixin;

import com.lanlevan.twooutils.client.CinematicDirectorClient;
import com.lanlevan.twooutils.client.CinematicPreviewClient;
import com.lanlevan.twooutils.client.LiveCameraClient;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_757.class)
public abstract class GameRendererMixin {
    @Inject(method = "method_3188", at = @At("HEAD"))
    private void twoutils$captureCinematicPreview(class_9779 deltaTracker, CallbackInfo callbackInfo) {
        CinematicPreviewClient.captureLocalPreview((class_757) (Object) this, deltaTracker);
    }

    @Inject(method = "method_3188", at = @At("RETURN"))
    private void twoutils$captureCompletedLiveFrame(class_9779 deltaTracker, CallbackInfo callbackInfo) {
        // Placed at RETURN so the capture sees the fully rendered frame. The partial tick comes
        // from method_60637(false), and System.nanoTime() stamps the capture.
        LiveCameraClient.captureProductionPreview(deltaTracker.method_60637(false), System.nanoTime());
    }

    @Inject(method = "method_3186", at = @At("HEAD"), cancellable = true)
    private void twoutils$disableViewBobbing(class_4587 poseStack, float partialTick, CallbackInfo callbackInfo) {
        // Cancelling at HEAD skips the whole method for this call.
        if (CinematicDirectorClient.shouldSuppressCameraEffects()) {
            callbackInfo.cancel();
        }
    }

    @Inject(method = "method_3198", at = @At("HEAD"), cancellable = true)
    private void twoutils$disableHurtBobbing(class_4587 poseStack, float partialTick, CallbackInfo callbackInfo) {
        if (CinematicDirectorClient.shouldSuppressCameraEffects()) {
            callbackInfo.cancel();
        }
    }

    @Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
    private void twoutils$lockCinematicFov(
        class_4184 camera,
        float partialTick,
        boolean useFovSetting,
        CallbackInfoReturnable<Double> callbackInfo
    ) {
        if (CinematicDirectorClient.shouldSuppressCameraEffects()) {
            // The original return value is passed in, so getStableCinematicFov can base its result
            // on the normally computed value.
            callbackInfo.setReturnValue(CinematicDirectorClient.getStableCinematicFov(callbackInfo.getReturnValue()));
        }
    }
}
