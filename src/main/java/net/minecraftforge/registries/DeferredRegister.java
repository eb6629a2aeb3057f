/*
 * Collects named suppliers as deferred tasks and runs them when register(IEventBus) is called:
 * each supplier is invoked then, and its value is written into class_7923.field_41178 under
 * modId:name and bound to the RegistryObject returned earlier. Entries added after that call never
 * run.
 */
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final Object registry;
    private final String modId;
    private final List<Runnable> entries = new ArrayList<>();
    private boolean registered;

    private DeferredRegister(Object registry, String modId) {
        this.registry = registry;
        this.modId = modId;
    }

    public static <T> DeferredRegister<T> create(Object registry, String modId) {
        return new DeferredRegister<>(registry, modId);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        // Handed back unbound; it only receives a value when register(IEventBus) runs this entry.
        RegistryObject<I> reference = new RegistryObject<>();
        // Only items can be registered; anything else fails when the entries are run
        entries.add(() -> {
            I value = supplier.get();
            // ITEMS is compared by identity.
            if (registry == ForgeRegistries.ITEMS && value instanceof class_1792 item) {
                class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(modId, name), item);
                reference.bind(value);
            } else {
                throw new IllegalStateException("Unsupported registry: " + modId + ":" + name);
            }
        });
        return reference;
    }

    public void register(IEventBus eventBus) {
        // Runs entries at most once; an exception from any entry stops the rest and leaves
        // registered false.
        if (!registered) {
            entries.forEach(Runnable::run);
            registered = true;
        }
    }
}
