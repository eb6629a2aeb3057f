package com.lanlevan.twooutils.theme;

import com.lanlevan.twooutils.util.TwooSavedDataType;

import java.util.Locale;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Connection branding of the server: theme id 0..3, logo and background URLs, accent colour and
 * whether joining asks for confirmation. Every value is cleaned on load and on update.
 */
public class ServerThemeData extends class_18 {
    private static final String DATA_NAME = "twoutilsmod_server_theme";
    private static final class_18.class_8645<ServerThemeData> TYPE = TwooSavedDataType.create(DATA_NAME, ServerThemeData::new, ServerThemeData::load);
    private static final int MAX_URL_LENGTH = 2048;

    private int themeId;
    private String logoUrl = "";
    private String backgroundUrl = "";
    private String accentHex = defaultAccent(0);
    private boolean joinConfirmationEnabled = true;

    public static ServerThemeData get(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(TYPE, DATA_NAME);
    }

    public static ServerThemeData load(class_2487 tag, class_7225.class_7874 provider) {
        ServerThemeData data = new ServerThemeData();
        data.themeId = sanitizeThemeId(tag.method_10550("ThemeId"));
        data.logoUrl = sanitizeUrl(tag.method_10558("LogoUrl"));
        data.backgroundUrl = sanitizeUrl(tag.method_10558("BackgroundUrl"));
        data.accentHex = sanitizeHex(tag.method_10558("AccentHex"), defaultAccent(data.themeId));
        // A missing key reads as true, matching the field default.
        data.joinConfirmationEnabled = !tag.method_10545("JoinConfirmationEnabled") || tag.method_10577("JoinConfirmationEnabled");
        return data;
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        tag.method_10569("ThemeId", this.themeId);
        tag.method_10582("LogoUrl", this.logoUrl);
        tag.method_10582("BackgroundUrl", this.backgroundUrl);
        tag.method_10582("AccentHex", this.accentHex);
        tag.method_10556("JoinConfirmationEnabled", this.joinConfirmationEnabled);
        return tag;
    }

    public void update(int themeId, String logoUrl, String backgroundUrl, String accentHex, boolean joinConfirmationEnabled) {
        this.themeId = sanitizeThemeId(themeId);
        this.logoUrl = sanitizeUrl(logoUrl);
        this.backgroundUrl = sanitizeUrl(backgroundUrl);
        // An invalid accent falls back to the default of the theme actually stored.
        this.accentHex = sanitizeHex(accentHex, defaultAccent(this.themeId));
        this.joinConfirmationEnabled = joinConfirmationEnabled;
        method_80();
    }

    public int getThemeId() {
        return themeId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public String getAccentHex() {
        return accentHex;
    }

    public boolean isJoinConfirmationEnabled() {
        return joinConfirmationEnabled;
    }

    /**
     * The id is clamped first, so 7 gives the accent of theme 3. Theme 0 is the "#52D5FF" the
     * editor falls back to.
     */
    public static String defaultAccent(int themeId) {
        return switch (sanitizeThemeId(themeId)) {
            case 1 -> "#B34CFF";
            case 2 -> "#FF5C65";
            case 3 -> "#4CFFC0";
            default -> "#52D5FF";
        };
    }

    private static int sanitizeThemeId(int value) {
        return Math.max(0, Math.min(3, value));
    }

    /**
     * Only http and https URLs are kept, trimmed and cut to 2048 characters; anything else
     * becomes "".
     */
    private static String sanitizeUrl(String value) {
        String trimmed = value == null ? "" : value.trim();
        if (!trimmed.startsWith("https://") && !trimmed.startsWith("http://")) {
            return "";
        }
        return trimmed.length() > MAX_URL_LENGTH ? trimmed.substring(0, MAX_URL_LENGTH) : trimmed;
    }

    /**
     * Accepts six hex digits with an optional leading '#', so " 52d5ff " becomes "#52D5FF".
     * Anything else returns the fallback.
     */
    private static String sanitizeHex(String value, String fallback) {
        String trimmed = value == null ? "" : value.trim();
        if (!trimmed.matches("#?[0-9A-Fa-f]{6}")) {
            return fallback;
        }
        return (trimmed.startsWith("#") ? trimmed : "#" + trimmed).toUpperCase(Locale.ROOT);
    }
}
