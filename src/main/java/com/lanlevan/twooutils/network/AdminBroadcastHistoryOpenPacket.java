/*
 * Carries the list of past admin broadcasts to a client and opens the history screen there. encode
 * writes an entry count, then each entry's title, message, icon URL, duration and timestamp.
 * decode reads them back in exactly that order with the same length constants, so the two methods
 * must change together.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.AdminBroadcastHistoryScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class AdminBroadcastHistoryOpenPacket {
    private static final int MAX_TITLE_LENGTH = 128;
    private static final int MAX_MESSAGE_LENGTH = 1024;
    private static final int MAX_ICON_URL_LENGTH = 512;
    private static final int MAX_TIMESTAMP_LENGTH = 32;

    private final List<PlayTimeNetwork.BroadcastHistoryEntry> entries;

    public AdminBroadcastHistoryOpenPacket(List<PlayTimeNetwork.BroadcastHistoryEntry> entries) {
        this.entries = entries;
    }

    public static void encode(AdminBroadcastHistoryOpenPacket packet, class_2540 buffer) {
        // The count comes first so decode knows how many five-field records follow; an empty list
        // writes only the count 0.
        buffer.method_10804(packet.entries.size());
        for (PlayTimeNetwork.BroadcastHistoryEntry entry : packet.entries) {
            buffer.method_10788(entry.title(), MAX_TITLE_LENGTH);
            buffer.method_10788(entry.message(), MAX_MESSAGE_LENGTH);
            buffer.method_10788(entry.iconUrl(), MAX_ICON_URL_LENGTH);
            buffer.method_10804(entry.durationSeconds());
            buffer.method_10788(entry.timestamp(), MAX_TIMESTAMP_LENGTH);
        }
    }

    public static AdminBroadcastHistoryOpenPacket decode(class_2540 buffer) {
        // The count read here drives the loop; a count of 0 yields an empty history.
        int size = buffer.method_10816();
        List<PlayTimeNetwork.BroadcastHistoryEntry> entries = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            entries.add(new PlayTimeNetwork.BroadcastHistoryEntry(
                    buffer.method_10800(MAX_TITLE_LENGTH),
                    buffer.method_10800(MAX_MESSAGE_LENGTH),
                    buffer.method_10800(MAX_ICON_URL_LENGTH),
                    buffer.method_10816(),
                    buffer.method_10800(MAX_TIMESTAMP_LENGTH)
            ));
        }
        return new AdminBroadcastHistoryOpenPacket(entries);
    }

    public static void handle(AdminBroadcastHistoryOpenPacket packet, CustomPayloadEvent.Context context) {
        // The nested supplier keeps the screen class referenced only on the client dist, and
        // enqueueWork moves the opening off the network thread onto the main thread.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> AdminBroadcastHistoryScreen.open(packet.entries)));
        context.setPacketHandled(true);
    }
}
