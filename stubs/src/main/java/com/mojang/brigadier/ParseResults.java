// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** The outcome of parsing a line: the context matched, and the error if the line is not a runnable command. */
public class ParseResults<S> {
    private final CommandContextBuilder<S> context;
    private final CommandSyntaxException error;

    public ParseResults(CommandContextBuilder<S> context, CommandSyntaxException error) {
        this.context = context;
        this.error = error;
    }

    public CommandContextBuilder<S> getContext() {
        return context;
    }

    public CommandSyntaxException getError() {
        return error;
    }
}
