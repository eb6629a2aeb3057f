// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** WorldView. */
public interface class_4538 extends class_1920, class_1941 {
    boolean method_8608();

    default boolean method_22345(class_238 box) {
        return false;
    }
}
