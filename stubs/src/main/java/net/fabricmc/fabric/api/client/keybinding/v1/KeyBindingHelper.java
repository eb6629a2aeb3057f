// Stand-in for Fabric API (not the real library): only what TwooUtils and the stand-in host call, plain bodies.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> REGISTERED = new CopyOnWriteArrayList<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        REGISTERED.add(keyBinding);
        return keyBinding;
    }

    /** Stand-in only: the key bindings mods registered, in order. */
    public static List<class_304> getRegistered() {
        return List.copyOf(REGISTERED);
    }
}
