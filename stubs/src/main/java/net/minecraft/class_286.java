// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** BufferRenderer: draws nothing. */
public class class_286 {
    public static void method_43433(class_9801 buffer) {
        buffer.close();
    }
}
