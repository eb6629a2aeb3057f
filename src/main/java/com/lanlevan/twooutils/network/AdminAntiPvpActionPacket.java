/*
 * Carries one admin anti-PvP command from a client to the handler. An action code, a target UUID
 * and a group name are written and read in that order. AntiPvpManager.handleAdminAction then
 * interprets them on the work queue for the sending player. Packets with no sender are ignored.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.antipvp.AntiPvpManager;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraftforge.event.network.CustomPayloadEvent;

public final class AdminAntiPvpActionPacket {

	/**
	 * Action codes travel as a varint; AntiPvpManager decides what they mean, and values outside 0
	 * to 6 are not rejected here.
	 */
	public static final int TOGGLE_ENABLED = 0;
	public static final int TOGGLE_MODE = 1;
	public static final int TOGGLE_BYPASS = 2;
	public static final int CYCLE_GROUP = 3;
	public static final int CREATE_GROUP = 4;
	public static final int DELETE_GROUP = 5;
	public static final int REFRESH = 6;

	private static final int MAX_GROUP_NAME = 24;

	private final int action;
	private final UUID targetId;
	private final String groupName;

	public AdminAntiPvpActionPacket(int action, UUID targetId, String groupName) {
		this.action = action;
		// Nulls are replaced in the constructor, so encode never has to write a null target or
		// name.
		this.targetId = targetId == null ? new UUID(0L, 0L) : targetId;
		this.groupName = groupName == null ? "" : groupName;
	}

	public static void encode(AdminAntiPvpActionPacket packet, class_2540 buffer) {
		buffer.method_10804(packet.action);
		buffer.method_10797(packet.targetId);
		// Encode and decode both cap the name at MAX_GROUP_NAME, so the limit must stay the same
		// on both sides.
		buffer.method_10788(packet.groupName, MAX_GROUP_NAME);
	}

	public static AdminAntiPvpActionPacket decode(class_2540 buffer) {
		return new AdminAntiPvpActionPacket(buffer.method_10816(), buffer.method_10790(), buffer.method_10800(MAX_GROUP_NAME));
	}

	public static void handle(AdminAntiPvpActionPacket packet, CustomPayloadEvent.Context context) {
		// The manager call is queued rather than made directly, and setPacketHandled is set
		// immediately, before the queued work runs.
		context.enqueueWork(() -> {
			class_3222 sender = context.getSender();
			if (sender != null) {
				AntiPvpManager.handleAdminAction(sender, packet.action, packet.targetId, packet.groupName);
			}
		});
		context.setPacketHandled(true);
	}
}
