/*
 * Returns one shared static bus whatever group is passed to getBus. enqueueWork runs the task at
 * once on the calling thread, and the bus's addListener keeps nothing.
 */
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent {
    private static final EventBus BUS = new EventBus();

    public static EventBus getBus(net.minecraftforge.eventbus.api.IEventBus group) {
        return BUS;
    }

    public void enqueueWork(Runnable runnable) {
        runnable.run();
    }

    public static final class EventBus {
        public void addListener(java.util.function.Consumer<FMLCommonSetupEvent> listener) {
        }
    }
}
