// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import com.mojang.brigadier.Message;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** Text: content, style and sibling texts. */
public interface class_2561 extends Message, class_5348 {
    class_2583 method_10866();

    class_7417 method_10851();

    List<class_2561> method_10855();

    @Override
    default String getString() {
        return class_5348.super.getString();
    }

    default class_5250 method_27661() {
        return new class_5250(method_10851(), new ArrayList<>(method_10855()), method_10866());
    }

    @Override
    default <T> Optional<T> method_27657(class_5348.class_5245<T> visitor) {
        Optional<T> result = method_10851().method_27659(visitor);
        if (result.isPresent()) {
            return result;
        }
        for (class_2561 sibling : method_10855()) {
            result = sibling.method_27657(visitor);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    @Override
    default <T> Optional<T> method_27658(class_5348.class_5246<T> visitor, class_2583 style) {
        class_2583 own = method_10866().method_27702(style);
        Optional<T> result = method_10851().method_27660(visitor, own);
        if (result.isPresent()) {
            return result;
        }
        for (class_2561 sibling : method_10855()) {
            result = sibling.method_27658(visitor, own);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    /** The styled code points of this text, for drawing and measuring. */
    default class_5481 method_30937() {
        List<class_5481> parts = new ArrayList<>();
        method_27658((style, s) -> {
            // Keeps each visited string and its style exactly as given, unlike Minecraft, which
            // builds this through the language's reorder and so also applies legacy § formatting
            // codes.
            parts.add(class_5481.method_30747(s, style));
            return Optional.empty();
        }, class_2583.field_24360);
        return class_5481.method_30749(parts);
    }

    static class_5250 method_43470(String text) {
        return new class_5250(class_8828.method_54232(text), new ArrayList<>(), class_2583.field_24360);
    }

    static class_5250 method_43471(String key) {
        return method_43469(key);
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(new class_2588(key, null, args), new ArrayList<>(), class_2583.field_24360);
    }

    static class_5250 method_43473() {
        return new class_5250(class_8828.field_46625, new ArrayList<>(), class_2583.field_24360);
    }
}
