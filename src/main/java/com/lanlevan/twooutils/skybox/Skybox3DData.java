/*
 * Holds the 3D skybox configuration as a stored record of 36 values, fetched per server through
 * get: flags, small code numbers, 0–100 percentages and hex color strings. load rebuilds the
 * record from a tag, clamping each number into its range and validating each color, and method_75
 * writes all 36 back under the same keys. Callers read single values through the getters or a
 * whole Skybox3DSettings snapshot through settings, and replace everything at once through update.
 * defaultBaseHex and defaultAccentHex map a preset to its palette, and the sanitize helpers keep
 * each code between the first and last constant of its group.
 */
package com.lanlevan.twooutils.skybox;

import com.lanlevan.twooutils.util.TwooSavedDataType;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public class Skybox3DData extends class_18 {
    public static final String DEFAULT_AURORA_PRIMARY_HEX = "#63FFD5";
    public static final String DEFAULT_AURORA_SECONDARY_HEX = "#A968FF";
    /**
     * Preset codes run 0 to 3. sanitizePreset clamps between PRESET_DIMENSIONAL_RIFT and
     * PRESET_EMERALD_MATRIX, so adding a preset means moving that bound and extending both color
     * switches.
     */
    public static final int PRESET_DIMENSIONAL_RIFT = 0;
    public static final int PRESET_AZURE_FRACTURE = 1;
    public static final int PRESET_CRIMSON_COLLAPSE = 2;
    public static final int PRESET_EMERALD_MATRIX = 3;
    /**
     * Quality codes run 0 to 2 and are clamped by sanitizeQuality.
     */
    public static final int QUALITY_LOW = 0;
    public static final int QUALITY_MEDIUM = 1;
    public static final int QUALITY_HIGH = 2;
    /**
     * Shape codes run 0 to 3 and are clamped by sanitizeShape between SHAPE_CHAOS and
     * SHAPE_CITADEL.
     */
    public static final int SHAPE_CHAOS = 0;
    public static final int SHAPE_TUNNEL = 1;
    public static final int SHAPE_RINGS = 2;
    public static final int SHAPE_CITADEL = 3;
    /**
     * Star directions run 0 to 3 and are clamped by sanitizeStarDirection.
     */
    public static final int STAR_DIRECTION_DOWN = 0;
    public static final int STAR_DIRECTION_UP = 1;
    public static final int STAR_DIRECTION_LEFT = 2;
    public static final int STAR_DIRECTION_RIGHT = 3;
    private static final String DATA_NAME = "twoutilsmod_skybox_3d";
    /**
     * TYPE builds a fresh record with the no-arg constructor, which uses the field initializers
     * below, and a stored one with load, which uses its own fallbacks. The two sets of defaults
     * are kept equal, e.g. quantity is 72 in both.
     */
    private static final class_18.class_8645<Skybox3DData> TYPE = TwooSavedDataType.create(DATA_NAME, Skybox3DData::new, Skybox3DData::load);

    private boolean active;
    private int preset = PRESET_DIMENSIONAL_RIFT;
    private boolean cloudsEnabled;
    private boolean animated = true;
    private int shape = SHAPE_CHAOS;
    /**
     * The int fields from here on, other than shape, quality and starDirection, are percentages
     * that load clamps to 0–100.
     */
    private int quantity = 72;
    private int speed = 34;
    private int depth = 78;
    private int parallax = 72;
    private int fog = 64;
    private int quality = QUALITY_HIGH;
    /**
     * The initial colors come from the default preset's palette through the switch default branch:
     * "#13092E" and "#B34CFF".
     */
    private String baseHex = defaultBaseHex(PRESET_DIMENSIONAL_RIFT);
    private String accentHex = defaultAccentHex(PRESET_DIMENSIONAL_RIFT);
    private int coreHorizontal = 10;
    private int coreVertical = 50;
    private int coreSize = 58;
    private int coreBrightness = 78;
    private int corePulse = 55;
    private boolean particlesEnabled = true;
    private int particleAmount = 70;
    private int particleSize = 50;
    private int particleSpeed = 45;
    private boolean starRainEnabled;
    private int starDirection = STAR_DIRECTION_DOWN;
    private int starAmount = 45;
    private int starSpeed = 45;
    private boolean auroraEnabled;
    private int auroraIntensity = 82;
    private int auroraCoverage = 76;
    private int auroraHeight = 72;
    private int auroraSpeed = 28;
    private int auroraWaviness = 68;
    private int auroraGlow = 78;
    private int auroraDirection = 12;
    /**
     * Unlike baseHex and accentHex, the aurora colors use fixed public defaults that do not depend
     * on the preset.
     */
    private String auroraPrimaryHex = DEFAULT_AURORA_PRIMARY_HEX;
    private String auroraSecondaryHex = DEFAULT_AURORA_SECONDARY_HEX;

    public static Skybox3DData get(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(TYPE, DATA_NAME);
    }

    public static Skybox3DData load(class_2487 tag, class_7225.class_7874 provider) {
        Skybox3DData data = new Skybox3DData();
        // Active, CloudsEnabled, StarRainEnabled and AuroraEnabled are read without a presence
        // check. Animated and ParticlesEnabled below become true when their key is absent.
        data.active = tag.method_10577("Active");
        // A missing Preset means PRESET_DIMENSIONAL_RIFT; a stored 6 clamps to
        // PRESET_EMERALD_MATRIX.
        data.preset = sanitizePreset(tag.method_10545("Preset") ? tag.method_10550("Preset") : PRESET_DIMENSIONAL_RIFT);
        data.cloudsEnabled = tag.method_10577("CloudsEnabled");
        data.animated = !tag.method_10545("Animated") || tag.method_10577("Animated");
        data.shape = sanitizeShape(tag.method_10545("Shape") ? tag.method_10550("Shape") : SHAPE_CHAOS);
        // When Quantity is absent, the value is read from a Density key, then falls back to 72.
        // Whichever value is read is clamped, e.g. a stored 140 becomes 100.
        data.quantity = sanitizePercent(tag.method_10545("Quantity")
                ? tag.method_10550("Quantity")
                : tag.method_10545("Density") ? tag.method_10550("Density") : 72);
        data.speed = sanitizePercent(tag.method_10545("Speed") ? tag.method_10550("Speed") : 34);
        data.depth = sanitizePercent(tag.method_10545("Depth") ? tag.method_10550("Depth") : 78);
        data.parallax = sanitizePercent(tag.method_10545("Parallax") ? tag.method_10550("Parallax") : 72);
        data.fog = sanitizePercent(tag.method_10545("Fog") ? tag.method_10550("Fog") : 64);
        data.quality = sanitizeQuality(tag.method_10545("Quality") ? tag.method_10550("Quality") : QUALITY_HIGH);
        // Both color lines depend on data.preset, which is set above, so the preset must be loaded
        // first. A missing or malformed hex gets that preset's color, e.g. preset 2 with BaseHex
        // "zz" yields "#28070F".
        data.baseHex = sanitizeHex(tag.method_10545("BaseHex") ? tag.method_10558("BaseHex") : defaultBaseHex(data.preset), defaultBaseHex(data.preset));
        data.accentHex = sanitizeHex(tag.method_10545("AccentHex") ? tag.method_10558("AccentHex") : defaultAccentHex(data.preset), defaultAccentHex(data.preset));
        // The core, particle, star and aurora percentages all go through percentOr, e.g. a missing
        // CoreVertical gives 50 and a stored 250 gives 100.
        data.coreHorizontal = percentOr(tag, "CoreHorizontal", 10);
        data.coreVertical = percentOr(tag, "CoreVertical", 50);
        data.coreSize = percentOr(tag, "CoreSize", 58);
        data.coreBrightness = percentOr(tag, "CoreBrightness", 78);
        data.corePulse = percentOr(tag, "CorePulse", 55);
        data.particlesEnabled = !tag.method_10545("ParticlesEnabled") || tag.method_10577("ParticlesEnabled");
        data.particleAmount = percentOr(tag, "ParticleAmount", 70);
        data.particleSize = percentOr(tag, "ParticleSize", 50);
        data.particleSpeed = percentOr(tag, "ParticleSpeed", 45);
        data.starRainEnabled = tag.method_10577("StarRainEnabled");
        // A stored 7 clamps to STAR_DIRECTION_RIGHT.
        data.starDirection = sanitizeStarDirection(tag.method_10545("StarDirection") ? tag.method_10550("StarDirection") : STAR_DIRECTION_DOWN);
        data.starAmount = percentOr(tag, "StarAmount", 45);
        data.starSpeed = percentOr(tag, "StarSpeed", 45);
        data.auroraEnabled = tag.method_10577("AuroraEnabled");
        data.auroraIntensity = percentOr(tag, "AuroraIntensity", 82);
        data.auroraCoverage = percentOr(tag, "AuroraCoverage", 76);
        data.auroraHeight = percentOr(tag, "AuroraHeight", 72);
        data.auroraSpeed = percentOr(tag, "AuroraSpeed", 28);
        data.auroraWaviness = percentOr(tag, "AuroraWaviness", 68);
        data.auroraGlow = percentOr(tag, "AuroraGlow", 78);
        data.auroraDirection = percentOr(tag, "AuroraDirection", 12);
        // The aurora colors fall back to the public constants whether the key is missing or
        // malformed.
        data.auroraPrimaryHex = sanitizeHex(tag.method_10545("AuroraPrimaryHex") ? tag.method_10558("AuroraPrimaryHex") : DEFAULT_AURORA_PRIMARY_HEX, DEFAULT_AURORA_PRIMARY_HEX);
        data.auroraSecondaryHex = sanitizeHex(tag.method_10545("AuroraSecondaryHex") ? tag.method_10558("AuroraSecondaryHex") : DEFAULT_AURORA_SECONDARY_HEX, DEFAULT_AURORA_SECONDARY_HEX);
        return data;
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        tag.method_10556("Active", this.active);
        tag.method_10569("Preset", this.preset);
        tag.method_10556("CloudsEnabled", this.cloudsEnabled);
        tag.method_10556("Animated", this.animated);
        tag.method_10569("Shape", this.shape);
        tag.method_10569("Quantity", this.quantity);
        tag.method_10569("Speed", this.speed);
        tag.method_10569("Depth", this.depth);
        tag.method_10569("Parallax", this.parallax);
        tag.method_10569("Fog", this.fog);
        tag.method_10569("Quality", this.quality);
        tag.method_10582("BaseHex", this.baseHex);
        tag.method_10582("AccentHex", this.accentHex);
        tag.method_10569("CoreHorizontal", this.coreHorizontal);
        tag.method_10569("CoreVertical", this.coreVertical);
        tag.method_10569("CoreSize", this.coreSize);
        tag.method_10569("CoreBrightness", this.coreBrightness);
        tag.method_10569("CorePulse", this.corePulse);
        tag.method_10556("ParticlesEnabled", this.particlesEnabled);
        tag.method_10569("ParticleAmount", this.particleAmount);
        tag.method_10569("ParticleSize", this.particleSize);
        tag.method_10569("ParticleSpeed", this.particleSpeed);
        tag.method_10556("StarRainEnabled", this.starRainEnabled);
        tag.method_10569("StarDirection", this.starDirection);
        tag.method_10569("StarAmount", this.starAmount);
        tag.method_10569("StarSpeed", this.starSpeed);
        tag.method_10556("AuroraEnabled", this.auroraEnabled);
        tag.method_10569("AuroraIntensity", this.auroraIntensity);
        tag.method_10569("AuroraCoverage", this.auroraCoverage);
        tag.method_10569("AuroraHeight", this.auroraHeight);
        tag.method_10569("AuroraSpeed", this.auroraSpeed);
        tag.method_10569("AuroraWaviness", this.auroraWaviness);
        tag.method_10569("AuroraGlow", this.auroraGlow);
        tag.method_10569("AuroraDirection", this.auroraDirection);
        tag.method_10582("AuroraPrimaryHex", this.auroraPrimaryHex);
        tag.method_10582("AuroraSecondaryHex", this.auroraSecondaryHex);
        return tag;
    }

    /**
     * A null argument is replaced by the current snapshot, so the record keeps its values. Values
     * are copied as given with no clamping or hex check; in this class, ranges and colors are
     * enforced only by load.
     */
    public void update(Skybox3DSettings settings) {
        Skybox3DSettings safe = settings == null ? settings() : settings;
        this.active = safe.active();
        this.preset = safe.preset();
        this.cloudsEnabled = safe.cloudsEnabled();
        this.animated = safe.animated();
        this.shape = safe.shape();
        this.quantity = safe.quantity();
        this.speed = safe.speed();
        this.depth = safe.depth();
        this.parallax = safe.parallax();
        this.fog = safe.fog();
        this.quality = safe.quality();
        this.baseHex = safe.baseHex();
        this.accentHex = safe.accentHex();
        this.coreHorizontal = safe.coreHorizontal();
        this.coreVertical = safe.coreVertical();
        this.coreSize = safe.coreSize();
        this.coreBrightness = safe.coreBrightness();
        this.corePulse = safe.corePulse();
        this.particlesEnabled = safe.particlesEnabled();
        this.particleAmount = safe.particleAmount();
        this.particleSize = safe.particleSize();
        this.particleSpeed = safe.particleSpeed();
        this.starRainEnabled = safe.starRainEnabled();
        this.starDirection = safe.starDirection();
        this.starAmount = safe.starAmount();
        this.starSpeed = safe.starSpeed();
        this.auroraEnabled = safe.auroraEnabled();
        this.auroraIntensity = safe.auroraIntensity();
        this.auroraCoverage = safe.auroraCoverage();
        this.auroraHeight = safe.auroraHeight();
        this.auroraSpeed = safe.auroraSpeed();
        this.auroraWaviness = safe.auroraWaviness();
        this.auroraGlow = safe.auroraGlow();
        this.auroraDirection = safe.auroraDirection();
        this.auroraPrimaryHex = safe.auroraPrimaryHex();
        this.auroraSecondaryHex = safe.auroraSecondaryHex();
        method_80();
    }

    public Skybox3DSettings settings() {
        // The arguments are positional and must follow the Skybox3DSettings constructor's
        // parameter order; update reads the same values back through named accessors.
        return new Skybox3DSettings(
                this.active,
                this.preset,
                this.cloudsEnabled,
                this.animated,
                this.shape,
                this.quantity,
                this.speed,
                this.depth,
                this.parallax,
                this.fog,
                this.quality,
                this.baseHex,
                this.accentHex,
                this.coreHorizontal,
                this.coreVertical,
                this.coreSize,
                this.coreBrightness,
                this.corePulse,
                this.particlesEnabled,
                this.particleAmount,
                this.particleSize,
                this.particleSpeed,
                this.starRainEnabled,
                this.starDirection,
                this.starAmount,
                this.starSpeed,
                this.auroraEnabled,
                this.auroraIntensity,
                this.auroraCoverage,
                this.auroraHeight,
                this.auroraSpeed,
                this.auroraWaviness,
                this.auroraGlow,
                this.auroraDirection,
                this.auroraPrimaryHex,
                this.auroraSecondaryHex
        );
    }

    public boolean isActive() {
        return this.active;
    }

    public int getPreset() {
        return this.preset;
    }

    public boolean isCloudsEnabled() {
        return this.cloudsEnabled;
    }

    public int getShape() {
        return this.shape;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public int getSpeed() {
        return this.speed;
    }

    public int getDepth() {
        return this.depth;
    }

    public int getParallax() {
        return this.parallax;
    }

    public int getFog() {
        return this.fog;
    }

    public int getQuality() {
        return this.quality;
    }

    public boolean isAnimated() {
        return this.animated;
    }

    public String getBaseHex() {
        return this.baseHex;
    }

    public String getAccentHex() {
        return this.accentHex;
    }

    public int getCoreHorizontal() {
        return this.coreHorizontal;
    }

    public int getCoreVertical() {
        return this.coreVertical;
    }

    public int getCoreSize() {
        return this.coreSize;
    }

    public int getCoreBrightness() {
        return this.coreBrightness;
    }

    public int getCorePulse() {
        return this.corePulse;
    }

    public boolean isParticlesEnabled() {
        return this.particlesEnabled;
    }

    public int getParticleAmount() {
        return this.particleAmount;
    }

    public int getParticleSize() {
        return this.particleSize;
    }

    public int getParticleSpeed() {
        return this.particleSpeed;
    }

    public boolean isStarRainEnabled() {
        return this.starRainEnabled;
    }

    public int getStarDirection() {
        return this.starDirection;
    }

    public int getStarAmount() {
        return this.starAmount;
    }

    public int getStarSpeed() {
        return this.starSpeed;
    }

    public boolean isAuroraEnabled() {
        return this.auroraEnabled;
    }

    public int getAuroraIntensity() {
        return this.auroraIntensity;
    }

    public int getAuroraCoverage() {
        return this.auroraCoverage;
    }

    public int getAuroraHeight() {
        return this.auroraHeight;
    }

    public int getAuroraSpeed() {
        return this.auroraSpeed;
    }

    public int getAuroraWaviness() {
        return this.auroraWaviness;
    }

    public int getAuroraGlow() {
        return this.auroraGlow;
    }

    public int getAuroraDirection() {
        return this.auroraDirection;
    }

    public String getAuroraPrimaryHex() {
        return this.auroraPrimaryHex;
    }

    public String getAuroraSecondaryHex() {
        return this.auroraSecondaryHex;
    }

    /**
     * The preset is clamped first, so out-of-range codes map to the nearest end. For example, 9
     * gives the PRESET_EMERALD_MATRIX color "#041E1C", and -4 falls to the default branch, the
     * PRESET_DIMENSIONAL_RIFT color.
     */
    public static String defaultBaseHex(int preset) {
        return switch (sanitizePreset(preset)) {
            case PRESET_AZURE_FRACTURE -> "#071A3D";
            case PRESET_CRIMSON_COLLAPSE -> "#28070F";
            case PRESET_EMERALD_MATRIX -> "#041E1C";
            default -> "#13092E";
        };
    }

    /**
     * Uses the same clamping as defaultBaseHex, e.g. preset 1 gives "#50D8FF".
     */
    public static String defaultAccentHex(int preset) {
        return switch (sanitizePreset(preset)) {
            case PRESET_AZURE_FRACTURE -> "#50D8FF";
            case PRESET_CRIMSON_COLLAPSE -> "#FF5C65";
            case PRESET_EMERALD_MATRIX -> "#4CFFC0";
            default -> "#B34CFF";
        };
    }

    /**
     * Clamps rather than rejects: 5 becomes 3 and -1 becomes 0.
     */
    private static int sanitizePreset(int value) {
        return Math.max(PRESET_DIMENSIONAL_RIFT, Math.min(PRESET_EMERALD_MATRIX, value));
    }

    /**
     * Clamps to 0–100, e.g. -5 becomes 0 and 101 becomes 100.
     */
    private static int sanitizePercent(int value) {
        return Math.max(0, Math.min(100, value));
    }

    private static int sanitizeQuality(int value) {
        return Math.max(QUALITY_LOW, Math.min(QUALITY_HIGH, value));
    }

    private static int sanitizeShape(int value) {
        return Math.max(SHAPE_CHAOS, Math.min(SHAPE_CITADEL, value));
    }

    private static int sanitizeStarDirection(int value) {
        return Math.max(STAR_DIRECTION_DOWN, Math.min(STAR_DIRECTION_RIGHT, value));
    }

    /**
     * Reads the integer key when present and otherwise uses fallback, then clamps the result to
     * 0–100.
     */
    private static int percentOr(class_2487 tag, String key, int fallback) {
        return sanitizePercent(tag.method_10545(key) ? tag.method_10550(key) : fallback);
    }

    /**
     * After trimming, the value must be exactly six hex digits with an optional leading #.
     * Anything else returns fallback unchanged, including null, three-digit shorthand and a
     * doubled #. Accepted values gain a # and are upper-cased, e.g. " 63ffd5 " becomes "#63FFD5".
     */
    private static String sanitizeHex(String value, String fallback) {
        String trimmed = value == null ? "" : value.trim();
        if (!trimmed.matches("#?[0-9A-Fa-f]{6}")) {
            return fallback;
        }
        return (trimmed.startsWith("#") ? trimmed : "#" + trimmed).toUpperCase();
    }
}
