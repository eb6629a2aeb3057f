// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** WorldChunk: a 16x16 column; blocks never set are air. */
public class class_2818 implements class_1922 {
    private final class_1937 world;
    private final class_1923 pos;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();

    public class_2818(class_1937 world, class_1923 pos) {
        this.world = world;
        this.pos = pos;
    }

    public class_1923 method_12004() {
        return pos;
    }

    public class_1937 method_12200() {
        return world;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, class_2248.AIR.method_9564());
    }

    /** Stand-in: sets a block (no updates). */
    public class_2680 setBlock(class_2338 pos, class_2680 state) {
        return blocks.put(pos.method_10062(), state);
    }

    @Override
    public int method_31607() {
        return world.method_31607();
    }

    @Override
    public int method_31600() {
        return world.method_31600();
    }
}
