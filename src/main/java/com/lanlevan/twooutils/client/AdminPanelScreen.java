/*
 * Shows the administrator launcher: a centered panel with a status header, a paged grid of module
 * cards and a footer with page, close and, while the license is inactive, activation buttons. The
 * screen is built from a snapshot of server values passed to open, and method_25426 creates one
 * FeatureButton per visible module on the current page, with visibility and enabled state taken
 * from ModulePolicy rules for the policy string. Pressing a card runs openFeature, which either
 * opens the broadcast editor locally or sends the module's action code through PlayTimeNetwork.
 * Page changes clamp the shared static page index and rebuild the widgets.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.license.ModulePolicy;
import com.lanlevan.twooutils.network.PlayTimeNetwork;
import com.lanlevan.twooutils.playtime.PlayTimeManager;

import java.util.Arrays;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

/** Administration launcher listing the modules made visible by the module policy. */
public class AdminPanelScreen extends class_437 {
    private static final int PANEL_MAX_WIDTH = 720;
    private static final int PANEL_MAX_HEIGHT = 390;
    private static final int HEADER_HEIGHT = 64;
    private static final int FOOTER_HEIGHT = 48;
    private static final int ROWS = 4;
    private static final class_2960 MOD_LOGO =
            class_2960.method_43902("twoutilsmod", "icon.png");

    /**
     * Array order is the order cards appear in the grid. The last value is the action code passed
     * to PlayTimeNetwork.sendAdminPanelAction; -1 is handled locally by opening the broadcast
     * editor, and 24 also resets the local event-screen hide before sending.
     */
    private static final Feature[] FEATURES = {
            new Feature("timer", "twooutils.admin.feature.timer.title", "twooutils.admin.feature.timer.subtitle", 23),
            new Feature("players", "twooutils.admin.feature.players.title", "twooutils.admin.feature.players.subtitle", 6),
            new Feature("broadcast", "twooutils.admin.feature.broadcast.title", "twooutils.admin.feature.broadcast.subtitle", -1),
            new Feature("welcome", "twooutils.admin.feature.welcome.title", "twooutils.admin.feature.welcome.subtitle", 7),
            new Feature("chat", "twooutils.admin.feature.chat.title", "twooutils.admin.feature.chat.subtitle", 22),
            new Feature("history", "twooutils.admin.feature.history.title", "twooutils.admin.feature.history.subtitle", 8),
            new Feature("broadcast_history", "twooutils.admin.feature.broadcast_history.title", "twooutils.admin.feature.broadcast_history.subtitle", 21),
            new Feature("event_screen", "twooutils.admin.feature.event_screen.title", "twooutils.admin.feature.event_screen.subtitle", 24),
            new Feature("event_audio", "twooutils.admin.feature.audio.title", "twooutils.admin.feature.audio.subtitle", 25),
            new Feature("event_video", "twooutils.admin.feature.video.title", "twooutils.admin.feature.video.subtitle", 28),
            new Feature("cinematic_director", "twooutils.admin.feature.director.title", "twooutils.admin.feature.director.subtitle", 30),
            new Feature("votes", "twooutils.admin.feature.votes.title", "twooutils.admin.feature.votes.subtitle", 26),
            new Feature("profiles", "twooutils.admin.feature.profiles.title", "twooutils.admin.feature.profiles.subtitle", 27),
            new Feature("themes", "twooutils.admin.feature.themes.title", "twooutils.admin.feature.themes.subtitle", 32),
            new Feature("series_mode", "twooutils.admin.feature.series.title", "twooutils.admin.feature.series.subtitle", 31),
            new Feature("texturepack", "twooutils.admin.feature.texturepack.title", "twooutils.admin.feature.texturepack.subtitle", 29),
            new Feature("skybox_3d", "twooutils.admin.feature.skybox.title", "twooutils.admin.feature.skybox.subtitle", 33),
            new Feature("aurora", "twooutils.admin.feature.aurora.title", "twooutils.admin.feature.aurora.subtitle", 35),
            new Feature("live_camera", "twooutils.admin.feature.live_camera.title", "twooutils.admin.feature.live_camera.subtitle", 34),
            new Feature("anti_pvp", "twooutils.admin.feature.antipvp.title", "twooutils.admin.feature.antipvp.subtitle", 36)
    };

    /**
     * Snapshot of the values passed in when the screen is built; only statusMessage and the static
     * page change afterwards.
     */
    private final boolean timerSystemEnabled;
    private final boolean timerEnabled;
    private final long remainingTicks;
    private final int onlinePlayers;
    /**
     * Construction time, used to count the running timer down locally while the screen stays open.
     */
    private final long openedAtMillis;
    private final String licenseLabel;
    private final boolean licenseActive;
    private final boolean modulePolicyAvailable;
    private final String modulePolicy;
    private String statusMessage;
    /**
     * Static, so the chosen page carries over when open builds a new instance; method_25426 clamps
     * it in case fewer modules are visible now.
     */
    private static int selectedPage;

    public AdminPanelScreen(boolean timerSystemEnabled, boolean timerEnabled, boolean hudHidden, boolean forcedVisible,
                            long remainingTicks, long timeLimitTicks, int onlinePlayers, int hudPosition,
                            int hudTheme, String licenseLabel, boolean licenseActive,
                            boolean modulePolicyAvailable, String modulePolicy, String statusMessage) {
        super(class_2561.method_43470("Panel de administración"));
        this.timerSystemEnabled = timerSystemEnabled;
        this.timerEnabled = timerEnabled;
        this.remainingTicks = remainingTicks;
        this.onlinePlayers = onlinePlayers;
        // Null becomes empty and surrounding spaces are trimmed, so render can test isBlank to
        // fall back to the generic active-license text.
        this.licenseLabel = licenseLabel == null ? "" : licenseLabel.trim();
        this.licenseActive = licenseActive;
        this.modulePolicyAvailable = modulePolicyAvailable;
        // Round-tripping through decode and encode normalizes the policy string once, before it is
        // queried for each module.
        this.modulePolicy = ModulePolicy.encode(ModulePolicy.decode(modulePolicy));
        this.openedAtMillis = System.currentTimeMillis();
        this.statusMessage = statusMessage == null ? "" : statusMessage;
    }

    public static void open(boolean timerSystemEnabled, boolean timerEnabled, boolean hudHidden,
                            boolean forcedVisible, long remainingTicks, long timeLimitTicks, int onlinePlayers,
                            int hudPosition, int hudTheme, String licenseLabel, boolean licenseActive,
                            boolean modulePolicyAvailable, boolean passiveRefresh, String modulePolicy,
                            String statusMessage) {
        class_310 minecraft = class_310.method_1551();
        // A passive refresh only replaces a panel that is already showing, or the activation
        // screen once the license is active; otherwise it returns without opening anything over
        // the current screen.
        if (passiveRefresh && !(minecraft.field_1755 instanceof AdminPanelScreen)
                && (!licenseActive || !(minecraft.field_1755 instanceof AdminLicenseActivationScreen))) return;
        minecraft.method_1507(new AdminPanelScreen(timerSystemEnabled, timerEnabled, hudHidden, forcedVisible,
                remainingTicks, timeLimitTicks, onlinePlayers, hudPosition, hudTheme, licenseLabel,
                licenseActive, modulePolicyAvailable, modulePolicy, statusMessage));
    }

    @Override
    protected void method_25426() {
        // Worked layout for an 854x480 screen: panel 720x390 at (67,45), content 696 wide starting
        // at y 117, footer at y 387, two columns of cards (696-6)/2 = 345 wide and max(18,
        // (387-117-8-18)/4) = 61 tall.
        int panelWidth = getPanelWidth();
        int panelHeight = getPanelHeight();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = (this.field_22790 - panelHeight) / 2;
        int contentWidth = panelWidth - 24;
        int contentX = panelX + 12;
        int contentY = panelY + HEADER_HEIGHT + 8;
        int footerY = panelY + panelHeight - FOOTER_HEIGHT;
        int columns = getColumns();
        int gap = 6;
        int cardWidth = (contentWidth - gap * (columns - 1)) / columns;
        int cardHeight = Math.max(18, (footerY - contentY - 8 - gap * (ROWS - 1)) / ROWS);
        int pageSize = getPageSize();
        // Clamps the shared page before slicing, so a page left over from a longer module list
        // falls back to the last page that still exists.
        selectedPage = Math.max(0, Math.min(selectedPage, getPageCount() - 1));
        List<Feature> visibleFeatures = visibleFeatures();
        int first = selectedPage * pageSize;
        int last = Math.min(visibleFeatures.size(), first + pageSize);
        for (int index = first; index < last; index++) {
            int visibleIndex = index - first;
            Feature feature = visibleFeatures.get(index);
            ModulePolicy.Rule baseRule = ModulePolicy.rule(modulePolicy, feature.id());
            // Without a policy connection every card is disabled whatever the rule says; stage and
            // visibility still come from the policy.
            ModulePolicy.Rule rule = new ModulePolicy.Rule(feature.id(), modulePolicyAvailable && baseRule.enabled(),
                    baseRule.stage(), baseRule.visible());
            int buttonX = contentX + (visibleIndex % columns) * (cardWidth + gap);
            int buttonY = contentY + (visibleIndex / columns) * (cardHeight + gap);
            FeatureButton button = new FeatureButton(buttonX, buttonY, cardWidth, cardHeight, feature, rule,
                    entry -> openFeature(feature));
            // Disabled modules stay listed but cannot be pressed.
            button.field_22763 = rule.enabled();
            // Tooltip reads title, then the subtitle or the reason the card is locked, then a
            // stage line unless the stage is stable.
            class_2561 detail = rule.enabled() ? class_2561.method_43471(feature.subtitleKey())
                    : class_2561.method_43471(modulePolicyAvailable ? "twooutils.admin.module.disabled_tooltip"
                    : "twooutils.admin.policy.connection_required");
            String stageLabel = "stable".equals(rule.stage()) ? "" : "\n"
                    + class_2561.method_43471("twooutils.admin.module.status." + rule.stage()).getString();
            button.method_47400(class_7919.method_47407(class_2561.method_43471(feature.titleKey()).method_27693("\n").method_10852(detail).method_27693(stageLabel)));
            this.method_37063(button);
        }
        // Page buttons sit at contentX and contentX+64; render centers the page counter at
        // contentX+43, midway between the end of the 22-pixel back button and the start of the
        // forward one.
        int footerButtonY = footerY + 21;
        AdminSimpleButton previousPage = this.method_37063(
                new AdminSimpleButton(contentX, footerButtonY, 22, 20, class_2561.method_43470("<"),
                        button -> selectPage(selectedPage - 1), false));
        // Each arrow is disabled at its end of the range; selectPage clamps as well, so an extra
        // press changes nothing.
        previousPage.field_22763 = selectedPage > 0;
        previousPage.method_47400(class_7919.method_47407(class_2561.method_43470("Página anterior")));
        AdminSimpleButton nextPage = this.method_37063(
                new AdminSimpleButton(contentX + 64, footerButtonY, 22, 20, class_2561.method_43470(">"),
                        button -> selectPage(selectedPage + 1), false));
        nextPage.field_22763 = selectedPage < getPageCount() - 1;
        nextPage.method_47400(class_7919.method_47407(class_2561.method_43470("Página siguiente")));

        int closeButtonWidth = 64;
        int closeButtonX = panelX + panelWidth - closeButtonWidth - 12;
        this.method_37063(new AdminSimpleButton(
                closeButtonX, footerButtonY, closeButtonWidth, 20,
                class_2561.method_43471("twooutils.admin.close"), button -> method_25419(), false));
        // The activation button sits 6 pixels left of the close button (80 offset minus 74 width)
        // and passes this screen to the activation screen.
        if (!licenseActive) {
            this.method_37063(new AdminSimpleButton(closeButtonX - 80, footerButtonY, 74, 20,
                    class_2561.method_43471("twooutils.admin.activation.activate"),
                    button -> field_22787.method_1507(new AdminLicenseActivationScreen(this)), false));
        }
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Repeats the layout math of method_25426 so the drawn frame lines up with the widgets
        // created there; both must change together.
        int panelWidth = getPanelWidth();
        int panelHeight = getPanelHeight();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = (this.field_22790 - panelHeight) / 2;
        int contentX = panelX + 12;
        int contentWidth = panelWidth - 24;
        int footerY = panelY + panelHeight - FOOTER_HEIGHT;
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, AdminModuleVisuals.BACKDROP);
        graphics.method_25294(panelX, panelY, panelX + panelWidth, panelY + panelHeight, AdminModuleVisuals.BORDER);
        graphics.method_25294(panelX + 1, panelY + 1, panelX + panelWidth - 1, panelY + panelHeight - 1,
                AdminModuleVisuals.PANEL);

        graphics.method_25290(MOD_LOGO, contentX, panelY + 9, 0.0F, 0.0F, 20, 20, 20, 20);
        graphics.method_51433(this.field_22793, fit(this.field_22793, this.field_22785.getString(), contentWidth - 28), contentX + 28, panelY + 15,
                AdminModuleVisuals.TEXT, false);
        String onlineText = class_2561.method_43469("twooutils.admin.online", onlinePlayers).getString();
        String timerText = class_2561.method_43469("twooutils.admin.timer", getTimerStatus()).getString();
        graphics.method_51433(this.field_22793, fit(this.field_22793, onlineText + "  |  " + timerText, contentWidth), contentX,
                panelY + 35, AdminModuleVisuals.MUTED, false);
        // Priority: missing policy connection first, then inactive license, then the generic or
        // named active license; only the missing-policy case is drawn in the danger color.
        String authorizationText = !modulePolicyAvailable
                ? class_2561.method_43471("twooutils.admin.policy.unavailable_short").getString()
                : !licenseActive ? class_2561.method_43471("twooutils.admin.license.inactive").getString()
                : licenseLabel.isBlank() ? class_2561.method_43471("twooutils.admin.license.active").getString()
                : class_2561.method_43469("twooutils.admin.license.named", licenseLabel).getString();
        graphics.method_51433(this.field_22793, fit(this.field_22793, authorizationText, contentWidth), contentX,
                panelY + 48, modulePolicyAvailable ? AdminModuleVisuals.MUTED : AdminModuleVisuals.DANGER, false);

        graphics.method_25294(contentX, panelY + HEADER_HEIGHT, contentX + contentWidth,
                panelY + HEADER_HEIGHT + 1, AdminModuleVisuals.BORDER);
        graphics.method_25294(contentX, footerY, contentX + contentWidth, footerY + 1, AdminModuleVisuals.BORDER);
        // With no status message and no policy connection, the footer falls back to the
        // connection-required notice.
        String renderedStatus = statusMessage;
        if (renderedStatus.isBlank() && !modulePolicyAvailable) {
            renderedStatus = class_2561.method_43471("twooutils.admin.policy.connection_required").getString();
        }
        if (!renderedStatus.isBlank()) {
            graphics.method_51433(this.field_22793, fit(this.field_22793, renderedStatus, contentWidth), contentX,
                    footerY + 7, modulePolicyAvailable ? AdminModuleVisuals.MUTED
                            : AdminModuleVisuals.DANGER, false);
        }
        String pageText = (selectedPage + 1) + " / " + getPageCount();
        graphics.method_51433(this.field_22793, pageText, contentX + 43 - this.field_22793.method_1727(pageText) / 2,
                footerY + 27, AdminModuleVisuals.MUTED, false);

        // Widgets are drawn last so cards and buttons sit on top of the backdrop and panel painted
        // above.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // The backdrop is drawn in method_25394 instead of the default screen background.
    }

    @Override
    public boolean method_25421() {
        // Returning false keeps the game running while the panel is open.
        return false;
    }

    @Override
    public void method_25419() {
        // Clears the current screen rather than returning to an earlier one.
        this.field_22787.method_1507(null);
    }

    private void openFeature(Feature feature) {
        // The policy is checked again on press, so a blocked request only sets statusMessage;
        // render reads that field every frame, so the message appears on the next frame.
        if (!modulePolicyAvailable) {
            statusMessage = class_2561.method_43471("twooutils.admin.policy.connection_required").getString();
            return;
        }
        if (!ModulePolicy.rule(modulePolicy, feature.id()).enabled()) {
            statusMessage = class_2561.method_43471("twooutils.admin.module.disabled_tooltip").getString();
            return;
        }
        int action = feature.action();
        // Negative actions open the broadcast editor on the client without sending anything.
        if (action < 0) {
            this.field_22787.method_1507(new AdminBroadcastEditorScreen());
            return;
        }

        statusMessage = class_2561.method_43471("twooutils.admin.processing").getString();
        // For the event screen action the local hide is reset before the request is sent.
        if (action == 24) {
            EventScreenClientState.resetLocalHide();
        }
        PlayTimeNetwork.sendAdminPanelAction(action);
    }

    /**
     * Disabled takes priority over paused; only a running timer shows a counted-down time.
     */
    private String getTimerStatus() {
        if (!timerSystemEnabled) {
            return class_2561.method_43471("twooutils.admin.timer.disabled").getString();
        }
        if (!timerEnabled) {
            return class_2561.method_43471("twooutils.admin.timer.paused").getString();
        }
        return PlayTimeManager.formatTime(getDisplayRemainingTicks());
    }

    private long getDisplayRemainingTicks() {
        if (!timerSystemEnabled || !timerEnabled) return remainingTicks;
        // Counts whole seconds since opening at 20 ticks each: 1200 ticks left and 15.9 seconds
        // open gives 15 seconds, so 1200 - 300 = 900; the result never drops below zero, and a
        // stopped timer shows the stored value unchanged.
        long elapsedSeconds = Math.max(0L, (System.currentTimeMillis() - openedAtMillis) / 1000L);
        return Math.max(0L, remainingTicks - elapsedSeconds * 20L);
    }

    private int getPanelWidth() {
        // Leaves a 6-pixel margin on each side up to the maximum size; Math.max keeps the size at
        // least 1 in tiny windows.
        return Math.min(PANEL_MAX_WIDTH, Math.max(1, this.field_22789 - 12));
    }

    private int getPanelHeight() {
        return Math.min(PANEL_MAX_HEIGHT, Math.max(1, this.field_22790 - 12));
    }

    private int getColumns() {
        // Two columns from a 480-pixel panel upward, so a page holds 8 cards there and 4 below.
        return getPanelWidth() >= 480 ? 2 : 1;
    }

    private int getPageSize() {
        return ROWS * getColumns();
    }

    private int getPageCount() {
        // Ceiling division with a floor of one page: 20 visible modules at 8 per page give
        // (20+7)/8 = 3 pages, and an empty list still shows page 1 of 1.
        return Math.max(1, (visibleFeatures().size() + getPageSize() - 1) / getPageSize());
    }

    private List<Feature> visibleFeatures() {
        // Recomputed on each call from the policy and kept in FEATURES order; hidden modules take
        // no grid slot.
        return Arrays.stream(FEATURES)
                .filter(feature -> ModulePolicy.rule(modulePolicy, feature.id()).visible())
                .toList();
    }

    private void selectPage(int requestedPage) {
        // Rebuilds the widgets only when the clamped page actually changes, so method_25426
        // creates the cards for the new page.
        int nextPage = Math.max(0, Math.min(getPageCount() - 1, requestedPage));
        if (nextPage != selectedPage) {
            selectedPage = nextPage;
            this.method_41843();
        }
    }

    private static String fit(class_327 font, String text, int maxWidth) {
        // Text that fits is returned as is; otherwise it is cut to the width left after the
        // ellipsis, floored at zero, and "..." is appended.
        if (font.method_1727(text) <= maxWidth) return text;
        return font.method_27523(text, Math.max(0, maxWidth - font.method_1727("..."))) + "...";
    }

    private record Feature(String id, String titleKey, String subtitleKey, int action) {
    }

    /**
     * Card widget that draws itself: title, an optional subtitle, and right-aligned badges for a
     * non-stable stage and for the locked state.
     */
    private static final class FeatureButton extends class_4185 {
        private final class_2561 subtitle;
        private final String stage;

        private FeatureButton(int x, int y, int width, int height, Feature feature,
                              ModulePolicy.Rule rule, class_4185.class_4241 onPress) {
            super(x, y, width, height, class_2561.method_43471(feature.titleKey()),
                    onPress, class_4185.field_40754);
            this.subtitle = class_2561.method_43471(feature.subtitleKey());
            this.stage = rule.stage();
        }

        @Override
        protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
            class_327 font = class_310.method_1551().field_1772;
            int left = this.method_46426();
            int top = this.method_46427();
            int width = this.method_25368();
            int height = this.method_25364();
            // Hover emphasis applies only to enabled cards, so locked cards keep the border color
            // under the mouse.
            boolean hovered = this.field_22763 && this.method_25367();
            graphics.method_25294(left, top, left + width, top + height,
                    hovered ? AdminModuleVisuals.ACCENT : AdminModuleVisuals.BORDER);
            graphics.method_25294(left + 1, top + 1, left + width - 1, top + height - 1,
                    hovered ? 0xFF343A41 : this.field_22763 ? AdminModuleVisuals.SURFACE : AdminModuleVisuals.PANEL);
            String stageLabel = "stable".equals(stage) ? ""
                    : class_2561.method_43471("twooutils.admin.module.status." + stage).getString();
            String lockedLabel = this.field_22763 ? ""
                    : class_2561.method_43471("twooutils.admin.module.status.locked_short").getString();
            // Each badge is its label width plus 8 pixels of padding, with 4 pixels between the
            // two; the title width then reserves the badges plus 6 pixels so text and badges do
            // not overlap.
            int stageBadgeWidth = stageLabel.isBlank() ? 0 : font.method_1727(stageLabel) + 8;
            int lockedBadgeWidth = lockedLabel.isBlank() ? 0 : font.method_1727(lockedLabel) + 8;
            int badgesWidth = stageBadgeWidth + lockedBadgeWidth
                    + (stageBadgeWidth > 0 && lockedBadgeWidth > 0 ? 4 : 0);
            // A subtitle needs at least 38 pixels of card height; shorter cards center the title
            // alone, so an 18-pixel card puts it at top + 5.
            boolean hasSubtitle = height >= 38;
            int textTop = hasSubtitle ? top + 8 : top + (height - 8) / 2;
            int textWidth = Math.max(1, width - 16 - badgesWidth - (badgesWidth > 0 ? 6 : 0));
            graphics.method_51433(font, AdminPanelScreen.fit(font, this.method_25369().getString(), textWidth),
                    left + 8, textTop, this.field_22763 ? AdminModuleVisuals.TEXT : AdminModuleVisuals.MUTED, false);
            if (hasSubtitle) {
                graphics.method_51433(font, AdminPanelScreen.fit(font, subtitle.getString(), width - 16),
                        left + 8, textTop + 16, AdminModuleVisuals.MUTED, false);
            }

            int badgeRight = left + width - 8;
            // With a subtitle, badges span top+6 to top+19, clear of the subtitle row at top+24.
            int badgeTop = hasSubtitle ? top + 6 : top + (height - 13) / 2;
            // Badges are placed right to left: the locked badge against the right padding, then
            // the stage badge to its left.
            if (lockedBadgeWidth > 0) {
                badgeRight -= lockedBadgeWidth;
                drawBadge(graphics, font, badgeRight, badgeTop, lockedBadgeWidth, lockedLabel,
                        AdminModuleVisuals.DANGER);
            }
            if (stageBadgeWidth > 0) {
                badgeRight -= stageBadgeWidth + (lockedBadgeWidth > 0 ? 4 : 0);
                // Exclusive stages get their own warm tint; every other non-stable stage uses the
                // muted color.
                int color = "exclusive".equals(stage) ? 0xFFCABA99 : AdminModuleVisuals.MUTED;
                drawBadge(graphics, font, badgeRight, badgeTop, stageBadgeWidth, stageLabel, color);
            }
        }

        private static void drawBadge(class_332 graphics, class_327 font, int x, int y, int width,
                                      String label, int color) {
            // Fixed 13-pixel-high box with the label inset 4 pixels horizontally and 3 vertically.
            graphics.method_25294(x, y, x + width, y + 13, AdminModuleVisuals.BORDER);
            graphics.method_51433(font, label, x + 4, y + 3, color, false);
        }
    }
}
