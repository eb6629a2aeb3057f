// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils and the stand-in host call, plain bodies.
package net.minecraft;

/**
 * CommandRegistryAccess: only passed through to the command registration callback.
 */
public interface class_7157 {
}
