// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** ClientWorld: the client's copy of its dimension; its time is set by the host from the server's. */
public class class_638 extends class_1937 {
    private final class_631 chunkManager = new class_631(this);

    public class_638(class_5321<class_1937> key) {
        super(key, true);
    }

    @Override
    public class_631 method_8398() {
        return chunkManager;
    }

    @Override
    public MinecraftServer method_8503() {
        return null;
    }

    public class_631 method_2935() {
        return chunkManager;
    }

    /** Stand-in host: the world time and time of day, as the server last sent them. */
    public void setTime(long time, long timeOfDay) {
        this.time = time;
        this.timeOfDay = timeOfDay;
    }
}
