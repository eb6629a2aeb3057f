// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** SkinTextures: here only the skin texture id. */
public record class_8685(class_2960 comp_1626) {
}
