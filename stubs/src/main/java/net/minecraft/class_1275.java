// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** Nameable. */
public interface class_1275 {
    class_2561 method_5477();
}
