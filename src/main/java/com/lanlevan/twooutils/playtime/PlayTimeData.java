/*
 * Keeps per-player play-time budgets, cooldown deadlines, a recurring reset window, a test mode
 * and HUD preferences, plus global settings, and converts all of it to and from a tag with one
 * sub-tag per map. Callers get the single instance through get, which hands TYPE and DATA_NAME to
 * the server; load rebuilds it and method_75 writes it back. getRemainingTicks and isCoolingDown
 * first run applyScheduledReset, which registers unknown players and, once a player's reset time
 * passes, restores the full limit and drops their cooldown and test entries. Every method that
 * changes stored state calls method_80.
 */
package com.lanlevan.twooutils.playtime;

import com.lanlevan.twooutils.ModMain;
import com.lanlevan.twooutils.util.TwooSavedDataType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public class PlayTimeData extends class_18 {
    private static final String DATA_NAME = "twoutilsmod_play_time";
    /**
     * TYPE ties the no-argument constructor and load to DATA_NAME, and get passes both when
     * looking the instance up.
     */
    private static final class_18.class_8645<PlayTimeData> TYPE = TwooSavedDataType.create(
            DATA_NAME,
            PlayTimeData::new,
            PlayTimeData::load
    );

    public static final long DEFAULT_TIME_TICKS = 360_000L;
    /**
     * Cooldown length used until load or setTimePreset replaces cooldownMillis; 12,600,000 ms is
     * 3.5 hours.
     */
    public static final long COOLDOWN_MILLIS = 12_600_000L;
    public static final long TEST_COOLDOWN_MILLIS = 10_000L;
    /**
     * Length of each player's reset window, 36,000,000 ms or ten hours; unlike the cooldown it is
     * fixed and never written to the tag.
     */
    public static final long RESET_INTERVAL_MILLIS = 36_000_000L;

    /**
     * A player with no entry counts as having the full timeLimitTicks; setRemainingTicks floors
     * values at zero, while load copies stored values as read.
     */
    private final Map<UUID, Long> remainingTicksByPlayer = new HashMap<>();
    private final Map<UUID, Long> cooldownUntilMillisByPlayer = new HashMap<>();
    private final Map<UUID, Long> resetAtMillisByPlayer = new HashMap<>();
    /**
     * Budget saved when a test starts and written back by restoreTestTicks; the presence of an
     * entry is what hasTestRestoreTicks reports.
     */
    private final Map<UUID, Long> testRestoreTicksByPlayer = new HashMap<>();
    private final Map<UUID, Long> testCooldownUntilMillisByPlayer = new HashMap<>();
    private final Set<UUID> hudHiddenPlayers = new HashSet<>();
    private boolean systemEnabled;
    private boolean enabled = true;
    private long timeLimitTicks = DEFAULT_TIME_TICKS;
    private long cooldownMillis = COOLDOWN_MILLIS;
    /**
     * setHudPosition and setHudTheme clamp these to 0..2, but load takes the stored ints as they
     * are.
     */
    private int hudPosition;
    private int hudTheme;

    public static PlayTimeData get(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(TYPE, DATA_NAME);
    }

    public static PlayTimeData load(class_2487 tag, class_7225.class_7874 registries) {
        PlayTimeData data = new PlayTimeData();
        data.systemEnabled = tag.method_10577("SystemEnabled");
        // enabled ends up false only when method_10545 is true for Enabled and the stored value is
        // false, so a tag for which method_10545 is false loads enabled.
        data.enabled = !tag.method_10545("Enabled") || tag.method_10577("Enabled");
        // Stored limits get the same floors setTimePreset applies, 20 ticks and 1000 ms; otherwise
        // the class defaults are used.
        data.timeLimitTicks = tag.method_10545("TimeLimitTicks") ? Math.max(20L, tag.method_10537("TimeLimitTicks")) : DEFAULT_TIME_TICKS;
        data.cooldownMillis = tag.method_10545("CooldownMillis") ? Math.max(1000L, tag.method_10537("CooldownMillis")) : COOLDOWN_MILLIS;
        data.hudPosition = tag.method_10550("HudPosition");
        data.hudTheme = tag.method_10550("HudTheme");
        class_2487 players = tag.method_10562("Players");

        // Keys are UUID strings; a key UUID.fromString rejects is logged and skipped so one bad
        // entry does not abort the load. Each later section repeats this pattern.
        for (String key : players.method_10541()) {
            try {
                data.remainingTicksByPlayer.put(UUID.fromString(key), players.method_10537(key));
            } catch (IllegalArgumentException error) {
                ModMain.LOGGER.warn("Ignoring invalid UUID in play time data: {}", key);
            }
        }

        class_2487 cooldowns = tag.method_10562("Cooldowns");

        for (String key : cooldowns.method_10541()) {
            try {
                data.cooldownUntilMillisByPlayer.put(UUID.fromString(key), cooldowns.method_10537(key));
            } catch (IllegalArgumentException error) {
                ModMain.LOGGER.warn("Ignoring invalid UUID in play time cooldown data: {}", key);
            }
        }

        class_2487 resetAt = tag.method_10562("ResetAt");

        for (String key : resetAt.method_10541()) {
            try {
                data.resetAtMillisByPlayer.put(UUID.fromString(key), resetAt.method_10537(key));
            } catch (IllegalArgumentException error) {
                ModMain.LOGGER.warn("Ignoring invalid UUID in play time reset window data: {}", key);
            }
        }

        class_2487 testRestores = tag.method_10562("TestRestores");

        for (String key : testRestores.method_10541()) {
            try {
                data.testRestoreTicksByPlayer.put(UUID.fromString(key), testRestores.method_10537(key));
            } catch (IllegalArgumentException error) {
                ModMain.LOGGER.warn("Ignoring invalid UUID in play time test data: {}", key);
            }
        }

        class_2487 testCooldowns = tag.method_10562("TestCooldowns");

        for (String key : testCooldowns.method_10541()) {
            try {
                data.testCooldownUntilMillisByPlayer.put(UUID.fromString(key), testCooldowns.method_10537(key));
            } catch (IllegalArgumentException error) {
                ModMain.LOGGER.warn("Ignoring invalid UUID in play time test cooldown data: {}", key);
            }
        }

        class_2487 hudHidden = tag.method_10562("HudHidden");

        for (String key : hudHidden.method_10541()) {
            try {
                // The value is checked before the key is parsed, so an invalid key stored with
                // false is skipped without a warning; only true entries become hidden players.
                if (hudHidden.method_10577(key)) {
                    data.hudHiddenPlayers.add(UUID.fromString(key));
                }
            } catch (IllegalArgumentException error) {
                ModMain.LOGGER.warn("Ignoring invalid UUID in play time HUD data: {}", key);
            }
        }

        return data;
    }

    /**
     * Writes the globals and one sub-tag per map under the key names load reads; hidden HUD
     * players are stored as true flags keyed by UUID string.
     */
    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
        tag.method_10556("SystemEnabled", systemEnabled);
        tag.method_10556("Enabled", enabled);
        tag.method_10544("TimeLimitTicks", timeLimitTicks);
        tag.method_10544("CooldownMillis", cooldownMillis);
        tag.method_10569("HudPosition", hudPosition);
        tag.method_10569("HudTheme", hudTheme);
        class_2487 players = new class_2487();

        for (Map.Entry<UUID, Long> entry : remainingTicksByPlayer.entrySet()) {
            players.method_10544(entry.getKey().toString(), entry.getValue());
        }

        tag.method_10566("Players", players);
        class_2487 cooldowns = new class_2487();

        for (Map.Entry<UUID, Long> entry : cooldownUntilMillisByPlayer.entrySet()) {
            cooldowns.method_10544(entry.getKey().toString(), entry.getValue());
        }

        tag.method_10566("Cooldowns", cooldowns);
        class_2487 resetAt = new class_2487();

        for (Map.Entry<UUID, Long> entry : resetAtMillisByPlayer.entrySet()) {
            resetAt.method_10544(entry.getKey().toString(), entry.getValue());
        }

        tag.method_10566("ResetAt", resetAt);
        class_2487 testRestores = new class_2487();

        for (Map.Entry<UUID, Long> entry : testRestoreTicksByPlayer.entrySet()) {
            testRestores.method_10544(entry.getKey().toString(), entry.getValue());
        }

        tag.method_10566("TestRestores", testRestores);
        class_2487 testCooldowns = new class_2487();

        for (Map.Entry<UUID, Long> entry : testCooldownUntilMillisByPlayer.entrySet()) {
            testCooldowns.method_10544(entry.getKey().toString(), entry.getValue());
        }

        tag.method_10566("TestCooldowns", testCooldowns);
        class_2487 hudHidden = new class_2487();

        for (UUID playerId : hudHiddenPlayers) {
            hudHidden.method_10556(playerId.toString(), true);
        }

        tag.method_10566("HudHidden", hudHidden);
        return tag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSystemEnabled() {
        return systemEnabled;
    }

    /**
     * This and the other simple setters call method_80 only when the value actually changes;
     * setTimePreset calls it unconditionally.
     */
    public void setSystemEnabled(boolean systemEnabled) {
        if (this.systemEnabled != systemEnabled) {
            this.systemEnabled = systemEnabled;
            this.method_80();
        }
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            this.method_80();
        }
    }

    public long getTimeLimitTicks() {
        return timeLimitTicks;
    }

    public long getCooldownMillis() {
        return cooldownMillis;
    }

    /**
     * Existing budgets and cooldown deadlines are left as they are; only later resets, new players
     * and new cooldowns pick up the new values.
     */
    public void setTimePreset(long timeLimitTicks, long cooldownMillis) {
        this.timeLimitTicks = Math.max(20L, timeLimitTicks);
        this.cooldownMillis = Math.max(1000L, cooldownMillis);
        this.method_80();
    }

    public int getHudPosition() {
        return hudPosition;
    }

    public void setHudPosition(int hudPosition) {
        // Example: 5 becomes 2 and -1 becomes 0, and an unchanged result skips method_80.
        int clamped = Math.max(0, Math.min(2, hudPosition));

        if (this.hudPosition != clamped) {
            this.hudPosition = clamped;
            this.method_80();
        }
    }

    public int getHudTheme() {
        return hudTheme;
    }

    public void setHudTheme(int hudTheme) {
        int clamped = Math.max(0, Math.min(2, hudTheme));

        if (this.hudTheme != clamped) {
            this.hudTheme = clamped;
            this.method_80();
        }
    }

    /**
     * Not a pure read: it may register the player or run a due reset, each calling method_80,
     * before answering. After ensureKnownPlayer an entry always exists, so the stored value is
     * returned.
     */
    public long getRemainingTicks(UUID playerId) {
        long nowMillis = System.currentTimeMillis();
        applyScheduledReset(playerId, nowMillis);
        return remainingTicksByPlayer.getOrDefault(playerId, timeLimitTicks);
    }

    public void setRemainingTicks(UUID playerId, long remainingTicks) {
        // Negative results are floored, e.g. 300 ticks left plus -500 stores 0.
        remainingTicksByPlayer.put(playerId, Math.max(0L, remainingTicks));
        this.method_80();
    }

    public void addRemainingTicks(UUID playerId, long ticksToAdd) {
        // Goes through getRemainingTicks, so a due reset is applied first and the added ticks land
        // on the refreshed budget; there is no upper bound, so the total can exceed
        // timeLimitTicks.
        setRemainingTicks(playerId, getRemainingTicks(playerId) + ticksToAdd);
    }

    /**
     * Restores the full limit and starts a fresh window from now, then drops the cooldown and both
     * test entries; method_80 can run once per changed piece.
     */
    public void resetRemainingTicks(UUID playerId) {
        setRemainingTicks(playerId, timeLimitTicks);
        scheduleNextReset(playerId, System.currentTimeMillis());
        clearCooldown(playerId);
        clearTestRestoreTicks(playerId);
        clearTestCooldown(playerId);
    }

    /**
     * Gathers every UUID present in any of the five timing maps (hudHiddenPlayers is not
     * consulted), gives each the full limit and a window ending one interval from now, then clears
     * cooldown and test maps for everyone. Example: one player with only a cooldown and another
     * with only a budget returns 2.
     */
    public int resetAllKnownPlayers() {
        Set<UUID> playerIds = new HashSet<>();
        playerIds.addAll(remainingTicksByPlayer.keySet());
        playerIds.addAll(cooldownUntilMillisByPlayer.keySet());
        playerIds.addAll(resetAtMillisByPlayer.keySet());
        playerIds.addAll(testRestoreTicksByPlayer.keySet());
        playerIds.addAll(testCooldownUntilMillisByPlayer.keySet());
        long nowMillis = System.currentTimeMillis();

        for (UUID playerId : playerIds) {
            remainingTicksByPlayer.put(playerId, timeLimitTicks);
            resetAtMillisByPlayer.put(playerId, nowMillis + RESET_INTERVAL_MILLIS);
        }

        cooldownUntilMillisByPlayer.clear();
        testRestoreTicksByPlayer.clear();
        testCooldownUntilMillisByPlayer.clear();

        // With no players every map was already empty, so nothing changed and method_80 is
        // skipped.
        if (!playerIds.isEmpty()) {
            this.method_80();
        }

        return playerIds.size();
    }

    public void startCooldown(UUID playerId, long nowMillis) {
        // The deadline uses cooldownMillis as of this call; setRemainingTicks then zeroes the
        // budget and calls method_80, which also covers this put.
        cooldownUntilMillisByPlayer.put(playerId, nowMillis + cooldownMillis);
        setRemainingTicks(playerId, 0L);
    }

    /**
     * A due scheduled reset takes priority: it removes the cooldown and reports false. An expired
     * cooldown calls resetRemainingTicks, giving a full budget and a new window starting now.
     */
    public boolean isCoolingDown(UUID playerId, long nowMillis) {
        if (applyScheduledReset(playerId, nowMillis)) {
            return false;
        }

        Long cooldownUntilMillis = cooldownUntilMillisByPlayer.get(playerId);

        if (cooldownUntilMillis == null) {
            return false;
        }

        // The deadline itself counts as expired: when nowMillis equals the stored value the
        // cooldown is already over.
        if (nowMillis >= cooldownUntilMillis) {
            resetRemainingTicks(playerId);
            return false;
        }

        return true;
    }

    /**
     * Neither registers the player nor applies a due reset; returns 0 without an entry and never
     * goes negative once the deadline has passed.
     */
    public long getCooldownRemainingMillis(UUID playerId, long nowMillis) {
        Long cooldownUntilMillis = cooldownUntilMillisByPlayer.get(playerId);

        if (cooldownUntilMillis == null) {
            return 0L;
        }

        return Math.max(0L, cooldownUntilMillis - nowMillis);
    }

    public void clearCooldown(UUID playerId) {
        if (cooldownUntilMillisByPlayer.remove(playerId) != null) {
            this.method_80();
        }
    }

    public void startTest(UUID playerId) {
        // putIfAbsent keeps the first saved budget if startTest runs again before a restore, so
        // the 200-tick test budget never replaces the real one. getRemainingTicks may apply a due
        // reset before the budget is saved.
        testRestoreTicksByPlayer.putIfAbsent(playerId, getRemainingTicks(playerId));
        clearCooldown(playerId);
        clearTestCooldown(playerId);
        setRemainingTicks(playerId, 200L);
    }

    public boolean hasTestRestoreTicks(UUID playerId) {
        return testRestoreTicksByPlayer.containsKey(playerId);
    }

    /**
     * Writes the saved budget back only if one exists, and clears any cooldown in both cases; the
     * test cooldown is left in place.
     */
    public void restoreTestTicks(UUID playerId) {
        Long restoreTicks = testRestoreTicksByPlayer.remove(playerId);

        if (restoreTicks != null) {
            setRemainingTicks(playerId, restoreTicks);
        }

        clearCooldown(playerId);
    }

    public void startTestCooldown(UUID playerId, long nowMillis) {
        // Always TEST_COOLDOWN_MILLIS, independent of the configurable cooldownMillis.
        testCooldownUntilMillisByPlayer.put(playerId, nowMillis + TEST_COOLDOWN_MILLIS);
        this.method_80();
    }

    /**
     * Unlike isCoolingDown this applies no scheduled reset; an expired deadline, including one
     * equal to nowMillis, is removed and reported as false.
     */
    public boolean isTestCoolingDown(UUID playerId, long nowMillis) {
        Long testCooldownUntilMillis = testCooldownUntilMillisByPlayer.get(playerId);

        if (testCooldownUntilMillis == null) {
            return false;
        }

        if (nowMillis >= testCooldownUntilMillis) {
            clearTestCooldown(playerId);
            return false;
        }

        return true;
    }

    public long getTestCooldownRemainingMillis(UUID playerId, long nowMillis) {
        Long testCooldownUntilMillis = testCooldownUntilMillisByPlayer.get(playerId);

        if (testCooldownUntilMillis == null) {
            return 0L;
        }

        return Math.max(0L, testCooldownUntilMillis - nowMillis);
    }

    public void clearTestCooldown(UUID playerId) {
        if (testCooldownUntilMillisByPlayer.remove(playerId) != null) {
            this.method_80();
        }
    }

    public void clearTestRestoreTicks(UUID playerId) {
        if (testRestoreTicksByPlayer.remove(playerId) != null) {
            this.method_80();
        }
    }

    /**
     * Returns true only when a reset actually ran. It refills the budget and drops the cooldown
     * and both test entries, but unlike resetRemainingTicks it keeps the schedule aligned to the
     * old reset time rather than restarting from now.
     */
    public boolean applyScheduledReset(UUID playerId, long nowMillis) {
        ensureKnownPlayer(playerId, nowMillis);
        Long resetAtMillis = resetAtMillisByPlayer.get(playerId);

        if (resetAtMillis == null || nowMillis < resetAtMillis) {
            return false;
        }

        // Advance to the first reset time that is still in the future
        long nextResetAtMillis = resetAtMillis;

        // Example: resetAt 1,000 and now 80,000,000 give 36,001,000 and 72,001,000, both not after
        // now, so the loop stops at 108,001,000. The do-while always advances at least once, so a
        // reset due exactly now moves one full interval ahead.
        do {
            nextResetAtMillis += RESET_INTERVAL_MILLIS;
        } while (nowMillis >= nextResetAtMillis);

        remainingTicksByPlayer.put(playerId, timeLimitTicks);
        resetAtMillisByPlayer.put(playerId, nextResetAtMillis);
        cooldownUntilMillisByPlayer.remove(playerId);
        testRestoreTicksByPlayer.remove(playerId);
        testCooldownUntilMillisByPlayer.remove(playerId);
        this.method_80();
        return true;
    }

    /**
     * A first-seen player gets the full limit. A missing reset time is set to now when the stored
     * budget is already below the limit, so the check in applyScheduledReset right after this call
     * refills it at once; otherwise the window ends one interval from now.
     */
    private void ensureKnownPlayer(UUID playerId, long nowMillis) {
        boolean changed = false;

        if (!remainingTicksByPlayer.containsKey(playerId)) {
            remainingTicksByPlayer.put(playerId, timeLimitTicks);
            changed = true;
        }

        if (!resetAtMillisByPlayer.containsKey(playerId)) {
            long remainingTicks = remainingTicksByPlayer.getOrDefault(playerId, timeLimitTicks);
            long firstResetAtMillis = remainingTicks < timeLimitTicks ? nowMillis : nowMillis + RESET_INTERVAL_MILLIS;
            resetAtMillisByPlayer.put(playerId, firstResetAtMillis);
            changed = true;
        }

        if (changed) {
            this.method_80();
        }
    }

    /**
     * Starts the window from now, used by resetRemainingTicks, unlike applyScheduledReset, which
     * steps forward from the previous reset time.
     */
    private void scheduleNextReset(UUID playerId, long nowMillis) {
        resetAtMillisByPlayer.put(playerId, nowMillis + RESET_INTERVAL_MILLIS);
        this.method_80();
    }

    public boolean isHudHidden(UUID playerId) {
        return hudHiddenPlayers.contains(playerId);
    }

    public void setHudHidden(UUID playerId, boolean hidden) {
        // Set.add and Set.remove report whether the set changed, so hiding an already hidden
        // player or showing a visible one skips method_80.
        boolean changed = hidden ? hudHiddenPlayers.add(playerId) : hudHiddenPlayers.remove(playerId);

        if (changed) {
            this.method_80();
        }
    }
}
