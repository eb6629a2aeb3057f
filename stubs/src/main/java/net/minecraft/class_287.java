// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import org.joml.Matrix4f;

/** BufferBuilder: counts the vertices it is given; nothing is drawn. */
public class class_287 implements class_4588 {
    private int vertexCount;

    public class_287(class_9799 allocator, class_293.class_5596 drawMode, class_293 format) {
    }

    @Override
    public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        vertexCount++;
        return this;
    }

    @Override
    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        return this;
    }

    @Override
    public class_4588 method_22914(float x, float y, float z) {
        return this;
    }

    public class_9801 method_60794() {
        return vertexCount == 0 ? null : new class_9801();
    }

    public class_9801 method_60800() {
        if (vertexCount == 0) throw new IllegalStateException("BufferBuilder was empty");
        return new class_9801();
    }
}
