// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** NbtByte. */
public class class_2481 extends class_2514 {
    private class_2481(byte value) {
        super(value, (byte) 1);
    }

    public static class_2481 method_23233(byte value) {
        return new class_2481(value);
    }
}
