// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** ChunkStatus: only FULL. */
public final class class_2806 {
    public static final class_2806 field_12803 = new class_2806();

    private class_2806() {
    }
}
