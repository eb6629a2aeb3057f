/*
 * Keeps the server-wide aurora configuration as saved data, with one boolean switch set, a quality
 * level from 0 to 2, ten 0–100 sliders and two hex colours. get fetches the instance by DATA_NAME
 * and, until migrationComplete is set, first copies the older values held by Skybox3DData into it.
 * load and method_75 map each field to the same tag key. The editor path goes through update,
 * which takes an AuroraSettings snapshot. settings() hands out that same shape for syncing and
 * editing.
 */
package com.lanlevan.twooutils.aurora;

import com.lanlevan.twooutils.skybox.Skybox3DData;
import com.lanlevan.twooutils.util.TwooSavedDataType;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public class AuroraData extends class_18 {
    public static final String DEFAULT_PRIMARY_HEX = "#63FFD5";
    public static final String DEFAULT_SECONDARY_HEX = "#A968FF";
    public static final int QUALITY_LOW = 0;
    public static final int QUALITY_MEDIUM = 1;
    public static final int QUALITY_HIGH = 2;

    private static final String DATA_NAME = "twoutilsmod_aurora";
    /**
     * Ties the storage name to the no-argument constructor, used when nothing is stored yet, and
     * to load, used when a saved tag exists.
     */
    private static final class_18.class_8645<AuroraData> TYPE = TwooSavedDataType.create(
            DATA_NAME,
            AuroraData::new,
            AuroraData::load);

    private boolean active;
    private boolean animated = true;
    private boolean starRainEnabled;
    private int quality = QUALITY_HIGH;
    /**
     * These defaults are what a fresh instance holds. load and migrateFromSkybox reuse the same
     * numbers as fallbacks, so a change here should be made in those places too.
     */
    private int parallax = 72;
    private int intensity = 82;
    private int coverage = 76;
    private int quantity = 68;
    private int distance = 58;
    private int height = 72;
    private int speed = 28;
    private int waviness = 68;
    private int glow = 78;
    private int direction = 12;
    private String primaryHex = DEFAULT_PRIMARY_HEX;
    private String secondaryHex = DEFAULT_SECONDARY_HEX;
    /**
     * False on a fresh instance and on any tag without the key. That is what makes get run the
     * one-time copy from Skybox3DData.
     */
    private boolean migrationComplete;

    public static AuroraData get(MinecraftServer server) {
        AuroraData data = server.method_30002().method_17983().method_17924(TYPE, DATA_NAME);
        // Both update and migrateFromSkybox set the flag and call method_80. The copy therefore
        // runs once, and callers of get never see unmigrated values.
        if (!data.migrationComplete) {
            data.migrateFromSkybox(Skybox3DData.get(server));
        }
        return data;
    }

    public static AuroraData load(class_2487 tag, class_7225.class_7874 provider) {
        AuroraData data = new AuroraData();
        data.active = tag.method_10577("Active");
        // A missing key must read as true to match the field default. So absence is checked first,
        // and only a present key is read as a boolean.
        data.animated = !tag.method_10545("Animated") || tag.method_10577("Animated");
        data.starRainEnabled = tag.method_10577("StarRainEnabled");
        // Keeps a stored value outside 0..2 in range. For example, a stored 5 becomes QUALITY_HIGH
        // (2), and -1 becomes QUALITY_LOW (0).
        data.quality = clamp(tag.method_10545("Quality") ? tag.method_10550("Quality") : QUALITY_HIGH, QUALITY_LOW, QUALITY_HIGH);
        data.parallax = percentOr(tag, "Parallax", 72);
        data.intensity = percentOr(tag, "Intensity", 82);
        data.coverage = percentOr(tag, "Coverage", 76);
        data.quantity = percentOr(tag, "Quantity", 68);
        data.distance = percentOr(tag, "Distance", 58);
        data.height = percentOr(tag, "Height", 72);
        data.speed = percentOr(tag, "Speed", 28);
        data.waviness = percentOr(tag, "Waviness", 68);
        data.glow = percentOr(tag, "Glow", 78);
        data.direction = percentOr(tag, "Direction", 12);
        // A stored colour that fails the hex pattern falls back to the default instead of reaching
        // clients.
        data.primaryHex = sanitizeHex(tag.method_10545("PrimaryHex") ? tag.method_10558("PrimaryHex") : DEFAULT_PRIMARY_HEX, DEFAULT_PRIMARY_HEX);
        data.secondaryHex = sanitizeHex(tag.method_10545("SecondaryHex") ? tag.method_10558("SecondaryHex") : DEFAULT_SECONDARY_HEX, DEFAULT_SECONDARY_HEX);
        data.migrationComplete = tag.method_10577("MigrationComplete");
        return data;
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        tag.method_10556("Active", this.active);
        tag.method_10556("Animated", this.animated);
        tag.method_10556("StarRainEnabled", this.starRainEnabled);
        tag.method_10569("Quality", this.quality);
        tag.method_10569("Parallax", this.parallax);
        tag.method_10569("Intensity", this.intensity);
        tag.method_10569("Coverage", this.coverage);
        tag.method_10569("Quantity", this.quantity);
        tag.method_10569("Distance", this.distance);
        tag.method_10569("Height", this.height);
        tag.method_10569("Speed", this.speed);
        tag.method_10569("Waviness", this.waviness);
        tag.method_10569("Glow", this.glow);
        tag.method_10569("Direction", this.direction);
        tag.method_10582("PrimaryHex", this.primaryHex);
        tag.method_10582("SecondaryHex", this.secondaryHex);
        // Must be written, or a reload would set the flag back to false and re-import the legacy
        // values over the current ones.
        tag.method_10556("MigrationComplete", this.migrationComplete);
        return tag;
    }

    public void update(AuroraSettings settings) {
        // A null argument is replaced by the current values. The call then changes no setting but
        // still sets migrationComplete and calls method_80. Values that arrive here have already
        // been clamped by the AuroraSettings constructor.
        AuroraSettings safe = settings == null ? settings() : settings;
        this.active = safe.active();
        this.animated = safe.animated();
        this.starRainEnabled = safe.starRainEnabled();
        this.quality = safe.quality();
        this.parallax = safe.parallax();
        this.intensity = safe.intensity();
        this.coverage = safe.coverage();
        this.quantity = safe.quantity();
        this.distance = safe.distance();
        this.height = safe.height();
        this.speed = safe.speed();
        this.waviness = safe.waviness();
        this.glow = safe.glow();
        this.direction = safe.direction();
        this.primaryHex = safe.primaryHex();
        this.secondaryHex = safe.secondaryHex();
        this.migrationComplete = true;
        this.method_80();
    }

    public AuroraSettings settings() {
        return new AuroraSettings(
                this.active,
                this.animated,
                this.starRainEnabled,
                this.quality,
                this.parallax,
                this.intensity,
                this.coverage,
                this.quantity,
                this.distance,
                this.height,
                this.speed,
                this.waviness,
                this.glow,
                this.direction,
                this.primaryHex,
                this.secondaryHex
        );
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Only the hex colours are re-checked here. The numeric values are copied as Skybox3DData
     * returns them. Star rain, quantity and distance have no legacy source, so they take false, 68
     * and 58.
     */
    private void migrateFromSkybox(Skybox3DData legacy) {
        this.active = legacy.isAuroraEnabled();
        this.animated = legacy.isAnimated();
        this.starRainEnabled = false;
        this.quality = legacy.getQuality();
        this.parallax = legacy.getParallax();
        this.intensity = legacy.getAuroraIntensity();
        this.coverage = legacy.getAuroraCoverage();
        this.quantity = 68;
        this.distance = 58;
        this.height = legacy.getAuroraHeight();
        this.speed = legacy.getAuroraSpeed();
        this.waviness = legacy.getAuroraWaviness();
        this.glow = legacy.getAuroraGlow();
        this.direction = legacy.getAuroraDirection();
        this.primaryHex = sanitizeHex(legacy.getAuroraPrimaryHex(), DEFAULT_PRIMARY_HEX);
        this.secondaryHex = sanitizeHex(legacy.getAuroraSecondaryHex(), DEFAULT_SECONDARY_HEX);
        this.migrationComplete = true;
        this.method_80();
    }

    /**
     * Reads an int key, or uses the fallback if it is missing, and clamps the result to 0–100. For
     * example, a stored 140 loads as 100.
     */
    private static int percentOr(class_2487 tag, String key, int fallback) {
        return clamp(tag.method_10545(key) ? tag.method_10550(key) : fallback, 0, 100);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Accepts exactly six hex digits with an optional leading '#', after trimming. It returns them
     * with '#' added and upper-cased. For example, " 63ffd5 " gives "#63FFD5". Null, "#12345" or
     * "zz0000" give the fallback.
     */
    private static String sanitizeHex(String value, String fallback) {
        String trimmed = value == null ? "" : value.trim();
        if (!trimmed.matches("#?[0-9A-Fa-f]{6}")) {
            return fallback;
        }
        return (trimmed.startsWith("#") ? trimmed : "#" + trimmed).toUpperCase();
    }
}
