/*
 * Exercises client-side audio studio logic: converting between millisecond counts and time text,
 * evaluating a project's volume curve, and starting synchronized playback through a game host and
 * a local media server. The playback test checks that a client told the playback started in the
 * past seeks forward by the elapsed time. The same downloaded track is then reused to build a
 * timeline waveform.
 */
package com.lanlevan.twooutils.client;

import static org.junit.jupiter.api.Assertions.*;

import com.lanlevan.twooutils.MediaServer;
import com.lanlevan.twooutils.TestHost;
import com.lanlevan.twooutils.eventaudio.AudioStudioProject;
import com.lanlevan.twooutils.host.ExampleHost;
import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class AudioStudioClientTest {
    @Test
    void timeTextsFormatAndParse() {
        assertEquals("01:01.700", AudioStudioTime.format(61_700));
        assertEquals("01:02:03.004", AudioStudioTime.format(3_723_004));
        // Negative times clamp to zero and very large ones to a six-hour ceiling, as 99_999_999 ms
        // shows.
        assertEquals("00:00.000", AudioStudioTime.format(-5));
        assertEquals("06:00:00.000", AudioStudioTime.format(99_999_999));
        // The short form drops zero hours and a zero millisecond part, and keeps one decimal for
        // 1.5 s.
        assertEquals("1:30", AudioStudioTime.formatShort(90_000));
        assertEquals("0:01.5", AudioStudioTime.formatShort(1_500));
        assertEquals("1:00:00", AudioStudioTime.formatShort(3_600_000));
        // A bare number is read as seconds, a comma works as the decimal point, and a fraction
        // after the seconds is a fraction of a second, so .25 adds 250 ms.
        assertEquals(90_000, AudioStudioTime.parse("90", 0));
        assertEquals(1_500, AudioStudioTime.parse("1,5s", 0));
        assertEquals(90_250, AudioStudioTime.parse("1:30.25", 0));
        assertEquals(123_500, AudioStudioTime.parse("0:02:03.5", 0));
        assertEquals(3_723_004, AudioStudioTime.parse(AudioStudioTime.format(3_723_004), 0));
        // Parsing clamps to the same six-hour ceiling, so 7:00:00 comes back as 21_600_000 ms.
        assertEquals(21_600_000, AudioStudioTime.parse("7:00:00", 0));
        // Empty parts, out-of-range minutes or seconds, negatives, non-numbers, fractional minutes
        // and too many parts all return the given fallback.
        for (String bad : new String[]{"1:", "1:60", "0:60:00", "-3", "NaN", "1.5:00", "a:b", "1:2:3:4"}) {
            assertEquals(7_000, AudioStudioTime.parse(bad, 7_000), bad);
        }
        // Empty text yields 0 rather than the fallback.
        assertEquals(0, AudioStudioTime.parse("", -1));
    }

    @Test
    void volumeCurveHoldsItsFirstAndLastPoints() {
        AudioStudioProject project = new AudioStudioProject("Show", "", 80);
        project.durationMs = 60_000;
        project.volumePoints.add(new AudioStudioProject.VolumePoint(1_000, 100));
        project.volumePoints.add(new AudioStudioProject.VolumePoint(3_000, 50));
        // The base volume is 80, so each point's percentage is scaled by 0.8: before the first
        // point 100 % holds (0.8), halfway between 100 and 50 gives 75 % (0.6), and after the last
        // point 50 % holds (0.4).
        assertEquals(0.8F, project.volumeAt(0), 1e-6F);
        assertEquals(0.6F, project.volumeAt(2_000), 1e-6F);
        assertEquals(0.4F, project.volumeAt(10_000), 1e-6F);
    }

    @Test
    void studioPlaybackStartsAtTheServersOffsetAlsoForALateClient() throws Exception {
        ExampleHost host = TestHost.start();
        try (MediaServer media = new MediaServer()) {
            TestHost.grantModules(host.server(), "event_audio");
            String url = media.serve("/show.ogg", MediaServer.resource("tone.ogg"));
            AudioStudioProject project = new AudioStudioProject("Show", url, 100);
            project.durationMs = 60_000;
            long now = host.server().method_30002().method_8510();
            // On time: starts 5 ticks from now at 5 s into the track; late: started 20 ticks (1 s) ago.
            long[][] cases = {{now + 5, 5_000, 5_000}, {now - 20, 5_000, 6_000}};
            for (long[] c : cases) {
                PlayTimeNetwork.sendAudioStudioPlayback(host.player("Admin"), 0, project, c[0], c[1]);
                assertTrue(MediaServer.waitUntil(host, () -> stream(host) != null, 5));
                long startMs = stream(host).startMs();
                // The stream may already have advanced while the test waited, so up to 700 ms past
                // the expected offset is accepted.
                assertTrue(startMs >= c[2] && startMs < c[2] + 700, "started at " + startMs + " ms, expected " + c[2]);
                // Between cases a message with code 3 and zero times is sent and two ticks run, so
                // the next case waits for a fresh stream.
                PlayTimeNetwork.sendAudioStudioPlayback(host.player("Admin"), 3, project, 0, 0);
                host.tick(2);
            }
            // The cached track also feeds the timeline's waveform (0.5 s Ogg Vorbis tone).
            AudioWaveformCache.Waveform waveform = EventAudioClientManager.analyzeCachedAudio(url).get(10, TimeUnit.SECONDS);
            assertTrue(waveform.samples().length > 0 && Math.abs(waveform.durationMs() - 500) < 50, "" + waveform.durationMs());
        } finally {
            host.stop();
        }
    }

    /**
     * Returns the first playing StreamSound in the client's sound manager, or null while none
     * plays.
     */
    private static EventAudioClientManager.StreamSound stream(ExampleHost host) {
        return host.client().method_1483().playing().stream().filter(s -> s instanceof EventAudioClientManager.StreamSound)
                .map(s -> (EventAudioClientManager.StreamSound) s).findFirst().orElse(null);
    }
}
