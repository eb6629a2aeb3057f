/*
 * Keeps server-wide event audio state: the current track name and URL, a 0 to 100 volume, a
 * playing flag, up to 40 named URL presets, and up to 32 studio projects with an active index. The
 * older current and preset fields and the project list are mirrored both ways. setCurrent,
 * savePreset and setVolume push values into the active project, and project operations copy the
 * active project back out through syncLegacyFromActive. migrateLegacyProjects runs before project
 * reads, so those reads see at least one project, rebuilt from presets or the current track when
 * the list is empty. load and method_75 use matching tag keys.
 */
package com.lanlevan.twooutils.eventaudio;

import com.lanlevan.twooutils.network.PlayTimeNetwork;
import com.lanlevan.twooutils.util.TwooSavedDataType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public class EventAudioData extends class_18 {
    private static final String DATA_NAME = "twoutilsmod_event_audio";
    /**
     * Pairs DATA_NAME with the no-argument constructor for a fresh instance and with load for
     * stored data; get passes both to the server lookup.
     */
    private static final class_18.class_8645<EventAudioData> TYPE = TwooSavedDataType.create(DATA_NAME, EventAudioData::new, EventAudioData::load);
    private static final int MAX_NAME_LENGTH = 64;
    private static final int MAX_URL_LENGTH = 2048;
    private static final int MAX_PRESETS = 40;

    private String currentName = "";
    private String currentUrl = "";
    private int volume = 80;
    /**
     * Stored and reloaded as is; replaceSettings is the only place here that forces it back to
     * false.
     */
    private boolean playing;
    private final List<AudioPreset> presets = new ArrayList<>();
    private final List<AudioStudioProject> projects = new ArrayList<>();
    /**
     * Can go stale after the list changes, so each reader clamps it into 0..size-1 before use.
     */
    private int activeProjectIndex;

    public static EventAudioData get(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(TYPE, DATA_NAME);
    }

    public static EventAudioData load(class_2487 tag, class_7225.class_7874 provider) {
        EventAudioData data = new EventAudioData();
        data.currentName = sanitizeName(tag.method_10558("CurrentName"));
        data.currentUrl = sanitizeUrl(tag.method_10558("CurrentUrl"));
        // The Volume key is checked first so that a tag without it falls back to 80 instead of
        // reading 0.
        data.volume = sanitizeVolume(tag.method_10545("Volume") ? tag.method_10550("Volume") : 80);
        data.playing = tag.method_10577("Playing");
        class_2499 list = tag.method_10554("Presets", 10);
        // Entries with a blank name, or a URL that sanitizeUrl rejects, are skipped and do not
        // count toward the 40-preset cap.
        for (int i = 0; i < list.size() && data.presets.size() < MAX_PRESETS; i++) {
            class_2487 presetTag = list.method_10602(i);
            String name = sanitizeName(presetTag.method_10558("Name"));
            String url = sanitizeUrl(presetTag.method_10558("Url"));
            if (!name.isBlank() && !url.isBlank()) {
                data.presets.add(new AudioPreset(name, url));
            }
        }
        class_2499 projectTags = tag.method_10554("StudioProjects", 10);
        for (int i = 0; i < projectTags.size() && data.projects.size() < 32; i++) {
            data.projects.add(AudioStudioProject.load(projectTags.method_10602(i)));
        }
        // Clamps the stored index to the loaded list: ActiveProject 7 with 3 projects gives
        // min(7,2)=2, and an empty list gives max(0,-1)=0 before migration fills it.
        data.activeProjectIndex = Math.max(0, Math.min(tag.method_10550("ActiveProject"), data.projects.size() - 1));
        data.migrateLegacyProjects();
        return data;
    }

    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        tag.method_10582("CurrentName", this.currentName);
        tag.method_10582("CurrentUrl", this.currentUrl);
        tag.method_10569("Volume", this.volume);
        tag.method_10556("Playing", this.playing);
        class_2499 list = new class_2499();
        for (AudioPreset preset : this.presets) {
            class_2487 presetTag = new class_2487();
            presetTag.method_10582("Name", preset.name());
            presetTag.method_10582("Url", preset.url());
            list.add(presetTag);
        }
        tag.method_10566("Presets", list);
        class_2499 projectTags = new class_2499();
        for (AudioStudioProject project : this.projects) {
            projectTags.add(project.save());
        }
        tag.method_10566("StudioProjects", projectTags);
        tag.method_10569("ActiveProject", this.activeProjectIndex);
        return tag;
    }

    /**
     * Writes the sanitized values into the active project as well, keeping the project's old name
     * when the new one is blank. The URL is copied even when blank, which clears the project's
     * URL.
     */
    public void setCurrent(String name, String url, int volume) {
        this.currentName = sanitizeName(name);
        this.currentUrl = sanitizeUrl(url);
        this.volume = sanitizeVolume(volume);
        AudioStudioProject active = getActiveProject();
        active.name = this.currentName.isBlank() ? active.name : this.currentName;
        active.url = this.currentUrl;
        active.volume = this.volume;
        active.sanitize();
        this.method_80();
    }

    public void savePreset(String name, String url) {
        String safeName = sanitizeName(name);
        String safeUrl = sanitizeUrl(url);
        // Returns without touching anything, and without calling method_80, when either value is
        // unusable, such as a non-http URL.
        if (safeName.isBlank() || safeUrl.isBlank()) {
            return;
        }
        // Replaces by name ignoring case and moves the entry to the front: saving "RAIN" over
        // [Rain, Wind] gives [RAIN, Wind]. The tail is then cut back to 40.
        this.presets.removeIf(preset -> preset.name().equalsIgnoreCase(safeName));
        this.presets.add(0, new AudioPreset(safeName, safeUrl));
        while (this.presets.size() > MAX_PRESETS) {
            this.presets.remove(this.presets.size() - 1);
        }
        this.currentName = safeName;
        this.currentUrl = safeUrl;
        AudioStudioProject active = getActiveProject();
        active.name = safeName;
        active.url = safeUrl;
        active.volume = this.volume;
        active.sanitize();
        this.method_80();
    }

    /**
     * Rebuilds the presets from the given tags using the same filter and cap as load. Then it
     * discards every project, so migrateLegacyProjects recreates one project per preset, or a
     * single project from the current track.
     */
    public void replaceSettings(String currentName, String currentUrl, int volume, class_2499 presetTags) {
        this.currentName = sanitizeName(currentName);
        this.currentUrl = sanitizeUrl(currentUrl);
        this.volume = sanitizeVolume(volume);
        this.playing = false;
        this.presets.clear();
        for (int i = 0; i < presetTags.size() && this.presets.size() < MAX_PRESETS; i++) {
            class_2487 presetTag = presetTags.method_10602(i);
            String name = sanitizeName(presetTag.method_10558("Name"));
            String url = sanitizeUrl(presetTag.method_10558("Url"));
            if (!name.isBlank() && !url.isBlank()) {
                this.presets.add(new AudioPreset(name, url));
            }
        }
        this.projects.clear();
        this.activeProjectIndex = 0;
        migrateLegacyProjects();
        this.method_80();
    }

    /**
     * Returns an unmodifiable list of copy() results, so reordering or adding to the list cannot
     * change the stored projects; changes go back through saveProject.
     */
    public List<AudioStudioProject> getProjects() {
        migrateLegacyProjects();
        List<AudioStudioProject> result = new ArrayList<>();
        for (AudioStudioProject project : this.projects) {
            result.add(project.copy());
        }
        return List.copyOf(result);
    }

    /**
     * Unlike getProjects, returns the stored object itself, which is why setCurrent and setVolume
     * can edit it directly. The clamp after migration keeps the get within bounds.
     */
    public AudioStudioProject getActiveProject() {
        migrateLegacyProjects();
        this.activeProjectIndex = Math.max(0, Math.min(this.activeProjectIndex, this.projects.size() - 1));
        return this.projects.get(this.activeProjectIndex);
    }

    public int getActiveProjectIndex() {
        migrateLegacyProjects();
        return this.activeProjectIndex;
    }

    public void selectProject(int index) {
        migrateLegacyProjects();
        this.activeProjectIndex = Math.max(0, Math.min(index, this.projects.size() - 1));
        syncLegacyFromActive();
        this.method_80();
    }

    /**
     * A project with a matching id is replaced in place. A new id is appended only while fewer
     * than 32 exist; otherwise the project is silently dropped, the active index stays as it was,
     * and that old index is returned.
     */
    public int saveProject(AudioStudioProject project) {
        project.sanitize();
        int existing = -1;
        for (int i = 0; i < this.projects.size(); i++) {
            if (this.projects.get(i).id.equals(project.id)) {
                existing = i;
                break;
            }
        }
        AudioStudioProject copy = project.copy();
        if (existing >= 0) {
            this.projects.set(existing, copy);
            this.activeProjectIndex = existing;
        } else if (this.projects.size() < 32) {
            this.projects.add(copy);
            this.activeProjectIndex = this.projects.size() - 1;
        }
        syncLegacyFromActive();
        this.method_80();
        return this.activeProjectIndex;
    }

    public void createProject(String name) {
        if (this.projects.size() >= 32) {
            return;
        }
        AudioStudioProject project = new AudioStudioProject();
        project.name = sanitizeName(name);
        project.sanitize();
        this.projects.add(project);
        this.activeProjectIndex = this.projects.size() - 1;
        syncLegacyFromActive();
        this.method_80();
    }

    /**
     * The fresh UUID keeps saveProject from treating the duplicate as the original. A 62-character
     * name plus " copia" is 68 characters, which sanitizeName cuts to 64.
     */
    public void duplicateActiveProject() {
        if (this.projects.size() >= 32) {
            return;
        }
        AudioStudioProject copy = getActiveProject().copy();
        copy.id = UUID.randomUUID().toString();
        copy.name = sanitizeName(copy.name + " copia");
        copy.sanitize();
        this.projects.add(copy);
        this.activeProjectIndex = this.projects.size() - 1;
        syncLegacyFromActive();
        this.method_80();
    }

    /**
     * Refuses to remove the only project and returns false. Deleting the last of 3 with index 2
     * leaves 2 projects, and the clamp moves the index to 1.
     */
    public boolean deleteActiveProject() {
        migrateLegacyProjects();
        if (this.projects.size() <= 1) {
            return false;
        }
        this.projects.remove(this.activeProjectIndex);
        this.activeProjectIndex = Math.max(0, Math.min(this.activeProjectIndex, this.projects.size() - 1));
        syncLegacyFromActive();
        this.method_80();
        return true;
    }

    /**
     * Uses the keys Projects and Active, which differ from the StudioProjects and ActiveProject
     * keys method_75 writes, so a snapshot and the saved state are not interchangeable tags.
     */
    public class_2487 saveStudioSnapshot() {
        class_2487 tag = new class_2487();
        class_2499 list = new class_2499();
        for (AudioStudioProject project : this.projects) {
            list.add(project.save());
        }
        tag.method_10566("Projects", list);
        tag.method_10569("Active", this.activeProjectIndex);
        return tag;
    }

    /**
     * An empty or missing Projects list leaves the list empty, so migration rebuilds it from the
     * current presets before the active project is mirrored out.
     */
    public void loadStudioSnapshot(class_2487 tag) {
        this.projects.clear();
        class_2499 list = tag.method_10554("Projects", 10);
        for (int i = 0; i < list.size() && this.projects.size() < 32; i++) {
            this.projects.add(AudioStudioProject.load(list.method_10602(i)));
        }
        this.activeProjectIndex = Math.max(0, Math.min(tag.method_10550("Active"), this.projects.size() - 1));
        migrateLegacyProjects();
        syncLegacyFromActive();
        this.method_80();
    }

    public List<PlayTimeNetwork.EventAudioPresetEntry> getNetworkPresets() {
        List<PlayTimeNetwork.EventAudioPresetEntry> entries = new ArrayList<>();
        for (AudioPreset preset : this.presets) {
            entries.add(new PlayTimeNetwork.EventAudioPresetEntry(preset.name(), preset.url()));
        }
        return List.copyOf(entries);
    }

    public String getCurrentName() {
        return this.currentName;
    }

    public String getCurrentUrl() {
        return this.currentUrl;
    }

    public int getVolume() {
        return this.volume;
    }

    /**
     * Also sets the active project's volume so that a later syncLegacyFromActive does not restore
     * the old value.
     */
    public void setVolume(int volume) {
        this.volume = sanitizeVolume(volume);
        this.getActiveProject().volume = this.volume;
        this.method_80();
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        this.method_80();
    }

    public static String sanitizeName(String value) {
        // A null value becomes empty and the rest is trimmed, so whitespace-only names come out
        // blank and are rejected by callers that check isBlank.
        String sanitized = value == null ? "" : value.trim();
        return sanitized.length() > MAX_NAME_LENGTH ? sanitized.substring(0, MAX_NAME_LENGTH) : sanitized;
    }

    public static String sanitizeUrl(String value) {
        String sanitized = value == null ? "" : value.trim();
        if (!sanitized.startsWith("http://") && !sanitized.startsWith("https://")) {
            return "";
        }
        return sanitized.length() > MAX_URL_LENGTH ? sanitized.substring(0, MAX_URL_LENGTH) : sanitized;
    }

    public static int sanitizeVolume(int value) {
        return Math.max(0, Math.min(100, value));
    }

    private record AudioPreset(String name, String url) {
    }

    /**
     * Does nothing once any project exists. Otherwise each preset becomes a project carrying the
     * shared volume, and the index is reset to the first one.
     */
    private void migrateLegacyProjects() {
        if (!this.projects.isEmpty()) {
            return;
        }
        if (!this.presets.isEmpty()) {
            for (AudioPreset preset : this.presets) {
                this.projects.add(new AudioStudioProject(preset.name(), preset.url(), this.volume));
            }
        } else {
            this.projects.add(new AudioStudioProject(this.currentName.isBlank() ? "Nuevo proyecto" : this.currentName, this.currentUrl, this.volume));
        }
        this.activeProjectIndex = 0;
    }

    /**
     * Makes the active project the current track and moves its name to the front of the presets,
     * replacing any same-named entry. If its URL is blank, that entry is only removed, since
     * presets need a URL.
     */
    private void syncLegacyFromActive() {
        AudioStudioProject active = getActiveProject();
        this.currentName = active.name;
        this.currentUrl = active.url;
        this.volume = active.volume;
        this.presets.removeIf(preset -> preset.name().equalsIgnoreCase(active.name));
        if (!active.url.isBlank()) {
            this.presets.add(0, new AudioPreset(active.name, active.url));
        }
        // Needed because the front insert can push the list to 41 entries.
        while (this.presets.size() > MAX_PRESETS) {
            this.presets.remove(this.presets.size() - 1);
        }
    }
}
