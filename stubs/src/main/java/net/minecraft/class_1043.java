// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** NativeImageBackedTexture: a texture holding an image the code changes and uploads. */
public class class_1043 extends class_1044 {
    private class_1011 image;
    private int uploads;

    public class_1043(class_1011 image) {
        this.image = image;
    }

    public class_1011 method_4525() {
        return image;
    }

    public void method_4526(class_1011 image) {
        if (this.image != null && this.image != image) this.image.close();
        this.image = image;
    }

    public void method_4524() {
        uploads++;
    }

    public int uploads() {
        return uploads;
    }

    @Override
    public void close() {
        if (image != null) image.close();
        image = null;
    }
}
