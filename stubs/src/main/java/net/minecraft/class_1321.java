// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.UUID;

/** TameableEntity. */
public abstract class class_1321 extends class_1309 implements class_6025 {
    private UUID owner;

    protected class_1321(class_1299<? extends class_1321> type, class_1937 world) {
        super(type, world);
    }

    public void method_6174(UUID owner) {
        this.owner = owner;
    }

    @Override
    public class_1309 method_35057() {
        if (owner == null || !(method_37908() instanceof class_3218 world)) {
            return null;
        }
        return world.method_14190(owner) instanceof class_1309 living ? living : null;
    }
}
