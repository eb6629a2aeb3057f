// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** ResourcePackSource. */
public interface class_5352 {
    class_5352 field_25350 = () -> true;

    boolean method_45279();
}
