// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A parse in progress: the source, the line, the nodes matched so far with their arguments and command. */
public class CommandContextBuilder<S> {
    private final S source;
    private final String input;
    final Map<String, Object> arguments = new LinkedHashMap<>();
    final List<CommandNode<S>> nodes = new ArrayList<>();
    private Command<S> command;

    public CommandContextBuilder(S source, String input) {
        this.source = source;
        this.input = input;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    public List<CommandNode<S>> getNodes() {
        return nodes;
    }

    public Command<S> getCommand() {
        return command;
    }

    /**
     * Brigadier's withNode records only the node and its range, leaving arguments and command to
     * withArgument and withCommand; here one call sets all three.
     */
    public CommandContextBuilder<S> withNode(CommandNode<S> node, String argument, Object value) {
        nodes.add(node);
        if (argument != null) arguments.put(argument, value);
        command = node.getCommand();
        return this;
    }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> c = new CommandContextBuilder<>(source, input);
        c.arguments.putAll(arguments);
        c.nodes.addAll(nodes);
        c.command = command;
        return c;
    }

    public CommandContext<S> build() {
        return new CommandContext<>(source, input, arguments);
    }
}
