/*
 * Checks the server theme from saving to syncing. Saving makes the admin's client fetch logo and
 * background, register them as textures and derive an accent colour. The theme survives a restart
 * and is sent to later joiners, and a joining player is protected from damage until he confirms.
 * png builds solid images for MediaServer to serve, and texture tests the client's texture
 * registry.
 */
package com.lanlevan.twooutils.theme;

import static org.junit.jupiter.api.Assertions.*;

import com.lanlevan.twooutils.MediaServer;
import com.lanlevan.twooutils.TestHost;
import com.lanlevan.twooutils.Ui;
import com.lanlevan.twooutils.client.ThemeClientState;
import com.lanlevan.twooutils.client.ThemeConnectionScreen;
import com.lanlevan.twooutils.host.ClientHost;
import com.lanlevan.twooutils.host.ExampleHost;
import com.lanlevan.twooutils.host.StandInNetwork;
import com.lanlevan.twooutils.network.ThemeSyncPacket;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.class_1937;
import net.minecraft.class_2535;
import net.minecraft.class_310;
import net.minecraft.class_642;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ServerThemeTest {
    private ExampleHost host = TestHost.start();
    private final MediaServer media = new MediaServer();

    @AfterEach
    void stop() {
        host.stop();
        media.close();
    }

    private static byte[] png(int argb) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BufferedImage image = new BufferedImage(8, 4, BufferedImage.TYPE_INT_ARGB);
        // The 8×4 image has 32 pixels, and i % 8 with i / 8 walks them row by row.
        for (int i = 0; i < 32; i++) image.setRGB(i % 8, i / 8, argb);
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private boolean texture(String id) {
        // The check is a substring test on the printed key set, so any registered id that contains
        // the string counts.
        return host.client().method_1531().textures().keySet().toString().contains(id);
    }

    @Test
    void themeIsSavedAppliedOnClientsAndSyncedToPlayersWhoJoinAfterARestart() throws Exception {
        TestHost.grantModules(host.server(), "themes");
        String logo = media.serve("/logo.png", png(0));
        String background = media.serve("/bg.png", png(0));
        Ui.card(host, "Server theme");
        MediaServer.setField("Logo URL", logo);
        MediaServer.setField("Background URL", background);
        // Clicking "Confirmation: ON" turns join confirmation off, which is why Bob's packet later
        // carries false.
        ClientHost.click("Confirmation: ON");
        ClientHost.click("Save");
        // The admin's client fetches both images, registers them and takes the accent colour.
        assertTrue(MediaServer.waitUntil(host, () -> texture("twoutilsmod:theme/logo") && texture("twoutilsmod:theme/background"), 10));
        String accent = ServerThemeData.get(host.server()).getAccentHex();
        // The accent is "#RRGGBB". substring(1) drops the '#' and the alpha bits are ORed in, so
        // "#52D5FF" would compare as 0xFF52D5FF. systemBorder with a black default must return
        // that accent.
        assertEquals(0xFF000000 | Integer.parseInt(accent.substring(1), 16), ThemeClientState.systemBorder(0xFF000000));

        host = TestHost.restart(host);
        TestHost.grantModules(host.server(), "themes");
        StandInNetwork.clearRemoteDeliveries();
        host.run("join Bob");
        // Bob's first theme packet after the restart carries the saved URLs, the accent and the
        // confirmation flag.
        ThemeSyncPacket sent = Ui.sentTo("Bob", ThemeSyncPacket.class).get(0);
        assertEquals(List.of(logo, background, accent, false), List.of(Ui.read(sent, "logoUrl"),
                Ui.read(sent, "backgroundUrl"), Ui.read(sent, "accentHex"), Ui.read(sent, "joinConfirmationEnabled")));
        // Bob is kept safe while his client loads the theme (it never reports ready here).
        float health = host.player("Bob").method_6032();
        // A 2-point hit leaves Bob's health unchanged.
        host.attack("Admin", "Bob", 2f);
        assertEquals(health, host.player("Bob").method_6032());
    }

    @Test
    void aJoiningPlayerWaitsOnTheConnectionScreenUntilHeConfirms() throws Exception {
        // Slot 0 is written directly with a red logo, a blue background, accent #52D5FF and
        // confirmation on. The module is granted afterwards, which triggers the sync.
        ServerThemeData.get(host.server()).update(0, media.serve("/logo.png", png(0xFFFF0000)),
                media.serve("/bg.png", png(0xFF0000FF)), "#52D5FF", true);
        TestHost.grantModules(host.server(), "themes");
        // A sync while in the game only brings the textures.
        assertTrue(MediaServer.waitUntil(host, () -> texture("twoutilsmod:theme/logo"), 10));
        assertNull(TestHost.screen());

        // Admin reconnects, as the host joins him, and now logs in with the module on.
        host.run("leave Admin");
        host.tick(1);
        // The admin gets a fresh connection, and the client is joined over it. The disconnect
        // listener runs ClientHost.disconnect on the client thread.
        class_2535 connection = host.server().addPlayer("Admin", 4).field_13987.getConnection();
        ClientHost.join(connection, new class_642("TwooUtils stand-in", "127.0.0.1"), class_1937.field_25179, 4);
        connection.addDisconnectListener(reason -> class_310.method_1551().execute(() -> ClientHost.disconnect(reason)));
        host.run("join Bob");
        assertTrue(MediaServer.waitUntil(host, () -> texture("twoutilsmod:theme/logo") && texture("twoutilsmod:theme/background"), 10));
        assertInstanceOf(ThemeConnectionScreen.class, TestHost.screen());
        BufferedImage frame = ClientHost.render(null).image();
        // The logo is expected red at the horizontal centre, a third of the way down. The
        // background is expected blue at pixel (4, 4).
        assertEquals(List.of(0xFFFF0000, 0xFF0000FF), List.of(frame.getRGB(frame.getWidth() / 2, frame.getHeight() / 3), frame.getRGB(4, 4)));
        float health = host.player("Admin").method_6032();
        host.attack("Bob", "Admin", 2f);
        assertEquals(health, host.player("Admin").method_6032());

        // After confirming, the screen closes and the same 2-point hit now lowers the admin's
        // health.
        assertTrue(ClientHost.click("CONFIRMAR ENTRADA"));
        host.tick(2);
        assertNull(TestHost.screen());
        host.attack("Bob", "Admin", 2f);
        assertTrue(host.player("Admin").method_6032() < health);
    }
}
