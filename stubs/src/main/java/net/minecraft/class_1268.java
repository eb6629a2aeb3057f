// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** Hand. */
public enum class_1268 {
    field_5808,
    field_5810
}
