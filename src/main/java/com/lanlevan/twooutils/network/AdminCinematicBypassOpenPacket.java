/*
 * Sends the list of players with their cinematic bypass flag, plus a status message, to a client
 * and opens the bypass screen there. encode and decode both limit the list to MAX_PLAYERS entries.
 * The message is written after the player rows, so it is read only after every row.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.AdminCinematicBypassScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public final class AdminCinematicBypassOpenPacket {
    private static final int MAX_PLAYERS = 500;
    private static final int MAX_NAME_LENGTH = 64;
    private static final int MAX_MESSAGE_LENGTH = 160;

    private final List<PlayTimeNetwork.CinematicBypassPlayerEntry> players;
    private final String message;

    public AdminCinematicBypassOpenPacket(List<PlayTimeNetwork.CinematicBypassPlayerEntry> players, String message) {
        // This stores an unmodifiable copy, and List.copyOf rejects a null list or null entries.
        this.players = List.copyOf(players);
        this.message = message == null ? "" : message;
    }

    public static void encode(AdminCinematicBypassOpenPacket packet, class_2540 buffer) {
        // Only the first MAX_PLAYERS entries are sent: with 620 players the count written is 500
        // and the loop stops at index 499.
        int size = Math.min(MAX_PLAYERS, packet.players.size());
        buffer.method_10804(size);
        for (int i = 0; i < size; i++) {
            PlayTimeNetwork.CinematicBypassPlayerEntry entry = packet.players.get(i);
            buffer.method_10797(entry.playerId());
            buffer.method_10788(entry.name(), MAX_NAME_LENGTH);
            buffer.method_52964(entry.bypassed());
        }
        buffer.method_10788(packet.message, MAX_MESSAGE_LENGTH);
    }

    public static AdminCinematicBypassOpenPacket decode(class_2540 buffer) {
        // The received count is clamped to 0..500, so 700 becomes 500 and a negative value becomes
        // 0, which also keeps the ArrayList capacity valid.
        int size = Math.max(0, Math.min(MAX_PLAYERS, buffer.method_10816()));
        List<PlayTimeNetwork.CinematicBypassPlayerEntry> players = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            players.add(new PlayTimeNetwork.CinematicBypassPlayerEntry(buffer.method_10790(),
                    buffer.method_10800(MAX_NAME_LENGTH), buffer.readBoolean()));
        }
        return new AdminCinematicBypassOpenPacket(players, buffer.method_10800(MAX_MESSAGE_LENGTH));
    }

    public static void handle(AdminCinematicBypassOpenPacket packet, CustomPayloadEvent.Context context) {
        // The screen opens only on the client dist, and it opens on the main thread.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> AdminCinematicBypassScreen.open(packet.players, packet.message)));
        context.setPacketHandled(true);
    }
}
