// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils and the stand-in host call, plain bodies.
package net.minecraft;

/**
 * CustomPayload: a mod packet that names its own type.
 */
public interface class_8710 {
    /** getId */
    class_9154<? extends class_8710> method_56479();

    /**
     * Id: the payload type's identifier (equal ids name the same type).
     */
    record class_9154<T extends class_8710>(class_2960 id) {
    }
}
