// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** CollisionView: the stand-in's worlds have no solid blocks, so any space is empty. */
public interface class_1941 extends class_1922 {
    class_2784 method_8621();

    default boolean method_8587(class_1297 entity, class_238 box) {
        return true;
    }
}
