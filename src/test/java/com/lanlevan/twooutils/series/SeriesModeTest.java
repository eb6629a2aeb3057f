/*
 * Turns series mode on from the admin screen, appends "dragon" to the blocked terms and saves the
 * policy. It then checks what Bob's chat and commands produce. lastMessageAfterSaying returns the
 * last message after Bob speaks, so each check sees only that message's outcome.
 */
package com.lanlevan.twooutils.series;

import static org.junit.jupiter.api.Assertions.*;

import com.lanlevan.twooutils.TestHost;
import com.lanlevan.twooutils.Ui;
import com.lanlevan.twooutils.client.AdminSeriesModeScreen;
import com.lanlevan.twooutils.host.ClientHost;
import com.lanlevan.twooutils.host.ExampleHost;


import net.minecraft.class_3222;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SeriesModeTest {
    private final ExampleHost host = TestHost.start();

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void seriesModeFiltersSpoilersInChatAndBlocksSensitiveCommands() throws Exception {
        TestHost.grantModules(host.server(), "series_mode");
        host.run("join Bob");
        Ui.card(host, "Series mode");
        assertInstanceOf(AdminSeriesModeScreen.class, TestHost.screen());
        assertTrue(Ui.press("Modo: OFF"));
        assertTrue(ClientHost.click("Terminos bloqueados"));
        // END moves the cursor to the end of the terms field, so ";dragon" is appended after any
        // existing terms.
        host.run("key END");
        host.run("type ;dragon");
        assertTrue(Ui.press("Guardar politica"));
        host.tick(2);
        // Text that looks like coordinates is blocked. "Dragon" matches the lower-case term, so
        // matching ignores case, and plain text passes as "<Bob> hola".
        assertEquals("Modo Serie bloqueo coordenadas para evitar spoilers.", TestHost.lastMessageAfterSaying(host, "Bob", "estoy en 100 64 -200"));
        assertEquals("Modo Serie bloqueo una palabra sensible: dragon.", TestHost.lastMessageAfterSaying(host, "Bob", "vi el Dragon"));
        assertEquals("<Bob> hola", TestHost.lastMessageAfterSaying(host, "Bob", "hola"));
        // CommandsMixin (not woven by the stand-in) asks this at the head of CommandManager.method_9249.
        class_3222 bob = host.player("Bob");
        assertTrue(SeriesModeManager.shouldBlockCommand(bob, "/seed"));
        // A blocked command also sends Bob an explanation as his latest message.
        assertEquals("Modo Serie bloqueo ese comando para evitar spoilers.", TestHost.messages(bob).get(TestHost.messages(bob).size() - 1));
        // "tp" without a slash is blocked, yet "/tpa" is not, so commands match by whole name, not
        // by prefix.
        assertTrue(SeriesModeManager.shouldBlockCommand(bob, "tp Bob 0 0 0"));
        assertFalse(SeriesModeManager.shouldBlockCommand(bob, "/tpa Admin"));
    }
}
