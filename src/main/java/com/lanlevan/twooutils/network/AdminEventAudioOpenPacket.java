/*
 * Carries the admin event-audio panel state to the client and opens AdminEventAudioScreen with it.
 * The state is the current track name and URL, volume, the playing, preloading and ready flags, a
 * message, saved presets and a per-player load status list. The constructor turns null strings
 * into empty ones and copies both lists immutably. Each list travels as a count followed by that
 * many entries, and encode caps presets at 40 and players at 120.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.AdminEventAudioScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class AdminEventAudioOpenPacket {

    private static final int MAX_NAME_LENGTH = 64;
    private static final int MAX_URL_LENGTH = 2048;
    private static final int MAX_STATUS_LENGTH = 96;
    private static final int MAX_MESSAGE_LENGTH = 128;
    /**
     * Entries beyond these caps are left out of the packet rather than rejected.
     */
    private static final int MAX_PRESETS = 40;
    private static final int MAX_PLAYERS = 120;

    private final String currentName;
    private final String currentUrl;
    private final int volume;
    private final boolean playing;
    private final boolean preloading;
    private final boolean readyToPlay;
    private final String message;
    private final List<PlayTimeNetwork.EventAudioPresetEntry> presets;
    private final List<PlayTimeNetwork.EventAudioPlayerStatus> players;

    public AdminEventAudioOpenPacket(String currentName,
                                     String currentUrl,
                                     int volume,
                                     boolean playing,
                                     boolean preloading,
                                     boolean readyToPlay,
                                     String message,
                                     List<PlayTimeNetwork.EventAudioPresetEntry> presets,
                                     List<PlayTimeNetwork.EventAudioPlayerStatus> players) {
        this.currentName = currentName == null ? "" : currentName;
        this.currentUrl = currentUrl == null ? "" : currentUrl;
        this.volume = volume;
        this.playing = playing;
        this.preloading = preloading;
        this.readyToPlay = readyToPlay;
        this.message = message == null ? "" : message;
        // List.copyOf throws NullPointerException on a null list or a null element, so both lists
        // must be non-null.
        this.presets = List.copyOf(presets);
        this.players = List.copyOf(players);
    }

    public static void encode(AdminEventAudioOpenPacket packet, class_2540 buffer) {
        buffer.method_10788(packet.currentName, MAX_NAME_LENGTH);
        buffer.method_10788(packet.currentUrl, MAX_URL_LENGTH);
        buffer.method_10804(packet.volume);
        buffer.method_52964(packet.playing);
        buffer.method_52964(packet.preloading);
        buffer.method_52964(packet.readyToPlay);
        buffer.method_10788(packet.message, MAX_MESSAGE_LENGTH);

        // The written count uses the same bound as the loop, so count and entries agree; for
        // example, 50 presets write a count of 40 and the first 40 entries, dropping the last 10.
        buffer.method_10804(Math.min(packet.presets.size(), MAX_PRESETS));
        for (int i = 0; i < packet.presets.size() && i < MAX_PRESETS; i++) {
            PlayTimeNetwork.EventAudioPresetEntry preset = packet.presets.get(i);
            buffer.method_10788(preset.name(), MAX_NAME_LENGTH);
            buffer.method_10788(preset.url(), MAX_URL_LENGTH);
        }

        // Players are capped the same way: 150 players send a count of 120 and only the first 120
        // statuses, in list order.
        buffer.method_10804(Math.min(packet.players.size(), MAX_PLAYERS));
        for (int i = 0; i < packet.players.size() && i < MAX_PLAYERS; i++) {
            PlayTimeNetwork.EventAudioPlayerStatus player = packet.players.get(i);
            // Each player is written as UUID, name (64), progress, ready flag, status (96), and
            // decode reads these five in the same order.
            buffer.method_10797(player.playerId());
            buffer.method_10788(player.name(), MAX_NAME_LENGTH);
            buffer.method_10804(player.progress());
            buffer.method_52964(player.ready());
            buffer.method_10788(player.status(), MAX_STATUS_LENGTH);
        }
    }

    public static AdminEventAudioOpenPacket decode(class_2540 buffer) {
        String currentName = buffer.method_10800(MAX_NAME_LENGTH);
        String currentUrl = buffer.method_10800(MAX_URL_LENGTH);
        int volume = buffer.method_10816();
        boolean playing = buffer.readBoolean();
        boolean preloading = buffer.readBoolean();
        boolean readyToPlay = buffer.readBoolean();
        String message = buffer.method_10800(MAX_MESSAGE_LENGTH);

        // The count read here drives the loop directly, and the caps from encode are not applied
        // again.
        int presetCount = buffer.method_10816();
        List<PlayTimeNetwork.EventAudioPresetEntry> presets = new ArrayList<>();
        for (int i = 0; i < presetCount; i++) {
            // Name is read before URL because Java evaluates constructor arguments left to right,
            // which matches the write order.
            presets.add(new PlayTimeNetwork.EventAudioPresetEntry(
                    buffer.method_10800(MAX_NAME_LENGTH),
                    buffer.method_10800(MAX_URL_LENGTH)
            ));
        }

        int playerCount = buffer.method_10816();
        List<PlayTimeNetwork.EventAudioPlayerStatus> players = new ArrayList<>();
        for (int i = 0; i < playerCount; i++) {
            UUID playerId = buffer.method_10790();
            String name = buffer.method_10800(MAX_NAME_LENGTH);
            int progress = buffer.method_10816();
            boolean ready = buffer.readBoolean();
            String status = buffer.method_10800(MAX_STATUS_LENGTH);
            players.add(new PlayTimeNetwork.EventAudioPlayerStatus(playerId, name, progress, ready, status));
        }

        return new AdminEventAudioOpenPacket(currentName, currentUrl, volume, playing, preloading, readyToPlay, message, presets, players);
    }

    public static void handle(AdminEventAudioOpenPacket packet, CustomPayloadEvent.Context context) {
        // Runs only on the client dist, on the thread enqueueWork schedules.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                AdminEventAudioScreen.open(
                        packet.currentName,
                        packet.currentUrl,
                        packet.volume,
                        packet.playing,
                        packet.preloading,
                        packet.readyToPlay,
                        packet.message,
                        packet.presets,
                        packet.players
                )
        ));
        context.setPacketHandled(true);
    }
}
