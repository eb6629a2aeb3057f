// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** Position. */
public interface class_2374 {
    double method_10216();

    double method_10214();

    double method_10215();
}
