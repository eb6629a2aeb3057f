/*
 * Server-to-client audio command that carries an action code, a request id, a name, a URL and a
 * volume. decode reads these fields in the order encode writes them. handle passes them unchanged
 * to EventAudioClientManager on the client's main thread.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.EventAudioClientManager;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class EventAudioClientPacket {
    /**
     * The action codes go over the wire as plain ints, so renumbering them changes what clients
     * already built expect. Nothing here checks that a received action is one of these codes.
     */
    public static final int PRELOAD = 0;
    public static final int PLAY = 1;
    public static final int PAUSE = 2;
    public static final int SET_VOLUME = 3;
    public static final int RESUME = 4;
    public static final int STOP = 5;
    public static final int PRELOAD_CINEMATIC_SILENT = 6;
    private static final int MAX_NAME_LENGTH = 64;
    private static final int MAX_URL_LENGTH = 2048;

    private final int action;
    private final int requestId;
    private final String name;
    private final String url;
    private final int volume;

    public EventAudioClientPacket(int action, int requestId, String name, String url, int volume) {
        this.action = action;
        this.requestId = requestId;
        // Null text becomes an empty string, so encode always has a string to write.
        this.name = name == null ? "" : name;
        this.url = url == null ? "" : url;
        this.volume = volume;
    }

    public static void encode(EventAudioClientPacket message, class_2540 buffer) {
        buffer.method_10804(message.action);
        buffer.method_10804(message.requestId);
        buffer.method_10788(message.name, MAX_NAME_LENGTH);
        buffer.method_10788(message.url, MAX_URL_LENGTH);
        // The volume is sent as given, with no range check in this class.
        buffer.method_10804(message.volume);
    }

    public static EventAudioClientPacket decode(class_2540 buffer) {
        return new EventAudioClientPacket(buffer.method_10816(), buffer.method_10816(), buffer.method_10800(MAX_NAME_LENGTH), buffer.method_10800(MAX_URL_LENGTH), buffer.method_10816());
    }

    public static void handle(EventAudioClientPacket message, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> EventAudioClientManager.handle(message.action, message.requestId, message.name, message.url, message.volume)));
        context.setPacketHandled(true);
    }
}
