package com.lanlevan.twooutils.client;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/**
 * The broadcast card players see: title, message and an optional web icon, drawn at the top of
 * the HUD for the broadcast's seconds. Its border follows the active server theme.
 */
public final class TwooBroadcastScreen {
    private static final int CARD_MAX_WIDTH = 300;
    private static final int MAX_MESSAGE_LINES = 4;
    /**
     * Length of the slide in at the start and the slide out at the end.
     */
    private static final int SLIDE_MILLIS = 220;

    private static Broadcast current;

    private TwooBroadcastScreen() {
    }

    /**
     * A new broadcast replaces the one on screen and starts its own timer.
     */
    public static void open(String title, String message, String iconUrl, int durationSeconds) {
        current = new Broadcast(title == null ? "" : title, message == null ? "" : message,
                iconUrl == null ? "" : iconUrl.trim(), durationSeconds * 1000L, System.currentTimeMillis());
    }

    public static void renderHud(class_332 guiGraphics, int screenWidth) {
        Broadcast broadcast = current;
        if (broadcast == null) {
            return;
        }
        long age = System.currentTimeMillis() - broadcast.shownAtMillis();
        if (age >= broadcast.durationMillis()) {
            current = null;
            return;
        }

        class_327 font = class_310.method_1551().field_1772;
        int cardWidth = Math.min(CARD_MAX_WIDTH, screenWidth - 20);
        boolean hasIcon = !broadcast.iconUrl().isEmpty();
        int textX = hasIcon ? 46 : 10;
        int messageY = hasIcon ? 46 : 30;
        List<class_5481> lines = font.method_1728(class_2561.method_43470(broadcast.message()), cardWidth - 20);
        int lineCount = Math.min(MAX_MESSAGE_LINES, lines.size());
        int cardHeight = messageY + lineCount * 10 + 14;
        int x = (screenWidth - cardWidth) / 2;
        // Slides down from above the screen, and back up during the last 220 ms.
        float visibility = Math.min(1.0F, Math.min(age, broadcast.durationMillis() - age) / (float) SLIDE_MILLIS);
        int y = 12 - Math.round((1.0F - visibility) * (cardHeight + 12));
        int accent = ThemeClientState.systemBorder(0xFF55DCF7);

        guiGraphics.method_25294(x + 4, y + 5, x + cardWidth + 4, y + cardHeight + 4, 0x66000000);
        guiGraphics.method_25294(x, y, x + cardWidth, y + cardHeight, accent);
        guiGraphics.method_25294(x + 1, y + 1, x + cardWidth - 1, y + cardHeight - 1, ThemeClientState.systemFill(0xF20A1720));
        if (hasIcon) {
            TwooChatOverlay.renderMediaThumbnail(guiGraphics, broadcast.iconUrl(), x + 8, y + 10, 30, 30, 1.0F);
        }
        guiGraphics.method_51433(font, trim(font, broadcast.title(), cardWidth - textX - 10), x + textX, y + 11, 0xFFEAF8FF, true);
        long remainingSeconds = (broadcast.durationMillis() - age + 999L) / 1000L;
        guiGraphics.method_51433(font, remainingSeconds + " SEGUNDOS", x + textX, y + 23, 0xFFFFD166, false);
        for (int line = 0; line < lineCount; line++) {
            guiGraphics.method_51430(font, lines.get(line), x + 10, y + messageY + line * 10, 0xFFB6CEDA, false);
        }

        // The bar empties as the card's time runs out.
        int trackWidth = cardWidth - 20;
        int barY = y + cardHeight - 9;
        guiGraphics.method_25294(x + 10, barY, x + 10 + trackWidth, barY + 4, 0xFF071018);
        guiGraphics.method_25294(x + 10, barY,
                x + 10 + Math.round(trackWidth * (1.0F - age / (float) broadcast.durationMillis())), barY + 4, accent);
    }

    /**
     * Cuts one character at a time until text plus "..." fits, keeping at least 3 characters.
     */
    private static String trim(class_327 font, String value, int maxWidth) {
        String text = value;
        if (font.method_1727(text) <= maxWidth) {
            return text;
        }
        while (text.length() > 3 && font.method_1727(text + "...") > maxWidth) {
            text = text.substring(0, text.length() - 1);
        }
        return text + "...";
    }

    private record Broadcast(String title, String message, String iconUrl, long durationMillis, long shownAtMillis) {
    }
}
