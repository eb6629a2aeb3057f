// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** GenericContainerScreenHandler: rows of nine slots over an inventory. */
public class class_1707 extends class_1703 {
    private static final class_3917<class_1707> GENERIC_9X3 = new class_3917<>("generic_9x3");

    private final class_1263 inventory;
    private final int rows;

    public class_1707(class_3917<?> type, int syncId, class_1661 playerInventory, class_1263 inventory, int rows) {
        super(type, syncId);
        this.inventory = inventory;
        this.rows = rows;
    }

    public static class_1707 method_19245(int syncId, class_1661 playerInventory, class_1263 inventory) {
        return new class_1707(GENERIC_9X3, syncId, playerInventory, inventory, 3);
    }

    public class_1263 method_7629() {
        return inventory;
    }

    public int method_17388() {
        return rows;
    }
}
