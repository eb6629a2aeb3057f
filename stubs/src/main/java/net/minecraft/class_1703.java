// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** ScreenHandler: a container view with a sync id; sendContentUpdates counts the syncs. */
public abstract class class_1703 {
    public final int field_7763;
    private final class_3917<?> type;
    private int updates;

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.field_7763 = syncId;
    }

    public void method_7623() {
        updates++;
    }

    /** Stand-in: how many times the contents were synced. */
    public int getUpdateCount() {
        return updates;
    }

    /** Stand-in: the handler's type (null for the player's own). */
    public class_3917<?> getType() {
        return type;
    }
}
