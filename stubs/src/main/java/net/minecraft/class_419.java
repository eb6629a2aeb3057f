// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** DisconnectedScreen: the title, the reason and a button back to the parent screen. */
public class class_419 extends class_437 {
    private final class_437 field_2456;
    private final class_9812 field_52131;
    private final class_2561 reason;

    public class_419(class_437 parent, class_2561 title, class_2561 reason) {
        this(parent, title, new class_9812(reason), reason);
    }

    private class_419(class_437 parent, class_2561 title, class_9812 info, class_2561 reason) {
        super(title);
        this.field_2456 = parent;
        this.field_52131 = info;
        this.reason = reason;
    }

    /**
     * Only the back button is added, and the stored info is never read. Minecraft's screen can
     * also add report buttons from that info.
     */
    @Override
    protected void method_25426() {
        method_37063(new class_4185(this.field_22789 / 2 - 100, this.field_22790 / 2 + 40, 200, 20, class_2561.method_43471("gui.toMenu"),
                button -> this.field_22787.method_1507(this.field_2456), class_4185.field_40754));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, this.field_22790 / 2 - 40, 0xAAAAAA);
        int y = this.field_22790 / 2 - 20;
        for (class_5481 line : this.field_22793.method_1728(this.reason, this.field_22789 - 50)) {
            context.method_35719(this.field_22793, line, this.field_22789 / 2, y, 0xFFFFFF);
            y += this.field_22793.field_2000;
        }
    }

    @Override
    public boolean method_25422() {
        return false;
    }
}
