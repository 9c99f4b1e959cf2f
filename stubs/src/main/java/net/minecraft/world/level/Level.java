// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Blocks by position (air where nothing was set), entities in a list, time and weather. Starts empty. */
public abstract class Level {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));

    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final RandomSource random = RandomSource.create();
    protected long gameTime, dayTime;
    protected boolean raining, thundering;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }

    public BlockState m_8055_(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s == null ? Blocks.f_50016_.m_49966_() : s;
    }

    /** Sets the state (flags only matter to a real client); false when nothing changed. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockState before = m_8055_(pos);
        if (state.m_60795_()) blocks.remove(pos); else blocks.put(pos.m_7949_(), state);
        return before != state;
    }

    /**
     * Every position counts as loaded in this stub, while Minecraft's check is false outside the
     * build height or where no chunk is loaded.
     */
    public boolean m_46749_(BlockPos pos) { return true; }

    public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    public boolean m_46470_() { return thundering; }
    public boolean m_46471_() { return raining; }
    /**
     * Gives only 0 or 1 here, whereas Minecraft's weather levels fade in over ticks and blend by
     * partialTick.
     */
    public float m_46661_(float partialTick) { return raining && thundering ? 1 : 0; }

    public RandomSource m_213780_() { return random; }

    /** Sounds are not played by the stand-in. */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    // ---- entities

    public boolean m_7967_(Entity e) {
        if (!entities.contains(e)) entities.add(e);
        return true;
    }

    public void removeEntity(Entity e) { entities.remove(e); }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> pred) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities)
            if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(box) && pred.test(e)) out.add(e);
        return out;
    }

    public Entity m_6815_(int id) {
        for (Entity e : entities) if (e.m_19879_() == id) return e;
        return null;
    }

    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) out.add(p);
        return out;
    }

    /** One tick: time moves on, each entity still here ticks; removed or departed entities are dropped. */
    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity e : List.copyOf(entities)) {
            if (!e.m_213877_() && e.m_9236_() == this) e.m_8119_();
        }
        entities.removeIf(e -> e.m_213877_() || e.m_9236_() != this);
    }

    // ---- collision

    /** Block collision boxes (world coordinates) that intersect the box. */
    public List<AABB> blockBoxes(AABB box) {
        List<AABB> out = new ArrayList<>();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(box.f_82288_); x < box.f_82291_; x++)
            for (int y = (int) Math.floor(box.f_82289_) - 1; y < box.f_82292_; y++) // -1: fences reach 1.5 up
                for (int z = (int) Math.floor(box.f_82290_); z < box.f_82293_; z++) {
                    VoxelShape s = m_8055_(p.m_122178_(x, y, z)).m_60812_(this, p);
                    if (s.m_83281_()) continue;
                    AABB b = s.m_83215_().m_82386_(x, y, z);
                    if (b.m_82381_(box)) out.add(b);
                }
        return out;
    }

    /** True when no block collision overlaps the box. */
    public boolean m_45756_(Entity entity, AABB box) { return blockBoxes(box).isEmpty(); }

    /** The first block collision box along the segment, else a miss at its end. */
    public BlockHitResult m_45547_(ClipContext c) {
        // Samples the segment every 0.05 blocks and tests each sample (and the block below)
        // against one bounding box, so hits land on sample points; Minecraft walks the blocks
        // exactly and intersects the real shapes.
        Vec3 d = c.to.m_82546_(c.from);
        double len = d.m_82553_();
        int steps = Math.max(1, (int) Math.ceil(len / 0.05));
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int i = 0; i <= steps; i++) {
            Vec3 at = c.from.m_82549_(d.m_82490_((double) i / steps));
            int x = (int) Math.floor(at.f_82479_), y = (int) Math.floor(at.f_82480_), z = (int) Math.floor(at.f_82481_);
            for (int yy = y - 1; yy <= y; yy++) {
                VoxelShape s = m_8055_(p.m_122178_(x, yy, z)).m_60812_(this, p);
                if (!s.m_83281_() && s.m_83215_().m_82386_(x, yy, z).m_82390_(at))
                    return new BlockHitResult(at, p.m_7949_(), false);
            }
        }
        return new BlockHitResult(c.to, BlockPos.m_274561_(c.to.f_82479_, c.to.f_82480_, c.to.f_82481_), true);
    }
}
