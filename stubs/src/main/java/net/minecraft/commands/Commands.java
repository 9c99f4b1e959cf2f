// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;
import org.apache.logging.log4j.LogManager;

/** The server's command dispatcher, and the way a typed line is run. */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /**
     * Runs one typed line (a leading slash is dropped) for the source: CommandEvent first (a
     * cancel stops it), then the command; errors go to the source as failure messages.
     * Returns the command's result, 0 on error.
     */
    public int performPrefixedCommand(CommandSourceStack source, String line) {
        String input = line.startsWith("/") ? line.substring(1) : line;
        CommandEvent event = new CommandEvent(dispatcher.parse(input, source));
        if (MinecraftForge.EVENT_BUS.post(event)) return 0;
        try {
            ParseResults<CommandSourceStack> parse = event.getParseResults();
            return dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        } catch (RuntimeException e) {
            LogManager.getLogger("Commands").error("Command '{}' failed", input, e);
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
        }
        return 0;
    }
}
