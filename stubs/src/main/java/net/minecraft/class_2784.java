// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** WorldBorder: a square centred on 0,0. */
public class class_2784 {
    private double size = 5.9999968E7;

    public boolean method_11952(class_2338 pos) {
        double half = size / 2.0;
        return pos.method_10263() + 1 > -half && pos.method_10263() < half && pos.method_10260() + 1 > -half && pos.method_10260() < half;
    }

    public boolean method_11966(class_238 box) {
        double half = size / 2.0;
        return box.field_1320 > -half && box.field_1323 < half && box.field_1324 > -half && box.field_1321 < half;
    }

    public void method_11969(double size) {
        this.size = size;
    }
}
