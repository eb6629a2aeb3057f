// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** TitleScreen: singleplayer, multiplayer and quit buttons. */
public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43471("narrator.screen.title"));
    }

    @Override
    protected void method_25426() {
        int x = this.field_22789 / 2 - 100;
        int y = this.field_22790 / 4 + 48;
        // Singleplayer and quit do nothing here, while Minecraft opens the world list or quits.
        method_37063(new class_4185(x, y, 200, 20, class_2561.method_43471("menu.singleplayer"), button -> { }, class_4185.field_40754));
        method_37063(new class_4185(x, y + 24, 200, 20, class_2561.method_43471("menu.multiplayer"),
                button -> this.field_22787.method_1507(new class_500(this)), class_4185.field_40754));
        method_37063(new class_4185(x, y + 72, 200, 20, class_2561.method_43471("menu.quit"), button -> { }, class_4185.field_40754));
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25422() {
        return false;
    }
}
