// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import com.mojang.authlib.GameProfile;

/** PlayerListEntry: one player on the tab list. */
public class class_640 {
    private final GameProfile profile;

    public class_640(GameProfile profile, boolean secureChatEnforced) {
        this.profile = profile;
    }

    public class_8685 method_52810() {
        return class_1068.method_4648(profile.getId());
    }
}
