// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** SliderWidget: a value from 0 to 1 set by clicking or dragging along it, or with the arrow keys. */
public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 text, double value) {
        super(x, y, width, height, text);
        this.field_22753 = value;
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    /**
     * The click sound plays on press through the inherited handler, whereas Minecraft's slider
     * stays silent on press and plays it on release.
     */
    @Override
    public void method_25348(double mouseX, double mouseY) {
        method_25345(mouseX);
    }

    @Override
    protected void method_25349(double mouseX, double mouseY, double deltaX, double deltaY) {
        method_25345(mouseX);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 263 || keyCode == 262) {
            float step = keyCode == 263 ? -1.0F : 1.0F;
            method_25347(this.field_22753 + step / (this.field_22758 - 8));
            return true;
        }
        return false;
    }

    private void method_25345(double mouseX) {
        method_25347((mouseX - (method_46426() + 4)) / (this.field_22758 - 8));
    }

    private void method_25347(double value) {
        double old = this.field_22753;
        this.field_22753 = Math.max(0.0D, Math.min(1.0D, value));
        if (old != this.field_22753) method_25344();
        method_25346();
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        context.method_25294(x, y, x + this.field_22758, y + this.field_22759, 0xFF000000);
        context.method_25294(x + 1, y + 1, x + this.field_22758 - 1, y + this.field_22759 - 1, 0xFF3A3A3A);
        int handleX = x + (int) (this.field_22753 * (this.field_22758 - 8));
        context.method_25294(handleX, y, handleX + 8, y + this.field_22759, method_25367() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_27534(class_310.method_1551().field_1772, method_25369(), x + this.field_22758 / 2,
                y + (this.field_22759 - 8) / 2, this.field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
