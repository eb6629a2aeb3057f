/*
 * Keeps text entries in the overworld's saved data as a list, inserting new ones at the front,
 * capping it at 50 and shortening each with trim. get returns the stored instance, building it
 * with the constructor or load; method_75 writes the entries back under "History" as string tags.
 */
package com.lanlevan.twooutils.voting;

import com.lanlevan.twooutils.util.TwooSavedDataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Results of closed votes, newest first. The limits match what AdminVoteOpenPacket carries: 50
 * lines of 180 characters.
 */
public class VoteData extends class_18 {
	private static final String DATA_NAME = "twoutilsmod_votes";
	private static final class_18.class_8645<VoteData> TYPE = TwooSavedDataType.create(DATA_NAME, VoteData::new, VoteData::load);
	private static final int MAX_HISTORY = 50;
	private static final int MAX_HISTORY_LENGTH = 180;

	private final List<String> history = new ArrayList<>();

	public static VoteData get(MinecraftServer server) {
		return server.method_30002().method_17983().method_17924(TYPE, DATA_NAME);
	}

	public static VoteData load(class_2487 tag, class_7225.class_7874 provider) {
		VoteData data = new VoteData();
		// Type 8 asks for a list of string tags; a missing key gives an empty list, so a fresh tag
		// loads with no history.
		class_2499 entries = tag.method_10554("History", 8);
		// Limits are applied again on load, so a saved list longer than 50 or with longer lines
		// still fits.
		for (int i = 0; i < entries.size() && i < MAX_HISTORY; i++) {
			data.history.add(trim(entries.method_10608(i)));
		}
		return data;
	}

	@Override
	public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
		class_2499 values = new class_2499();
		for (String entry : history) {
			values.add(class_2519.method_23256(entry));
		}
		tag.method_10566("History", values);
		return tag;
	}

	public void addHistory(String entry) {
		// A null entry is stored as an empty string.
		history.add(0, trim(entry == null ? "" : entry));
		// Removes from the tail, so with 50 entries a new one pushes out the oldest.
		while (history.size() > MAX_HISTORY) {
			history.remove(history.size() - 1);
		}
		// Flags the data for saving after every addition.
		method_80();
	}

	public List<String> getHistory() {
		// A read-only view of the live list, so later addHistory calls show through it.
		return Collections.unmodifiableList(history);
	}

	/**
	 * Over-long text keeps its first 177 chars plus "...", so it always fits the packet.
	 */
	private static String trim(String value) {
		if (value.length() <= MAX_HISTORY_LENGTH) {
			return value;
		}
		return value.substring(0, MAX_HISTORY_LENGTH - 3) + "...";
	}
}
