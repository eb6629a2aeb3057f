// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** DefaultedRegistry. */
public interface class_7922<T> extends class_2378<T> {
}
