/*
 * Starts the mod in the test host and checks its registrations and hooks end to end: the
 * director_marker item in the item registry, the cinema menu key in the key list, a sync sent when
 * a player logs in, and replies to three commands and a key press. Each test instance starts its
 * own host, and the host is stopped after the test.
 */
package com.lanlevan.twooutils;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlevan.twooutils.cinematic.DirectorMarkerItem;
import com.lanlevan.twooutils.client.CinematicDirectorClient;
import com.lanlevan.twooutils.host.ExampleHost;
import com.lanlevan.twooutils.host.StandInNetwork;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_7923;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ModLoadTest {
    private final ExampleHost host = TestHost.start();

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void itemCommandsChannelKeyAndHooksAreRegistered() throws Exception {
        assertInstanceOf(DirectorMarkerItem.class, class_7923.field_41178.method_10223(class_2960.method_60655("twoutilsmod", "director_marker")));
        assertTrue(class_304.all().contains(CinematicDirectorClient.CINEMA_MENU_KEY));
        // Cleared first, so any "Bob <- " delivery must come from this join.
        StandInNetwork.clearRemoteDeliveries();
        host.run("join Bob");
        assertTrue(StandInNetwork.remoteDeliveries().stream().anyMatch(d -> d.toString().startsWith("Bob <- ")), "login hook syncs Bob");
        for (String command : List.of("/twooutils time status", "/director marcador", "/predownload Bob intro")) host.run(command);
        host.run("key X");
        // Polls up to 300 ticks with 10 ms sleeps and stops once Admin has 4 messages, one for
        // each command plus one for the key.
        for (int i = 0; i < 300 && TestHost.messages(host.player("Admin")).size() < 4; i++) {
            host.tick(1);
            Thread.sleep(10);
        }
        List<String> said = TestHost.messages(host.player("Admin"));
        // Each command answers (none is unknown); the key's payload reaches the server, which answers too.
        assertTrue(said.size() == 4 && said.stream().noneMatch(line -> line.contains("Unknown or incomplete command")), said.toString());
        assertTrue(said.stream().filter(line -> line.contains("connection to the TwooUtils service")).count() == 2, said.toString());
    }
}
