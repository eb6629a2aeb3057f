/*
 * Tests the welcome module end to end across three restarts of the same host. An admin turns the
 * welcome on and sets its title in the editor. A joining remote player gets that title and takes
 * no damage from an attack. The local Admin then declines and is removed, later accepts and can be
 * hurt, and after that start is not shown the welcome again. Each restart grants the module again
 * on the new server before ticking.
 */
package com.lanlevan.twooutils.welcome;

import static org.junit.jupiter.api.Assertions.*;

import com.lanlevan.twooutils.TestHost;
import com.lanlevan.twooutils.Ui;
import com.lanlevan.twooutils.client.AdminWelcomeEditorScreen;
import com.lanlevan.twooutils.client.WelcomeScreen;
import com.lanlevan.twooutils.host.ClientHost;
import com.lanlevan.twooutils.host.ExampleHost;
import com.lanlevan.twooutils.network.WelcomeOpenPacket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WelcomeGateTest {
    /**
     * Reassigned by each restart so that stop() ends the latest host.
     */
    private ExampleHost host = TestHost.start();

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void joiningPlayersGetTheEditedWelcomeAreProtectedAndAcceptOrLeave() throws Exception {
        TestHost.grantModules(host.server(), "welcome");
        Ui.card(host, "Welcome");
        assertInstanceOf(AdminWelcomeEditorScreen.class, TestHost.screen());
        assertTrue(Ui.press("Welcome: DESACTIVADO"));
        assertTrue(ClientHost.click("Titulo"));
        host.run("type Hola Twoo");
        Ui.press("Guardar cambios");
        host.tick(2);
        host.run("join Bob");
        assertEquals("Hola Twoo", Ui.read(Ui.sentTo("Bob", WelcomeOpenPacket.class).get(0), "title"));
        // The value read before and after the hit must match, showing that the attack did nothing.
        float health = host.player("Bob").method_6032();
        host.attack("Admin", "Bob", 5f);
        assertEquals(health, host.player("Bob").method_6032());

        host = TestHost.restart(host);
        TestHost.grantModules(host.server(), "welcome");
        host.tick(1);
        assertInstanceOf(WelcomeScreen.class, TestHost.screen());
        assertTrue(Ui.drawn(host).contains("Hola Twoo"));
        assertTrue(Ui.press("No entrar al server"));
        host.tick(2);
        // Passes the drawn text as the failure message, so a mismatch shows what the screen
        // actually shows.
        assertTrue(Ui.drawn(host).contains("No has aceptado la bienvenida del servidor."), Ui.drawn(host));
        assertNull(host.player("Admin"));

        host = TestHost.restart(host);
        TestHost.grantModules(host.server(), "welcome");
        host.tick(1);
        // "Entrar al server" cannot be pressed until "Acepto :3" has been pressed.
        assertFalse(Ui.press("Entrar al server"));
        assertTrue(Ui.press("Acepto :3"));
        assertTrue(Ui.press("Entrar al server"));
        host.tick(2);
        assertNull(TestHost.screen());
        host.run("join Bob");
        host.attack("Bob", "Admin", 5f);
        // Once Admin has accepted, the same attack lowers the value below 20.
        assertTrue(host.player("Admin").method_6032() < 20f);

        host = TestHost.restart(host);
        TestHost.grantModules(host.server(), "welcome");
        host.tick(1);
        // Acceptance carries over the restart, so no welcome screen opens.
        assertFalse(TestHost.screen() instanceof WelcomeScreen);
    }
}
