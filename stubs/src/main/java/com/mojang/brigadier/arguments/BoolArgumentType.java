// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;

public final class BoolArgumentType implements ArgumentType<Boolean> {
    private BoolArgumentType() {
    }

    public static BoolArgumentType bool() {
        return new BoolArgumentType();
    }

    public static boolean getBool(CommandContext<?> context, String name) {
        return context.getArgument(name, Boolean.class);
    }

    /**
     * Takes a whole word, unlike brigadier's parse, which reads a StringReader; only exact true or
     * false are accepted.
     */
    @Override
    public Boolean parse(String word) throws CommandSyntaxException {
        if (word.equals("true")) return true;
        if (word.equals("false")) return false;
        throw new CommandSyntaxException("Invalid boolean, expected 'true' or 'false' but found '" + word + "'");
    }

    @Override
    public List<String> values() {
        return List.of("true", "false");
    }
}
