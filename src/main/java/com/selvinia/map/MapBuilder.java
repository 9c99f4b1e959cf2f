package com.selvinia.map;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Pastes a {@link MapLayout} into a level in budgeted slices. Sequence:
 * <ol>
 *   <li>Chunks in the footprint can be force-loaded for the build's duration.</li>
 *   <li>Cells are placed column by column (y innermost, then z, then x) with
 *       flags {@code 18} (send to clients, no neighbour shape updates).</li>
 *   <li>Connectors skip placement when the block already matches, and get
 *       their shape computed from their neighbours once all cells are placed.</li>
 *   <li>Finally water is placed at every water cell.</li>
 * </ol>
 */
public final class MapBuilder
{
    /** Flags for batch placement: send to clients, no neighbour shape updates. */
    private static final int FLAGS = 18;

    private final ServerLevel level;
    private final MapLayout layout;
    private final BlockPos origin;

    private final List<BlockPos> connectors = new ArrayList<>(); // shape pass, build order
    private final List<BlockPos> fluids = new ArrayList<>();     // water pass
    /**
     * Each chunk key is kept once, so releaseChunks unforces exactly what was forced.
     */
    private final Set<Long> forced = new HashSet<>();

    private int cx, cy, cz;                 // next cell to place
    private boolean placed;                 // all cells placed
    private boolean done;

    /** Cells changed + nanoseconds spent placing. */
    public int changed;
    public long nanos;

    public MapBuilder(ServerLevel level, MapLayout layout, BlockPos origin)
    {
        this.level = level;
        this.layout = layout;
        this.origin = origin;
        this.cx = layout.minX;
        this.cz = layout.minZ;
        this.cy = layout.minY;
    }

    public MapLayout layout() { return layout; }
    public BlockPos origin() { return origin; }

    /** Force-load the chunks the footprint touches. @see #releaseChunks */
    public void forceChunks()
    {
        // Shifting by 4 floors negatives too: block -1 lands in chunk -1.
        int minCX = (origin.m_123341_() + layout.minX) >> 4, maxCX = (origin.m_123341_() + layout.maxX) >> 4;
        int minCZ = (origin.m_123343_() + layout.minZ) >> 4, maxCZ = (origin.m_123343_() + layout.maxZ) >> 4;
        for (int x = minCX; x <= maxCX; x++)
            for (int z = minCZ; z <= maxCZ; z++)
                if (forced.add(ChunkPos.m_45589_(x, z)))
                    level.m_8602_(x, z, true);
    }

    /** Release every forced chunk. Safe to call twice. */
    public void releaseChunks()
    {
        for (long c : forced) level.m_8602_(ChunkPos.m_45592_(c), ChunkPos.m_45602_(c), false);
        forced.clear();
    }

    /** @return true once the map is fully placed (including the water pass). */
    public boolean done() { return done; }

    /**
     * Perform up to {@code budget} cell placements, then run the connector
     * shape pass and water pass once all cells are placed.
     *
     * @return true when the map is fully built
     */
    public boolean step(int budget)
    {
        if (done) return true;
        long t0 = System.nanoTime();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int n = 0;

        // The budget counts cells visited, not cells changed.
        while (!placed && n < budget)
        {
            Palette p = layout.get(cx, cy, cz);
            pos.m_122178_(origin.m_123341_() + cx, origin.m_123342_() + cy, origin.m_123343_() + cz);
            if (p == Palette.WATER)
            {
                fluids.add(pos.m_7949_());
                p = Palette.AIR; // the water itself lands in the water pass
            }
            BlockState want = PaletteStates.of(p);
            BlockState have = level.m_8055_(pos);
            // Connectors compare only the block, since the shape pass rebuilds their state;
            // comparing full states would rewrite them whenever the shape differs. Other cells
            // must match exactly.
            boolean same = p.connects() ? have.m_60734_() == want.m_60734_() : have == want;
            if (!same)
            {
                level.m_7731_(pos, want, FLAGS);
                changed++;
            }
            // Kept whether or not it was placed, so connectors already standing get reshaped too.
            if (p.connects()) connectors.add(pos.m_7949_());
            n++;
            advance();
        }
        // Both passes run in the call that places the last cell and ignore the budget, so that
        // call can run much longer.
        if (placed)
        {
            // Shape pass: update each connector from its neighbours.
            for (BlockPos c : connectors)
            {
                BlockState s = level.m_8055_(c);
                BlockState shaped = Block.m_49931_(s, level, c);
                if (shaped != s) level.m_7731_(c, shaped, FLAGS);
            }
            // Water pass: all other blocks are final now.
            for (BlockPos f : fluids)
            {
                level.m_7731_(f, Blocks.f_49990_.m_49966_(), FLAGS);
                // Counted for every water cell, even one that was already water.
                changed++;
            }
            done = true;
        }
        // Accumulates across calls.
        nanos += System.nanoTime() - t0;
        return done;
    }

    private void advance()
    {
        // y runs from minY to 28 innermost, then z, then x; placed turns true only once x passes
        // maxX.
        if (++cy > MapLayout.MAX_Y) { cy = layout.minY; cz++; }
        else return;
        if (cz > layout.maxZ) { cz = layout.minZ; cx++; }
        else return;
        if (cx > layout.maxX) placed = true;
    }

    /** Build synchronously. */
    public void buildNow()
    {
        // An unbounded budget finishes within a single step call.
        while (!step(Integer.MAX_VALUE)) { /* placing */ }
    }

    /** Open an exit's doors: its bar cells become air. */
    public static void openGate(ServerLevel level, BlockPos origin, ExitGate gate)
    {
        for (int[] c : gate.bars)
            level.m_7731_(origin.m_7918_(c[0], c[1], c[2]), Blocks.f_50016_.m_49966_(), 3);
    }
}
