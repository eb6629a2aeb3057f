// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils and the stand-in host call, plain bodies.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * EntityArgumentType for players: a player name, or @a (every player), @s (the source itself) or
 * @p (the source if it is a player, else the first player). The text is kept and resolved against
 * the online players when the command runs.
 */
public class class_2186 implements ArgumentType<String> {
    private static final SimpleCommandExceptionType EXPECTED_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("Expected a player name or selector"));
    private static final SimpleCommandExceptionType UNKNOWN_SELECTOR = new SimpleCommandExceptionType(new LiteralMessage("Unknown selector type"));
    private static final SimpleCommandExceptionType PLAYER_NOT_FOUND = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private static final SimpleCommandExceptionType TOO_MANY_PLAYERS = new SimpleCommandExceptionType(new LiteralMessage("Only one player is allowed, but the selector allows more than one"));

    private final boolean singleTarget;

    private class_2186(boolean singleTarget) {
        this.singleTarget = singleTarget;
    }

    /** player */
    public static class_2186 method_9305() {
        return new class_2186(true);
    }

    /** players */
    public static class_2186 method_9308() {
        return new class_2186(false);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char type = reader.canRead() ? reader.read() : ' ';
            // Only @a, @s and @p are taken and no bracketed options are read; the game also knows
            // @r, @e and @n.
            if (type != 'a' && type != 's' && type != 'p') {
                reader.setCursor(start);
                throw UNKNOWN_SELECTOR.createWithContext(reader);
            }
            if (singleTarget && type == 'a') {
                reader.setCursor(start);
                throw TOO_MANY_PLAYERS.createWithContext(reader);
            }
        } else if (reader.readUnquotedString().isEmpty()) {
            throw EXPECTED_PLAYER.createWithContext(reader);
        }
        // Yields the raw argument text, where the game's parser yields a selector object.
        return reader.getString().substring(start, reader.getCursor());
    }

    /** getPlayer */
    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        List<class_3222> players = resolve(context, name);
        if (players.size() > 1) {
            throw TOO_MANY_PLAYERS.create();
        }
        return players.get(0);
    }

    /** getPlayers */
    public static Collection<class_3222> method_9312(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return resolve(context, name);
    }

    private static List<class_3222> resolve(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        class_2168 source = context.getSource();
        List<class_3222> online = source.method_9211().method_3760().method_14571();
        List<class_3222> players = new ArrayList<>();
        switch (selector) {
            case "@a" -> players.addAll(online);
            case "@s" -> {
                if (source.method_9228() instanceof class_3222 self) players.add(self);
            }
            // A non-player source gets the first online player here; the game's @p picks the
            // player nearest the source.
            case "@p" -> {
                if (source.method_9228() instanceof class_3222 self) players.add(self);
                else if (!online.isEmpty()) players.add(online.get(0));
            }
            default -> {
                // Only names match here; the game also accepts a player's UUID.
                for (class_3222 player : online) {
                    if (player.method_7334().getName().equalsIgnoreCase(selector)) players.add(player);
                }
            }
        }
        if (players.isEmpty()) {
            throw PLAYER_NOT_FOUND.create();
        }
        return players;
    }
}
