// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** ChunkManager: chunks of one world, made on first use. */
public abstract class class_2802 {
    private final Map<Long, class_2818> chunks = new HashMap<>();

    public abstract class_1922 world();

    /** getChunk(x, z, status, create): null when not loaded and create is false. */
    public class_2818 method_12121(int x, int z, class_2806 status, boolean create) {
        long key = class_1923.method_8331(x, z);
        class_2818 chunk = chunks.get(key);
        if (chunk == null && create) {
            chunk = new class_2818((class_1937) world(), new class_1923(x, z));
            chunks.put(key, chunk);
        }
        return chunk;
    }

    public class_2818 method_21730(int x, int z) {
        return method_12121(x, z, class_2806.field_12803, true);
    }

    public class_3568 method_12130() {
        return ((class_1937) world()).method_22336();
    }
}
