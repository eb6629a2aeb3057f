/*
 * Declares a bus type whose generic addListener default does nothing with the listener it
 * receives.
 */
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    default <T> void addListener(java.util.function.Consumer<T> listener) {
    }
}
