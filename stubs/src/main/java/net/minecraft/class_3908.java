// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** NamedScreenHandlerFactory. */
public interface class_3908 extends class_1270 {
    class_2561 method_5476();
}
