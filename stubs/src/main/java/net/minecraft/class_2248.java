// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.Map;

/** Block: only a name and a default state. */
public class class_2248 extends class_4970 {
    /** Stand-in: the air every stand-in world is made of. */
    public static final class_2248 AIR = new class_2248("minecraft:air");

    private final String name;
    private final class_2680 defaultState;

    /** Stand-in constructor. */
    public class_2248(String name) {
        this.name = name;
        this.defaultState = new class_2680(this, Map.of());
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    @Override
    public String toString() {
        return name;
    }
}
