package com.lanlevan.twooutils.fabric.mixin;

import com.lanlevan.twooutils.series.SeriesModeManager;
import com.mojang.brigadier.ParseResults;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels commands from players that series mode does not allow to run them.
 */
@Mixin(class_2170.class)
public abstract class CommandsMixin {
    /**
     * Checked at HEAD of method_9249, which runs player-typed and console commands alike, before
     * the command runs. A source whose method_9228() is not a class_3222 is never blocked. The raw
     * command string goes to series mode unchanged.
     */
    @Inject(method = "method_9249", at = @At("HEAD"), cancellable = true)
    private void twoutils$blockSeriesCommands(ParseResults<class_2168> parseResults, String command,
                                              CallbackInfo callbackInfo) {
        if (parseResults.getContext().getSource().method_9228() instanceof class_3222 player
                && SeriesModeManager.shouldBlockCommand(player, command)) {
            callbackInfo.cancel();
        }
    }
}
