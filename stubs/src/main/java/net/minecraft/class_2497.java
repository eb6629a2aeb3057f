// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** NbtInt. */
public class class_2497 extends class_2514 {
    private class_2497(int value) {
        super(value, (byte) 3);
    }

    public static class_2497 method_23247(int value) {
        return new class_2497(value);
    }
}
