// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** NbtComponent: an immutable NBT compound kept on a stack (copied in and out). */
public final class class_9279 {
    public static final class_9279 field_49302 = new class_9279(new class_2487());

    private final class_2487 nbt;

    private class_9279(class_2487 nbt) {
        this.nbt = nbt;
    }

    public static class_9279 method_57456(class_2487 nbt) {
        return new class_9279(nbt.method_10553());
    }

    /** set: edits a copy of the stack's current data and stores it back. */
    public static void method_57452(class_9331<class_9279> type, class_1799 stack, java.util.function.Consumer<class_2487> editor) {
        class_2487 nbt = stack.method_57825(type, field_49302).method_57461();
        editor.accept(nbt);
        stack.method_57379(type, nbt.method_33133() ? null : new class_9279(nbt));
    }

    public class_2487 method_57461() {
        return nbt.method_10553();
    }

    public boolean method_57458() {
        return nbt.method_33133();
    }

    public boolean method_57450(String key) {
        return nbt.method_10545(key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9279 c && c.nbt.equals(nbt);
    }

    @Override
    public int hashCode() {
        return nbt.hashCode();
    }

    @Override
    public String toString() {
        return nbt.toString();
    }
}
