/*
 * Carries the active profile name, a list of profiles with their active flags, and a message to
 * the client, where they open the profiles screen. The constructor turns null strings into empty
 * strings and copies the list into an unmodifiable one. encode writes the active name, a count,
 * the name and flag of each profile, and finally the message. decode mirrors that order and builds
 * the packet through the same constructor.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.AdminProfilesScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class AdminProfilesOpenPacket {
    private static final int MAX_NAME_LENGTH = 32;
    private static final int MAX_MESSAGE_LENGTH = 128;
    private static final int MAX_PROFILES = 24;

    private final String activeProfile;
    private final List<PlayTimeNetwork.ServerProfileEntry> profiles;
    private final String message;

    public AdminProfilesOpenPacket(String activeProfile, List<PlayTimeNetwork.ServerProfileEntry> profiles, String message) {
        this.activeProfile = activeProfile == null ? "" : activeProfile;
        // List.copyOf rejects null elements, so a profile list that contains a null entry throws
        // here.
        this.profiles = List.copyOf(profiles == null ? List.of() : profiles);
        this.message = message == null ? "" : message;
    }

    public static void encode(AdminProfilesOpenPacket packet, class_2540 buf) {
        buf.method_10788(packet.activeProfile, MAX_NAME_LENGTH);
        // Only the first MAX_PROFILES entries are sent.
        buf.method_10804(Math.min(packet.profiles.size(), MAX_PROFILES));
        // The loop bound matches the count written above. For example, 30 profiles write a count
        // of 24 and only indices 0 to 23, which keeps decode in step with the message that
        // follows.
        for (int index = 0; index < packet.profiles.size() && index < MAX_PROFILES; index++) {
            PlayTimeNetwork.ServerProfileEntry profile = packet.profiles.get(index);
            buf.method_10788(profile.name(), MAX_NAME_LENGTH);
            buf.method_52964(profile.active());
        }
        buf.method_10788(packet.message, MAX_MESSAGE_LENGTH);
    }

    public static AdminProfilesOpenPacket decode(class_2540 buf) {
        String active = buf.method_10800(MAX_NAME_LENGTH);
        int count = buf.method_10816();
        List<PlayTimeNetwork.ServerProfileEntry> profiles = new ArrayList<>();
        // Reads as many name and flag pairs as the count says, in the same order encode wrote
        // them.
        for (int index = 0; index < count; index++) {
            profiles.add(new PlayTimeNetwork.ServerProfileEntry(buf.method_10800(MAX_NAME_LENGTH), buf.readBoolean()));
        }
        return new AdminProfilesOpenPacket(active, profiles, buf.method_10800(MAX_MESSAGE_LENGTH));
    }

    public static void handle(AdminProfilesOpenPacket packet, CustomPayloadEvent.Context ctx) {
        // The screen opens only on the client, after the work is queued onto the main thread.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> AdminProfilesScreen.open(packet.activeProfile, packet.profiles, packet.message)));
        ctx.setPacketHandled(true);
    }
}
