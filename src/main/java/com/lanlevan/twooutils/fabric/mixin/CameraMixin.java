/*
 * Replaces the rendered camera's position and angles with the cinematic frame for the current
 * partial tick, after vanilla's own camera update has run. When a roll is present, it rotates the
 * camera quaternion about Z and rebuilds the three direction vectors from it.
 */
package com.lanlevan.twooutils.fabric.mixin;

import com.lanlevan.twooutils.client.CinematicDirectorClient;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_243;
import net.minecraft.class_4184;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Overrides Minecraft's rendered camera after vanilla's update has finished, applying position, yaw, pitch
 * and roll from the current cinematic frame.
 */
@Mixin(class_4184.class)
public abstract class CameraMixin {

    @Shadow @Final private Vector3f field_18714;
    @Shadow @Final private Vector3f field_18715;
    @Shadow @Final private Vector3f field_18716;
    @Shadow @Final private Quaternionf field_21518;
    @Shadow protected abstract void method_19322(class_243 position);
    @Shadow protected abstract void method_19325(float yaw, float pitch);

    /**
     * Injected at TAIL so these values overwrite whatever the vanilla update just set, rather than
     * being overwritten by it.
     */
    @Inject(method = "method_19321", at = @At("TAIL"))
    private void twoutils$applyCinematicCamera(class_1922 level, class_1297 entity, boolean detached,
                                               boolean mirror, float partialTick, CallbackInfo callbackInfo) {
        CinematicDirectorClient.CameraFrame frame = CinematicDirectorClient.currentCameraFrame(partialTick);
        // Without a cinematic frame the vanilla camera is left untouched.
        if (frame == null) return;

        method_19322(new class_243(frame.x(), frame.y(), frame.z()));
        method_19325(frame.yaw(), frame.pitch());
        applyRoll(frame.roll());
    }

    private void applyRoll(float roll) {
        // Rolls below 0.001 degrees in magnitude are skipped, leaving the quaternion as
        // method_19325 set it.
        if (Math.abs(roll) < 0.001F) return;

        // The roll acts on the quaternion left by method_19325, with its sign inverted; for
        // example, roll 10 gives rotateZ(-0.1745 rad). The three vectors are then rebuilt from
        // unit axes so they match the rotated quaternion.
        field_21518.rotateZ((float)Math.toRadians(-roll));
        field_18714.set(0.0F, 0.0F, 1.0F).rotate(field_21518);
        field_18715.set(0.0F, 1.0F, 0.0F).rotate(field_21518);
        field_18716.set(1.0F, 0.0F, 0.0F).rotate(field_21518);
    }
}
