/*
 * Client-to-server report on one audio request: its id, a progress value, a ready flag and a
 * status text. handle runs on the server's main thread and passes the report, together with the
 * sending player, to EventAudioManager.handleClientProgress.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.eventaudio.EventAudioManager;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class EventAudioProgressPacket {
    /**
     * The same 96-character cap is used when writing and when reading the status.
     */
    private static final int MAX_STATUS_LENGTH = 96;

    private final int requestId;
    private final int progress;
    private final boolean ready;
    private final String status;

    public EventAudioProgressPacket(int requestId, int progress, boolean ready, String status) {
        this.requestId = requestId;
        this.progress = progress;
        this.ready = ready;
        // A null status is stored as an empty string, so encode always has a value to write.
        this.status = status == null ? "" : status;
    }

    public static void encode(EventAudioProgressPacket message, class_2540 buffer) {
        buffer.method_10804(message.requestId);
        buffer.method_10804(message.progress);
        buffer.method_52964(message.ready);
        buffer.method_10788(message.status, MAX_STATUS_LENGTH);
    }

    public static EventAudioProgressPacket decode(class_2540 buffer) {
        return new EventAudioProgressPacket(buffer.method_10816(), buffer.method_10816(), buffer.readBoolean(), buffer.method_10800(MAX_STATUS_LENGTH));
    }

    public static void handle(EventAudioProgressPacket message, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            class_3222 player = context.getSender();
            // A report is dropped when the context has no sending player, so the manager is always
            // given a player.
            if (player != null) {
                EventAudioManager.handleClientProgress(player, message.requestId, message.progress, message.ready, message.status);
            }
        });
        context.setPacketHandled(true);
    }
}
