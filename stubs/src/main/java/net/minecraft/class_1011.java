// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import javax.imageio.ImageIO;

/** NativeImage: RGBA pixels; setColor/getColor take ABGR ints as Minecraft stores them, makePixelArray gives ARGB. */
public final class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] abgr;

    /**
     * useStb is ignored in this stub, which keeps pixels in a Java array; the game's NativeImage
     * allocates native memory, with useStb choosing zeroed (calloc) over plain (malloc)
     * allocation.
     */
    public class_1011(int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.abgr = new int[width * height];
    }

    public static class_1011 method_49277(byte[] bytes) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) throw new IOException("Could not read image");
        return fromBufferedImage(image);
    }

    public static class_1011 method_4324(ByteBuffer buffer) throws IOException {
        ByteBuffer copy = buffer.duplicate();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        return method_49277(bytes);
    }

    /** Stand-in helper: the pixels of a Java2D image. */
    public static class_1011 fromBufferedImage(BufferedImage image) {
        class_1011 result = new class_1011(image.getWidth(), image.getHeight(), false);
        for (int y = 0; y < result.height; y++) {
            for (int x = 0; x < result.width; x++) {
                result.abgr[y * result.width + x] = swap(image.getRGB(x, y));
            }
        }
        return result;
    }

    /** ARGB <-> ABGR. */
    private static int swap(int color) {
        return color & 0xFF00FF00 | (color & 0xFF) << 16 | (color >> 16) & 0xFF;
    }

    private void check() {
        if (abgr == null) throw new IllegalStateException("Image is not allocated.");
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    public void method_4305(int x, int y, int color) {
        check();
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
        abgr[y * width + x] = color;
    }

    public int[] method_4322() {
        check();
        int[] argb = new int[abgr.length];
        for (int i = 0; i < abgr.length; i++) argb[i] = swap(abgr[i]);
        return argb;
    }

    /** resizeSubRectTo(x, y, width, height, target): the region scaled into the whole target (nearest pixel). */
    public void method_4300(int x, int y, int width, int height, class_1011 target) {
        check();
        // The game resizes this region with stb_image_resize, which blends source pixels; this
        // stub copies one source pixel per target pixel, so scaled images can differ from the
        // game's.
        for (int ty = 0; ty < target.height; ty++) {
            for (int tx = 0; tx < target.width; tx++) {
                int sx = x + tx * width / target.width;
                int sy = y + ty * height / target.height;
                target.method_4305(tx, ty, abgr[sy * this.width + sx]);
            }
        }
    }

    /** Stand-in helper: the pixels as a Java2D image. */
    public BufferedImage toBufferedImage() {
        if (abgr == null) return null;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, method_4322(), 0, width);
        return image;
    }

    @Override
    public void close() {
        abgr = null;
    }
}
