// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** KeyBinding: a named key (GLFW key code) with held state and a count of presses not yet taken. */
public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private final String translationKey;
    private final String category;
    private int boundKey;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, int code, String category) {
        this.translationKey = translationKey;
        this.boundKey = code;
        this.category = category;
        ALL.add(this);
    }

    public String method_1423() {
        return category;
    }

    public boolean method_1417(int keyCode, int scanCode) {
        return keyCode == boundKey;
    }

    public boolean method_1434() {
        return pressed;
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public class_2561 method_16007() {
        return class_2561.method_43470(keyName(boundKey));
    }

    /** Stand-in host: a GLFW key went down (press counted) or up, for every binding on that key. */
    public static void setKeyState(int keyCode, boolean down) {
        for (class_304 binding : List.copyOf(ALL)) {
            if (binding.boundKey != keyCode) continue;
            if (down) binding.timesPressed++;
            binding.pressed = down;
        }
    }

    public static List<class_304> all() {
        return List.copyOf(ALL);
    }

    /** A GLFW key code as its key name (X, ESCAPE, ...). */
    public static String keyName(int keyCode) {
        if (keyCode >= 32 && keyCode <= 96) return String.valueOf((char) keyCode).toUpperCase(Locale.ROOT);
        return switch (keyCode) {
            case 256 -> "ESCAPE";
            case 257 -> "ENTER";
            case 258 -> "TAB";
            case 259 -> "BACKSPACE";
            case 261 -> "DELETE";
            case 262 -> "RIGHT";
            case 263 -> "LEFT";
            case 264 -> "DOWN";
            case 265 -> "UP";
            case 340 -> "LEFT_SHIFT";
            case 341 -> "LEFT_CONTROL";
            default -> keyCode >= 290 && keyCode <= 314 ? "F" + (keyCode - 289) : "KEY_" + keyCode;
        };
    }

    /** A GLFW key name (X, V, ESCAPE, ENTER, F1, ...) as its key code, or -1. */
    public static int keyCode(String name) {
        String key = name.toUpperCase(Locale.ROOT);
        if (key.length() == 1) return key.charAt(0);
        for (int code = 32; code < 349; code++) {
            if (keyName(code).equals(key)) return code;
        }
        return switch (key) {
            case "SPACE" -> 32;
            case "ESC" -> 256;
            case "RETURN" -> 257;
            case "HOME" -> 268;
            case "END" -> 269;
            case "RIGHT_SHIFT" -> 344;
            case "RIGHT_CONTROL" -> 345;
            default -> -1;
        };
    }
}
