/*
 * Draws the client HUD each frame with a fixed priority. While event video playback is active,
 * only its HUD is drawn; in cinema view, only the cinematic fade is drawn. Otherwise every overlay
 * is drawn in turn, with the fade last so it covers them.
 */
package com.lanlevan.twooutils.client;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class ClientHudRenderer {
    private ClientHudRenderer() {
    }

    public static void render(class_332 guiGraphics, class_9779 deltaTracker) {
        if (EventVideoClientManager.isPlaybackActive()) {
            int width = class_310.method_1551().method_22683().method_4486();
            EventVideoClientManager.renderHud(guiGraphics, width);
            return;
        }

        // Cinema mode is an immersive view. Do not draw status overlays in it.
        if (CinematicDirectorClient.isCinematicViewActive()) {
            CinematicDirectorClient.renderCinematicFade(guiGraphics);
            return;
        }

        class_310 minecraft = class_310.method_1551();
        int width = minecraft.method_22683().method_4486();
        int height = minecraft.method_22683().method_4502();
        float partialTick = deltaTracker.method_60637(false);

        // Overlays are drawn in this order, so later ones paint over earlier ones where they
        // overlap.
        PlayTimeHudOverlay.renderHud(guiGraphics, partialTick, width, height);
        TwooChatOverlay.renderHud(guiGraphics, width, height);
        TwooBroadcastScreen.renderHud(guiGraphics, width);
        EventAudioClientManager.renderHud(guiGraphics, width, height);
        EventVideoClientManager.renderHud(guiGraphics, width);
        VoteClientState.renderHud(guiGraphics, width);
        TexturePackClientToast.renderHud(guiGraphics, width);

        CinematicDirectorClient.renderCinematicFade(guiGraphics);
    }
}
