// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** GameOptions: the settings the code reads and the key bindings it checks. */
public class class_315 {
    public final class_304 field_1832 = new class_304("key.sneak", 340, "key.categories.movement");
    public final class_304 field_1845 = new class_304("key.command", 47, "key.categories.multiplayer");
    public final class_304 field_1907 = new class_304("key.playerlist", 258, "key.categories.multiplayer");
    public boolean field_1842;
    public String field_1883 = "en_us";
    private class_5498 perspective = class_5498.field_26664;
    private final class_7172<Integer> fov = new class_7172<>(70);
    private final class_7172<Boolean> bobView = new class_7172<>(true);
    private final class_7172<Double> fovEffectScale = new class_7172<>(1.0D);
    private final class_7172<Integer> guiScale = new class_7172<>(0);
    private final class_7172<Integer> viewDistance = new class_7172<>(12);

    public class_5498 method_31044() {
        return perspective;
    }

    public void method_31043(class_5498 perspective) {
        this.perspective = perspective;
    }

    public class_7172<Integer> method_41808() {
        return fov;
    }

    public class_7172<Boolean> method_42448() {
        return bobView;
    }

    public class_7172<Double> method_42454() {
        return fovEffectScale;
    }

    public class_7172<Integer> method_42474() {
        return guiScale;
    }

    public class_7172<Integer> method_42503() {
        return viewDistance;
    }
}
