// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** BlockRenderView. */
public interface class_1920 extends class_1922 {
    class_3568 method_22336();
}
