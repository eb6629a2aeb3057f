/*
 * Sends an admin event-audio command for the sending player: an action code, a name, a URL and a
 * volume. The handler forwards these to EventAudioManager.handleAdminAction and ignores the packet
 * when there is no sender.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.eventaudio.EventAudioManager;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class AdminEventAudioActionPacket {

    /**
     * Action codes 0 to 5 are written as the first field, and the receiving handler gets the raw
     * int, so both ends must agree on these numbers.
     */
    public static final int SAVE_AUDIO = 0;
    public static final int PRELOAD_GLOBAL = 1;
    public static final int PLAY = 2;
    public static final int PAUSE = 3;
    public static final int VOLUME = 4;
    public static final int RESUME = 5;

    private static final int MAX_NAME_LENGTH = 64;
    private static final int MAX_URL_LENGTH = 2048;

    private final int action;
    private final String name;
    private final String url;
    private final int volume;

    public AdminEventAudioActionPacket(int action, String name, String url, int volume) {
        this.action = action;
        // Actions that need no name or URL can pass null, which becomes an empty string so encode
        // always has a string to write.
        this.name = name == null ? "" : name;
        this.url = url == null ? "" : url;
        // Volume is passed through without clamping.
        this.volume = volume;
    }

    public static void encode(AdminEventAudioActionPacket packet, class_2540 buffer) {
        buffer.method_10804(packet.action);
        buffer.method_10788(packet.name, MAX_NAME_LENGTH);
        buffer.method_10788(packet.url, MAX_URL_LENGTH);
        buffer.method_10804(packet.volume);
    }

    public static AdminEventAudioActionPacket decode(class_2540 buffer) {
        return new AdminEventAudioActionPacket(
                buffer.method_10816(),
                buffer.method_10800(MAX_NAME_LENGTH),
                buffer.method_10800(MAX_URL_LENGTH),
                buffer.method_10816()
        );
    }

    public static void handle(AdminEventAudioActionPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            class_3222 player = context.getSender();
            // Packets with no sending player are dropped without any reply.
            if (player != null) {
                EventAudioManager.handleAdminAction(player, packet.action, packet.name, packet.url, packet.volume);
            }
        });
        context.setPacketHandled(true);
    }
}
