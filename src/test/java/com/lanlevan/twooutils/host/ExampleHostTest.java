/*
 * Checks that the /twooutils admin command, run through a game host, opens AdminPanelScreen on the
 * client within one tick.
 */
package com.lanlevan.twooutils.host;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.lanlevan.twooutils.TestHost;
import com.lanlevan.twooutils.client.AdminPanelScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ExampleHostTest {
    private final ExampleHost host = TestHost.start();

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void adminCommandOpensThePanelOnTheClient() throws Exception {
        host.run("/twooutils admin");
        host.tick(1);
        assertInstanceOf(AdminPanelScreen.class, TestHost.screen());
    }
}
