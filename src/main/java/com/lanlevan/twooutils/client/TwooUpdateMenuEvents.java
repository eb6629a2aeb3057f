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

@Mod.EventBusSubscriber(modid = "twoutilsmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TwooUpdateMenuEvents {
    private static final int MARGIN = 12;

    private TwooUpdateMenuEvents() {
    }

    @SubscribeEvent
    public static void onTitleInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof class_442)) {
            return;
        }
        // Throttled inside: a check runs at most every 10 minutes and only while updates are
        // enabled remotely.
        TwooUpdateChecker.checkForUpdates();
        // Below the Centro Maestro button at (12, 80).
        event.addListener(new UpdateButton(MARGIN, 112));
    }

    private static final class UpdateButton extends class_4185 {
        private UpdateButton(int x, int y) {
            super(x, y, 184, 26, class_2561.method_43470("Actualizacion disponible"), button -> {
                if (TwooUpdateChecker.hasUpdate()) {
                    TwooUpdateDownloadScreen.open(class_310.method_1551().field_1755);
                }
            }, field_40754);
        }

        @Override
        protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
            // Stays visible so this method keeps running; without an update it draws nothing and
            // cannot be clicked.
            boolean available = TwooUpdateChecker.hasUpdate();
            field_22764 = true;
            field_22763 = available;
            if (!available) {
                return;
            }
            int x = method_46426();
            int y = method_46427();
            guiGraphics.method_25294(x + 2, y + 2, x + method_25368() + 2, y + method_25364() + 2, 0x99000000);
            guiGraphics.method_25294(x, y, x + method_25368(), y + method_25364(), 0xFFFFD166);
            guiGraphics.method_25294(x + 1, y + 1, x + method_25368() - 1, y + method_25364() - 1,
                    method_25367() ? 0xFF21848A : 0xFF17656B);
            String version = TwooUpdateChecker.getUpdateInfo()
                    .map(TwooUpdateChecker.UpdateInfo::latestVersion).orElse("");
            class_327 font = class_310.method_1551().field_1772;
            guiGraphics.method_51433(font, "^  Nueva version " + version, x + 10, y + 9, 0xFFFFFFFF, true);
        }
    }
}
