/*
 * Keeps small client-side histories in a properties file under the config folder: a list of Twitch
 * channel names, and a list of direct media URLs kept separately per server or for singleplayer.
 * Every public method that reads or changes the data first calls load, which reads the file at
 * most once into the shared static Properties; every change rewrites the whole file through save.
 * Lists are stored newest first as comma-separated values and are deduplicated on read while
 * keeping their order.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.ModMain;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import net.minecraft.class_310;
import net.minecraft.class_642;

public class TwooMultiplayerStyleConfig {

	private static final String FILE_NAME = "twoutils-client.properties";
	private static final String KEY_TWITCH_CHANNEL_HISTORY = "twoo_twitch_channel_history";
	private static final String KEY_MEDIA_HISTORY_PREFIX = "twoo_media_history_";
	/**
	 * Cap on stored media URLs per key; the Twitch list uses a fixed cap of 12 instead.
	 */
	private static final int MAX_MEDIA_HISTORY = 48;

	/**
	 * Set on the first load attempt even if the file is missing or unreadable, so reading is never
	 * retried and the properties stay empty in that case.
	 */
	private static boolean loaded;
	private static Properties properties = new Properties();

	private TwooMultiplayerStyleConfig() {
	}

	public static List<String> getTwitchChannelHistory() {
		load();
		String raw = properties.getProperty(KEY_TWITCH_CHANNEL_HISTORY, "");
		Set<String> channels = new LinkedHashSet<>();
		// Stored values pass through the same normalization on read, and blank results are
		// dropped.
		for (String item : raw.split(",")) {
			String normalized = normalizeTwitchChannel(item);
			if (!normalized.isBlank()) {
				channels.add(normalized);
			}
		}
		return new ArrayList<>(channels);
	}

	public static void addTwitchChannel(String channel) {
		String normalized = normalizeTwitchChannel(channel);
		if (normalized.isBlank()) {
			return;
		}

		load();
		List<String> channels = getTwitchChannelHistory();
		// An existing channel is moved to the front rather than duplicated; the list is then
		// trimmed from the end down to 12 entries.
		channels.removeIf(item -> item.equalsIgnoreCase(normalized));
		channels.add(0, normalized);
		while (channels.size() > 12) {
			channels.remove(channels.size() - 1);
		}
		properties.setProperty(KEY_TWITCH_CHANNEL_HISTORY, String.join(",", channels));
		save();
	}

	public static List<String> getMediaHistory() {
		load();
		String raw = properties.getProperty(mediaHistoryKey(), "");
		Set<String> urls = new LinkedHashSet<>();
		for (String encoded : raw.split(",")) {
			String url = decodeValue(encoded);
			// Entries that fail to decode become empty strings and go through the same
			// isDirectMediaUrl filter as every other entry.
			if (TwooChatOverlay.isDirectMediaUrl(url)) {
				urls.add(url);
			}
		}
		return new ArrayList<>(urls);
	}

	public static void addMediaHistory(String mediaUrl) {
		if (!TwooChatOverlay.isDirectMediaUrl(mediaUrl)) {
			return;
		}

		load();
		// Validation ran on the raw string but the trimmed form is stored, so duplicates are
		// compared after trimming.
		String trimmed = mediaUrl.trim();
		List<String> urls = getMediaHistory();
		urls.removeIf(item -> item.equals(trimmed));
		urls.add(0, trimmed);
		while (urls.size() > MAX_MEDIA_HISTORY) {
			urls.remove(urls.size() - 1);
		}
		properties.setProperty(mediaHistoryKey(), encodeList(urls));
		save();
	}

	public static void clearMediaHistory() {
		load();
		// Removes only the current server's key; other servers' histories stay in the file.
		properties.remove(mediaHistoryKey());
		save();
	}

	private static void load() {
		if (loaded) {
			return;
		}
		loaded = true;

		Path configPath = getConfigPath();
		if (!Files.isRegularFile(configPath)) {
			return;
		}

		try (InputStream input = Files.newInputStream(configPath)) {
			properties.load(input);
		} catch (IOException exception) {
			ModMain.LOGGER.warn("Could not load TwooUtils client config.", exception);
		}
	}

	private static void save() {
		Path configPath = getConfigPath();
		try {
			// Creates the config folder if needed; I/O failures are only logged, so the in-memory
			// values keep the change either way.
			Files.createDirectories(configPath.getParent());
			try (OutputStream output = Files.newOutputStream(configPath)) {
				properties.store(output, "TwooUtils client settings");
			}
		} catch (IOException exception) {
			ModMain.LOGGER.warn("Could not save TwooUtils client config.", exception);
		}
	}

	private static Path getConfigPath() {
		return class_310.method_1551().field_1697.toPath().resolve("config").resolve(FILE_NAME);
	}

	private static String normalizeTwitchChannel(String channel) {
		if (channel == null) {
			return "";
		}

		String value = channel.trim().toLowerCase(Locale.ROOT);
		if (value.startsWith("https://www.twitch.tv/")) {
			value = value.substring("https://www.twitch.tv/".length());
		} else if (value.startsWith("http://www.twitch.tv/")) {
			value = value.substring("http://www.twitch.tv/".length());
		} else if (value.startsWith("twitch.tv/")) {
			value = value.substring("twitch.tv/".length());
		}

		int slash = value.indexOf('/');
		if (slash >= 0) {
			value = value.substring(0, slash);
		}
		return value.replaceAll("[^a-z0-9_]", "");
	}

	private static String mediaHistoryKey() {
		// One key per server: a SHA-1 hex of the entry's field_3761 when it is not blank,
		// otherwise of field_3752. Without a current server, a shared singleplayer key is used.
		class_642 serverData = class_310.method_1551().method_1558();
		if (serverData != null) {
			return KEY_MEDIA_HISTORY_PREFIX + serverHash(serverData);
		}
		return KEY_MEDIA_HISTORY_PREFIX + "singleplayer";
	}

	private static String encodeList(List<String> values) {
		List<String> encoded = new ArrayList<>();
		for (String value : values) {
			// URL-safe Base64 has no comma in its alphabet, so commas inside URLs cannot break the
			// comma-separated list.
			encoded.add(Base64.getUrlEncoder().withoutPadding().encodeToString(value.getBytes(StandardCharsets.UTF_8)));
		}
		return String.join(",", encoded);
	}

	private static String decodeValue(String value) {
		if (value == null || value.isBlank()) {
			return "";
		}
		try {
			return new String(Base64.getUrlDecoder().decode(value.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException exception) {
			return "";
		}
	}

	private static String serverHash(class_642 serverData) {
		String value = serverData == null
			? ""
			: serverData.field_3761 != null && !serverData.field_3761.isBlank()
				? serverData.field_3761
				: serverData.field_3752;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] hash = digest.digest(value.getBytes(StandardCharsets.UTF_8));
			StringBuilder builder = new StringBuilder(hash.length * 2);
			for (byte item : hash) {
				// Each byte becomes two lowercase hex digits, giving 40 characters for the 20-byte
				// SHA-1 digest.
				builder.append(String.format("%02x", item));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException exception) {
			// Falls back to the string's hashCode in hex, which yields different keys from the
			// SHA-1 form.
			return Integer.toHexString(value.hashCode());
		}
	}
}
