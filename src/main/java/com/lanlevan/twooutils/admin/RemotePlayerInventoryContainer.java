/*
 * Exposes a target server player's inventory as a 45-slot container for another player to view and
 * edit. Slots 0 to 40 forward to the target's own inventory; slots 41 to 44 read as field_8037,
 * reject items and ignore writes. Each change is forwarded to the target's inventory, then
 * syncTarget calls method_5431 on it and method_7623 on both field_7498 and field_7512. The
 * container stays usable only while the target is not removed and field_13987 is set.
 */
package com.lanlevan.twooutils.admin;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

public class RemotePlayerInventoryContainer implements class_1263 {
    /**
     * The 45 shown slots exceed the 41 backed ones, so four padding slots exist at the end.
     */
    private static final int VISIBLE_SLOTS = 45;
    private static final int PLAYER_SLOTS = 41;

    private final class_3222 target;

    public RemotePlayerInventoryContainer(class_3222 target) {
        this.target = target;
    }

    @Override
    public int method_5439() {
        return VISIBLE_SLOTS;
    }

    @Override
    public boolean method_5442() {
        return target.method_31548().method_5442();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return isPlayerSlot(slot) ? target.method_31548().method_5438(slot) : class_1799.field_8037;
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        if (!isPlayerSlot(slot)) {
            return class_1799.field_8037;
        }
        class_1799 result = target.method_31548().method_5434(slot, amount);
        syncTarget();
        return result;
    }

    @Override
    public class_1799 method_5441(int slot) {
        if (!isPlayerSlot(slot)) {
            return class_1799.field_8037;
        }
        class_1799 result = target.method_31548().method_5441(slot);
        syncTarget();
        return result;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        if (!isPlayerSlot(slot)) {
            return;
        }
        target.method_31548().method_5447(slot, stack);
        syncTarget();
    }

    @Override
    public void method_5431() {
        syncTarget();
    }

    @Override
    public boolean method_5443(class_1657 player) {
        // Returns false once the target is removed or field_13987 is null.
        return !target.method_31481() && target.field_13987 != null;
    }

    @Override
    public boolean method_5437(int slot, class_1799 stack) {
        return isPlayerSlot(slot);
    }

    @Override
    public void method_5448() {
        target.method_31548().method_5448();
        syncTarget();
    }

    private boolean isPlayerSlot(int slot) {
        // Example: slot 40 is forwarded to the target, while slot 41 or -1 is treated as padding.
        return slot >= 0 && slot < PLAYER_SLOTS;
    }

    private void syncTarget() {
        target.method_31548().method_5431();
        target.field_7498.method_7623();
        target.field_7512.method_7623();
    }
}
