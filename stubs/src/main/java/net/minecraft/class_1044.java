// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** AbstractTexture. */
public abstract class class_1044 implements AutoCloseable {
    @Override
    public void close() {
    }
}
