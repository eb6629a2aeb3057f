/*
 * Overrides the camera pose after method_19321 finishes, but only when CinematicDirectorClient
 * supplies a frame for this partial tick. Position, yaw and pitch are set through the shadowed
 * methods, and roll is added afterwards.
 */
package com.lanlevan.twooutils.mixin;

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

@Mixin(class_4184.class)
public abstract class CameraMixin {
    @Shadow
    @Final
    private Vector3f field_18714;

    @Shadow
    @Final
    private Vector3f field_18715;

    @Shadow
    @Final
    private Vector3f field_18716;

    @Shadow
    @Final
    private Quaternionf field_21518;

    @Shadow
    protected abstract void method_19322(class_243 position);

    @Shadow
    protected abstract void method_19325(float yaw, float pitch);

    @Inject(method = "method_19321", at = @At("TAIL"))
    private void twoutils$applyCinematicCamera(
        class_1922 level,
        class_1297 entity,
        boolean detached,
        boolean mirror,
        float partialTick,
        CallbackInfo callbackInfo
    ) {
        CinematicDirectorClient.CameraFrame frame = CinematicDirectorClient.currentCameraFrame(partialTick);
        // With no frame, the pose computed by method_19321 is left untouched.
        if (frame == null) {
            return;
        }

        method_19322(new class_243(frame.x(), frame.y(), frame.z()));
        method_19325(frame.yaw(), frame.pitch());
        applyRoll(frame.roll());
    }

    private void applyRoll(float roll) {
        // Rolls under 0.001 degrees are skipped, which leaves the quaternion and vectors exactly
        // as method_19325 set them.
        if (Math.abs(roll) < 0.001F) {
            return;
        }

        // Roll is negated and applied on top of the yaw and pitch rotation, so a roll of 90
        // becomes rotateZ of about -1.571 radians. The three vectors are then rebuilt by rotating
        // the unit Z, Y and X axes, so they match the new quaternion.
        field_21518.rotateZ((float) Math.toRadians(-roll));
        field_18714.set(0.0F, 0.0F, 1.0F).rotate(field_21518);
        field_18715.set(0.0F, 1.0F, 0.0F).rotate(field_21518);
        field_18716.set(1.0F, 0.0F, 0.0F).rotate(field_21518);
    }
}
