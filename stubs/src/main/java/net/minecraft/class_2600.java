// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils and the stand-in host call, plain bodies.
package net.minecraft;

/**
 * NetworkThreadUtils
 */
public final class class_2600 {
    private class_2600() {
    }

    /**
     * forceMainThread: in the game a packet met off the server thread is moved onto it. The
     * stand-in hands every packet to its listener on the server thread already, so there is
     * nothing to move.
     */
    public static void method_11073(class_2596 packet, class_2547 listener, class_3218 world) {
    }
}
