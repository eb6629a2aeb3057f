// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** BlockEntity. */
public abstract class class_2586 {
    private boolean dirty;

    public void method_5431() {
        dirty = true;
    }
}
