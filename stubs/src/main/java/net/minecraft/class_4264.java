// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** PressableWidget: a widget pressed by a click, ENTER or SPACE. */
public abstract class class_4264 extends class_339 {
    public class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public abstract void method_25306();

    @Override
    public void method_25348(double mouseX, double mouseY) {
        method_25306();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!this.field_22763 || !this.field_22764) return false;
        if (keyCode == 257 || keyCode == 32 || keyCode == 335) {
            method_25354(class_310.method_1551() == null ? null : class_310.method_1551().method_1483());
            method_25306();
            return true;
        }
        return false;
    }

    /**
     * This draws a black-bordered flat grey box, darker when inactive and lighter when hovered,
     * where Minecraft draws its button textures.
     */
    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        int fill = !this.field_22763 ? 0xFF2A2A2A : method_25367() ? 0xFF7A7A7A : 0xFF555555;
        context.method_25294(x, y, x + this.field_22758, y + this.field_22759, 0xFF000000);
        context.method_25294(x + 1, y + 1, x + this.field_22758 - 1, y + this.field_22759 - 1, fill);
        method_48589(context, class_310.method_1551().field_1772, this.field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }

    public void method_48589(class_332 context, class_327 textRenderer, int color) {
        context.method_27534(textRenderer, method_25369(), method_46426() + this.field_22758 / 2,
                method_46427() + (this.field_22759 - 8) / 2, color | 0xFF000000);
    }
}
