// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** ActionResult: field_5812 success, field_21466 consume, field_5811 pass, field_5814 fail. */
public enum class_1269 {
    field_5812,
    field_21466,
    field_5811,
    field_5814;

    /** success: SUCCESS when the hand swings (client), else CONSUME. */
    public static class_1269 method_29236(boolean swingHand) {
        return swingHand ? field_5812 : field_21466;
    }
}
