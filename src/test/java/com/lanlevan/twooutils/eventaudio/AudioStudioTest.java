/*
 * Drives the event audio studio end to end through its admin UI, a game host and a local media
 * server. One test adds cues in the timeline editor, preloads a tone, plays it on the server's
 * schedule, then pauses and resumes without running a finished cue again. The other serves a
 * non-audio body and an unserved path and checks that Play stays disabled. Each test gets its own
 * host and media server, and both are closed afterwards.
 */
package com.lanlevan.twooutils.eventaudio;

import static org.junit.jupiter.api.Assertions.*;

import com.lanlevan.twooutils.MediaServer;
import com.lanlevan.twooutils.TestHost;
import com.lanlevan.twooutils.Ui;
import com.lanlevan.twooutils.host.ClientHost;
import com.lanlevan.twooutils.host.ExampleHost;

import java.net.URI;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AudioStudioTest {
    private final ExampleHost host = TestHost.start();
    private final MediaServer media = new MediaServer();

    @AfterEach
    void stop() {
        host.stop();
        media.close();
    }

    private boolean eventSoundPlaying() {
        // Any playing sound whose id contains event_audio/ counts as the studio's track.
        return host.client().method_1483().playing().stream().anyMatch(s -> s.method_4775().toString().contains("event_audio/"));
    }

    @Test
    void studioPreloadsOnEveryClientThenPlaysInSyncAndPauses() throws Exception {
        TestHost.grantModules(host.server(), "event_audio");
        Ui.card(host, "Event audio");
        MediaServer.setField("Audio URL", media.serve("/tone.ogg", MediaServer.resource("tone.ogg")));
        // In the timeline: a cue moved to 0:05, then a second cue at the playhead (0:00), which the inspector must select.
        ClientHost.click("Open timeline editor");
        host.tick(2);
        for (String[] cue : new String[][]{{"0:05", "luego"}, {"0:00", "ya"}}) {
            ClientHost.click("Add cue");
            MediaServer.setField("Time", cue[0]);
            MediaServer.setField("Payload", cue[1]);
            ClientHost.click("Apply cue");
        }
        ClientHost.click("Back");
        host.tick(2);
        // Cues are kept in time order, so the one added second at 0:00 comes before the one at
        // 0:05.
        assertEquals(List.of("ya", "luego"), EventAudioData.get(host.server()).getActiveProject().cues.stream().map(c -> c.payload).toList());
        ClientHost.click("Preload");
        // The client downloads, reports ready, and the server's refreshed studio enables Play.
        assertTrue(MediaServer.waitUntil(host, () -> MediaServer.active("Play"), 10));
        assertTrue(EventAudioData.get(host.server()).getActiveProject().audioUrlForLanguage("").endsWith("/tone.ogg"));
        ClientHost.click("Play");
        // 30 ticks fall short of the 40-tick start delay, so neither the sound nor the 0:00 cue
        // has started yet.
        host.tick(30);
        assertFalse(eventSoundPlaying(), "starts at the server's game time + 40 ticks, not at once");
        assertFalse(TestHost.messages(host.player("Admin")).contains("ya"), "the cue at 0:00 waits for the audio's start");
        assertTrue(MediaServer.waitUntil(host, () -> TestHost.messages(host.player("Admin")).contains("ya"), 5));
        // The cue message arrives first, then the sound within 15 more ticks.
        assertTrue(TestHost.tickUntil(host, this::eventSoundPlaying, 15));
        ClientHost.click("Pause");
        host.tick(2);
        assertFalse(eventSoundPlaying());
        // Resuming goes on from the pause: the cue at 0:00 already ran, so it does not run again.
        ClientHost.click("Resume");
        assertTrue(TestHost.tickUntil(host, this::eventSoundPlaying, 15));
        Thread.sleep(700);
        host.tick(2);
        // After running well past the resume, ya has still been sent only once.
        assertEquals(1, TestHost.messages(host.player("Admin")).stream().filter("ya"::equals).count());
    }

    @Test
    void failedDownloadsReportNotReadyAndPlayStaysLocked() throws Exception {
        TestHost.grantModules(host.server(), "event_audio");
        Ui.card(host, "Event audio");
        // A body that is HTML rather than audio and a path served with null content must both fail
        // the client's download.
        for (String url : new String[]{media.serve("/song.ogg", "<html>not audio</html>".getBytes()), media.serve("/missing", null)}) {
            MediaServer.setField("Audio URL", url);
            ClientHost.click("Preload");
            host.tick(2);
            // The server refreshes the studio on the client's report: not ready, Play stays disabled.
            assertTrue(MediaServer.waitUntil(host, () -> media.requests.contains(URI.create(url).getPath())
                    && Ui.drawn(host).contains("Descargando contenido extra"), 10));
            assertFalse(MediaServer.active("Play"));
        }
    }
}
