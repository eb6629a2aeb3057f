// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** VertexFormats. */
public final class class_290 {
    public static final class_293 field_1576 = new class_293(16);
    public static final class_293 field_29337 = new class_293(24);

    private class_290() {
    }
}
