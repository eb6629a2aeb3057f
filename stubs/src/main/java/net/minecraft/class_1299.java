// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** EntityType: a name and the default size of its entities. */
public final class class_1299<T extends class_1297> {
    public final String name;
    public final class_4048 dimensions;

    /** Stand-in constructor. */
    public class_1299(String name, float width, float height) {
        this.name = name;
        this.dimensions = new class_4048(width, height, true);
    }

    @Override
    public String toString() {
        return name;
    }
}
