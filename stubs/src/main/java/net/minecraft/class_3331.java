// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** ServerConfigList: entries by key (kept in memory by the stand-in). */
public class class_3331<K, V extends class_3330<K>> {
    private final Map<K, V> map = new LinkedHashMap<>();

    public void method_14633(V entry) {
        map.put(entry.method_14626(), entry);
    }

    public V method_14640(K key) {
        return map.get(key);
    }

    public void method_14635(K key) {
        map.remove(key);
    }

    public boolean method_14644(K key) {
        return map.containsKey(key);
    }

    public Collection<V> method_14632() {
        return map.values();
    }
}
