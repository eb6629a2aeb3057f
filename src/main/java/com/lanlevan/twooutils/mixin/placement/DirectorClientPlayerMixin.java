/*
 * Forces the hooked boolean method method_21824 on class_1657 to return false for the local client
 * player while DirectorPlacementClient.blocksDismount() reports true; every other case runs the
 * method unchanged.
 */
package com.lanlevan.twooutils.mixin.placement;

import com.lanlevan.twooutils.client.DirectorPlacementClient;

import net.minecraft.class_1657;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public abstract class DirectorClientPlayerMixin {

	@Inject(method = "method_21824", at = @At("HEAD"), cancellable = true)
	private void twoutils$keepLocalSeat(CallbackInfoReturnable<Boolean> callback) {
		// The instanceof check limits the override to class_746 instances, so other class_1657
		// objects on the client keep their normal result.
		if ((Object) this instanceof class_746 && DirectorPlacementClient.blocksDismount()) {
			callback.setReturnValue(false);
		}
	}
}
