// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;

/** Parses one space-separated word of a command line. */
public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;

    /** Fixed completions, when the type has a closed set of values. */
    default List<String> values() {
        return List.of();
    }
}
