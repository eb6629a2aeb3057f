// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** VertexConsumerProvider. */
public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);
}
