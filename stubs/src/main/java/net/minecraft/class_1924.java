// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.List;

/** EntityView. */
public interface class_1924 {
    <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box);
}
