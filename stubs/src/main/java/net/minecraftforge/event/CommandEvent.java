// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.event;

import com.mojang.brigadier.ParseResults;
import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.eventbus.api.Event;

/** Fired before a parsed command runs; canceling stops it. */
public class CommandEvent extends Event {
    private final ParseResults<CommandSourceStack> parse;

    public CommandEvent(ParseResults<CommandSourceStack> parse) { this.parse = parse; }

    public ParseResults<CommandSourceStack> getParseResults() { return parse; }
}
