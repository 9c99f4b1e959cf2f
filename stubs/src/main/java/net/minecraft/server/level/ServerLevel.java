// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.server.level;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Set<Long> forcedChunks = new HashSet<>();
    private final ServerChunkCache chunks;
    private DimensionDataStorage data;
    /**
     * The spawn is always 0,64,0 here; Minecraft keeps it in the world's saved data.
     */
    private BlockPos spawn = new BlockPos(0, 64, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.chunks = new ServerChunkCache(this);
    }

    public void m_8793_(BooleanSupplier hasTime) { tick(); }

    @Override public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public void removePlayerStandIn(ServerPlayer p) { removeEntity(p); }

    /** Records the chunk as forced (or not); true when that changed anything. */
    public boolean m_8602_(int x, int z, boolean forced) {
        long k = ChunkPos.m_45589_(x, z);
        return forced ? forcedChunks.add(k) : forcedChunks.remove(k);
    }

    public Set<Long> forcedChunks() { return Collections.unmodifiableSet(forcedChunks); }

    public void m_8615_(long time) { dayTime = time; }

    public void m_8606_(int clearTime, int rainTime, boolean raining, boolean thundering) {
        // clearTime and rainTime are ignored here; Minecraft stores them as weather durations.
        this.raining = raining;
        this.thundering = thundering;
    }

    public BlockPos m_220360_() { return spawn; }

    /** Particles are not shown by the stand-in; returns how many players would have been sent them. */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count,
                                                  double dx, double dy, double dz, double speed) {
        // This counts every player in the level, while Minecraft counts only players near enough
        // to be sent the particles.
        return m_6907_().size();
    }

    public ServerChunkCache m_7726_() { return chunks; }

    /** Saved data: <world>/data for the overworld, <world>/dimensions/<ns>/<path>/data otherwise. */
    public DimensionDataStorage m_8895_() {
        if (data == null) {
            File dir = server.worldDir().resolve(m_46472_() == Level.f_46428_ ? "data"
                    : "dimensions/" + m_46472_().location().namespace() + "/" + m_46472_().location().path() + "/data").toFile();
            data = new DimensionDataStorage(dir);
        }
        return data;
    }
}
