// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** FloatSupplier: a float drawn with a random source. */
public interface class_7373 {
    float method_33920(class_5819 random);
}
