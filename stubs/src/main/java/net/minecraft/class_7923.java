// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** Registries: only the item registry, which really registers. */
public final class class_7923 {
    public static final class_7922<class_1792> field_41178 = new class_2348<>(class_7924.field_41197);

    private class_7923() {
    }
}
