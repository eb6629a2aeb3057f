// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** BlockState. */
public class class_2680 extends class_4970.class_4971 {
    public class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        super(block, values);
    }

    /** with: a copy with one property changed. */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        Map<class_2769<?>, Comparable<?>> copy = new HashMap<>(values());
        copy.put(property, value);
        return new class_2680(method_26204(), copy);
    }

    @Override
    public String toString() {
        return "Block{" + method_26204() + "}" + values();
    }
}
