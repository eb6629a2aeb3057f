/*
 * Runs one vote from start to saved history. The admin launches the default poll, and players get
 * an active VoteSyncPacket and a "Pulsa V" hint. Pressing V opens VoteScreen to cast a vote.
 * Closing the poll stores a result line that is still in VoteData after a restart. host is not
 * final because TestHost.restart replaces it.
 */
package com.lanlevan.twooutils.voting;

import static org.junit.jupiter.api.Assertions.*;

import com.lanlevan.twooutils.TestHost;
import com.lanlevan.twooutils.Ui;
import com.lanlevan.twooutils.client.AdminVoteScreen;
import com.lanlevan.twooutils.client.VoteClientState;
import com.lanlevan.twooutils.client.VoteScreen;
import com.lanlevan.twooutils.host.ExampleHost;
import com.lanlevan.twooutils.network.VoteSyncPacket;

import java.util.List;

import net.minecraftforge.client.event.InputEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class VoteJobTest {
    private ExampleHost host = TestHost.start();

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void launchedVoteShowsCardOpensWithVCountsVoteAndKeepsResult() throws Exception {
        TestHost.grantModules(host.server(), "votes");
        host.run("join Bob");
        Ui.card(host, "Votes");
        assertInstanceOf(AdminVoteScreen.class, TestHost.screen());
        assertTrue(Ui.press("Lanzar votacion"));
        host.tick(2);
        // The admin screen is closed so the HUD hint can be drawn and checked.
        assertTrue(Ui.press("Cerrar"));
        host.tick(1);
        assertTrue(Ui.drawn(host).contains("Pulsa V para votar"));
        List<VoteSyncPacket> toBob = Ui.sentTo("Bob", VoteSyncPacket.class);
        // Only the latest packet sent to Bob matters, and it must mark the vote as active.
        assertEquals(true, Ui.read(toBob.get(toBob.size() - 1), "active"));
        // The poll in FabricClientHooks.handleVoteKey reads V through GLFW; this is the event it fires.
        VoteClientState.onKey(new InputEvent.Key(GLFW.GLFW_KEY_V, 0, GLFW.GLFW_PRESS, 0));
        assertInstanceOf(VoteScreen.class, TestHost.screen());
        // After the "Si" vote and two ticks, the client counts read [1, 0]: one vote for the first
        // option and none for the second.
        assertTrue(Ui.press("Si"));
        host.tick(2);
        assertEquals(List.of(1, 0), VoteClientState.getState().counts());
        Ui.card(host, "Votes");
        assertTrue(Ui.press("Cerrar votacion"));
        host.tick(2);
        // The result is checked after a restart, so the history line "…| Ganador: Si | 1 votos"
        // must have been saved, not only kept in memory.
        host = TestHost.restart(host);
        assertEquals(List.of("Empezamos el evento? | Ganador: Si | 1 votos"), VoteData.get(host.server()).getHistory());
    }
}
