// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils and the stand-in host call, plain bodies.
package net.minecraft;

/**
 * PacketDecoder
 */
@FunctionalInterface
public interface class_9141<I, T> {
    T decode(I buf);
}
