/*
 * Carries a list of players, each with an id, a name and a status, plus a message to the client,
 * where they open the admin players screen. encode writes an entry count, then the id, name and
 * status of each entry, then the message. decode reads the same fields in the same order, so the
 * two must change together. handle queues the screen opening onto the main thread and runs it only
 * on the client.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.AdminPlayersScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class AdminPlayersOpenPacket {
    /**
     * Length caps for the strings. decode reads each string with the same cap it was written with,
     * so changing a cap here affects both directions at once.
     */
    private static final int MAX_NAME_LENGTH = 64;
    private static final int MAX_STATUS_LENGTH = 64;
    private static final int MAX_MESSAGE_LENGTH = 128;

    private final List<PlayTimeNetwork.AdminPlayerEntry> entries;
    private final String message;

    public AdminPlayersOpenPacket(List<PlayTimeNetwork.AdminPlayerEntry> entries, String message) {
        this.entries = entries;
        this.message = message;
    }

    public static void encode(AdminPlayersOpenPacket packet, class_2540 buf) {
        // The count goes first so that decode knows how many entries to read before it reaches the
        // trailing message.
        buf.method_10804(packet.entries.size());
        for (PlayTimeNetwork.AdminPlayerEntry entry : packet.entries) {
            buf.method_10797(entry.playerId());
            buf.method_10788(entry.name(), MAX_NAME_LENGTH);
            buf.method_10788(entry.status(), MAX_STATUS_LENGTH);
        }
        buf.method_10788(packet.message, MAX_MESSAGE_LENGTH);
    }

    public static AdminPlayersOpenPacket decode(class_2540 buf) {
        int entryCount = buf.method_10816();
        List<PlayTimeNetwork.AdminPlayerEntry> entries = new ArrayList<>();
        // Reads exactly entryCount entries. A count of zero gives an empty list, and the message
        // is read straight after the count.
        for (int index = 0; index < entryCount; index++) {
            UUID playerId = buf.method_10790();
            String name = buf.method_10800(MAX_NAME_LENGTH);
            String status = buf.method_10800(MAX_STATUS_LENGTH);
            entries.add(new PlayTimeNetwork.AdminPlayerEntry(playerId, name, status));
        }
        String message = buf.method_10800(MAX_MESSAGE_LENGTH);
        return new AdminPlayersOpenPacket(entries, message);
    }

    public static void handle(AdminPlayersOpenPacket packet, CustomPayloadEvent.Context ctx) {
        // The nested supplier means the client screen class is reached only when running on the
        // client, and enqueueWork moves the call onto the main thread.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> AdminPlayersScreen.open(packet.entries, packet.message)));
        ctx.setPacketHandled(true);
    }
}
