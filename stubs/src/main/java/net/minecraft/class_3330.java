// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** ServerConfigEntry: one entry of a server list, keyed by K. */
public class class_3330<T> {
    private final T key;

    public class_3330(T key) {
        this.key = key;
    }

    public T method_14626() {
        return key;
    }
}
