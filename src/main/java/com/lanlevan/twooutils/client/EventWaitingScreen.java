/*
 * Shows the event waiting screen from static state that sync fills in from the server and
 * showFromEditor fills in from the editor; each screen instance just draws that state. sync
 * decides whether to close, rebuild or open the screen, and each tick the open screen closes
 * itself once the state turns inactive or locally hidden. Background and logo textures are fetched
 * by URL, decoded off the client thread, then registered on it; render draws only textures that
 * are already installed and falls back to the title text for a missing logo.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.jcodec.api.FrameGrab;
import org.jcodec.scale.AWTUtil;

/**
 * The screen players see while the server's event waiting screen is active: background, event
 * logo and the counted players against the target. It opens when no other screen is open, so a
 * player can still leave it with Escape and reach the game menu; the periodic sync brings it back.
 * The hide button hides it for this session; the manage button opens the editor. The code names
 * no ambient sound, so soundEnabled is received but plays nothing.
 */
public class EventWaitingScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("Pantalla de evento");
    /**
     * Textures by URL, loaded once per session of the game. A missing entry is not requested yet.
     */
    private static final Map<String, Image> IMAGES = new HashMap<>();

    /**
     * Static, so a screen reopened by sync shows the same values as the one closed before.
     */
    private static boolean active;
    private static String eventLogoUrl = "";
    private static String backgroundUrl = "";
    private static int targetPlayers = 1;
    private static int currentPlayers;
    private static boolean canManage;
    private static boolean canHide;
    private static boolean animationEnabled;

    /**
     * The animation clock restarts every time a screen opens.
     */
    private final long openedAt = System.currentTimeMillis();

    public EventWaitingScreen() {
        super(TITLE);
    }

    public static void sync(boolean active, String eventLogoUrl, int targetPlayers, String backgroundUrl,
                            int currentPlayers, boolean canManage, boolean canHide, boolean soundEnabled,
                            boolean animationEnabled) {
        // Computed before store overwrites the fields. Only a change in the button set rebuilds
        // the open screen, because counts and URLs are read fresh every frame.
        boolean buttonsChanged = canManage != EventWaitingScreen.canManage || canHide != EventWaitingScreen.canHide;
        store(active, eventLogoUrl, targetPlayers, backgroundUrl, currentPlayers, canManage, canHide,
                soundEnabled, animationEnabled);
        class_310 minecraft = class_310.method_1551();
        if (!active || EventScreenClientState.isLocallyHidden()) {
            if (minecraft.field_1755 instanceof EventWaitingScreen) {
                minecraft.method_1507(null);
            }
            return;
        }
        if (minecraft.field_1755 instanceof EventWaitingScreen screen) {
            if (buttonsChanged) {
                screen.method_41843();
            }
        } else if (minecraft.field_1755 == null) {
            minecraft.method_1507(new EventWaitingScreen());
        }
    }

    /**
     * Shown to the admin leaving the editor while the screen is active, with the edited values;
     * the next sync replaces them with the server's.
     */
    public static void showFromEditor(String eventLogoUrl, int targetPlayers, String backgroundUrl, int countedPlayers,
                                      boolean soundEnabled, boolean animationEnabled) {
        // Both manage and hide are forced on for the admin returning from the editor.
        store(true, eventLogoUrl, targetPlayers, backgroundUrl, countedPlayers, true, true, soundEnabled,
                animationEnabled);
        class_310.method_1551().method_1507(new EventWaitingScreen());
    }

    private static void store(boolean active, String eventLogoUrl, int targetPlayers, String backgroundUrl,
                              int currentPlayers, boolean canManage, boolean canHide, boolean soundEnabled,
                              boolean animationEnabled) {
        EventWaitingScreen.active = active;
        EventWaitingScreen.eventLogoUrl = eventLogoUrl == null ? "" : eventLogoUrl.trim();
        // Keeping the target at least 1 keeps the progress-bar division away from zero.
        EventWaitingScreen.targetPlayers = Math.max(1, targetPlayers);
        EventWaitingScreen.backgroundUrl = backgroundUrl == null ? "" : backgroundUrl.trim();
        EventWaitingScreen.currentPlayers = Math.max(0, currentPlayers);
        EventWaitingScreen.canManage = canManage;
        EventWaitingScreen.canHide = canHide;
        EventWaitingScreen.animationEnabled = animationEnabled;
    }

    @Override
    protected void method_25426() {
        int buttonY = this.field_22790 - 40;
        int buttons = (canHide ? 1 : 0) + (canManage ? 1 : 0);
        // Buttons are 112 wide with an 8 px gap, so each step is 120 and the row is buttons * 120
        // - 8 wide. With both buttons on a 400-wide screen, the row starts at 200 - 116 = 84 and
        // the second button at 204.
        int x = this.field_22789 / 2 - (buttons * 120 - 8) / 2;
        if (canHide) {
            this.method_37063(new AdminSimpleButton(x, buttonY, 112, 22, class_2561.method_43470("Ocultar pantalla"),
                    button -> {
                        EventScreenClientState.hideLocally();
                        this.field_22787.method_1507(null);
                    }, false));
            x += 120;
        }
        if (canManage) {
            this.method_37063(new AdminSimpleButton(x, buttonY, 112, 22, class_2561.method_43470("Gestionar"),
                    button -> PlayTimeNetwork.sendAdminPanelAction(24), false));
        }
    }

    @Override
    public void method_25393() {
        if (!active || EventScreenClientState.isLocallyHidden()) {
            this.field_22787.method_1507(null);
        }
    }

    /**
     * Draws nothing here; render paints its own backdrop.
     */
    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, AdminModuleVisuals.BACKDROP);
        Image background = image(backgroundUrl);
        if (background != null) {
            // Cover: the image fills the screen and is cropped to keep its aspect ratio.
            float scale = Math.max(this.field_22789 / (float) background.width, this.field_22790 / (float) background.height);
            int regionWidth = Math.round(this.field_22789 / scale);
            int regionHeight = Math.round(this.field_22790 / scale);
            guiGraphics.method_25293(background.texture, 0, 0, this.field_22789, this.field_22790,
                    (background.width - regionWidth) / 2.0F, (background.height - regionHeight) / 2.0F,
                    regionWidth, regionHeight, background.width, background.height);
        }
        // A translucent black layer over the background, under the logo and panel.
        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, 0x88000000);

        float time = (System.currentTimeMillis() - openedAt) / 1000.0F;
        int centerX = this.field_22789 / 2;
        int logoBottom = this.field_22790 / 2 - 40;
        Image logo = image(eventLogoUrl);
        if (logo != null) {
            // Fits a 200 x 100 box, gently bobbing when animation is on.
            float scale = Math.min(200.0F / logo.width, 100.0F / logo.height);
            int logoWidth = Math.round(logo.width * scale);
            int logoHeight = Math.round(logo.height * scale);
            // A ±3 px sine offset with a period of π seconds.
            int bob = animationEnabled ? Math.round((float) Math.sin(time * 2.0F) * 3.0F) : 0;
            guiGraphics.method_25293(logo.texture, centerX - logoWidth / 2, logoBottom - logoHeight + bob, logoWidth,
                    logoHeight, 0.0F, 0.0F, logo.width, logo.height, logo.width, logo.height);
        } else {
            guiGraphics.method_27534(this.field_22793, TITLE, centerX, logoBottom - 12, AdminModuleVisuals.TEXT);
        }

        int panelWidth = Math.min(320, this.field_22789 - 40);
        int panelX = centerX - panelWidth / 2;
        int panelY = this.field_22790 / 2 - 24;
        AdminModuleVisuals.renderPanel(guiGraphics, panelX, panelY, panelWidth, 70, AdminModuleVisuals.ACCENT, 22);
        // Cycles through 1, 2 and 3 dots, changing every half second.
        String dots = animationEnabled ? ".".repeat(1 + (int) (time * 2.0F) % 3) : "";
        guiGraphics.method_25300(this.field_22793, "Esperando jugadores" + dots, centerX, panelY + 7, AdminModuleVisuals.MUTED);
        guiGraphics.method_25300(this.field_22793, currentPlayers + " / " + targetPlayers, centerX, panelY + 30,
                currentPlayers >= targetPlayers ? AdminModuleVisuals.SUCCESS : AdminModuleVisuals.TEXT);
        int barX = panelX + 16;
        int barWidth = panelWidth - 32;
        int barY = panelY + 48;
        // Capped at a full bar when the count exceeds the target; on a 320-wide panel the bar is
        // 288 wide, so 3 of 4 players fills 216.
        int filled = Math.round(barWidth * Math.min(1.0F, currentPlayers / (float) targetPlayers));
        guiGraphics.method_25294(barX, barY, barX + barWidth, barY + 6, AdminModuleVisuals.SURFACE);
        guiGraphics.method_25294(barX, barY, barX + filled, barY + 6, AdminModuleVisuals.ACCENT);
        if (animationEnabled && filled > 12) {
            // A light band sweeps along the filled part.
            int sweep = barX + Math.round((time * 0.5F % 1.0F) * (filled - 12));
            guiGraphics.method_25294(sweep, barY, sweep + 12, barY + 6, 0x55FFFFFF);
        }
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * The texture for url, or null while it loads, failed or url is blank. A ".mp4" background
     * shows its first frame.
     */
    private static Image image(String url) {
        // A placeholder is stored before fetching, so each URL is requested only once, even while
        // it loads. A failed fetch or decode never reaches install and is not tried again. The
        // extension check drops any query or fragment, so "clip.MP4?v=1" counts as a video.
        if (url.isBlank()) {
            return null;
        }
        Image image = IMAGES.get(url);
        if (image == null) {
            image = new Image();
            IMAGES.put(url, image);
            boolean video = url.toLowerCase(Locale.ROOT).split("[?#]", 2)[0].endsWith(".mp4");
            Image target = image;
            // Decoding runs on the async pool; install is handed to the client thread, where the
            // texture is registered.
            EventAudioClientManager.fetch(url, video ? ".mp4" : ".img").future
                    .thenApplyAsync(path -> toNativeImage(decode(path, video)))
                    .thenAccept(nativeImage -> class_310.method_1551().execute(() -> install(url, target, nativeImage)));
        }
        return image.texture == null ? null : image;
    }

    private static BufferedImage decode(Path path, boolean video) {
        try {
            // Checked exceptions are wrapped so the future completes exceptionally and install is
            // skipped.
            return video ? AWTUtil.toBufferedImage(FrameGrab.getFrameAtSec(path.toFile(), 0.0D)) : ImageIO.read(path.toFile());
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static void install(String url, Image image, class_1011 nativeImage) {
        // The id combines the unsigned hash of the URL with the current cache size.
        image.texture = class_2960.method_60655("twoutilsmod",
                "event_screen/" + Integer.toUnsignedString(url.hashCode()) + "_" + IMAGES.size());
        image.width = nativeImage.method_4307();
        image.height = nativeImage.method_4323();
        class_310.method_1551().method_1531().method_4616(image.texture, new class_1043(nativeImage));
    }

    private static class_1011 toNativeImage(BufferedImage image) {
        class_1011 nativeImage = new class_1011(image.getWidth(), image.getHeight(), false);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int argb = image.getRGB(x, y);
                // Native image pixels are stored as ABGR
                nativeImage.method_4305(x, y, argb & 0xFF00FF00 | (argb & 0xFF) << 16 | (argb >> 16) & 0xFF);
            }
        }
        return nativeImage;
    }

    /**
     * texture stays null until install runs; width and height are the source size in pixels and
     * serve as the texture size when drawing.
     */
    private static final class Image {
        private class_2960 texture;
        private int width;
        private int height;
    }
}
