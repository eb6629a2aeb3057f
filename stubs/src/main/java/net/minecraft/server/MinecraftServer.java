// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1255;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5219;
import net.minecraft.class_5321;
import net.minecraft.class_7157;

/**
 * The server: overworld, nether and end, a player list, a command manager and a task queue
 * drained each tick. Host API (stand-in only): new MinecraftServer(worldDir), start(),
 * addPlayer(name, opLevel), removePlayer(name), tick(), saveAll(), stop().
 */
public class MinecraftServer extends class_1255<Runnable> {
    private final Path worldDir;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager;
    private final class_2170 commandManager;
    private Thread serverThread = Thread.currentThread();
    private volatile boolean running;
    private int ticks;

    /**
     * Stand-in: a server over a world folder. Saved data goes to worldDir/data (nether
     * DIM-1/data, end DIM1/data). Fabric's CommandRegistrationCallback fires here, so the
     * mod's entrypoints must have run before.
     */
    public MinecraftServer(Path worldDir) {
        super("Server");
        this.worldDir = worldDir;
        worlds.put(class_1937.field_25179, new class_3218(this, class_1937.field_25179, worldDir.resolve("data")));
        worlds.put(class_1937.field_25180, new class_3218(this, class_1937.field_25180, worldDir.resolve("DIM-1").resolve("data")));
        worlds.put(class_1937.field_25181, new class_3218(this, class_1937.field_25181, worldDir.resolve("DIM1").resolve("data")));
        this.playerManager = new class_3324(this);
        this.commandManager = new class_2170(class_2170.class_5364.INTEGRATED, new class_7157() {
        });
    }

    /** getCommandManager */
    public class_2170 method_3734() {
        return commandManager;
    }

    /** getCommandSource: the console, op level 4, in the overworld. */
    public class_2168 method_3739() {
        return new class_2168(this, method_30002(), null, 4);
    }

    /** getServerPort */
    public int method_3756() {
        return 25565;
    }

    /** getPlayerManager */
    public class_3324 method_3760() {
        return playerManager;
    }

    /** getTicks */
    public int method_3780() {
        return ticks;
    }

    /** getWorld: null for a dimension the server does not have. */
    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    /** getOverworld */
    public class_3218 method_30002() {
        return worlds.get(class_1937.field_25179);
    }

    /** getWorlds */
    public Iterable<class_3218> method_3738() {
        return List.copyOf(worlds.values());
    }

    /** getSaveProperties: the level name is the world folder's name. */
    public class_5219 method_27728() {
        String name = worldDir.getFileName() == null ? "world" : worldDir.getFileName().toString();
        return () -> name;
    }

    /** getSavePath */
    public Path method_27050(class_5218 path) {
        return worldDir.resolve(path.method_27423()).normalize();
    }

    /** isRunning */
    public boolean method_3806() {
        return running;
    }

    /** getThread */
    @Override
    public Thread method_3777() {
        return serverThread;
    }

    // ---- stand-in host API ----

    /** Stand-in: the world folder. */
    public Path getWorldDir() {
        return worldDir;
    }

    /** Stand-in: the calling thread becomes the server thread; SERVER_STARTING and SERVER_STARTED fire. */
    public void start() {
        serverThread = Thread.currentThread();
        running = true;
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** Stand-in: a player joins with an op level (0-4); null when banned. */
    public class_3222 addPlayer(String name, int opLevel) {
        return playerManager.join(name, opLevel);
    }

    /** Stand-in: the named player leaves (as if it quit); false when no such player is online. */
    public boolean removePlayer(String name) {
        class_3222 player = playerManager.method_14566(name);
        if (player == null) {
            return false;
        }
        player.field_13987.method_52396(class_2561.method_43470("Disconnected"));
        return true;
    }

    /** Stand-in: one game tick: the queued tasks run, the worlds tick, END_SERVER_TICK fires. */
    public void tick() {
        ticks++;
        method_5383();
        for (class_3218 world : worlds.values()) {
            world.tick();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Stand-in: writes every dirty saved data of every world. */
    public void saveAll() {
        for (class_3218 world : worlds.values()) {
            world.method_17983().method_125();
        }
    }

    /** Stand-in: SERVER_STOPPING fires, players are disconnected, data saved, SERVER_STOPPED fires. */
    public void stop() {
        if (!running) {
            return;
        }
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (class_3222 player : playerManager.method_14571()) {
            player.field_13987.method_52396(class_2561.method_43470("Server closed"));
        }
        method_5383();
        saveAll();
        running = false;
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }
}
