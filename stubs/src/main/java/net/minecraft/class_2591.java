// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** BlockEntityType. */
public final class class_2591<T extends class_2586> {
}
