/*
 * Drives handlers written against Forge event types from plain client callbacks, building the
 * Forge event objects by hand and passing them to each handler. clientTick runs the subsystem
 * ticks in a fixed order, then handles the vote key and screen replacement. clientDisconnect
 * clears every client-side state holder on logout. afterScreenInit builds an Init.Post event whose
 * listener callback adds widgets to the screen through reflection. Screen replacement relies on
 * lastProcessedScreen to handle each new screen object only once.
 */
package com.lanlevan.twooutils.client;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_9779;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;

public final class FabricClientHooks {

    /**
     * Compared by identity with the open screen, so a screen object is handled only the first tick
     * it appears.
     */
    private static class_437 lastProcessedScreen;
    private static boolean voteKeyWasDown;

    private FabricClientHooks() {}

    public static void renderHud(class_332 guiGraphics, class_9779 deltaTracker) {

        ClientHudRenderer.render(guiGraphics, deltaTracker);
    }

    public static void clientTick(class_310 minecraft) {

        // One event instance is created per tick and shared by the handlers that take it.
        TickEvent.ClientTickEvent.Post tickEvent = new TickEvent.ClientTickEvent.Post();

        EventAudioClientManager.clientTick(tickEvent);
        EventVideoClientManager.clientTick(tickEvent);
        CinematicDirectorClient.tick();
        DirectorMarkerOverlayRenderer.tick();
        TexturePackClientToast.tickFabric();
        ThemeAssetClientManager.tick();
        TwooDisconnectScreenEvents.onClientTick(tickEvent);
        AdminGuiScaleController.tickFabric();
        ModScreenAudioGuard.stopSoundsIfBlockingScreen();
        // The vote key and screen checks run after every subsystem tick in each call.
        handleVoteKey(minecraft);
        replaceScreenIfNeeded(minecraft);
    }

    public static void receiveChat(class_2561 message, boolean system) {

        TwooChatOverlay.onChatReceived(new ClientChatReceivedEvent(message, system));
    }

    public static void clientDisconnect() {

        // A single LoggingOut instance is passed to every handler that takes one.
        ClientPlayerNetworkEvent.LoggingOut logoutEvent = new ClientPlayerNetworkEvent.LoggingOut();

        ChatUtilsClientState.disable();
        EventAudioClientManager.clientLogout(logoutEvent);
        EventVideoClientManager.clientLogout(logoutEvent);
        CinematicDirectorClient.clientLogout();
        DirectorMarkerOverlayRenderer.clear();
        VoteClientState.clientLogout(logoutEvent);
        TexturePackClientToast.clear();
        ThemeAssetClientManager.clientLogout();
        Skybox3DClientState.clear();
        AuroraClientState.clear();
    }

    public static void afterScreenInit(class_310 minecraft, class_437 screen,
                                       int scaledWidth, int scaledHeight) {

        // Widgets that the title handlers add through this event are routed to addRenderableWidget
        // and end up on the screen itself.
        ScreenEvent.Init.Post initEvent = new ScreenEvent.Init.Post(
                screen,
                button -> addRenderableWidget(screen, button)
        );

        TwooUpdateMenuEvents.onTitleInit(initEvent);
        TwooModpackMenuEvents.onTitleInit(initEvent);
        MasterAdminMenuEvents.onTitleInit(initEvent);
        AdminGuiScaleController.handleScreen(screen);
    }

    private static void handleVoteKey(class_310 minecraft) {

        long windowHandle = minecraft.method_22683().method_4490();

        // 86 is the GLFW key code for V
        boolean pressed =
                GLFW.glfwGetKey(
                        windowHandle,
                        86) == GLFW.GLFW_PRESS;

        // Edge detection: the vote handler fires once per press. For example, key states down,
        // down, up, down over four ticks fire on ticks 1 and 4 only.
        if (pressed && !voteKeyWasDown) {

            VoteClientState.onKey(
                    new InputEvent.Key(
                            86,
                            0,
                            GLFW.GLFW_PRESS,
                            0
                    )
            );
        }

        // The current state is stored every tick, so the next press is only seen after a tick with
        // the key up.
        voteKeyWasDown = pressed;
    }

    private static void replaceScreenIfNeeded(class_310 minecraft) {

        class_437 currentScreen = minecraft.field_1755;

        // A null screen returns early without touching lastProcessedScreen, so a screen reopened
        // after closing is not treated as new.
        if (currentScreen == null ||
                currentScreen == lastProcessedScreen) {
            return;
        }

        // Recorded before the handlers run, so the same screen is not processed again on the next
        // tick.
        lastProcessedScreen = currentScreen;

        // The previous screen is passed as null; the handlers may swap in a different screen
        // through the event.
        ScreenEvent.Opening openingEvent =
                new ScreenEvent.Opening(
                        null,
                        currentScreen
                );

        TwooChatOverlay.onScreenOpening(openingEvent);
        TwooDisconnectScreenEvents.onScreenOpening(openingEvent);
        // Receives the screen after the handlers run, which may be a replacement.
        AdminGuiScaleController.handleScreen(openingEvent.getNewScreen());

        if (openingEvent.getNewScreen() != currentScreen) {

            minecraft.method_1507(openingEvent.getNewScreen());
            // The replacement is recorded as processed so the next tick does not run the handlers
            // on it again.
            lastProcessedScreen = openingEvent.getNewScreen();
        }
    }

    @SuppressWarnings("unchecked")
    private static void addRenderableWidget(
            class_437 screen,
            class_364 listener
    ) {

        try {

            // Calls the screen's method_37063 through reflection, looking it up on every call.
            Method addRenderableWidget =
                    class_437.class.getDeclaredMethod(
                            "method_37063",
                            class_364.class
                    );

            addRenderableWidget.setAccessible(true);
            addRenderableWidget.invoke(screen, listener);

        } catch (ReflectiveOperationException exception) {

            ((List<class_364>) screen.method_25396()).add(listener);
        }
    }
}
