/*
 * Keeps the client's copy of the current server vote and drives its HUD card and V-key shortcut.
 * The server pushes snapshots through handleSync, which replaces the shared static state record.
 * castVote rewrites that record with the chosen option and sends it, and the locally submitted
 * fields keep that choice visible until a sync reports it. The countdown is extrapolated from the
 * sync timestamp, so isActive and hasPendingVote turn false at zero even without a new sync.
 * renderHud draws the card with a slide-in timed from shownAtMillis, and logout or an inactive
 * sync resets everything through clear.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/**
 * Registered on the Forge event bus for the client side only, so onKey and clientLogout receive
 * their events.
 */
@Mod.EventBusSubscriber(modid = "twoutilsmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class VoteClientState {
    private static final int CARD_WIDTH = 310;
    private static final int CARD_HEIGHT = 74;
    /**
     * Length of the HUD slide-in; once this many milliseconds pass, the ease input clamps to 1 and
     * the card rests at y = 18.
     */
    private static final int ENTER_MILLIS = 220;

    private static VoteState state = VoteState.inactive();
    /**
     * Set only when a new vote id appears, so repeated syncs of the same vote don't restart the
     * slide-in.
     */
    private static long shownAtMillis;
    /**
     * Vote id and option this client chose; 0 and -1 mean no local choice.
     */
    private static int locallySubmittedVoteId;
    private static int locallySubmittedOptionIndex = -1;

    private VoteClientState() {
    }

    public static void handleSync(
            boolean active,
            int voteId,
            String question,
            List<String> options,
            List<Integer> counts,
            int votedCount,
            int onlineCount,
            int remainingSeconds,
            int chosenIndex
    ) {
        // An inactive sync wipes all state and closes the vote screen if it is open, so no stale
        // vote stays visible.
        if (!active) {
            clear();
            if (class_310.method_1551().field_1755 instanceof VoteScreen) {
                class_310.method_1551().method_1507(null);
            }
            return;
        }

        if (!state.active() || state.voteId() != voteId) {
            shownAtMillis = System.currentTimeMillis();
        }
        // A sync for a different vote drops the local choice so it cannot carry over into the next
        // vote.
        if (locallySubmittedVoteId != voteId) {
            locallySubmittedVoteId = 0;
            locallySubmittedOptionIndex = -1;
        }
        // Keep showing a locally cast vote until the server confirms it
        int effectiveChosenIndex = chosenIndex;
        // Example: after castVote(1), a sync for the same voteId with chosenIndex -1 still yields
        // effectiveChosenIndex 1; a server-reported choice overrides and is recorded locally.
        if (chosenIndex >= 0) {
            locallySubmittedVoteId = voteId;
            locallySubmittedOptionIndex = chosenIndex;
        } else if (locallySubmittedVoteId == voteId && locallySubmittedOptionIndex >= 0) {
            effectiveChosenIndex = locallySubmittedOptionIndex;
        }
        // syncedAtMillis is stamped now, so the displayed countdown runs from this sync's
        // remainingSeconds; List.copyOf throws on a null list or null element.
        state = new VoteState(
                true,
                voteId,
                question == null ? "" : question,
                List.copyOf(options),
                List.copyOf(counts),
                votedCount,
                onlineCount,
                remainingSeconds,
                effectiveChosenIndex,
                System.currentTimeMillis()
        );
    }

    public static boolean isActive() {
        // A vote whose extrapolated countdown reached zero counts as inactive even before the
        // server sends an inactive sync.
        return state.active() && getDisplayRemainingSeconds() > 0;
    }

    public static VoteState getState() {
        return state;
    }

    public static boolean hasPendingVote() {
        return isActive() && state.chosenIndex() < 0;
    }

    public static int getDisplayRemainingSeconds() {
        if (!state.active()) {
            return 0;
        }
        // Example: remainingSeconds 30 synced 12.7 s ago gives elapsed 12 by integer division, so
        // 18 is shown; a clock that went backwards clamps to 0 elapsed.
        long elapsedSeconds = Math.max(0L, (System.currentTimeMillis() - state.syncedAtMillis()) / 1000L);
        return Math.max(0, state.remainingSeconds() - (int) elapsedSeconds);
    }

    public static void castVote(int optionIndex) {
        // Does nothing once a choice exists, after expiry, or for an out-of-range index, so at
        // most one cast is sent per vote from here.
        if (!hasPendingVote() || optionIndex < 0 || optionIndex >= state.options().size()) {
            return;
        }
        // The local choice is recorded before the state is rebuilt so later syncs without a choice
        // still show it; syncedAtMillis is kept so the countdown is not reset.
        locallySubmittedVoteId = state.voteId();
        locallySubmittedOptionIndex = optionIndex;
        state = new VoteState(
                state.active(),
                state.voteId(),
                state.question(),
                state.options(),
                state.counts(),
                state.votedCount(),
                state.onlineCount(),
                state.remainingSeconds(),
                optionIndex,
                state.syncedAtMillis()
        );
        PlayTimeNetwork.sendVoteCast(state.voteId(), optionIndex);
    }

    public static void openVoteScreen() {
        if (hasPendingVote()) {
            class_310.method_1551().method_1507(new VoteScreen());
        }
    }

    /**
     * Returns true when the key opened the screen so the caller can consume it; requires a V
     * press, a pending vote, no open screen and a window handle matching the one passed in.
     */
    public static boolean interceptVoteKey(long window, int key, int action) {
        class_310 minecraft = class_310.method_1551();
        if (key == GLFW.GLFW_KEY_V
                && action == GLFW.GLFW_PRESS
                && hasPendingVote()
                && minecraft.field_1755 == null
                && minecraft.method_22683().method_4490() == window) {
            openVoteScreen();
            return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        class_310 minecraft = class_310.method_1551();
        if (!hasPendingVote() || minecraft.field_1755 != null || event.getAction() != GLFW.GLFW_PRESS) {
            return;
        }
        if (event.getKey() == GLFW.GLFW_KEY_V) {
            openVoteScreen();
        }
    }

    public static void renderHud(class_332 guiGraphics, int screenWidth) {
        class_310 minecraft = class_310.method_1551();
        // The card is hidden whenever any screen is open, including VoteScreen, or when either of
        // those client fields is null.
        if (!isActive() || minecraft.field_1724 == null || minecraft.field_1687 == null || minecraft.field_1755 != null) {
            return;
        }

        class_327 font = minecraft.field_1772;
        int x = (screenWidth - CARD_WIDTH) / 2;
        int y = 18;
        long age = System.currentTimeMillis() - shownAtMillis;
        // Example: at age 0 the eased value is 0, so slideY = -18 and the card starts 18 px above
        // its place; by about 110 ms the curve already exceeds 1 and is clamped.
        float visibility = easeOutBack(Math.min(1.0F, age / (float) ENTER_MILLIS));
        int slideY = Math.round((1.0F - visibility) * -18.0F);

        guiGraphics.method_51448().method_22903();
        renderCard(guiGraphics, font, x, y + slideY);
        guiGraphics.method_51448().method_22909();
    }

    @SubscribeEvent
    public static void clientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    private static void renderCard(class_332 guiGraphics, class_327 font, int x, int y) {
        // Layers drawn back to front, each over the last: 2 px offset shadow, two border fills,
        // body, and a header band down to y + 22.
        guiGraphics.method_25294(x + 2, y + 2, x + CARD_WIDTH + 2, y + CARD_HEIGHT + 2, 0x99000000);
        guiGraphics.method_25294(x, y, x + CARD_WIDTH, y + CARD_HEIGHT, 0xFF52D5FF);
        guiGraphics.method_25294(x + 1, y + 1, x + CARD_WIDTH - 1, y + CARD_HEIGHT - 1, 0xFF246C9B);
        guiGraphics.method_25294(x + 2, y + 2, x + CARD_WIDTH - 2, y + CARD_HEIGHT - 2, 0xF016202C);
        guiGraphics.method_25294(x + 2, y + 2, x + CARD_WIDTH - 2, y + 22, 0xFF073456);

        guiGraphics.method_51433(font, "TWOO VOTACION", x + 10, y + 8, 0xFFEAF8FF, true);
        guiGraphics.method_51433(font, getDisplayRemainingSeconds() + "s", x + CARD_WIDTH - 36, y + 8, 0xFFFFD166, false);

        // The question wraps to the card width minus 20 px of padding, and lines past the second
        // are dropped.
        List<class_5481> questionLines = font.method_1728(class_2561.method_43470(state.question()), CARD_WIDTH - 20);
        int maxLines = Math.min(2, questionLines.size());
        for (int i = 0; i < maxLines; i++) {
            guiGraphics.method_51430(font, questionLines.get(i), x + 10, y + 30 + (i * 11), 0xFFE7F8FF, false);
        }

        // The bounds check keeps a chosen index outside the options list from throwing; it falls
        // back to the hint.
        String hint = state.chosenIndex() >= 0 && state.chosenIndex() < state.options().size()
                ? "Voto enviado: " + state.options().get(state.chosenIndex())
                : "Pulsa V para votar";
        guiGraphics.method_51433(font, trim(font, hint, CARD_WIDTH - 20), x + 10, y + 60, 0xFF7CFFB2, false);
    }

    private static void clear() {
        state = VoteState.inactive();
        shownAtMillis = 0L;
        locallySubmittedVoteId = 0;
        locallySubmittedOptionIndex = -1;
    }

    /**
     * Removes one character at a time until text plus "..." fits; stops at three characters, so
     * very narrow widths can still overflow.
     */
    private static String trim(class_327 font, String text, int maxWidth) {
        String value = text == null ? "" : text;
        if (font.method_1727(value) <= maxWidth) {
            return value;
        }
        while (value.length() > 3 && font.method_1727(value + "...") > maxWidth) {
            value = value.substring(0, value.length() - 1);
        }
        return value + "...";
    }

    /**
     * Back-out easing with overshoot; the final clamp cuts values above 1, so the card never dips
     * below its rest position.
     */
    private static float easeOutBack(float value) {
        value = Math.max(0.0F, Math.min(1.0F, value));
        float c1 = 1.70158F;
        float c3 = c1 + 1.0F;
        float shifted = value - 1.0F;
        float easedValue = 1.0F + c3 * shifted * shifted * shifted + c1 * shifted * shifted;
        return Math.max(0.0F, Math.min(1.0F, easedValue));
    }

    /**
     * Immutable snapshot of one vote; chosenIndex -1 means no choice and syncedAtMillis anchors
     * the countdown.
     */
    public record VoteState(
            boolean active,
            int voteId,
            String question,
            List<String> options,
            List<Integer> counts,
            int votedCount,
            int onlineCount,
            int remainingSeconds,
            int chosenIndex,
            long syncedAtMillis
    ) {
        /**
         * Empty lists and -1 let renderers and loops run over an inactive state without special
         * cases.
         */
        static VoteState inactive() {
            return new VoteState(false, 0, "", List.of(), List.of(), 0, 0, 0, -1, 0L);
        }
    }
}
