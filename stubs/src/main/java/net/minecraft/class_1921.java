// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** RenderLayer: a draw mode and vertex format; drawing is a no-op. */
public class class_1921 {
    private static final class_1921 LINES = new class_1921(class_293.class_5596.field_27377, class_290.field_29337);
    private static final class_1921 DEBUG_QUADS = new class_1921(class_293.class_5596.field_27381, class_290.field_1576);
    private final class_293.class_5596 drawMode;
    private final class_293 format;

    protected class_1921(class_293.class_5596 drawMode, class_293 format) {
        this.drawMode = drawMode;
        this.format = format;
    }

    public static class_1921 method_23594() {
        return LINES;
    }

    public static class_1921 method_49042() {
        return DEBUG_QUADS;
    }

    public class_293.class_5596 method_23033() {
        return drawMode;
    }

    public class_293 method_23031() {
        return format;
    }

    public void method_60895(class_9801 buffer) {
        buffer.close();
    }
}
