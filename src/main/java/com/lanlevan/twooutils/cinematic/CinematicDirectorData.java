/*
 * Holds a server-wide set of cinematic camera profiles, along with a set of bypassed player ids,
 * the active profile index and a default segment length in seconds. Each profile has an ordered
 * keyframe list, a cue list sorted by tick and a letterbox flag. load rebuilds the data from a
 * tag, clamping or dropping out-of-range values, and method_75 writes it back. get fetches the
 * shared instance through TYPE. Editing methods work on the active profile through
 * activeProfile(), and each change ends with method_80(). Readers get copies or snapshots, and
 * static helpers turn profiles into network entries and total tick lengths.
 */
package com.lanlevan.twooutils.cinematic;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.lanlevan.twooutils.ModMain;
import com.lanlevan.twooutils.network.PlayTimeNetwork;
import com.lanlevan.twooutils.util.TwooSavedDataType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public class CinematicDirectorData extends class_18 {
    private static final String DATA_NAME = "twoutilsmod_cinematic_director";
    /**
     * Pairs the storage name with the no-argument constructor, used for a fresh instance, and with
     * load, used for an existing tag. get passes both TYPE and DATA_NAME.
     */
    private static final class_18.class_8645<CinematicDirectorData> TYPE = TwooSavedDataType.create(DATA_NAME, CinematicDirectorData::new, CinematicDirectorData::load);

    public static final int MAX_KEYFRAMES = 256;
    public static final int MAX_CUES = 96;
    public static final int MAX_PROFILES = 12;
    public static final int DEFAULT_SEGMENT_SECONDS = 4;
    /**
     * isValidPosition compares absolute values, so this range is symmetric: x = -29,999,985 is
     * rejected just like +29,999,985.
     */
    public static final double MAX_HORIZONTAL_COORDINATE = 29_999_984;
    public static final double MAX_VERTICAL_COORDINATE = 20_000_000;
    private static final String DEFAULT_PROFILE_NAME = "Principal";

    private final List<Profile> profiles = new ArrayList<>();
    private final Set<UUID> bypassedPlayers = new HashSet<>();
    /**
     * Can fall out of range when profiles are loaded or removed, so readers go through
     * clampActiveProfile instead of trusting the stored value.
     */
    private int activeProfileIndex;
    /**
     * Duration given to points added by addCurrentPosition, and the default for loaded keyframes
     * that have no Duration. sanitizeSegmentSeconds keeps it within 1..600.
     */
    private int segmentSeconds = DEFAULT_SEGMENT_SECONDS;

    /**
     * A fresh instance starts with one empty default profile, so the profile list is never empty.
     * load clears it and only re-adds one if nothing was loaded.
     */
    public CinematicDirectorData() {
        ensureDefaultProfile();
    }

    public static CinematicDirectorData get(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(TYPE, DATA_NAME);
    }

    public static CinematicDirectorData load(class_2487 tag, class_7225.class_7874 provider) {
        CinematicDirectorData data = new CinematicDirectorData();
        // Removes the constructor's default profile, so stored profiles replace it instead of
        // being appended after it.
        data.profiles.clear();
        // A missing key gives 4. A stored value is clamped, so 0 becomes 1 and 900 becomes 600.
        data.segmentSeconds = sanitizeSegmentSeconds(tag.method_10545("SegmentSeconds") ? tag.method_10550("SegmentSeconds") : DEFAULT_SEGMENT_SECONDS);
        // Only the lower bound is enforced here. The upper bound needs the final profile count and
        // is applied by clampActiveProfile at the end.
        data.activeProfileIndex = Math.max(0, tag.method_10550("ActiveProfile"));
        readUuidSet(tag, "BypassedPlayers", data.bypassedPlayers);
        // Without a Profiles list, the top-level Keyframes list is read into a single cue-less
        // profile named DEFAULT_PROFILE_NAME.
        if (tag.method_10545("Profiles")) {
            class_2499 profileList = tag.method_10554("Profiles", 10);
            // Entries past the twelfth are ignored. Fallback names count from 1, so an unnamed
            // third entry becomes "Cinematica 3".
            for (int i = 0; i < profileList.size() && i < MAX_PROFILES; i++) {
                class_2487 profileTag = profileList.method_10602(i);
                data.profiles.add(loadProfile(profileTag, "Cinematica " + (i + 1), data.segmentSeconds));
            }
        } else {
            Profile legacyProfile = new Profile(DEFAULT_PROFILE_NAME, new ArrayList<>(), new ArrayList<>());
            class_2499 keyframeList = tag.method_10554("Keyframes", 10);
            // Entries past the 256th are dropped silently. addLoadedKeyframe drops invalid ones
            // with a warning.
            for (int i = 0; i < keyframeList.size() && i < MAX_KEYFRAMES; i++) {
                addLoadedKeyframe(legacyProfile, keyframeList.method_10602(i), data.segmentSeconds);
            }
            data.profiles.add(legacyProfile);
        }
        // If the tag had a Profiles list with no entries, this adds the default profile. The clamp
        // then pulls the index into range, so a stored 7 with 3 profiles becomes 2.
        data.ensureDefaultProfile();
        data.clampActiveProfile();
        return data;
    }

    private static Profile loadProfile(class_2487 tag, String fallbackName, int defaultDuration) {
        // The name is trimmed and cut to 32 characters. A missing or blank name falls back to the
        // numbered name.
        String name = sanitizeProfileName(tag.method_10545("Name") ? tag.method_10558("Name") : fallbackName, fallbackName);
        Profile profile = new Profile(name, new ArrayList<>(), new ArrayList<>(), tag.method_10577("Letterbox"));
        class_2499 keyframeList = tag.method_10554("Keyframes", 10);
        for (int i = 0; i < keyframeList.size() && i < MAX_KEYFRAMES; i++) {
            addLoadedKeyframe(profile, keyframeList.method_10602(i), defaultDuration);
        }
        class_2499 cueList = tag.method_10554("TimelineCues", 10);
        for (int i = 0; i < cueList.size() && i < MAX_CUES; i++) {
            TimelineCue cue = loadCue(cueList.method_10602(i));
            if (cue != null) profile.cues().add(cue);
        }
        // Restores the rule, also kept by the cue editors, that cues are ordered by atTick.
        // List.sort is stable, so cues with equal ticks keep their stored order.
        profile.cues().sort(Comparator.comparingInt(TimelineCue::atTick));
        return profile;
    }

    private static Keyframe loadKeyframe(class_2487 tag, int defaultDuration) {
        // Whichever duration is used, it is clamped to 1..600 when the Keyframe is built below.
        int duration = tag.method_10545("Duration") ? tag.method_10550("Duration") : defaultDuration;
        boolean cut = tag.method_10545("Cut") && tag.method_10577("Cut");
        // 0 is used when Fov is absent. isValidKeyframe accepts it alongside 20..110.
        float fov = tag.method_10545("Fov") ? sanitizeFov(tag.method_10583("Fov")) : 0.0F;
        float roll = tag.method_10545("Roll") ? sanitizeRoll(tag.method_10583("Roll")) : 0.0F;
        // Coordinates and yaw are not clamped here. addLoadedKeyframe rejects non-finite or
        // out-of-range values instead.
        return new Keyframe(
            tag.method_10574("X"), tag.method_10574("Y"), tag.method_10574("Z"),
            tag.method_10583("Yaw"), sanitizePitch(tag.method_10583("Pitch")), sanitizeSegmentSeconds(duration), cut, fov, roll);
    }

    private static void addLoadedKeyframe(Profile profile, class_2487 tag, int defaultDuration) {
        Keyframe keyframe = loadKeyframe(tag, defaultDuration);
        // Validation runs before sanitizeKeyframe. A keyframe with a non-finite or out-of-range
        // coordinate is skipped, while a valid one still has its yaw passed through method_15393
        // and its other angles clamped.
        if (isValidKeyframe(keyframe)) {
            profile.keyframes().add(sanitizeKeyframe(keyframe));
        } else {
            ModMain.LOGGER.warn("Se ha omitido un punto de cinematica con coordenadas o rotacion invalidas en {}.", profile.name());
        }
    }

    private static TimelineCue loadCue(class_2487 tag) {
        // Both ids are clamped into their enum's range, so Type 99 becomes TIME and a negative id
        // becomes the first constant. The stored Track is then replaced by the type's own track.
        TrackType track = TrackType.byId(tag.method_10550("Track"));
        CueType type = CueType.byId(tag.method_10550("Type"));
        if (type.track() != track) track = type.track();
        return new TimelineCue(track, type, sanitizeCueTick(tag.method_10550("AtTick")),
            sanitizeCueName(tag.method_10558("Name")), sanitizeCuePayload(tag.method_10558("Payload")), sanitizeCueValue(tag.method_10583("Value")));
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        // Profiles are always written, so a tag saved here is read through the multi-profile
        // branch of load.
        tag.method_10569("SegmentSeconds", this.segmentSeconds);
        tag.method_10569("ActiveProfile", this.activeProfileIndex);
        tag.method_10566("BypassedPlayers", writeUuidSet(this.bypassedPlayers));
        class_2499 profileList = new class_2499();
        for (Profile profile : profiles) {
            class_2487 profileTag = new class_2487();
            profileTag.method_10582("Name", profile.name());
            profileTag.method_10556("Letterbox", profile.letterbox());
            class_2499 keyframeList = new class_2499();
            for (Keyframe keyframe : profile.keyframes()) {
                class_2487 keyframeTag = new class_2487();
                keyframeTag.method_10549("X", keyframe.x());
                keyframeTag.method_10549("Y", keyframe.y());
                keyframeTag.method_10549("Z", keyframe.z());
                keyframeTag.method_10548("Yaw", keyframe.yaw());
                keyframeTag.method_10548("Pitch", keyframe.pitch());
                keyframeTag.method_10569("Duration", keyframe.durationSeconds());
                keyframeTag.method_10556("Cut", keyframe.cut());
                keyframeTag.method_10548("Fov", keyframe.fov());
                keyframeTag.method_10548("Roll", keyframe.roll());
                keyframeList.add(keyframeTag);
            }
            profileTag.method_10566("Keyframes", keyframeList);
            class_2499 cueList = new class_2499();
            for (TimelineCue cue : profile.cues()) {
                class_2487 cueTag = new class_2487();
                // Track and type are stored as ordinals, so reordering the TrackType or CueType
                // constants changes how saved cues load.
                cueTag.method_10569("Track", cue.track().ordinal());
                cueTag.method_10569("Type", cue.type().ordinal());
                cueTag.method_10569("AtTick", cue.atTick());
                cueTag.method_10582("Name", cue.name());
                cueTag.method_10582("Payload", cue.payload());
                cueTag.method_10548("Value", cue.value());
                cueList.add(cueTag);
            }
            profileTag.method_10566("TimelineCues", cueList);
            profileList.add(profileTag);
        }
        tag.method_10566("Profiles", profileList);
        return tag;
    }

    public boolean isBypassed(UUID playerId) {
        // A null id is never treated as bypassed.
        return playerId != null && this.bypassedPlayers.contains(playerId);
    }

    /**
     * Returns the new state: true when the id was added, false when it was removed or is null.
     */
    public boolean toggleBypass(UUID playerId) {
        if (playerId == null) return false;
        boolean enabled;
        if (this.bypassedPlayers.remove(playerId)) {
            enabled = false;
        } else {
            this.bypassedPlayers.add(playerId);
            enabled = true;
        }
        this.method_80();
        return enabled;
    }

    /**
     * Set.copyOf returns an unmodifiable copy, so callers cannot change the stored set.
     */
    public Set<UUID> getBypassedPlayers() { return Set.copyOf(this.bypassedPlayers); }

    private static void readUuidSet(class_2487 tag, String key, Set<UUID> target) {
        class_2499 values = tag.method_10554(key, 8);
        for (int i = 0; i < values.size(); i++) {
            // Strings that UUID.fromString rejects are skipped without a message.
            try { target.add(UUID.fromString(values.method_10608(i))); } catch (IllegalArgumentException ignored) {}
        }
    }

    private static class_2499 writeUuidSet(Set<UUID> values) {
        class_2499 result = new class_2499();
        // Sorting the string forms makes the written list order the same for the same set,
        // whatever the HashSet iteration order.
        values.stream().map(UUID::toString).sorted().forEach(value -> result.add(class_2519.method_23256(value)));
        return result;
    }

    /**
     * At the limit, the player gets a message. An invalid position or non-finite rotation returns
     * silently. The new point takes the current segmentSeconds, no cut, and fov and roll of 0.
     */
    public void addCurrentPosition(class_3222 player) {
        Profile profile = activeProfile();
        if (profile.keyframes().size() >= MAX_KEYFRAMES) {
            player.method_43496(class_2561.method_43470("TwooUtils: el perfil alcanzo el limite de 256 puntos; no se ha eliminado ni anadido ningun punto."));
            return;
        }
        if (!isValidPosition(player.method_23317(), player.method_23318(), player.method_23321())
            || !Float.isFinite(player.method_36454()) || !Float.isFinite(player.method_36455())) return;
        profile.keyframes().add(new Keyframe(player.method_23317(), player.method_23318(), player.method_23321(),
            player.method_36454(), player.method_36455(), this.segmentSeconds, false, 0.0F, 0.0F));
        this.method_80();
    }

    /**
     * Each recorded point starts with a duration of 1. On the next call, that previous point's
     * duration is overwritten with durationSeconds. Calls passing 3 and then 5 leave the first
     * three points with durations 3, 5 and 1. Returns false without changes at the limit or on
     * invalid input.
     */
    public boolean addRecordedPosition(class_3222 player, int durationSeconds) {
        Profile profile = activeProfile();
        if (profile.keyframes().size() >= MAX_KEYFRAMES
            || !isValidPosition(player.method_23317(), player.method_23318(), player.method_23321())
            || !Float.isFinite(player.method_36454()) || !Float.isFinite(player.method_36455())) return false;
        int size = profile.keyframes().size();
        if (size > 0) {
            Keyframe previous = profile.keyframes().get(size - 1);
            profile.keyframes().set(size - 1, new Keyframe(previous.x(), previous.y(), previous.z(),
                previous.yaw(), previous.pitch(), sanitizeSegmentSeconds(durationSeconds), previous.cut(), previous.fov(), previous.roll()));
        }
        profile.keyframes().add(new Keyframe(player.method_23317(), player.method_23318(), player.method_23321(),
            player.method_36454(), player.method_36455(), 1, false, 0.0F, 0.0F));
        this.method_80();
        return true;
    }

    public void removeLast() {
        Profile profile = activeProfile();
        // When nothing is removed, method_80 is not called.
        if (profile.keyframes().isEmpty()) return;
        profile.keyframes().remove(profile.keyframes().size() - 1);
        this.method_80();
    }

    public void clear() {
        Profile profile = activeProfile();
        if (profile.keyframes().isEmpty()) return;
        profile.keyframes().clear();
        this.method_80();
    }

    public void setSegmentSeconds(int segmentSeconds) {
        int safeValue = sanitizeSegmentSeconds(segmentSeconds);
        // An unchanged value skips method_80. Existing keyframes keep their own durations.
        if (this.segmentSeconds == safeValue) return;
        this.segmentSeconds = safeValue;
        this.method_80();
    }

    public void setKeyframeSettings(int zeroBasedIndex, int durationSeconds, boolean cut) {
        Profile profile = activeProfile();
        // An out-of-range index is ignored silently. Only the duration and cut flag are replaced.
        if (zeroBasedIndex < 0 || zeroBasedIndex >= profile.keyframes().size()) return;
        Keyframe current = profile.keyframes().get(zeroBasedIndex);
        Keyframe updated = new Keyframe(current.x(), current.y(), current.z(), current.yaw(), current.pitch(), sanitizeSegmentSeconds(durationSeconds), cut, current.fov(), current.roll());
        profile.keyframes().set(zeroBasedIndex, updated);
        this.method_80();
    }

    public void setAdvancedKeyframeSettings(int zeroBasedIndex, int durationSeconds, boolean cut, float fov, float roll, float yaw, float pitch) {
        Profile profile = activeProfile();
        if (zeroBasedIndex < 0 || zeroBasedIndex >= profile.keyframes().size()) return;
        // Any non-finite angle rejects the whole update, whereas the sanitizers alone would turn
        // it into 0.
        if (!Float.isFinite(fov) || !Float.isFinite(roll) || !Float.isFinite(yaw) || !Float.isFinite(pitch)) return;
        Keyframe current = profile.keyframes().get(zeroBasedIndex);
        // Yaw goes through method_15393, pitch is clamped to ±90, fov becomes 0 or 20..110, and
        // roll goes through sanitizeRoll.
        profile.keyframes().set(zeroBasedIndex, new Keyframe(current.x(), current.y(), current.z(), class_3532.method_15393(yaw),
            sanitizePitch(pitch), sanitizeSegmentSeconds(durationSeconds), cut, sanitizeFov(fov), sanitizeRoll(roll)));
        this.method_80();
    }

    public void setKeyframeHeight(int zeroBasedIndex, double y) {
        Profile profile = activeProfile();
        // Changes only the height. Non-finite values or |y| above 20,000,000 are ignored.
        if (zeroBasedIndex < 0 || zeroBasedIndex >= profile.keyframes().size() || !Double.isFinite(y) || Math.abs(y) > MAX_VERTICAL_COORDINATE) return;
        Keyframe current = profile.keyframes().get(zeroBasedIndex);
        Keyframe updated = new Keyframe(current.x(), y, current.z(), current.yaw(), current.pitch(),
            current.durationSeconds(), current.cut(), current.fov(), current.roll());
        profile.keyframes().set(zeroBasedIndex, updated);
        this.method_80();
    }

    /**
     * The track argument is not used: the track comes from the type, and a null type becomes
     * SUBTITLE. Adding nothing at 96 cues is silent.
     */
    public void addCue(TrackType track, CueType type, int atTick, String name, String payload, float value) {
        Profile profile = activeProfile();
        if (profile.cues().size() >= MAX_CUES) return;
        CueType safeType = type == null ? CueType.SUBTITLE : type; TrackType safeTrack = safeType.track();
        profile.cues().add(new TimelineCue(safeTrack, safeType, sanitizeCueTick(atTick), sanitizeCueName(name), sanitizeCuePayload(payload), sanitizeCueValue(value)));
        // Re-sorting keeps cues in tick order, so the new cue need not end up last.
        profile.cues().sort(Comparator.comparingInt(TimelineCue::atTick)); this.method_80();
    }

    /**
     * index refers to the sorted list. After the re-sort the edited cue may move, so indices from
     * getNetworkCues must be refreshed after this call.
     */
    public void updateCue(int index, TrackType track, CueType type, int atTick, String name, String payload, float value) {
        Profile profile = activeProfile();
        if (index < 0 || index >= profile.cues().size()) return;
        CueType safeType = type == null ? CueType.SUBTITLE : type; TrackType safeTrack = safeType.track();
        profile.cues().set(index, new TimelineCue(safeTrack, safeType, sanitizeCueTick(atTick), sanitizeCueName(name), sanitizeCuePayload(payload), sanitizeCueValue(value)));
        profile.cues().sort(Comparator.comparingInt(TimelineCue::atTick)); this.method_80();
    }

    public void removeCue(int index) {
        Profile profile = activeProfile();
        if (index < 0 || index >= profile.cues().size()) return;
        profile.cues().remove(index); this.method_80();
    }

    public int getSegmentSeconds() { return this.segmentSeconds; }

    /**
     * The clamp can rewrite the field without calling method_80.
     */
    public int getActiveProfileIndex() { clampActiveProfile(); return this.activeProfileIndex; }
    public String getActiveProfileName() { return activeProfile().name(); }
    /**
     * Returns a copy, so callers cannot alter the stored list.
     */
    public List<Keyframe> getKeyframes() { return List.copyOf(activeProfile().keyframes()); }
    public List<TimelineCue> getCues() { return List.copyOf(activeProfile().cues()); }
    public Profile getActiveProfileSnapshot() { return getProfileSnapshot(getActiveProfileIndex()); }
    public List<String> getProfileNames() { return profiles.stream().map(Profile::name).toList(); }

    /**
     * First compares the trimmed text case-insensitively. If that fails and the text starts with a
     * quote, it is parsed as a Brigadier quoted string and matched only when nothing follows the
     * closing quote. So "\"My Film\"" finds "my film". Returns -1 when nothing matches, including
     * on a parse error.
     */
    public int findProfileIndex(String requestedName) {
        String name = requestedName == null ? "" : requestedName.trim();
        for (int i = 0; i < profiles.size(); i++) if (profiles.get(i).name().equalsIgnoreCase(name)) return i;
        if (name.startsWith("\"")) {
            try {
                StringReader reader = new StringReader(name);
                String unquoted = reader.readQuotedString();
                if (!reader.canRead()) for (int i = 0; i < profiles.size(); i++) if (profiles.get(i).name().equalsIgnoreCase(unquoted)) return i;
            } catch (CommandSyntaxException ignored) {}
        }
        return -1;
    }

    /**
     * The index is not checked, so an out-of-range value throws from List.get. The result holds
     * unmodifiable copies of both lists.
     */
    public Profile getProfileSnapshot(int index) {
        Profile profile = profiles.get(index);
        return new Profile(profile.name(), List.copyOf(profile.keyframes()), List.copyOf(profile.cues()), profile.letterbox());
    }

    public boolean setLetterbox(int profileIndex, boolean enabled) {
        if (profileIndex < 0 || profileIndex >= profiles.size()) return false;
        Profile current = profiles.get(profileIndex);
        if (current.letterbox() != enabled) {
            // Records are immutable, so toggling builds a new Profile that shares the same mutable
            // lists. It still returns true when the flag was already set.
            profiles.set(profileIndex, new Profile(current.name(), current.keyframes(), current.cues(), enabled));
            this.method_80();
        }
        return true;
    }

    /**
     * Keeps AUDIO_PLAY cues with a positive value and a non-blank payload, one per trimmed
     * payload, in cue order. With payloads " x " and "x", only the earlier cue stays.
     */
    public static List<TimelineCue> getAudioPreloads(Profile profile) {
        LinkedHashMap<String, TimelineCue> unique = new LinkedHashMap<>();
        for (TimelineCue cue : profile.cues()) {
            if (cue.type() != CueType.AUDIO_PLAY || cue.value() <= 0.0F || cue.payload().isBlank()) continue;
            unique.putIfAbsent(cue.payload().trim(), cue);
        }
        return List.copyOf(unique.values());
    }

    public int getTotalTicks() { return getTotalTicks(getKeyframes(), getCues()); }

    public void setActiveProfileIndex(int index) {
        // Clamps into the valid range, so with one profile any request selects 0.
        int safeIndex = Math.max(0, Math.min(index, profiles.size() - 1));
        if (this.activeProfileIndex == safeIndex) return;
        this.activeProfileIndex = safeIndex; this.method_80();
    }

    /**
     * Silently ignored at 12 profiles. A blank name becomes "Cinematica" followed by the next
     * count, duplicates get a numeric suffix, and the new profile becomes active.
     */
    public void addProfile(String requestedName) {
        if (profiles.size() >= MAX_PROFILES) return;
        String name = sanitizeProfileName(requestedName, "Cinematica " + (profiles.size() + 1));
        name = uniqueProfileName(name);
        profiles.add(new Profile(name, new ArrayList<>(), new ArrayList<>()));
        this.activeProfileIndex = profiles.size() - 1; this.method_80();
    }

    public void renameActiveProfile(String requestedName) {
        String name = sanitizeProfileName(requestedName, activeProfile().name());
        Profile current = activeProfile();
        // Skipping the active index lets a profile keep its own name, even with different case,
        // without a suffix.
        name = uniqueProfileName(name, activeProfileIndex);
        profiles.set(activeProfileIndex, new Profile(name, current.keyframes(), current.cues(), current.letterbox()));
        this.method_80();
    }

    public void deleteActiveProfile() {
        // The last profile is never removed. It is emptied, renamed to the default and, through
        // the three-argument constructor, its letterbox is reset to false.
        if (profiles.size() <= 1) {
            activeProfile().keyframes().clear(); activeProfile().cues().clear();
            profiles.set(0, new Profile(DEFAULT_PROFILE_NAME, activeProfile().keyframes(), activeProfile().cues()));
        } else {
            profiles.remove(activeProfileIndex);
            // Selects the profile before the deleted one, or index 0 when the first was deleted.
            this.activeProfileIndex = Math.max(0, activeProfileIndex - 1);
        }
        this.method_80();
    }

    /**
     * Returns a message to show the user. Validation happens before any change, so a rejected
     * import leaves the data untouched. Accepted keyframes and cues are rebuilt through the
     * sanitizers, and each cue's track is taken from its type.
     */
    public String importProfile(Profile importedProfile) {
        if (importedProfile == null || profiles.size() >= MAX_PROFILES) return "No hay espacio para importar otro perfil.";
        String validationError = validateProfile(importedProfile);
        if (!validationError.isEmpty()) return validationError;
        String importedName = uniqueProfileName(sanitizeProfileName(importedProfile.name(), "Cinematica importada"));
        List<Keyframe> importedKeyframes = new ArrayList<>();
        for (Keyframe keyframe : importedProfile.keyframes()) importedKeyframes.add(sanitizeKeyframe(keyframe));
        List<TimelineCue> importedCues = new ArrayList<>();
        for (TimelineCue cue : importedProfile.cues()) {
            CueType type = cue.type() == null ? CueType.SUBTITLE : cue.type();
            importedCues.add(new TimelineCue(type.track(), type, sanitizeCueTick(cue.atTick()), sanitizeCueName(cue.name()), sanitizeCuePayload(cue.payload()), sanitizeCueValue(cue.value())));
        }
        importedCues.sort(Comparator.comparingInt(TimelineCue::atTick));
        profiles.add(new Profile(importedName, importedKeyframes, importedCues, importedProfile.letterbox()));
        this.activeProfileIndex = profiles.size() - 1; this.method_80();
        return "Perfil importado: " + importedName + ".";
    }

    public static boolean isValidPosition(double x, double y, double z) {
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z)
            && Math.abs(x) <= MAX_HORIZONTAL_COORDINATE && Math.abs(z) <= MAX_HORIZONTAL_COORDINATE
            && Math.abs(y) <= MAX_VERTICAL_COORDINATE;
    }

    /**
     * Accepts finite values only, with pitch within ±90, duration 1..600 and fov either 0 or
     * 20..110. Yaw and roll may be any finite value.
     */
    public static boolean isValidKeyframe(Keyframe keyframe) {
        return keyframe != null && isValidPosition(keyframe.x(), keyframe.y(), keyframe.z())
            && Float.isFinite(keyframe.yaw()) && Float.isFinite(keyframe.pitch())
            && Float.isFinite(keyframe.fov()) && Float.isFinite(keyframe.roll())
            && keyframe.pitch() >= -90.0F && keyframe.pitch() <= 90.0F
            && keyframe.durationSeconds() >= 1 && keyframe.durationSeconds() <= 600
            && (keyframe.fov() == 0.0F || (keyframe.fov() >= 20.0F && keyframe.fov() <= 110.0F));
    }

    /**
     * Returns "" when valid, otherwise only the first problem found, with points and events
     * numbered from 1. Checks run in this order: name and lists, then counts, keyframes and cues.
     */
    public static String validateProfile(Profile profile) {
        if (profile == null || profile.name() == null || profile.name().isBlank() || profile.name().length() > 32
            || profile.keyframes() == null || profile.cues() == null) {
            return "El perfil de cinematica esta incompleto o su nombre supera 32 caracteres.";
        }
        if (profile.keyframes().size() > MAX_KEYFRAMES || profile.cues().size() > MAX_CUES) {
            return "El perfil supera el limite de 256 puntos o 96 eventos.";
        }
        for (int i = 0; i < profile.keyframes().size(); i++) {
            if (!isValidKeyframe(profile.keyframes().get(i))) {
                return "El punto " + (i + 1) + " contiene coordenadas, rotacion, FOV o duracion invalidos.";
            }
        }
        for (int i = 0; i < profile.cues().size(); i++) {
            TimelineCue cue = profile.cues().get(i);
            if (cue == null || cue.type() == null || cue.track() != cue.type().track() || cue.atTick() < 0
                || cue.atTick() > 72_000 || !Float.isFinite(cue.value()) || Math.abs(cue.value()) > 10_000.0F
                || cue.name() == null || cue.name().length() > 64
                || cue.payload() == null || cue.payload().length() > 512) {
                return "El evento " + (i + 1) + " contiene un tipo, tiempo, valor o texto invalido.";
            }
        }
        return "";
    }

    public List<PlayTimeNetwork.CinematicKeyframeEntry> getNetworkKeyframes() {
        return getNetworkKeyframes(getActiveProfileSnapshot());
    }

    public static List<PlayTimeNetwork.CinematicKeyframeEntry> getNetworkKeyframes(Profile profile) {
        List<Keyframe> keyframes = profile.keyframes();
        List<PlayTimeNetwork.CinematicKeyframeEntry> entries = new ArrayList<>();
        for (int i = 0; i < keyframes.size(); i++) {
            Keyframe keyframe = keyframes.get(i);
            // Keyframe entries are numbered from 1, while cue entries use their 0-based list
            // index.
            entries.add(new PlayTimeNetwork.CinematicKeyframeEntry(i + 1, keyframe.x(), keyframe.y(), keyframe.z(),
                keyframe.yaw(), keyframe.pitch(), keyframe.durationSeconds(), keyframe.cut(), keyframe.fov(), keyframe.roll()));
        }
        return entries;
    }

    public List<PlayTimeNetwork.CinematicCueEntry> getNetworkCues() {
        return getNetworkCues(getActiveProfileSnapshot());
    }

    public static List<PlayTimeNetwork.CinematicCueEntry> getNetworkCues(Profile profile) {
        List<PlayTimeNetwork.CinematicCueEntry> entries = new ArrayList<>(); List<TimelineCue> cues = profile.cues();
        for (int i = 0; i < cues.size(); i++) {
            TimelineCue cue = cues.get(i);
            entries.add(new PlayTimeNetwork.CinematicCueEntry(i, cue.track().ordinal(), cue.type().ordinal(), cue.atTick(), cue.name(), cue.payload(), cue.value()));
        }
        return entries;
    }

    public List<PlayTimeNetwork.CinematicProfileEntry> getNetworkProfiles() {
        return getNetworkProfiles(getActiveProfileIndex());
    }

    /**
     * selectedIndex only sets the selected flag, so a value matching no profile marks none.
     */
    public List<PlayTimeNetwork.CinematicProfileEntry> getNetworkProfiles(int selectedIndex) {
        List<PlayTimeNetwork.CinematicProfileEntry> entries = new ArrayList<>();
        for (int i = 0; i < profiles.size(); i++) {
            Profile profile = profiles.get(i);
            entries.add(new PlayTimeNetwork.CinematicProfileEntry(i, profile.name(), profile.keyframes().size(),
                i == selectedIndex, profile.letterbox()));
        }
        return entries;
    }

    /**
     * Sums the segments between consecutive points, so the last point's duration never counts. A
     * cut segment takes 1 tick, and any other takes seconds × 20. Durations 4, cut and 2 on three
     * points give 80 + 1 = 81 ticks.
     */
    public static int getTotalTicks(List<Keyframe> keyframes) {
        if (keyframes.size() < 2) return 0;
        int total = 0;
        for (int i = 0; i < keyframes.size() - 1; i++) total += keyframes.get(i).cut() ? 1 : Math.max(20, sanitizeSegmentSeconds(keyframes.get(i).durationSeconds()) * 20);
        return total;
    }

    /**
     * Extends the total to the end of the latest cue. Titles and subtitles last value seconds,
     * clamped to 0.5..30 (3 when not positive), and other cues last 1 tick. With keyframes at 81
     * ticks, a subtitle at tick 70 with value 2 gives 70 + 40 = 110.
     */
    public static int getTotalTicks(List<Keyframe> keyframes, List<TimelineCue> cues) {
        int total = getTotalTicks(keyframes);
        for (TimelineCue cue : cues) {
            int duration = 1;
            if (cue.type() == CueType.TITLE || cue.type() == CueType.SUBTITLE) {
                float seconds = cue.value() <= 0.0F || !Float.isFinite(cue.value()) ? 3.0F : Math.max(0.5F, Math.min(30.0F, cue.value()));
                duration = (int)Math.ceil(seconds * 20.0D);
            }
            total = Math.max(total, sanitizeCueTick(cue.atTick()) + duration);
        }
        return total;
    }

    public static int sanitizeSegmentSeconds(int value) { return Math.max(1, Math.min(600, value)); }
    public static float sanitizeFov(float value) {
        if (!Float.isFinite(value) || value <= 0.0F) return 0.0F;
        return Math.max(20.0F, Math.min(110.0F, value));
    }
    public static float sanitizeRoll(float value) {
        if (!Float.isFinite(value)) return 0.0F; return class_3532.method_15393(value);
    }
    public static float sanitizePitch(float value) {
        if (!Float.isFinite(value)) return 0.0F;
        return Math.max(-90.0F, Math.min(90.0F, value));
    }
    /**
     * Cue times run from tick 0 to 72,000.
     */
    public static int sanitizeCueTick(int value) { return Math.max(0, Math.min(72_000, value)); }
    private static float sanitizeCueValue(float value) { return Float.isFinite(value) ? Math.max(-10_000.0F, Math.min(10_000.0F, value)) : 0.0F; }
    private static String sanitizeCueName(String value) {
        // Trims before cutting to 64. The length is counted in UTF-16 chars, as for the payload's
        // 512 limit.
        String safe = value == null ? "" : value.trim(); return safe.length() <= 64 ? safe : safe.substring(0, 64);
    }
    private static String sanitizeCuePayload(String value) {
        String safe = value == null ? "" : value.trim(); return safe.length() <= 512 ? safe : safe.substring(0, 512);
    }
    private static Keyframe sanitizeKeyframe(Keyframe keyframe) {
        return new Keyframe(keyframe.x(), keyframe.y(), keyframe.z(), class_3532.method_15393(keyframe.yaw()),
            sanitizePitch(keyframe.pitch()), sanitizeSegmentSeconds(keyframe.durationSeconds()), keyframe.cut(),
            sanitizeFov(keyframe.fov()), sanitizeRoll(keyframe.roll()));
    }

    /**
     * All active-profile editors and readers go through here, so they never see an empty list or a
     * stale index.
     */
    private Profile activeProfile() { ensureDefaultProfile(); clampActiveProfile(); return profiles.get(activeProfileIndex); }
    private void ensureDefaultProfile() { if (profiles.isEmpty()) { profiles.add(new Profile(DEFAULT_PROFILE_NAME, new ArrayList<>(), new ArrayList<>())); activeProfileIndex = 0; } }
    private void clampActiveProfile() { activeProfileIndex = Math.max(0, Math.min(activeProfileIndex, profiles.size() - 1)); }
    private String uniqueProfileName(String requestedName) { return uniqueProfileName(requestedName, -1); }
    private String uniqueProfileName(String requestedName, int ignoredIndex) {
        // Matches are case-insensitive. The base is sanitized again with "Cinematica" as fallback.
        String base = sanitizeProfileName(requestedName, "Cinematica"); String normalizedBase = base.toLowerCase(Locale.ROOT);
        boolean exists = false;
        for (int i = 0; i < profiles.size(); i++) if (i != ignoredIndex && profiles.get(i).name().toLowerCase(Locale.ROOT).equals(normalizedBase)) { exists = true; break; }
        if (!exists) return base;
        // Tries " 2" through " 99", shortening the base so the result fits 32 chars: a 32-char
        // base becomes its first 30 chars plus " 2". If every suffix is taken, the base is
        // returned even though it is a duplicate.
        for (int suffix = 2; suffix < 100; suffix++) {
            String suffixText = " " + suffix;
            String candidate = base.substring(0, Math.min(base.length(), 32 - suffixText.length())) + suffixText;
            String normalizedCandidate = candidate.toLowerCase(Locale.ROOT); boolean candidateExists = false;
            for (int i = 0; i < profiles.size(); i++) if (i != ignoredIndex && profiles.get(i).name().toLowerCase(Locale.ROOT).equals(normalizedCandidate)) { candidateExists = true; break; }
            if (!candidateExists) return candidate;
        }
        return trimProfileName(base);
    }
    private static String sanitizeProfileName(String name, String fallback) {
        String trimmed = name == null ? "" : name.trim(); if (trimmed.isEmpty()) trimmed = fallback; return trimProfileName(trimmed);
    }
    private static String trimProfileName(String name) { return name.length() <= 32 ? name : name.substring(0, 32); }

    /**
     * byId clamps, so out-of-range ids map to the first or last constant.
     */
    public enum TrackType { AUDIO, SUBTITLE, EVENT; public static TrackType byId(int id) { TrackType[] values = values(); return values[Math.max(0, Math.min(id, values.length - 1))]; } }
    public enum CueType {
        AUDIO_PLAY(TrackType.AUDIO, "Reproducir audio"), AUDIO_STOP(TrackType.AUDIO, "Detener audio"),
        SUBTITLE(TrackType.SUBTITLE, "Subtitulo"), TITLE(TrackType.SUBTITLE, "Titulo"),
        COMMAND(TrackType.EVENT, "Comando"), PARTICLE(TrackType.EVENT, "Particulas"),
        WEATHER(TrackType.EVENT, "Clima"), TIME(TrackType.EVENT, "Hora del mundo");
        private final TrackType track; private final String displayName;
        CueType(TrackType track, String displayName) { this.track = track; this.displayName = displayName; }
        public TrackType track() { return track; } public String displayName() { return displayName; }
        public static CueType byId(int id) { CueType[] values = values(); return values[Math.max(0, Math.min(id, values.length - 1))]; }
    }
    /**
     * durationSeconds is the time to the next keyframe, as getTotalTicks uses it. A cut makes that
     * segment 1 tick.
     */
    public record Keyframe(double x, double y, double z, float yaw, float pitch, int durationSeconds, boolean cut, float fov, float roll) {}
    /**
     * The three-argument form starts with letterbox off.
     */
    public record Profile(String name, List<Keyframe> keyframes, List<TimelineCue> cues, boolean letterbox) {
        public Profile(String name, List<Keyframe> keyframes, List<TimelineCue> cues) { this(name, keyframes, cues, false); }
    }
    /**
     * atTick is a position in ticks. value is read as seconds for titles and subtitles, and as a
     * must-be-positive filter for audio preloads.
     */
    public record TimelineCue(TrackType track, CueType type, int atTick, String name, String payload, float value) {}
}
