package com.selvinia.map;

import java.util.Arrays;

/** A solid rectangular {@link ColliderGrid} over a cuboid. */
public final class DenseGrid implements ColliderGrid
{
    /**
     * Stored as float, so tops read back at float precision.
     */
    private final int minX, minY, minZ;
    private final int sizeX, sizeY, sizeZ;
    private final float[] tops;

    private DenseGrid(int minX, int maxX, int minY, int maxY, int minZ, int maxZ)
    {
        this.minX = minX; this.minY = minY; this.minZ = minZ;
        // Bounds are inclusive, so a range of 0 to 28 holds 29 layers.
        this.sizeX = maxX - minX + 1; this.sizeY = maxY - minY + 1; this.sizeZ = maxZ - minZ + 1;
        this.tops = new float[sizeX * sizeY * sizeZ];
    }

    /** Snapshot another grid over the given cuboid. */
    public static DenseGrid copyOf(ColliderGrid src, int minX, int maxX, int minY, int maxY, int minZ, int maxZ)
    {
        DenseGrid g = new DenseGrid(minX, maxX, minY, maxY, minZ, maxZ);
        for (int x = minX; x <= maxX; x++)
            for (int y = minY; y <= maxY; y++)
                for (int z = minZ; z <= maxZ; z++)
                    g.tops[g.index(x, y, z)] = (float) src.top(x, y, z);
        return g;
    }

    /**
     * The floor-collision twin of a laid-out map: every explicit cell's top from
     * its palette height, and full ground from the layout's bottom up to the
     * floor layer unless the map is floating.
     *
     * @param exitsOpen when true, the exit bar cells are left open
     */
    public static DenseGrid fromLayout(MapLayout m, boolean exitsOpen)
    {
        // Layers run up to y 28, the same ceiling MapBuilder places up to.
        DenseGrid g = new DenseGrid(m.minX, m.maxX, m.minY, MapLayout.MAX_Y, m.minZ, m.maxZ);
        // NaN first, so any cell not written below reads as open.
        Arrays.fill(g.tops, Float.NaN);
        for (int x = m.minX; x <= m.maxX && !m.floating; x++)   // a floating map has no ground
            for (int z = m.minZ; z <= m.maxZ; z++)
                for (int y = m.minY; y <= 0; y++)
                    g.tops[g.index(x, y, z)] = 1f;        // solid under the floor
        // Written after the ground fill, so explicit cells replace it.
        for (var e : m.explicitBlocks().entrySet())
        {
            long k = e.getKey();
            g.tops[g.index(MapLayout.keyX(k), MapLayout.keyY(k), MapLayout.keyZ(k))] = (float) e.getValue().top;
        }
        // Runs last, so opened bars override their explicit palette tops.
        if (exitsOpen)
            for (ExitGate gate : m.exits)
                for (int[] c : gate.bars)
                    g.tops[g.index(c[0], c[1], c[2])] = Float.NaN;
        return g;
    }

    /**
     * x-major, then y, then z, matching the loop order in copyOf: sizeY 29, sizeZ 4 and offset (1,
     * 2, 3) give (1 * 29 + 2) * 4 + 3 = 127.
     */
    private int index(int x, int y, int z) { return ((x - minX) * sizeY + (y - minY)) * sizeZ + (z - minZ); }

    @Override
    public double top(int x, int y, int z)
    {
        // Anything below the grid reads as full ground, even outside x and z.
        if (y < minY) return 1;
        if (x < minX || z < minZ || y >= minY + sizeY || x >= minX + sizeX || z >= minZ + sizeZ) return Double.NaN;
        return tops[index(x, y, z)];
    }
}
