// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** EnderChestInventory: 27 slots. */
public class class_1730 extends class_1277 {
    public class_1730() {
        super(27);
    }
}
