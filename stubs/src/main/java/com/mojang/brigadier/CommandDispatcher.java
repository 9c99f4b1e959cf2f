// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/**
 * Holds the command tree, parses a line (words split on single spaces, without a leading slash)
 * against it for a source, and runs the command the line reaches.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the node the root holds under that name, where brigadier returns the built node
        // itself.
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getError() != null) throw parse.getError();
        CommandContextBuilder<S> context = parse.getContext();
        if (context.getCommand() == null) {
            throw error("Unknown or incomplete command", context.getInput(), context.getInput().length());
        }
        return context.getCommand().run(context.build());
    }

    public ParseResults<S> parse(String input, S source) {
        CommandContextBuilder<S> start = new CommandContextBuilder<>(source, input);
        try {
            return new ParseResults<>(walk(root, words(input), 0, 0, start), null);
        } catch (CommandSyntaxException e) {
            return new ParseResults<>(start, e);
        }
    }

    private static String[] words(String input) {
        // Each argument here is one space-separated word, so a quoted string with spaces never
        // parses as one argument, unlike in brigadier.
        return input.isEmpty() ? new String[0] : input.split(" ", -1);
    }

    /** Matches words[i..] below node; pos is where words[i] starts in the line. */
    private CommandContextBuilder<S> walk(CommandNode<S> node, String[] words, int i, int pos,
            CommandContextBuilder<S> context) throws CommandSyntaxException {
        if (i == words.length) return context;
        // A redirect only lends its children for matching; brigadier's redirect modifier, which
        // can change the source, is never applied here.
        CommandNode<S> from = node.getRedirect() != null ? node.getRedirect() : node;
        String word = words[i];
        int next = pos + word.length() + 1;
        for (CommandNode<S> child : from.getChildren()) {
            if (child instanceof LiteralCommandNode && child.getName().equals(word) && child.canUse(context.getSource())) {
                return walk(child, words, i + 1, next, context.copy().withNode(child, null, null));
            }
        }
        CommandSyntaxException first = null;
        for (CommandNode<S> child : from.getChildren()) {
            if (!(child instanceof ArgumentCommandNode<S, ?> arg) || !child.canUse(context.getSource())) continue;
            try {
                Object value;
                try {
                    value = arg.getType().parse(word);
                } catch (CommandSyntaxException e) {
                    throw error(e.getMessage(), context.getInput(), pos + word.length());
                }
                return walk(child, words, i + 1, next, context.copy().withNode(child, child.getName(), value));
            } catch (CommandSyntaxException e) {
                if (first == null) first = e;
            }
        }
        if (first != null) throw first;
        throw error(word.isEmpty() ? "Expected a command word" : "Unknown or incomplete command",
                context.getInput(), pos + word.length());
    }

    private static CommandSyntaxException error(String message, String input, int at) {
        String before = input.substring(0, Math.min(at, input.length()));
        if (before.length() > 10) before = "..." + before.substring(before.length() - 10);
        return new CommandSyntaxException(message + ": " + before + "<--[HERE]");
    }
}
