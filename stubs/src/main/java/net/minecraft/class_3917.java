// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** ScreenHandlerType. */
public final class class_3917<T extends class_1703> {
    public static final class_3917<class_1707> field_18667 = new class_3917<>("generic_9x5");

    private final String name;

    /** Stand-in constructor. */
    public class_3917(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
