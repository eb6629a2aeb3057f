// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** DataFixTypes: the stand-in runs no data fixers. */
public enum class_4284 {
}
