/*
 * Connects two Forge server events to the license code: server shutdown is passed to
 * SupervisionReporter, and server ticks drive LicenseManager.tickModulePolicy.
 */
package com.lanlevan.twooutils.license;

import com.lanlevan.twooutils.util.ForgeEventCompat;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twoutilsmod")
public class LicenseEvents {

    private LicenseEvents() {
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        SupervisionReporter.serverStopping(event.getServer());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Ticks outside the post phase are ignored, so the policy tick runs at most once per
        // server tick.
        if (ForgeEventCompat.isPostTick(event)) {
            LicenseManager.tickModulePolicy(ForgeEventCompat.server(event));
        }
    }
}
