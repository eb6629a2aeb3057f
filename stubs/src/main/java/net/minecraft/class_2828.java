// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils and the stand-in host call, plain bodies.
package net.minecraft;

/**
 * PlayerMoveC2SPacket: only a parameter type of the movement handler the placement mixin wraps.
 */
public class class_2828 implements class_2596 {
}
