// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils and the stand-in host call, plain bodies.
package net.minecraft;

/**
 * PacketListener: the side of a connection that handles packets (class_3244 on the server).
 */
public interface class_2547 {
}
