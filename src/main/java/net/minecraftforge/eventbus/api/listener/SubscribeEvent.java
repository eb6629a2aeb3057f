/*
 * Runtime-visible method annotation like the api one, but its priority uses the Priority enum
 * beside it and defaults to NORMAL.
 */
package net.minecraftforge.eventbus.api.listener;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SubscribeEvent {
    Priority priority() default Priority.NORMAL;
}
