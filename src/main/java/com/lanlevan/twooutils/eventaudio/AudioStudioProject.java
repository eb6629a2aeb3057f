/*
 * Holds an audio timeline: a shared audio URL plus Spanish and English ones, a base volume with
 * fade-in and fade-out, and four time-ordered lists of text clips, markers, volume-curve points
 * and cues. Every way of making or reading a project (the three-argument constructor, JSON, the
 * nbt compound and the byte buffer) ends in sanitize, which trims strings, clamps times into the
 * project duration, caps each list and sorts it by time. The playback helpers snap,
 * audioUrlForLanguage and volumeAt then read that state, and volumeAt depends on the volume points
 * being sorted by atMs.
 */
package com.lanlevan.twooutils.eventaudio;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2540;

/**
 * Project-local timeline description used by Audio Studio.
 */
public class AudioStudioProject {
    public static final int MAX_PROJECTS = 32;
    /**
     * Per-list caps: sanitize drops any entries past these counts, and read clamps each incoming
     * list count to them before looping.
     */
    public static final int MAX_TEXT_CLIPS = 96;
    public static final int MAX_MARKERS = 160;
    public static final int MAX_VOLUME_POINTS = 160;
    public static final int MAX_CUES = 96;
    /**
     * Six hours in milliseconds, 6 × 60 × 60 × 1000 = 21,600,000, the upper bound sanitize applies
     * to durationMs.
     */
    public static final long MAX_DURATION_MS = 6L * 60L * 60L * 1000L;

    /**
     * Shared by toJson, fromJson and copy. HTML escaping is off, so characters such as < and & in
     * URLs and text are written literally instead of as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .setPrettyPrinting()
            .create();

    /**
     * Each new instance gets a random UUID; sanitize keeps at most 64 characters and makes a new
     * UUID if the result is blank.
     */
    public String id = UUID.randomUUID().toString();
    public String name = "Nuevo proyecto";
    public String url = "";
    public String urlEs = "";
    public String urlEn = "";
    /**
     * The default of 180000 ms is three minutes; load falls back to the same value when the
     * DurationMs key is absent.
     */
    public long durationMs = 180000L;
    /**
     * A percentage: volumeAt divides it by 100 before multiplying in the curve and the fades.
     */
    public int volume = 80;
    public long fadeInMs = 0L;
    public long fadeOutMs = 0L;
    public boolean loop = false;
    /**
     * Grid step used by snap; 0 turns snapping off, and sanitize keeps it between 0 and 10000.
     */
    public int snapMs = 100;

    public List<TextClip> textClips = new ArrayList<TextClip>();
    public List<Marker> markers = new ArrayList<Marker>();
    public List<VolumePoint> volumePoints = new ArrayList<VolumePoint>();
    public List<Cue> cues = new ArrayList<Cue>();

    public AudioStudioProject() {
    }

    /**
     * Sanitizes at once, so a null or blank name becomes the default name and the URL goes through
     * EventAudioData.sanitizeUrl.
     */
    public AudioStudioProject(String name, String url, int volume) {
        this.name = name;
        this.url = url;
        this.volume = volume;
        sanitize();
    }

    /**
     * Deep copy by a JSON round trip, so the lists and their entries are new objects. toJson
     * sanitizes this instance first, so copying also normalizes the source.
     */
    public AudioStudioProject copy() {
        return fromJson(toJson());
    }

    /**
     * Repairs the project in place. The order matters: durationMs is clamped before the fades and
     * lists, because their bounds are taken from the new duration.
     */
    public void sanitize() {
        this.id = limit(id, 64);
        if (this.id.isBlank()) this.id = UUID.randomUUID().toString();
        this.name = limit(name, 64);
        if (this.name.isBlank()) this.name = "Nuevo proyecto";
        this.url = EventAudioData.sanitizeUrl(url);
        this.urlEs = EventAudioData.sanitizeUrl(urlEs);
        this.urlEn = EventAudioData.sanitizeUrl(urlEn);

        // Example: a durationMs of 500 becomes 1000, and a fadeInMs of 5000 is then clamped to
        // 1000 on the next step.
        this.durationMs = clamp(durationMs, 1000L, MAX_DURATION_MS);
        this.volume = EventAudioData.sanitizeVolume(volume);
        this.fadeInMs = clamp(fadeInMs, 0L, durationMs);
        this.fadeOutMs = clamp(fadeOutMs, 0L, durationMs);
        // The cast to int cannot overflow, because the value is first clamped to 0..10000.
        this.snapMs = (int) clamp(snapMs, 0L, 10000L);

        // Each list is rebuilt as a new list: null entries are dropped, entries past the cap are
        // discarded, and the rest are sanitized against durationMs and sorted by time.
        this.textClips = sanitizeTextClips(textClips);
        this.markers = sanitizeMarkers(markers);
        this.volumePoints = sanitizeVolumePoints(volumePoints);
        this.cues = sanitizeCues(cues);
    }

    /**
     * Sanitizes before serializing, so the JSON always shows the normalized state; this also
     * changes the live object.
     */
    public String toJson() {
        sanitize();
        return GSON.toJson(this);
    }

    /**
     * Gson builds the object through the no-argument constructor, so fields missing from the JSON
     * keep their initial values. A JSON null for a list becomes an empty list in sanitize.
     */
    public static AudioStudioProject fromJson(String json) {
        try {
            AudioStudioProject project = GSON.fromJson(json, AudioStudioProject.class);
            // Gson returns null for empty input, which gives a default project.
            if (project == null) project = new AudioStudioProject();
            project.sanitize();
            return project;
        } catch (RuntimeException ignored) {
            return new AudioStudioProject();
        }
    }

    /**
     * Sanitizes, then writes the scalar fields followed by the four lists, each entry as a child
     * compound built by its own save. The key names must match the ones load reads.
     */
    public class_2487 save() {
        sanitize();
        class_2487 nbt = new class_2487();
        nbt.method_10582("Id", id);
        nbt.method_10582("Name", name);
        nbt.method_10582("Url", url);
        nbt.method_10582("UrlEs", urlEs);
        nbt.method_10582("UrlEn", urlEn);
        nbt.method_10544("DurationMs", durationMs);
        nbt.method_10569("Volume", volume);
        nbt.method_10544("FadeInMs", fadeInMs);
        nbt.method_10544("FadeOutMs", fadeOutMs);
        nbt.method_10556("Loop", loop);
        nbt.method_10569("SnapMs", snapMs);

        class_2499 texts = new class_2499();
        for (TextClip clip : textClips) texts.add(clip.save());
        nbt.method_10566("TextClips", texts);

        class_2499 markerList = new class_2499();
        for (Marker marker : markers) markerList.add(marker.save());
        nbt.method_10566("Markers", markerList);

        class_2499 curve = new class_2499();
        for (VolumePoint point : volumePoints) curve.add(point.save());
        nbt.method_10566("VolumePoints", curve);

        class_2499 cueList = new class_2499();
        for (Cue cue : cues) cueList.add(cue.save());
        nbt.method_10566("Cues", cueList);
        return nbt;
    }

    /**
     * Only DurationMs, Volume and SnapMs are checked for presence, with the same defaults as the
     * field initializers; the other keys are read directly, and the final sanitize repairs a blank
     * id or name and clamps every value.
     */
    public static AudioStudioProject load(class_2487 nbt) {
        AudioStudioProject project = new AudioStudioProject();
        project.id = nbt.method_10558("Id");
        project.name = nbt.method_10558("Name");
        project.url = nbt.method_10558("Url");
        project.urlEs = nbt.method_10558("UrlEs");
        project.urlEn = nbt.method_10558("UrlEn");
        project.durationMs = nbt.method_10545("DurationMs") ? nbt.method_10537("DurationMs") : 180000L;
        project.volume = nbt.method_10545("Volume") ? nbt.method_10550("Volume") : 80;
        project.fadeInMs = nbt.method_10537("FadeInMs");
        project.fadeOutMs = nbt.method_10537("FadeOutMs");
        project.loop = nbt.method_10577("Loop");
        project.snapMs = nbt.method_10545("SnapMs") ? nbt.method_10550("SnapMs") : 100;

        // No cap is applied while loading the lists; the sanitize call at the end truncates them
        // to the MAX_ limits and sorts them.
        class_2499 texts = nbt.method_10554("TextClips", 10);
        for (int i = 0; i < texts.size(); i++) project.textClips.add(TextClip.load(texts.method_10602(i)));

        class_2499 markerList = nbt.method_10554("Markers", 10);
        for (int i = 0; i < markerList.size(); i++) project.markers.add(Marker.load(markerList.method_10602(i)));

        class_2499 curve = nbt.method_10554("VolumePoints", 10);
        for (int i = 0; i < curve.size(); i++) project.volumePoints.add(VolumePoint.load(curve.method_10602(i)));

        class_2499 cueList = nbt.method_10554("Cues", 10);
        for (int i = 0; i < cueList.size(); i++) project.cues.add(Cue.load(cueList.method_10602(i)));

        project.sanitize();
        return project;
    }

    /**
     * The field order and the string length limits here must match read exactly, since the buffer
     * carries no keys; each list is written as its size followed by its entries.
     */
    public void write(class_2540 buf) {
        sanitize();
        buf.method_10788(id, 64);
        buf.method_10788(name, 64);
        buf.method_10788(url, 2048);
        buf.method_10788(urlEs, 2048);
        buf.method_10788(urlEn, 2048);
        buf.method_10791(durationMs);
        buf.method_10804(volume);
        buf.method_10791(fadeInMs);
        buf.method_10791(fadeOutMs);
        buf.method_52964(loop);
        buf.method_10804(snapMs);

        buf.method_10804(textClips.size());
        textClips.forEach(value -> value.write(buf));
        buf.method_10804(markers.size());
        markers.forEach(value -> value.write(buf));
        buf.method_10804(volumePoints.size());
        volumePoints.forEach(value -> value.write(buf));
        buf.method_10804(cues.size());
        cues.forEach(value -> value.write(buf));
    }

    /**
     * Reads fields in the same order write produced them, then sanitizes, so values from the
     * buffer get the same clamping as any other input.
     */
    public static AudioStudioProject read(class_2540 buf) {
        AudioStudioProject project = new AudioStudioProject();
        project.id = buf.method_10800(64);
        project.name = buf.method_10800(64);
        project.url = buf.method_10800(2048);
        project.urlEs = buf.method_10800(2048);
        project.urlEn = buf.method_10800(2048);
        project.durationMs = buf.method_10792();
        project.volume = buf.method_10816();
        project.fadeInMs = buf.method_10792();
        project.fadeOutMs = buf.method_10792();
        project.loop = buf.readBoolean();
        project.snapMs = buf.method_10816();

        // The count is clamped to 0..MAX_TEXT_CLIPS before the loop, so a negative or oversized
        // count never drives more reads than the cap.
        int textCount = Math.min(MAX_TEXT_CLIPS, Math.max(0, buf.method_10816()));
        for (int i = 0; i < textCount; i++) project.textClips.add(TextClip.read(buf));
        int markerCount = Math.min(MAX_MARKERS, Math.max(0, buf.method_10816()));
        for (int i = 0; i < markerCount; i++) project.markers.add(Marker.read(buf));
        int curveCount = Math.min(MAX_VOLUME_POINTS, Math.max(0, buf.method_10816()));
        for (int i = 0; i < curveCount; i++) project.volumePoints.add(VolumePoint.read(buf));
        int cueCount = Math.min(MAX_CUES, Math.max(0, buf.method_10816()));
        for (int i = 0; i < cueCount; i++) project.cues.add(Cue.read(buf));
        project.sanitize();
        return project;
    }

    /**
     * Rounds to the nearest multiple of snapMs, then clamps into 0..durationMs. With snapMs 100,
     * 1249 gives 12.49, which rounds to 12, giving 1200; 1250 gives 12.5, which Math.round takes
     * up to 13, giving 1300; a negative value ends at 0.
     */
    public long snap(long millis) {
        if (snapMs <= 0) return clamp(millis, 0L, durationMs);
        return clamp(Math.round(millis / (double) snapMs) * snapMs, 0L, durationMs);
    }

    /**
     * True when at least one of the three URLs is non-blank.
     */
    public boolean hasAudio() {
        return !url.isBlank() || !urlEs.isBlank() || !urlEn.isBlank();
    }

    /**
     * Preference order: the URL for the requested language, then the shared url, then the other
     * language. Example: "en-US" normalizes to EN; if urlEn and url are blank but urlEs is set,
     * urlEs is returned. The result can be blank when no URL is set.
     */
    public String audioUrlForLanguage(String languageCode) {
        String language = normalizeLanguage(languageCode);
        if ("ES".equals(language) && !urlEs.isBlank()) return urlEs;
        if ("EN".equals(language) && !urlEn.isBlank()) return urlEn;
        if (!url.isBlank()) return url;

        // No language-specific or shared track: fall back to the other language.
        if ("ES".equals(language) && !urlEn.isBlank()) return urlEn;
        if ("EN".equals(language) && !urlEs.isBlank()) return urlEs;
        // Reached for ALL, or when nothing else matched; Spanish is tried before English.
        return !urlEs.isBlank() ? urlEs : urlEn;
    }

    /**
     * Joins the three URLs with newline separators, so different splits such as url "ab", urlEs ""
     * and url "a", urlEs "b" give different strings; the value changes whenever any URL changes.
     */
    public String audioFingerprint() {
        return url
                + "\n"
                + urlEs
                + "\n"
                + urlEn;
    }

    /**
     * Matches by prefix after trimming and lowercasing: "es_MX" gives ES, " EN " gives EN, and
     * null, "" or "fr" give ALL.
     */
    public static String normalizeLanguage(String languageCode) {
        String value = languageCode == null ? "" : languageCode.trim().toLowerCase(Locale.ROOT);
        if (value.startsWith("es")) return "ES";
        if (value.startsWith("en")) return "EN";
        return "ALL";
    }

    /**
     * Multiplies base volume by a curve value linearly interpolated between the surrounding volume
     * points, then applies the fades. Example: points (0 ms, 100) and (1000 ms, 50) at 250 ms give
     * t = 0.25 and a curve of (100 − 50 × 0.25) / 100 = 0.875; with volume 80, the result is 0.8 ×
     * 0.875 = 0.7.
     */
    public float volumeAt(long positionMs) {
        float base = volume / 100.0f;
        if (volumePoints.isEmpty()) return applyFades(base, positionMs);

        // The initial values matter. Before the first point, previous stays the first point and
        // next becomes it too, and after the last point both are the last point, so the curve is
        // flat outside the covered range.
        VolumePoint previous = volumePoints.get(0);
        VolumePoint next = volumePoints.get(volumePoints.size() - 1);
        // This scan relies on the list being sorted. previous ends as the last point at or before
        // the position, and the loop stops at the first point at or after it.
        for (VolumePoint point : volumePoints) {
            if (point.atMs <= positionMs) previous = point;
            if (point.atMs >= positionMs) {
                next = point;
                break;
            }
        }

        float curved;
        // Equal times occur when the position sits exactly on a point or outside the covered
        // range; this branch also avoids a division by zero.
        if (previous.atMs == next.atMs) {
            curved = previous.volume / 100.0f;
        } else {
            float t = (float) (positionMs - previous.atMs) / (float) (next.atMs - previous.atMs);
            curved = (previous.volume + (next.volume - previous.volume) * t) / 100.0f;
        }
        return applyFades(base * curved, positionMs);
    }

    /**
     * The multiplier is the smaller of the fade-in ramp and the fade-out ramp. Example: with
     * duration 10000, fadeOut 2000 and position 9000, remaining is 1000 and the multiplier is 0.5.
     * Past the end, remaining is negative and is floored to 0. The final clamp keeps the result
     * within 0..1.
     */
    private float applyFades(float value, long positionMs) {
        float multiplier = 1.0f;
        if (fadeInMs > 0L && positionMs < fadeInMs) multiplier = Math.min(multiplier, positionMs / (float) fadeInMs);
        long remaining = durationMs - positionMs;
        if (fadeOutMs > 0L && remaining < fadeOutMs) multiplier = Math.min(multiplier, Math.max(0L, remaining) / (float) fadeOutMs);
        return Math.max(0.0f, Math.min(1.0f, value * multiplier));
    }

    /**
     * The surviving clips are the same objects, changed in place by their sanitize; only the list
     * is new. List.sort is stable, so clips with equal startMs keep their input order. The other
     * three sanitize methods follow the same pattern.
     */
    private List<TextClip> sanitizeTextClips(List<TextClip> values) {
        List<TextClip> result = new ArrayList<TextClip>();
        if (values == null) return result;
        for (TextClip value : values) {
            if (value == null || result.size() >= MAX_TEXT_CLIPS) continue;
            value.sanitize(durationMs);
            result.add(value);
        }
        result.sort(Comparator.comparingLong(value -> value.startMs));
        return result;
    }

    private List<Marker> sanitizeMarkers(List<Marker> values) {
        List<Marker> result = new ArrayList<Marker>();
        if (values == null) return result;
        for (Marker value : values) {
            if (value == null || result.size() >= MAX_MARKERS) continue;
            value.sanitize(durationMs);
            result.add(value);
        }
        result.sort(Comparator.comparingLong(value -> value.atMs));
        return result;
    }

    private List<VolumePoint> sanitizeVolumePoints(List<VolumePoint> values) {
        List<VolumePoint> result = new ArrayList<VolumePoint>();
        if (values == null) return result;
        for (VolumePoint value : values) {
            if (value == null || result.size() >= MAX_VOLUME_POINTS) continue;
            value.sanitize(durationMs);
            result.add(value);
        }
        result.sort(Comparator.comparingLong(value -> value.atMs));
        return result;
    }

    private List<Cue> sanitizeCues(List<Cue> values) {
        List<Cue> result = new ArrayList<Cue>();
        if (values == null) return result;
        for (Cue value : values) {
            if (value == null || result.size() >= MAX_CUES) continue;
            value.sanitize(durationMs);
            result.add(value);
        }
        result.sort(Comparator.comparingLong(value -> value.atMs));
        return result;
    }

    /**
     * Turns null into "", trims, then cuts to max characters: "  abcdef  " with max 3 gives "abc".
     */
    private static String limit(String value, int max) {
        String safe = value == null ? "" : value.trim();
        return safe.length() > max ? safe.substring(0, max) : safe;
    }

    /**
     * If min is greater than max, the result is min; TextClip.sanitize avoids that case by taking
     * Math.max(100L, ...) for its upper bound.
     */
    private static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Timed on-screen text with position, scale, colours, animations, language, layer and track.
     * Its sanitize needs the project duration, so it is normally repaired through the parent's
     * sanitize.
     */
    public static class TextClip {
        public String id = UUID.randomUUID().toString();
        public long startMs = 0L;
        public long durationMs = 3000L;
        public String text = "Texto visual";
        public String language = "ALL";
        /**
         * After sanitize, x and y are fractions in 0..1.
         */
        public float x = 0.5f;
        public float y = 0.78f;
        public float scale = 1.0f;
        public int color = 0xFFFFFFFF;
        public int background = 0xB0000000;
        public String inAnimation = "FADE";
        public String outAnimation = "FADE";
        public boolean reactive = false;
        public int layer = 0;
        public int track = 1;
        public boolean editorHidden = false;

        public TextClip() {
        }

        public TextClip(long startMs, long durationMs, String text) {
            this.startMs = startMs;
            this.durationMs = durationMs;
            this.text = text;
        }

        /**
         * startMs is clamped into the project, and durationMs is kept between 100 and the time
         * left. The 100 ms floor wins near the end: in a 10000 ms project, a clip starting at 9950
         * with 500 ms gets max(100, 50) = 100, so it runs to 10050.
         */
        public void sanitize(long projectDurationMs) {
            id = limit(id, 64);
            if (id.isBlank()) id = UUID.randomUUID().toString();
            startMs = clamp(startMs, 0L, projectDurationMs);
            durationMs = clamp(durationMs, 100L, Math.max(100L, projectDurationMs - startMs));
            text = limit(text, 512);
            language = AudioStudioProject.normalizeLanguage(language);
            x = Math.max(0.0f, Math.min(1.0f, x));
            y = Math.max(0.0f, Math.min(1.0f, y));
            scale = Math.max(0.5f, Math.min(4.0f, scale));
            // Any value other than NONE, ignoring case, becomes FADE, including null.
            inAnimation = "NONE".equalsIgnoreCase(inAnimation) ? "NONE" : "FADE";
            outAnimation = "NONE".equalsIgnoreCase(outAnimation) ? "NONE" : "FADE";
            // layer is kept in 0..9 and track in 1..2.
            layer = Math.max(0, Math.min(9, layer));
            track = Math.max(1, Math.min(2, track));
        }

        private class_2487 save() {
            class_2487 nbt = new class_2487();
            nbt.method_10582("Id", id);
            nbt.method_10544("StartMs", startMs);
            nbt.method_10544("DurationMs", durationMs);
            nbt.method_10582("Text", text);
            nbt.method_10582("Language", language);
            nbt.method_10548("X", x);
            nbt.method_10548("Y", y);
            nbt.method_10548("Scale", scale);
            nbt.method_10569("Color", color);
            nbt.method_10569("Background", background);
            nbt.method_10582("In", inAnimation);
            nbt.method_10582("Out", outAnimation);
            nbt.method_10556("Reactive", reactive);
            nbt.method_10569("Layer", layer);
            nbt.method_10569("Track", track);
            nbt.method_10556("EditorHidden", editorHidden);
            return nbt;
        }

        /**
         * Language, Color and Background fall back to the field defaults when absent; the other
         * fields are read as stored and left for the project's sanitize to repair.
         */
        private static TextClip load(class_2487 nbt) {
            TextClip value = new TextClip();
            value.id = nbt.method_10558("Id");
            value.startMs = nbt.method_10537("StartMs");
            value.durationMs = nbt.method_10537("DurationMs");
            value.text = nbt.method_10558("Text");
            value.language = nbt.method_10545("Language") ? nbt.method_10558("Language") : "ALL";
            value.x = nbt.method_10583("X");
            value.y = nbt.method_10583("Y");
            value.scale = nbt.method_10583("Scale");
            value.color = nbt.method_10545("Color") ? nbt.method_10550("Color") : 0xFFFFFFFF;
            value.background = nbt.method_10545("Background") ? nbt.method_10550("Background") : 0xB0000000;
            value.inAnimation = nbt.method_10558("In");
            value.outAnimation = nbt.method_10558("Out");
            value.reactive = nbt.method_10577("Reactive");
            value.layer = nbt.method_10550("Layer");
            // Clips saved without a Track key default to track 1.
            value.track = nbt.method_10545("Track") ? nbt.method_10550("Track") : 1;
            value.editorHidden = nbt.method_10577("EditorHidden");
            return value;
        }

        /**
         * Field order must match read; the 8-character limit for language fits ES, EN and ALL
         * after normalization.
         */
        private void write(class_2540 buf) {
            buf.method_10788(id, 64);
            buf.method_10791(startMs);
            buf.method_10791(durationMs);
            buf.method_10788(text, 512);
            buf.method_10788(language, 8);
            buf.method_52941(x);
            buf.method_52941(y);
            buf.method_52941(scale);
            buf.method_53002(color);
            buf.method_53002(background);
            buf.method_10788(inAnimation, 16);
            buf.method_10788(outAnimation, 16);
            buf.method_52964(reactive);
            buf.method_10804(layer);
            buf.method_10804(track);
            buf.method_52964(editorHidden);
        }

        private static TextClip read(class_2540 buf) {
            TextClip value = new TextClip();
            value.id = buf.method_10800(64);
            value.startMs = buf.method_10792();
            value.durationMs = buf.method_10792();
            value.text = buf.method_10800(512);
            value.language = buf.method_10800(8);
            value.x = buf.readFloat();
            value.y = buf.readFloat();
            value.scale = buf.readFloat();
            value.color = buf.readInt();
            value.background = buf.readInt();
            value.inAnimation = buf.method_10800(16);
            value.outAnimation = buf.method_10800(16);
            value.reactive = buf.readBoolean();
            value.layer = buf.method_10816();
            value.track = buf.method_10816();
            value.editorHidden = buf.readBoolean();
            return value;
        }

        /**
         * Clips marked ALL show for every selection; other clips need an exact match with the
         * normalized code. An ES clip with selection "en-GB" is hidden, and with a null selection
         * only ALL clips show.
         */
        public boolean isVisibleForLanguage(String languageCode) {
            String selected = AudioStudioProject.normalizeLanguage(languageCode);
            return "ALL".equals(language) || language.equals(selected);
        }
    }

    /**
     * A named, coloured point on the timeline.
     */
    public static class Marker {
        public String id = UUID.randomUUID().toString();
        public long atMs = 0L;
        public String name = "Marca";
        public int color = 0xFFFFD166;

        public Marker() {
        }

        public Marker(long atMs, String name, int color) {
            this.atMs = atMs;
            this.name = name;
            this.color = color;
        }

        /**
         * Trims id and name to 64 characters and clamps atMs into the project; unlike TextClip, a
         * blank id is kept as it is.
         */
        private void sanitize(long durationMs) {
            id = limit(id, 64);
            atMs = clamp(atMs, 0L, durationMs);
            name = limit(name, 64);
        }

        private class_2487 save() {
            class_2487 nbt = new class_2487();
            nbt.method_10582("Id", id);
            nbt.method_10544("AtMs", atMs);
            nbt.method_10582("Name", name);
            nbt.method_10569("Color", color);
            return nbt;
        }

        /**
         * Reads all four keys without presence checks or defaults.
         */
        private static Marker load(class_2487 nbt) {
            Marker value = new Marker(nbt.method_10537("AtMs"), nbt.method_10558("Name"), nbt.method_10550("Color"));
            value.id = nbt.method_10558("Id");
            return value;
        }

        private void write(class_2540 buf) {
            buf.method_10788(id, 64);
            buf.method_10791(atMs);
            buf.method_10788(name, 64);
            buf.method_53002(color);
        }

        /**
         * The constructor arguments are placeholders, and each one is overwritten in the order
         * write used.
         */
        private static Marker read(class_2540 buf) {
            Marker value = new Marker(0L, "", 0);
            value.id = buf.method_10800(64);
            value.atMs = buf.method_10792();
            value.name = buf.method_10800(64);
            value.color = buf.readInt();
            return value;
        }
    }

    /**
     * One point of the volume curve: volumeAt multiplies its percentage into the base volume and
     * interpolates between neighbouring points.
     */
    public static class VolumePoint {
        public long atMs = 0L;
        public int volume = 100;

        public VolumePoint() {
        }

        public VolumePoint(long atMs, int volume) {
            this.atMs = atMs;
            this.volume = volume;
        }

        /**
         * Only atMs and volume are normalized; equal times are allowed and are then resolved by
         * the flat branch in volumeAt.
         */
        private void sanitize(long durationMs) {
            atMs = clamp(atMs, 0L, durationMs);
            volume = EventAudioData.sanitizeVolume(volume);
        }

        private class_2487 save() {
            class_2487 nbt = new class_2487();
            nbt.method_10544("AtMs", atMs);
            nbt.method_10569("Volume", volume);
            return nbt;
        }

        private static VolumePoint load(class_2487 nbt) {
            return new VolumePoint(nbt.method_10537("AtMs"), nbt.method_10550("Volume"));
        }

        private void write(class_2540 buf) {
            buf.method_10791(atMs);
            buf.method_10804(volume);
        }

        private static VolumePoint read(class_2540 buf) {
            return new VolumePoint(buf.method_10792(), buf.method_10816());
        }
    }

    /**
     * A timed entry made of a type string and a free-form payload.
     */
    public static class Cue {
        public String id = UUID.randomUUID().toString();
        public long atMs = 0L;
        public String type = "BROADCAST";
        public String payload = "";

        public Cue() {
        }

        public Cue(long atMs, String type, String payload) {
            this.atMs = atMs;
            this.type = type;
            this.payload = payload;
        }

        /**
         * type is trimmed, cut to 24 characters, then upper-cased, so "broadcast " becomes
         * BROADCAST; payload is kept to 512 characters.
         */
        private void sanitize(long durationMs) {
            id = limit(id, 64);
            atMs = clamp(atMs, 0L, durationMs);
            type = limit(type, 24).toUpperCase();
            payload = limit(payload, 512);
        }

        private class_2487 save() {
            class_2487 nbt = new class_2487();
            nbt.method_10582("Id", id);
            nbt.method_10544("AtMs", atMs);
            nbt.method_10582("Type", type);
            nbt.method_10582("Payload", payload);
            return nbt;
        }

        /**
         * Reads AtMs, Type and Payload through the constructor, then sets the id; the values are
         * repaired when the parent project sanitizes.
         */
        private static Cue load(class_2487 nbt) {
            Cue value = new Cue(nbt.method_10537("AtMs"), nbt.method_10558("Type"), nbt.method_10558("Payload"));
            value.id = nbt.method_10558("Id");
            return value;
        }

        /**
         * The 24 and 512 limits mirror the ones read accepts and the ones sanitize enforces.
         */
        private void write(class_2540 buf) {
            buf.method_10788(id, 64);
            buf.method_10791(atMs);
            buf.method_10788(type, 24);
            buf.method_10788(payload, 512);
        }

        private static Cue read(class_2540 buf) {
            Cue value = new Cue(0L, "", "");
            value.id = buf.method_10800(64);
            value.atMs = buf.method_10792();
            value.type = buf.method_10800(24);
            value.payload = buf.method_10800(512);
            return value;
        }
    }
}
