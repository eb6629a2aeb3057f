/*
 * Stores a server-wide welcome screen setup (title, intro, note, subtitle, an enabled flag and a
 * cat flag) together with the set of player UUIDs who have accepted it. get fetches or creates the
 * single instance through TYPE under DATA_NAME on the storage reached from the server. load
 * rebuilds an instance from an NBT compound and method_75 writes the same keys back, so the key
 * names in both must stay in step. Every text value, whether read from NBT or passed to
 * updateSettings, goes through sanitize, and each mutator calls the inherited method_80 after a
 * change.
 */
package com.lanlevan.twooutils.welcome;

import com.lanlevan.twooutils.ModMain;
import com.lanlevan.twooutils.util.TwooSavedDataType;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public class WelcomeData extends class_18 {

    private static final String DATA_NAME = "twoutilsmod_welcome";
    /**
     * Pairs the no-argument constructor, used for a fresh instance, with load, used for saved
     * data; get passes TYPE along with the same DATA_NAME key.
     */
    private static final class_18.class_8645<WelcomeData> TYPE = TwooSavedDataType.create(DATA_NAME, WelcomeData::new, WelcomeData::load);

    /**
     * Titles and subtitles share the 192-character cap, while intro and note use the larger 1024
     * cap.
     */
    private static final int MAX_TITLE_LENGTH = 192;
    private static final int MAX_TEXT_LENGTH = 1024;

    public static final String DEFAULT_TITLE = "";
    public static final String DEFAULT_INTRO = "";
    public static final String DEFAULT_NOTE = "";
    public static final String DEFAULT_SUBTITLE = "";

    /**
     * Only membership matters here; the save format writes each entry as a UUID-string key with
     * the value true.
     */
    private final Set<UUID> acceptedPlayers = new HashSet<>();
    private String title = DEFAULT_TITLE;
    private String intro = DEFAULT_INTRO;
    private String note = DEFAULT_NOTE;
    private String subtitle = DEFAULT_SUBTITLE;
    private boolean enabled;
    private boolean catEnabled;

    public static WelcomeData get(MinecraftServer server) {
        return server.method_30002().method_17983()
                .method_17924(TYPE, DATA_NAME);
    }

    public static WelcomeData load(class_2487 nbt, class_7225.class_7874 provider) {
        WelcomeData data = new WelcomeData();
        // A missing key yields an empty string, which sanitize replaces with the default, so saves
        // that lack a field still load.
        data.title = sanitize(nbt.method_10545("Title") ? nbt.method_10558("Title") : "", DEFAULT_TITLE, MAX_TITLE_LENGTH);
        data.intro = sanitize(nbt.method_10545("Intro") ? nbt.method_10558("Intro") : "", DEFAULT_INTRO, MAX_TEXT_LENGTH);
        data.note = sanitize(nbt.method_10545("Note") ? nbt.method_10558("Note") : "", DEFAULT_NOTE, MAX_TEXT_LENGTH);
        data.subtitle = sanitize(nbt.method_10545("Subtitle") ? nbt.method_10558("Subtitle") : "", DEFAULT_SUBTITLE, MAX_TITLE_LENGTH);
        data.enabled = nbt.method_10577("Enabled");
        data.catEnabled = nbt.method_10577("CatEnabled");
        class_2487 accepted = nbt.method_10562("Accepted");
        // Each key is parsed as a UUID. Entries stored with a false value are skipped, and a key
        // that is not a valid UUID is logged and dropped rather than aborting the whole load.
        for (String key : accepted.method_10541()) {
            try {
                if (accepted.method_10577(key)) {
                    data.acceptedPlayers.add(UUID.fromString(key));
                }
            } catch (IllegalArgumentException ignored) {
                ModMain.LOGGER.warn("Ignoring invalid UUID in welcome data: {}", key);
            }
        }
        return data;
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 provider) {
        nbt.method_10582("Title", this.title);
        nbt.method_10582("Intro", this.intro);
        nbt.method_10582("Note", this.note);
        nbt.method_10582("Subtitle", this.subtitle);
        nbt.method_10556("Enabled", this.enabled);
        nbt.method_10556("CatEnabled", this.catEnabled);
        // The nested compound is rebuilt on every save, so a player removed by clearAccepted does
        // not linger in it.
        class_2487 accepted = new class_2487();
        for (UUID playerId : this.acceptedPlayers) {
            accepted.method_10556(playerId.toString(), true);
        }
        nbt.method_10566("Accepted", accepted);
        return nbt;
    }

    public boolean hasAccepted(UUID playerId) {
        return this.acceptedPlayers.contains(playerId);
    }

    public void accept(UUID playerId) {
        // Set.add returns false for a duplicate, so accepting the same player again does not call
        // method_80.
        if (this.acceptedPlayers.add(playerId)) {
            this.method_80();
        }
    }

    public void clearAccepted() {
        // The check skips the method_80 call when there is nothing to clear.
        if (!this.acceptedPlayers.isEmpty()) {
            this.acceptedPlayers.clear();
            this.method_80();
        }
    }

    public String getTitle() {
        return this.title;
    }

    public String getIntro() {
        return this.intro;
    }

    public String getNote() {
        return this.note;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public boolean isCatEnabled() {
        return this.catEnabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Unlike accept and clearAccepted, this calls method_80 every time, even if no value actually
     * changed.
     */
    public void updateSettings(boolean enabled, String title, String intro, String note, String subtitle, boolean catEnabled) {
        this.enabled = enabled;
        this.title = sanitize(title, DEFAULT_TITLE, MAX_TITLE_LENGTH);
        this.intro = sanitize(intro, DEFAULT_INTRO, MAX_TEXT_LENGTH);
        this.note = sanitize(note, DEFAULT_NOTE, MAX_TEXT_LENGTH);
        this.subtitle = sanitize(subtitle, DEFAULT_SUBTITLE, MAX_TITLE_LENGTH);
        this.catEnabled = catEnabled;
        this.method_80();
    }

    /**
     * Trims first, then caps the length, so surrounding spaces never count toward the limit. For
     * example, a 200-character title padded with spaces is trimmed and then cut to its first 192
     * characters. Null or whitespace-only input returns the fallback instead.
     */
    private static String sanitize(String value, String fallback, int maxLength) {
        String sanitized = value == null ? "" : value.trim();
        if (sanitized.isEmpty()) return fallback;
        if (sanitized.length() > maxLength) return sanitized.substring(0, maxLength);
        return sanitized;
    }
}
