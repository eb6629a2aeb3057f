// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** GameRenderer: holds the camera; rendering the world is a no-op. */
public class class_757 {
    private final class_4184 camera = new class_4184();

    public class_4184 method_19418() {
        return camera;
    }

    public static class_5944 method_34540() {
        return null;
    }

    public void method_3188(class_9779 tickCounter) {
    }

    public double method_3196(class_4184 camera, float tickDelta, boolean changingFov) {
        return class_310.method_1551().field_1690.method_41808().method_41753();
    }

    public void method_3186(class_4587 matrices, float tickDelta) {
    }

    public void method_3198(class_4587 matrices, float tickDelta) {
    }
}
