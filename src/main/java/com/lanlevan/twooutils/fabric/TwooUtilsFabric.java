/*
 * Connects Fabric server callbacks to the shared gameplay managers by building Forge-style event
 * objects, such as RegisterCommandsEvent, ServerStoppingEvent, TickEvent and PlayerEvent, and
 * passing each one to a fixed list of static handlers. ServerLifecycleHooks holds the current
 * server as shared state: it is set on starting, started, every tick and every join, and cleared
 * only after the server stops. Chat and damage callbacks turn the handlers' boolean "blocked"
 * results into Fabric's allow/deny return values, and the attack callback turns AntiPvpManager's
 * verdict into a class_1269 result.
 */
package com.lanlevan.twooutils.fabric;

import com.lanlevan.twooutils.ModMain;
import com.lanlevan.twooutils.admin.AdminHistoryData;
import com.lanlevan.twooutils.antipvp.AntiPvpManager;
import com.lanlevan.twooutils.aurora.AuroraManager;
import com.lanlevan.twooutils.chat.ChatUtilsEvents;
import com.lanlevan.twooutils.cinematic.CinematicDirectorManager;
import com.lanlevan.twooutils.cinematic.DirectorMarkerOverlaySync;
import com.lanlevan.twooutils.eventaudio.EventAudioManager;
import com.lanlevan.twooutils.eventscreen.EventScreenManager;
import com.lanlevan.twooutils.license.LicenseEvents;
import com.lanlevan.twooutils.license.LicenseManager;
import com.lanlevan.twooutils.livecamera.LiveCameraManager;
import com.lanlevan.twooutils.menu.ModScreenProtection;
import com.lanlevan.twooutils.network.PlayTimeNetwork;
import com.lanlevan.twooutils.playtime.PlayTimeCommands;
import com.lanlevan.twooutils.playtime.PlayTimeManager;
import com.lanlevan.twooutils.series.SeriesModeManager;
import com.lanlevan.twooutils.skybox.Skybox3DManager;
import com.lanlevan.twooutils.texturepack.TexturePackManager;
import com.lanlevan.twooutils.theme.ServerThemeManager;
import com.lanlevan.twooutils.voting.VoteManager;
import com.lanlevan.twooutils.welcome.WelcomeManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.class_3222;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Fabric server-side startup. Bridges Fabric's lifecycle hooks into the shared gameplay handlers.
 */
public class TwooUtilsFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        // Constructed before networking and any callback is registered; the instance is not kept,
        // so anything it does happens in its constructor.
        new ModMain();
        PlayTimeNetwork.register();

        // On each command registration Fabric performs, the dispatcher is wrapped in a
        // RegisterCommandsEvent so PlayTimeCommands keeps its Forge-style signature;
        // registryAccess and environment are not passed on.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            PlayTimeCommands.onRegisterCommands(new RegisterCommandsEvent(dispatcher));
        });

        // The server is stored at both starting and started, and again on every tick and join, so
        // handlers that read ServerLifecycleHooks find it; it becomes null only in SERVER_STOPPED
        // below.
        ServerLifecycleEvents.SERVER_STARTING.register(ServerLifecycleHooks::setCurrentServer);
        ServerLifecycleEvents.SERVER_STARTED.register(ServerLifecycleHooks::setCurrentServer);
        // All stop handlers share one ServerStoppingEvent and run in this fixed order;
        // DirectorMarkerOverlaySync takes no event and is cleared directly, between the cinematic
        // and license handlers.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            ServerStoppingEvent event = new ServerStoppingEvent(server);
            PlayTimeManager.onServerStopping(event);
            EventScreenManager.onServerStopping(event);
            VoteManager.onServerStopping(event);
            LiveCameraManager.onServerStopping(event);
            CinematicDirectorManager.onServerStopping(event);
            DirectorMarkerOverlaySync.clear();
            LicenseEvents.onServerStopping(event);
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> ServerLifecycleHooks.setCurrentServer(null));
        // Only a Post tick event is built. LicenseManager's module policy tick comes before every
        // manager handler, then the server-level handlers run, then a fresh PlayerTickEvent is
        // made for each player in method_14571() and passed to the four per-player handlers.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            ServerLifecycleHooks.setCurrentServer(server);
            LicenseManager.tickModulePolicy(server);
            TickEvent.ServerTickEvent.Post serverTickEvent = new TickEvent.ServerTickEvent.Post(server);
            PlayTimeManager.onServerTick(serverTickEvent);
            EventScreenManager.onServerTick(serverTickEvent);
            VoteManager.onServerTick(serverTickEvent);
            CinematicDirectorManager.onServerTick(serverTickEvent);
            DirectorMarkerOverlaySync.tick(server);
            LiveCameraManager.onServerTick(serverTickEvent);
            EventAudioManager.onServerTick(serverTickEvent);
            for (class_3222 player : server.method_3760().method_14571()) {
                TickEvent.PlayerTickEvent.Post playerTickEvent = new TickEvent.PlayerTickEvent.Post(player);
                ModScreenProtection.onPlayerTick(playerTickEvent);
                EventScreenManager.onPlayerTick(playerTickEvent);
                CinematicDirectorManager.onPlayerTick(playerTickEvent);
                LiveCameraManager.onPlayerTick(playerTickEvent);
            }
        });

        // The server is stored before any handler runs, so a player joining before the first tick
        // still sees it; one PlayerLoggedInEvent for handler.field_14140 is handed to twelve
        // handlers in this order.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerLifecycleHooks.setCurrentServer(server);
            PlayerEvent.PlayerLoggedInEvent event = new PlayerEvent.PlayerLoggedInEvent(handler.field_14140);
            AdminHistoryData.onPlayerLogin(event);
            AntiPvpManager.onPlayerLogin(event);
            WelcomeManager.onPlayerLogin(event);
            PlayTimeManager.onPlayerLogin(event);
            ChatUtilsEvents.onPlayerLogin(event);
            EventScreenManager.onPlayerLogin(event);
            VoteManager.onPlayerLogin(event);
            TexturePackManager.onPlayerLogin(event);
            ServerThemeManager.onPlayerLogin(event);
            Skybox3DManager.onPlayerLogin(event);
            AuroraManager.onPlayerLogin(event);
            LiveCameraManager.onPlayerLogin(event);
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // The server is not stored here. The marker overlay is cleaned by the value of
            // handler.field_14140.method_5667() rather than by the event.
            PlayerEvent.PlayerLoggedOutEvent event = new PlayerEvent.PlayerLoggedOutEvent(handler.field_14140);
            AdminHistoryData.onPlayerLogout(event);
            ModScreenProtection.onPlayerLogout(event);
            PlayTimeManager.onPlayerLogout(event);
            CinematicDirectorManager.onPlayerLogout(event);
            DirectorMarkerOverlaySync.cleanup(handler.field_14140.method_5667());
            LiveCameraManager.onPlayerLogout(event);
        });

        // Series mode sees the message first, and ChatUtilsEvents is called only when series mode
        // did not block it; returning false makes Fabric drop the message. Example: series mode
        // blocks, so ChatUtilsEvents is skipped and false is returned.
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
            ServerChatEvent event = new ServerChatEvent(sender, message.method_44862());
            boolean blocked = SeriesModeManager.onServerChat(event);
            if (!blocked) blocked = ChatUtilsEvents.onServerChat(event);
            return !blocked;
        });

        // Only class_3222 entities are filtered; every other entity reaches the final return true,
        // and the damage amount is never read. The first handler that blocks ends the checks:
        // AntiPvpManager decides with the damage source, then the attack handlers are chained by
        // || and the hurt handlers by &&.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (entity instanceof class_3222 player) {
                if (AntiPvpManager.shouldBlockDamage(player, source)) return false;
                LivingAttackEvent event = new LivingAttackEvent(player);
                boolean blocked = ModScreenProtection.onLivingAttack(event)
                        || EventScreenManager.onLivingAttack(event)
                        || CinematicDirectorManager.onLivingAttack(event)
                        || LiveCameraManager.onLivingAttack(event);
                if (blocked) return false;
                // Built only when no attack handler blocked, so a damage attempt reaches the hurt
                // handlers at most once.
                LivingHurtEvent hurtEvent = new LivingHurtEvent(player);
                return !ModScreenProtection.onLivingHurt(hurtEvent)
                        && !EventScreenManager.onLivingHurt(hurtEvent)
                        && !CinematicDirectorManager.onLivingHurt(hurtEvent)
                        && !LiveCameraManager.onLivingHurt(hurtEvent);
            }
            return true;
        });

        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Acts only when world.method_8608() is false and both attacker and target are
            // class_3222; in every other case field_5811 is returned.
            if (!world.method_8608() && player instanceof class_3222 attacker
                    && entity instanceof class_3222 target
                    && AntiPvpManager.shouldBlockAttack(attacker, target)) {
                return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });
    }
}
