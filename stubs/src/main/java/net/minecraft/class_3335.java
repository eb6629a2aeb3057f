// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import com.mojang.authlib.GameProfile;

/** BannedPlayerList. */
public class class_3335 extends class_3331<GameProfile, class_3336> {
}
