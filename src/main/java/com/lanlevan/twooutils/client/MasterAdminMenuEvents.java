/*
 * Adds one access button to the screen matched by the class_442 check, at x 12 and y 80. The
 * button re-checks MasterAdminClient on every frame and decides from its answers whether to draw,
 * whether it can be clicked and what it shows. A click opens AdminMasterScreen for an authorized
 * user, or retries authentication for the local owner when no check is running.
 */
package com.lanlevan.twooutils.client;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_442;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twoutilsmod", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MasterAdminMenuEvents {
    private static final int MARGIN = 12;

    private MasterAdminMenuEvents() {}

    @SubscribeEvent
    public static void onTitleInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof class_442)) return;
        // Access is checked when the screen initialises and again on every render of the button.
        MasterAdminClient.checkForAccess();
        event.addListener(new MasterAccessButton(MARGIN, 80));
    }

    private static final class MasterAccessButton extends class_4185 {
        private MasterAccessButton(int x, int y) {
            // An AdminMasterScreen is opened with the current screen as its parent, so it can
            // return there.
            super(x, y, 184, 26, class_2561.method_43470("Centro Maestro"), button -> {
                if (MasterAdminClient.isAuthorized()) {
                    class_310 minecraft = class_310.method_1551();
                    minecraft.method_1507(new AdminMasterScreen(minecraft.field_1755));
                } else if (MasterAdminClient.isLocalOwnerProfile()
                        && MasterAdminClient.getAccessState() != MasterAdminClient.AccessState.CHECKING) {
                    MasterAdminClient.retryAuthentication();
                }
            }, field_40754);
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY,
                                    float partialTick) {
            MasterAdminClient.checkForAccess();
            boolean master = MasterAdminClient.isAuthorized();
            boolean rootAccess = MasterAdminClient.isLocalOwnerProfile();
            // Draws nothing and is inactive unless authorized or the local owner. It stays visible
            // so this method keeps running and shows the button once an access check succeeds.
            if (!master && !rootAccess) {
                field_22763 = false;
                return;
            }

            field_22764 = true;
            var state = MasterAdminClient.getAccessState();
            // The && binds tighter than ||: a non-master owner can click unless the state is
            // CHECKING or NOT_OWNER.
            field_22763 = master || state != MasterAdminClient.AccessState.CHECKING
                    && state != MasterAdminClient.AccessState.NOT_OWNER;

            int x = method_46426();
            int y = method_46427();
            // A non-master status strip is at most 330 wide and stops MARGIN short of the right
            // edge. For example, x 12 and a width of 300 from method_4486 give 300 - 12 - 12 =
            // 276.
            int width = master ? method_25368()
                    : Math.min(330, class_310.method_1551().method_22683().method_4486()
                    - x - MARGIN);
            // Green marks an authorized user, cyan a running check and red any other state.
            int borderColor = master ? 0xFF7FF7A4
                    : state == MasterAdminClient.AccessState.CHECKING
                    ? 0xFF7CE3FF : 0xFFFF7A84;
            int fillColor = master
                    ? (method_25367() ? 0xFF21848A : 0xFF17656B)
                    : 0xE016202C;

            // The shadow is the same rectangle offset by 2 in both directions, drawn first so the
            // button covers it.
            guiGraphics.method_25294(x + 2, y + 2, x + width + 2, y + method_25364() + 2,
                    0x99000000);
            guiGraphics.method_25294(x, y, x + width, y + method_25364(), borderColor);
            // The fill is inset by 1 pixel, leaving a one-pixel border of borderColor.
            guiGraphics.method_25294(x + 1, y + 1, x + width - 1, y + method_25364() - 1,
                    fillColor);

            class_327 font = class_310.method_1551().field_1772;
            if (master) {
                guiGraphics.method_51433(font, "\u2699  Centro Maestro",
                        x + 10, y + 9, 0xFFFFFFFF, true);
                return;
            }

            String status = MasterAdminClient.getStatusMessage();
            // A blank server message falls back to a local text chosen by whether a check is
            // running.
            if (status.isBlank()) {
                status = state == MasterAdminClient.AccessState.CHECKING
                        ? "Comprobando cuenta premium..."
                        : "Click para reintentar la autenticacion";
            }
            guiGraphics.method_51433(font, trim(status, 48), x + 9, y + 9,
                    borderColor, false);
        }

        private String trim(String value, int maxLength) {
            if (value.length() <= maxLength) return value;
            // Text longer than maxLength keeps maxLength - 3 characters plus "...". For example, a
            // 60-character message becomes 45 characters plus "...", 48 in total; Math.max stops a
            // negative end index when maxLength is under 3.
            return value.substring(0, Math.max(0, maxLength - 3)) + "...";
        }
    }
}
