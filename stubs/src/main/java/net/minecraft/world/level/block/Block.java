// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    /** Connecting kinds: fences join fences; walls, bars and panes join each other. */
    public static final int FENCE = 1, WALL_OR_PANE = 2;

    public final String id;
    /** Collision top in block units, NaN for none. */
    public final double top;
    public final int connects;
    public final List<Property<?>> properties;
    private final Map<List<Comparable<?>>, BlockState> states = new HashMap<>();
    private final BlockState defaultState;

    public Block(String id, double top, Property<?>... properties) { this(id, top, 0, properties); }

    public Block(String id, double top, int connects, Property<?>... properties) {
        this.id = id;
        this.top = top;
        this.connects = connects;
        List<Property<?>> props = new ArrayList<>(List.of(properties));
        // Walls get plain boolean sides here, while Minecraft's walls use none/low/tall sides plus
        // an up flag, and its fences, bars and panes also have a waterlogged flag.
        if (connects != 0) props.addAll(List.of(BlockStateProperties.NORTH, BlockStateProperties.EAST,
                BlockStateProperties.SOUTH, BlockStateProperties.WEST));
        this.properties = List.copyOf(props);
        List<Comparable<?>> defaults = new ArrayList<>();
        for (Property<?> p : this.properties) defaults.add(p.values.get(0));
        this.defaultState = state(defaults);
    }

    public BlockState m_49966_() { return defaultState; }

    /** The one shared state for these property values. */
    public synchronized BlockState state(List<Comparable<?>> values) {
        return states.computeIfAbsent(List.copyOf(values), v -> new BlockState(this, v));
    }

    public VoxelShape shape(BlockState state) { return VoxelShape.box(0, top); }

    boolean fullCube() { return top == 1 && connects == 0 && !(this instanceof LeavesBlock); }

    /** Recomputes a connecting block's sides from its four horizontal neighbours. */
    public static BlockState m_49931_(BlockState state, Level level, BlockPos pos) {
        Block b = state.m_60734_();
        if (b.connects == 0) return state;
        Direction[] dirs = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
        Property<?>[] sides = {BlockStateProperties.NORTH, BlockStateProperties.EAST, BlockStateProperties.SOUTH,
                BlockStateProperties.WEST};
        for (int i = 0; i < 4; i++) {
            Block n = level.m_8055_(pos.m_7918_(dirs[i].dx, 0, dirs[i].dz)).m_60734_();
            // Minecraft also joins fences to fence gates and to any block with a sturdy face, not
            // only to full cubes.
            boolean join = n.connects == b.connects || n.fullCube();
            @SuppressWarnings("unchecked") Property<Boolean> side = (Property<Boolean>) sides[i];
            state = state.m_61124_(side, join);
        }
        return state;
    }

    @Override public String toString() { return "Block{minecraft:" + id + "}"; }
}
