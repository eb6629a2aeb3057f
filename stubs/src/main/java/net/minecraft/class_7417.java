// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.Optional;

/** TextContent: the own part of a text, before its siblings. */
public interface class_7417 {
    default <T> Optional<T> method_27659(class_5348.class_5245<T> visitor) {
        return Optional.empty();
    }

    default <T> Optional<T> method_27660(class_5348.class_5246<T> visitor, class_2583 style) {
        return Optional.empty();
    }
}
