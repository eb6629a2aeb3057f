// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** ServerPlayPacketListener. */
public interface class_2792 extends class_2547 {
    void method_12063(class_2828 packet);
}
