/*
 * When literal components are visited, swaps their text for a client-side translation in both the
 * plain and the styled visit method. It hands the translated string to the consumer in place of
 * comp_737 and returns the consumer's result.
 */
package com.lanlevan.twooutils.mixin;

import com.lanlevan.twooutils.client.TwooClientLanguage;

import java.util.Optional;

import net.minecraft.class_2583;
import net.minecraft.class_5348;
import net.minecraft.class_8828;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_8828.class_2585.class)
public abstract class LiteralContentsMixin {
    @Shadow
    @Final
    private String comp_737;

    @Inject(method = "method_27659(Lnet/minecraft/class_5348$class_5245;)Ljava/util/Optional;", at = @At("HEAD"), cancellable = true)
    private <T> void twoutils$translateLiteral(
        class_5348.class_5245<T> consumer,
        CallbackInfoReturnable<Optional<T>> callbackInfo
    ) {
        String translated = TwooClientLanguage.translate(comp_737);
        // When translate returns the same text, the injection does nothing, and the original
        // method body visits comp_737 as usual.
        if (!translated.equals(comp_737)) {
            callbackInfo.setReturnValue(consumer.accept(translated));
        }
    }

    @Inject(method = "method_27660(Lnet/minecraft/class_5348$class_5246;Lnet/minecraft/class_2583;)Ljava/util/Optional;", at = @At("HEAD"), cancellable = true)
    private <T> void twoutils$translateStyledLiteral(
        class_5348.class_5246<T> consumer,
        class_2583 style,
        CallbackInfoReturnable<Optional<T>> callbackInfo
    ) {
        String translated = TwooClientLanguage.translate(comp_737);
        if (!translated.equals(comp_737)) {
            // The style is passed through unchanged, and only the text is replaced.
            callbackInfo.setReturnValue(consumer.accept(style, translated));
        }
    }
}
