// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /** Operators by UUID (permission level 4). */
    public final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> m_11314_() { return players; }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    public boolean m_11303_(GameProfile profile) { return ops.contains(profile.getId()); }

    /** Logs a player in: into the overworld at its spawn in the default game mode, then PlayerLoggedInEvent. */
    public ServerPlayer login(GameProfile profile) {
        ServerPlayer old = m_11259_(profile.getId());
        if (old != null) old.f_8906_.m_9942_(Component.m_237113_("You logged in from another location"));
        ServerLevel level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, profile);
        BlockPos spawn = level.m_220360_();
        player.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0, 0);
        player.m_143403_(server.m_130008_());
        players.add(player);
        level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Brings a dead player back with full health and no effects at the overworld spawn, then PlayerRespawnEvent. */
    public void respawn(ServerPlayer player) {
        ServerLevel level = server.m_129783_();
        BlockPos spawn = level.m_220360_();
        player.m_21219_();
        player.m_21153_(player.m_21233_());
        player.f_20919_ = 0;
        player.f_19789_ = 0;
        player.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        player.m_8999_(level, spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0, 0);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
    }

    /** Removes a player (its connection was closed): PlayerLoggedOutEvent, then out of its level. */
    public void remove(ServerPlayer player) {
        if (!players.remove(player)) return;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_284548_().removePlayerStandIn(player);
    }
}
