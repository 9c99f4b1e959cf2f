// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.server.level;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final ServerGamePacketListenerImpl f_8906_;
    /** Hook: the player's client (or a test) hears every system message sent to this player. */
    public final List<Consumer<Component>> messageListeners = new CopyOnWriteArrayList<>();
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    public GameType gameMode() { return gameMode; }

    /** Sets the game mode; false if it was already that mode. */
    public boolean m_143403_(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        boolean fly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        m_150110_().f_35935_ = fly;
        if (!fly) m_150110_().f_35936_ = false;
        m_6885_();
        return true;
    }

    @Override public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }

    /** Once a dead player's death time has run, it respawns (what its client's respawn click asks for). */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_21224_() && f_20919_ >= 20 && f_8924_ != null) f_8924_.m_6846_().respawn(this);
    }

    @Override public boolean m_7500_() { return gameMode == GameType.CREATIVE; }

    public void m_213846_(Component message) {
        for (Consumer<Component> l : messageListeners) l.accept(message);
    }

    /** Moves the player to x,y,z in the given level; a change of level fires PlayerChangedDimensionEvent. */
    public void m_8999_(ServerLevel to, double x, double y, double z, float yaw, float pitch) {
        ServerLevel from = m_284548_();
        if (to != from) {
            from.removePlayerStandIn(this);
            setLevel(to);
        }
        m_7678_(x, y, z, yaw, pitch);
        if (to != from) {
            to.m_7967_(this);
            ResourceKey<Level> a = from.m_46472_(), b = to.m_46472_();
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, a, b));
        }
    }
}
