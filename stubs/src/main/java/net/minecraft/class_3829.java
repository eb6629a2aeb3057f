// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** Clearable. */
public interface class_3829 {
    void method_5448();
}
