// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** DisconnectionInfo: why a connection ended. */
public record class_9812(class_2561 comp_2858) {
}
