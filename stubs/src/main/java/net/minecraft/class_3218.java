// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

/** ServerWorld: a server's dimension with its saved data folder and chunk manager. */
public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_26 persistentStateManager;
    private final class_3215 chunkManager = new class_3215(this);
    private int clearWeatherTime;
    private int rainTime;
    private boolean raining;
    private boolean thundering;

    /** Stand-in constructor: saved data lives in dataDir. */
    public class_3218(MinecraftServer server, class_5321<class_1937> key, Path dataDir) {
        super(key, false);
        this.server = server;
        this.persistentStateManager = new class_26(dataDir);
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    public class_26 method_17983() {
        return persistentStateManager;
    }

    public class_3215 method_14178() {
        return chunkManager;
    }

    @Override
    public class_2802 method_8398() {
        return chunkManager;
    }

    /** Stand-in: where players appear. */
    public class_2338 getSpawnPos() {
        return new class_2338(0, 64, 0);
    }

    public class_1297 method_14190(UUID uuid) {
        for (class_1297 entity : entities) {
            if (entity.method_5667().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public void method_27910(int clearDuration, int rainDuration, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearDuration;
        this.rainTime = rainDuration;
        this.raining = raining;
        this.thundering = thundering;
    }

    public boolean method_8419() {
        return raining;
    }

    public boolean method_8546() {
        return thundering;
    }

    public void method_29199(long timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    /** Stand-in: one game tick (time, day time, entity ages). */
    public void tick() {
        time++;
        timeOfDay++;
        for (class_1297 entity : getEntities()) {
            entity.method_5773();
        }
    }
}
