// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** AreaEffectCloudEntity: has the entity that made it. */
public class class_1295 extends class_1297 implements class_8046 {
    public static final class_1299<class_1295> TYPE = new class_1299<>("area_effect_cloud", 6.0F, 0.5F);

    private class_1309 owner;

    public class_1295(class_1937 world, double x, double y, double z) {
        super(TYPE, world);
        method_5814(x, y, z);
    }

    public void method_5607(class_1309 owner) {
        this.owner = owner;
    }

    public class_1309 method_5601() {
        return owner;
    }

    @Override
    public class_1297 method_24921() {
        return owner;
    }
}
