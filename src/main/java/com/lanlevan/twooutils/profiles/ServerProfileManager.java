/*
 * Runs the admin panel for server profiles, which are whole-server settings presets kept in
 * ServerProfileData. handleAction and openEditor both check the operator permission and the
 * "profiles" module licence before doing anything. A save builds one compound with one
 * sub-compound per module (Welcome, PlayTime, Chat, EventScreen, EventAudio, SeriesMode, Theme),
 * read from each module's saved data. An apply writes each sub-compound back into its module and
 * then resyncs the online players. Every action ends by reopening the editor with the profile list
 * and a Spanish status message.
 */
package com.lanlevan.twooutils.profiles;

import com.lanlevan.twooutils.admin.AdminHistoryData;
import com.lanlevan.twooutils.chat.ChatUtilsData;
import com.lanlevan.twooutils.eventaudio.EventAudioData;
import com.lanlevan.twooutils.eventscreen.EventScreenData;
import com.lanlevan.twooutils.eventscreen.EventScreenManager;
import com.lanlevan.twooutils.license.LicenseManager;
import com.lanlevan.twooutils.network.PlayTimeNetwork;
import com.lanlevan.twooutils.playtime.PlayTimeData;
import com.lanlevan.twooutils.playtime.PlayTimeManager;
import com.lanlevan.twooutils.series.SeriesModeData;
import com.lanlevan.twooutils.theme.ServerThemeData;
import com.lanlevan.twooutils.theme.ServerThemeManager;
import com.lanlevan.twooutils.welcome.WelcomeData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Static-only helper; the private constructor prevents instances.
 */
public class ServerProfileManager {
    private ServerProfileManager() {
    }

    /**
     * On first use, when no profiles are stored, the current settings are captured as
     * DEFAULT_PROFILE so the editor never opens on an empty list. A null message is sent as "".
     */
    public static void openEditor(class_3222 admin, String message) {
        if (!hasAdminAccess(admin)) {
            return;
        }

        ServerProfileData data = ServerProfileData.get(admin.method_37908().method_8503());
        if (data.isEmpty()) {
            data.saveProfile(ServerProfileData.DEFAULT_PROFILE, createSnapshot(admin.method_37908().method_8503()));
        }
        PlayTimeNetwork.sendAdminProfiles(admin, data.getActiveProfile(), getEntries(data), message == null ? "" : message);
    }

    /**
     * The name is sanitized once up front, so the save, apply and delete branches all compare the
     * same trimmed, length-limited form. Every branch assigns a message and falls through to
     * openEditor, failures included, so the panel always refreshes. openEditor repeats the access
     * check and may seed Default.
     */
    public static void handleAction(class_3222 admin, int action, String profileName) {
        if (!hasAdminAccess(admin)) {
            return;
        }

        ServerProfileData data = ServerProfileData.get(admin.method_37908().method_8503());
        String safeName = ServerProfileData.sanitizeName(profileName);
        String message;
        // 0 = save current settings, 1 = apply, 2 = delete
        switch (action) {
            // A blank name saves over DEFAULT_PROFILE instead of being rejected.
            case 0 -> {
                if (safeName.isBlank()) {
                    safeName = ServerProfileData.DEFAULT_PROFILE;
                }
                data.saveProfile(safeName, createSnapshot(admin.method_37908().method_8503()));
                message = "Perfil guardado: " + safeName + ".";
                AdminHistoryData.log(admin.method_37908().method_8503(), admin.method_7334().getName() + ": guardo perfil " + safeName + ".");
            }
            // Settings are applied before setActiveProfile, and the active marker only moves when
            // the snapshot exists.
            case 1 -> {
                class_2487 snapshot = data.getProfile(safeName);
                if (snapshot == null) {
                    message = "Perfil no encontrado.";
                    break;
                }
                applySnapshot(admin.method_37908().method_8503(), snapshot);
                data.setActiveProfile(safeName);
                message = "Perfil aplicado: " + safeName + ".";
                AdminHistoryData.log(admin.method_37908().method_8503(), admin.method_7334().getName() + ": aplico perfil " + safeName + ".");
            }
            // The active profile cannot be deleted from here, even though deleteProfile itself
            // would reassign the active name.
            case 2 -> {
                if (safeName.equals(data.getActiveProfile())) {
                    message = "No puedes borrar el perfil activo. Aplica otro primero.";
                    break;
                }
                if (data.deleteProfile(safeName)) {
                    message = "Perfil borrado: " + safeName + ".";
                    AdminHistoryData.log(admin.method_37908().method_8503(), admin.method_7334().getName() + ": borro perfil " + safeName + ".");
                } else {
                    message = "No se pudo borrar ese perfil.";
                }
            }
            default -> message = "Accion de perfil desconocida.";
        }
        openEditor(admin, message);
    }

    /**
     * The key names written here must match those read in applySnapshot; a module whose key is
     * renamed on one side only would stop carrying over.
     */
    private static class_2487 createSnapshot(MinecraftServer server) {
        class_2487 snapshot = new class_2487();
        snapshot.method_10566("Welcome", snapshotWelcome(server));
        snapshot.method_10566("PlayTime", snapshotPlayTime(server));
        snapshot.method_10566("Chat", snapshotChat(server));
        snapshot.method_10566("EventScreen", snapshotEventScreen(server));
        snapshot.method_10566("EventAudio", snapshotEventAudio(server));
        snapshot.method_10566("SeriesMode", snapshotSeriesMode(server));
        snapshot.method_10566("Theme", snapshotTheme(server));
        return snapshot;
    }

    /**
     * Every module is written before any sync, so clients receive the combined new state once
     * rather than a partly applied one.
     */
    private static void applySnapshot(MinecraftServer server, class_2487 snapshot) {
        applyWelcome(server, snapshot.method_10562("Welcome"));
        applyPlayTime(server, snapshot.method_10562("PlayTime"));
        applyChat(server, snapshot.method_10562("Chat"));
        applyEventScreen(server, snapshot.method_10562("EventScreen"));
        applyEventAudio(server, snapshot.method_10562("EventAudio"));
        applySeriesMode(server, snapshot.method_10562("SeriesMode"));
        applyTheme(server, snapshot.method_10562("Theme"));

        PlayTimeData playTimeData = PlayTimeData.get(server);
        // Loops over a copy of the player list rather than the list from method_14571 itself. Each
        // player gets a playtime refresh, and then either the chat settings or a chat-disabled
        // notice, depending on whether the "chat" module is licensed on this server.
        for (class_3222 player : new ArrayList<>(server.method_3760().method_14571())) {
            PlayTimeManager.refreshPlayer(player, playTimeData);
            if (LicenseManager.isModuleEnabled(server, "chat")) {
                PlayTimeNetwork.sendChatUtilsSync(player, ChatUtilsData.get(server));
            } else {
                PlayTimeNetwork.sendChatUtilsDisabled(player);
            }
        }
        // Event screen and theme sync happen once for all players, after the per-player loop.
        EventScreenManager.syncCurrentToAll(server);
        ServerThemeManager.syncToAll(server);
    }

    private static class_2487 snapshotWelcome(MinecraftServer server) {
        WelcomeData data = WelcomeData.get(server);
        class_2487 nbt = new class_2487();
        nbt.method_10582("Title", data.getTitle());
        nbt.method_10582("Intro", data.getIntro());
        nbt.method_10582("Note", data.getNote());
        nbt.method_10582("Subtitle", data.getSubtitle());
        nbt.method_10556("Enabled", data.isEnabled());
        nbt.method_10556("CatEnabled", data.isCatEnabled());
        return nbt;
    }

    /**
     * Reads every field with no fallback defaults, unlike the other apply methods.
     */
    private static void applyWelcome(MinecraftServer server, class_2487 nbt) {
        WelcomeData.get(server).updateSettings(
                nbt.method_10577("Enabled"),
                nbt.method_10558("Title"),
                nbt.method_10558("Intro"),
                nbt.method_10558("Note"),
                nbt.method_10558("Subtitle"),
                nbt.method_10577("CatEnabled"));
    }

    private static class_2487 snapshotPlayTime(MinecraftServer server) {
        PlayTimeData data = PlayTimeData.get(server);
        class_2487 nbt = new class_2487();
        nbt.method_10556("SystemEnabled", data.isSystemEnabled());
        nbt.method_10556("Enabled", data.isEnabled());
        nbt.method_10544("TimeLimitTicks", data.getTimeLimitTicks());
        nbt.method_10544("CooldownMillis", data.getCooldownMillis());
        nbt.method_10569("HudPosition", data.getHudPosition());
        nbt.method_10569("HudTheme", data.getHudTheme());
        return nbt;
    }

    private static void applyPlayTime(MinecraftServer server, class_2487 nbt) {
        PlayTimeData data = PlayTimeData.get(server);
        data.setSystemEnabled(nbt.method_10577("SystemEnabled"));
        // SystemEnabled uses the plain method_10577 value. Enabled instead comes out true whenever
        // method_10545 is false for its key, so only a stored false turns it off.
        data.setEnabled(!nbt.method_10545("Enabled") || nbt.method_10577("Enabled"));
        // Uses 360000 and 12600000 as the values whenever method_10545 is false for the
        // corresponding key.
        data.setTimePreset(
                nbt.method_10545("TimeLimitTicks") ? nbt.method_10537("TimeLimitTicks") : 360000L,
                nbt.method_10545("CooldownMillis") ? nbt.method_10537("CooldownMillis") : 12600000L);
        data.setHudPosition(nbt.method_10550("HudPosition"));
        data.setHudTheme(nbt.method_10550("HudTheme"));
    }

    private static class_2487 snapshotChat(MinecraftServer server) {
        ChatUtilsData data = ChatUtilsData.get(server);
        class_2487 nbt = new class_2487();
        nbt.method_10556("ImagesBlocked", data.isImagesBlocked());
        nbt.method_10556("TwitchBlocked", data.isTwitchBlocked());
        nbt.method_10556("MediaHistoryBlocked", data.isMediaHistoryBlocked());
        nbt.method_10556("ChatDisabled", data.isChatDisabled());
        nbt.method_10556("AdminOnly", data.isAdminOnly());
        nbt.method_10556("CooldownEnabled", data.isCooldownEnabled());
        nbt.method_10556("AntiSpamEnabled", data.isAntiSpamEnabled());
        nbt.method_10569("CooldownSeconds", data.getCooldownSeconds());
        nbt.method_10582("PinnedMessage", data.getPinnedMessage());
        nbt.method_10582("BlockedWords", data.getBlockedWordsText());
        return nbt;
    }

    private static void applyChat(MinecraftServer server, class_2487 nbt) {
        ChatUtilsData data = ChatUtilsData.get(server);
        data.setImagesBlocked(nbt.method_10577("ImagesBlocked"));
        data.setTwitchBlocked(nbt.method_10577("TwitchBlocked"));
        data.setMediaHistoryBlocked(nbt.method_10577("MediaHistoryBlocked"));
        data.setChatDisabled(nbt.method_10577("ChatDisabled"));
        data.setAdminOnly(nbt.method_10577("AdminOnly"));
        data.setCooldownEnabled(nbt.method_10577("CooldownEnabled"));
        data.setAntiSpamEnabled(nbt.method_10577("AntiSpamEnabled"));
        // The cooldown falls back to 3 when the key is missing. Applying a profile also adds an
        // entry to the chat module's own log.
        data.setCooldownSeconds(nbt.method_10545("CooldownSeconds") ? nbt.method_10550("CooldownSeconds") : 3);
        data.setPinnedMessage(nbt.method_10558("PinnedMessage"));
        data.setBlockedWordsFromText(nbt.method_10558("BlockedWords"));
        data.addLog("Perfil aplicado desde TwooUtils.");
    }

    private static class_2487 snapshotEventScreen(MinecraftServer server) {
        EventScreenData data = EventScreenData.get(server);
        class_2487 nbt = new class_2487();
        nbt.method_10556("Active", data.isActive());
        nbt.method_10582("EventLogoUrl", data.getEventLogoUrl());
        nbt.method_10569("TargetPlayers", data.getTargetPlayers());
        nbt.method_10582("BottomLogo1Url", data.getBottomLogo1Url());
        nbt.method_10582("BottomLogo2Url", data.getBottomLogo2Url());
        nbt.method_10582("BottomLogo3Url", data.getBottomLogo3Url());
        nbt.method_10582("BackgroundUrl", data.getBackgroundUrl());
        nbt.method_10556("SoundEnabled", data.isSoundEnabled());
        nbt.method_10556("AnimationEnabled", data.isAnimationEnabled());
        return nbt;
    }

    private static void applyEventScreen(MinecraftServer server, class_2487 nbt) {
        // SoundEnabled and AnimationEnabled use the !method_10545 || method_10577 pattern, so they
        // come out true unless a false was stored; the other fields are taken as read.
        EventScreenData.get(server).updateSettings(
                nbt.method_10577("Active"),
                nbt.method_10558("EventLogoUrl"),
                nbt.method_10550("TargetPlayers"),
                nbt.method_10558("BottomLogo1Url"),
                nbt.method_10558("BottomLogo2Url"),
                nbt.method_10558("BottomLogo3Url"),
                nbt.method_10558("BackgroundUrl"),
                !nbt.method_10545("SoundEnabled") || nbt.method_10577("SoundEnabled"),
                !nbt.method_10545("AnimationEnabled") || nbt.method_10577("AnimationEnabled"));
    }

    private static class_2487 snapshotEventAudio(MinecraftServer server) {
        EventAudioData data = EventAudioData.get(server);
        class_2487 nbt = new class_2487();
        nbt.method_10582("CurrentName", data.getCurrentName());
        nbt.method_10582("CurrentUrl", data.getCurrentUrl());
        nbt.method_10569("Volume", data.getVolume());
        class_2499 presets = new class_2499();
        // Only each preset's name and URL are kept, as one compound per preset inside the
        // "Presets" list.
        for (PlayTimeNetwork.EventAudioPresetEntry preset : data.getNetworkPresets()) {
            class_2487 presetNbt = new class_2487();
            presetNbt.method_10582("Name", preset.name());
            presetNbt.method_10582("Url", preset.url());
            presets.add(presetNbt);
        }
        nbt.method_10566("Presets", presets);
        nbt.method_10566("Studio", data.saveStudioSnapshot());
        return nbt;
    }

    private static void applyEventAudio(MinecraftServer server, class_2487 nbt) {
        EventAudioData data = EventAudioData.get(server);
        // Volume falls back to 80. The preset list is handed whole to replaceSettings, which
        // replaces the module's current settings.
        data.replaceSettings(
                nbt.method_10558("CurrentName"),
                nbt.method_10558("CurrentUrl"),
                nbt.method_10545("Volume") ? nbt.method_10550("Volume") : 80,
                nbt.method_10554("Presets", 10));
        // A snapshot without a "Studio" entry leaves the current studio state untouched instead of
        // clearing it.
        if (nbt.method_10545("Studio")) {
            data.loadStudioSnapshot(nbt.method_10562("Studio"));
        }
    }

    private static class_2487 snapshotSeriesMode(MinecraftServer server) {
        SeriesModeData data = SeriesModeData.get(server);
        class_2487 nbt = new class_2487();
        nbt.method_10556("Enabled", data.isEnabled());
        nbt.method_10556("BlockCoordinates", data.isBlockCoordinates());
        nbt.method_10556("BlockSensitiveCommands", data.isBlockSensitiveCommands());
        nbt.method_10582("BlockedTerms", data.getBlockedTerms());
        return nbt;
    }

    private static void applySeriesMode(MinecraftServer server, class_2487 nbt) {
        // Enabled is taken as read, while both block flags come out true unless a false was
        // stored.
        SeriesModeData.get(server).update(
                nbt.method_10577("Enabled"),
                !nbt.method_10545("BlockCoordinates") || nbt.method_10577("BlockCoordinates"),
                !nbt.method_10545("BlockSensitiveCommands") || nbt.method_10577("BlockSensitiveCommands"),
                nbt.method_10558("BlockedTerms"));
    }

    private static class_2487 snapshotTheme(MinecraftServer server) {
        ServerThemeData data = ServerThemeData.get(server);
        class_2487 nbt = new class_2487();
        nbt.method_10569("ThemeId", data.getThemeId());
        nbt.method_10582("LogoUrl", data.getLogoUrl());
        nbt.method_10582("BackgroundUrl", data.getBackgroundUrl());
        nbt.method_10582("AccentHex", data.getAccentHex());
        nbt.method_10556("JoinConfirmationEnabled", data.isJoinConfirmationEnabled());
        return nbt;
    }

    private static void applyTheme(MinecraftServer server, class_2487 nbt) {
        // The accent fallback comes from defaultAccent of the theme id read from the same
        // snapshot. For example, a snapshot with ThemeId but no AccentHex gets that theme's
        // default accent, and one with neither uses theme 0 and its accent.
        int themeId = nbt.method_10545("ThemeId") ? nbt.method_10550("ThemeId") : 0;
        ServerThemeData.get(server).update(
                themeId,
                nbt.method_10558("LogoUrl"),
                nbt.method_10558("BackgroundUrl"),
                nbt.method_10545("AccentHex") ? nbt.method_10558("AccentHex") : ServerThemeData.defaultAccent(themeId),
                !nbt.method_10545("JoinConfirmationEnabled") || nbt.method_10577("JoinConfirmationEnabled"));
    }

    /**
     * Keeps the order of getProfileNames, which is the insertion order of the profile map. Each
     * entry is flagged true only when its name equals the current active profile.
     */
    private static List<PlayTimeNetwork.ServerProfileEntry> getEntries(ServerProfileData data) {
        List<PlayTimeNetwork.ServerProfileEntry> entries = new ArrayList<>();
        for (String name : data.getProfileNames()) {
            entries.add(new PlayTimeNetwork.ServerProfileEntry(name, name.equals(data.getActiveProfile())));
        }
        return entries;
    }

    /**
     * When method_9259(2) fails, the player is told so and refused. Otherwise the answer is
     * whatever the licence check for the "profiles" module returns, and this method sends no
     * message of its own in that case.
     */
    private static boolean hasAdminAccess(class_3222 player) {
        if (!player.method_5671().method_9259(2)) {
            player.method_43496(class_2561.method_43470("No tienes permiso para usar el panel de TwooUtils."));
            return false;
        }
        return LicenseManager.hasModuleAccess(player, "profiles");
    }
}
