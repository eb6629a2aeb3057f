// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.UUID;

/** DefaultSkinHelper: every player gets the default skin. */
public class class_1068 {
    private static final class_2960 TEXTURE = class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png");

    public static class_2960 method_4649() {
        return TEXTURE;
    }

    public static class_8685 method_4648(UUID uuid) {
        return new class_8685(TEXTURE);
    }
}
