// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.List;

/** OrderedText: styled code points, handed one at a time to a visitor. */
@FunctionalInterface
public interface class_5481 {
    class_5481 field_26385 = visitor -> true;

    boolean accept(class_5224 visitor);

    static class_5481 method_30747(String text, class_2583 style) {
        return visitor -> {
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                if (!visitor.accept(i, style, cp)) {
                    return false;
                }
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    static class_5481 method_30749(List<class_5481> parts) {
        return visitor -> {
            for (class_5481 part : parts) {
                if (!part.accept(visitor)) {
                    return false;
                }
            }
            return true;
        };
    }
}
