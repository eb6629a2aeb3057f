// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** TntEntity: has the entity that lit it. */
public class class_1541 extends class_1297 implements class_8046 {
    public static final class_1299<class_1541> TYPE = new class_1299<>("tnt", 0.98F, 0.98F);

    private final class_1309 igniter;

    public class_1541(class_1937 world, double x, double y, double z, class_1309 igniter) {
        super(TYPE, world);
        this.igniter = igniter;
        method_5814(x, y, z);
    }

    public class_1309 method_6970() {
        return igniter;
    }

    @Override
    public class_1297 method_24921() {
        return igniter;
    }
}
