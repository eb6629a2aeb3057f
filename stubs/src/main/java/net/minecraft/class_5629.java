// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** PlayerAssociatedNetworkHandler. */
public interface class_5629 {
    class_3222 method_32311();

    void method_14364(class_2596 packet);
}
