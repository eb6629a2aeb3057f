// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** TextRenderer: one fixed font, 6 px per char and 9 px per line; section-sign codes take no room. */
public class class_327 {
    /**
     * Every character counts as 6 px wide here; the game measures each glyph's own advance, so
     * narrow letters such as i come out wider.
     */
    public static final int CHAR_WIDTH = 6;
    public final int field_2000 = 9;

    public int method_1727(String text) {
        return text == null ? 0 : strip(text).length() * CHAR_WIDTH;
    }

    public int method_27525(class_5348 text) {
        return method_1727(plain(text));
    }

    public int method_30880(class_5481 text) {
        return method_1727(plain(text));
    }

    public String method_27523(String text, int width) {
        StringBuilder out = new StringBuilder();
        int used = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                out.append(c).append(text.charAt(++i));
                continue;
            }
            if (used + CHAR_WIDTH > width) break;
            used += CHAR_WIDTH;
            out.append(c);
        }
        return out.toString();
    }

    /** Splits at spaces (or inside a word longer than the width) and at line breaks. */
    public List<class_5481> method_1728(class_5348 text, int width) {
        List<class_5481> lines = new ArrayList<>();
        int perLine = Math.max(1, width / CHAR_WIDTH);
        for (String paragraph : plain(text).split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                while (word.length() > perLine) {
                    if (line.length() > 0) {
                        lines.add(ordered(line.toString()));
                        line.setLength(0);
                    }
                    lines.add(ordered(word.substring(0, perLine)));
                    word = word.substring(perLine);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    lines.add(ordered(line.toString()));
                    line.setLength(0);
                } else if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            lines.add(ordered(line.toString()));
        }
        return lines;
    }

    private static class_5481 ordered(String text) {
        // Each wrapped line carries the empty style, so colors and formatting of the source text
        // are dropped, which the game's wrapping keeps.
        return class_5481.method_30747(text, class_2583.field_24360);
    }

    /** The text without section-sign formatting codes. */
    public static String strip(String text) {
        return text.replaceAll("\u00a7.", "");
    }

    public static String plain(class_5348 text) {
        if (text == null) return "";
        if (text instanceof class_2561 component) return component.getString();
        StringBuilder out = new StringBuilder();
        text.method_27657(part -> {
            out.append(part);
            return Optional.empty();
        });
        return out.toString();
    }

    public static String plain(class_5481 text) {
        if (text == null) return "";
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }
}
