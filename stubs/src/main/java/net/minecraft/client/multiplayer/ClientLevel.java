// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** The client's copy of the level it is in, tied to its connection. With a local server in the same
 *  process it is a view of that server's level (blocks, entities, time, weather); otherwise it starts empty. */
public class ClientLevel extends Level {
    private final ClientPacketListener connection;
    @Nullable private final Level mirror;

    public ClientLevel(ClientPacketListener connection, ResourceKey<Level> dimension) {
        this(connection, dimension, null);
    }

    public ClientLevel(ClientPacketListener connection, ResourceKey<Level> dimension, @Nullable Level mirror) {
        super(dimension, true);
        this.connection = connection;
        this.mirror = mirror;
    }

    @Nullable public Level mirror() { return mirror; }

    /** Closes the connection to the server. */
    public void m_7462_() { connection.disconnect(); }

    @Override public BlockState m_8055_(BlockPos pos) { return mirror != null ? mirror.m_8055_(pos) : super.m_8055_(pos); }

    @Override public Entity m_6815_(int id) { return mirror != null ? mirror.m_6815_(id) : super.m_6815_(id); }

    @Override public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> pred) {
        return mirror != null ? mirror.m_6249_(except, box, pred) : super.m_6249_(except, box, pred);
    }

    @Override public List<? extends Player> m_6907_() { return mirror != null ? mirror.m_6907_() : super.m_6907_(); }

    @Override public long m_46467_() { return mirror != null ? mirror.m_46467_() : super.m_46467_(); }

    @Override public long m_46468_() { return mirror != null ? mirror.m_46468_() : super.m_46468_(); }

    @Override public float m_46661_(float partialTick) { return mirror != null ? mirror.m_46661_(partialTick) : super.m_46661_(partialTick); }
}
