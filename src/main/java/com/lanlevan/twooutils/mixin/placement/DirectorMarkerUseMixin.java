/*
 * Intercepts method_14262 on class_3225 at its head. When the held stack's item is a
 * DirectorMarkerItem, the stack's own method_7981 result is returned and the rest of the hooked
 * method never runs. Any other item falls through to the normal code.
 */
package com.lanlevan.twooutils.mixin.placement;

import com.lanlevan.twooutils.cinematic.DirectorMarkerItem;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3965;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3225.class)
public abstract class DirectorMarkerUseMixin {

	/**
	 * Lets the director marker handle the interaction itself before the default handling runs.
	 */
	@Inject(method = "method_14262", at = @At("HEAD"), cancellable = true)
	private void twoutils$useDirectorMarker(
			class_3222 player,
			class_1937 level,
			class_1799 stack,
			class_1268 hand,
			class_3965 hit,
			CallbackInfoReturnable<class_1269> callback
	) {
		if (stack.method_7909() instanceof DirectorMarkerItem) {
			// A fresh class_1838 is built from the incoming player, hand and hit, so the marker
			// receives exactly what was passed to the hook.
			callback.setReturnValue(stack.method_7981(new class_1838(player, hand, hit)));
		}
	}
}
