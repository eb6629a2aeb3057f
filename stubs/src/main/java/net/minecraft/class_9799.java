// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** BufferAllocator: only a size; nothing is allocated. */
public class class_9799 implements AutoCloseable {
    private final int size;

    public class_9799(int size) {
        this.size = size;
    }

    @Override
    public void close() {
    }
}
