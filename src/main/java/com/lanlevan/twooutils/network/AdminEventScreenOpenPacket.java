/*
 * Carries the event screen's admin settings and a per-player list of UUID, name and bypass flag,
 * and opens AdminEventScreenScreen with them on the client. The settings are the active flag, the
 * logo and background URLs, the target player count, the sound and animation flags, and a message.
 * Null strings become empty and the player list is copied immutably. The list travels as a count
 * plus entries, bounded to 500 on both the write and the read side.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.AdminEventScreenScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class AdminEventScreenOpenPacket {

    private static final int MAX_URL_LENGTH = 2048;
    private static final int MAX_MESSAGE_LENGTH = 128;
    private static final int MAX_NAME_LENGTH = 64;
    /**
     * This bound is shared by encode and decode, so a list of 600 entries reaches the screen as
     * its first 500.
     */
    private static final int MAX_PLAYERS = 500;

    private final boolean active;
    private final String eventLogoUrl;
    private final int targetPlayers;
    private final String backgroundUrl;
    private final boolean soundEnabled;
    private final boolean animationEnabled;
    private final String message;
    private final List<PlayTimeNetwork.EventScreenPlayerEntry> players;

    public AdminEventScreenOpenPacket(boolean active,
                                      String eventLogoUrl,
                                      int targetPlayers,
                                      String backgroundUrl,
                                      boolean soundEnabled,
                                      boolean animationEnabled,
                                      String message,
                                      List<PlayTimeNetwork.EventScreenPlayerEntry> players) {
        this.active = active;
        this.eventLogoUrl = eventLogoUrl == null ? "" : eventLogoUrl;
        this.targetPlayers = targetPlayers;
        this.backgroundUrl = backgroundUrl == null ? "" : backgroundUrl;
        this.soundEnabled = soundEnabled;
        this.animationEnabled = animationEnabled;
        this.message = message == null ? "" : message;
        // List.copyOf throws NullPointerException on a null list or a null entry.
        this.players = List.copyOf(players);
    }

    public static void encode(AdminEventScreenOpenPacket packet, class_2540 buffer) {
        buffer.method_52964(packet.active);
        buffer.method_10788(packet.eventLogoUrl, MAX_URL_LENGTH);
        buffer.method_10804(packet.targetPlayers);
        buffer.method_10788(packet.backgroundUrl, MAX_URL_LENGTH);
        buffer.method_52964(packet.soundEnabled);
        buffer.method_52964(packet.animationEnabled);
        buffer.method_10788(packet.message, MAX_MESSAGE_LENGTH);
        // Computed once and used for both the written count and the loop, so the two always agree.
        int playerCount = Math.min(packet.players.size(), MAX_PLAYERS);
        buffer.method_10804(playerCount);
        for (int i = 0; i < playerCount; i++) {
            PlayTimeNetwork.EventScreenPlayerEntry entry = packet.players.get(i);
            // Each entry is written as UUID, name (64), bypassed flag, and decode reads the same
            // three in this order.
            buffer.method_10797(entry.playerId());
            buffer.method_10788(entry.name(), MAX_NAME_LENGTH);
            buffer.method_52964(entry.bypassed());
        }
    }

    public static AdminEventScreenOpenPacket decode(class_2540 buffer) {
        boolean active = buffer.readBoolean();
        String eventLogoUrl = buffer.method_10800(MAX_URL_LENGTH);
        int targetPlayers = buffer.method_10816();
        String backgroundUrl = buffer.method_10800(MAX_URL_LENGTH);
        boolean soundEnabled = buffer.readBoolean();
        boolean animationEnabled = buffer.readBoolean();
        String message = buffer.method_10800(MAX_MESSAGE_LENGTH);
        // The count is clamped to 0..500, so a read value of 700 loops 500 times and a negative
        // one loops zero times.
        int playerCount = Math.max(0, Math.min(buffer.method_10816(), MAX_PLAYERS));
        List<PlayTimeNetwork.EventScreenPlayerEntry> players = new ArrayList<>();
        for (int i = 0; i < playerCount; i++) {
            // The UUID is read into a local first, and the name and flag are then read left to
            // right as constructor arguments, keeping encode's order.
            UUID playerId = buffer.method_10790();
            players.add(new PlayTimeNetwork.EventScreenPlayerEntry(
                    playerId,
                    buffer.method_10800(MAX_NAME_LENGTH),
                    buffer.readBoolean()
            ));
        }
        // Building through the constructor again copies the decoded list immutably on this side
        // too.
        return new AdminEventScreenOpenPacket(active, eventLogoUrl, targetPlayers, backgroundUrl, soundEnabled, animationEnabled, message, players);
    }

    public static void handle(AdminEventScreenOpenPacket packet, CustomPayloadEvent.Context context) {
        // The nested supplier runs only on the client dist, on the thread enqueueWork schedules.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                AdminEventScreenScreen.open(
                        packet.active,
                        packet.eventLogoUrl,
                        packet.targetPlayers,
                        packet.backgroundUrl,
                        packet.soundEnabled,
                        packet.animationEnabled,
                        packet.message,
                        packet.players
                )
        ));
        context.setPacketHandled(true);
    }
}
