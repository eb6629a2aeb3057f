/*
 * Checks that the event waiting screen, once enabled with a target of three players, opens on the
 * admin's client over the game, updates its player count as players join, and closes when another
 * admin switches the event off.
 */
package com.lanlevan.twooutils.eventscreen;

import static org.junit.jupiter.api.Assertions.*;

import com.lanlevan.twooutils.MediaServer;
import com.lanlevan.twooutils.TestHost;
import com.lanlevan.twooutils.Ui;
import com.lanlevan.twooutils.client.EventWaitingScreen;
import com.lanlevan.twooutils.host.ClientHost;
import com.lanlevan.twooutils.host.ExampleHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EventWaitingScreenTest {
    private final ExampleHost host = TestHost.start();

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void waitingScreenCountsPlayersAndClosesWhenTheEventEnds() throws Exception {
        TestHost.grantModules(host.server(), "event_screen");
        // Bob joins as an operator, so Admin and Bob make two of the three players.
        host.run("join Bob op");
        Ui.card(host, "Event screen");
        ClientHost.click("Pantalla: DESACTIVADA");
        MediaServer.setField("Cantidad de jugadores", "3");
        ClientHost.click("Guardar");
        host.tick(2);
        host.run("key ESCAPE");
        // The periodic sync (every 20 ticks) opens the screen over the game with the server's counts.
        assertTrue(TestHost.tickUntil(host, () -> TestHost.screen() instanceof EventWaitingScreen, 25));
        assertTrue(Ui.drawn(host).contains("2 / 3"), Ui.drawn(host));
        assertTrue(MediaServer.active("Ocultar pantalla") && MediaServer.active("Gestionar"));
        host.run("join Carl");
        assertTrue(TestHost.tickUntil(host, () -> Ui.drawn(host).contains("3 / 3"), 25));

        // Bob, the other admin, switches the event off from his editor (what its Guardar sends).
        EventScreenManager.update(host.player("Bob"), false, "", 3, "", true, true);
        host.tick(1);
        assertNull(TestHost.screen());
    }
}
