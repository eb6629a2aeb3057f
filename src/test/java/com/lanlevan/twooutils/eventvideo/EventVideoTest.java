package com.lanlevan.twooutils.eventvideo;

import static org.junit.jupiter.api.Assertions.*;

import com.lanlevan.twooutils.MediaServer;
import com.lanlevan.twooutils.TestHost;
import com.lanlevan.twooutils.Ui;
import com.lanlevan.twooutils.client.EventVideoClientManager;
import com.lanlevan.twooutils.host.ClientHost;
import com.lanlevan.twooutils.host.ExampleHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EventVideoTest {
    private final ExampleHost host = TestHost.start();
    private final MediaServer media = new MediaServer();

    @AfterEach
    void stop() {
        host.stop();
        media.close();
    }

    private boolean videoTexture() {
        return host.client().method_1531().textures().keySet().toString().contains("twoutilsmod:event_video");
    }

    @Test
    void videoPreloadsThenPlaysFullScreenForEveryoneAndStops() throws Exception {
        TestHost.grantModules(host.server(), "event_video");
        Ui.card(host, "Event video");
        MediaServer.setField("Nombre cinematica", "Intro");
        // intro.mp4: 2 s of 32x32 H.264 (10 frames at 5 fps), made with jcodec's AWTSequenceEncoder.
        MediaServer.setField("URL", media.serve("/intro.mp4", MediaServer.resource("intro.mp4")));
        ClientHost.click("Pre-Descargar");
        // The client's progress reports reach EventVideoManager, which refreshes the admin's panel.
        assertTrue(MediaServer.waitUntil(host, () -> Ui.drawn(host).contains("Video listo para Admin"), 10));
        ClientHost.click("Reproducir");
        host.tick(2);
        assertTrue(EventVideoClientManager.isPlaybackActive());
        // After the 2.5 s start delay the decoded frames become the full-screen texture the HUD draws.
        assertTrue(MediaServer.waitUntil(host, () -> !Ui.drawn(host).isEmpty() && videoTexture(), 10));
        ClientHost.click("Detener");
        host.tick(2);
        assertFalse(EventVideoClientManager.isPlaybackActive() || videoTexture());
    }
}
