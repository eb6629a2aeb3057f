// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** BuiltBuffer: what a BufferBuilder ended with; there is nothing to draw. */
public class class_9801 implements AutoCloseable {
    @Override
    public void close() {
    }
}
