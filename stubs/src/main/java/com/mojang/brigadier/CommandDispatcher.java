// Stand-in for Brigadier (not the real library): only what TwooUtils and the stand-in host call, plain bodies.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /**
     * Adds the literal to the root, merging it into a literal of the same name already there.
     */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /**
     * Runs the command of the last node matched. Input left unparsed is an error: the one argument
     * error met there, else "unknown command" when nothing matched, else "incorrect argument".
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            // The error points at the first part not understood, past the separating space.
            StringReader at = new StringReader(reader);
            if (at.peek() == ' ') {
                at.skip();
            }
            throw (parse.getContext().getNodes().isEmpty() ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT).createWithContext(at);
        }
        CommandContext<S> context = parse.getContext().build(reader.getString());
        if (context.getCommand() == null) {
            throw UNKNOWN_COMMAND.createWithContext(reader);
        }
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    /**
     * Walks down from the root one space-separated part at a time. At each node the children the
     * source may use are tried, literals first; the first that reads its part (followed by a space
     * or the end) is taken. Parsing stops where no child matches, with the reader left just after
     * the last part taken.
     */
    public ParseResults<S> parse(StringReader reader, S source) {
        CommandContextBuilder<S> context = new CommandContextBuilder<>(source);
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (true) {
            int start = reader.getCursor();
            CommandNode<S> next = null;
            errors.clear();
            for (CommandNode<S> child : ordered(node)) {
                if (!child.canUse(source)) {
                    continue;
                }
                try {
                    Object value = child.parse(reader);
                    if (value == null) {
                        continue;
                    }
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw EXPECTED_SEPARATOR.createWithContext(reader);
                    }
                    if (!(child instanceof LiteralCommandNode)) {
                        context.withArgument(child.getName(), value);
                    }
                    context.withNode(child, start, reader.getCursor());
                    next = child;
                    break;
                } catch (CommandSyntaxException exception) {
                    errors.put(child, exception);
                    reader.setCursor(start);
                }
            }
            if (next == null) {
                // Back before the separating space, so the space counts as input left over.
                if (node != root) {
                    reader.setCursor(start - 1);
                }
                break;
            }
            errors.clear();
            if (!reader.canRead()) {
                break;
            }
            reader.skip();
            node = next;
        }
        return new ParseResults<>(context, reader, new LinkedHashMap<>(errors));
    }

    /**
     * Suggests for the part being typed: the children of the last node matched when the input
     * goes on past it, else the alternatives to the last node matched.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        List<ParsedCommandNode<S>> nodes = parse.getContext().getNodes();
        CommandNode<S> parent = root;
        int start = 0;
        if (!nodes.isEmpty()) {
            ParsedCommandNode<S> last = nodes.get(nodes.size() - 1);
            if (last.end() < input.length()) {
                parent = last.node();
                start = last.end() + 1;
            } else {
                parent = nodes.size() > 1 ? nodes.get(nodes.size() - 2).node() : root;
                start = last.start();
            }
        }
        CommandContext<S> context = parse.getContext().build(input);
        List<Suggestion> suggestions = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            try {
                suggestions.addAll(child.listSuggestions(context, new SuggestionsBuilder(input, Math.min(start, input.length()))).join().getList());
            } catch (CommandSyntaxException ignored) {
                // A provider that fails adds nothing.
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(suggestions));
    }

    private List<CommandNode<S>> ordered(CommandNode<S> node) {
        List<CommandNode<S>> children = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode) {
                children.add(child);
            }
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof LiteralCommandNode)) {
                children.add(child);
            }
        }
        return children;
    }
}
