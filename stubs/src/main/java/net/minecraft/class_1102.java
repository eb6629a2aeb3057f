// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** AbstractSoundInstance: an id, a category, a volume and the sound resolved for the id. */
public abstract class class_1102 implements class_1113 {
    protected final class_2960 field_5448;
    protected final class_3419 field_5447;
    protected final class_5819 field_38800;
    protected float field_5442 = 1.0F;
    protected boolean field_18936;
    protected class_1111 field_5444;

    protected class_1102(class_2960 id, class_3419 category, class_5819 random) {
        this.field_5448 = id;
        this.field_5447 = category;
        this.field_38800 = random;
    }

    @Override
    public class_2960 method_4775() {
        return field_5448;
    }

    @Override
    public class_3419 method_4774() {
        return field_5447;
    }

    @Override
    public float method_4781() {
        return field_5442;
    }

    /** The stand-in registers no sound events, so every id is unknown here. */
    @Override
    public class_1146 method_4783(class_1144 soundManager) {
        return null;
    }

    @Override
    public class_1111 method_4776() {
        return field_5444;
    }
}
