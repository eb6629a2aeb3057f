// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** DirectionProperty. */
public class class_2753 extends class_2769<class_2350> {
    /** Stand-in constructor. */
    public class_2753(String name) {
        super(name);
    }
}
