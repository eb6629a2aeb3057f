// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** Keyboard: GLFW key and char events go to the open screen, or else to the key bindings; holds the clipboard. */
public class class_309 {
    private final class_310 client;
    private String clipboard = "";

    public class_309(class_310 client) {
        this.client = client;
    }

    /** onKey(window, key, scancode, action 0 release / 1 press / 2 repeat, modifiers). */
    public void method_1466(long window, int key, int scancode, int action, int modifiers) {
        client.setKeyDown(key, action != 0);
        class_437 screen = client.field_1755;
        if (screen != null) {
            class_304.setKeyState(key, false);
            if (action != 0) screen.method_25404(key, scancode, modifiers);
            return;
        }
        if (action == 1 && key == 290) client.field_1690.field_1842 = !client.field_1690.field_1842;
        if (action != 2) class_304.setKeyState(key, action == 1);
    }

    /** onChar(window, codePoint, modifiers). */
    public void method_1457(long window, int codePoint, int modifiers) {
        class_437 screen = client.field_1755;
        if (screen == null) return;
        for (char c : Character.toChars(codePoint)) {
            screen.method_25400(c, modifiers);
        }
    }

    public String method_1460() {
        return clipboard;
    }

    public void method_1455(String text) {
        this.clipboard = text == null ? "" : text;
    }
}
