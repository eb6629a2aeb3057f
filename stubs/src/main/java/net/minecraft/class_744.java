// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** Input: the movement keys held this tick. */
public class class_744 {
    public float field_3907;
    public float field_3905;
    public boolean field_3910;
    public boolean field_3909;
    public boolean field_3908;
    public boolean field_3906;
    public boolean field_3904;
    public boolean field_3903;

    /** tick(slowDown, slowDownFactor): nothing is read from a real keyboard here. */
    public void method_3129(boolean slowDown, float slowDownFactor) {
    }
}
