package com.selvinia.map;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Shared toolkit for the layout generators: footprint boxes, hill terrain,
 * trees, barrier walls and exit gates.
 */
final class MapKit
{
    private MapKit() {}

    /** An axis-aligned block footprint, inclusive, generator coordinates. */
    static int[] box(int x0, int z0, int x1, int z1) { return new int[]{x0, z0, x1, z1}; }

    /**
     * Boxes are inclusive, so sharing a single cell counts; an empty list never overlaps.
     */
    static boolean overlaps(int[] p, List<int[]> boxes)
    {
        for (int[] b : boxes)
            if (p[0] <= b[2] && p[2] >= b[0] && p[1] <= b[3] && p[3] >= b[1]) return true;
        return false;
    }

    /** Whether any cell of the footprint at height {@code y} is set. */
    static boolean anySet(MapLayout m, int[] b, int y)
    {
        for (int x = b[0]; x <= b[2]; x++)
            for (int z = b[1]; z <= b[3]; z++)
                if (m.isSet(x, y, z)) return true;
        return false;
    }

    /**
     * Distance field (8-neighbour steps) from the flat cells: 0 within
     * {@code edgeBand} of the edge and inside every {@code keepFlat} box,
     * rising by 1 per step away from them.
     */
    static int[][] distance(int radius, List<int[]> keepFlat, int edgeBand)
    {
        int n = radius * 2 + 1;
        // Larger than any reachable step count (at most n - 1), so it survives only where nothing
        // is flat.
        int far = n * 2;
        int[][] d = new int[n][n];
        for (int[] row : d) Arrays.fill(row, far);
        for (int x = -radius; x <= radius; x++)
            for (int z = -radius; z <= radius; z++)
                if (Math.max(Math.abs(x), Math.abs(z)) > radius - edgeBand) d[x + radius][z + radius] = 0;
        for (int[] b : keepFlat)
        {
            // Boxes are clipped to the grid, so a box partly outside still seeds its inside cells.
            int x0 = Math.max(-radius, b[0]), x1 = Math.min(radius, b[2]);
            int z0 = Math.max(-radius, b[1]), z1 = Math.min(radius, b[3]);
            for (int x = x0; x <= x1; x++)
                for (int z = z0; z <= z1; z++)
                    d[x + radius][z + radius] = 0;
        }
        // The forward pass takes up, up-left, up-right and left, and the backward pass mirrors it;
        // together they give the exact 8-neighbour step count.
        for (int i = 0; i < n; i++)
            for (int j = 0; j < n; j++)
            {
                int v = d[i][j];
                if (i > 0)
                {
                    v = Math.min(v, d[i - 1][j] + 1);
                    if (j > 0) v = Math.min(v, d[i - 1][j - 1] + 1);
                    if (j < n - 1) v = Math.min(v, d[i - 1][j + 1] + 1);
                }
                if (j > 0) v = Math.min(v, d[i][j - 1] + 1);
                d[i][j] = v;
            }
        for (int i = n - 1; i >= 0; i--)
            for (int j = n - 1; j >= 0; j--)
            {
                int v = d[i][j];
                if (i < n - 1)
                {
                    v = Math.min(v, d[i + 1][j] + 1);
                    if (j < n - 1) v = Math.min(v, d[i + 1][j + 1] + 1);
                    if (j > 0) v = Math.min(v, d[i + 1][j - 1] + 1);
                }
                if (j < n - 1) v = Math.min(v, d[i][j + 1] + 1);
                d[i][j] = v;
            }
        return d;
    }

    /**
     * Raise hills from smooth noise, capped by the distance from the edge and
     * the flat boxes so they fall off towards them. Trees may grow on local
     * summits.
     *
     * @return the heightmap (0 = untouched level terrain)
     */
    static int[][] hills(MapLayout m, Random rng, int radius, List<int[]> keepFlat,
                         int mounds, int minPeak, int maxPeak, double slope,
                         Palette[] bands, Palette top, Palette[] decor, int decorPercent,
                         Palette treeLog, Palette treeLeaves)
    {
        int n = radius * 2 + 1;
        // With the cap below, the outer five rings and the ring inside them stay flat.
        int[][] flat = distance(radius, keepFlat, 5);
        // slope is capped at 1.
        int[][] shape = terrain(rng, n, mounds, maxPeak, Math.min(1.0, slope));
        // Each 7x7 patch's highest point may become a tree site.
        List<int[]> summits = new ArrayList<>();
        for (int i = 3; i < n - 3; i += 7)
            for (int j = 3; j < n - 3; j += 7)
            {
                int bi = i, bj = j;
                for (int di = 0; di < 7 && i + di < n; di++)
                    for (int dj = 0; dj < 7 && j + dj < n; dj++)
                        if (shape[i + di][j + dj] > shape[bi][bj]) { bi = i + di; bj = j + dj; }
                // rng is drawn only when the patch peaks at 3 or more, so later draws depend on
                // the shape. Ties keep the earlier cell; patches start at 3 in steps of 7 and stop
                // before n - 3.
                if (shape[bi][bj] >= 3 && rng.nextInt(100) < 40) summits.add(new int[]{bi - radius, bj - radius});
            }
        int[][] peaks = summits.toArray(new int[0][]);
        int[][] h = new int[n][n];
        for (int x = -radius; x <= radius; x++)
            for (int z = -radius; z <= radius; z++)
            {
                // Capping at distance - 1 keeps distance 0 and 1 flat and limits the rise to one
                // block per step away from flat ground.
                int height = Math.min(shape[x + radius][z + radius], flat[x + radius][z + radius] - 1);
                if (height > 0)
                {
                    h[x + radius][z + radius] = height;
                    for (int y = 1; y <= height; y++)
                        m.set(x, y, z, y == height ? top : bands[(y - 1) % bands.length]);
                    if (decor != null && rng.nextInt(100) < decorPercent)
                        m.set(x, height + 1, z, decor[rng.nextInt(decor.length)]);
                }
            }
        // Trees on some of the summits that are still the highest around.
        if (treeLog != null)
            for (int[] p : peaks)
            {
                int ph = h[p[0] + radius][p[1] + radius];
                // Checked on the capped heights, so a summit lowered near flat ground may drop
                // out; 6 in 10 of the rest grow.
                if (ph < 2 || rng.nextInt(10) >= 6) continue;
                if (!highestAround(h, radius, p[0], p[1], ph)) continue;
                treeAt(m, p[0], ph + 1, p[1], 4 + rng.nextInt(2), treeLog, treeLeaves, rng);
            }
        return h;
    }

    /**
     * Rolling terrain from three octaves of value noise, capped at
     * {@code maxPeak} and smoothed so neighbouring columns differ by at most
     * one block.
     */
    static int[][] terrain(Random rng, int n, int mounds, int maxPeak, double slope)
    {
        // At least 14 cells wide: n 61 with 4 mounds gives 61 / 2 * 1.7 = 51.85.
        double broad = Math.max(14.0, n / Math.sqrt(Math.max(1, mounds)) * 1.7);
        double[][] a = valueNoise(rng, n, broad);
        double[][] b = valueNoise(rng, n, broad / 2.3);
        double[][] c = valueNoise(rng, n, broad / 5.5);
        // maxPeak 6 and slope 1 give 7 * 1.0 * 1.6 = 11.2.
        double amp = (maxPeak + 1) * (0.60 + 0.40 * slope) * 1.6;
        int[][] h = new int[n][n];
        for (int i = 0; i < n; i++)
            for (int j = 0; j < n; j++)
            {
                // The weights sum to 1, so v stays within 0 to 1.
                double v = a[i][j] * 0.6 + b[i][j] * 0.3 + c[i][j] * 0.1;
                // With amp 11.2, v = 0.74 gives lift 0.5 and height floor(5.6) = 5.
                double lift = (v - 0.48) / 0.52;                  // 0 wherever noise is low
                h[i][j] = lift <= 0 ? 0 : Math.min(maxPeak, (int) Math.floor(lift * amp));
            }
        // Lower columns until no column is more than one above a neighbour.
        boolean changed = true;
        // Columns are only lowered, so the loop ends once a full pair of passes changes nothing.
        while (changed)
        {
            changed = false;
            for (int i = 0; i < n; i++)
                for (int j = 0; j < n; j++)
                {
                    int v = h[i][j];
                    if (i > 0) v = Math.min(v, h[i - 1][j] + 1);
                    if (j > 0) v = Math.min(v, h[i][j - 1] + 1);
                    if (v < h[i][j]) { h[i][j] = v; changed = true; }
                }
            for (int i = n - 1; i >= 0; i--)
                for (int j = n - 1; j >= 0; j--)
                {
                    int v = h[i][j];
                    if (i < n - 1) v = Math.min(v, h[i + 1][j] + 1);
                    if (j < n - 1) v = Math.min(v, h[i][j + 1] + 1);
                    if (v < h[i][j]) { h[i][j] = v; changed = true; }
                }
        }
        return h;
    }

    /** Bilinear value noise on {@code n}x{@code n} grid cells: smoothstepped lattice samples. */
    private static double[][] valueNoise(Random rng, int n, double cell)
    {
        // Two spare lattice points keep x0 + 1 in range: n 41 and cell 14 give g 5, while the
        // largest x0 is 2.
        int g = (int) Math.ceil(n / cell) + 2;
        double[][] lattice = new double[g][g];
        for (double[] row : lattice)
            for (int k = 0; k < g; k++) row[k] = rng.nextDouble();
        double[][] out = new double[n][n];
        for (int i = 0; i < n; i++)
        {
            double fx = i / cell;
            int x0 = (int) fx;
            double tx = fade(fx - x0);
            for (int j = 0; j < n; j++)
            {
                double fz = j / cell;
                int z0 = (int) fz;
                double tz = fade(fz - z0);
                double top = lattice[x0][z0] + (lattice[x0 + 1][z0] - lattice[x0][z0]) * tx;
                double bottom = lattice[x0][z0 + 1] + (lattice[x0 + 1][z0 + 1] - lattice[x0][z0 + 1]) * tx;
                out[i][j] = top + (bottom - top) * tz;
            }
        }
        return out;
    }

    /**
     * Smoothstep has zero slope at 0 and 1, so there are no creases along lattice lines.
     */
    private static double fade(double t) { return t * t * (3 - 2 * t); }

    private static boolean highestAround(int[][] h, int radius, int x, int z, int height)
    {
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++)
            {
                int ix = x + dx + radius, iz = z + dz + radius;
                // Only strictly higher cells reject, so ties still count as highest; cells off the
                // grid are ignored.
                if (ix >= 0 && iz >= 0 && ix < h.length && iz < h.length && h[ix][iz] > height) return false;
            }
        return true;
    }

    static void treeAt(MapLayout m, int x, int base, int z, int height,
                       Palette log, Palette leaves, Random rng)
    {
        // The trunk spans height blocks: base 5 and height 4 give y 5 to 8.
        int top = base + height - 1;
        for (int y = base; y <= top; y++) m.set(x, y, z, log);
        for (int y = top - 1; y <= top; y++)
            for (int dx = -2; dx <= 2; dx++)
                for (int dz = -2; dz <= 2; dz++)
                    if ((dx != 0 || dz != 0) && (Math.abs(dx) != 2 || Math.abs(dz) != 2 || y != top && !rng.nextBoolean())
                            && !m.get(x + dx, y, z + dz).collides())
                        m.set(x + dx, y, z + dz, leaves);
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                if ((Math.abs(dx) != 1 || Math.abs(dz) != 1 || !rng.nextBoolean())
                        && !m.get(x + dx, top + 1, z + dz).collides())
                    m.set(x + dx, top + 1, z + dz, leaves);
        // The crown cross is set unconditionally, over any block.
        m.set(x, top + 2, z, leaves);
        m.set(x + 1, top + 2, z, leaves);
        m.set(x - 1, top + 2, z, leaves);
        m.set(x, top + 2, z + 1, leaves);
        m.set(x, top + 2, z - 1, leaves);
    }

    /** Barrier ring two cells outside the radius. */
    static void barrierRing(MapLayout m, int radius)
    {
        // Walls stand two cells outside the radius, y 1 to 24.
        int b = radius + 2;
        for (int t = -b; t <= b; t++)
            for (int[] c : new int[][]{{t, -b}, {t, b}, {-b, t}, {b, t}})
                for (int y = 1; y <= 24; y++) m.set(c[0], y, c[1], Palette.BARRIER);
    }

    /**
     * Boundary exit: a gate frame with bars across the lane, a gravel lane
     * beyond it, barrier walls flanking and closing the lane, and the exit
     * zone over the lane's floor cells.
     */
    static void gate(MapLayout m, String name, int dx, int dz, int radius)
    {
        ExitGate g = new ExitGate(name, dx, dz);
        // The direction turned a quarter: (1, 0) gives (0, 1).
        int lx = -dz, lz = dx; // across the lane
        int h = radius + 1;    // the wall boundary
        int zx0 = Integer.MAX_VALUE, zx1 = Integer.MIN_VALUE, zz0 = Integer.MAX_VALUE, zz1 = Integer.MIN_VALUE;
        // Row h holds the frame, h + 1 and h + 2 the lane, h + 3 the closing barrier.
        for (int d = h; d <= h + 3; d++)
            for (int t = -2; t <= 2; t++)
            {
                int x = dx * d + lx * t, z = dz * d + lz * t;
                boolean side = Math.abs(t) == 2;
                if (d == h) // gate frame: side posts, bars and lintel
                {
                    if (side)
                    {
                        for (int y = 1; y <= 4; y++) m.set(x, y, z, y == 2 ? Palette.MOSSY_STONE_BRICKS : Palette.STONE_BRICKS);
                        m.set(x, 5, z, Palette.LANTERN);
                    }
                    else
                    {
                        m.set(x, 0, z, Palette.GRAVEL);
                        for (int y = 1; y <= 3; y++) { m.set(x, y, z, Palette.IRON_BARS); g.bars.add(new int[]{x, y, z}); }
                        m.set(x, 4, z, Palette.STONE_BRICKS);
                    }
                }
                else if (side || d == h + 3) // barriers flanking and closing the lane
                {
                    for (int y = 1; y <= 24; y++) m.set(x, y, z, Palette.BARRIER);
                }
                else
                {
                    m.set(x, 0, z, Palette.GRAVEL);
                    // Clearing up to y 24 matches barrierRing's height, and its ring at radius + 2
                    // crosses row h + 1, so the lane opens only if this runs after the ring.
                    for (int y = 1; y <= 24; y++) m.set(x, y, z, Palette.AIR); // clear above the column
                }
                // The zone covers the three middle cells across the frame and lane rows: direction
                // (1, 0) with radius 20 gives x 21 to 23, z -1 to 1.
                if (!side && d <= h + 2)
                {
                    zx0 = Math.min(zx0, x); zx1 = Math.max(zx1, x);
                    zz0 = Math.min(zz0, z); zz1 = Math.max(zz1, z);
                }
            }
        g.zoneMinX = zx0; g.zoneMaxX = zx1; g.zoneMinZ = zz0; g.zoneMaxZ = zz1;
        // On the centre line of the first lane row, e.g. (22, 2, 0).
        g.markerX = dx * (h + 1);
        g.markerY = 2;
        g.markerZ = dz * (h + 1);
        m.exits.add(g);
    }

    interface Placer
    {
        void place(int x, int z);
    }

    /** Whether the 3x3 around {@code (x, z)} has solid floor and three free cells above it. */
    static boolean openGround(MapLayout m, int x, int z)
    {
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
            {
                // Each floor cell needs a palette top of at least 0.9 blocks.
                if (m.get(x + dx, 0, z + dz).top < 0.9) return false;
                for (int y = 1; y <= 3; y++)
                {
                    Palette p = m.get(x + dx, y, z + dz);
                    if (p.collides() || p == Palette.WATER) return false;
                }
            }
        return true;
    }
}
