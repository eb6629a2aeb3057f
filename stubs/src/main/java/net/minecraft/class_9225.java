// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** ResourcePackPosition: required, where it goes, fixed. */
public record class_9225(boolean comp_2333, class_3288.class_3289 comp_2334, boolean comp_2335) {
}
