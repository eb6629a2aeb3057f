/*
 * Drops incoming class_2828 packets for a player whose position DirectorPlacementManager reports
 * as locked, by cancelling method_12063 on class_3244 before its body runs.
 */
package com.lanlevan.twooutils.mixin.placement;

import com.lanlevan.twooutils.cinematic.DirectorPlacementManager;

import net.minecraft.class_2600;
import net.minecraft.class_2828;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3244.class)
public abstract class DirectorMovementMixin {

	/**
	 * Shadowed player field of the handler; its lock state decides whether the packet is dropped.
	 */
	@Shadow public class_3222 field_14140;

	@Inject(method = "method_12063", at = @At("HEAD"), cancellable = true)
	private void twoutils$keepDirectorPosition(class_2828 packet, CallbackInfo callback) {
		// This call comes before the lock check, so it runs for every packet whether or not the
		// packet is then dropped.
		class_2600.method_11073(packet, (class_3244) (Object) this, field_14140.method_51469());
		if (DirectorPlacementManager.isPositionLocked(field_14140)) {
			callback.cancel();
		}
	}
}
