/*
 * Keeps the Series Mode settings (an on/off switch, two blocking flags and a semicolon-separated
 * term list) in a record fetched per server through get. load rebuilds the record from a tag, and
 * method_75 writes the same four keys back. update replaces all four values at once. Both load and
 * update pass the terms through sanitizeTerms, so the stored list is never blank and never longer
 * than 512 characters.
 */
package com.lanlevan.twooutils.series;

import com.lanlevan.twooutils.util.TwooSavedDataType;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public class SeriesModeData extends class_18 {
    private static final String DATA_NAME = "twoutilsmod_series_mode";
    /**
     * TYPE builds a fresh record with the no-arg constructor and a stored one with load, so the
     * field initializers below and the fallbacks in load must agree.
     */
    private static final class_18.class_8645<SeriesModeData> TYPE = TwooSavedDataType.create(DATA_NAME, SeriesModeData::new, SeriesModeData::load);
    private static final int MAX_TERMS_LENGTH = 512;
    private static final String DEFAULT_TERMS = "seed;coordenadas;coords;stronghold;portal final;end portal";

    private boolean enabled;
    private boolean blockCoordinates = true;
    private boolean blockSensitiveCommands = true;
    private String blockedTerms = DEFAULT_TERMS;

    public static SeriesModeData get(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(TYPE, DATA_NAME);
    }

    public static SeriesModeData load(class_2487 tag, class_7225.class_7874 provider) {
        SeriesModeData data = new SeriesModeData();
        data.enabled = tag.method_10577("Enabled");
        // Unlike Enabled, both blocking flags become true when their key is absent, matching the
        // field defaults.
        data.blockCoordinates = !tag.method_10545("BlockCoordinates") || tag.method_10577("BlockCoordinates");
        data.blockSensitiveCommands = !tag.method_10545("BlockSensitiveCommands") || tag.method_10577("BlockSensitiveCommands");
        data.blockedTerms = sanitizeTerms(tag.method_10545("BlockedTerms") ? tag.method_10558("BlockedTerms") : DEFAULT_TERMS);
        return data;
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        tag.method_10556("Enabled", this.enabled);
        tag.method_10556("BlockCoordinates", this.blockCoordinates);
        tag.method_10556("BlockSensitiveCommands", this.blockSensitiveCommands);
        tag.method_10582("BlockedTerms", this.blockedTerms);
        return tag;
    }

    public void update(boolean enabled, boolean blockCoordinates, boolean blockSensitiveCommands, String blockedTerms) {
        this.enabled = enabled;
        this.blockCoordinates = blockCoordinates;
        this.blockSensitiveCommands = blockSensitiveCommands;
        this.blockedTerms = sanitizeTerms(blockedTerms);
        method_80();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isBlockCoordinates() {
        return blockCoordinates;
    }

    public boolean isBlockSensitiveCommands() {
        return blockSensitiveCommands;
    }

    public String getBlockedTerms() {
        return blockedTerms;
    }

    /**
     * String.split drops trailing empty strings but keeps inner ones, so "seed;;coords;" gives
     * seed, an empty entry and coords; callers must skip blank entries.
     */
    public String[] getBlockedTermsArray() {
        return blockedTerms.split(";");
    }

    /**
     * Null or blank input falls back to DEFAULT_TERMS instead of an empty list. Other input is
     * trimmed and cut to its first 512 characters, which can split a term: a 600-character list
     * keeps characters 0 to 511.
     */
    private static String sanitizeTerms(String value) {
        String sanitized = value == null || value.isBlank() ? DEFAULT_TERMS : value.trim();
        return sanitized.length() > MAX_TERMS_LENGTH ? sanitized.substring(0, MAX_TERMS_LENGTH) : sanitized;
    }
}
