/*
 * Exercises the play-time counter through its commands, the HUD and the kick when time runs out,
 * plus the countdown screen a kicked client sees. switchSystemOn must run before the counter acts.
 * It grants the timer module, turns on "Sistema contador" in AdminCounterScreen and checks that
 * PlayTimeData reports the system enabled. hudTexts renders the HUD and returns the drawn strings
 * for matching.
 */
package com.lanlevan.twooutils.playtime;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlevan.twooutils.TestHost;
import com.lanlevan.twooutils.client.AdminCounterScreen;
import com.lanlevan.twooutils.client.TwooDisconnectScreen;
import com.lanlevan.twooutils.host.ClientHost;
import com.lanlevan.twooutils.host.ExampleHost;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.class_332;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PlayTimeJobsTest {
    private final ExampleHost host = TestHost.start();

    @AfterEach
    void stop() {
        host.stop();
    }

    /** Panel > Timer > "Sistema contador", as the admin switches the counter system on. */
    private void switchSystemOn() throws Exception {
        TestHost.grantModules(host.server(), "timer");
        host.run("/twooutils admin");
        host.tick(1);
        // The panel remembers its page; Timer is the first card.
        for (int page = 0; page < 4 && ClientHost.widgets().stream().noneMatch(w -> w.method_25369().getString().equals("Timer")); page++) {
            ClientHost.click("<");
        }
        ClientHost.click("Timer");
        host.tick(2);
        assertInstanceOf(AdminCounterScreen.class, TestHost.screen());
        host.run("click Sistema contador");
        host.tick(2);
        host.run("key ESCAPE");
        host.tick(1);
        assertTrue(PlayTimeData.get(host.server()).isSystemEnabled());
    }

    private List<String> hudTexts() {
        return ClientHost.render(host.hud()).texts().stream().map(class_332.DrawnText::text).toList();
    }

    @Test
    void commandsHudAndCooldownKick() throws Exception {
        // Before the system is switched on, status answers with a line about the connection to the
        // TwooUtils service.
        host.run("/twooutils time status");
        host.tick(2);
        assertTrue(TestHost.messages(host.player("Admin")).getLast().contains("connection to the TwooUtils service"));
        switchSystemOn();
        host.run("join Bob");
        // Each command gets one tick. The expected lines are matched by substring in any order.
        // Both Bob's status and the reset show 05:00:00 as the starting time, and resetall reports
        // the two saved players, Admin and Bob.
        for (String command : List.of("status", "status Bob", "disable", "enable", "hide", "show", "add Bob 1m",
                "set Admin 2h", "reset Admin", "resetall", "test")) {
            host.run("/twooutils time " + command);
            host.tick(1);
        }
        List<String> said = TestHost.messages(host.player("Admin"));
        for (String expected : List.of("TwooUtils timer esta activado.", "Bob: 05:00:00", "TwooUtils timer desactivado",
                "TwooUtils timer activado.", "Contador de tiempo oculto", "Contador de tiempo visible.",
                "Tiempo anadido: 00:01:00 para 1", "Tiempo fijado a 02:00:00 para 1", "Tiempo reiniciado a 05:00:00 para 1",
                "para todos los jugadores guardados (2)", "Test activado")) {
            assertTrue(said.stream().anyMatch(line -> line.contains(expected)), expected + " in " + said);
        }
        host.tick(21);
        // The failure message lists every drawn HUD text, to show what was on screen instead of
        // 00:00:09.
        assertTrue(hudTexts().stream().anyMatch(text -> text.contains("00:00:09")), hudTexts().toString());
        // Setting Bob to one second and waiting 41 ticks removes him. Joining again right away is
        // refused too, so a cooldown follows the kick.
        host.run("/twooutils time set Bob 1s");
        host.tick(41);
        assertNull(host.player("Bob"));
        host.run("join Bob");
        host.tick(1);
        assertNull(host.player("Bob"));
    }

    @Test
    void kickedClientSeesTheCountdownScreen() throws Exception {
        switchSystemOn();
        host.run("/twooutils time set Admin 1s");
        host.tick(45);
        assertInstanceOf(TwooDisconnectScreen.class, TestHost.screen());
        // The sleep lets the wall-clock countdown leave its first value. The regex then expects
        // just under 03:30:00, for example 03:29:58.
        Thread.sleep(1100);
        List<String> shown = ClientHost.describeScreen();
        assertTrue(shown.stream().anyMatch(line -> line.matches(".*Vuelve en: 03:29:5\\dhrs.*")), shown.toString());
        assertTrue(shown.stream().anyMatch(line -> line.contains("Conectarse Automaticamente")), shown.toString());
        // The countdown's white text is on the image, not painted over by the screen background.
        ClientHost.RenderResult frame = ClientHost.render(null);
        class_332.DrawnText countdown = frame.texts().stream().filter(t -> t.text().contains("Vuelve en:")).findFirst().orElseThrow();
        // scale turns the text's GUI coordinates into image pixels. The scan covers the text's
        // width and 9 GUI rows, looking for any fully white pixel.
        int scale = (int) host.client().method_22683().method_4495();
        assertTrue(IntStream.range(countdown.x() * scale, (countdown.x() + countdown.width()) * scale).anyMatch(x -> IntStream
                .range(countdown.y() * scale, (countdown.y() + 9) * scale).anyMatch(y -> frame.image().getRGB(x, y) == 0xFFFFFFFF)));
    }
}
