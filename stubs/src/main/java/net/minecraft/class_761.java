// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import org.joml.Matrix4f;

/** WorldRenderer: draws nothing; terrain is always complete. */
public class class_761 {
    private int reloads;

    public void method_3279() {
        // Only counts the calls, which reloads() reads back, while Minecraft's reload rebuilds the
        // chunk renderers.
        reloads++;
    }

    public int reloads() {
        return reloads;
    }

    public void method_3292() {
    }

    public boolean method_3281() {
        return true;
    }

    public void method_22710(class_9779 tickCounter, boolean renderBlockOutline, class_4184 camera, class_757 gameRenderer,
                             class_765 lightmapTextureManager, Matrix4f matrix4f, Matrix4f projectionMatrix) {
    }

    public void method_3257(Matrix4f matrix4f, Matrix4f projectionMatrix, float tickDelta, class_4184 camera,
                            boolean thickFog, Runnable fogCallback) {
    }

    public void method_3259(class_4587 matrices, Matrix4f matrix4f, Matrix4f projectionMatrix, float tickDelta,
                            double cameraX, double cameraY, double cameraZ) {
    }

    public void method_22989(class_4587 matrices, class_4597 vertexConsumers, class_4184 camera) {
    }
}
