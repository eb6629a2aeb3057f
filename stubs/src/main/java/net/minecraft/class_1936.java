// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** WorldAccess. */
public interface class_1936 extends class_4538, class_1924 {
    MinecraftServer method_8503();
}
