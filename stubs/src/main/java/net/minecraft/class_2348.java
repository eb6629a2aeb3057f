// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** SimpleDefaultedRegistry. */
public class class_2348<T> extends class_2370<T> implements class_7922<T> {
    public class_2348(class_5321<? extends class_2378<T>> key) {
        super(key);
    }
}
