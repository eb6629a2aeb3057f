// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** DamageSource: a kind of damage, the direct source and the attacker (either may be null). */
public class class_1282 {
    private final String name;
    private final class_1297 source;
    private final class_1297 attacker;

    /** Stand-in constructor. */
    public class_1282(String name, class_1297 source, class_1297 attacker) {
        this.name = name;
        this.source = source;
        this.attacker = attacker;
    }

    public class_1297 method_5526() {
        return source;
    }

    public class_1297 method_5529() {
        return attacker;
    }

    public String method_5525() {
        return name;
    }

    @Override
    public String toString() {
        return "DamageSource (" + name + ")";
    }
}
