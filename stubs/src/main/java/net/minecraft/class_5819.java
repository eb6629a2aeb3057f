// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.Random;

/** Random: a plain java.util.Random. */
public interface class_5819 {
    static class_5819 method_43047() {
        Random random = new Random();
        return new class_5819() {
            @Override
            public int method_43048(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public float method_43057() {
                return random.nextFloat();
            }

            @Override
            public long method_43055() {
                return random.nextLong();
            }
        };
    }

    int method_43048(int bound);

    float method_43057();

    long method_43055();
}
