/*
 * Forces the client GUI scale to 2 while an admin screen or one of five listed screen types is
 * open, and puts the earlier scale back once such a screen is no longer shown. Forge screen events
 * and the tickFabric poll lead to force or restore. forced records whether the scale is being
 * held, previousGuiScale keeps the value to restore, and changing blocks re-entry while
 * setGuiScale applies a scale.
 */
package com.lanlevan.twooutils.client;

import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twoutilsmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AdminGuiScaleController {
    private static final int FORCED_GUI_SCALE = 2;

    private static Integer previousGuiScale;
    private static boolean forced;
    private static boolean changing;

    private AdminGuiScaleController() {
    }

    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        handleScreen(event.getNewScreen());
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        handleScreen(event.getScreen());
    }

    /**
     * Checks the currently shown screen, so a tick loop can release the forced scale when no
     * qualifying screen is open, including when no screen is open at all.
     */
    public static void tickFabric() {
        class_310 minecraft = class_310.method_1551();
        if (forced && !usesForcedGuiScale(minecraft.field_1755)) {
            restore();
        }
    }

    public static void handleScreen(class_437 screen) {
        if (usesForcedGuiScale(screen)) {
            force();
        } else if (forced) {
            restore();
        }
    }

    private static void force() {
        if (forced || changing) {
            return;
        }

        class_310 minecraft = class_310.method_1551();
        int currentScale = minecraft.field_1690.method_42474().method_41753();
        // forced is set even when the scale is already 2; previousGuiScale then stays null, so
        // restore leaves the scale alone.
        forced = true;
        if (currentScale == FORCED_GUI_SCALE) {
            return;
        }

        previousGuiScale = currentScale;
        setGuiScale(minecraft, FORCED_GUI_SCALE);
    }

    private static void restore() {
        if (!forced || changing) {
            return;
        }

        class_310 minecraft = class_310.method_1551();
        // Cleared before the scale check, so a skipped restore still ends the forced state.
        forced = false;
        // Only restore if the user hasn't changed the scale in the meantime
        if (previousGuiScale != null && minecraft.field_1690.method_42474().method_41753() == FORCED_GUI_SCALE) {
            setGuiScale(minecraft, previousGuiScale);
        }
        previousGuiScale = null;
    }

    private static void setGuiScale(class_310 minecraft, int scale) {
        // method_15993 re-applies display settings, which can re-initialise the current screen and
        // fire Init.Post; changing makes force and restore ignore those nested calls, and finally
        // clears it even if the update throws.
        changing = true;
        try {
            minecraft.field_1690.method_42474().method_41748(scale);
            minecraft.method_15993();
        } finally {
            changing = false;
        }
    }

    // Admin screens are recognised by package and by the "Admin...Screen" naming convention
    private static boolean isAdminScreen(class_437 screen) {
        if (screen == null) {
            return false;
        }

        // getPackage can return null for some class loaders, hence the null check before reading
        // the name.
        Package screenPackage = screen.getClass().getPackage();
        return screenPackage != null
                && "com.lanlevan.twooutils.client".equals(screenPackage.getName())
                && screen.getClass().getSimpleName().startsWith("Admin")
                && screen.getClass().getSimpleName().endsWith("Screen");
    }

    private static boolean usesForcedGuiScale(class_437 screen) {
        return isAdminScreen(screen)
                || screen instanceof CinemaDirectorScreen
                || screen instanceof CinemaAdvancedScreen
                || screen instanceof TwooUpdateDownloadScreen
                || screen instanceof TwooModpackKeyScreen
                || screen instanceof TwooModpackUpdateScreen;
    }
}
