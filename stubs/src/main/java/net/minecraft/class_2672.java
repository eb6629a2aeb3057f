// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils and the stand-in host call, plain bodies.
package net.minecraft;

import java.util.BitSet;

/**
 * ChunkDataS2CPacket: a chunk sent to a client.
 */
public class class_2672 implements class_2596 {
    private final class_2818 chunk;

    public class_2672(class_2818 chunk, class_3568 lightProvider, BitSet skyBits, BitSet blockBits) {
        this.chunk = chunk;
    }

    @Override
    public String toString() {
        return "ChunkData[" + chunk + "]";
    }
}
