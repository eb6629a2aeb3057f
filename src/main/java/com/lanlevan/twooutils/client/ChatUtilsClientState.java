/*
 * Holds, as static flags, the chat settings the client last received, exposed through the getters.
 * update overwrites every field at once; disable, also run on logout, resets them to custom chat
 * off, media blocked and no pinned message. The media-bypass flag overrides only the image and
 * Twitch blocks, not the history block.
 */
package com.lanlevan.twooutils.client;

import net.minecraft.class_310;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twoutilsmod", value = {Dist.CLIENT}, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ChatUtilsClientState {
    // Before the first update every flag is false, so nothing is blocked until an update or a
    // logout sets them.
    private static boolean customChatEnabled;
    private static boolean imagesBlocked;
    private static boolean twitchBlocked;
    private static boolean mediaHistoryBlocked;
    private static boolean mediaBypass;
    private static boolean chatDisabled;
    private static boolean adminOnly;
    // Never null: it starts empty and update turns a null argument into an empty string.
    private static String pinnedMessage = "";

    private ChatUtilsClientState() {}

    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        disable();
    }

    public static void disable() {
        // Argument order matches update: custom chat off; images, Twitch and history blocked;
        // bypass, chat-disabled and admin-only off; empty pin.
        update(false, true, true, true, false, false, false, "");
    }

    public static void update(boolean customChatEnabled, boolean imagesBlocked, boolean twitchBlocked, boolean mediaHistoryBlocked, boolean mediaBypass, boolean chatDisabled, boolean adminOnly, String pinnedMessage) {
        // Read before overwriting so that only an on-to-off change closes an open TwooChatScreen;
        // an update that keeps custom chat off or turns it on leaves the current screen alone.
        boolean wasCustomChatEnabled = ChatUtilsClientState.customChatEnabled;
        ChatUtilsClientState.customChatEnabled = customChatEnabled;
        ChatUtilsClientState.imagesBlocked = imagesBlocked;
        ChatUtilsClientState.twitchBlocked = twitchBlocked;
        ChatUtilsClientState.mediaHistoryBlocked = mediaHistoryBlocked;
        ChatUtilsClientState.mediaBypass = mediaBypass;
        ChatUtilsClientState.chatDisabled = chatDisabled;
        ChatUtilsClientState.adminOnly = adminOnly;
        ChatUtilsClientState.pinnedMessage = (pinnedMessage == null) ? "" : pinnedMessage;
        // Close the custom chat screen when the server turns the feature off
        if (wasCustomChatEnabled && !customChatEnabled && (class_310.method_1551()).field_1755 instanceof TwooChatScreen)
            class_310.method_1551().method_1507(null);
    }

    public static boolean areImagesBlocked() {
        // Bypass wins: a block of true with bypass true reports false.
        return (imagesBlocked && !mediaBypass);
    }

    public static boolean isCustomChatEnabled() {
        return customChatEnabled;
    }

    public static boolean isTwitchBlocked() {
        return (twitchBlocked && !mediaBypass);
    }

    public static boolean isMediaHistoryBlocked() {
        return mediaHistoryBlocked;
    }

    public static boolean isChatDisabled() {
        return chatDisabled;
    }

    public static boolean isAdminOnly() {
        return adminOnly;
    }

    public static String getPinnedMessage() {
        return pinnedMessage;
    }
}
