// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** ServerPlayerInteractionManager: the player's game mode and block use. */
public class class_3225 {
    protected final class_3222 field_14008;
    private class_1934 gameMode = class_1934.field_9215;
    private class_1934 previousGameMode;

    public class_3225(class_3222 player) {
        this.field_14008 = player;
    }

    public class_1934 method_14257() {
        return gameMode;
    }

    public class_1934 method_30119() {
        return previousGameMode;
    }

    public boolean method_30118(class_1934 mode) {
        if (mode == gameMode) {
            return false;
        }
        previousGameMode = gameMode;
        gameMode = mode;
        return true;
    }

    /** interactBlock: spectators do nothing; otherwise the stack is used on the block. */
    public class_1269 method_14262(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand, class_3965 hit) {
        if (gameMode == class_1934.field_9219) {
            return class_1269.field_5811;
        }
        return stack.method_7981(new class_1838(world, player, hand, stack, hit));
    }
}
