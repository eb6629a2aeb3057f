// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import com.lanlevan.twooutils.host.ClientHost;
import com.mojang.authlib.GameProfile;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/**
 * MinecraftClient: the one client (made by the host through ClientHost), its screen, player, world, options,
 * window and managers. Tasks given to execute run at the next client tick.
 */
public class class_310 implements class_3678, Executor {
    /**
     * Fixed false in this stub, whereas the game sets it from whether the operating system is
     * macOS.
     */
    public static final boolean field_1703 = false;
    private static class_310 instance;

    public class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    public final File field_1697;
    public final class_329 field_1705;
    public class_746 field_1724;
    public class_437 field_1755;
    public final class_761 field_1769 = new class_761();
    public final class_327 field_1772 = new class_327();
    public final class_309 field_1774;
    private final class_1041 window;
    private final class_1144 soundManager = new class_1144();
    private final class_1060 textureManager = new class_1060();
    private final class_1066 serverResourcePackLoader = new class_1066();
    /**
     * Always a tick delta of 1.0 whatever the argument, unlike the game, where it follows frame
     * timing and freezing.
     */
    private final class_9779 renderTickCounter = ignoreFreeze -> 1.0F;
    private final class_276 framebuffer;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Set<Integer> keysDown = new HashSet<>();
    private class_634 networkHandler;
    private class_642 currentServerEntry;
    private class_1297 cameraEntity;
    private int resourceReloads;
    private GameProfile gameProfile;
    private boolean running = true;

    public class_310(File runDirectory, GameProfile gameProfile, int windowWidth, int windowHeight) {
        instance = this;
        this.field_1697 = runDirectory;
        this.gameProfile = gameProfile;
        this.window = new class_1041(windowWidth, windowHeight);
        this.framebuffer = new class_6367(windowWidth, windowHeight, true, field_1703);
        this.field_1705 = new class_329(this);
        this.field_1774 = new class_309(this);
        method_15993();
    }

    public static class_310 method_1551() {
        return instance;
    }

    @Override
    public void execute(Runnable task) {
        // Always queued until the next tick here, unlike the game, which runs the task at once
        // when called on the client thread outside another task.
        tasks.add(task);
    }

    /** Stand-in host: one client tick, running the queued tasks first. */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        field_1705.method_1821();
        soundManager.tick();
        if (field_1755 != null) field_1755.method_25393();
    }

    public void method_1507(class_437 screen) {
        class_437 old = this.field_1755;
        if (old != null && screen != old) old.method_25432();
        if (screen == null && this.field_1687 == null) screen = new class_442();
        this.field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
        ClientHost.screenOpened(screen);
    }

    @Override
    public void method_15993() {
        window.method_15997(window.method_4476(field_1690.method_42474().method_41753(), false));
        if (field_1755 != null) field_1755.method_25410(this, window.method_4486(), window.method_4502());
    }

    /** getGameProfile: the signed-in account. */
    public GameProfile method_53462() {
        return gameProfile;
    }

    public void method_1592() {
        running = false;
    }

    public boolean method_22108() {
        return running;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public class_276 method_1522() {
        return framebuffer;
    }

    public class_1066 method_1516() {
        return serverResourcePackLoader;
    }

    public CompletableFuture<Void> method_1521() {
        // Nothing is reloaded here: the count goes up and an already finished future is returned,
        // whereas the game reloads its resources asynchronously.
        resourceReloads++;
        return CompletableFuture.completedFuture(null);
    }

    public int resourceReloads() {
        return resourceReloads;
    }

    public class_9779 method_60646() {
        return renderTickCounter;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public class_642 method_1558() {
        return currentServerEntry;
    }

    public class_1297 method_1560() {
        return cameraEntity != null ? cameraEntity : field_1724;
    }

    /** Stand-in host: the connection to the server (null when none), the server entry and the player and world. */
    public void joined(class_634 handler, class_642 server, class_746 player, class_638 world) {
        this.networkHandler = handler;
        this.currentServerEntry = server;
        this.field_1724 = player;
        this.field_1687 = world;
    }

    /** disconnect(screen): leaves the world and opens the screen. */
    public void method_56134(class_437 screen) {
        class_634 handler = this.networkHandler;
        this.networkHandler = null;
        this.field_1724 = null;
        this.field_1687 = null;
        this.cameraEntity = null;
        if (handler != null) ClientHost.disconnected(handler);
        method_1507(screen);
    }

    public boolean isKeyDown(int key) {
        return keysDown.contains(key);
    }

    void setKeyDown(int key, boolean down) {
        if (down) keysDown.add(key);
        else keysDown.remove(key);
    }
}
