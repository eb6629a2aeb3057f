// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** CommandOutput: where command feedback goes. */
public interface class_2165 {
    void method_43496(class_2561 message);
}
