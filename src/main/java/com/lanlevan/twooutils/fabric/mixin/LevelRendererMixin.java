/*
 * Adds custom rendering to the level renderer at three points. After the vanilla sky pass, it
 * draws the 3D skybox and then the aurora. Director lines, markers and aurora environment effects
 * are drawn just before the level renderer's call to method_22989. The cloud method is cancelled
 * at its start when the skybox or aurora state asks for it.
 */
package com.lanlevan.twooutils.fabric.mixin;

import com.lanlevan.twooutils.client.AuroraClientState;
import com.lanlevan.twooutils.client.AuroraRenderer;
import com.lanlevan.twooutils.client.CinematicDirectorClient;
import com.lanlevan.twooutils.client.DirectorMarkerOverlayRenderer;
import com.lanlevan.twooutils.client.Skybox3DClientState;
import com.lanlevan.twooutils.client.Skybox3DRenderer;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_765;
import net.minecraft.class_9779;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the custom skybox and aurora after the vanilla sky pass, renders director lines, markers and aurora
 * effects during the level render, and cancels the cloud pass while the skybox or aurora asks for it.
 */
@Mixin(class_761.class)
public abstract class LevelRendererMixin {

    @Inject(method = "method_3257", at = @At("TAIL"))
    private void twoutils$renderCustomSky(Matrix4f modelViewMatrix, Matrix4f projectionMatrix, float partialTick,
                                          class_4184 camera, boolean foggy, Runnable skyFogSetup,
                                          CallbackInfo callbackInfo) {
        // The pose stack is seeded with the sky pass's model-view matrix, so both renderers draw
        // in that pass's view space.
        class_4587 poseStack = new class_4587();
        poseStack.method_34425(modelViewMatrix);
        // The skybox is drawn before the aurora, so the aurora is drawn over it.
        Skybox3DRenderer.render(poseStack, partialTick, camera);
        AuroraRenderer.render(poseStack, partialTick, camera);
    }

    /**
     * Injected immediately before the call to method_22989 inside method_22710, not at the
     * method's start or end.
     */
    @Inject(method = "method_22710", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_761;method_22989("
            + "Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;Lnet/minecraft/class_4184;)V"))
    private void twoutils$renderWorldEffects(class_9779 deltaTracker, boolean renderBlockOutline,
                                             class_4184 camera, class_757 gameRenderer,
                                             class_765 lightTexture, Matrix4f modelViewMatrix,
                                             Matrix4f projectionMatrix, CallbackInfo callbackInfo) {
        // A fresh, detached pose stack is used here rather than one from the level render pass.
        class_4587 poseStack = new class_4587();
        // Director lines and markers both get camera.method_19326() as their camera-relative
        // reference.
        CinematicDirectorClient.renderWorldLines(poseStack, camera.method_19326());
        DirectorMarkerOverlayRenderer.render(poseStack, camera.method_19326());
        // The aurora effects take their partial tick from deltaTracker.method_60637(false).
        AuroraRenderer.renderEnvironment(poseStack, deltaTracker.method_60637(false), camera);
    }

    @Inject(method = "method_3259", at = @At("HEAD"), cancellable = true)
    private void twoutils$hideCloudsForSkybox(class_4587 poseStack, Matrix4f modelViewMatrix,
                                              Matrix4f projectionMatrix, float partialTick, double cameraX,
                                              double cameraY, double cameraZ, CallbackInfo callbackInfo) {
        // Either state alone hides the clouds; cancelling at HEAD skips the entire vanilla cloud
        // render.
        if (Skybox3DClientState.shouldHideClouds() || AuroraClientState.shouldHideClouds()) {
            callbackInfo.cancel();
        }
    }
}
