// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One block with one set of property values; each combination exists once (see Block.state). */
public final class BlockState {
    private final Block block;
    private final List<Comparable<?>> values;

    public BlockState(Block block, List<Comparable<?>> values) { this.block = block; this.values = values; }

    public Block m_60734_() { return block; }

    public List<Comparable<?>> values() { return values; }

    public <T extends Comparable<T>> T value(Property<T> p) {
        int i = block.properties.indexOf(p);
        if (i < 0) throw new IllegalArgumentException("no property " + p + " on " + block);
        return p.values.get(p.values.indexOf(values.get(i)));
    }

    /** The shared state with this property set to v. */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> p, V v) {
        int i = block.properties.indexOf(p);
        if (i < 0 || !p.values.contains(v)) throw new IllegalArgumentException(p + "=" + v + " not on " + block);
        List<Comparable<?>> next = new ArrayList<>(values);
        next.set(i, v);
        return block.state(next);
    }

    /**
     * Only plain air counts here, whereas Minecraft also treats cave air and void air as air.
     */
    public boolean m_60795_() { return block == Blocks.f_50016_; }

    public boolean m_60713_(Block b) { return block == b; }

    /**
     * Level and position are ignored here, while Minecraft passes both on to the block.
     */
    public VoxelShape m_60812_(Level level, BlockPos pos) { return block.shape(this); }

    @Override public String toString() { return block + (values.isEmpty() ? "" : block.properties + "=" + values); }
}
