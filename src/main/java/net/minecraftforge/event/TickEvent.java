/*
 * Groups tick events by side: server ticks carry the MinecraftServer, player ticks carry a
 * class_1657, and client ticks carry nothing. For server and player ticks, only the final Post
 * subclass has a public constructor, so outside code can create only the post-tick variant.
 */
package net.minecraftforge.event;

import net.minecraft.class_1657;
import net.minecraft.server.MinecraftServer;

public class TickEvent {
    public static class ServerTickEvent extends TickEvent {
        private final MinecraftServer server;

        protected ServerTickEvent(MinecraftServer server) {
            this.server = server;
        }

        public MinecraftServer server() {
            return server;
        }

        public static final class Post extends ServerTickEvent {
            public Post(MinecraftServer server) {
                super(server);
            }
        }
    }

    public static class PlayerTickEvent extends TickEvent {
        private final class_1657 player;

        protected PlayerTickEvent(class_1657 player) {
            this.player = player;
        }

        public class_1657 player() {
            return player;
        }

        public static final class Post extends PlayerTickEvent {
            public Post(class_1657 player) {
                super(player);
            }
        }
    }

    public static class ClientTickEvent extends TickEvent {
        public static final class Post extends ClientTickEvent {
        }
    }
}
