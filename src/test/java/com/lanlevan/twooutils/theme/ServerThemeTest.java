package com.lanlevan.twooutils.theme;

import static org.junit.jupiter.api.Assertions.*;

import com.lanlevan.twooutils.MediaServer;
import com.lanlevan.twooutils.TestHost;
import com.lanlevan.twooutils.client.ThemeClientState;
import com.lanlevan.twooutils.host.ClientHost;
import com.lanlevan.twooutils.host.ExampleHost;
import com.lanlevan.twooutils.host.StandInNetwork;
import com.lanlevan.twooutils.network.ThemeSyncPacket;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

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

    private static byte[] png() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_ARGB), "png", bytes);
        return bytes.toByteArray();
    }

    private boolean texture(String id) {
        return host.client().method_1531().textures().keySet().toString().contains(id);
    }

    @Test
    void themeIsSavedAppliedOnClientsAndSyncedToPlayersWhoJoinAfterARestart() throws Exception {
        TestHost.grantModules(host.server(), "themes");
        String logo = media.serve("/logo.png", png());
        String background = media.serve("/bg.png", png());
        MediaServer.openCard(host, "Server theme");
        MediaServer.setField("Logo URL", logo);
        MediaServer.setField("Background URL", background);
        ClientHost.click("Confirmation: ON");
        ClientHost.click("Save");
        // The admin's client fetches both images, registers them and takes the accent colour.
        assertTrue(MediaServer.waitUntil(host, () -> texture("twoutilsmod:theme/logo") && texture("twoutilsmod:theme/background"), 10));
        String accent = ServerThemeData.get(host.server()).getAccentHex();
        assertEquals(0xFF000000 | Integer.parseInt(accent.substring(1), 16), ThemeClientState.systemBorder(0xFF000000));

        host = TestHost.restart(host);
        TestHost.grantModules(host.server(), "themes");
        StandInNetwork.clearRemoteDeliveries();
        host.run("join Bob");
        ThemeSyncPacket sent = MediaServer.sentTo("Bob", ThemeSyncPacket.class).get(0);
        assertEquals(List.of(logo, background, accent, false), List.of(MediaServer.field(sent, "logoUrl"),
                MediaServer.field(sent, "backgroundUrl"), MediaServer.field(sent, "accentHex"), MediaServer.field(sent, "joinConfirmationEnabled")));
        // Bob is kept safe while his client loads the theme (it never reports ready here).
        float health = host.player("Bob").method_6032();
        host.attack("Admin", "Bob", 2f);
        assertEquals(health, host.player("Bob").method_6032());
    }
}
