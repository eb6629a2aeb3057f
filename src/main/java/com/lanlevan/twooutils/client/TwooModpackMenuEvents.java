/*
 * Adds a status banner and an invisible per-frame guard to every class_442 screen when that screen
 * finishes initialising, and starts an update check each time. The guard's draw hook enables or
 * disables the singleplayer and multiplayer buttons based on
 * TwooModpackUpdater.shouldBlockTitleAccess(). The banner reads TwooModpackUpdater's check state
 * each frame to decide whether to show, what colours and text to use, and what a click does.
 * Depending on that state, a click opens the key screen or the update screen, or requests a new
 * check.
 */
package com.lanlevan.twooutils.client;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twoutilsmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class TwooModpackMenuEvents {
    private static final int PANEL_WIDTH = 250;
    private static final int PANEL_HEIGHT = 62;
    private static final int MARGIN = 12;

    private TwooModpackMenuEvents() {
    }

    @SubscribeEvent
    public static void onTitleInit(ScreenEvent.Init.Post event) {
        // Only class_442 screens get the banner and guard; all other screens are ignored.
        if (!(event.getScreen() instanceof class_442)) {
            return;
        }

        TwooModpackUpdater.checkForUpdates();
        event.addListener(new TitleAccessGuard());

        class_310 minecraft = class_310.method_1551();
        int x = MARGIN;
        int y = MARGIN;
        event.addListener(new ModpackBannerButton(x, y, PANEL_WIDTH, PANEL_HEIGHT));
        // The popup opener goes through minecraft.execute and is not called inside this event
        // handler.
        minecraft.execute(TwooModpackUpdater::openRequiredPopupOnTitle);
    }

    private static void setTitleButtonsLocked(boolean locked) {
        // Acts on whatever screen is current at call time and does nothing unless it is a
        // class_442.
        class_437 screen = class_310.method_1551().field_1755;
        if (!(screen instanceof class_442)) {
            return;
        }

        for (class_364 listener : screen.method_25396()) {
            if (listener instanceof class_4185 button && isVanillaAccessButton(button)) {
                // Only buttons whose labels match isVanillaAccessButton are switched, so the
                // banner and guard added here are untouched.
                button.field_22763 = !locked;
            }
        }
    }

    private static boolean isVanillaAccessButton(class_4185 button) {
        // The label is lower-cased with Locale.ROOT and matched on substrings in English or
        // Spanish, so "Multijugador" matches through "multijugador".
        String text = button.method_25369().getString().toLowerCase(Locale.ROOT);
        return text.contains("singleplayer")
                || text.contains("un jugador")
                || text.contains("multiplayer")
                || text.contains("multijugador");
    }

    private static class TitleAccessGuard extends class_4185 {
        TitleAccessGuard() {
            // A 1x1 button at the origin with an empty label and a no-op action. It exists only
            // for its draw hook.
            super(0, 0, 1, 1, class_2561.method_43473(), button -> {
            }, field_40754);
            this.field_22764 = true;
            this.field_22763 = false;
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            // Draws nothing; each frame it reapplies the current lock state to the access buttons.
            setTitleButtonsLocked(TwooModpackUpdater.shouldBlockTitleAccess());
        }
    }

    private static class ModpackBannerButton extends class_4185 {
        ModpackBannerButton(int x, int y, int width, int height) {
            super(x, y, width, height, class_2561.method_43470("Twoo Modpack"), button -> {
                // Checked in priority order: a needed key wins over a pending update, and a failed
                // check is only retried when neither applies. Any other state makes the click do
                // nothing.
                if (TwooModpackUpdater.shouldAskForKey()) {
                    class_310 minecraft = class_310.method_1551();
                    // The current screen becomes the parent, so closing the key screen returns
                    // here.
                    minecraft.method_1507(new TwooModpackKeyScreen(minecraft.field_1755, TwooModpackUpdater.getStatusMessage()));
                } else if (TwooModpackUpdater.shouldShowUpdatePopup()) {
                    class_310 minecraft = class_310.method_1551();
                    minecraft.method_1507(new TwooModpackUpdateScreen(minecraft.field_1755));
                } else if (TwooModpackUpdater.getCheckState() == TwooModpackUpdater.CheckState.FAILED) {
                    TwooModpackUpdater.forceCheck();
                }
            }, field_40754);
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            TwooModpackUpdater.CheckState state = TwooModpackUpdater.getCheckState();
            boolean shouldRender = state == TwooModpackUpdater.CheckState.NEEDS_KEY
                    || state == TwooModpackUpdater.CheckState.KEY_INVALID
                    || state == TwooModpackUpdater.CheckState.CHECKING
                    || state == TwooModpackUpdater.CheckState.UPDATE_AVAILABLE
                    || state == TwooModpackUpdater.CheckState.FAILED;
            // Stays visible so this hook keeps running every frame. It is enabled only in a shown
            // state other than CHECKING, so it cannot be clicked mid-check.
            this.field_22764 = true;
            this.field_22763 = shouldRender && state != TwooModpackUpdater.CheckState.CHECKING;
            // States outside the five listed draw nothing.
            if (!shouldRender) {
                return;
            }

            class_310 minecraft = class_310.method_1551();
            class_327 font = minecraft.field_1772;
            int x = method_46426();
            int y = method_46427();
            // FAILED and KEY_INVALID share one border colour, UPDATE_AVAILABLE has its own, and
            // the other shown states use a third.
            int border = state == TwooModpackUpdater.CheckState.FAILED || state == TwooModpackUpdater.CheckState.KEY_INVALID
                    ? -34172
                    : (state == TwooModpackUpdater.CheckState.UPDATE_AVAILABLE ? -11930 : -8592385);
            int header = state == TwooModpackUpdater.CheckState.UPDATE_AVAILABLE ? -10797806 : -16305066;

            // The layout stacks a 2-pixel shadow, border, inner border and background, then a
            // header band from y+2 to y+20. The title sits at y+7, the status at y+30 and the
            // footer at y+46, all inside the 62-pixel panel.
            guiGraphics.method_25294(x + 2, y + 2, x + method_25368() + 2, y + method_25364() + 2, -1442840576);
            guiGraphics.method_25294(x, y, x + method_25368(), y + method_25364(), border);
            guiGraphics.method_25294(x + 1, y + 1, x + method_25368() - 1, y + method_25364() - 1, -14390117);
            guiGraphics.method_25294(x + 2, y + 2, x + method_25368() - 2, y + method_25364() - 2, -266985428);
            guiGraphics.method_25294(x + 2, y + 2, x + method_25368() - 2, y + 20, header);
            guiGraphics.method_51433(font, getTitle(state), x + 9, y + 7, -1378049, true);
            guiGraphics.method_51433(
                    font,
                    trim(TwooModpackUpdater.getStatusMessage(), 34),
                    x + 9,
                    y + 30,
                    state == TwooModpackUpdater.CheckState.FAILED || state == TwooModpackUpdater.CheckState.KEY_INVALID
                            ? -24930
                            : -6371111,
                    false
            );
            guiGraphics.method_51433(font, getFooter(state), x + 9, y + 46, -11930, false);
        }

        private String getTitle(TwooModpackUpdater.CheckState state) {
            return state == TwooModpackUpdater.CheckState.UPDATE_AVAILABLE ? "Actualizacion de modpack" : "TwooUtils Modpack";
        }

        private String getFooter(TwooModpackUpdater.CheckState state) {
            return switch (state) {
                case CHECKING -> "Comprobando...";
                case NEEDS_KEY, KEY_INVALID -> "Click para poner Key";
                case UPDATE_AVAILABLE -> "Click para actualizar";
                case FAILED -> "Click para reintentar";
                // Covers the remaining states, which the draw method returns on before reaching
                // this call.
                default -> "";
            };
        }

        private String trim(String value, int maxLength) {
            String text = value == null ? "" : value;
            if (text.length() <= maxLength) {
                return text;
            }
            // Cuts by character count, not pixel width. A 40-character value becomes its first 31
            // characters plus "...", 34 characters in all.
            return text.substring(0, Math.max(0, maxLength - 3)) + "...";
        }
    }
}
