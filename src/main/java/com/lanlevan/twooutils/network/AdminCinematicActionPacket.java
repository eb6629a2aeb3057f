/*
 * Sends one cinematic-editor command from an admin client to the server, chosen by the integer
 * codes below. It also carries a segment length in seconds, a selected index, a cut flag and a
 * short text. The handler passes all five values unchanged to
 * CinematicDirectorManager.handleAdminAction for the sending player.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.cinematic.CinematicDirectorManager;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class AdminCinematicActionPacket {
    /**
     * The codes travel as integers, so client and server must use the same numbering.
     */
    public static final int ADD_CURRENT = 0;
    public static final int REMOVE_LAST = 1;
    public static final int CLEAR = 2;
    public static final int PLAY = 3;
    public static final int STOP = 4;
    public static final int SAVE_DURATION = 5;
    public static final int START_FREE_MODE = 6;
    public static final int UPDATE_KEYFRAME = 7;
    public static final int SELECT_PROFILE = 8;
    public static final int NEW_PROFILE = 9;
    public static final int RENAME_PROFILE = 10;
    public static final int DELETE_PROFILE = 11;
    public static final int OPEN_BYPASS = 12;
    public static final int TOGGLE_BYPASS = 13;
    public static final int OPEN_EDITOR = 14;
    private static final int MAX_TEXT_LENGTH = 48;

    private final int action;
    private final int segmentSeconds;
    private final int selectedIndex;
    private final boolean cut;
    private final String text;

    /**
     * This short form fills in index 0, cut false and an empty text.
     */
    public AdminCinematicActionPacket(int action, int segmentSeconds) {
        this(action, segmentSeconds, 0, false, "");
    }

    public AdminCinematicActionPacket(int action, int segmentSeconds, int selectedIndex, boolean cut, String text) {
        this.action = action;
        this.segmentSeconds = segmentSeconds;
        this.selectedIndex = selectedIndex;
        this.cut = cut;
        // Null text becomes empty so encode always writes a string, passed with MAX_TEXT_LENGTH on
        // both sides.
        this.text = text == null ? "" : text;
    }

    public static void encode(AdminCinematicActionPacket packet, class_2540 buffer) {
        buffer.method_10804(packet.action);
        buffer.method_10804(packet.segmentSeconds);
        buffer.method_10804(packet.selectedIndex);
        buffer.method_52964(packet.cut);
        buffer.method_10788(packet.text, MAX_TEXT_LENGTH);
    }

    public static AdminCinematicActionPacket decode(class_2540 buffer) {
        // Java evaluates arguments left to right, so the three integers, the flag and the text are
        // read in the order encode wrote them.
        return new AdminCinematicActionPacket(buffer.method_10816(), buffer.method_10816(), buffer.method_10816(),
                buffer.readBoolean(), buffer.method_10800(MAX_TEXT_LENGTH));
    }

    public static void handle(AdminCinematicActionPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            class_3222 sender = context.getSender();
            if (sender != null) {
                CinematicDirectorManager.handleAdminAction(sender, packet.action, packet.segmentSeconds, packet.selectedIndex, packet.cut, packet.text);
            }
        });
        context.setPacketHandled(true);
    }
}
