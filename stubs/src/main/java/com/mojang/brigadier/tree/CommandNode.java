// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/** A node of the command tree: a name, children, and optionally a command, a requirement and a redirect. */
public abstract class CommandNode<S> {
    private final String name;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Command<S> command;
    private final Predicate<S> requirement;
    private final CommandNode<S> redirect;

    protected CommandNode(String name, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        this.name = name;
        this.command = command;
        this.requirement = requirement == null ? s -> true : requirement;
        this.redirect = redirect;
    }

    public String getName() {
        return name;
    }

    public Command<S> getCommand() {
        return command;
    }

    public CommandNode<S> getRedirect() {
        return redirect;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    /** Adds a child; a child with the same name merges its children into the existing one. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> old = children.get(node.getName());
        if (old == null) {
            children.put(node.getName(), node);
        } else {
            for (CommandNode<S> grandchild : node.getChildren()) old.addChild(grandchild);
        }
    }
}
