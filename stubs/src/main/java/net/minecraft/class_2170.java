// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils and the stand-in host call, plain bodies.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

/**
 * CommandManager over one Brigadier dispatcher. Creating it fires Fabric's
 * CommandRegistrationCallback, as Fabric does when the game creates its command manager.
 */
public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170(class_5364 environment, class_7157 registryAccess) {
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, registryAccess, environment);
    }

    /** literal */
    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** getDispatcher */
    public CommandDispatcher<class_2168> method_9235() {
        return dispatcher;
    }

    /** executeWithPrefix: runs a command line as typed in chat (a leading slash is dropped). */
    public void method_44252(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        method_9249(dispatcher.parse(line, source), line);
    }

    /**
     * execute: runs a parsed command, as the game does for console and player commands alike. A
     * syntax error goes to the source as an error, then a line showing where it happened; any
     * other failure as a short error.
     */
    public void method_9249(ParseResults<class_2168> parse, String command) {
        class_2168 source = parse.getContext().getSource();
        try {
            dispatcher.execute(parse);
        } catch (CommandSyntaxException exception) {
            source.method_9213(exception.getRawMessage() instanceof class_2561 text ? text : class_2561.method_43470(exception.getRawMessage().getString()));
            if (exception.getInput() != null && exception.getCursor() >= 0) {
                // Up to ten characters before the error, the rest of the line, then the marker.
                int cursor = Math.min(exception.getInput().length(), exception.getCursor());
                String before = exception.getInput().substring(Math.max(0, cursor - 10), cursor);
                source.method_9213(class_2561.method_43470((cursor > 10 ? "..." : "") + before + exception.getInput().substring(cursor) + "<--[HERE]"));
            }
        } catch (RuntimeException exception) {
            exception.printStackTrace();
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + exception));
        }
    }

    /** RegistrationEnvironment */
    public enum class_5364 {
        ALL, DEDICATED, INTEGRATED
    }
}
