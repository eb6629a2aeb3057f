// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** Formatting: the colours and modifiers TwooUtils uses, with their legacy codes. */
public enum class_124 {
    field_1054("YELLOW", 'e', 0xFFFF55),
    field_1060("GREEN", 'a', 0x55FF55),
    field_1061("RED", 'c', 0xFF5555),
    field_1065("GOLD", '6', 0xFFAA00),
    field_1068("WHITE", 'f', 0xFFFFFF),
    field_1079("DARK_RED", '4', 0xAA0000),
    field_1080("GRAY", '7', 0xAAAAAA),
    field_1067("BOLD", 'l', null);

    private final String name;
    private final char code;
    private final Integer colorValue;

    class_124(String name, char code, Integer colorValue) {
        this.name = name;
        this.code = code;
        this.colorValue = colorValue;
    }

    public String method_537() {
        return name.toLowerCase(java.util.Locale.ROOT);
    }

    public char method_36145() {
        return code;
    }

    public Integer method_532() {
        return colorValue;
    }

    public boolean method_543() {
        return colorValue != null;
    }

    public boolean method_542() {
        return colorValue == null;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
