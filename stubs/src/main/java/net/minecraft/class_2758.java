// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** IntProperty. */
public class class_2758 extends class_2769<Integer> {
    /** Stand-in constructor. */
    public class_2758(String name) {
        super(name);
    }
}
