// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils and the stand-in host call, plain bodies.
package net.minecraft;

/**
 * ChunkRenderDistanceCenterS2CPacket: the chunk a client's view is centred on.
 */
public record class_4282(int chunkX, int chunkZ) implements class_2596 {
}
