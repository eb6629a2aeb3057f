/*
 * Persists MAX_PACKS server-wide texture pack slots as one saved data object. Each slot holds its
 * enabled, auto-download and auto-apply flags, the pack URL, SHA-1 and size, and who verified and
 * applied it, with timestamps and player counts. get returns the instance held by the data storage
 * of a level taken from the server, using TYPE, which pairs the constructor with load. load reads
 * each slot from a Pack0..Pack2 compound; when none exist, it migrates old single-slot data from
 * the root into slot 0. method_75 writes all slots plus FormatVersion, and every PackSlot mutator
 * calls method_80 on the enclosing instance after changing its fields.
 */
package com.lanlevan.twooutils.texturepack;

import com.lanlevan.twooutils.util.TwooSavedDataType;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Texture packs globales del servidor, hasta 3 ranuras.
 */
public class TexturePackData extends class_18 {

    public static final int MAX_PACKS = 3;
    private static final int FORMAT_VERSION = 2;
    private static final String DATA_NAME = "twoutilsmod_global_texturepack";
    /**
     * Pairs the empty constructor with load under DATA_NAME; get passes both TYPE and DATA_NAME.
     */
    private static final class_18.class_8645<TexturePackData> TYPE = TwooSavedDataType.create(DATA_NAME, TexturePackData::new, TexturePackData::load);

    /** Estado completo de una ranura de texture pack. */
    public final class PackSlot {
        private boolean enabled;
        private boolean autoDownload;
        private boolean autoApply;
        /**
         * String fields start empty, and each setter maps null to empty for url, sha1, verifiedBy
         * and appliedBy, so isBlank and matches are called on non-null values.
         */
        private String url = "";
        private String sha1 = "";
        private long sizeBytes;
        private String verifiedBy = "";
        private long verifiedAtMillis;
        private int lastDownloadedPlayers;
        private String appliedBy = "";
        private long appliedAtMillis;
        private int lastAppliedPlayers;

        /**
         * Reads one slot compound and raises any negative size, timestamp or count to 0. It is
         * also run on the root tag during migration, because the old format stored the same keys
         * there.
         */
        private void load(class_2487 tag) {
            enabled         = tag.method_10577("Enabled");
            autoDownload    = tag.method_10577("AutoDownload");
            autoApply       = tag.method_10577("AutoApply");
            url             = tag.method_10558("Url");
            sha1            = tag.method_10558("Sha1");
            sizeBytes       = Math.max(0L, tag.method_10537("SizeBytes"));
            verifiedBy      = tag.method_10558("VerifiedBy");
            verifiedAtMillis = Math.max(0L, tag.method_10537("VerifiedAtMillis"));
            lastDownloadedPlayers = Math.max(0, tag.method_10550("LastDownloadedPlayers"));
            appliedBy       = tag.method_10558("AppliedBy");
            appliedAtMillis = Math.max(0L, tag.method_10537("AppliedAtMillis"));
            lastAppliedPlayers = Math.max(0, tag.method_10550("LastAppliedPlayers"));
        }

        /**
         * Writes exactly the keys that load reads, so a key renamed in one method must be renamed
         * in the other.
         */
        private class_2487 save() {
            class_2487 tag = new class_2487();
            tag.method_10556("Enabled",         enabled);
            tag.method_10556("AutoDownload",    autoDownload);
            tag.method_10556("AutoApply",       autoApply);
            tag.method_10582("Url",             url);
            tag.method_10582("Sha1",            sha1);
            tag.method_10544("SizeBytes",       sizeBytes);
            tag.method_10582("VerifiedBy",      verifiedBy);
            tag.method_10544("VerifiedAtMillis", verifiedAtMillis);
            tag.method_10569("LastDownloadedPlayers", lastDownloadedPlayers);
            tag.method_10582("AppliedBy",       appliedBy);
            tag.method_10544("AppliedAtMillis", appliedAtMillis);
            tag.method_10569("LastAppliedPlayers", lastAppliedPlayers);
            return tag;
        }

        public boolean isEnabled()             { return enabled; }
        public boolean isAutoDownload()        { return autoDownload; }
        public boolean isAutoApply()           { return autoApply; }
        public String  getUrl()                { return url; }
        public String  getSha1()               { return sha1; }
        public long    getSizeBytes()          { return sizeBytes; }
        public String  getVerifiedBy()         { return verifiedBy; }
        public long    getVerifiedAtMillis()   { return verifiedAtMillis; }
        public int     getLastDownloadedPlayers() { return lastDownloadedPlayers; }
        public String  getAppliedBy()          { return appliedBy; }
        public long    getAppliedAtMillis()    { return appliedAtMillis; }
        public int     getLastAppliedPlayers() { return lastAppliedPlayers; }

        /**
         * A slot counts as verified only with a non-blank URL and a SHA-1 of exactly 40 hex
         * characters in either case. For example, a 39-character hash fails, and activeCount then
         * ignores the slot.
         */
        public boolean hasVerifiedPack() {
            return !url.isBlank() && sha1.matches("(?i)[0-9a-f]{40}");
        }
        public void setAutoDownload(boolean value) {
            autoDownload = value;
            TexturePackData.this.method_80();
        }
        public void setAutoApply(boolean value) {
            autoApply = value;
            TexturePackData.this.method_80();
        }
        /**
         * Recording a new pack sets enabled to false, so the slot stays off until markApplied or
         * markAutoApplied runs; the previous applied fields are kept. A negative size is stored as
         * 0. sha1 is stored as given, and its format is only checked later by hasVerifiedPack.
         */
        public void setVerifiedPack(String urlValue, String sha1Value, long sizeValue, String adminName) {
            enabled = false;
            url = urlValue == null ? "" : urlValue;
            sha1 = sha1Value == null ? "" : sha1Value;
            sizeBytes = Math.max(0L, sizeValue);
            verifiedBy = adminName == null ? "" : adminName;
            verifiedAtMillis = System.currentTimeMillis();
            TexturePackData.this.method_80();
        }
        public void markDownloaded(int players) {
            lastDownloadedPlayers = Math.max(0, players);
            TexturePackData.this.method_80();
        }
        /**
         * Sets enabled and records who applied the pack, when, and to how many players; a negative
         * player count is stored as 0.
         */
        public void markApplied(String adminName, int players) {
            enabled = true;
            appliedBy = adminName == null ? "" : adminName;
            appliedAtMillis = System.currentTimeMillis();
            lastAppliedPlayers = Math.max(0, players);
            TexturePackData.this.method_80();
        }
        /**
         * Makes the same field updates as markApplied.
         */
        public void markAutoApplied(String adminName, int players) {
            enabled = true;
            appliedBy = adminName == null ? "" : adminName;
            appliedAtMillis = System.currentTimeMillis();
            lastAppliedPlayers = Math.max(0, players);
            TexturePackData.this.method_80();
        }
        /**
         * Clears the three flags but keeps the URL, hash and history. hasVerifiedPack can still be
         * true, and a later markApplied re-enables the same pack.
         */
        public void disable() {
            enabled = false;
            autoDownload = false;
            autoApply = false;
            TexturePackData.this.method_80();
        }
    }

    private final PackSlot[] slots = new PackSlot[MAX_PACKS];

    /**
     * Every slot is created up front and the array is never reassigned, so getSlot and activeCount
     * never see null entries.
     */
    public TexturePackData() {
        for (int i = 0; i < MAX_PACKS; i++) slots[i] = new PackSlot();
    }

    public static TexturePackData get(MinecraftServer server) {
        class_3218 level = server.method_30002();
        return level.method_17983().method_17924(TYPE, DATA_NAME);
    }

    /**
     * Starts from a fresh instance, so any slot missing from the tag keeps its default values. For
     * example, a tag holding only Pack1 fills slot 1, leaves slots 0 and 2 empty, and skips
     * migration.
     */
    public static TexturePackData load(class_2487 tag, class_7225.class_7874 provider) {
        TexturePackData data = new TexturePackData();
        boolean loadedSlots = false;
        for (int i = 0; i < MAX_PACKS; i++) {
            String key = slotKey(i);
            if (tag.method_10545(key)) {
                data.slots[i].load(tag.method_10562(key));
                loadedSlots = true;
            }
        }
        // Migracion del formato anterior, que guardaba una sola ranura en la raiz.
        if (!loadedSlots && hasLegacyPack(tag)) {
            // The old format used the same key names at the root, so slot 0's reader parses the
            // root tag directly. method_80 follows, as it does after any slot change.
            data.slots[0].load(tag);
            data.method_80();
        }
        return data;
    }

    /**
     * Writes every slot each time, empty ones included. load decides the layout by whether the
     * Pack keys are present, not by FormatVersion.
     */
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        tag.method_10569("FormatVersion", FORMAT_VERSION);
        for (int i = 0; i < MAX_PACKS; i++) tag.method_10566(slotKey(i), slots[i].save());
        return tag;
    }

    public PackSlot getSlot(int index) {
        // Only indices 0 to MAX_PACKS - 1 are valid; any other index throws instead of returning
        // null.
        if (index < 0 || index >= MAX_PACKS) throw new IllegalArgumentException("Texture pack slot fuera de rango: " + index);
        return slots[index];
    }

    /**
     * Counts slots that have a verified pack and are enabled or set to auto-apply; auto-download
     * alone does not count. For example, one enabled slot with a valid hash plus one auto-apply
     * slot with an empty URL gives 1.
     */
    public int activeCount() {
        int c = 0;
        for (PackSlot s : slots) if ((s.enabled || s.autoApply) && s.hasVerifiedPack()) c++;
        return c;
    }

    private static String slotKey(int index) {
        return "Pack" + index;
    }

    /**
     * Any one of these root keys marks old data. A tag with none of them and no Pack keys loads as
     * three empty slots.
     */
    private static boolean hasLegacyPack(class_2487 tag) {
        return tag.method_10545("Url")
                || tag.method_10545("Sha1")
                || tag.method_10545("Enabled")
                || tag.method_10545("AutoDownload")
                || tag.method_10545("AutoApply");
    }
}
