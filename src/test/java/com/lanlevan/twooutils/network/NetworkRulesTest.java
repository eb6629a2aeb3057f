/*
 * Checks two network layers. FragmentedPayloadTransport splits a payload into chunks and
 * reassembles them per sender and payload id, with a size cap on each side. A SimpleChannel
 * delivers registered message types to the server or to a given player. Probe and Echo are minimal
 * records that serve as message bodies for the channel test.
 */
package com.lanlevan.twooutils.network;

import static org.junit.jupiter.api.Assertions.*;

import com.lanlevan.twooutils.TestHost;
import com.lanlevan.twooutils.Ui;
import com.lanlevan.twooutils.host.ExampleHost;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

import org.junit.jupiter.api.Test;

class NetworkRulesTest {
    record Probe(String text) {
    }

    record Echo(String text) {
    }

    @Test
    void fragmentedPayloadSplitsReassemblesAndRefusesPastItsCap() {
        byte[] payload = new byte[50_000];
        // Each byte holds its index, truncated to a byte, so chunks joined in the wrong order
        // would fail the array comparison.
        for (int i = 0; i < payload.length; i++) payload[i] = (byte) i;
        // With a 60,000 cap, the 50,000 bytes come out as 24,000 + 24,000 + 2,000.
        List<FragmentedPayloadTransport.PayloadChunk> chunks = FragmentedPayloadTransport.split(payload, 60_000);
        assertEquals(List.of(24_000, 24_000, 2_000), chunks.stream().map(c -> c.data().length).toList());
        FragmentedPayloadTransport.Assembler assembler = new FragmentedPayloadTransport.Assembler(60_000);
        UUID sender = UUID.randomUUID();
        long id = chunks.get(0).payloadId();
        // Chunks arrive out of order as 2, 0, 0 again, then 1. The duplicate 0 returns null, and
        // only the last missing index yields the whole payload.
        assertNull(assembler.accept(sender, id, 2, 3, chunks.get(2).data()));
        assertNull(assembler.accept(sender, id, 0, 3, chunks.get(0).data()));
        assertNull(assembler.accept(sender, id, 0, 3, chunks.get(0).data()));
        assertArrayEquals(payload, assembler.accept(sender, id, 1, 3, chunks.get(1).data()));
        // A cap of 49,999, one byte under the payload, yields no chunks at all.
        assertEquals(List.of(), FragmentedPayloadTransport.split(payload, 49_999));
        FragmentedPayloadTransport.Assembler small = new FragmentedPayloadTransport.Assembler(30_000);
        // With a 30,000 cap, nothing ever completes. That holds for a three-chunk claim and for
        // two 24,000-byte chunks totalling 48,000, and chunk 0 sent again afterwards still gives
        // null.
        assertNull(small.accept(sender, id, 0, 3, chunks.get(0).data()));
        assertNull(small.accept(sender, id, 0, 2, chunks.get(0).data()));
        assertNull(small.accept(sender, id, 1, 2, chunks.get(1).data()));
        assertNull(small.accept(sender, id, 0, 2, chunks.get(0).data()));
    }

    @Test
    void simpleChannelDeliversRegisteredMessagesToTheOtherSide() throws Exception {
        ExampleHost host = TestHost.start();
        try {
            host.run("join Bob");
            List<String> received = new ArrayList<>();
            // Probe uses id 0 and is bound to the server. Echo uses id 1 and is handled on the
            // client. Both encode strings of at most 64 characters.
            SimpleChannel channel = new SimpleChannel(class_2960.method_60655("twoutilsmod", "t2_probe"));
            channel.messageBuilder(Probe.class, 0).encoder((p, b) -> b.method_10788(p.text(), 64)).decoder(b -> new Probe(b.method_10800(64)))
                    .consumer((p, c) -> c.enqueueWork(() -> received.add(c.getSender().method_7334().getName() + ":" + p.text())))
                    .direction(NetworkDirection.PLAY_TO_SERVER).add();
            channel.messageBuilder(Echo.class, 1).encoder((p, b) -> b.method_10788(p.text(), 64)).decoder(b -> new Echo(b.method_10800(64)))
                    .consumer((p, c) -> c.enqueueWork(() -> received.add("client:" + p.text()))).add();
            // The local client sends as Admin, so the Probe is recorded as "Admin:hola". The Echo
            // to Admin reaches the local client handler. The Echo to Bob only shows in Ui.sentTo,
            // and the unregistered String adds nothing.
            channel.send(new Probe("hola"), PacketDistributor.SERVER.noArg());
            channel.send(new Echo("eco"), PacketDistributor.PLAYER.with(host.player("Admin")));
            channel.send(new Echo("bob"), PacketDistributor.PLAYER.with(host.player("Bob")));
            channel.send("not registered", PacketDistributor.PLAYER.with(host.player("Bob")));
            host.tick(2);
            // Consumers enqueue their work, so results appear only after the ticks. Sorting
            // removes any dependence on whether the server or the client side ran first.
            assertEquals(List.of("Admin:hola", "client:eco"), received.stream().sorted().toList());
            assertEquals(List.of(new Echo("bob")), Ui.sentTo("Bob", Echo.class));
        } finally {
            host.stop();
        }
    }
}
