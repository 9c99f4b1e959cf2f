// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class DoubleArgumentType implements ArgumentType<Double> {
    private final double min, max;

    private DoubleArgumentType(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(String word) throws CommandSyntaxException {
        double v;
        try {
            v = Double.parseDouble(word);
        } catch (NumberFormatException e) {
            v = Double.NaN;
        }
        // The pattern lets a leading plus through, as in +1.5, which brigadier's number reading
        // rejects.
        if (Double.isNaN(v) || Double.isInfinite(v) || !word.matches("[-+]?[0-9.]+")) {
            throw new CommandSyntaxException("Invalid double '" + word + "'");
        }
        if (v < min) throw new CommandSyntaxException("Double must not be less than " + min + ", found " + v);
        if (v > max) throw new CommandSyntaxException("Double must not be more than " + max + ", found " + v);
        return v;
    }
}
