// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** Tameable. */
public interface class_6025 extends class_8046 {
    class_1309 method_35057();

    @Override
    default class_1297 method_24921() {
        return method_35057();
    }
}
