// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils and the stand-in host call, plain bodies.
package net.minecraft;

/**
 * PacketEncoder
 */
@FunctionalInterface
public interface class_9142<O, T> {
    void encode(O buf, T value);
}
