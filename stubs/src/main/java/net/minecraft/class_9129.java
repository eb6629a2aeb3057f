// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils and the stand-in host call, plain bodies.
package net.minecraft;

import io.netty.buffer.ByteBuf;

/**
 * RegistryByteBuf: the buffer payload codecs read and write. The stand-in has no registries to carry.
 */
public class class_9129 extends class_2540 {
    public class_9129(ByteBuf parent) {
        super(parent);
    }
}
