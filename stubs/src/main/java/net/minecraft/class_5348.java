// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.Optional;

/** StringVisitable: text that can be walked piece by piece, plain or with styles. */
public interface class_5348 {
    <T> Optional<T> method_27657(class_5245<T> visitor);

    <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style);

    default String getString() {
        StringBuilder builder = new StringBuilder();
        method_27657(s -> {
            builder.append(s);
            return Optional.empty();
        });
        return builder.toString();
    }

    /** Visitor: return a value to stop the walk. */
    interface class_5245<T> {
        Optional<T> accept(String asString);
    }

    /** StyledVisitor: return a value to stop the walk. */
    interface class_5246<T> {
        Optional<T> accept(class_2583 style, String asString);
    }
}
