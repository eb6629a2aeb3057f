/*
 * Same hook as DirectorClientPlayerMixin but driven by DirectorPlacementManager: method_21824 on
 * class_1657 returns false for a class_3222 player whose seat is reported as locked.
 */
package com.lanlevan.twooutils.mixin.placement;

import com.lanlevan.twooutils.cinematic.DirectorPlacementManager;

import net.minecraft.class_1657;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public abstract class DirectorPlayerMixin {

	@Inject(method = "method_21824", at = @At("HEAD"), cancellable = true)
	private void twoutils$keepDirectorSeat(CallbackInfoReturnable<Boolean> callback) {
		// The pattern binding hands the cast player to isSeatLocked; any other class_1657 instance
		// keeps its normal result.
		if ((Object) this instanceof class_3222 player && DirectorPlacementManager.isSeatLocked(player)) {
			callback.setReturnValue(false);
		}
	}
}
