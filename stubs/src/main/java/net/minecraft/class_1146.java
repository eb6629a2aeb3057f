// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** WeightedSoundSet: the sounds of one sound event (the stand-in keeps none of it). */
public class class_1146 {
    public class_1146(class_2960 id, String subtitle) {
    }
}
