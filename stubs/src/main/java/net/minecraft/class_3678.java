// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** WindowEventHandler. */
public interface class_3678 {
    void method_15993();
}
