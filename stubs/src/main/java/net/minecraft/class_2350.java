// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** Direction. */
public enum class_2350 {
    field_11033(0, -1, 0, class_2351.field_11052, Float.NaN),
    field_11036(0, 1, 0, class_2351.field_11052, Float.NaN),
    field_11043(0, 0, -1, class_2351.field_11051, 180.0F),
    field_11035(0, 0, 1, class_2351.field_11051, 0.0F),
    field_11039(-1, 0, 0, class_2351.field_11048, 90.0F),
    field_11034(1, 0, 0, class_2351.field_11048, 270.0F);

    private final class_2382 vector;
    private final class_2351 axis;
    private final float rotation;

    class_2350(int x, int y, int z, class_2351 axis, float rotation) {
        this.vector = new class_2382(x, y, z);
        this.axis = axis;
        this.rotation = rotation;
    }

    /** Yaw in degrees this horizontal direction faces (vertical ones have none). */
    public float method_10144() {
        return Float.isNaN(rotation) ? 0.0F : rotation;
    }

    public class_2382 method_10163() {
        return vector;
    }

    public class_2351 method_10166() {
        return axis;
    }

    /** Axis. */
    public enum class_2351 {
        field_11048,
        field_11052,
        field_11051;

        public boolean method_10178() {
            return this == field_11052;
        }
    }
}
