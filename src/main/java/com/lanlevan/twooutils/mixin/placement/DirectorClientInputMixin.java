package com.lanlevan.twooutils.mixin.placement;

import com.lanlevan.twooutils.client.DirectorPlacementClient;

import net.minecraft.class_744;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_746.class)
public abstract class DirectorClientInputMixin {

	@Shadow public class_744 field_3913;

	/**
	 * Runs right after method_6007 has read the keys into the input and before the input moves the
	 * player, so a placed player's lock takes effect on this tick.
	 */
	@Inject(method = "method_6007", at = @At(value = "INVOKE",
			target = "Lnet/minecraft/class_744;method_3129(ZF)V", shift = At.Shift.AFTER))
	private void twoutils$lockPlacedInput(CallbackInfo callback) {
		DirectorPlacementClient.applyInput(field_3913);
	}
}
