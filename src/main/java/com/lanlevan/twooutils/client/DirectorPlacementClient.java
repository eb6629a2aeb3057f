/*
 * Applies placement restrictions sent for the local player: fixed freezes all movement input, and
 * seated blocks dismounting from one vehicle id. update stores the flags with a six-second expiry
 * and the current connection. current, which both public methods call first, drops the flags once
 * that snapshot expires, the connection changes, the player is gone or method_29504 returns true.
 */
package com.lanlevan.twooutils.client;

import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_744;
import net.minecraft.class_746;

public final class DirectorPlacementClient {
    private static boolean fixed, seated, waitForShiftRelease;
    private static int vehicleId = -1;
    private static long expiresAt;
    private static class_634 connection;

    private DirectorPlacementClient() {}

    public static void update(boolean newFixed, boolean newSeated, int id) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1724 == null || minecraft.method_1562() == null) return;
        // This reads the old seated value before the assignment below. Leaving a seat while the
        // key in field_1832 is held keeps dismount blocked until that key is released, so a held
        // key does not dismount at once.
        waitForShiftRelease = seated && !newSeated && minecraft.field_1690.field_1832.method_1434();
        fixed = newFixed; seated = newSeated; vehicleId = id;
        // Placement data expires six seconds after the last update unless it is refreshed.
        expiresAt = System.nanoTime() + 6_000_000_000L;
        connection = minecraft.method_1562();
    }

    private static boolean current() {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1724 == null || minecraft.method_1562() != connection
                || minecraft.field_1724.method_29504() || System.nanoTime() > expiresAt) {
            // vehicleId is not reset here, but with seated and waitForShiftRelease false it no
            // longer blocks anything.
            fixed = seated = waitForShiftRelease = false;
            return false;
        }
        // Releasing the key ends the post-seat hold, even while the snapshot is still valid.
        if (!minecraft.field_1690.field_1832.method_1434()) waitForShiftRelease = false;
        return true;
    }

    public static boolean blocksDismount() {
        if (!current()) return false;
        class_746 player = class_310.method_1551().field_1724;
        // Blocks dismount only while the player rides the entity whose id matches the stored
        // vehicleId.
        return (seated || waitForShiftRelease) && player.method_5854() != null
                && player.method_5854().method_5628() == vehicleId;
    }

    public static void applyInput(class_744 input) {
        if (!current()) return;
        if (fixed) {
            // Fixed mode zeroes both movement axes and clears all six boolean inputs, which takes
            // priority over the dismount block.
            input.field_3905 = 0f; input.field_3907 = 0f;
            input.field_3910 = input.field_3909 = input.field_3908 = input.field_3906 = input.field_3904 = input.field_3903 = false;
        } else if (blocksDismount()) {
            // When only dismount is blocked, just these two inputs are cleared, so the player can
            // still use the other inputs.
            input.field_3903 = false; input.field_3904 = false;
        }
    }
}
