// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.function.Consumer;

/** ResourcePackProvider: hands its packs to a consumer. */
@FunctionalInterface
public interface class_3285 {
    void method_14453(Consumer<class_3288> profileAdder);
}
