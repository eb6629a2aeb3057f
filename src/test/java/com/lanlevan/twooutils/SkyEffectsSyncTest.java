/*
 * Checks two sky effects through one helper: it grants the module, opens the editor card, clicks
 * the given labels and saves. The admin's client must then show the effect within about 2 seconds.
 * The server then restarts and the helper returns the settings that Bob's sync packet carries when
 * he joins.
 */
package com.lanlevan.twooutils;

import static org.junit.jupiter.api.Assertions.*;

import com.lanlevan.twooutils.aurora.AuroraSettings;
import com.lanlevan.twooutils.client.AuroraClientState;
import com.lanlevan.twooutils.client.Skybox3DClientState;
import com.lanlevan.twooutils.host.ClientHost;
import com.lanlevan.twooutils.host.ExampleHost;
import com.lanlevan.twooutils.host.StandInNetwork;
import com.lanlevan.twooutils.network.AuroraSyncPacket;
import com.lanlevan.twooutils.network.Skybox3DSyncPacket;
import com.lanlevan.twooutils.skybox.Skybox3DSettings;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Skybox 3D (panel 33) and aurora (panel 35): saved in the editor, shown on clients, synced at login. */
class SkyEffectsSyncTest {
    private ExampleHost host = TestHost.start();

    @AfterEach
    void stop() {
        host.stop();
    }

    /** Saves with the clicks given, checks the admin's client shows it, restarts and returns what Bob gets on joining. */
    private <T> T saveThenJoinAfterRestart(String module, String card, BooleanSupplier shown, Class<?> packet, String... clicks) throws Exception {
        TestHost.grantModules(host.server(), module);
        Ui.card(host, card);
        for (String label : clicks) ClientHost.click(label);
        ClientHost.click("Guardar");
        host.tick(2);
        assertTrue(MediaServer.waitUntil(host, shown, 2));
        host = TestHost.restart(host);
        // The grant is made again for the new server instance, since grantModules ties the policy
        // state to the server it is given.
        TestHost.grantModules(host.server(), module);
        // Cleared so index 0 of sentTo is the packet sent for this login.
        StandInNetwork.clearRemoteDeliveries();
        host.run("join Bob");
        return Ui.read(Ui.sentTo("Bob", packet).get(0), "settings");
    }

    @Test
    void skyboxReachesClientsAndPlayersWhoJoinAfterARestart() throws Exception {
        Skybox3DSettings sent = saveThenJoinAfterRestart("skybox_3d", "3D Skybox", Skybox3DClientState::shouldRender,
                Skybox3DSyncPacket.class, "Skybox: OFF", "Tunel");
        assertTrue(sent.active());
        assertEquals(1, sent.shape());
    }

    @Test
    void auroraReachesClientsAndPlayersWhoJoinAfterARestart() throws Exception {
        AuroraSettings sent = saveThenJoinAfterRestart("aurora", "Aurora", AuroraClientState::shouldRender,
                AuroraSyncPacket.class, "Romantica");
        assertTrue(sent.active());
        assertEquals("#65FFD0", sent.primaryHex());
    }
}
