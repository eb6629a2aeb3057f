// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** Ownable. */
public interface class_8046 {
    class_1297 method_24921();
}
