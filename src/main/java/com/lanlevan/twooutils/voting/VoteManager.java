/*
 * Runs one server-wide poll at a time: an admin opens an editor and launches a vote with a
 * question, two to four options and a timer, or closes it early, while any player may cast or
 * change a ballot. All state sits in static fields, so every method reads and changes the same
 * activeVote. Forge events drive the rest: login pushes the current poll, each post tick counts
 * down and closes an expired vote, and server stopping clears everything. Results reach clients
 * through PlayTimeNetwork packets, and finished votes go into VoteData history.
 */
package com.lanlevan.twooutils.voting;

import com.lanlevan.twooutils.admin.AdminHistoryData;
import com.lanlevan.twooutils.license.LicenseManager;
import com.lanlevan.twooutils.network.PlayTimeNetwork;
import com.lanlevan.twooutils.util.ForgeEventCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "twoutilsmod")
public class VoteManager {
	private static final int MAX_OPTIONS = 4;
	private static final int MAX_QUESTION_LENGTH = 120;
	private static final int MAX_OPTION_LENGTH = 48;

	/**
	 * UUIDs of admins who opened the editor; each vote change refreshes their editors until the
	 * server stops.
	 */
	private static final Set<UUID> VIEWING_ADMINS = new HashSet<>();

	/**
	 * The single poll, or null when none is running; startVote replaces a running poll without
	 * writing history.
	 */
	private static ActiveVote activeVote;
	/**
	 * Pre-incremented per vote, so the first id is 1; onServerStopping does not reset it.
	 */
	private static int voteCounter;
	/**
	 * Post-tick countdown; a full player and admin sync happens once every 20 counted ticks.
	 */
	private static int ticksUntilSync = 20;

	private VoteManager() {}

	public static void openEditor(class_3222 admin, String message) {
		if (!hasAdminAccess(admin)) {
			return;
		}

		// Registering here is what lets later refreshOpenAdmins calls keep this admin's editor
		// current.
		VIEWING_ADMINS.add(admin.method_5667());
		sendAdminEditor(admin, message, false);
	}

	/**
	 * Input is cleaned before validation, so a question of only spaces counts as empty and
	 * repeated options count once; on failure the editor reopens with the error and nothing
	 * starts.
	 */
	public static void startVote(class_3222 admin, String question, List<String> rawOptions, int durationSeconds) {
		if (!hasAdminAccess(admin)) {
			return;
		}

		String cleanQuestion = sanitizeQuestion(question);
		List<String> options = sanitizeOptions(rawOptions);
		// Clamped to 10..300 seconds: 5 becomes 10, 600 becomes 300.
		int cleanDuration = Math.max(10, Math.min(300, durationSeconds));

		if (cleanQuestion.isBlank()) {
			openEditor(admin, "La pregunta no puede estar vacia.");
			return;
		}

		if (options.size() < 2) {
			openEditor(admin, "Pon minimo 2 opciones.");
			return;
		}

		// End time is absolute wall-clock millis: 60 s started at t ends at t + 60000.
		activeVote = new ActiveVote(
				++voteCounter,
				cleanQuestion,
				options,
				cleanDuration,
				System.currentTimeMillis() + cleanDuration * 1000L
		);

		AdminHistoryData.log(admin.method_37908().method_8503(), admin.method_7334().getName() + ": lanzo votacion: " + cleanQuestion);
		// Every online player gets the new poll, then every viewing admin's editor refreshes, not
		// only the caller's.
		syncVoteToAll(admin.method_37908().method_8503());
		refreshOpenAdmins(admin.method_37908().method_8503(), "Votacion lanzada.");
	}

	public static void handleControl(class_3222 admin, int actionId) {
		if (!hasAdminAccess(admin)) {
			return;
		}

		// Action 0 closes the running vote
		if (actionId == 0) {
			// History is saved on a manual close; with no running vote closeVote only refreshes
			// admins, yet the log line below is still written.
			closeVote(admin.method_37908().method_8503(), "Votacion cerrada manualmente.", true);
			AdminHistoryData.log(admin.method_37908().method_8503(), admin.method_7334().getName() + ": cerro una votacion.");
			return;
		}

		// Any other id is answered by reopening the editor with an error.
		openEditor(admin, "Accion de votacion desconocida.");
	}

	/**
	 * No admin check here; any player may vote while the module is enabled.
	 */
	public static void castVote(class_3222 player, int voteId, int optionIndex) {
		MinecraftServer server = player.method_37908().method_8503();
		if (!LicenseManager.isModuleEnabled(server, "votes")) {
			return;
		}

		// The id must match the running poll, so a ballot for an older vote is dropped; the index
		// must lie in 0..options-1.
		if (activeVote == null || activeVote.id() != voteId || optionIndex < 0 || optionIndex >= activeVote.options().size()) {
			return;
		}

		// Keyed by UUID, so voting again overwrites the earlier choice and each player counts
		// once.
		activeVote.votes().put(player.method_5667(), optionIndex);
		// Only the voter gets an immediate sync with their choice; other players see new counts at
		// the next 20-tick sync.
		PlayTimeNetwork.sendVoteSync(
				player,
				true,
				activeVote.id(),
				activeVote.question(),
				activeVote.options(),
				getCounts(activeVote),
				getVotedCount(),
				server.method_3760().method_14574(),
				getRemainingSeconds(activeVote),
				optionIndex
		);
		refreshOpenAdmins(server, player.method_7334().getName() + " voto.");
	}

	@SubscribeEvent
	public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		// A joining player gets the running poll, or an inactive packet when none exists.
		if (event.getEntity() instanceof class_3222 player && LicenseManager.isModuleEnabled(player.method_37908().method_8503(), "votes")) {
			syncVoteTo(player);
		}
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (!ForgeEventCompat.isPostTick(event)) {
			return;
		}

		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server == null || activeVote == null) {
			return;
		}

		// Losing the module ends the vote with no history entry and an inactive sync to every
		// player.
		if (!LicenseManager.isModuleEnabled(server, "votes")) {
			activeVote = null;
			syncInactive(server);
			return;
		}

		// Expiry is checked before the sync countdown, so an ended vote closes, with history, on
		// the first tick its rounded-up remaining time is 0.
		if (getRemainingSeconds(activeVote) <= 0) {
			closeVote(server, "Votacion finalizada.", true);
			return;
		}

		ticksUntilSync--;
		if (ticksUntilSync <= 0) {
			ticksUntilSync = 20;
			syncVoteToAll(server);
			refreshOpenAdmins(server, "");
		}
	}

	@SubscribeEvent
	public static void onServerStopping(ServerStoppingEvent event) {
		// The statics outlive the server instance, so they are wiped here after players are told
		// the vote is inactive.
		if (activeVote != null) {
			syncInactive(event.getServer());
		}

		activeVote = null;
		ticksUntilSync = 20;
		VIEWING_ADMINS.clear();
	}

	private static void closeVote(MinecraftServer server, String message, boolean saveHistory) {
		// The local copy lets history be built from the closing vote; activeVote is cleared before
		// the admin refresh so editors show no running vote.
		ActiveVote vote = activeVote;
		if (vote == null) {
			refreshOpenAdmins(server, "No hay votacion activa.");
			return;
		}

		if (saveHistory) {
			VoteData.get(server).addHistory(buildHistoryEntry(vote));
		}

		activeVote = null;
		syncInactive(server);
		refreshOpenAdmins(server, message);
	}

	private static void syncVoteToAll(MinecraftServer server) {
		for (class_3222 player : server.method_3760().method_14571()) {
			syncVoteTo(player);
		}
	}

	private static void syncVoteTo(class_3222 player) {
		if (activeVote == null) {
			// Inactive packet: id 0, empty question and lists, and -1 as the player's choice.
			PlayTimeNetwork.sendVoteSync(player, false, 0, "", List.of(), List.of(), 0, player.method_37908().method_8503().method_3760().method_14574(), 0, -1);
			return;
		}

		// -1 means this player has not voted.
		int votedOption = activeVote.votes().getOrDefault(player.method_5667(), -1);
		PlayTimeNetwork.sendVoteSync(
				player,
				true,
				activeVote.id(),
				activeVote.question(),
				activeVote.options(),
				getCounts(activeVote),
				getVotedCount(),
				player.method_37908().method_8503().method_3760().method_14574(),
				getRemainingSeconds(activeVote),
				votedOption
		);
	}

	private static void syncInactive(MinecraftServer server) {
		for (class_3222 player : server.method_3760().method_14571()) {
			PlayTimeNetwork.sendVoteSync(player, false, 0, "", List.of(), List.of(), 0, server.method_3760().method_14574(), 0, -1);
		}
	}

	private static void refreshOpenAdmins(MinecraftServer server, String message) {
		for (class_3222 player : server.method_3760().method_14571()) {
			// Registered admins who are offline are skipped by the loop, and those failing
			// method_9259(2) are skipped here.
			if (VIEWING_ADMINS.contains(player.method_5667()) && player.method_5671().method_9259(2)) {
				sendAdminEditor(player, message, true);
			}
		}
	}

	private static void sendAdminEditor(class_3222 admin, String message, boolean refreshOnly) {
		// With no vote the editor gets the options Si and No with zero counts; history is sent on
		// every call.
		List<PlayTimeNetwork.VoteOptionResult> results = activeVote == null ? List.of() : getOptionResults(activeVote);
		PlayTimeNetwork.sendAdminVote(
				admin,
				activeVote != null,
				activeVote == null ? 0 : activeVote.id(),
				activeVote == null ? "" : activeVote.question(),
				activeVote == null ? List.of("Si", "No") : activeVote.options(),
				results,
				activeVote == null ? 0 : getVotedCount(),
				admin.method_37908().method_8503().method_3760().method_14574(),
				activeVote == null ? 0 : getRemainingSeconds(activeVote),
				message == null ? "" : message,
				VoteData.get(admin.method_37908().method_8503()).getHistory(),
				refreshOnly
		);
	}

	private static List<PlayTimeNetwork.VoteOptionResult> getOptionResults(ActiveVote vote) {
		List<Integer> counts = getCounts(vote);
		List<PlayTimeNetwork.VoteOptionResult> results = new ArrayList<>();
		for (int i = 0; i < vote.options().size(); i++) {
			results.add(new PlayTimeNetwork.VoteOptionResult(vote.options().get(i), counts.get(i)));
		}
		return results;
	}

	/**
	 * One zero per option, then each stored choice is tallied; out-of-range indexes are skipped.
	 * Options [A,B,C] with ballots 0,2,2 give [1,0,2].
	 */
	private static List<Integer> getCounts(ActiveVote vote) {
		List<Integer> counts = new ArrayList<>();
		for (int i = 0; i < vote.options().size(); i++) {
			counts.add(0);
		}

		for (int optionIndex : vote.votes().values()) {
			if (optionIndex >= 0 && optionIndex < counts.size()) {
				counts.set(optionIndex, counts.get(optionIndex) + 1);
			}
		}

		return counts;
	}

	private static int getVotedCount() {
		return activeVote == null ? 0 : activeVote.votes().size();
	}

	private static int getRemainingSeconds(ActiveVote vote) {
		// Clamped at 0 so an overdue vote reads 0. 1500 ms gives (1500+999)/1000 = 2, 1 ms gives
		// 1.
		long remainingMs = Math.max(0L, vote.endsAtMillis() - System.currentTimeMillis());
		// Round up to whole seconds
		return (int) ((remainingMs + 999L) / 1000L);
	}

	/**
	 * A new strict maximum clears tie and an equal count sets it: [3,3,5] picks option 2, [3,5,5]
	 * ties, and with no ballots all counts are 0 so it ties. The total comes from getVotedCount,
	 * which reads activeVote, so this must run before closeVote clears it.
	 */
	private static String buildHistoryEntry(ActiveVote vote) {
		List<Integer> counts = getCounts(vote);
		int bestIndex = 0;
		int bestCount = -1;
		boolean tie = false;

		for (int i = 0; i < counts.size(); i++) {
			int count = counts.get(i);
			if (count > bestCount) {
				bestIndex = i;
				bestCount = count;
				tie = false;
			} else if (count == bestCount) {
				tie = true;
			}
		}

		String winner = tie ? "Empate" : vote.options().get(bestIndex);
		return vote.question() + " | Ganador: " + winner + " | " + getVotedCount() + " votos";
	}

	/**
	 * Null gives an empty list. Each option is trimmed and cut to 48 characters, blanks and
	 * duplicates after cleaning are dropped, and the loop stops at four in input order: ["
	 * A","A","","B","C","D","E"] gives [A,B,C,D]. The result is unmodifiable.
	 */
	private static List<String> sanitizeOptions(List<String> rawOptions) {
		List<String> options = new ArrayList<>();
		if (rawOptions == null) {
			return List.of();
		}

		for (String rawOption : rawOptions) {
			String option = sanitizeOption(rawOption);
			if (!option.isBlank() && !options.contains(option)) {
				options.add(option);
			}

			if (options.size() >= MAX_OPTIONS) {
				break;
			}
		}

		return List.copyOf(options);
	}

	private static String sanitizeQuestion(String question) {
		String value = question == null ? "" : question.trim();
		// Trimming comes first, so outer spaces do not use up the 120-character limit.
		return value.length() > MAX_QUESTION_LENGTH ? value.substring(0, MAX_QUESTION_LENGTH) : value;
	}

	private static String sanitizeOption(String option) {
		String value = option == null ? "" : option.trim();
		return value.length() > MAX_OPTION_LENGTH ? value.substring(0, MAX_OPTION_LENGTH) : value;
	}

	/**
	 * Failing method_9259(2) sends the player a message; a missing module license returns false
	 * with no message from this method.
	 */
	private static boolean hasAdminAccess(class_3222 player) {
		if (!player.method_5671().method_9259(2)) {
			player.method_43496(class_2561.method_43470("No tienes permiso para usar el panel de TwooUtils."));
			return false;
		}

		return LicenseManager.hasModuleAccess(player, "votes");
	}

	/**
	 * The short constructor copies options and starts an empty mutable ballot map, so later
	 * changes to the caller's list cannot alter the poll.
	 */
	private record ActiveVote(int id, String question, List<String> options, int durationSeconds, long endsAtMillis, Map<UUID, Integer> votes) {
		ActiveVote(int id, String question, List<String> options, int durationSeconds, long endsAtMillis) {
			this(id, question, List.copyOf(options), durationSeconds, endsAtMillis, new HashMap<>());
		}
	}
}
