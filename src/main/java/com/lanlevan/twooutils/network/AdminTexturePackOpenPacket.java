/*
 * Carries the state of three texture pack slots, the selected slot, the online player count and a
 * message to the client, where they open the texture pack screen. The constructor normalizes its
 * inputs: the list always holds three entries, the slot lies in 0 to 2 and the count is not
 * negative. decode feeds its values back through that constructor, so these rules hold on the
 * receiving side too. Each slot is written and read by PackState itself, and because the number of
 * slots is fixed at three, no slot count goes on the wire.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.AdminTexturePackScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public class AdminTexturePackOpenPacket {
    private static final int MAX_URL_LENGTH = 2048;
    /**
     * Forty characters matches the length of the hex hash that verified() checks for.
     */
    private static final int MAX_HASH_LENGTH = 40;
    private static final int MAX_ACTOR_LENGTH = 64;
    private static final int MAX_MESSAGE_LENGTH = 160;

    private final List<PackState> packs;
    private final int selectedSlot;
    private final int onlinePlayers;
    private final String message;

    public AdminTexturePackOpenPacket(List<PackState> packs, int selectedSlot, int onlinePlayers, String message) {
        // Always three slots; missing or null entries become empty states.
        List<PackState> normalized = new ArrayList<>(3);
        for (int index = 0; index < 3; index++) {
            normalized.add(packs != null && index < packs.size() && packs.get(index) != null
                    ? packs.get(index)
                    : PackState.empty());
        }
        this.packs = List.copyOf(normalized);
        // The slot is clamped: -1 becomes 0 and 5 becomes 2.
        this.selectedSlot = Math.max(0, Math.min(2, selectedSlot));
        this.onlinePlayers = Math.max(0, onlinePlayers);
        this.message = message == null ? "" : message;
    }

    public static void encode(AdminTexturePackOpenPacket packet, class_2540 buf) {
        buf.method_10804(packet.selectedSlot);
        buf.method_10804(packet.onlinePlayers);
        // This always writes three states, because the constructor normalized the list to three.
        for (PackState state : packet.packs) {
            state.encode(buf);
        }
        buf.method_10788(packet.message, MAX_MESSAGE_LENGTH);
    }

    public static AdminTexturePackOpenPacket decode(class_2540 buf) {
        int selected = buf.method_10816();
        int onlinePlayers = buf.method_10816();
        List<PackState> packs = new ArrayList<>(3);
        // Three states are read unconditionally, so encode and decode must keep the same fixed
        // slot count.
        for (int index = 0; index < 3; index++) {
            packs.add(PackState.decode(buf));
        }
        return new AdminTexturePackOpenPacket(packs, selected, onlinePlayers, buf.method_10800(MAX_MESSAGE_LENGTH));
    }

    public static void handle(AdminTexturePackOpenPacket packet, CustomPayloadEvent.Context ctx) {
        // The screen takes onlinePlayers before selectedSlot, the reverse of the wire order.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> AdminTexturePackScreen.open(
                        packet.packs, packet.onlinePlayers, packet.selectedSlot, packet.message)));
        ctx.setPacketHandled(true);
    }

    /**
     * Holds one slot's switches, its URL and hash, its size, and the counts, names and times of
     * the last download and apply. The compact constructor turns null strings into empty strings
     * and raises negative sizes, counts and timestamps to zero.
     */
    public record PackState(
            boolean enabled,
            boolean autoDownload,
            boolean autoApply,
            String url,
            String sha1,
            long sizeBytes,
            int lastDownloadedPlayers,
            int lastAppliedPlayers,
            String verifiedBy,
            long verifiedAtMillis,
            String appliedBy,
            long appliedAtMillis) {
        public PackState {
            url = url == null ? "" : url;
            sha1 = sha1 == null ? "" : sha1;
            // For example, a size of -5 is stored as 0.
            sizeBytes = Math.max(0L, sizeBytes);
            lastDownloadedPlayers = Math.max(0, lastDownloadedPlayers);
            lastAppliedPlayers = Math.max(0, lastAppliedPlayers);
            verifiedBy = verifiedBy == null ? "" : verifiedBy;
            verifiedAtMillis = Math.max(0L, verifiedAtMillis);
            appliedBy = appliedBy == null ? "" : appliedBy;
            appliedAtMillis = Math.max(0L, appliedAtMillis);
        }

        public boolean verified() {
            // True only when the URL is not blank and sha1 is exactly 40 hex digits in either
            // case. A 39-digit or 41-digit hash fails.
            return !this.url.isBlank() && this.sha1.matches("(?i)[0-9a-f]{40}");
        }

        /**
         * The field order here must match the constructor argument order in decode, because
         * nothing on the wire marks where each value starts.
         */
        private void encode(class_2540 buf) {
            buf.method_52964(this.enabled);
            buf.method_52964(this.autoDownload);
            buf.method_52964(this.autoApply);
            buf.method_10788(this.url, MAX_URL_LENGTH);
            buf.method_10788(this.sha1, MAX_HASH_LENGTH);
            buf.method_10791(this.sizeBytes);
            buf.method_10804(this.lastDownloadedPlayers);
            buf.method_10804(this.lastAppliedPlayers);
            buf.method_10788(this.verifiedBy, MAX_ACTOR_LENGTH);
            buf.method_10791(this.verifiedAtMillis);
            buf.method_10788(this.appliedBy, MAX_ACTOR_LENGTH);
            buf.method_10791(this.appliedAtMillis);
        }

        /**
         * The values pass through the compact constructor, so the null and negative clamping also
         * applies to received data.
         */
        private static PackState decode(class_2540 buf) {
            return new PackState(
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.method_10800(MAX_URL_LENGTH),
                    buf.method_10800(MAX_HASH_LENGTH),
                    buf.method_10792(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10800(MAX_ACTOR_LENGTH),
                    buf.method_10792(),
                    buf.method_10800(MAX_ACTOR_LENGTH),
                    buf.method_10792());
        }

        /**
         * An all-off state with empty strings and zero values, used to fill missing or null slots.
         */
        private static PackState empty() {
            return new PackState(false, false, false, "", "", 0L, 0, 0, "", 0L, "", 0L);
        }
    }
}
