package com.lanlevan.twooutils.license;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Per-module rules of a remote policy, shared by the server and the client screens, so it uses no
 * Minecraft classes. The encoded form lists every known module as "id=enabled,stage,visible",
 * joined by ';', e.g. "timer=1,stable,1;players=0,beta,1". The twenty modules take about 420
 * characters, well inside the 4096 that AdminPanelOpenPacket allows.
 */
public final class ModulePolicy {
    /**
     * The modules the admin panel shows, in its order. Only these ids survive decoding, so the
     * encoded form never grows past the packet limit.
     */
    public static final List<String> MODULE_IDS = List.of("timer", "players", "broadcast", "welcome", "chat",
            "history", "broadcast_history", "event_screen", "event_audio", "event_video", "cinematic_director",
            "votes", "profiles", "themes", "series_mode", "texturepack", "skybox_3d", "aurora", "live_camera",
            "anti_pvp");
    private static final List<String> STAGES = List.of("stable", "new", "beta", "alpha", "exclusive");

    private ModulePolicy() {
    }

    public record Rule(String id, boolean enabled, String stage, boolean visible) {
    }

    /**
     * Every module disabled, visible and stable: nothing is enabled that a remote policy did not
     * name.
     */
    public static String defaultEncoded() {
        return encode(Map.of());
    }

    /**
     * Unknown ids and entries without '=' are dropped, and a later entry for the same id wins. A
     * missing enabled flag reads as disabled and a missing visible flag as visible.
     */
    public static Map<String, Rule> decode(String encoded) {
        Map<String, Rule> rules = new LinkedHashMap<>();
        if (encoded == null) {
            return rules;
        }
        for (String entry : encoded.split(";")) {
            int separator = entry.indexOf('=');
            String id = separator < 0 ? "" : entry.substring(0, separator).trim();
            if (!isKnown(id)) {
                continue;
            }
            String[] parts = entry.substring(separator + 1).split(",", -1);
            rules.put(id, new Rule(id, flag(parts, 0, false), normalizeStage(parts.length > 1 ? parts[1] : ""),
                    flag(parts, 2, true)));
        }
        return rules;
    }

    /**
     * Writes all known modules in their fixed order, with the default rule for any the map lacks,
     * so equal policies always encode to the same text.
     */
    public static String encode(Map<String, Rule> rules) {
        List<String> entries = new ArrayList<>();
        for (String id : MODULE_IDS) {
            Rule rule = rules == null ? null : rules.get(id);
            if (rule == null) {
                rule = defaultRule(id);
            }
            entries.add(id + "=" + (rule.enabled() ? "1" : "0") + "," + normalizeStage(rule.stage()) + ","
                    + (rule.visible() ? "1" : "0"));
        }
        return String.join(";", entries);
    }

    public static boolean isKnown(String id) {
        return id != null && MODULE_IDS.contains(id);
    }

    /**
     * An unknown id gets a disabled, hidden rule; a known id missing from the policy gets the
     * default rule.
     */
    public static Rule rule(String encodedPolicy, String id) {
        if (!isKnown(id)) {
            return new Rule(id, false, "stable", false);
        }
        Rule rule = decode(encodedPolicy).get(id);
        return rule == null ? defaultRule(id) : rule;
    }

    /**
     * Panel action numbers (AdminPanelManager.handleAction) to the module that gates them. The timer
     * controls, presets and HUD options (0-5, 10-19, 23, 37) belong to "timer"; -1 is the
     * broadcast card, which opens its editor on the client. Anything else is not gated.
     */
    public static String moduleForAction(int action) {
        return switch (action) {
            case 0, 1, 2, 3, 4, 5, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 23, 37 -> "timer";
            case -1 -> "broadcast";
            case 6 -> "players";
            case 7 -> "welcome";
            case 8 -> "history";
            case 21 -> "broadcast_history";
            case 22 -> "chat";
            case 24 -> "event_screen";
            case 25 -> "event_audio";
            case 26 -> "votes";
            case 27 -> "profiles";
            case 28 -> "event_video";
            case 29 -> "texturepack";
            case 30 -> "cinematic_director";
            case 31 -> "series_mode";
            case 32 -> "themes";
            case 33 -> "skybox_3d";
            case 34 -> "live_camera";
            case 35 -> "aurora";
            case 36 -> "anti_pvp";
            default -> "";
        };
    }

    /**
     * Trimmed and lower-cased; anything but stable, new, beta, alpha or exclusive becomes "stable".
     */
    public static String normalizeStage(String stage) {
        String value = stage == null ? "" : stage.trim().toLowerCase(Locale.ROOT);
        return STAGES.contains(value) ? value : "stable";
    }

    private static Rule defaultRule(String id) {
        return new Rule(id, false, "stable", true);
    }

    private static boolean flag(String[] parts, int index, boolean fallback) {
        if (parts.length <= index || parts[index].isBlank()) {
            return fallback;
        }
        String value = parts[index].trim();
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
