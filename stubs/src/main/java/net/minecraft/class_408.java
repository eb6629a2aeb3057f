// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** ChatScreen: a chat line at the bottom; ENTER sends it (a leading slash makes it a command) and closes. */
public class class_408 extends class_437 {
    protected class_342 field_2382;
    private final String field_18973;

    public class_408(String originalChatText) {
        super(class_2561.method_43471("chat_screen.title"));
        this.field_18973 = originalChatText;
    }

    @Override
    protected void method_25426() {
        this.field_2382 = new class_342(this.field_22793, 4, this.field_22790 - 12, this.field_22789 - 4, 12,
                class_2561.method_43471("chat.editBox"));
        this.field_2382.method_1880(256);
        this.field_2382.method_1858(false);
        this.field_2382.method_1852(this.field_18973);
        method_25429(this.field_2382);
        method_48265(this.field_2382);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 257 || keyCode == 335) {
            method_44056(this.field_2382.method_1882(), true);
            this.field_22787.method_1507(null);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    public void method_44056(String chatText, boolean addToHistory) {
        // Only trims the text here, whereas the game's ChatScreen also collapses runs of
        // whitespace and truncates the text to the chat length limit before the empty check.
        String text = chatText.trim();
        if (text.isEmpty()) return;
        if (addToHistory) this.field_22787.field_1705.method_1743().method_1803(text);
        class_634 handler = this.field_22787.method_1562();
        if (handler == null) return;
        if (text.startsWith("/")) handler.method_45730(text.substring(1));
        else handler.method_45729(text);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(2, this.field_22790 - 14, this.field_22789 - 2, this.field_22790 - 2, 0x80000000);
        this.field_2382.method_25394(context, mouseX, mouseY, delta);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
