package com.lanlevan.twooutils.util;

import net.minecraft.class_1657;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.TickEvent;

/**
 * Reads tick events the same way whatever shape the event API has; with this shim only the Post
 * phase is ever built.
 */
public final class ForgeEventCompat {
    private ForgeEventCompat() {
    }

    public static boolean isPostTick(TickEvent.ServerTickEvent event) {
        return event instanceof TickEvent.ServerTickEvent.Post;
    }

    public static boolean isPostTick(TickEvent.PlayerTickEvent event) {
        return event instanceof TickEvent.PlayerTickEvent.Post;
    }

    public static MinecraftServer server(TickEvent.ServerTickEvent event) {
        return event.server();
    }

    public static class_1657 player(TickEvent.PlayerTickEvent event) {
        return event.player();
    }
}
