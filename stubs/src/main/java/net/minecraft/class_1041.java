// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** Window: a size in pixels and a GUI scale; no real window (the handle is a dummy non-zero value). */
public final class class_1041 {
    private int width;
    private int height;
    private double scaleFactor = 1.0D;

    public class_1041(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public long method_4490() {
        return 1L;
    }

    public int method_4489() {
        return width;
    }

    public int method_4506() {
        return height;
    }

    public double method_4495() {
        return scaleFactor;
    }

    public int method_4486() {
        return (int) Math.ceil(width / scaleFactor);
    }

    public int method_4502() {
        return (int) Math.ceil(height / scaleFactor);
    }

    /** The largest scale up to guiScale (0 = as large as fits) that keeps at least 320x240 GUI units. */
    public int method_4476(int guiScale, boolean forceUnicodeFont) {
        int scale = 1;
        while (scale != guiScale && scale < width && scale < height && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) {
            scale++;
        }
        return scale;
    }

    public void method_15997(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    /** Stand-in host: a new window size in pixels. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
