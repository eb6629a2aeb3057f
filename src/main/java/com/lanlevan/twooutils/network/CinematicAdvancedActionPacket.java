/*
 * Carries one advanced director action from a client to the server. It holds an action code plus
 * many parameters: index, track, type, timing, cut, camera angles, a value, a name and a text
 * payload. Only the fields relevant to the chosen action need meaningful values, and the static
 * factories fill the rest with defaults. handle forwards every field unchanged, with the sending
 * player, to CinematicDirectorManager.handleAdvancedAction through the work queue. encode and
 * decode share one fixed field order.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.cinematic.CinematicDirectorManager;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class CinematicAdvancedActionPacket {
    /**
     * These codes are written as the first field in plain numeric form, so the sender and the
     * receiver must agree on every value.
     */
    public static final int UPDATE_KEYFRAME = 0;
    public static final int ADD_CUE = 1;
    public static final int UPDATE_CUE = 2;
    public static final int REMOVE_CUE = 3;
    public static final int START_RECORDING = 4;
    public static final int STOP_RECORDING = 5;
    public static final int EXPORT_PROFILE = 6;
    public static final int IMPORT_PROFILE = 7;
    public static final int SET_LETTERBOX = 8;

    /**
     * These caps apply at both the write and the read, so both sides must use these same
     * constants.
     */
    private static final int MAX_NAME_LENGTH = 64;
    private static final int MAX_PAYLOAD_LENGTH = 512;

    private final int action;
    private final boolean ingame;
    private final int index;
    private final int track;
    private final int type;
    private final int atTick;
    private final int durationSeconds;
    private final boolean cut;
    private final float fov;
    private final float roll;
    private final float yaw;
    private final float pitch;
    private final float value;
    private final String name;
    private final String payload;

    public CinematicAdvancedActionPacket(int action, boolean ingame, int index, int track, int type,
                                         int atTick, int durationSeconds, boolean cut, float fov,
                                         float roll, float yaw, float pitch, float value,
                                         String name, String payload) {
        this.action = action;
        this.ingame = ingame;
        this.index = index;
        this.track = track;
        this.type = type;
        this.atTick = atTick;
        this.durationSeconds = durationSeconds;
        this.cut = cut;
        this.fov = fov;
        this.roll = roll;
        this.yaw = yaw;
        this.pitch = pitch;
        this.value = value;
        // Null strings become "" so encode always has a value to write.
        this.name = name == null ? "" : name;
        this.payload = payload == null ? "" : payload;
    }

    /**
     * For actions that need only a name: ingame is false, durationSeconds defaults to 4, cut is
     * false, and every other number is zero.
     */
    public static CinematicAdvancedActionPacket simple(int action, String name) {
        return new CinematicAdvancedActionPacket(action, false, 0, 0, 0, 0, 4, false,
                0.0F, 0.0F, 0.0F, 0.0F, 0.0F, name, "");
    }

    /**
     * Same defaults as simple, but with ingame set to true.
     */
    public static CinematicAdvancedActionPacket simpleIngame(int action, String name) {
        return new CinematicAdvancedActionPacket(action, true, 0, 0, 0, 0, 4, false,
                0.0F, 0.0F, 0.0F, 0.0F, 0.0F, name, "");
    }

    /**
     * The enabled flag travels in the cut field, and profileName travels in name; the other
     * numbers keep the same defaults as simple.
     */
    public static CinematicAdvancedActionPacket letterbox(boolean ingame, int index, String profileName, boolean enabled) {
        return new CinematicAdvancedActionPacket(SET_LETTERBOX, ingame, index, 0, 0, 0, 4, enabled,
                0.0F, 0.0F, 0.0F, 0.0F, 0.0F, profileName, "");
    }

    /**
     * The order is action, ingame, index, track, type, atTick, durationSeconds, cut, fov, roll,
     * yaw, pitch, value, name, payload. decode reads the same sequence, so the two must change
     * together.
     */
    public static void encode(CinematicAdvancedActionPacket packet, class_2540 buffer) {
        buffer.method_10804(packet.action);
        buffer.method_52964(packet.ingame);
        buffer.method_10804(packet.index);
        buffer.method_10804(packet.track);
        buffer.method_10804(packet.type);
        buffer.method_10804(packet.atTick);
        buffer.method_10804(packet.durationSeconds);
        buffer.method_52964(packet.cut);
        buffer.method_52941(packet.fov);
        buffer.method_52941(packet.roll);
        buffer.method_52941(packet.yaw);
        buffer.method_52941(packet.pitch);
        buffer.method_52941(packet.value);
        buffer.method_10788(packet.name, MAX_NAME_LENGTH);
        buffer.method_10788(packet.payload, MAX_PAYLOAD_LENGTH);
    }

    /**
     * Java evaluates constructor arguments left to right, which makes this single expression read
     * the fields in wire order.
     */
    public static CinematicAdvancedActionPacket decode(class_2540 buffer) {
        return new CinematicAdvancedActionPacket(buffer.method_10816(), buffer.readBoolean(),
                buffer.method_10816(), buffer.method_10816(), buffer.method_10816(),
                buffer.method_10816(), buffer.method_10816(), buffer.readBoolean(),
                buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(),
                buffer.readFloat(), buffer.method_10800(MAX_NAME_LENGTH),
                buffer.method_10800(MAX_PAYLOAD_LENGTH));
    }

    public static void handle(CinematicAdvancedActionPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            class_3222 player = context.getSender();
            // Packets without a sending player are ignored.
            if (player != null) {
                CinematicDirectorManager.handleAdvancedAction(player, packet.action, packet.ingame,
                        packet.index, packet.track, packet.type, packet.atTick, packet.durationSeconds,
                        packet.cut, packet.fov, packet.roll, packet.yaw, packet.pitch,
                        packet.value, packet.name, packet.payload);
            }
        });
        // Marked handled immediately; the action itself runs later, in the queued work.
        context.setPacketHandled(true);
    }
}
