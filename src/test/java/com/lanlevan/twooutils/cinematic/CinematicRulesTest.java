/*
 * Checks cinematic timing and profile storage rules. The first test sends subtitle cues through
 * the server's tick count and the client's nanosecond timeline, requires both to agree where a
 * subtitle ends even for odd durations, and then checks which cue text wins at given times. The
 * second exports the active profile to JSON, imports it back as a new profile, and confirms that
 * path-like or blank names fail both ways without writing files.
 */
package com.lanlevan.twooutils.cinematic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlevan.twooutils.TestHost;
import com.lanlevan.twooutils.host.ExampleHost;
import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_5218;

import org.junit.jupiter.api.Test;

class CinematicRulesTest {
    /**
     * Network cue entries carry the cue type as an int, so the enum ordinal is what gets compared.
     */
    private static final int SUBTITLE = CinematicDirectorData.CueType.SUBTITLE.ordinal();

    @Test
    void subtitleEndsOnTheClientWhereTheServerEndsTheCinematic() {
        // Zero, negative, NaN and infinite durations sit beside normal ones; server and client
        // must reach the same end however each of them is treated.
        for (float value : new float[] {0.0F, -2.0F, Float.NaN, Float.POSITIVE_INFINITY, 0.2F, 1.26F, 7.5F, 45.0F}) {
            int serverEnd = CinematicDirectorData.getTotalTicks(List.of(), List.of(new CinematicDirectorData.TimelineCue(
                    CinematicDirectorData.TrackType.SUBTITLE, CinematicDirectorData.CueType.SUBTITLE, 100, "n", "p", value)));
            // A tick is 50 ms, or 50_000_000 ns, so the server's total ticks in nanoseconds must
            // equal tick 100 plus the client's duration; a duration of exactly 7.5 s would end at
            // tick 250.
            assertEquals(serverEnd * 50_000_000L, 100 * 50_000_000L + CinematicSubtitleTimeline.durationNanos(value), "value " + value);
            List<PlayTimeNetwork.CinematicCueEntry> cue = List.of(new PlayTimeNetwork.CinematicCueEntry(0, 1, SUBTITLE, 100, "n", "p", value));
            // The text still shows one nanosecond before that end and is gone at it, so the end is
            // exclusive.
            assertEquals("p", CinematicSubtitleTimeline.textAt(cue, serverEnd * 50_000_000L - 1L), "value " + value);
            assertEquals("", CinematicSubtitleTimeline.textAt(cue, serverEnd * 50_000_000L), "value " + value);
        }
        List<PlayTimeNetwork.CinematicCueEntry> cues = List.of(
                new PlayTimeNetwork.CinematicCueEntry(0, 1, SUBTITLE, 0, "first", "", 10.0F),
                new PlayTimeNetwork.CinematicCueEntry(1, 1, SUBTITLE, 40, "second", "Hola", 10.0F),
                new PlayTimeNetwork.CinematicCueEntry(2, 1, CinematicDirectorData.CueType.TITLE.ordinal(), 60, "title", "Titulo", 10.0F));
        assertEquals("", CinematicSubtitleTimeline.textAt(cues, -1L));
        // At 1 s only the first cue is running; its text is empty, so its name is returned
        // instead.
        assertEquals("first", CinematicSubtitleTimeline.textAt(cues, 1_000_000_000L));
        // At 3.5 s, tick 70, both subtitles are within their 10 s and the later-starting one wins;
        // the TITLE cue from tick 60 is not returned, so only SUBTITLE cues count.
        assertEquals("Hola", CinematicSubtitleTimeline.textAt(cues, 3_500_000_000L));
    }

    @Test
    void jsonExportImportRoundTripStaysInsideTheCinematicsFolder() throws Exception {
        ExampleHost host = TestHost.start();
        try {
            CinematicDirectorData data = CinematicDirectorData.get(host.server());
            data.setSegmentSeconds(3);
            data.addCurrentPosition(host.player("Admin"));
            data.addCurrentPosition(host.player("Admin"));
            data.setAdvancedKeyframeSettings(0, 5, true, 70.0F, 12.0F, 90.0F, -30.0F);
            // The quoted text checks that quotes survive the JSON round trip.
            data.addCue(CinematicDirectorData.TrackType.SUBTITLE, CinematicDirectorData.CueType.SUBTITLE, 40, "n", "Hola \"mundo\"", 2.5F);
            data.addCue(CinematicDirectorData.TrackType.EVENT, CinematicDirectorData.CueType.COMMAND, 10, "cmd", "say hi", 0.0F);
            data.setLetterbox(0, true);
            CinematicDirectorData.Profile original = data.getActiveProfileSnapshot();

            assertTrue(CinematicProfileJson.exportActive(host.server(), data, "escena.json").success());
            CinematicProfileJson.Result imported = CinematicProfileJson.importProfile(host.server(), data, "escena");
            assertTrue(imported.success(), imported.message());
            CinematicDirectorData.Profile copy = data.getActiveProfileSnapshot();
            // The import adds a profile under another name instead of overwriting, yet keyframes,
            // cues and the letterbox flag come back equal.
            assertFalse(copy.name().equals(original.name()));
            assertEquals(original.keyframes(), copy.keyframes());
            assertEquals(original.cues(), copy.cues());
            assertTrue(copy.letterbox());

            Path root = host.server().method_27050(class_5218.field_24188);
            // Parent steps, a subfolder, an absolute path, a blank name and a bare extension must
            // all fail for both export and import.
            for (String name : List.of("../escape", "../../escape", "sub/escape", root.resolve("escape").toString(), " ", ".json")) {
                assertFalse(CinematicProfileJson.exportActive(host.server(), data, name).success(), name);
                assertFalse(CinematicProfileJson.importProfile(host.server(), data, name).success(), name);
            }
            assertFalse(Files.exists(root.resolve("twooutils/escape.json")));
            assertFalse(Files.exists(root.resolve("escape.json")));
            // Only the original and the imported profile exist, so the refused imports added none.
            assertEquals(2, data.getProfileNames().size());
            assertFalse(CinematicProfileJson.importProfile(host.server(), data, "missing").success());
        } finally {
            host.stop();
        }
    }
}
