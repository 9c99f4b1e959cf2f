// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class ServerChatEvent extends Event {
    private final ServerPlayer player;
    private final String raw;

    public ServerChatEvent(ServerPlayer player, String raw) {
        this.player = player;
        this.raw = raw;
    }

    public ServerPlayer getPlayer() { return player; }

    public String getRawText() { return raw; }
}
