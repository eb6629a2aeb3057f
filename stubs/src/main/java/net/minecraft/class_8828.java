// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.Optional;

/** PlainTextContent. */
public interface class_8828 extends class_7417 {
    class_8828 field_46625 = new class_8828() {
        @Override
        public String toString() {
            return "empty";
        }
    };

    static class_8828 method_54232(String text) {
        return text.isEmpty() ? field_46625 : new class_2585(text);
    }

    /** Literal: a fixed string. */
    record class_2585(String comp_737) implements class_8828 {
        @Override
        public <T> Optional<T> method_27659(class_5348.class_5245<T> visitor) {
            return visitor.accept(comp_737);
        }

        @Override
        public <T> Optional<T> method_27660(class_5348.class_5246<T> visitor, class_2583 style) {
            return visitor.accept(style, comp_737);
        }

        @Override
        public String toString() {
            return "literal{" + comp_737 + "}";
        }
    }
}
