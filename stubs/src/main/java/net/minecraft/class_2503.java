// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** NbtLong. */
public class class_2503 extends class_2514 {
    private class_2503(long value) {
        super(value, (byte) 4);
    }

    public static class_2503 method_23251(long value) {
        return new class_2503(value);
    }
}
