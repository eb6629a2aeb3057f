/*
 * Drives the admin panel's Players, History and Broadcast cards end to end through ExampleHost.
 * Each test grants its module, joins players with host.run, opens the card with Ui.card and
 * presses widgets by label. It then checks what the server did (chat lines, the admin's open
 * container, the ban list, recorded network deliveries) or what the client drew. The history test
 * swaps in a restarted host, and the @AfterEach hook stops whichever host is current at the end.
 */
package com.lanlevan.twooutils.admin;

import static org.junit.jupiter.api.Assertions.*;

import com.lanlevan.twooutils.TestHost;
import com.lanlevan.twooutils.Ui;
import com.lanlevan.twooutils.client.AdminBroadcastEditorScreen;
import com.lanlevan.twooutils.client.AdminHistoryScreen;
import com.lanlevan.twooutils.client.AdminPlayersScreen;
import com.lanlevan.twooutils.host.ClientHost;
import com.lanlevan.twooutils.host.ExampleHost;
import com.lanlevan.twooutils.network.BroadcastOpenPacket;

import net.minecraft.class_1707;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_339;
import net.minecraft.class_3222;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AdminPanelJobsTest {
    /**
     * Not final: historyPanelListsWhatHappenedAfterRestart replaces it with the host returned by
     * TestHost.restart, and stop must reach that one.
     */
    private ExampleHost host = TestHost.start();

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * Builds a class_1799 of a freshly made class_1792 with the given count; only the count is
     * checked later, so distinct counts (5 and 7) tell the two containers apart.
     */
    private static class_1799 stack(int count) {
        return new class_1799(new class_1792(new class_1792.class_1793()), count);
    }

    @Test
    void playersPanelWarnsKicksBansAndShowsLiveInventories() throws Exception {
        TestHost.grantModules(host.server(), "players");
        host.run("join Bob");
        host.run("join Carl");
        class_3222 bob = host.player("Bob");
        class_3222 carl = host.player("Carl");
        // Bob's slot 0 holds 5 and slot 3 of his method_7274 container holds 7; the same slots are
        // read back from the admin's open menu after "Ver inventario" and "Ver Ender Chest".
        bob.method_31548().method_5447(0, stack(5));
        bob.method_7274().method_5447(3, stack(7));
        Ui.card(host, "Players");
        assertInstanceOf(AdminPlayersScreen.class, TestHost.screen());
        // Pressing a player's name selects him for the moderation buttons, so the name is pressed
        // again before each later group of actions.
        assertTrue(Ui.press("Bob"));
        // Clicking the labelled field focuses it, so the following "type" command fills in the
        // reason.
        assertTrue(ClientHost.click("Motivo de moderacion"));
        host.run("type spam");
        Ui.press("Advertir global");
        host.tick(2);
        // Carl, who is not the one warned, also receives the line, which is what shows the warning
        // went out to everyone.
        assertTrue(TestHost.messages(carl).contains("TWOO STAFF | Advertencia para Bob: spam"));
        assertTrue(Ui.press("Bob"));
        Ui.press("Ver inventario");
        host.tick(2);
        class_3222 admin = host.player("Admin");
        // The admin's open menu, cast to class_1707, must show Bob's 5 items in the same slot, so
        // the view reflects Bob's real inventory rather than an empty one.
        assertEquals(5, ((class_1707) admin.field_7512).method_7629().method_5438(0).method_7947());
        Ui.press("Ver Ender Chest");
        host.tick(2);
        assertEquals(7, ((class_1707) admin.field_7512).method_7629().method_5438(3).method_7947());
        Ui.press("Banear");
        host.tick(2);
        // After the ban, Bob is gone from the server and his profile is in the ban list; Carl's
        // kick below leaves his profile out of it, which is how the two actions are told apart.
        assertNull(host.player("Bob"));
        assertTrue(host.server().method_3760().method_14563().method_14644(bob.method_7334()));
        assertTrue(Ui.press("Carl"));
        Ui.press("Expulsar");
        host.tick(2);
        assertNull(host.player("Carl"));
        assertFalse(host.server().method_3760().method_14563().method_14644(carl.method_7334()));
    }

    /**
     * Bob joins and leaves before the restart, so whatever the History card shows must come from
     * saved data; the module is granted on the new host.
     */
    @Test
    void historyPanelListsWhatHappenedAfterRestart() throws Exception {
        host.run("join Bob");
        host.run("leave Bob");
        host = TestHost.restart(host);
        TestHost.grantModules(host.server(), "history");
        Ui.card(host, "History");
        assertInstanceOf(AdminHistoryScreen.class, TestHost.screen());
        String shown = Ui.drawn(host);
        assertTrue(shown.contains("Bob entro al servidor.") && shown.contains("Bob salio del servidor."), shown);
    }

    @Test
    void broadcastCardReachesEveryPlayerForItsSecondsAndIsKeptInHistory() throws Exception {
        TestHost.grantModules(host.server(), "broadcast", "broadcast_history");
        host.run("join Bob");
        Ui.card(host, "Broadcast");
        assertInstanceOf(AdminBroadcastEditorScreen.class, TestHost.screen());
        // Clicking the message field, pressing END and typing appends " Hoy evento" to the field's
        // existing text, which is why the sent message starts with "Mensaje del servidor.".
        assertTrue(ClientHost.click("Mensaje"));
        host.run("key END");
        ClientHost.type(" Hoy evento");
        // The slider is found by the prefix of its label because the label also carries the
        // current value.
        class_339 slider = ClientHost.widgets().stream().filter(w -> w.method_25369().getString().startsWith("Duracion")).findFirst().orElseThrow();
        // Clicking one pixel in from the slider's left edge moves it to its low end, which must
        // read 2 seconds.
        ClientHost.click(slider.method_46426() + 1, slider.method_46427() + 5);
        assertEquals("Duracion: 2s", slider.method_25369().getString());
        Ui.press("Enviar");
        host.tick(2);
        // Taken after the ticks, so the later waits are measured from no earlier than the send.
        long sentAt = System.currentTimeMillis();
        // Bob has no client, so his copy is read from the recorded deliveries and its message
        // field is pulled out by reflection.
        assertEquals("Mensaje del servidor. Hoy evento", Ui.read(Ui.sentTo("Bob", BroadcastOpenPacket.class).get(0), "message"));
        // Closing the admin's screen leaves only the HUD to draw, which is where the broadcast
        // card shows.
        host.client().method_1507(null);
        String card = Ui.drawn(host);
        assertTrue(card.contains("TWOO SERVER CORE") && card.contains("Mensaje del servidor. Hoy evento") && card.contains("2 SEGUNDOS"), card);
        // With a 2 s broadcast, 1.3 s after sending the countdown reads 1 and at 2.1 s the card is
        // gone; Math.max keeps the sleep at zero if the steps above already took longer.
        Thread.sleep(Math.max(0, sentAt + 1_300 - System.currentTimeMillis()));
        assertTrue(Ui.drawn(host).contains("1 SEGUNDOS"));
        Thread.sleep(Math.max(0, sentAt + 2_100 - System.currentTimeMillis()));
        assertFalse(Ui.drawn(host).contains("TWOO SERVER CORE"));
        Ui.card(host, "Broadcast history");
        // Reutilizar must reopen the editor with the stored text filled in, which the screen
        // description shows.
        assertTrue(Ui.press("Reutilizar"));
        assertTrue(ClientHost.describeScreen().toString().contains("text=\"Mensaje del servidor. Hoy evento\""));
    }
}
