// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** PositionFlag: teleports in the stand-in are always absolute, so no flag is used. */
public enum class_2709 {
}
