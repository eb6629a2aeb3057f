// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import com.lanlevan.twooutils.host.ClientHost;
import java.util.ArrayList;
import java.util.List;

/** Screen: holds widgets, passes input to them and draws them over its background. */
public abstract class class_437 implements class_4069, class_4068 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_364> field_22786 = new ArrayList<>();
    private final List<class_4068> field_33816 = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25426();
        ClientHost.afterInit(this);
    }

    public void method_25410(class_310 client, int width, int height) {
        method_25423(client, width, height);
    }

    protected void method_25426() {
    }

    protected void method_41843() {
        method_37067();
        method_25426();
    }

    public void method_25393() {
    }

    public void method_25432() {
    }

    public boolean method_25421() {
        return true;
    }

    public boolean method_25422() {
        return true;
    }

    public void method_25419() {
        this.field_22787.method_1507(null);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_4068 drawable : List.copyOf(this.field_33816)) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /**
     * With no world, Minecraft draws a menu background, and in a world it blurs the view. This
     * stub only fills one flat colour or a plain gradient.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        if (this.field_22787 != null && this.field_22787.field_1687 != null) {
            context.method_25296(0, 0, this.field_22789, this.field_22790, 0xC0101010, 0xD0101010);
        } else {
            context.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF1E1E24);
        }
    }

    protected <T extends class_364 & class_4068> T method_37063(T child) {
        this.field_33816.add(child);
        this.field_22786.add(child);
        return child;
    }

    protected <T extends class_364> T method_25429(T child) {
        this.field_22786.add(child);
        return child;
    }

    protected void method_37067() {
        this.field_22786.clear();
        this.field_33816.clear();
        this.focused = null;
    }

    protected void method_48265(class_364 element) {
        method_25395(element);
    }

    @Override
    public List<? extends class_364> method_25396() {
        return this.field_22786;
    }

    @Override
    public class_364 method_25399() {
        return this.focused;
    }

    @Override
    public void method_25395(class_364 focused) {
        if (this.focused != null && this.focused != focused) this.focused.method_25365(false);
        if (focused != null) focused.method_25365(true);
        this.focused = focused;
    }

    @Override
    public boolean method_25397() {
        return this.dragging;
    }

    @Override
    public void method_25398(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public void method_25365(boolean focused) {
    }

    @Override
    public boolean method_25370() {
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        if (class_4069.super.method_25404(keyCode, scanCode, modifiers)) return true;
        // Minecraft moves focus through its navigation system for several keys. This stub only
        // cycles focus on key 258, over children that are not disabled or hidden widgets, and goes
        // backwards when modifier bit 1 is set. With nothing focused (index -1), forward gives 0,
        // the first child. Backward gives -1, which floorMod turns into the last child.
        if (keyCode == 258) {
            List<class_364> focusable = new ArrayList<>();
            for (class_364 child : this.field_22786) {
                if (!(child instanceof class_339 widget) || widget.field_22763 && widget.field_22764) focusable.add(child);
            }
            if (focusable.isEmpty()) return false;
            int step = (modifiers & 1) != 0 ? -1 : 1;
            int index = focusable.indexOf(this.focused);
            method_25395(focusable.get(Math.floorMod(index < 0 ? (step > 0 ? -1 : 0) + step : index + step, focusable.size())));
            return true;
        }
        return false;
    }

    public static boolean method_25441() {
        class_310 client = class_310.method_1551();
        return client != null && (client.isKeyDown(341) || client.isKeyDown(345));
    }

    /** Stand-in host helper: the drawables added with method_37063 / method_37060, in order. */
    public List<class_4068> drawables() {
        return List.copyOf(this.field_33816);
    }
}
