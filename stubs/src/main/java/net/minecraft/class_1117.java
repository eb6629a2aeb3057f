// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** TickableSoundInstance: ticked by the sound manager until it is done. */
public interface class_1117 extends class_1113 {
    boolean method_4793();

    void method_16896();
}
