// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** EntityPose. */
public enum class_4050 {
    field_18076
}
