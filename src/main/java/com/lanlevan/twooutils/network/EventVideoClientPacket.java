/*
 * Server-to-client video command that carries an action code, a request id, a name, a video URL,
 * an audio URL, a start delay and a download-notice flag. decode mirrors the encode order, and
 * handle forwards all seven values to EventVideoClientManager.handle on the client's main thread.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.EventVideoClientManager;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class EventVideoClientPacket {
    /**
     * These codes are separate from the audio packet's codes. STOP is 2 here but 5 in
     * EventAudioClientPacket, so the same number means different actions in the two packets.
     */
    public static final int PRELOAD = 0;
    public static final int PLAY = 1;
    public static final int STOP = 2;
    public static final int CONFIG = 3;
    private static final int MAX_NAME_LENGTH = 64;
    private static final int MAX_URL_LENGTH = 2048;

    private final int action;
    private final int requestId;
    private final String name;
    private final String url;
    private final String audioUrl;
    /**
     * The delay is written as a plain int, so a negative value is sent unchanged.
     */
    private final int startDelayMillis;
    private final boolean showDownloadNotice;

    public EventVideoClientPacket(int action, int requestId, String name, String url, String audioUrl,
                                  int startDelayMillis, boolean showDownloadNotice) {
        this.action = action;
        this.requestId = requestId;
        // Nulls become empty strings, so all three text fields can always be written.
        this.name = name == null ? "" : name;
        this.url = url == null ? "" : url;
        this.audioUrl = audioUrl == null ? "" : audioUrl;
        this.startDelayMillis = startDelayMillis;
        this.showDownloadNotice = showDownloadNotice;
    }

    public static void encode(EventVideoClientPacket message, class_2540 buffer) {
        buffer.method_10804(message.action);
        buffer.method_10804(message.requestId);
        buffer.method_10788(message.name, MAX_NAME_LENGTH);
        buffer.method_10788(message.url, MAX_URL_LENGTH);
        buffer.method_10788(message.audioUrl, MAX_URL_LENGTH);
        buffer.method_10804(message.startDelayMillis);
        // The flag is written last, and decode reads it last with readBoolean.
        buffer.method_52964(message.showDownloadNotice);
    }

    public static EventVideoClientPacket decode(class_2540 buffer) {
        // Reads happen left to right across the argument list, in the order the fields were
        // written.
        return new EventVideoClientPacket(buffer.method_10816(), buffer.method_10816(),
                buffer.method_10800(MAX_NAME_LENGTH), buffer.method_10800(MAX_URL_LENGTH),
                buffer.method_10800(MAX_URL_LENGTH), buffer.method_10816(), buffer.readBoolean());
    }

    public static void handle(EventVideoClientPacket message, CustomPayloadEvent.Context context) {
        // Runs only on the client distribution. The nested supplier keeps the client manager class
        // from being loaded on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> EventVideoClientManager.handle(
                message.action, message.requestId, message.name, message.url, message.audioUrl, message.startDelayMillis,
                message.showDownloadNotice)));
        context.setPacketHandled(true);
    }
}
