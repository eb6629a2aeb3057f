// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.io.IOException;

/** InputSupplier: opens something on demand. */
@FunctionalInterface
public interface class_7367<T> {
    T get() throws IOException;
}
