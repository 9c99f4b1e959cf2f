// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Who runs a command: the server console (entity null, level 4) or a player (the level the
 * server grants it), and where the replies go.
 */
public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permission;
    private final Consumer<Component> output;

    public CommandSourceStack(MinecraftServer server, Entity entity, int permission, Consumer<Component> output) {
        this.server = server;
        this.entity = entity;
        this.permission = permission;
        this.output = output;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public Entity m_81373_() {
        return entity;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public boolean m_6761_(int level) {
        return permission >= level;
    }

    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        output.accept(message.get());
    }

    public void m_81352_(Component message) {
        output.accept(message.m_6881_().m_130940_(ChatFormatting.RED));
    }
}
