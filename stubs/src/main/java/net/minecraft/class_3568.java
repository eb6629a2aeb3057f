// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** LightingProvider: the stand-in keeps no light data. */
public class class_3568 {
}
