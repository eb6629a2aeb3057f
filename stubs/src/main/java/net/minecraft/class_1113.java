// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** SoundInstance. */
public interface class_1113 {
    class_2960 method_4775();

    class_3419 method_4774();

    float method_4781();

    /** Resolves the sound set of the id and sets the sound to play; null when the id is unknown. */
    class_1146 method_4783(class_1144 soundManager);

    class_1111 method_4776();

    default boolean method_4785() {
        return false;
    }

    static class_5819 method_43221() {
        return class_5819.method_43047();
    }
}
