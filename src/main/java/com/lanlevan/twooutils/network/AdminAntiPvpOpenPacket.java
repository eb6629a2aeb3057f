/*
 * Ships a snapshot of the anti-PvP state to a client and opens AdminAntiPvpScreen with it. encode
 * writes two flags, a count-prefixed player list, a count-prefixed group list and a message.
 * decode reads the same fields in the same order, so a change to one method must be mirrored in
 * the other. handle builds the screen on the work queue, and only when running on the client dist.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.client.AdminAntiPvpScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public final class AdminAntiPvpOpenPacket {

	/**
	 * Per-packet caps: longer lists are cut off at these counts, and the string maximums bound
	 * names, group names and the message on both sides.
	 */
	private static final int MAX_PLAYERS = 2000;
	private static final int MAX_GROUPS = 200;
	private static final int MAX_NAME = 64;
	private static final int MAX_GROUP_NAME = 24;
	private static final int MAX_MESSAGE = 180;

	private final boolean enabled;
	private final boolean groupMode;
	private final List<PlayTimeNetwork.AntiPvpPlayerEntry> players;
	private final List<PlayTimeNetwork.AntiPvpGroupEntry> groups;
	private final String message;

	public AdminAntiPvpOpenPacket(boolean enabled, boolean groupMode,
			List<PlayTimeNetwork.AntiPvpPlayerEntry> players,
			List<PlayTimeNetwork.AntiPvpGroupEntry> groups, String message) {
		this.enabled = enabled;
		this.groupMode = groupMode;
		// List.copyOf snapshots the caller's lists, so later changes to them do not reach the
		// packet; a null list or a null element throws here.
		this.players = List.copyOf(players);
		this.groups = List.copyOf(groups);
		this.message = message == null ? "" : message;
	}

	public static void encode(AdminAntiPvpOpenPacket packet, class_2540 buffer) {
		buffer.method_52964(packet.enabled);
		buffer.method_52964(packet.groupMode);

		// Only the first MAX_PLAYERS entries are sent, and the written count matches them: 2500
		// players gives a count of 2000 and entries 0 to 1999.
		int playerCount = Math.min(MAX_PLAYERS, packet.players.size());
		buffer.method_10804(playerCount);
		for (int i = 0; i < playerCount; i++) {
			PlayTimeNetwork.AntiPvpPlayerEntry entry = packet.players.get(i);
			buffer.method_10797(entry.playerId());
			buffer.method_10788(entry.name(), MAX_NAME);
			buffer.method_52964(entry.online());
			buffer.method_52964(entry.bypassed());
			buffer.method_10788(entry.group(), MAX_GROUP_NAME);
		}

		int groupCount = Math.min(MAX_GROUPS, packet.groups.size());
		buffer.method_10804(groupCount);
		for (int i = 0; i < groupCount; i++) {
			PlayTimeNetwork.AntiPvpGroupEntry entry = packet.groups.get(i);
			buffer.method_10788(entry.name(), MAX_GROUP_NAME);
			buffer.method_10804(entry.members());
		}

		buffer.method_10788(packet.message, MAX_MESSAGE);
	}

	public static AdminAntiPvpOpenPacket decode(class_2540 buffer) {
		boolean enabled = buffer.readBoolean();
		boolean groupMode = buffer.readBoolean();

		// The count is clamped to 0..MAX_PLAYERS before it sizes the list, so a negative varint
		// reads no entries and a huge one reads at most 2000.
		int playerCount = Math.max(0, Math.min(MAX_PLAYERS, buffer.method_10816()));
		List<PlayTimeNetwork.AntiPvpPlayerEntry> players = new ArrayList<>(playerCount);
		for (int i = 0; i < playerCount; i++) {
			players.add(new PlayTimeNetwork.AntiPvpPlayerEntry(
					buffer.method_10790(),
					buffer.method_10800(MAX_NAME),
					buffer.readBoolean(),
					buffer.readBoolean(),
					buffer.method_10800(MAX_GROUP_NAME)
			));
		}

		int groupCount = Math.max(0, Math.min(MAX_GROUPS, buffer.method_10816()));
		List<PlayTimeNetwork.AntiPvpGroupEntry> groups = new ArrayList<>(groupCount);
		for (int i = 0; i < groupCount; i++) {
			// Name first, then member count, matching the order encode wrote them.
			groups.add(new PlayTimeNetwork.AntiPvpGroupEntry(buffer.method_10800(MAX_GROUP_NAME), buffer.method_10816()));
		}

		return new AdminAntiPvpOpenPacket(enabled, groupMode, players, groups, buffer.method_10800(MAX_MESSAGE));
	}

	public static void handle(AdminAntiPvpOpenPacket packet, CustomPayloadEvent.Context context) {
		// The nested suppliers keep AdminAntiPvpScreen from being touched unless the code runs on
		// the client dist.
		context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
				AdminAntiPvpScreen.open(packet.enabled, packet.groupMode, packet.players, packet.groups, packet.message)
		));
		context.setPacketHandled(true);
	}
}
