/*
 * Checks a built map against the live server world. verify first compares each explicitly stored
 * layout block with the world block at origin plus its local offset, expecting air where an open
 * gate's bars were. It then copies the world's collision into a DenseGrid through WorldGrid and
 * runs Walkability from the first survivor spawn to check spawns, the playable boundary, one-way
 * traps and gate reachability. The gate check is repeated on a second copy where every bar cell
 * reads as empty. Each check appends a PASS or FAIL line, and the list ends with a summary line
 * counting failures.
 */
package com.selvinia.map;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Checks that need a live world: confirming the placed blocks and walking the
 * world's real collision shapes.
 */
public final class MapVerifier {
    /**
     * Only static members are used, so the class is never instantiated.
     */
    private MapVerifier() {
    }

    /** Reads the world's collision shapes, shifted into layout-local coords. */
    public static final class WorldGrid implements ColliderGrid {
        private final ServerLevel level;
        private final BlockPos origin;
        /** Cells treated as empty regardless of what the world holds there. */
        private final Set<Long> openCells;
        /**
         * Reused on every top call to avoid allocating a position per cell, so one WorldGrid
         * should be read by a single caller at a time.
         */
        private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        /**
         * Coordinates passed to top are layout-local and are offset by origin; openCells holds
         * MapLayout keys in the same local space.
         */
        public WorldGrid(ServerLevel level, BlockPos origin, Set<Long> openCells) {
            this.level = level;
            this.origin = origin;
            this.openCells = openCells;
        }

        @Override
        public double top(int x, int y, int z) {
            // Cells in openCells read as NaN, the no-collision marker Palette.top also uses, which
            // makes bars listed here count as removed. The isEmpty test skips the key computation
            // in the common case of Set.of().
            if (!openCells.isEmpty() && openCells.contains(MapLayout.key(x, y, z))) return Double.NaN;
            pos.m_122178_(origin.m_123341_() + x, origin.m_123342_() + y, origin.m_123343_() + z);
            BlockState state = level.m_8055_(pos);
            VoxelShape shape = state.m_60812_(level, pos);
            return shape.m_83281_() ? Double.NaN : shape.m_83297_(Direction.Axis.Y);
        }
    }

    /**
     * Confirms the placed blocks and walks the real collision, with the given gates
     * open and the others shut.
     *
     * @param openGates names of the exits that should be open
     */
    public static List<String> verify(ServerLevel level, MapLayout layout, BlockPos origin, Set<String> openGates) {
        // out keeps the report lines in check order; fails counts failed checks, with each failing
        // gate counting separately.
        List<String> out = new ArrayList<>();
        int fails = 0;

        // The bars behind open gates are supposed to be air now.
        Set<Long> removedBars = new HashSet<>();
        // Keys are built with MapLayout.key so they match the keys returned by explicitBlocks.
        for (ExitGate g : layout.exits) {
            if (openGates.contains(g.name)) {
                for (int[] c : g.bars) removedBars.add(MapLayout.key(c[0], c[1], c[2]));
            }
        }
        int checked = 0;
        int mismatched = 0;
        // Only the first mismatch is kept as an example; explicitBlocks is backed by a HashMap, so
        // which mismatch that is has no set order.
        String example = "";
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Only explicitly set cells are checked, so ground, dirt and air defaults for unset cells
        // are never compared. Only the Block is compared, not the full state.
        for (Map.Entry<Long, Palette> e : layout.explicitBlocks().entrySet()) {
            long k = e.getKey();
            pos.m_122178_(origin.m_123341_() + MapLayout.keyX(k), origin.m_123342_() + MapLayout.keyY(k),
                    origin.m_123343_() + MapLayout.keyZ(k));
            Block want = removedBars.contains(k)
                    ? PaletteStates.of(Palette.AIR).m_60734_()
                    : PaletteStates.of(e.getValue()).m_60734_();
            Block have = level.m_8055_(pos).m_60734_();
            checked++;
            if (have != want) {
                mismatched++;
                if (example.isEmpty()) {
                    example = " e.g. " + MapLayout.keyX(k) + "," + MapLayout.keyY(k) + "," + MapLayout.keyZ(k)
                            + " wanted " + (removedBars.contains(k) ? Palette.AIR : e.getValue()) + " found " + have;
                }
            }
        }
        if (mismatched == 0) {
            out.add("PASS blocks: all " + checked + " placed blocks are in the world");
        } else {
            out.add("FAIL blocks: " + mismatched + " of " + checked + " differ" + example);
            fails++;
        }

        // Everything below walks a copy of the world's real collision shapes.
        int minY = layout.minY;
        // Collision is copied only up to local y 20, below MapLayout.MAX_Y of 28, so cells above
        // that are not part of any walk.
        int maxY = 20;
        long t0 = System.nanoTime();
        // This snapshot passes Set.of(), so every bar is read exactly as the world holds it.
        DenseGrid real = DenseGrid.copyOf(new WorldGrid(level, origin, Set.of()),
                layout.minX, layout.maxX, minY, maxY, layout.minZ, layout.maxZ);
        Walkability walk = new Walkability(real, layout.minX, layout.maxX, minY, maxY, layout.minZ, layout.maxZ);
        // At least one survivor spawn is required; an empty list makes get(0) throw before any
        // walk runs.
        int[] home = layout.survivorSpawns.get(0);
        // -- Spawns. Every spawn must have ground to stand on.
        int badSpawns = 0;
        for (int[] s : layout.survivorSpawns) {
            // Spawns are {x, z} pairs tested at local y 0; a NaN surface means there is nothing to
            // stand on.
            if (Double.isNaN(walk.surface(s[0], 0, s[1]))) badSpawns++;
        }
        // Only layouts with exits count as arenas, and only arenas check the killer spawn and the
        // gates.
        boolean arena = !layout.exits.isEmpty();
        if (arena && Double.isNaN(walk.surface(layout.killerSpawn[0], 0, layout.killerSpawn[1]))) {
            badSpawns++;
        }
        if (badSpawns == 0) {
            out.add("PASS spawns: all " + (layout.survivorSpawns.size() + (arena ? 1 : 0)) + " can be stood on");
        } else {
            out.add("FAIL spawns: " + badSpawns + " cannot be stood on");
            fails++;
        }

        // -- The shell. Nobody gets further out than the playable radius, plus a
        //    little slack once any gate is open.
        Set<Long> reach = walk.reach(home[0], 0, home[1], false);
        Set<Long> back = walk.reach(home[0], 0, home[1], true);
        // furthest is the largest Chebyshev distance from the centre among reached cells; for
        // example, with radius 40 and any gate open the limit is 43.
        int furthest = Walkability.maxChebyshev(reach);
        int allowed = layout.radius + (openGates.isEmpty() ? 0 : 3);
        if (furthest <= allowed) {
            out.add("PASS sealed: nobody gets further out than " + furthest);
        } else {
            out.add("FAIL sealed: reached " + furthest + " from the centre, limit " + allowed);
            fails++;
        }

        // -- Trapped spots. Reachable, but with no way back.
        Set<Long> traps = Walkability.traps(reach, back);
        if (traps.isEmpty()) {
            out.add("PASS traps: every reachable spot has a way back (" + reach.size() + " spots)");
        } else {
            // The reported example is whichever trap the set's iterator returns first.
            long k = traps.iterator().next();
            out.add("FAIL traps: " + traps.size() + " spots with no way back, e.g. "
                    + MapLayout.keyX(k) + "," + MapLayout.keyY(k) + "," + MapLayout.keyZ(k));
            fails++;
        }

        // -- Exits. With the bars as placed: exactly the open gates are reachable.
        if (arena) {
            // The killer spawn is looked up as the key at local y 0, so it must appear in reach at
            // exactly that height.
            if (!reach.contains(MapLayout.key(layout.killerSpawn[0], 0, layout.killerSpawn[1]))) {
                out.add("FAIL killer spawn is cut off from the survivors");
                fails++;
            }
            for (ExitGate g : layout.exits) {
                boolean reachable = Walkability.anyInZone(reach, g);
                boolean open = openGates.contains(g.name);
                // A gate passes when it is open and reachable, or when it is shut and unreachable;
                // the other two combinations fail.
                if (reachable == open) {
                    out.add("PASS gate " + g.name + (open ? " is open and reachable" : " is shut"));
                } else {
                    out.add("FAIL gate " + g.name + (open ? " is open but cannot be reached" : " is meant to be shut but can be walked through"));
                    fails++;
                }
            }

            // -- Without the bars: is every gate reachable at all?
            Set<Long> allBars = new HashSet<>();
            for (ExitGate g : layout.exits) {
                for (int[] c : g.bars) allBars.add(MapLayout.key(c[0], c[1], c[2]));
            }
            // Every gate's bar cells are passed as openCells, so this grid treats all bars as
            // gone, whatever openGates holds.
            DenseGrid asOpen = DenseGrid.copyOf(new WorldGrid(level, origin, allBars),
                    layout.minX, layout.maxX, minY, maxY, layout.minZ, layout.maxZ);
            Walkability openWalk = new Walkability(asOpen, layout.minX, layout.maxX, minY, maxY, layout.minZ, layout.maxZ);
            Set<Long> openReach = openWalk.reach(home[0], 0, home[1], false);
            int unreachable = 0;
            for (ExitGate g : layout.exits) {
                if (!Walkability.anyInZone(openReach, g)) {
                    out.add("FAIL gate " + g.name + " could not be reached even with its bars gone");
                    unreachable++;
                }
            }
            if (unreachable == 0) out.add("PASS every gate is reachable once its bars are gone");
            // Each gate that cannot be reached adds one failure.
            fails += unreachable;
        }
        // The time runs from t0, so it covers both collision copies and all walks, but not the
        // block comparison.
        out.add(String.format("walked the real collision in %.0f ms", (System.nanoTime() - t0) / 1_000_000.0));

        out.add(fails == 0 ? "VERIFY OK" : "VERIFY FAILED (" + fails + ")");
        return out;
    }
}
