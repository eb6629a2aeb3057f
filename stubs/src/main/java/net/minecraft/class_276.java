// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** Framebuffer: a size and an id; nothing is allocated or drawn. */
public abstract class class_276 {
    private static int nextId = 1;
    public int field_1476;
    public int field_1480;
    public int field_1477;
    private final float[] clearColor = new float[4];

    protected class_276(int width, int height) {
        this.field_1476 = nextId++;
        this.field_1480 = width;
        this.field_1477 = height;
    }

    public void method_1235(boolean setViewport) {
    }

    public void method_1236(float red, float green, float blue, float alpha) {
        clearColor[0] = red;
        clearColor[1] = green;
        clearColor[2] = blue;
        clearColor[3] = alpha;
    }

    public int method_30277() {
        return field_1476;
    }

    public void method_1238() {
        field_1476 = -1;
    }
}
