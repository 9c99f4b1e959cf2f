/*
 * Builds a reproducible floating-island layout from a seed. It places a hub, four cardinal chains
 * and scattered islands, links them with a shortest-first spanning forest plus a few loops, and
 * keeps only the islands that reach the hub. The islands are then drawn into a shared owner grid,
 * indexed by coordinate plus size. writeIslands turns that grid into block columns, writeBridges
 * uses it to keep decks off island tops while filling a busy grid, and dress reads both grids to
 * place props. Everything draws from one Random in a fixed order, so reordering steps or adding
 * draws changes every later result. Kept islands and bridges are finally exported as nodes and
 * index links.
 */
package com.selvinia.map;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Floating Islands.
 *
 * A hub island in the centre with, in each cardinal direction, a chain of a
 * raised sky island, a far island and a gate island at the rim. The rest
 * are randomly scattered islands at one of three heights (roughly 40/35/25
 * percent ground/sky/high), kept clear of the cardinal axes and spaced
 * apart from each other.
 *
 *   - Links: a minimum spanning forest over the allowed bridge pairs
 *     (surface gap at most 60 blocks and wide enough for the height
 *     difference) joins the islands, then up to eight random spare short
 *     pairs add loops. Islands not connected to the hub are dropped.
 *   - Each island has a wobbly outline and an underside that tapers
 *     towards its edge; bridges ramp between the two island heights.
 */
public final class SkyMap {
    public static final String ID = "sky";
    public static final String DISPLAY_NAME = "Floating Islands";

    public static final int RADIUS = 110;
    public static final int MARGIN = 8;

    private static final int HUB_RADIUS = 18;
    /**
     * Unit steps in x and z, in the same order as GATES, so index i of one matches index i of the
     * other; DIRS[0] also decides which far island is the killer-spawn fallback.
     */
    private static final int[][] DIRS =
            { {0, -1}, {0, 1}, {1, 0}, {-1, 0} };
    private static final String[] GATES = { "north", "south", "east", "west" };

    /** One floating island. */
    private record Island(int x, int z, int r, int level, String kind,
                          double phase1, double phase2) { }

    /** A bridge between two islands. */
    private record Bridge(Island a, Island b) { }

    private SkyMap() { }

    public static MapLayout generate(long seed) {
        // The seed is mixed with a fixed multiply-and-add before seeding Random; a given seed
        // reproduces the layout only while the order of draws stays the same.
        Random rng = new Random(seed * 2685821657736338717L + 20965L);
        MapLayout m = new MapLayout(ID, seed, RADIUS, MARGIN, true);
        List<Island> islands = new ArrayList<>();
        List<Bridge> bridges = new ArrayList<>();

        // Four cardinal chains: hub - near - far - gate.
        Island hub = island(rng, 0, 0, HUB_RADIUS, 0, "hub");
        // The hub must be the first island: connect treats index 0 as home when choosing which
        // component to keep, and it stays node 0 in the export.
        islands.add(hub);
        // Gate centres sit 101 blocks out on each axis (110 - 9); with radius 11 their disks reach
        // past the arena edge and are clipped by mark.
        final int gateAt = RADIUS - 9;
        List<Island> spine = new ArrayList<>();
        for (int[] d : DIRS) {
            // Each chain is near (44 out, radius 10, height 5), far (74 out, height 0) and gate;
            // its three bridges are added directly, without the allowed or crossing tests that
            // scattered links must pass.
            Island near = island(rng, d[0] * 44, d[1] * 44, 10, 5,
                    "sky island");
            Island far = island(rng, d[0] * 74, d[1] * 74, 10, 0, "island");
            Island gate = island(rng, d[0] * gateAt, d[1] * gateAt, 11, 0,
                    "gate island");
            islands.add(near);
            islands.add(far);
            islands.add(gate);
            spine.add(far);
            bridges.add(new Bridge(hub, near));
            bridges.add(new Bridge(near, far));
            bridges.add(new Bridge(far, gate));
        }

        // Scatter: a keep-out band along both axes and a spacing test
        // (center distance >= r1+r2+9) keep islands apart.
        for (int attempt = 0; attempt < 3000 && islands.size() < 39;
                attempt++) {
            // Radius is 7 to 14, and lim keeps the whole disk at least 3 blocks inside the arena;
            // r = 7 gives centres in -100..100.
            int r = 7 + rng.nextInt(8);
            int lim = RADIUS - r - 3;
            int cx = rng.nextInt(lim * 2 + 1) - lim;
            int cz = rng.nextInt(lim * 2 + 1) - lim;
            // Axis keep-out: with r = 7, any centre with |cx| or |cz| below 21 is rejected, which
            // leaves room for the cardinal chains.
            if (Math.abs(cx) < r + 14 || Math.abs(cz) < r + 14)
                continue;
            boolean clear = true;
            for (Island o : islands) {
                // Spacing is tested against every island so far, chains included; two r = 10
                // islands need centres at least 29 apart.
                if (Math.hypot(o.x() - cx, o.z() - cz) < o.r() + r + 9) {
                    clear = false;
                    break;
                }
            }
            if (!clear)
                continue;
            int roll = rng.nextInt(100);
            // Rolls 0-39 give height 0, 40-74 height 5 and 75-99 height 10, which is the 40/35/25
            // split.
            int level = roll < 40 ? 0 : roll < 75 ? 5 : 10;
            islands.add(island(rng, cx, cz, r, level,
                    (level == 10 ? "high island" : level == 5
                            ? "sky island" : "island")));
        }

        // Link everything: spanning forest + capped loops, then keep only
        // the islands connected to the hub.
        List<Island> kept = connect(islands, bridges, rng);
        // connect only bridges islands that end up in one component, so a bridge that touches a
        // dropped island has both its ends dropped.
        bridges.removeIf(b -> !kept.contains(b.a()) || !kept.contains(b.b()));

        for (Island is : kept)
            m.features.add(is.kind() + " at " + is.x() + "," + is.z()
                    + " height " + is.level());

        // Canvas: the arena plus one cardinal stub per gate.
        final int size = RADIUS + MARGIN;
        // size is 118, so each grid spans -118..118 per axis (237 cells), the arena plus the
        // margin ring.
        final int n = size * 2 + 1;
        // Where outlines overlap, islands later in kept overwrite earlier ones.
        Island[][] owner = new Island[n][n];
        for (Island is : kept)
            mark(owner, size, is);
        for (int i = 0; i < 4; i++) {
            int[] d = DIRS[i];
            // Finds this direction's gate by kind and exact position; if none is found, no stub is
            // drawn.
            Island gate = kept.stream()
                    .filter(k -> k.kind().equals("gate island")
                            && k.x() == d[0] * gateAt
                            && k.z() == d[1] * gateAt)
                    .findFirst().orElse(null);
            if (gate == null)
                continue;
            // Claims a 5-wide strip from t = 101 to 110 for the gate, overriding any other owner
            // there; (-d[1], d[0]) is the perpendicular, so for d = (0,-1) w runs along x.
            for (int t = gateAt; t <= RADIUS; t++) {
                for (int w = -2; w <= 2; w++) {
                    int x = d[0] * t + -d[1] * w;
                    int z = d[1] * t + d[0] * w;
                    owner[x + size][z + size] = gate;
                }
            }
        }
        // writeBridges marks every column within 4.5 of a bridge centreline, and dress skips those
        // columns, so dress must run after writeBridges.
        boolean[][] busy = new boolean[n][n];

        // Islands are written first so that writeBridges can skip owned columns and leave island
        // tops intact.
        writeIslands(m, owner, size, rng);
        writeBridges(m, owner, busy, size, bridges);

        MapKit.barrierRing(m, RADIUS);
        for (int i = 0; i < 4; i++)
            MapKit.gate(m, GATES[i], DIRS[i][0], DIRS[i][1], RADIUS);

        // Outside the arena: gravel paths become cobblestone on stone, and
        // the ground under stone-brick walls is filled in.
        for (int x = -size; x <= size; x++) {
            for (int z = -size; z <= size; z++) {
                // Only the margin ring outside the arena square is touched, reading whatever the
                // barrier and gate calls above left there.
                if (Math.max(Math.abs(x), Math.abs(z)) <= RADIUS)
                    continue;
                Palette above = m.get(x, 1, z);
                // Gravel at y = 0 becomes cobblestone over stone. Otherwise, brick at y = 1 gets
                // stone bricks below it when y = 0 holds nothing that collides, with stone at y =
                // -1.
                if (m.get(x, 0, z) == Palette.GRAVEL) {
                    m.set(x, 0, z, Palette.COBBLESTONE);
                    m.set(x, -1, z, Palette.STONE);
                } else if (above == Palette.STONE_BRICKS
                        || above == Palette.MOSSY_STONE_BRICKS) {
                    if (!m.get(x, 0, z).collides()) {
                        m.set(x, 0, z, Palette.STONE_BRICKS);
                        m.set(x, -1, z, Palette.STONE);
                    }
                }
            }
        }

        // Dressing comes after bridges and the margin pass, because it reads busy and skips
        // columns whose block above the island top is already set.
        for (Island is : kept)
            dress(m, owner, busy, size, is, rng);

        hub(m);

        killerSpawn(m, kept, spine);

        // Each node is {x, top height + 1, z, radius}, in kept order with the hub first.
        for (Island is : kept)
            m.nodes.add(new int[] { is.x(), is.level() + 1, is.z(), is.r() });
        for (Bridge b : bridges)
            m.links.add(new int[] { kept.indexOf(b.a()), kept.indexOf(b.b()) });
        return m;
    }

    private static Island island(Random rng, int x, int z, int r, int level,
            String kind) {
        // The two phases in [0, 2π) shape the wobble in edge; hub and gate islands draw them too,
        // although edge ignores them.
        return new Island(x, z, r, level, kind,
                rng.nextDouble() * Math.PI * 2, rng.nextDouble()
                        * Math.PI * 2);
    }

    /**
     * Shortest-first spanning forest over allowed bridges (union-find),
     * then capped loops, then retention of the hub's component.
     */
    private static List<Island> connect(List<Island> islands,
            List<Bridge> bridges, Random rng) {
        int n = islands.size();
        int[] parent = new int[n];
        for (int i = 0; i < n; i++)
            parent[i] = i;
        // Chain bridges are unioned first, so the hub and all twelve chain islands form one
        // component before any scattered link is chosen, and allowed pairs among them fall to
        // spare.
        for (Bridge b : bridges)
            union(parent, islands.indexOf(b.a()), islands.indexOf(b.b()));

        List<int[]> pairs = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                if (allowed(islands, islands.get(i), islands.get(j)))
                    pairs.add(new int[] { i, j });
            }
        }
        // Sorting by centre distance makes the greedy pass below Kruskal's algorithm: each pair
        // that joins two different components becomes a bridge, giving a shortest-first spanning
        // forest.
        pairs.sort((p1, q) -> Double.compare(length(islands, p1),
                length(islands, q)));

        List<int[]> spare = new ArrayList<>();
        for (int[] p : pairs) {
            Island a = islands.get(p[0]);
            Island b = islands.get(p[1]);
            // A pair that passes too near an existing bridge is skipped entirely, and is neither
            // linked nor kept as a spare.
            if (crosses(bridges, a, b))
                continue;
            if (find(parent, p[0]) != find(parent, p[1])) {
                bridges.add(new Bridge(a, b));
                union(parent, p[0], p[1]);
            } else {
                spare.add(p);
            }
        }
        int loops = 0;
        for (int[] p : spare) {
            Island a = islands.get(p[0]);
            Island b = islands.get(p[1]);
            // Spare pairs already share a component, so they only add loops: at most 8, centre
            // distance under 50, a 45% chance each. Because of the && order, rng is drawn only
            // after the cap and length tests pass.
            if (loops < 8 && length(islands, p) < 50
                    && rng.nextInt(100) < 45
                    && !crosses(bridges, a, b)) {
                bridges.add(new Bridge(a, b));
                loops++;
            }
        }

        // Index 0 is the hub, so home is the hub's root; islands that no allowed bridge reached
        // are dropped, and kept keeps the original order.
        int home = find(parent, 0);
        List<Island> kept = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            if (find(parent, i) == home)
                kept.add(islands.get(i));
        }
        return kept;
    }

    private static double length(List<Island> islands, int[] p) {
        Island a = islands.get(p[0]);
        Island b = islands.get(p[1]);
        return Math.hypot(a.x() - b.x(), a.z() - b.z());
    }

    private static boolean allowed(List<Island> islands, Island a, Island b) {
        double dist = Math.hypot(a.x() - b.x(), a.z() - b.z());
        // span estimates the open gap using 80% of each radius. Example: radii 10 and 10, centres
        // 40 apart, heights 0 and 10 give span 24; 22 is not below 12 and 24 ≤ 60, so the pair
        // passes. A height difference of 10 needs a span of at least 14.
        double span = dist - 0.8 * (a.r() + b.r());
        if (span - 2 < Math.abs(a.level() - b.level()) + 2 || span > 60)
            return false;
        // The centre line must also stay at least r + 5 from every other island's centre.
        for (Island o : islands) {
            if (o != a && o != b
                    && pointSegment(o.x(), o.z(), a, b) < o.r() + 5)
                return false;
        }
        return true;
    }

    private static boolean crosses(List<Bridge> bridges, Island a, Island b) {
        for (Bridge e : bridges) {
            // Bridges that share an endpoint with the candidate are ignored; any other bridge
            // closer than 7 blocks counts as a crossing.
            if (e.a() == a || e.a() == b || e.b() == a || e.b() == b)
                continue;
            if (segmentSegment(a, b, e.a(), e.b()) < 7)
                return true;
        }
        return false;
    }

    private static double pointSegment(double px, double pz, Island a,
            Island b) {
        double vx = b.x() - a.x(), vz = b.z() - a.z();
        double len2 = vx * vx + vz * vz;
        // t is the projection clamped to 0..1, so the nearest point lies on the segment; a
        // zero-length segment measures to a.
        double t = len2 == 0 ? 0
                : Math.max(0, Math.min(1, ((px - a.x()) * vx
                        + (pz - a.z()) * vz) / len2));
        return Math.hypot(px - (a.x() + t * vx), pz - (a.z() + t * vz));
    }

    private static double segmentSegment(Island a, Island b, Island c,
            Island d) {
        // A proper crossing gives 0. Otherwise the closest approach of two 2D segments lies at one
        // of the four endpoints, so the minimum endpoint-to-segment distance is exact.
        if (intersect(a, b, c, d))
            return 0;
        return Math.min(Math.min(pointSegment(c.x(), c.z(), a, b),
                pointSegment(d.x(), d.z(), a, b)),
                Math.min(pointSegment(a.x(), a.z(), c, d),
                        pointSegment(b.x(), b.z(), c, d)));
    }

    private static boolean intersect(Island a, Island b, Island c, Island d) {
        long d1 = cross(c, d, a), d2 = cross(c, d, b);
        long d3 = cross(a, b, c), d4 = cross(a, b, d);
        // Any zero orientation (touching or collinear) returns false here; those cases then reach
        // the endpoint distances, which give 0 when an endpoint lies on the other segment.
        return ((d1 > 0) != (d2 > 0)) && ((d3 > 0) != (d4 > 0))
                && d1 != 0 && d2 != 0 && d3 != 0 && d4 != 0;
    }

    private static long cross(Island o, Island p, Island q) {
        // Sign of the 2D cross product of o→p and o→q, computed in long: zero means the three
        // points are collinear, and the sign tells which side of o→p q lies on.
        return (long) (p.x() - o.x()) * (q.z() - o.z())
                - (long) (p.z() - o.z()) * (q.x() - o.x());
    }

    private static int find(int[] parent, int i) {
        while (parent[i] != i) {
            // Path halving: each node visited is pointed at its grandparent, which shortens later
            // lookups.
            parent[i] = parent[parent[i]];
            i = parent[i];
        }
        return i;
    }

    private static void union(int[] parent, int a, int b) {
        // Attaches a's root under b's root, with no rank.
        parent[find(parent, a)] = find(parent, b);
    }

    /** Paints the island's outline into the owner map. */
    private static void mark(Island[][] owner, int size, Island is) {
        // Scans the island's bounding square, skipping columns outside the arena square; a column
        // is claimed when its centre distance is within edge() for that angle.
        for (int x = is.x() - is.r(); x <= is.x() + is.r(); x++) {
            for (int z = is.z() - is.r(); z <= is.z() + is.r(); z++) {
                if (Math.max(Math.abs(x), Math.abs(z)) <= RADIUS
                        && Math.hypot(x - is.x(), z - is.z())
                                <= edge(is, x, z))
                    owner[x + size][z + size] = is;
            }
        }
    }

    private static double edge(Island is, int x, int z) {
        if (is.kind().equals("hub") || is.kind().equals("gate island"))
            return is.r();
        double angle = Math.atan2(z - is.z(), x - is.x());
        // sin·cos lies in [-1, 1], so wobble lies in [0, 1] and the outline radius in 0.84r..r; an
        // r = 10 island varies between 8.4 and 10 blocks.
        double wobble = 0.5 + 0.5 * Math.sin(angle * 3 + is.phase1())
                * Math.cos(angle * 2 + is.phase2());
        return is.r() * (0.84 + 0.16 * wobble);
    }

    private static void writeIslands(MapLayout m, Island[][] owner, int size,
            Random rng) {
        for (int x = -size; x <= size; x++) {
            for (int z = -size; z <= size; z++) {
                Island is = owner[x + size][z + size];
                if (is == null)
                    continue;
                double d = Math.hypot(x - is.x(), z - is.z());
                // inward is 1 at the centre and 0 at or beyond the radius, so the underside
                // tapers. For the hub (r = 18), depth is 2 + round(12.8) = 15, or 16 with the
                // random extra, at the centre, and 2-3 at the rim.
                double inward = Math.max(0, 1 - d / Math.max(1, is.r()));
                int depth = 2 + (int) Math.round(inward
                        * (2.0 + is.r() * 0.6)) + rng.nextInt(2);
                int bottom = Math.max(m.minY, is.level() - depth);
                boolean high = is.level() >= 10;
                for (int y = bottom; y <= is.level(); y++) {
                    Palette p;
                    // Top layer: high islands are calcite one time in three, else moss; height-5
                    // islands are podzol one time in five, else grass. Height 0 is always grass
                    // with no draw. The two layers below are calcite or dirt, and deeper blocks
                    // follow a 55/25/12/8 rock split.
                    if (y == is.level()) {
                        p = high ? (rng.nextInt(3) == 0 ? Palette.CALCITE
                                : Palette.MOSS_BLOCK)
                                : is.level() == 5 && rng.nextInt(5) == 0
                                        ? Palette.PODZOL : Palette.GRASS_BLOCK;
                    } else if (y >= is.level() - 2) {
                        p = high ? Palette.CALCITE : Palette.DIRT;
                    } else {
                        int r = rng.nextInt(100);
                        p = r < 55 ? Palette.STONE
                                : r < 80 ? Palette.ANDESITE
                                : r < 92 ? Palette.TUFF
                                : Palette.DEEPSLATE;
                    }
                    m.set(x, y, z, p);
                }
            }
        }
    }

    private static void writeBridges(MapLayout m, Island[][] owner,
            boolean[][] busy, int size, List<Bridge> bridges) {
        final int n = size * 2 + 1;
        int[][] deck = new int[n][n];
        for (int[] row : deck)
            Arrays.fill(row, Integer.MIN_VALUE);
        List<int[]> rails = new ArrayList<>();
        for (Bridge br : bridges) {
            Island a = br.a();
            Island b = br.b();
            // u is the unit direction a→b; s is the distance along it from a's centre and p the
            // perpendicular distance from the centreline.
            double len = Math.hypot(b.x() - a.x(), b.z() - a.z());
            double ux = (b.x() - a.x()) / len;
            double uz = (b.z() - a.z()) / len;
            // The deck stays at a's height for 0.8·r_a + 1 blocks, then climbs linearly over ramp
            // blocks. Example: radii 10, heights 0 and 5, len 40 give startRamp 9 and ramp 22; at
            // s = 20, f = 0.5 and h = floor(3.0) = 3.
            double startRamp = a.r() * 0.8 + 1;
            double ramp = Math.max(1, len - b.r() * 0.8 - 1 - startRamp);
            int x0 = Math.min(a.x(), b.x()) - 3;
            int x1 = Math.max(a.x(), b.x()) + 3;
            int z0 = Math.min(a.z(), b.z()) - 3;
            int z1 = Math.max(a.z(), b.z()) + 3;
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    if (Math.abs(x) > size || Math.abs(z) > size
                            || Math.max(Math.abs(x), Math.abs(z))
                                    > RADIUS)
                        continue;
                    double vx = x - a.x();
                    double vz = z - a.z();
                    double s = vx * ux + vz * uz;
                    double p = Math.abs(-vx * uz + vz * ux);
                    if (s < 0 || s > len || p > 4.5)
                        continue;
                    // Every column within 4.5 of the centreline is busy, including over islands,
                    // but only columns within 2.5 that no island owns get planks.
                    busy[x + size][z + size] = true;
                    if (p > 2.5 || owner[x + size][z + size] != null)
                        continue;
                    double f = Math.max(0, Math.min(1, (s - startRamp) / ramp));
                    int h = (int) Math.floor(a.level() + (b.level()
                            - a.level()) * f + 0.5);
                    // p ≤ 1.5 gives a 3-wide deck, and where decks overlap the highest one wins;
                    // 1.5 < p ≤ 2.5 gives rail candidates, each with its own height.
                    if (p <= 1.5)
                        deck[x + size][z + size] = Math.max(
                                deck[x + size][z + size], h);
                    else
                        rails.add(new int[] { x, z, h });
                }
            }
        }
        for (int x = -size; x <= size; x++) {
            for (int z = -size; z <= size; z++) {
                int h = deck[x + size][z + size];
                if (h != Integer.MIN_VALUE)
                    m.set(x, h, z, Palette.SPRUCE_PLANKS);
            }
        }
        // A rail goes only where there is no deck and no island, so railings never cut across
        // another deck.
        for (int[] r : rails) {
            if (deck[r[0] + size][r[1] + size] == Integer.MIN_VALUE
                    && owner[r[0] + size][r[1] + size] == null) {
                m.set(r[0], r[2], r[1], Palette.SPRUCE_PLANKS);
                m.set(r[0], r[2] + 1, r[1], Palette.OAK_FENCE);
            }
        }
    }

    /**
     * Trees (ground/sky only), amethyst crystals (high only), boulders,
     * and plants (ground/sky only).
     */
    private static void dress(MapLayout m, Island[][] owner, boolean[][] busy,
            int size, Island is, Random rng) {
        // The hub gets its props from hub() instead.
        if (is.kind().equals("hub"))
            return;
        int top = is.level();
        boolean high = top >= 10;
        // Low islands get r/5 trees (at least one; r = 14 gives 2), every island gets 1-2
        // boulders, and high islands get 2-4 amethyst crystals instead of trees.
        int trees = high ? 0 : Math.max(1, is.r() / 5);
        int boulders = 1 + rng.nextInt(2);
        int crystals = high ? 2 + rng.nextInt(3) : 0;
        // At most 60 random tries, and anything not placed by then is skipped; trees come first,
        // then crystals, then boulders.
        for (int i = 0; i < 60 && (trees > 0 || boulders > 0
                || crystals > 0); i++) {
            int x = is.x() + rng.nextInt(is.r() * 2 + 1) - is.r();
            int z = is.z() + rng.nextInt(is.r() * 2 + 1) - is.r();
            // The spot needs a 7×7 square owned wholly by this island; inside checks bounds first,
            // so the busy index after it stays in range.
            if (!inside(owner, size, is, x, z, 3)
                    || busy[x + size][z + size] || m.isSet(x, top + 1, z))
                continue;
            if (trees > 0) {
                boolean birch = rng.nextInt(3) == 0;
                MapKit.treeAt(m, x, top + 1, z, 4 + rng.nextInt(2),
                        birch ? Palette.BIRCH_LOG : Palette.OAK_LOG,
                        birch ? Palette.BIRCH_LEAVES : Palette.OAK_LEAVES,
                        rng);
                trees--;
            } else if (crystals > 0) {
                int up = 1 + rng.nextInt(2);
                for (int y = 1; y <= up; y++)
                    m.set(x, top + y, z, Palette.AMETHYST_BLOCK);
                crystals--;
            } else {
                m.set(x, top + 1, z, Palette.MOSSY_COBBLESTONE);
                boulders--;
            }
        }
        if (high)
            return;
        // SHORT_GRASS is listed twice to double its weight, 2 in 6.
        Palette[] plants = { Palette.SHORT_GRASS, Palette.SHORT_GRASS,
                Palette.FERN, Palette.POPPY, Palette.DANDELION,
                Palette.CORNFLOWER };
        for (int x = is.x() - is.r(); x <= is.x() + is.r(); x++) {
            for (int z = is.z() - is.r(); z <= is.z() + is.r(); z++) {
                // 16% of the columns whose 3×3 neighbourhood belongs to this island, and whose
                // block above the top is free, get a plant.
                if (inside(owner, size, is, x, z, 1)
                        && !m.isSet(x, top + 1, z)
                        && rng.nextInt(100) < 16)
                    m.set(x, top + 1, z, plants[rng.nextInt(plants.length)]);
            }
        }
    }

    private static boolean inside(Island[][] owner, int size, Island is,
            int x, int z, int margin) {
        // True only if every column in the (2·margin + 1) square around (x, z) lies inside the
        // grid and is owned by is.
        for (int dx = -margin; dx <= margin; dx++) {
            for (int dz = -margin; dz <= margin; dz++) {
                int ix = x + dx + size;
                int iz = z + dz + size;
                if (ix < 0 || iz < 0 || ix >= owner.length
                        || iz >= owner.length
                        || owner[ix][iz] != is)
                    return false;
            }
        }
        return true;
    }

    private static void hub(MapLayout m) {
        // The hub top is at height 0, so its props start at y = 1: a campfire and four fence posts
        // at (±8, ±8) topped with lanterns.
        m.set(0, 1, 0, Palette.CAMPFIRE);
        for (int[] c : new int[][] { {8, 8}, {-8, 8}, {8, -8}, {-8, -8} }) {
            m.set(c[0], 1, c[1], Palette.OAK_FENCE);
            m.set(c[0], 2, c[1], Palette.OAK_FENCE);
            m.set(c[0], 3, c[1], Palette.LANTERN);
        }
        // Twelve survivor spawns, each exactly 5 blocks from the centre; (4,3) and (5,0) both give
        // 5.
        int[][] ring = { {4, 3}, {3, 4}, {-3, 4}, {-4, 3}, {-4, -3},
                {-3, -4}, {3, -4}, {4, -3}, {5, 0}, {-5, 0}, {0, 5},
                {0, -5} };
        for (int[] r : ring)
            m.survivorSpawns.add(r);
    }

    private static void killerSpawn(MapLayout m, List<Island> kept,
            List<Island> spine) {
        Island best = null;
        for (Island is : kept) {
            // Candidates are height-0 islands of kind "island" whose centre passes openGround; the
            // one farthest from the origin wins, and the first one found wins a tie.
            if (is.level() != 0 || !is.kind().equals("island")
                    || !MapKit.openGround(m, is.x(), is.z()))
                continue;
            if (best == null || Math.hypot(is.x(), is.z())
                    > Math.hypot(best.x(), best.z()))
                best = is;
        }
        if (best == null)
            best = spine.get(0);
        m.killerSpawn = new int[] { best.x(), best.z() };
    }
}
