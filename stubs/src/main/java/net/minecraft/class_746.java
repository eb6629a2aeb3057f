// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import com.mojang.authlib.GameProfile;

/** ClientPlayerEntity: the local player; messages sent to it land in the chat HUD. */
public class class_746 extends class_742 {
    public class_744 field_3913 = new class_744();
    private int permissionLevel;
    private class_2561 overlayMessage;

    public class_746(class_310 client, class_638 world, class_634 networkHandler, GameProfile profile) {
        super(world, profile);
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        if (overlay) overlayMessage = message;
        else class_310.method_1551().field_1705.method_1743().method_1812(message);
    }

    public class_2561 overlayMessage() {
        return overlayMessage;
    }

    @Override
    public int method_5691() {
        return permissionLevel;
    }

    /** Stand-in host: the level the server gave this player (op level). */
    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }
}
