// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** NbtFloat. */
public class class_2494 extends class_2514 {
    private class_2494(float value) {
        super(value, (byte) 5);
    }

    public static class_2494 method_23244(float value) {
        return new class_2494(value);
    }
}
