/*
 * Keeps a capped feed of received chat lines and draws them as coloured bubbles, both faded on the
 * HUD and in the scrollable TwooChatScreen, which it swaps in for any opening class_408 screen
 * when custom chat is enabled. addMessage classifies each line as chat, system, join or leave,
 * flags @mentions of the local player, and appends it to the shared MESSAGES list. renderChat
 * walks that list newest first and stacks bubbles upward from a bottom edge. Lines holding a
 * direct image link get a MediaState in MEDIA: it is downloaded and decoded off-thread, and its
 * textures are registered back on the client thread through execute. releaseUnusedMedia, queued
 * after each add or clear, frees media that no message or recent draw still needs.
 */
package com.lanlevan.twooutils.client;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1068;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_5481;
import net.minecraft.class_640;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

@Mod.EventBusSubscriber(modid = "twoutilsmod", value = Dist.CLIENT)
public class TwooChatOverlay {
    /**
     * addMessage drops the oldest entries once the list holds more than 120.
     */
    private static final int MAX_MESSAGES = 120;
    /**
     * On the closed HUD a message shows for 11 s and then fades over 1.4 s, so after 12.4 s it and
     * every older message stop being drawn.
     */
    private static final int CLOSED_DISPLAY_MILLIS = 11_000;
    private static final int CLOSED_FADE_MILLIS = 1_400;
    private static final int MESSAGE_GAP = 4;
    private static final int BUBBLE_PADDING_X = 7;
    private static final int BUBBLE_PADDING_Y = 5;
    private static final int PLAYER_HEAD_SIZE = 10;
    private static final int PLAYER_HEAD_GAP = 5;
    private static final int LINE_HEIGHT = 10;
    /**
     * Bottom edge of the closed feed, measured up from the screen bottom.
     */
    private static final int CLOSED_BOTTOM_GAP = 58;
    /**
     * Lines beyond these caps are cut, and a "..." line is appended in their place.
     */
    private static final int MAX_CLOSED_LINES_PER_MESSAGE = 3;
    private static final int MAX_OPEN_LINES_PER_MESSAGE = 8;
    private static final int MEDIA_GAP = 5;
    /**
     * Square size of the action button placed 4 px inside the top-right corner of an open-chat
     * preview.
     */
    private static final int MEDIA_ACTION_BUTTON_SIZE = 16;
    /**
     * Height used while a preview has no frame yet; loaded previews are scaled to at most
     * MAX_MEDIA_PREVIEW_HEIGHT tall.
     */
    private static final int MEDIA_PLACEHOLDER_HEIGHT = 34;
    private static final int MAX_MEDIA_PREVIEW_HEIGHT = 72;
    /**
     * Floor for every frame in the animation cycle and for parsed GIF delays; DEFAULT_FRAME_MILLIS
     * is used when no delay can be read.
     */
    private static final int MIN_FRAME_MILLIS = 40;
    private static final int DEFAULT_FRAME_MILLIS = 90;
    /**
     * Download cap of 10 MiB; loadMedia reads one byte more so it can tell when a body exceeds it.
     * Decoding keeps at most 60 frames.
     */
    private static final int MAX_MEDIA_BYTES = 10 * 1024 * 1024;
    private static final int MAX_MEDIA_FRAMES = 60;
    /**
     * Decoded frames are shrunk to fit inside this box before they become textures.
     */
    private static final int MAX_MEDIA_TEXTURE_WIDTH = 260;
    private static final int MAX_MEDIA_TEXTURE_HEIGHT = 150;
    /**
     * A non-loading entry that no message references survives release until it has gone this long
     * without a getMediaState call.
     */
    private static final int MEDIA_RELEASE_MILLIS = 60_000;
    /**
     * Colours are ARGB; the 0xD9 top byte is the base alpha that applyAlpha scales by the fade
     * factor.
     */
    private static final int NORMAL_BORDER = 0xD9B9B4A8;
    private static final int NORMAL_FILL = 0xD9141517;
    private static final int SYSTEM_BORDER = 0xD95FD7FF;
    private static final int SYSTEM_FILL = 0xD90D2230;
    private static final int PLAYER_JOIN_BORDER = 0xD977F5A4;
    private static final int PLAYER_JOIN_FILL = 0xD90E2418;
    private static final int PLAYER_LEAVE_BORDER = 0xD9FF6B7C;
    private static final int PLAYER_LEAVE_FILL = 0xD92A1014;
    private static final int MENTION_BORDER = 0xD9FF8A9A;
    private static final int MENTION_FILL = 0xD927151A;
    private static final int SHADOW = 0x77000000;
    private static final int TEXT = 0xFFF6F0E7;
    private static final int MUTED = 0xFFB8B0A5;
    private static final int SYSTEM_TEXT = 0xFF74D9FF;
    private static final int PLAYER_JOIN_TEXT = 0xFF87FFB2;
    private static final int PLAYER_LEAVE_TEXT = 0xFFFF8A95;
    private static final int MENTION_TEXT = 0xFFFFA0AC;
    /**
     * 24-hour hour:minute stamp taken when the message arrives and drawn right-aligned in the
     * bubble header.
     */
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm");
    /**
     * Takes everything from the scheme up to the next whitespace; trailing punctuation is removed
     * afterwards by trimUrlToken.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("https?://\\S+", Pattern.CASE_INSENSITIVE);
    /**
     * Accepts a URL whose text ends in png, jpg, jpeg or gif, optionally followed by a query or
     * fragment, in any letter case.
     */
    private static final Pattern DIRECT_MEDIA_PATTERN = Pattern.compile("(?i)^https?://.+\\.(?:png|jpe?g|gif)(?:[?#].*)?$");
    /**
     * Matches "<name> rest"; group 1 is the bracketed name and group 2 the remaining text, which
     * may be empty.
     */
    private static final Pattern PLAYER_PREFIX_PATTERN = Pattern.compile("^<([^>]+)>\\s*(.*)$");
    /**
     * Join and leave patterns must match the whole trimmed system line: a single name without
     * whitespace, followed by one of the listed English or Spanish phrases, ignoring case
     * including accented letters.
     */
    private static final Pattern PLAYER_JOIN_PATTERN = Pattern.compile("^(\\S+)\\s+(?:se ha unido al juego|se unio al juego|se unió al juego|ha entrado al juego|joined the game)$", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    private static final Pattern PLAYER_LEAVE_PATTERN = Pattern.compile("^(\\S+)\\s+(?:ha abandonado el juego|se ha desconectado|salio del juego|salió del juego|left the game)$", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    /**
     * Shared by all downloads, with a 4 s connect timeout; each request adds its own 8 s timeout.
     */
    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(4)).build();
    /**
     * Oldest message first; every read and write synchronizes on the list itself.
     */
    private static final List<TwooChatMessage> MESSAGES = new ArrayList<>();
    /**
     * Rebuilt on each open-chat render and read afterwards to hit-test and draw the action
     * buttons.
     */
    private static final List<MediaHitBox> MEDIA_HIT_BOXES = new ArrayList<>();
    /**
     * Keyed by the trimmed URL; putIfAbsent on this concurrent map ensures each URL gets one
     * MediaState and one download.
     */
    private static final Map<String, MediaState> MEDIA = new ConcurrentHashMap<>();

    /**
     * Cached after the first successful lookup; a null result is not cached, so the lookup is
     * retried on the next call.
     */
    private static Field chatInitialField;
    /**
     * Appended to each texture id so every frame gets a distinct id, even for different URLs with
     * equal hash codes.
     */
    private static int textureCounter;

    private TwooChatOverlay() {
    }

    /**
     * Every received message is stored, whether or not custom chat is currently on, so the feed
     * already has history when it is enabled.
     */
    @SubscribeEvent
    public static void onChatReceived(ClientChatReceivedEvent event) {
        addMessage(event.getMessage(), event.isSystem());
    }

    public static boolean shouldHideVanillaChat() {
        return ChatUtilsClientState.isCustomChatEnabled();
    }

    /**
     * createdAtMillis drives the intro slide and the closed fade; senderName selects the head skin
     * and is empty when no name was found.
     */
    private record TwooChatMessage(class_2561 message, boolean system, boolean mention, ChatKind kind, String timeText, long createdAtMillis,
                                   String senderName) {
    }

    /**
     * Non-system messages are always CHAT; only system lines can become PLAYER_JOIN or
     * PLAYER_LEAVE.
     */
    private enum ChatKind {
        CHAT,
        SYSTEM,
        PLAYER_JOIN,
        PLAYER_LEAVE
    }

    /**
     * A registered texture id together with its pixel size and display time, as used by the
     * animation and the preview layout.
     */
    private record Frame(class_2960 texture, int width, int height, int durationMillis) {
    }

    /**
     * Off-thread decode result, held until registerFrames turns it into a texture on the client
     * thread.
     */
    private record DecodedFrame(BufferedImage image, int durationMillis) {
    }

    private record PreviewSize(int width, int height) {
    }

    /**
     * Screen rectangle of a preview drawn in the open chat, used to place and hit-test its action
     * button.
     */
    private record MediaHitBox(String mediaUrl, int x, int y, int width, int height) {
    }

    /**
     * Fields are volatile because the loader thread and the client thread write them while
     * rendering reads them. An entry starts as loading with no frames and ends up either holding
     * frames or marked failed.
     */
    private static class MediaState {
        private volatile boolean loading = true;
        private volatile boolean failed;
        private volatile long loadedAtMillis;
        private volatile long lastUsedMillis = System.currentTimeMillis();
        private volatile List<Frame> frames = List.of();

        /**
         * Picks the frame by time since load, modulo the total cycle, with each frame counted as
         * at least 40 ms. Example: delays 100, 20 and 100 give a cycle of 100 + 40 + 100 = 240. At
         * 500 ms elapsed the offset is 20, which falls in the first frame; at 130 ms the offset
         * passes the first 100 and lands in the second frame.
         */
        private Frame getCurrentFrame() {
            if (failed || frames.isEmpty()) {
                return null;
            }
            long elapsedMillis = System.currentTimeMillis() - loadedAtMillis;
            long cycleMillis = 0L;
            for (Frame frame : frames) {
                cycleMillis += Math.max(MIN_FRAME_MILLIS, frame.durationMillis());
            }
            // With at least one frame the cycle is always 40 ms or more, so this branch acts only
            // as a guard.
            if (cycleMillis <= 0L) {
                return frames.get(0);
            }
            long offset = elapsedMillis % cycleMillis;
            for (Frame frame : frames) {
                offset -= Math.max(MIN_FRAME_MILLIS, frame.durationMillis());
                if (offset < 0L) {
                    return frame;
                }
            }
            return frames.get(0);
        }
    }

    /**
     * Draws the closed feed only when custom chat is on, TwooChatScreen is not the current screen,
     * and both checked client fields are non-null.
     */
    public static void renderHud(class_332 guiGraphics, int screenWidth, int screenHeight) {
        class_310 minecraft = class_310.method_1551();
        if (!ChatUtilsClientState.isCustomChatEnabled()
                || minecraft.field_1755 instanceof TwooChatScreen
                || minecraft.field_1724 == null
                || minecraft.field_1687 == null) {
            return;
        }

        renderChat(guiGraphics, screenWidth, screenHeight, false, 0);
    }

    /**
     * The second instanceof check keeps an opening TwooChatScreen from being replaced again.
     */
    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        if (!ChatUtilsClientState.isCustomChatEnabled() || !(event.getNewScreen() instanceof class_408 chatScreen)
                || event.getNewScreen() instanceof TwooChatScreen) {
            return;
        }

        // Carries over any prefilled text from the screen being replaced; the result is empty when
        // the field cannot be read.
        String initial = readInitialText(chatScreen);
        // An empty start becomes "/" when the checked key state reports true.
        if (initial.isEmpty() && class_310.method_1551().field_1690.field_1845.method_1434()) {
            initial = "/";
        }
        event.setNewScreen(new TwooChatScreen(initial));
    }

    /**
     * Direct media links are kept out of the sent history; other text is appended only when both
     * holders on the path are present.
     */
    static void addSentHistory(String message) {
        if (isDirectMediaUrl(message)) {
            return;
        }

        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1705 != null && minecraft.field_1705.method_1743() != null) {
            minecraft.field_1705.method_1743().method_1803(message);
        }
    }

    /**
     * Returns a new list with direct media links filtered out, or an empty list when the history
     * holder is unavailable.
     */
    static List<String> getSentHistory() {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1705 == null || minecraft.field_1705.method_1743() == null) {
            return List.of();
        }

        List<String> history = minecraft.field_1705.method_1743().method_1809();
        List<String> filtered = new ArrayList<>();
        for (String message : history) {
            if (!isDirectMediaUrl(message)) {
                filtered.add(message);
            }
        }
        return filtered;
    }

    /**
     * Lays out bubbles from newest to oldest, moving y upward by each bubble's height plus
     * MESSAGE_GAP. Open mode uses the screen panel's position and scroll offset; closed mode sits
     * at x = 10, fades each bubble by age and shows at most six.
     */
    static void renderChat(class_332 guiGraphics, int screenWidth, int screenHeight, boolean open, int scrollMessages) {
        class_310 minecraft = class_310.method_1551();
        class_327 font = minecraft.field_1772;
        int chatWidth = TwooChatScreen.getPanelWidth(screenWidth);
        // Text area is the panel width minus 14.
        int lineWidth = chatWidth - 14;
        int x = open ? TwooChatScreen.getPanelX(screenWidth) : 10;
        int bottomY = open ? TwooChatScreen.getMessagesBottom(screenHeight) : screenHeight - CLOSED_BOTTOM_GAP;
        int y = bottomY;
        int usedMessages = 0;
        long now = System.currentTimeMillis();

        // Hit boxes are only rebuilt in open mode, so closed HUD renders do not disturb the ones
        // the screen uses.
        if (open) {
            MEDIA_HIT_BOXES.clear();
        }

        synchronized (MESSAGES) {
            // scrollMessages skips that many newest messages, and a negative value counts as 0.
            // With 50 messages and a scroll of 3, drawing starts at index 46; maxScrollOffset
            // keeps the start at index 0 or above.
            int startIndex = MESSAGES.size() - 1 - Math.max(0, scrollMessages);
            for (int index = startIndex; index >= 0; index--) {
                TwooChatMessage message = MESSAGES.get(index);
                long age = now - message.createdAtMillis();
                // Messages are appended in arrival order, so once one has expired every older one
                // has too, and the loop can stop.
                if (!open && age > CLOSED_DISPLAY_MILLIS + CLOSED_FADE_MILLIS) {
                    break;
                }

                float alpha = open ? 1.0F : getClosedAlpha(age);
                // Nearly invisible bubbles are skipped without taking up space.
                if (alpha <= 0.02F) {
                    continue;
                }

                // Only the first direct media link counts. getMediaState starts the download on
                // the first render and refreshes the entry's last-use time on later renders, which
                // keeps it from being released.
                String mediaUrl = findMediaUrl(message.message().getString());
                MediaState mediaState = mediaUrl == null ? null : getMediaState(mediaUrl);
                Frame mediaFrame = mediaState == null ? null : mediaState.getCurrentFrame();
                boolean showPlayerHead = shouldShowPlayerHead(message);
                int textXOffset = showPlayerHead ? PLAYER_HEAD_SIZE + PLAYER_HEAD_GAP : 0;
                // Text wraps at no less than 42 px, even when the head offset eats most of the
                // line.
                int textMaxWidth = Math.max(42, lineWidth - textXOffset);
                PreviewSize previewSize = getPreviewSize(mediaFrame, textMaxWidth);
                List<class_5481> lines = getDisplayLines(font, message.message(), mediaUrl, textMaxWidth);
                int maxLines = open ? MAX_OPEN_LINES_PER_MESSAGE : MAX_CLOSED_LINES_PER_MESSAGE;
                boolean cutLines = lines.size() > maxLines;
                if (cutLines) {
                    lines = new ArrayList<>(lines.subList(0, maxLines));
                    lines.add(class_5481.method_30747("...", class_2583.field_24360));
                }

                int messageWidth = getMessageWidth(font, lines, message.timeText(), lineWidth, textXOffset);
                // Widens the bubble so the preview fits next to the head offset and padding:
                // preview width + offset + 14 + 10.
                if (mediaState != null) {
                    messageWidth = Math.max(messageWidth,
                            previewSize.width() + textXOffset + BUBBLE_PADDING_X * 2 + BUBBLE_PADDING_Y * 2);
                }

                int mediaLayoutHeight = mediaState == null ? 0 : MEDIA_GAP + previewSize.height();
                // The 18 px covers the header row and padding. Two lines with no media give 18 +
                // 20 = 38; adding a 72 px preview brings it to 38 + 5 + 72 = 115.
                int messageHeight = 18 + lines.size() * LINE_HEIGHT + mediaLayoutHeight;
                y -= messageHeight;
                // On the HUD, a bubble whose top would go above 34 px ends the feed instead of
                // being clipped.
                if (y < 34 && !open) {
                    break;
                }

                renderBubble(guiGraphics, font, message, lines, mediaState, mediaFrame, previewSize, mediaUrl, open, x, y, messageWidth, messageHeight, alpha, now);
                y -= MESSAGE_GAP;
                usedMessages++;
                // Closed mode stops after six bubbles; open mode stops once the top passes 16 px.
                if (!open && usedMessages >= 6 || open && y < 16) {
                    break;
                }
            }
        }
    }

    /**
     * Highest scroll value that still leaves the oldest message, at index 0, as the start.
     */
    static int maxScrollOffset() {
        synchronized (MESSAGES) {
            return Math.max(0, MESSAGES.size() - 1);
        }
    }

    /**
     * Release is queued on the client thread; with the list empty, only entries that are still
     * loading or were drawn in the last 60 s survive.
     */
    public static void clearMessages() {
        synchronized (MESSAGES) {
            MESSAGES.clear();
        }
        class_310.method_1551().execute(TwooChatOverlay::releaseUnusedMedia);
    }

    /**
     * Collects the media URL of every stored message (null for messages without one), then removes
     * each entry that is not loading, is not referenced and has been unused for at least 60 s.
     * Each frame texture of a removed entry is passed to method_4615 before the entry is dropped.
     */
    private static void releaseUnusedMedia() {
        List<String> usedUrls = new ArrayList<>();
        synchronized (MESSAGES) {
            for (TwooChatMessage message : MESSAGES) {
                usedUrls.add(findMediaUrl(message.message().getString()));
            }
        }
        MEDIA.entrySet().removeIf(entry -> {
            // Media of other screens, such as the history tiles or a broadcast icon, is kept while
            // it is still drawn.
            if (entry.getValue().loading || usedUrls.contains(entry.getKey())
                    || System.currentTimeMillis() - entry.getValue().lastUsedMillis < MEDIA_RELEASE_MILLIS) {
                return false;
            }
            for (Frame frame : entry.getValue().frames) {
                class_310.method_1551().method_1531().method_4615(frame.texture());
            }
            return true;
        });
    }

    /**
     * Hit-tests only the hit boxes from the last open render. Example: a preview at x = 100 with
     * width 170 has its button over x 250 to 265 and y from its top + 4 to its top + 19. Returns
     * the first match, or null.
     */
    static String getMediaActionButtonUrl(double mouseX, double mouseY) {
        for (MediaHitBox hitBox : MEDIA_HIT_BOXES) {
            int x = hitBox.x() + hitBox.width() - MEDIA_ACTION_BUTTON_SIZE - 4;
            int y = hitBox.y() + 4;
            if (mouseX >= x && mouseX < x + MEDIA_ACTION_BUTTON_SIZE
                    && mouseY >= y && mouseY < y + MEDIA_ACTION_BUTTON_SIZE) {
                return hitBox.mediaUrl();
            }
        }

        return null;
    }

    /**
     * A button appears while its preview is hovered, or when its URL equals openedMediaUrl; a
     * blank or null openedMediaUrl matches nothing. The highlight colours apply when the button
     * itself is hovered or its media is the opened one.
     */
    static void renderMediaActionButtons(class_332 guiGraphics, int mouseX, int mouseY, String openedMediaUrl) {
        class_310 minecraft = class_310.method_1551();
        for (MediaHitBox hitBox : MEDIA_HIT_BOXES) {
            boolean hovered = mouseX >= hitBox.x() && mouseX < hitBox.x() + hitBox.width()
                    && mouseY >= hitBox.y() && mouseY < hitBox.y() + hitBox.height();
            boolean opened = openedMediaUrl != null && !openedMediaUrl.isBlank()
                    && openedMediaUrl.equals(hitBox.mediaUrl());
            if (!hovered && !opened) {
                continue;
            }

            int buttonX = hitBox.x() + hitBox.width() - MEDIA_ACTION_BUTTON_SIZE - 4;
            int buttonY = hitBox.y() + 4;
            boolean buttonHovered = mouseX >= buttonX && mouseX < buttonX + MEDIA_ACTION_BUTTON_SIZE
                    && mouseY >= buttonY && mouseY < buttonY + MEDIA_ACTION_BUTTON_SIZE;
            // Drawn in layers: a dark square offset by 1 px, the outer square, then an inner
            // square inset by 1 px, with the label at half the button width.
            guiGraphics.method_25294(buttonX + 1, buttonY + 1,
                    buttonX + MEDIA_ACTION_BUTTON_SIZE + 1, buttonY + MEDIA_ACTION_BUTTON_SIZE + 1, 0xAA000000);
            guiGraphics.method_25294(buttonX, buttonY, buttonX + MEDIA_ACTION_BUTTON_SIZE, buttonY + MEDIA_ACTION_BUTTON_SIZE,
                    buttonHovered || opened ? 0xFFFF8AA5 : 0xFFB9B4A8);
            guiGraphics.method_25294(buttonX + 1, buttonY + 1,
                    buttonX + MEDIA_ACTION_BUTTON_SIZE - 1, buttonY + MEDIA_ACTION_BUTTON_SIZE - 1,
                    buttonHovered || opened ? 0xFF4A1C2C : 0xFF17181D);
            guiGraphics.method_25300(minecraft.field_1772, "...", buttonX + 8, buttonY + 3, 0xFFFFFFFF);
        }
    }

    /**
     * Classifies the line, checks for a mention only in CHAT lines, and takes the sender either
     * from the "<name>" prefix or from the join/leave pattern. The time stamp is taken at arrival.
     * A release is queued afterwards so media of trimmed messages can be freed.
     */
    private static void addMessage(class_2561 message, boolean system) {
        class_310 minecraft = class_310.method_1551();
        String rawMessage = message.getString();
        ChatKind kind = classifyMessage(rawMessage, system);
        // An empty own name turns off mention detection, for example before a player exists.
        String ownName = minecraft.field_1724 == null ? "" : minecraft.field_1724.method_5477().getString();
        boolean mention = kind == ChatKind.CHAT && isExplicitMention(rawMessage, ownName);
        String senderName = kind == ChatKind.CHAT ? extractSenderName(rawMessage) : extractPlayerStatusName(kind, rawMessage);
        TwooChatMessage chatMessage = new TwooChatMessage(message, system, mention, kind,
                LocalTime.now().format(TIME_FORMATTER), System.currentTimeMillis(), senderName);
        synchronized (MESSAGES) {
            MESSAGES.add(chatMessage);
            // Trims from the front, so the oldest messages go first.
            while (MESSAGES.size() > MAX_MESSAGES) {
                MESSAGES.remove(0);
            }
        }
        class_310.method_1551().execute(TwooChatOverlay::releaseUnusedMedia);
    }

    /**
     * Starts from the time text width + 28, takes the widest line plus the head offset, adds 14
     * padding, then clamps between 120 and chatWidth + 14. Example: time 25 and a line of 80 with
     * offset 15 give max(53, 95) = 95, then 109, raised to 120. The upper bound is applied last,
     * so a narrow panel can go below 120.
     */
    private static int getMessageWidth(class_327 font, List<class_5481> lines, String timeText, int chatWidth, int textXOffset) {
        int width = font.method_1727(timeText) + BUBBLE_PADDING_X * 4;
        for (class_5481 line : lines) {
            width = Math.max(width, font.method_30880(line) + textXOffset);
        }
        return Math.min(chatWidth + BUBBLE_PADDING_X * 2, Math.max(120, width + BUBBLE_PADDING_X * 2));
    }

    /**
     * Wraps a new component built from the plain string, so the original component's styling is
     * not kept. A message that is only a media link yields no lines, and its bubble shows just the
     * preview.
     */
    private static List<class_5481> getDisplayLines(class_327 font, class_2561 message, String mediaUrl, int chatWidth) {
        if (mediaUrl == null) {
            return font.method_1728(class_2561.method_43470(formatPlayerPrefix(message.getString())), chatWidth);
        }

        String withoutUrl = formatPlayerPrefix(stripMediaUrl(message.getString(), mediaUrl));
        if (withoutUrl.isBlank()) {
            return List.of();
        }

        return font.method_1728(class_2561.method_43470(withoutUrl), chatWidth);
    }

    /**
     * Removes every copy of the URL and collapses whitespace, so "look <url> now" becomes "look
     * now".
     */
    private static String stripMediaUrl(String message, String mediaUrl) {
        String withoutUrl = message == null ? "" : message.replace(mediaUrl, "").trim();
        withoutUrl = withoutUrl.replaceAll("\\s+", " ").trim();
        return withoutUrl;
    }

    /**
     * "<Ann> hi" becomes "Ann >> hi" and "<Ann>" becomes "Ann >>"; text that does not match is
     * returned unchanged and untrimmed.
     */
    private static String formatPlayerPrefix(String message) {
        if (message == null || message.isBlank()) {
            return "";
        }

        Matcher matcher = PLAYER_PREFIX_PATTERN.matcher(message.trim());
        if (!matcher.matches()) {
            return message;
        }

        String playerName = matcher.group(1).trim();
        String text = matcher.group(2).trim();
        return text.isBlank() ? playerName + " >>" : playerName + " >> " + text;
    }

    private static void renderBubble(class_332 guiGraphics, class_327 font, TwooChatMessage message,
                                     List<class_5481> lines, MediaState mediaState, Frame mediaFrame, PreviewSize previewSize,
                                     String mediaUrl, boolean open, int x, int y, int width, int height,
                                     float alpha, long now) {
        long age = now - message.createdAtMillis();
        float introProgress = getIntroProgress(age);
        // Slides in from the left by up to 14 px over the first 180 ms; at age 90 ms the progress
        // is 0.5 and the offset is -7.
        int slideOffset = Math.round((1.0F - introProgress) * -14.0F);
        int drawX = x + slideOffset;
        int border = getBorderColor(message);
        int fill = getFillColor(message);
        int titleColor = getTitleColor(message);

        // Drawn in layers: a shadow offset by 2, the border rectangle, a fill inset by 1, and a 4
        // px border-coloured strip near the left edge.
        guiGraphics.method_25294(drawX + 2, y + 2, drawX + width + 2, y + height + 2, applyAlpha(SHADOW, alpha));
        guiGraphics.method_25294(drawX, y, drawX + width, y + height, applyAlpha(border, alpha));
        guiGraphics.method_25294(drawX + 1, y + 1, drawX + width - 1, y + height - 1, applyAlpha(fill, alpha));
        guiGraphics.method_25294(drawX + 3, y + 3, drawX + 7, y + height - 3, applyAlpha(border, alpha));

        String tag = getTag(message);
        // The tag is drawn 12 px in from the left and the time right-aligned at the padding, both
        // on the header row.
        guiGraphics.method_51433(font, tag, drawX + BUBBLE_PADDING_X + 5, y + BUBBLE_PADDING_Y - 1, applyAlpha(titleColor, alpha), false);
        guiGraphics.method_51433(font, message.timeText(), drawX + width - BUBBLE_PADDING_X - font.method_1727(message.timeText()), y + BUBBLE_PADDING_Y - 1, applyAlpha(MUTED, alpha), false);

        // Body text starts one line below the header.
        int textY = y + BUBBLE_PADDING_Y + LINE_HEIGHT;
        int textX = drawX + BUBBLE_PADDING_X + 5;
        if (shouldShowPlayerHead(message)) {
            renderPlayerHead(guiGraphics, message.senderName(), textX, textY - 1, alpha);
            textX += PLAYER_HEAD_SIZE + PLAYER_HEAD_GAP;
        }

        for (class_5481 line : lines) {
            guiGraphics.method_51430(font, line, textX, textY, applyAlpha(TEXT, alpha), false);
            textY += LINE_HEIGHT;
        }

        if (mediaState != null) {
            int previewX = textX;
            // The preview sits 2 px under the last text line and aligns with the text after the
            // head; its hit box is recorded only in open mode.
            int previewY = textY + 2;
            renderMediaPreview(guiGraphics, font, mediaState, mediaFrame, previewX, previewY, previewSize, alpha);
            if (open && mediaUrl != null) {
                MEDIA_HIT_BOXES.add(new MediaHitBox(mediaUrl, previewX, previewY, previewSize.width(), previewSize.height()));
            }
        }
    }

    /**
     * System messages never get a head, and the other kinds need a non-blank sender name.
     */
    private static boolean shouldShowPlayerHead(TwooChatMessage message) {
        return (message.kind() == ChatKind.CHAT || message.kind() == ChatKind.PLAYER_JOIN || message.kind() == ChatKind.PLAYER_LEAVE)
                && message.senderName() != null && !message.senderName().isBlank();
    }

    /**
     * A mention overrides the kind. Chat and system colours come from ThemeClientState with these
     * defaults, while join and leave colours are fixed; the fill and title methods follow the same
     * order.
     */
    private static int getBorderColor(TwooChatMessage message) {
        if (message.mention()) {
            return MENTION_BORDER;
        }

        return switch (message.kind()) {
            case CHAT -> ThemeClientState.chatBorder(NORMAL_BORDER);
            case SYSTEM -> ThemeClientState.systemBorder(SYSTEM_BORDER);
            case PLAYER_JOIN -> PLAYER_JOIN_BORDER;
            case PLAYER_LEAVE -> PLAYER_LEAVE_BORDER;
        };
    }

    private static int getFillColor(TwooChatMessage message) {
        if (message.mention()) {
            return MENTION_FILL;
        }

        return switch (message.kind()) {
            case CHAT -> ThemeClientState.chatFill(NORMAL_FILL);
            case SYSTEM -> ThemeClientState.systemFill(SYSTEM_FILL);
            case PLAYER_JOIN -> PLAYER_JOIN_FILL;
            case PLAYER_LEAVE -> PLAYER_LEAVE_FILL;
        };
    }

    private static int getTitleColor(TwooChatMessage message) {
        if (message.mention()) {
            return MENTION_TEXT;
        }

        return switch (message.kind()) {
            case CHAT -> MUTED;
            case SYSTEM -> ThemeClientState.systemText(SYSTEM_TEXT);
            case PLAYER_JOIN -> PLAYER_JOIN_TEXT;
            case PLAYER_LEAVE -> PLAYER_LEAVE_TEXT;
        };
    }

    private static String getTag(TwooChatMessage message) {
        if (message.mention()) {
            return "AVISO";
        }

        return switch (message.kind()) {
            case CHAT -> "CHAT";
            case SYSTEM -> "SISTEMA";
            case PLAYER_JOIN, PLAYER_LEAVE -> "JUGADOR";
        };
    }

    /**
     * Returns an empty name when there is no "<name>" prefix, which hides the head.
     */
    private static String extractSenderName(String message) {
        if (message == null || message.isBlank()) {
            return "";
        }

        Matcher matcher = PLAYER_PREFIX_PATTERN.matcher(message.trim());
        return matcher.matches() ? matcher.group(1).trim() : "";
    }

    /**
     * Only system lines are tested; the join pattern is checked before the leave pattern.
     */
    private static ChatKind classifyMessage(String message, boolean system) {
        if (!system) {
            return ChatKind.CHAT;
        }

        String normalizedMessage = message == null ? "" : message.trim();
        if (PLAYER_JOIN_PATTERN.matcher(normalizedMessage).matches()) {
            return ChatKind.PLAYER_JOIN;
        }
        if (PLAYER_LEAVE_PATTERN.matcher(normalizedMessage).matches()) {
            return ChatKind.PLAYER_LEAVE;
        }

        return ChatKind.SYSTEM;
    }

    /**
     * Re-runs the matching pattern to take its name group; any other kind gives "".
     */
    private static String extractPlayerStatusName(ChatKind kind, String message) {
        String normalizedMessage = message == null ? "" : message.trim();
        Matcher matcher = kind == ChatKind.PLAYER_JOIN
                ? PLAYER_JOIN_PATTERN.matcher(normalizedMessage)
                : kind == ChatKind.PLAYER_LEAVE ? PLAYER_LEAVE_PATTERN.matcher(normalizedMessage) : null;
        return matcher != null && matcher.matches() ? matcher.group(1).trim() : "";
    }

    /**
     * A 1 px light frame and a dark square sit behind the 10 px head. Each layer samples an 8x8
     * area of the 64x64 sheet and scales it up to 10x10.
     */
    private static void renderPlayerHead(class_332 guiGraphics, String playerName, int x, int y, float alpha) {
        class_2960 skin = getPlayerSkin(playerName);
        guiGraphics.method_25294(x - 1, y - 1, x + PLAYER_HEAD_SIZE + 1, y + PLAYER_HEAD_SIZE + 1, applyAlpha(0xFFB9B4A8, alpha));
        guiGraphics.method_25294(x, y, x + PLAYER_HEAD_SIZE, y + PLAYER_HEAD_SIZE, applyAlpha(0xFF111216, alpha));

        int tint = applyAlpha(0xFFFFFFFF, alpha);
        // Face layer, then hat layer of the 64x64 skin
        blitTinted(guiGraphics, skin, x, y, 8.0F, 8.0F, PLAYER_HEAD_SIZE, PLAYER_HEAD_SIZE, 8, 8, 64, 64, tint);
        blitTinted(guiGraphics, skin, x, y, 40.0F, 8.0F, PLAYER_HEAD_SIZE, PLAYER_HEAD_SIZE, 8, 8, 64, 64, tint);
    }

    /**
     * Looks the sender up by name through method_1562(); when that fails, falls back to a value
     * derived from the local player's method_5667(), and finally to class_1068.method_4649().
     */
    private static class_2960 getPlayerSkin(String playerName) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.method_1562() != null && playerName != null && !playerName.isBlank()) {
            class_640 playerInfo = minecraft.method_1562().method_2874(playerName);
            if (playerInfo != null) {
                return playerInfo.method_52810().comp_1626();
            }
        }

        if (minecraft.field_1724 != null) {
            return class_1068.method_4648(minecraft.field_1724.method_5667()).comp_1626();
        }

        return class_1068.method_4649();
    }

    /**
     * A loaded frame is stretched into the box inset by 2 px; otherwise a loading or failed
     * message is centred, at least 9 px below the top.
     */
    private static void renderMediaPreview(class_332 guiGraphics, class_327 font, MediaState mediaState,
                                           Frame mediaFrame, int x, int y, PreviewSize previewSize, float alpha) {
        int width = previewSize.width();
        int height = previewSize.height();

        guiGraphics.method_25294(x, y, x + width, y + height, applyAlpha(0xFFB9B4A8, alpha));
        guiGraphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, applyAlpha(0xFF111216, alpha));

        if (mediaFrame != null) {
            blitTinted(guiGraphics, mediaFrame.texture(), x + 2, y + 2, 0.0F, 0.0F,
                    width - 4, height - 4, mediaFrame.width(), mediaFrame.height(),
                    mediaFrame.width(), mediaFrame.height(), applyAlpha(0xFFFFFFFF, alpha));
            return;
        }

        String message = mediaState.failed ? "No se pudo cargar" : "Cargando imagen...";
        int color = mediaState.failed ? 0xFFFF8A9A : 0xFFFFD166;
        guiGraphics.method_25300(font, message, x + width / 2, y + Math.max(9, height / 2 - 4), applyAlpha(color, alpha));
    }

    static boolean isDirectMediaUrl(String value) {
        if (value == null || value.isBlank()) {
            return false;
        }

        String normalizedUrl = trimUrlToken(value.trim());
        if (!DIRECT_MEDIA_PATTERN.matcher(normalizedUrl).matches() && !isKnownMediaCdnUrl(normalizedUrl)) {
            return false;
        }

        try {
            URI uri = URI.create(normalizedUrl);
            String scheme = uri.getScheme();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && uri.getHost() != null;
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }
    /**
     * Lets other screens draw a media tile; going through getMediaState starts loading and
     * refreshes the entry's last-use time. Frames are inset by 3 px, and "!" or "..." marks
     * failure or loading.
     */
    static void renderMediaThumbnail(class_332 guiGraphics, String mediaUrl, int x, int y, int width, int height,
                                     float alpha) {
        MediaState state = getMediaState(mediaUrl);
        Frame frame = state.getCurrentFrame();

        guiGraphics.method_25294(x, y, x + width, y + height, applyAlpha(0xFFB9B4A8, alpha));
        guiGraphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, applyAlpha(0xFF111216, alpha));

        if (frame != null) {
            blitTinted(guiGraphics, frame.texture(), x + 3, y + 3, 0.0F, 0.0F,
                    width - 6, height - 6, frame.width(), frame.height(),
                    frame.width(), frame.height(), applyAlpha(0xFFFFFFFF, alpha));
            return;
        }

        class_310 minecraft = class_310.method_1551();
        String marker = state.failed ? "!" : "...";
        int color = state.failed ? 0xFFFF8A9A : 0xFFFFD166;
        guiGraphics.method_25300(minecraft.field_1772, marker, x + width / 2, y + height / 2 - 4,
                applyAlpha(color, alpha));
    }

    /**
     * Returns the first token that passes isDirectMediaUrl, already trimmed, or null; this string
     * is the key used in MEDIA.
     */
    private static String findMediaUrl(String message) {
        if (message == null || message.isBlank()) {
            return null;
        }

        Matcher matcher = URL_PATTERN.matcher(message);
        while (matcher.find()) {
            String url = trimUrlToken(matcher.group());
            if (isDirectMediaUrl(url)) {
                return url;
            }
        }

        return null;
    }

    /**
     * Lets extension-less links count as media when the host matches this one host, ignoring case,
     * and the path contains "/emoticons/v2/".
     */
    private static boolean isKnownMediaCdnUrl(String value) {
        try {
            URI uri = URI.create(value);
            String host = uri.getHost();
            String path = uri.getPath();
            return host != null && path != null
                    && host.equalsIgnoreCase("static-cdn.jtvnw.net")
                    && path.contains("/emoticons/v2/");
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }

    /**
     * Repeatedly strips trailing . , ) ] } characters, so "x.png)," becomes "x.png"; null gives
     * "".
     */
    private static String trimUrlToken(String value) {
        String result = value == null ? "" : value.trim();
        while (!result.isEmpty()) {
            char last = result.charAt(result.length() - 1);
            if (last != '.' && last != ',' && last != ')' && last != ']' && last != '}') {
                break;
            }
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * The fast path refreshes the last-use time. Otherwise putIfAbsent decides a single winner,
     * and only the winner starts a download. A failed entry stays in the map until released, so it
     * is not retried before then.
     */
    private static MediaState getMediaState(String mediaUrl) {
        MediaState existing = MEDIA.get(mediaUrl);
        if (existing != null) {
            existing.lastUsedMillis = System.currentTimeMillis();
            return existing;
        }

        MediaState state = new MediaState();
        MediaState previous = MEDIA.putIfAbsent(mediaUrl, state);
        if (previous != null) {
            return previous;
        }

        loadMedia(mediaUrl, state);
        return state;
    }

    /**
     * An invalid URI fails at once. The rest runs asynchronously: a non-2xx status or a missing
     * body fails, and the body is read up to the byte cap plus one. Decoding happens off the
     * client thread, and any exception marks the entry failed.
     */
    private static void loadMedia(String mediaUrl, MediaState state) {
        HttpRequest request;
        try {
            request = HttpRequest.newBuilder(URI.create(mediaUrl))
                    .timeout(Duration.ofSeconds(8))
                    .header("User-Agent", "TwooUtils-Mod")
                    .GET()
                    .build();
        } catch (IllegalArgumentException exception) {
            markFailed(state);
            return;
        }

        CompletableFuture.runAsync(() -> {
            try {
                HttpResponse<InputStream> response = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofInputStream());
                byte[] body;
                try (InputStream bodyStream = response.body()) {
                    if (response.statusCode() < 200 || response.statusCode() >= 300 || bodyStream == null) {
                        markFailed(state);
                        return;
                    }
                    // Reading MAX_MEDIA_BYTES + 1 bytes means a longer body comes back one byte
                    // over the cap and is rejected below.
                    body = bodyStream.readNBytes(MAX_MEDIA_BYTES + 1);
                }
                if (body == null || body.length > MAX_MEDIA_BYTES) {
                    markFailed(state);
                    return;
                }

                List<DecodedFrame> decodedFrames = decodeFrames(body);
                if (decodedFrames.isEmpty()) {
                    markFailed(state);
                    return;
                }

                // Texture registration is posted to the client thread through execute instead of
                // running on the download thread.
                class_310.method_1551().execute(() -> registerFrames(mediaUrl, state, decodedFrames));
            } catch (Exception exception) {
                markFailed(state);
            }
        });
    }

    /**
     * Each frame gets an id made from the unsigned URL hash and the counter. The frames and the
     * load time are published before loading is cleared, so a reader that sees loading as false
     * also sees the frames, and the animation starts from this moment.
     */
    private static void registerFrames(String mediaUrl, MediaState state, List<DecodedFrame> decodedFrames) {
        List<Frame> frames = new ArrayList<>();
        for (DecodedFrame decodedFrame : decodedFrames) {
            class_1011 nativeImage = toNativeImage(decodedFrame.image());
            class_2960 texture = class_2960.method_60655("twoutilsmod",
                    "chat/media_" + Integer.toUnsignedString(mediaUrl.hashCode()) + "_" + textureCounter++);
            class_310.method_1551().method_1531().method_4616(texture, new class_1043(nativeImage));
            frames.add(new Frame(texture, nativeImage.method_4307(), nativeImage.method_4323(), decodedFrame.durationMillis()));
        }

        state.frames = List.copyOf(frames);
        state.loadedAtMillis = System.currentTimeMillis();
        state.loading = false;
    }

    /**
     * Uses the first ImageIO reader and counts at least one frame, keeping at most 60. Subsampling
     * picks the whole-number step that brings the frame near the texture box: a 1000x600 frame
     * gives max(3, 4) = 4, which reads 250x150. toMediaImage then scales further if needed. When
     * there is no stream or reader, ImageIO.read is tried as a single frame; undecodable data
     * gives an empty list.
     */
    private static List<DecodedFrame> decodeFrames(byte[] bytes) throws IOException {
        List<DecodedFrame> frames = new ArrayList<>();
        try (ImageInputStream stream = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            if (stream != null) {
                Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
                if (readers.hasNext()) {
                    ImageReader reader = readers.next();
                    reader.setInput(stream, false, false);
                    int frameCount = Math.max(1, reader.getNumImages(true));
                    for (int i = 0; i < frameCount && i < MAX_MEDIA_FRAMES; i++) {
                        ImageReadParam param = reader.getDefaultReadParam();
                        int step = Math.max(1, Math.max(reader.getWidth(i) / MAX_MEDIA_TEXTURE_WIDTH,
                                reader.getHeight(i) / MAX_MEDIA_TEXTURE_HEIGHT));
                        param.setSourceSubsampling(step, step, 0, 0);
                        BufferedImage frame = toMediaImage(reader.read(i, param));
                        int duration = getFrameDurationMillis(reader.getImageMetadata(i));
                        frames.add(new DecodedFrame(frame, duration));
                    }
                    reader.dispose();
                    return frames;
                }
            }
        }

        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image != null) {
            frames.add(new DecodedFrame(toMediaImage(image), DEFAULT_FRAME_MILLIS));
        }
        return frames;
    }

    /**
     * Searches each metadata tree for a GraphicControlExtension delayTime, in hundredths of a
     * second. A delay of 5 gives 50 ms, and 0 is raised to 40 ms. Missing nodes give 90 ms, and an
     * unparsable value also gives 90 ms.
     */
    private static int getFrameDurationMillis(IIOMetadata metadata) {
        if (metadata == null) {
            return DEFAULT_FRAME_MILLIS;
        }

        String[] names = metadata.getMetadataFormatNames();
        for (String name : names) {
            Node root = metadata.getAsTree(name);
            Node node = findNode(root, "GraphicControlExtension");
            if (node == null) {
                continue;
            }

            NamedNodeMap attributes = node.getAttributes();
            Node delayNode = attributes == null ? null : attributes.getNamedItem("delayTime");
            if (delayNode == null) {
                continue;
            }

            try {
                int centiseconds = Integer.parseInt(delayNode.getNodeValue());
                return Math.max(MIN_FRAME_MILLIS, centiseconds * 10);
            } catch (NumberFormatException ignored) {
                return DEFAULT_FRAME_MILLIS;
            }
        }

        return DEFAULT_FRAME_MILLIS;
    }

    /**
     * Depth-first, pre-order search that returns the first node with the wanted name, or null.
     */
    private static Node findNode(Node node, String wantedName) {
        if (node == null) {
            return null;
        }
        if (wantedName.equals(node.getNodeName())) {
            return node;
        }

        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            Node found = findNode(child, wantedName);
            if (found != null) {
                return found;
            }
        }

        return null;
    }

    /**
     * Converts to ARGB, then shrinks to fit 260x150 while keeping the aspect ratio, and never
     * enlarges. 250x150 is returned as is; 400x100 scales by 0.65 to 260x65.
     */
    private static BufferedImage toMediaImage(BufferedImage image) {
        BufferedImage argb = toArgb(image);
        float scale = Math.min(1.0F, Math.min(
                (float) MAX_MEDIA_TEXTURE_WIDTH / argb.getWidth(),
                (float) MAX_MEDIA_TEXTURE_HEIGHT / argb.getHeight()));
        if (scale >= 1.0F) {
            return argb;
        }

        int scaledWidth = Math.max(1, Math.round(argb.getWidth() * scale));
        int scaledHeight = Math.max(1, Math.round(argb.getHeight() * scale));
        BufferedImage scaled = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = scaled.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        graphics.drawImage(argb, 0, 0, scaledWidth, scaledHeight, null);
        graphics.dispose();
        return scaled;
    }

    /**
     * Returns the same instance when it is already TYPE_INT_ARGB; otherwise copies it onto a new
     * ARGB image.
     */
    private static BufferedImage toArgb(BufferedImage image) {
        if (image.getType() == BufferedImage.TYPE_INT_ARGB) {
            return image;
        }

        BufferedImage converted = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = converted.createGraphics();
        graphics.drawImage(image, 0, 0, null);
        graphics.dispose();
        return converted;
    }

    private static class_1011 toNativeImage(BufferedImage image) {
        class_1011 nativeImage = new class_1011(image.getWidth(), image.getHeight(), false);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Swaps the red and blue bytes and keeps alpha and green: 0x80FF0000 becomes
                // 0x800000FF.
                int argb = image.getRGB(x, y);
                int alpha = (argb >> 24) & 0xFF;
                int red = (argb >> 16) & 0xFF;
                int green = (argb >> 8) & 0xFF;
                int blue = argb & 0xFF;
                // Native image pixels are stored as ABGR
                nativeImage.method_4305(x, y, alpha << 24 | blue << 16 | green << 8 | red);
            }
        }
        return nativeImage;
    }

    /**
     * A placeholder is min(maxWidth, 170) wide and 34 tall. A loaded frame is scaled to fit within
     * maxWidth by 72 without enlarging, and is at least 42x28. Example: a 260x150 frame with
     * maxWidth 200 scales by 0.48 to 125x72.
     */
    private static PreviewSize getPreviewSize(Frame frame, int maxWidth) {
        int maxHeight = MAX_MEDIA_PREVIEW_HEIGHT;
        if (frame == null) {
            return new PreviewSize(Math.min(maxWidth, 170), MEDIA_PLACEHOLDER_HEIGHT);
        }

        float scale = Math.min((float) maxWidth / frame.width(), (float) maxHeight / frame.height());
        scale = Math.min(1.0F, scale);
        int width = Math.max(42, Math.round(frame.width() * scale));
        int height = Math.max(28, Math.round(frame.height() * scale));
        return new PreviewSize(width, height);
    }

    /**
     * Clearing loading lets release free the entry later; failed makes getCurrentFrame return
     * null, so the failure text is shown.
     */
    private static void markFailed(MediaState state) {
        state.loading = false;
        state.failed = true;
    }

    /**
     * Fades in over the intro, holds until 11 s, then falls linearly to 0 over 1.4 s; at age 11
     * 700 ms the alpha is 0.5.
     */
    private static float getClosedAlpha(long age) {
        if (age <= CLOSED_DISPLAY_MILLIS) {
            return getIntroProgress(age);
        }

        long fadeAge = age - CLOSED_DISPLAY_MILLIS;
        return Math.max(0.0F, 1.0F - fadeAge / (float) CLOSED_FADE_MILLIS);
    }

    /**
     * Case-insensitive substring test for "@" followed by the own name, anywhere in the raw text.
     */
    private static boolean isExplicitMention(String message, String ownName) {
        if (message == null || ownName == null || ownName.isBlank()) {
            return false;
        }

        return message.toLowerCase(Locale.ROOT).contains("@" + ownName.toLowerCase(Locale.ROOT));
    }

    /**
     * Rises from 0 to 1 over 180 ms; a negative age is clamped to 0.
     */
    private static float getIntroProgress(long age) {
        return Math.min(1.0F, Math.max(0.0F, age / 180.0F));
    }

    /**
     * Scales the colour's own alpha by the factor; a colour with zero alpha but non-zero RGB is
     * treated as opaque first. 0xD9141517 at 0.5 gives round(108.5) = 109, which is 0x6D141517.
     */
    private static int applyAlpha(int color, float alpha) {
        int baseAlpha = color >>> 24;
        if (baseAlpha == 0 && (color & 0xFFFFFF) != 0) {
            baseAlpha = 0xFF;
        }
        int newAlpha = Math.max(0, Math.min(255, Math.round(baseAlpha * alpha)));
        return color & 0xFFFFFF | newAlpha << 24;
    }

    /**
     * Returns "" when the field is missing, holds a non-String value, or cannot be read.
     */
    private static String readInitialText(class_408 screen) {
        Field field = getChatInitialField();
        if (field == null) {
            return "";
        }

        try {
            Object value = field.get(screen);
            return value instanceof String text ? text : "";
        } catch (IllegalAccessException exception) {
            return "";
        }
    }

    private static Field getChatInitialField() {
        if (chatInitialField == null) {
            chatInitialField = findField("field_18973", "originalChatText", String.class);
        }
        return chatInitialField;
    }

    /**
     * Tries the first name, then the second, then the first non-static field of the type, and
     * makes whichever is found accessible.
     */
    private static Field findField(String intermediaryName, String yarnName, Class<?> fieldType) {
        Field field = findNamedField(intermediaryName, fieldType);
        if (field == null) {
            field = findNamedField(yarnName, fieldType);
        }
        if (field == null) {
            field = findFirstFieldOfType(fieldType);
        }
        if (field != null) {
            field.setAccessible(true);
        }
        return field;
    }

    /**
     * Looks only at fields declared directly on class_408, and rejects a field whose type cannot
     * be assigned to the wanted type.
     */
    private static Field findNamedField(String name, Class<?> fieldType) {
        try {
            Field field = class_408.class.getDeclaredField(name);
            return fieldType.isAssignableFrom(field.getType()) ? field : null;
        } catch (NoSuchFieldException exception) {
            return null;
        }
    }

    private static Field findFirstFieldOfType(Class<?> fieldType) {
        for (Field field : class_408.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && fieldType.isAssignableFrom(field.getType())) {
                return field;
            }
        }
        return null;
    }

    /**
     * Splits the ARGB tint into 0–1 floats for method_51422, draws the uWidth x vHeight region at
     * (u, v) into width x height, then resets the colour to 1,1,1,1 so later draws are not tinted.
     */
    private static void blitTinted(class_332 guiGraphics, class_2960 texture, int x, int y, float u, float v,
                                   int width, int height, int uWidth, int vHeight, int textureWidth, int textureHeight,
                                   int tint) {
        float red = ((tint >> 16) & 0xFF) / 255.0F;
        float green = ((tint >> 8) & 0xFF) / 255.0F;
        float blue = (tint & 0xFF) / 255.0F;
        float alpha = (tint >>> 24) / 255.0F;
        guiGraphics.method_51422(red, green, blue, alpha);
        guiGraphics.method_25293(texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight);
        guiGraphics.method_51422(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
