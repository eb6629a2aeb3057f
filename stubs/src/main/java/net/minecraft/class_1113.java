// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** SoundInstance. */
public interface class_1113 {
    class_2960 method_4775();

    class_3419 method_4774();

    float method_4781();

    static class_5819 method_43221() {
        return class_5819.method_43047();
    }
}
