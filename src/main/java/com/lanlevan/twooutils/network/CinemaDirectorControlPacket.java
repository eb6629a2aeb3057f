/*
 * Sends one director command from a client to the server: an action code, a segment length, a
 * selected index, a cut flag and text of up to 48 characters. On receipt, handle first asks
 * LicenseManager to refresh the module policy. It passes the fields to
 * CinematicDirectorManager.handleCinemaAction only after that refresh confirms success. If the
 * refresh fails or is not confirmed, the player gets a translated message instead. encode and
 * decode share one fixed field order.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.cinematic.CinematicDirectorManager;
import com.lanlevan.twooutils.license.LicenseManager;

import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class CinemaDirectorControlPacket {
    /**
     * These action codes travel as plain numbers in the action field, so the sender and the
     * receiver must agree on every value.
     */
    public static final int REQUEST_OPEN = 0;
    public static final int START_FREE_MODE = 1;
    public static final int STOP_FREE_MODE = 2;
    public static final int ADD_CURRENT = 3;
    public static final int REMOVE_LAST = 4;
    public static final int CLEAR = 5;
    public static final int PLAY = 6;
    public static final int STOP_PLAYBACK = 7;
    public static final int SAVE_DURATION = 8;
    public static final int UPDATE_KEYFRAME = 9;
    public static final int SELECT_PROFILE = 10;
    public static final int NEW_PROFILE = 11;
    public static final int RENAME_PROFILE = 12;
    public static final int DELETE_PROFILE = 13;
    public static final int UPDATE_KEYFRAME_HEIGHT = 14;
    private static final int MAX_TEXT_LENGTH = 48;

    private final int action;
    private final int segmentSeconds;
    private final int selectedIndex;
    private final boolean cut;
    private final String text;

    /**
     * Short form for actions that need only a code and a segment length. The remaining fields
     * default to index 0, no cut and empty text.
     */
    public CinemaDirectorControlPacket(int action, int segmentSeconds) {
        this(action, segmentSeconds, 0, false, "");
    }

    public CinemaDirectorControlPacket(int action, int segmentSeconds, int selectedIndex, boolean cut, String text) {
        this.action = action;
        this.segmentSeconds = segmentSeconds;
        this.selectedIndex = selectedIndex;
        this.cut = cut;
        // Null text becomes "" so encode can always write it.
        this.text = text == null ? "" : text;
    }

    /**
     * The order must mirror decode: action, segmentSeconds, selectedIndex, the cut flag, then the
     * text capped at MAX_TEXT_LENGTH.
     */
    public static void encode(CinemaDirectorControlPacket packet, class_2540 buffer) {
        buffer.method_10804(packet.action);
        buffer.method_10804(packet.segmentSeconds);
        buffer.method_10804(packet.selectedIndex);
        buffer.method_52964(packet.cut);
        buffer.method_10788(packet.text, MAX_TEXT_LENGTH);
    }

    public static CinemaDirectorControlPacket decode(class_2540 buffer) {
        return new CinemaDirectorControlPacket(buffer.method_10816(), buffer.method_10816(),
                buffer.method_10816(), buffer.readBoolean(), buffer.method_10800(MAX_TEXT_LENGTH));
    }

    public static void handle(CinemaDirectorControlPacket packet, CustomPayloadEvent.Context context) {
        context.enqueueWork(() -> {
            class_3222 player = context.getSender();
            // With no sending player there is no one to act for, so the queued work ends without
            // doing anything.
            if (player == null) {
                return;
            }
            // The action only runs once the module policy has been confirmed as up to date
            LicenseManager
                    .refreshModulePolicyNow(player.method_37908().method_8503())
                    .whenComplete((updated, error) -> player.method_37908().method_8503().execute(() -> {
                        // The result is handled inside execute(...) rather than directly in
                        // whenComplete. Only Boolean.TRUE counts as success, so an error, a null
                        // result or false all stop the action here.
                        if (error != null || !Boolean.TRUE.equals(updated)) {
                            // The player gets the message for this translation key, and the action
                            // is dropped, not retried.
                            player.method_43496(class_2561.method_43471("twooutils.admin.policy.connection_required"));
                            return;
                        }
                        CinematicDirectorManager.handleCinemaAction(player, packet.action, packet.segmentSeconds,
                                packet.selectedIndex, packet.cut, packet.text);
                    }));
        });
        // Handled is set immediately, before the policy refresh or the action has finished.
        context.setPacketHandled(true);
    }
}
