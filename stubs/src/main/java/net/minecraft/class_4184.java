// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Camera: a position and rotation, put at the focused entity's eyes by update. */
public class class_4184 {
    private class_243 field_18712 = new class_243(0.0D, 0.0D, 0.0D);
    private final Vector3f field_18714 = new Vector3f(0.0F, 0.0F, 1.0F);
    private final Vector3f field_18715 = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f field_18716 = new Vector3f(1.0F, 0.0F, 0.0F);
    private final Quaternionf field_21518 = new Quaternionf();

    /** update(area, focusedEntity, thirdPerson, inverseView, tickDelta). */
    public void method_19321(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
        if (focusedEntity == null) return;
        method_19325(focusedEntity.method_36454(), focusedEntity.method_36455());
        method_19322(focusedEntity.method_5836(tickDelta));
    }

    protected void method_19322(class_243 pos) {
        this.field_18712 = pos;
    }

    protected void method_19325(float yaw, float pitch) {
        field_21518.rotationYXZ((float) Math.PI - (float) Math.toRadians(yaw), (float) Math.toRadians(-pitch), 0.0F);
        field_18714.set(0.0F, 0.0F, 1.0F).rotate(field_21518);
        field_18715.set(0.0F, 1.0F, 0.0F).rotate(field_21518);
        field_18716.set(1.0F, 0.0F, 0.0F).rotate(field_21518);
    }

    public class_243 method_19326() {
        return field_18712;
    }
}
