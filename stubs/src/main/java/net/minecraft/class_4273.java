// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils and the stand-in host call, plain bodies.
package net.minecraft;

/**
 * ChunkLoadDistanceS2CPacket: the view distance a client is told.
 */
public record class_4273(int distance) implements class_2596 {
}
