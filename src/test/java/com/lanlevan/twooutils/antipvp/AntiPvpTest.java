/*
 * Steps the PvP protection card through its toggles and checks each state with host.attack, which
 * reports whether a hit landed. Group actions are sent directly with
 * PlayTimeNetwork.sendAdminAntiPvpAction, as the GRUPOS tab's buttons would send them.
 */
package com.lanlevan.twooutils.antipvp;

import static org.junit.jupiter.api.Assertions.*;

import com.lanlevan.twooutils.TestHost;
import com.lanlevan.twooutils.Ui;
import com.lanlevan.twooutils.client.AdminAntiPvpScreen;
import com.lanlevan.twooutils.host.ExampleHost;
import com.lanlevan.twooutils.network.PlayTimeNetwork;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AntiPvpTest {
    private final ExampleHost host = TestHost.start();

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * The label must be found, and the two ticks let the server apply the change before the next
     * attack check.
     */
    private void press(String label) {
        assertTrue(Ui.press(label), label);
        host.tick(2);
    }

    @Test
    void protectionBlocksPvpGloballyOrWithinGroupsAndBypassLetsAttackerHit() throws Exception {
        TestHost.grantModules(host.server(), "anti_pvp");
        host.run("join Bob");
        assertTrue(host.attack("Bob", "Admin", 1f));
        Ui.card(host, "PvP protection");
        assertInstanceOf(AdminAntiPvpScreen.class, TestHost.screen());
        // Labels show the current state, so pressing DESACTIVADA turns protection on, after which
        // hits are blocked in both directions.
        press("PROTECCION: DESACTIVADA");
        assertFalse(host.attack("Bob", "Admin", 1f));
        assertFalse(host.attack("Admin", "Bob", 1f));
        press("JUGADORES");
        // The bypass then covers the attacker Admin only: Admin can hit Bob but Bob still can't
        // hit Admin, and pressing BYPASS: SI takes it away again.
        press("BYPASS: NO");
        assertTrue(host.attack("Admin", "Bob", 1f));
        assertFalse(host.attack("Bob", "Admin", 1f));
        press("BYPASS: SI");
        press("MODO: GLOBAL");
        assertFalse(host.attack("Bob", "Admin", 1f));
        // What the GRUPOS tab's "Crear grupo" and a row's group button send.
        PlayTimeNetwork.sendAdminAntiPvpAction(4, null, "Rojo");
        PlayTimeNetwork.sendAdminAntiPvpAction(4, null, "Azul");
        // Action 3 for both players with an empty name keeps their hits blocked; sending it once
        // more for Bob alone changes his assignment so his hit lands.
        PlayTimeNetwork.sendAdminAntiPvpAction(3, host.player("Admin").method_5667(), "");
        PlayTimeNetwork.sendAdminAntiPvpAction(3, host.player("Bob").method_5667(), "");
        host.tick(2);
        assertFalse(host.attack("Bob", "Admin", 1f));
        PlayTimeNetwork.sendAdminAntiPvpAction(3, host.player("Bob").method_5667(), "");
        host.tick(2);
        assertTrue(host.attack("Bob", "Admin", 1f));
    }
}
