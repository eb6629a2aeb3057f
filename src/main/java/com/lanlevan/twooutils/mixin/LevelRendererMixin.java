/*
 * Adds custom drawing to class_761 at three points. After method_3257 it draws the skybox and
 * aurora, and just before the method_22989 call in method_22710 it draws director lines, the
 * marker overlay and the aurora environment. It also cancels method_3259 when either the skybox or
 * the aurora state asks for hidden clouds.
 */
package com.lanlevan.twooutils.mixin;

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

@Mixin(class_761.class)
public abstract class LevelRendererMixin {
    @Inject(method = "method_3257", at = @At("TAIL"))
    private void twoutils$renderCustomSky(
        Matrix4f modelViewMatrix,
        Matrix4f projectionMatrix,
        float partialTick,
        class_4184 camera,
        boolean foggy,
        Runnable skyFogSetup,
        CallbackInfo callbackInfo
    ) {
        // A new pose stack seeded with modelViewMatrix via method_34425 gives both renderers the
        // same view transform. The skybox is drawn first and the aurora after it.
        class_4587 poseStack = new class_4587();
        poseStack.method_34425(modelViewMatrix);
        Skybox3DRenderer.render(poseStack, partialTick, camera);
        AuroraRenderer.render(poseStack, partialTick, camera);
    }

    @Inject(
        method = "method_22710",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_761;method_22989(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;Lnet/minecraft/class_4184;)V"
        )
    )
    private void twoutils$renderWorldEffects(
        class_9779 deltaTracker,
        boolean renderBlockOutline,
        class_4184 camera,
        class_757 gameRenderer,
        class_765 lightTexture,
        Matrix4f modelViewMatrix,
        Matrix4f projectionMatrix,
        CallbackInfo callbackInfo
    ) {
        // This stack starts empty, and camera.method_19326() is passed alongside it for placing
        // geometry. The partial tick for the aurora comes from method_60637(false), because this
        // method receives a delta tracker rather than a float.
        class_4587 poseStack = new class_4587();
        CinematicDirectorClient.renderWorldLines(poseStack, camera.method_19326());
        DirectorMarkerOverlayRenderer.render(poseStack, camera.method_19326());
        AuroraRenderer.renderEnvironment(poseStack, deltaTracker.method_60637(false), camera);
    }

    @Inject(method = "method_3259", at = @At("HEAD"), cancellable = true)
    private void twoutils$hideCloudsForSkybox(
        class_4587 poseStack,
        Matrix4f modelViewMatrix,
        Matrix4f projectionMatrix,
        float partialTick,
        double cameraX,
        double cameraY,
        double cameraZ,
        CallbackInfo callbackInfo
    ) {
        // Either state alone is enough to skip method_3259.
        if (Skybox3DClientState.shouldHideClouds() || AuroraClientState.shouldHideClouds()) {
            callbackInfo.cancel();
        }
    }
}
