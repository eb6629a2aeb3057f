// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils and the stand-in host call, plain bodies.
package net.minecraft;

/**
 * Packet: anything a connection carries.
 */
public interface class_2596 {
}
