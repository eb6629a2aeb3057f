/*
 * Exercises the chat module from both the admin and the player side. The first test edits the
 * moderation card, has Bob (or the admin) speak, and compares the newest message received with the
 * reply each rule gives. Toggles stay on for later steps, so their order decides which rule
 * answers first. The second test points a chat line at a local HTTP server that counts fetches,
 * then drives the custom chat screen's sending and its menus.
 */
package com.lanlevan.twooutils.chat;

import static org.junit.jupiter.api.Assertions.*;

import com.lanlevan.twooutils.MediaServer;
import com.lanlevan.twooutils.TestHost;
import com.lanlevan.twooutils.Ui;
import com.lanlevan.twooutils.client.AdminChatUtilsScreen;
import com.lanlevan.twooutils.client.ChatMediaHistoryScreen;
import com.lanlevan.twooutils.client.TwitchEmotePickerScreen;
import com.lanlevan.twooutils.client.TwooChatScreen;
import com.lanlevan.twooutils.host.ClientHost;
import com.lanlevan.twooutils.host.ExampleHost;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;

import net.minecraft.class_3222;
import net.minecraft.class_408;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ChatJobsTest {
    private final ExampleHost host = TestHost.start();

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * nth picks among widgets that share a label: 0 is the first match and 1 the second, which is
     * how the per-row M, U and Slow buttons are reached.
     */
    private void press(String label, int nth) {
        assertTrue(Ui.press(label, nth), label);
        host.tick(2);
    }

    @Test
    void moderationPanelBlocksPlayersChatByItsRules() throws Exception {
        TestHost.grantModules(host.server(), "chat");
        host.run("join Bob");
        // Baseline: before any rule is set, Bob's message gets through.
        assertTrue(TestHost.lastMessageAfterSaying(host, "Bob", "hola").contains("hola"));
        Ui.card(host, "Chat");
        assertInstanceOf(AdminChatUtilsScreen.class, TestHost.screen());
        assertTrue(ClientHost.click("Palabras bloqueadas"));
        host.run("type spoiler");
        press("Guardar ajustes", 0);
        // The stored word is lower case and Bob writes it in capitals, so the block check ignores
        // case.
        assertEquals("Tu mensaje contiene una palabra bloqueada: spoiler", TestHost.lastMessageAfterSaying(host, "Bob", "un SPOILER"));
        press("Bloq. IMG: OFF", 0);
        assertEquals("Las imagenes y GIFs estan desactivados por un administrador.", TestHost.lastMessageAfterSaying(host, "Bob", "https://a.test/x.png"));
        // M silences that row's player for 10 minutes; U is pressed before Slow so that the next
        // check gets the slow-mode reply rather than the silence one.
        press("M", 1);
        assertTrue(TestHost.lastMessageAfterSaying(host, "Bob", "hola").startsWith("Estas silenciado durante 10m"));
        press("U", 1);
        press("Slow", 1);
        assertEquals("Tienes slow mode. Espera 10s.", TestHost.lastMessageAfterSaying(host, "Bob", "uno"));
        press("Anti-spam: OFF", 0);
        // The admin repeats the same text; the refusal is the admin's newest message, so anti-spam
        // applies to admins too.
        host.run("say eco");
        host.run("say eco");
        host.tick(1);
        class_3222 admin = host.player("Admin");
        assertEquals("Mensaje repetido bloqueado por anti-spam.", TestHost.messages(admin).get(TestHost.messages(admin).size() - 1));
        press("Solo admins: OFF", 0);
        assertEquals("El chat esta en modo solo administradores.", TestHost.lastMessageAfterSaying(host, "Bob", "hey"));
        // Once the chat is closed even the admin is refused, unlike in the admins-only mode set
        // just before.
        press("Cerrar chat: OFF", 0);
        host.run("say hola admins");
        host.tick(1);
        assertTrue(TestHost.messages(admin).get(TestHost.messages(admin).size() - 1).startsWith("El chat esta desactivado"));
        press("Limpiar chat", 0);
        assertEquals("TwooUtils >> Chat limpiado para todos.", TestHost.messages(host.player("Bob")).get(TestHost.messages(host.player("Bob")).size() - 1));
        // A word list that fills the box (509 characters) still fits what the panel is sent back.
        String words = String.join(",", IntStream.range(0, 102).mapToObj(i -> String.format("w%03d", i)).toList());
        MediaServer.setField("Palabras bloqueadas", words);
        press("Guardar ajustes", 0);
        // Reopening the card draws the list the server sends back, so finding w101, the last
        // entry, shows nothing was cut.
        Ui.card(host, "Chat");
        assertInstanceOf(AdminChatUtilsScreen.class, TestHost.screen());
        assertTrue(Ui.drawn(host).contains("w101"));
    }

    @Test
    void customChatScreenSendsShowsInlineImagesAndOpensMediaMenus() throws Exception {
        AtomicInteger fetched = new AtomicInteger();
        // Port 0 makes the system choose a free port; every request for /cat.png is counted and
        // answered 404 with no body, so only the attempt to fetch is checked, not a shown image.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/cat.png", exchange -> {
            fetched.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        images.start();
        try {
            TestHost.grantModules(host.server(), "chat");
            host.run("join Bob");
            host.run("as Bob say mira http://127.0.0.1:" + images.getAddress().getPort() + "/cat.png");
            host.tick(2);
            assertTrue(Ui.drawn(host).contains("mira"));
            // The condition draws a frame before reading the counter, waiting up to 100 ticks for
            // the image request to reach the server.
            assertTrue(TestHost.tickUntil(host, () -> {
                Ui.drawn(host);
                return fetched.get() > 0;
            }, 100));
            // Opening the standard class_408 chat screen with empty text must end up as
            // TwooChatScreen.
            host.client().method_1507(new class_408(""));
            host.tick(1);
            assertInstanceOf(TwooChatScreen.class, TestHost.screen());
            host.run("type hola Bob");
            host.run("key ENTER");
            host.tick(2);
            assertTrue(TestHost.messages(host.player("Bob")).stream().anyMatch(m -> m.contains("hola Bob")));
            host.client().method_1507(new class_408(""));
            host.tick(1);
            // The "..." menu is reopened from a fresh chat screen each time, because choosing an
            // entry replaces the screen.
            assertTrue(Ui.clickText("..."));
            assertTrue(Ui.clickText("Enviar emote de Twitch"));
            assertInstanceOf(TwitchEmotePickerScreen.class, TestHost.screen());
            host.client().method_1507(new class_408(""));
            host.tick(1);
            assertTrue(Ui.clickText("..."));
            assertTrue(Ui.clickText("Historial"));
            assertInstanceOf(ChatMediaHistoryScreen.class, TestHost.screen());
        } finally {
            // In finally so the port is released even when an assertion fails; 0 means no grace
            // delay.
            images.stop(0);
        }
    }
}
