// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TranslatableTextContent: a key looked up in {@link class_2477} when visited, with %s / %n$s
 * replaced by the arguments (texts keep their own style) and %% by a percent sign.
 */
public class class_2588 implements class_7417 {
    private static final Pattern ARG_FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String key;
    private final Object[] args;

    /**
     * The fallback argument is ignored here, unlike the game, which shows the fallback when the
     * key has no translation.
     */
    public class_2588(String key, String fallback, Object[] args) {
        this.key = key;
        this.args = args == null ? new Object[0] : args;
    }

    public String method_11022() {
        return key;
    }

    public Object[] method_11023() {
        return args;
    }

    /** The translation split into literal strings and argument objects. */
    private List<Object> parts() {
        String format = class_2477.method_10517().method_48307(key);
        List<Object> parts = new ArrayList<>();
        Matcher m = ARG_FORMAT.matcher(format);
        int next = 0;
        int last = 0;
        while (m.find()) {
            if (m.start() > last) {
                parts.add(format.substring(last, m.start()));
            }
            last = m.end();
            String type = m.group(2);
            if ("%".equals(type)) {
                parts.add("%");
                continue;
            }
            // Unsupported specifiers stay as literal text here, and out-of-range indexes give
            // empty text; in the game either makes the whole translation show as its raw string.
            if (!"s".equals(type)) {
                parts.add(m.group());
                continue;
            }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            parts.add(index >= 0 && index < args.length ? (args[index] == null ? "null" : args[index]) : "");
        }
        if (last < format.length()) {
            parts.add(format.substring(last));
        }
        return parts;
    }

    @Override
    public <T> Optional<T> method_27659(class_5348.class_5245<T> visitor) {
        for (Object part : parts()) {
            Optional<T> result = part instanceof class_5348 text ? text.method_27657(visitor) : visitor.accept(String.valueOf(part));
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    @Override
    public <T> Optional<T> method_27660(class_5348.class_5246<T> visitor, class_2583 style) {
        for (Object part : parts()) {
            Optional<T> result = part instanceof class_5348 text ? text.method_27658(visitor, style) : visitor.accept(style, String.valueOf(part));
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2588 t && t.key.equals(key) && Arrays.equals(t.args, args);
    }

    @Override
    public int hashCode() {
        return key.hashCode() * 31 + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
