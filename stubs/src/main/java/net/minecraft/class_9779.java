// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** RenderTickCounter: the part of a tick passed since the last tick. */
public interface class_9779 {
    float method_60637(boolean ignoreFreeze);
}
