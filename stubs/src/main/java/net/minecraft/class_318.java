// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** ScreenshotRecorder: a black image the size of the framebuffer (the world is not drawn). */
public class class_318 {
    public static class_1011 method_1663(class_276 framebuffer) {
        class_1011 image = new class_1011(framebuffer.field_1480, framebuffer.field_1477, false);
        for (int y = 0; y < framebuffer.field_1477; y++) {
            for (int x = 0; x < framebuffer.field_1480; x++) {
                image.method_4305(x, y, 0xFF000000);
            }
        }
        return image;
    }
}
