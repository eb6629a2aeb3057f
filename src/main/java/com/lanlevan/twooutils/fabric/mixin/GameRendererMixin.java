/*
 * Hooks four game-renderer methods. method_3188 gets a local cinematic preview capture at its
 * start and a live-camera capture at its end. The two bobbing methods are skipped, and the FOV
 * result is replaced, whenever CinematicDirectorClient reports that camera effects are suppressed.
 */
package com.lanlevan.twooutils.fabric.mixin;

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

/**
 * Captures world-render snapshots for the cinematic and live-camera previews, and suppresses view bobbing,
 * hurt bobbing and FOV changes while cinematic camera effects are suppressed.
 */
@Mixin(class_757.class)
public abstract class GameRendererMixin {

    /**
     * Runs at HEAD, before this render call draws anything; the renderer instance itself is handed
     * over along with the delta tracker.
     */
    @Inject(method = "method_3188", at = @At("HEAD"))
    private void twoutils$captureCinematicPreview(class_9779 deltaTracker, CallbackInfo callbackInfo) {
        CinematicPreviewClient.captureLocalPreview((class_757) (Object) this, deltaTracker);
    }

    @Inject(method = "method_3188", at = @At("RETURN"))
    private void twoutils$captureCompletedLiveFrame(class_9779 deltaTracker, CallbackInfo callbackInfo) {
        // Runs at RETURN, after the frame is complete, and passes method_60637(false) from the
        // delta tracker plus a System.nanoTime() timestamp.
        LiveCameraClient.captureProductionPreview(deltaTracker.method_60637(false), System.nanoTime());
    }

    /**
     * Cancelling at HEAD skips the whole vanilla method for this frame.
     */
    @Inject(method = "method_3186", at = @At("HEAD"), cancellable = true)
    private void twoutils$disableViewBobbing(class_4587 poseStack, float partialTick, CallbackInfo callbackInfo) {
        if (CinematicDirectorClient.shouldSuppressCameraEffects()) callbackInfo.cancel();
    }

    /**
     * Same gate as view bobbing, so both are suppressed together.
     */
    @Inject(method = "method_3198", at = @At("HEAD"), cancellable = true)
    private void twoutils$disableHurtBobbing(class_4587 poseStack, float partialTick, CallbackInfo callbackInfo) {
        if (CinematicDirectorClient.shouldSuppressCameraEffects()) callbackInfo.cancel();
    }

    /**
     * Injected at RETURN so vanilla's computed FOV exists; it is passed to getStableCinematicFov,
     * and that result replaces it only while effects are suppressed.
     */
    @Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
    private void twoutils$lockCinematicFov(class_4184 camera, float partialTick, boolean useFovSetting,
                                           CallbackInfoReturnable<Double> callbackInfo) {
        if (CinematicDirectorClient.shouldSuppressCameraEffects()) {
            callbackInfo.setReturnValue(CinematicDirectorClient.getStableCinematicFov(
                    callbackInfo.getReturnValue()));
        }
    }
}
