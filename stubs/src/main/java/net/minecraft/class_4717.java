// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** ChatInputSuggestor: offers no suggestions here, so it takes no input and draws nothing. */
public class class_4717 {
    private final class_310 client;
    private final class_437 owner;
    private final class_342 textField;
    private boolean windowActive;

    public class_4717(class_310 client, class_437 owner, class_342 textField, class_327 textRenderer, boolean slashOptional,
                      boolean suggestingWhenEmpty, int inWindowIndexOffset, int maxSuggestionSize, boolean chatScreenSized,
                      int color) {
        this.client = client;
        this.owner = owner;
        this.textField = textField;
    }

    public void method_23933(boolean windowActive) {
        this.windowActive = windowActive;
    }

    public void method_23934() {
    }

    public void method_23920(boolean narrateFirstSuggestion) {
    }

    public void method_44931() {
    }

    public boolean method_23924(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public boolean method_23921(double amount) {
        return false;
    }

    public boolean method_23922(double mouseX, double mouseY, int button) {
        return false;
    }

    public void method_23923(class_332 context, int mouseX, int mouseY) {
    }
}
