// Stand-in for Fabric API (not the real library): only what TwooUtils and the stand-in host call, plain bodies.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    /**
     * Nothing to add: the stand-in class_304 keeps every binding made (class_304.all()).
     */
    public static class_304 registerKeyBinding(class_304 keyBinding) {
        return keyBinding;
    }
}
