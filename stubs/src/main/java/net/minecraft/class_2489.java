// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** NbtDouble. */
public class class_2489 extends class_2514 {
    private class_2489(double value) {
        super(value, (byte) 6);
    }

    public static class_2489 method_23241(double value) {
        return new class_2489(value);
    }
}
