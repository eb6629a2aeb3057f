// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

/** TextFieldWidget: one line of editable text that takes typed chars and editing keys while focused. */
public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private boolean drawsBackground = true;
    private boolean focusUnlocked = true;
    private int selectionStart;
    private int selectionEnd;
    private int editableColor = 0xE0E0E0;
    private int uneditableColor = 0x707070;
    private String suggestion;
    private class_2561 placeholder;
    private Consumer<String> changedListener;
    private Predicate<String> textPredicate = Objects::nonNull;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
        this.textRenderer = textRenderer;
    }

    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    public void method_1852(String text) {
        if (!this.textPredicate.test(text)) return;
        this.text = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
        this.selectionStart = this.text.length();
        this.selectionEnd = this.selectionStart;
        onChanged();
    }

    public String method_1882() {
        return this.text;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (this.text.length() > maxLength) {
            this.text = this.text.substring(0, maxLength);
            onChanged();
        }
        this.selectionStart = Math.min(this.selectionStart, this.text.length());
        this.selectionEnd = Math.min(this.selectionEnd, this.text.length());
    }

    public void method_1890(Predicate<String> textPredicate) {
        this.textPredicate = textPredicate;
    }

    public void method_1858(boolean drawsBackground) {
        this.drawsBackground = drawsBackground;
    }

    public void method_1856(boolean focusUnlocked) {
        this.focusUnlocked = focusUnlocked;
    }

    public void method_1868(int color) {
        this.editableColor = color;
    }

    public void method_1860(int color) {
        this.uneditableColor = color;
    }

    public void method_1887(String suggestion) {
        this.suggestion = suggestion;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public int method_1881() {
        return this.selectionStart;
    }

    public void method_1875(int cursor) {
        this.selectionStart = Math.max(0, Math.min(this.text.length(), cursor));
    }

    public void method_1884(int index) {
        this.selectionEnd = Math.max(0, Math.min(this.text.length(), index));
    }

    public void method_1867(String insert) {
        int start = Math.min(this.selectionStart, this.selectionEnd);
        int end = Math.max(this.selectionStart, this.selectionEnd);
        int room = this.maxLength - this.text.length() + (end - start);
        String filtered = insert.chars().filter(c -> c >= 32 && c != 127 && c != 167)
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
        if (filtered.length() > room) filtered = filtered.substring(0, Math.max(0, room));
        String result = this.text.substring(0, start) + filtered + this.text.substring(end);
        if (!this.textPredicate.test(result)) return;
        this.text = result;
        this.selectionStart = start + filtered.length();
        this.selectionEnd = this.selectionStart;
        onChanged();
    }

    private void onChanged() {
        if (this.changedListener != null) this.changedListener.accept(this.text);
    }

    private String selectedText() {
        return this.text.substring(Math.min(this.selectionStart, this.selectionEnd), Math.max(this.selectionStart, this.selectionEnd));
    }

    /**
     * The stub keeps no editable flag, so the field takes typing, pasting and cutting whenever it
     * is visible and focused; Minecraft's text field also requires it to be editable.
     */
    private boolean isActive() {
        return this.field_22764 && method_25370();
    }

    private void erase(int offset) {
        if (this.selectionStart != this.selectionEnd) {
            method_1867("");
            return;
        }
        int other = Math.max(0, Math.min(this.text.length(), this.selectionStart + offset));
        this.selectionEnd = other;
        method_1867("");
    }

    @Override
    public void method_25365(boolean focused) {
        if (this.focusUnlocked || focused) super.method_25365(focused);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!isActive() || chr < 32 || chr == 127 || chr == 167) return false;
        method_1867(Character.toString(chr));
        return true;
    }

    /**
     * Left, Right, Backspace and Delete here ignore Shift and Ctrl: arrows always collapse the
     * selection and erasing removes one character, whereas Minecraft extends the selection with
     * Shift and moves or erases whole words with Ctrl.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!isActive()) return false;
        boolean control = (modifiers & 2) != 0;
        class_310 client = class_310.method_1551();
        if (control && keyCode == 65) {
            this.selectionStart = this.text.length();
            this.selectionEnd = 0;
        } else if (control && keyCode == 67) {
            client.field_1774.method_1455(selectedText());
        } else if (control && keyCode == 86) {
            method_1867(client.field_1774.method_1460());
        } else if (control && keyCode == 88) {
            client.field_1774.method_1455(selectedText());
            method_1867("");
        } else if (keyCode == 259) {
            erase(-1);
        } else if (keyCode == 261) {
            erase(1);
        } else if (keyCode == 263) {
            method_1875(this.selectionStart - 1);
            this.selectionEnd = this.selectionStart;
        } else if (keyCode == 262) {
            method_1875(this.selectionStart + 1);
            this.selectionEnd = this.selectionStart;
        } else if (keyCode == 268) {
            this.selectionStart = this.selectionEnd = 0;
        } else if (keyCode == 269) {
            this.selectionStart = this.selectionEnd = this.text.length();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        // The stub measures from the first character of the text and ignores Shift, while
        // Minecraft adds its first visible character index and extends the selection on
        // Shift-click.
        int inner = (int) mouseX - method_46426() - (this.drawsBackground ? 4 : 0);
        method_1875(this.textRenderer.method_27523(this.text, Math.max(0, inner)).length());
        this.selectionEnd = this.selectionStart;
    }

    @Override
    public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        if (!this.field_22764) return;
        int x = method_46426();
        int y = method_46427();
        if (this.drawsBackground) {
            context.method_25294(x - 1, y - 1, x + this.field_22758 + 1, y + this.field_22759 + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
            context.method_25294(x, y, x + this.field_22758, y + this.field_22759, 0xFF000000);
        }
        int textX = this.drawsBackground ? x + 4 : x;
        int textY = this.drawsBackground ? y + (this.field_22759 - 8) / 2 : y;
        int inner = this.drawsBackground ? this.field_22758 - 8 : this.field_22758;
        // The stub always draws text in the editable color, so the stored uneditable color has no
        // effect.
        int color = this.editableColor;
        // The stub works out the first shown character each frame from the cursor, at about six
        // pixels per character, and draws no selection highlight; Minecraft keeps a scroll index
        // between frames.
        int first = Math.max(0, this.selectionStart - inner / 6);
        String shown = this.textRenderer.method_27523(this.text.substring(Math.min(first, this.text.length())), inner);
        int end = context.method_51433(this.textRenderer, shown, textX, textY, color, true);
        if (this.text.isEmpty() && this.placeholder != null && !method_25370()) {
            context.method_51439(this.textRenderer, this.placeholder, textX, textY, 0xFF707070, true);
        }
        if (this.suggestion != null && this.selectionStart == this.text.length()) {
            context.method_51433(this.textRenderer, this.suggestion, end - 1, textY, 0xFF808080, true);
        }
        // The stub draws the cursor steadily while focused, where Minecraft makes it blink.
        if (method_25370()) {
            int cursorX = textX + this.textRenderer.method_1727(this.text.substring(Math.min(first, this.selectionStart), this.selectionStart));
            context.method_25294(cursorX, textY - 1, cursorX + 1, textY + 10, 0xFFD0D0D0);
        }
    }
}
