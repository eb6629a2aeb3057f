// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.List;

/** PlayerInventory: slots 0-35 main (0-8 hotbar), 36-39 armor, 40 off hand. */
public class class_1661 implements class_1263 {
    public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037);
    public final class_2371<class_1799> field_7548 = class_2371.method_10213(4, class_1799.field_8037);
    public final class_2371<class_1799> field_7544 = class_2371.method_10213(1, class_1799.field_8037);
    public int field_7545;
    private final class_1657 player;
    private final List<class_2371<class_1799>> combined = List.of(field_7547, field_7548, field_7544);

    public class_1661(class_1657 player) {
        this.player = player;
    }

    public class_1799 method_7391() {
        return field_7545 >= 0 && field_7545 < 9 ? field_7547.get(field_7545) : class_1799.field_8037;
    }

    /** insertStack: into a free main slot (after merging with equal items); false when it does not fit. */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        // Merges check the item and one component only, scanning main slots in order; the game
        // requires all components to match and tries the selected and off-hand slots first.
        for (class_1799 present : field_7547) {
            if (!present.method_7960() && present.method_7909() == stack.method_7909() && present.method_7947() < present.method_7914()
                && java.util.Objects.equals(present.method_57824(class_9334.field_49628), stack.method_57824(class_9334.field_49628))) {
                int n = Math.min(stack.method_7947(), present.method_7914() - present.method_7947());
                present.method_7939(present.method_7947() + n);
                stack.method_7939(stack.method_7947() - n);
                if (stack.method_7960()) {
                    return true;
                }
            }
        }
        for (int i = 0; i < field_7547.size(); i++) {
            if (field_7547.get(i).method_7960()) {
                field_7547.set(i, stack.method_7972());
                stack.method_7939(0);
                return true;
            }
        }
        return false;
    }

    private class_2371<class_1799> listFor(int slot) {
        int base = 0;
        for (class_2371<class_1799> list : combined) {
            if (slot < base + list.size()) {
                return list;
            }
            base += list.size();
        }
        return null;
    }

    private int indexIn(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
    }

    @Override
    public int method_5439() {
        return 41;
    }

    @Override
    public boolean method_5442() {
        return combined.stream().allMatch(l -> l.stream().allMatch(class_1799::method_7960));
    }

    @Override
    public class_1799 method_5438(int slot) {
        class_2371<class_1799> list = slot < 0 ? null : listFor(slot);
        return list == null ? class_1799.field_8037 : list.get(indexIn(slot));
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 stack = method_5438(slot);
        if (stack.method_7960() || amount <= 0) {
            return class_1799.field_8037;
        }
        class_1799 taken = stack.method_7972();
        int n = Math.min(amount, stack.method_7947());
        taken.method_7939(n);
        stack.method_7939(stack.method_7947() - n);
        if (stack.method_7960()) {
            method_5447(slot, class_1799.field_8037);
        }
        return taken;
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 stack = method_5438(slot);
        method_5447(slot, class_1799.field_8037);
        return stack;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        class_2371<class_1799> list = slot < 0 ? null : listFor(slot);
        if (list != null) {
            list.set(indexIn(slot), stack);
        }
    }

    /**
     * Empty in this stub; the game's player inventory counts each change here.
     */
    @Override
    public void method_5431() {
    }

    @Override
    public boolean method_5443(class_1657 player) {
        // Only the owner passes in this stub; the game accepts any player close enough to the
        // owner, unless the owner has been removed.
        return this.player == player;
    }

    @Override
    public void method_5448() {
        combined.forEach(class_2371::clear);
    }
}
