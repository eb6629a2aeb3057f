package com.lanlevan.twooutils.eventvideo;

import com.lanlevan.twooutils.network.PlayTimeNetwork;
import com.lanlevan.twooutils.util.TwooSavedDataType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public class EventVideoData extends class_18 {
    private static final String DATA_NAME = "twoutilsmod_event_video";
    /**
     * TYPE is built from the no-argument constructor and from load, so the field defaults below
     * and the rules in load both decide what a fresh or stored instance holds.
     */
    private static final class_18.class_8645<EventVideoData> TYPE =
            TwooSavedDataType.create(DATA_NAME, EventVideoData::new, EventVideoData::load);
    private static final int MAX_NAME_LENGTH = 64;
    private static final int MAX_URL_LENGTH = 2048;
    /**
     * The cap is enforced in two places: load stops reading once 40 valid presets are kept, and
     * savePreset trims the tail after inserting.
     */
    private static final int MAX_PRESETS = 40;

    private String currentName = "";
    private String currentUrl = "";
    private String currentAudioUrl = "";
    private boolean playing;
    private boolean showDownloadNotice = true;
    private final List<VideoPreset> presets = new ArrayList<>();

    public static EventVideoData get(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(TYPE, DATA_NAME);
    }

    public static EventVideoData load(class_2487 tag, class_7225.class_7874 provider) {
        EventVideoData data = new EventVideoData();
        data.currentName = sanitizeName(tag.method_10558("CurrentName"));
        data.currentUrl = sanitizeUrl(tag.method_10558("CurrentUrl"));
        data.currentAudioUrl = sanitizeOptionalUrl(tag.method_10558("CurrentAudioUrl"));
        data.playing = tag.method_10577("Playing");
        // The download notice defaults to visible when the key is absent
        data.showDownloadNotice = !tag.method_10545("ShowDownloadNotice") || tag.method_10577("ShowDownloadNotice");

        class_2499 list = tag.method_10554("Presets", 10);
        // The size check counts kept presets, not tag entries, so invalid entries that get skipped
        // do not use up any of the 40 slots.
        for (int i = 0; i < list.size() && data.presets.size() < MAX_PRESETS; i++) {
            class_2487 presetTag = list.method_10602(i);
            String name = sanitizeName(presetTag.method_10558("Name"));
            String url = sanitizeUrl(presetTag.method_10558("Url"));
            String audioUrl = sanitizeOptionalUrl(presetTag.method_10558("AudioUrl"));
            // A stored URL without an http/https prefix sanitizes to "" and the entry is dropped
            // here, along with any entry whose name is blank.
            if (!name.isBlank() && !url.isBlank()) {
                data.presets.add(new VideoPreset(name, url, audioUrl));
            }
        }
        return data;
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        tag.method_10582("CurrentName", currentName);
        tag.method_10582("CurrentUrl", currentUrl);
        tag.method_10582("CurrentAudioUrl", currentAudioUrl);
        tag.method_10556("Playing", playing);
        tag.method_10556("ShowDownloadNotice", showDownloadNotice);

        class_2499 list = new class_2499();
        for (VideoPreset preset : presets) {
            class_2487 presetTag = new class_2487();
            presetTag.method_10582("Name", preset.name());
            presetTag.method_10582("Url", preset.url());
            presetTag.method_10582("AudioUrl", preset.audioUrl());
            list.add(presetTag);
        }
        tag.method_10566("Presets", list);
        return tag;
    }

    public void setCurrent(String name, String url, String audioUrl) {
        // setCurrent leaves presets untouched, and any value that fails sanitizing is stored as an
        // empty string rather than rejected.
        this.currentName = sanitizeName(name);
        this.currentUrl = sanitizeUrl(url);
        this.currentAudioUrl = sanitizeOptionalUrl(audioUrl);
        this.method_80();
    }

    public void savePreset(String name, String url, String audioUrl) {
        String safeName = sanitizeName(name);
        String safeUrl = sanitizeUrl(url);
        String safeAudioUrl = sanitizeOptionalUrl(audioUrl);
        // A blank name or a rejected URL turns the whole call into a no-op, leaving both presets
        // and the current values unchanged.
        if (safeName.isBlank() || safeUrl.isBlank()) {
            return;
        }
        // Names match ignoring case, so saving "intro" while "Intro" exists replaces it; the new
        // entry then goes to index 0, which keeps the list most-recent-first.
        presets.removeIf(preset -> preset.name().equalsIgnoreCase(safeName));
        presets.add(0, new VideoPreset(safeName, safeUrl, safeAudioUrl));
        // With 40 presets and a new name the list reaches 41 and the last, oldest entry is
        // removed; replacing an existing name never grows the list.
        while (presets.size() > MAX_PRESETS) {
            presets.remove(presets.size() - 1);
        }
        // A successful save also becomes the current selection.
        this.currentName = safeName;
        this.currentUrl = safeUrl;
        this.currentAudioUrl = safeAudioUrl;
        this.method_80();
    }

    public List<PlayTimeNetwork.EventVideoPresetEntry> getNetworkPresets() {
        List<PlayTimeNetwork.EventVideoPresetEntry> entries = new ArrayList<>();
        for (VideoPreset preset : presets) {
            entries.add(new PlayTimeNetwork.EventVideoPresetEntry(preset.name(), preset.url(), preset.audioUrl()));
        }
        // List.copyOf returns an unmodifiable list, so callers cannot change presets through it.
        return List.copyOf(entries);
    }

    public String getCurrentName() {
        return this.currentName;
    }

    public String getCurrentUrl() {
        return this.currentUrl;
    }

    public String getCurrentAudioUrl() {
        return this.currentAudioUrl;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        this.method_80();
    }

    public boolean isShowDownloadNotice() {
        return showDownloadNotice;
    }

    public void setShowDownloadNotice(boolean showDownloadNotice) {
        // Returning early skips method_80 when the value is unchanged; setPlaying has no such
        // check.
        if (this.showDownloadNotice == showDownloadNotice) {
            return;
        }
        this.showDownloadNotice = showDownloadNotice;
        this.method_80();
    }

    public static String sanitizeName(String value) {
        String sanitized = value == null ? "" : value.trim();
        return sanitized.length() > MAX_NAME_LENGTH ? sanitized.substring(0, MAX_NAME_LENGTH) : sanitized;
    }

    public static String sanitizeUrl(String value) {
        String sanitized = value == null ? "" : value.trim();
        if (!sanitized.startsWith("http://") && !sanitized.startsWith("https://")) {
            return "";
        }
        // Truncation to 2048 characters happens only after the prefix check has passed.
        return sanitized.length() > MAX_URL_LENGTH ? sanitized.substring(0, MAX_URL_LENGTH) : sanitized;
    }

    public static String sanitizeOptionalUrl(String value) {
        String sanitized = value == null ? "" : value.trim();
        // A blank value means no audio and returns ""; anything else must pass the same http/https
        // rule as sanitizeUrl.
        if (sanitized.isBlank()) {
            return "";
        }
        return sanitizeUrl(sanitized);
    }

    private record VideoPreset(String name, String url, String audioUrl) {
    }
}
