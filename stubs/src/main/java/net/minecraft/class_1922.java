// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** BlockView. */
public interface class_1922 extends class_5539 {
    class_2680 method_8320(class_2338 pos);
}
