// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils and the stand-in host call, plain bodies.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

/**
 * ServerCommandSource: who runs a command (an entity, or the server console when entity is null),
 * in which world and with which permission level.
 */
public class class_2168 {
    private static final SimpleCommandExceptionType REQUIRES_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final MinecraftServer server;
    private final class_3218 world;
    private final class_1297 entity;
    private final int level;
    private final boolean silent;

    /**
     * Stand-in constructor: entity is null for the console. A player's source is made afresh by
     * method_5671 with the player's current op level.
     */
    public class_2168(MinecraftServer server, class_3218 world, class_1297 entity, int level) {
        this(server, world, entity, level, false);
    }

    private class_2168(MinecraftServer server, class_3218 world, class_1297 entity, int level, boolean silent) {
        this.server = server;
        this.world = world;
        this.entity = entity;
        this.level = level;
        this.silent = silent;
    }

    /** hasPermissionLevel */
    public boolean method_9259(int level) {
        return this.level >= level;
    }

    /** getServer */
    public MinecraftServer method_9211() {
        return server;
    }

    /** getEntity */
    public class_1297 method_9228() {
        return entity;
    }

    /** getPlayerOrThrow */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 player) {
            return player;
        }
        throw REQUIRES_PLAYER.create();
    }

    /** withSilent: feedback is no longer sent; errors still are. */
    public class_2168 method_9217() {
        return new class_2168(server, world, entity, level, true);
    }

    /** withLevel */
    public class_2168 method_9206(int level) {
        return new class_2168(server, world, entity, level, silent);
    }

    /** withWorld */
    public class_2168 method_9227(class_3218 world) {
        return new class_2168(server, world, entity, level, silent);
    }

    /** sendFeedback: to the player, or printed for the console. */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        if (!silent) {
            send(feedback.get());
        }
    }

    /** sendError: the message in red. */
    public void method_9213(class_2561 message) {
        send(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061));
    }

    private void send(class_2561 message) {
        if (entity instanceof class_3222 player) {
            player.method_43496(message);
        } else if (entity == null) {
            System.out.println("[Server] " + message.getString());
        }
    }
}
