// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** SharedConstants: the game version is 1.21.1. */
public final class class_155 {
    private static final class_6489 VERSION = () -> "1.21.1";

    private class_155() {
    }

    public static class_6489 method_16673() {
        return VERSION;
    }
}
