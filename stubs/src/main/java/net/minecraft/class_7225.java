// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** RegistryWrapper. */
public interface class_7225<T> {
    /** WrapperLookup: passed to saved data; the stand-in's holds nothing. */
    interface class_7874 {
        class_7874 EMPTY = new class_7874() {
        };
    }
}
