/*
 * Covers one texture pack slot end to end. A failed download leaves the slot unverified. A good
 * download records URL, SHA-1 and size. Applying reloads the admin's resources with the server
 * pack, and a player who joins later gets a packet to apply the cached pack. MediaServer serves
 * the files over HTTP, and stop closes it with the host.
 */
package com.lanlevan.twooutils.texturepack;

import static org.junit.jupiter.api.Assertions.*;

import com.lanlevan.twooutils.MediaServer;
import com.lanlevan.twooutils.TestHost;
import com.lanlevan.twooutils.Ui;
import com.lanlevan.twooutils.host.ClientHost;
import com.lanlevan.twooutils.host.ExampleHost;
import com.lanlevan.twooutils.host.StandInNetwork;
import com.lanlevan.twooutils.network.TexturePackControlPacket;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import net.minecraft.class_3285;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TexturePackTest {
    private final ExampleHost host = TestHost.start();
    private final MediaServer media = new MediaServer();

    @AfterEach
    void stop() {
        host.stop();
        media.close();
    }

    @Test
    void packIsVerifiedOnTheServerAppliedOnClientsAndSentToPlayersWhoJoinLater() throws Exception {
        TestHost.grantModules(host.server(), "texturepack");
        byte[] zip = MediaServer.resource("pack.zip"); // pack.mcmeta and one lang file
        // The SHA-1 is computed here in lower-case hex to compare with what the slot records.
        String sha1 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(zip));
        TexturePackData.PackSlot slot = TexturePackData.get(host.server()).getSlot(0);
        Ui.card(host, "Texture packs");

        // Serving a null body makes the download fail, so "No se pudo descargar" is drawn and the
        // slot gains no verified pack.
        MediaServer.setField("URL del texturepack", media.serve("/missing.zip", null));
        ClientHost.click("Descargar");
        assertTrue(MediaServer.waitUntil(host, () -> Ui.drawn(host).contains("No se pudo descargar"), 10));
        assertFalse(slot.hasVerifiedPack());

        String url = media.serve("/pack.zip", zip);
        MediaServer.setField("URL del texturepack", url);
        ClientHost.click("Descargar");
        // The server's own download gives the slot the pack's SHA-1 and size; the editor enables Aplicar.
        assertTrue(MediaServer.waitUntil(host, () -> MediaServer.active("Aplicar"), 10));
        assertEquals(List.of(url, sha1, (long) zip.length), List.of(slot.getUrl(), slot.getSha1(), slot.getSizeBytes()));

        // The reload count is read before the click, so the wait detects a new reload rather than
        // an earlier one.
        int reloads = host.client().resourceReloads();
        ClientHost.click("Aplicar");
        assertTrue(MediaServer.waitUntil(host, () -> host.client().resourceReloads() > reloads, 10));
        List<String> packs = new ArrayList<>();
        // The private packProvider field is read to list the offered pack ids. Only
        // "server/twooutils" must be present.
        Ui.<class_3285>read(host.client().method_1516(), "packProvider").method_14453(pack -> packs.add(pack.method_14463()));
        assertEquals(List.of("server/twooutils"), packs);

        // Earlier deliveries are cleared so that get(0) is the packet sent on Bob's join.
        StandInNetwork.clearRemoteDeliveries();
        host.run("join Bob");
        TexturePackControlPacket sent = Ui.sentTo("Bob", TexturePackControlPacket.class).get(0);
        assertEquals(List.of(TexturePackControlPacket.APPLY_CACHED, sha1, (long) zip.length),
                List.of(Ui.read(sent, "action"), Ui.read(sent, "sha1"), Ui.read(sent, "sizeBytes")));
    }
}
