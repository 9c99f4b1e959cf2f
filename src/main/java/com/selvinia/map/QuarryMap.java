/*
 * Builds a seeded block layout for a square, walled quarry map and returns it as a MapLayout.
 * generate seeds a single Random and runs a fixed sequence of stages, all writing into the same
 * layout. The stages are scenery, wall, roads, plaza, gates, features, hills, props, killer spawn
 * and ground cover. A shared list of reserved boxes, `taken`, starts with the road strips and the
 * centre. Ring-road cells, ring lantern posts, features and scattered props are added to it, so
 * later stages keep clear of earlier ones. The stage order matters: gates must cut through the
 * wall and barriers after they exist, and ground cover fills only cells still unset, so it runs
 * last.
 */
package com.selvinia.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The Quarry: a walled stone floor crossed by haul roads and a ring road,
 * dotted with quarry structures and rock terraces, with an exit gate at
 * each compass point.
 */
public final class QuarryMap {

    public static final String ID = "quarry";
    public static final String DISPLAY_NAME = "The Quarry";

    /**
     * Half-width of the playable floor, measured as Chebyshev distance from the origin. The wall
     * stands at RADIUS + 1 (81) and the barrier ring at RADIUS + 2 (82).
     */
    public static final int RADIUS = 80;
    public static final int MARGIN = 10;

    /**
     * Used only to place the sixteen ring lantern posts; the ring road itself is drawn from a
     * hard-coded distance band of 36.5 to 39.5 around this value.
     */
    private static final int RING = 38; // ring road radius

    private QuarryMap() {}

    public static MapLayout generate(long seed) {
        // The seed is mixed with fixed constants before seeding. Every stage draws from this one
        // stream, so adding, removing or reordering any rng call changes everything generated
        // after it for the same seed.
        Random rng = new Random(seed * -7046029254386353131L + 0xBEEFL);
        MapLayout m = new MapLayout(ID, seed, RADIUS, MARGIN);
        List<int[]> taken = new ArrayList<>(); // reserved boxes {x0, z0, x1, z1}
        // Both 7-wide strips cover the 3-wide haul roads plus the lantern posts at offset 3, and
        // the 21x21 square covers the plaza disc of radius 9, so features and props never land on
        // them.
        taken.add(box(-3, -81, 3, 81));
        taken.add(box(-81, -3, 81, 3));
        taken.add(box(-10, -10, 10, 10));
        scenery(m, rng);
        border(m, rng);
        paths(m, rng, taken);
        plaza(m, rng);
        exits(m);
        features(m, rng, taken);
        // Terraced hills reuse the spire band palette and consult and extend the same reserved
        // list, so they fit around features and are in turn avoided by props.
        MapKit.hills(m, rng, RADIUS, taken, 28, 4, 9, 1.0, TERRACE_BANDS,
                Palette.GRAVEL, null, 0, null, null);
        props(m, rng, taken);
        killerSpawn(m, rng);
        groundCover(m, rng);
        return m;
    }

    /**
     * Boxes are inclusive cell ranges stored as {x0, z0, x1, z1}; overlaps assumes x0 <= x1 and z0
     * <= z1.
     */
    private static int[] box(int x0, int z0, int x1, int z1) {
        return new int[] {x0, z0, x1, z1};
    }

    /**
     * Inclusive axis-aligned test, so boxes that merely share an edge cell count as overlapping.
     * Example: {0,0,2,2} against {2,5,4,6} overlaps on x (2 >= 2) but not on z (2 < 5), giving
     * false. The scan is linear, and the list holds hundreds of single ring-road cells.
     */
    private static boolean overlaps(int[] a, List<int[]> list) {
        for (int[] b : list) {
            if (a[0] <= b[2] && a[2] >= b[0] && a[1] <= b[3] && a[3] >= b[1]) return true;
        }
        return false;
    }

    // ---- rock spires outside the wall ----

    private static void scenery(MapLayout m, Random rng) {
        final int inner = RADIUS + 4, outer = RADIUS + 8;
        // Samples 200 points in the square of half-width 88. Only those in the band 84 to 88
        // outside the wall are kept, so fewer than 200 spires result.
        for (int i = 0; i < 200; i++) {
            int x = rng.nextInt(outer * 2 + 1) - outer;
            int z = rng.nextInt(outer * 2 + 1) - outer;
            if (Math.max(Math.abs(x), Math.abs(z)) < inner) continue;
            // Skipping within 6 of either axis keeps the gate approaches open. The isSet check at
            // y 1 stops a new spire from landing on a column an earlier spire already filled.
            if (Math.abs(x) <= 6 || Math.abs(z) <= 6 || m.isSet(x, 1, z)) continue;
            spire(m, x, z, 5 + rng.nextInt(10), rng);
        }
    }

    /**
     * Cycled by height: layer y uses index (y - 1) % 6, so a 14-tall spire repeats the pattern
     * from STONE at y 7 and y 13.
     */
    private static final Palette[] TERRACE_BANDS = {
            Palette.STONE, Palette.ANDESITE, Palette.TERRACOTTA,
            Palette.STONE, Palette.ORANGE_TERRACOTTA, Palette.ANDESITE };

    private static void spire(MapLayout m, int x, int z, int height, Random rng) {
        // One spire in three becomes a 2x2 column, growing toward +x and +z; the rest are single
        // columns 5 to 14 tall.
        int wide = rng.nextInt(3) == 0 ? 1 : 0;
        for (int dx = 0; dx <= wide; dx++) {
            for (int dz = 0; dz <= wide; dz++) {
                for (int y = 1; y <= height; y++) {
                    m.set(x + dx, y, z + dz, TERRACE_BANDS[(y - 1) % TERRACE_BANDS.length]);
                }
            }
        }
    }

    // ---- border wall at radius 81 ----

    private static void border(MapLayout m, Random rng) {
        final int h = RADIUS + 1, b = RADIUS + 2;
        for (int t = -h; t <= h; t++) {
            // Each t writes one cell on each of the four sides, so the corner cells, reached at t
            // = ±h, are written more than once with the same pier.
            int[][] cells = {{t, -h}, {t, h}, {-h, t}, {h, t}};
            for (int[] c : cells) {
                // floorMod keeps the 6-cell pier spacing symmetric across negative t (t = -6 gives
                // 0), and the corners are always piers. Lanterns top the piers where t mod 12 is
                // 6, e.g. t = -78, -6, 6 and 78.
                boolean pier = Math.floorMod(t, 6) == 0 || Math.abs(t) == h;
                if (pier) {
                    for (int y = 1; y <= 4; y++) {
                        m.set(c[0], y, c[1], y == 3 ? Palette.MOSSY_STONE_BRICKS : Palette.STONE_BRICKS);
                    }
                    if (Math.floorMod(t, 12) == 6) m.set(c[0], 5, c[1], Palette.LANTERN);
                } else {
                    for (int y = 1; y <= 3; y++) {
                        // Plain wall segments are 3 tall: 1 in 6 cracked, otherwise 1 in 4 mossy,
                        // otherwise plain. This draws one or two rng values per block, which
                        // shifts later stages.
                        m.set(c[0], y, c[1], rng.nextInt(6) == 0 ? Palette.CRACKED_STONE_BRICKS
                                : rng.nextInt(4) == 0 ? Palette.MOSSY_COBBLESTONE : Palette.COBBLESTONE);
                    }
                }
            }
        }
        // 24-tall barriers just outside the wall
        for (int t = -b; t <= b; t++) {
            // The 24-tall barrier ring at 82 closes the map in; the gates later clear it with air
            // where their passages run.
            int[][] cells = {{t, -b}, {t, b}, {-b, t}, {b, t}};
            for (int[] c : cells) {
                for (int y = 1; y <= 24; y++) m.set(c[0], y, c[1], Palette.BARRIER);
            }
        }
    }

    // ---- haul roads and lantern posts ----

    private static void paths(MapLayout m, Random rng, List<int[]> taken) {
        // plus-shaped haul roads, three wide
        for (int t = -RADIUS; t <= RADIUS; t++) {
            // Both arms span -80 to 80 at floor level; the shared centre is overwritten later by
            // the plaza.
            for (int w = -1; w <= 1; w++) {
                m.set(w, 0, t, haul(rng));
                m.set(t, 0, w, haul(rng));
            }
        }
        // the inner ring road
        for (int x = -40; x <= 40; x++) {
            for (int z = -40; z <= 40; z++) {
                double d = Math.sqrt(x * x + z * z);
                // Keeps cells whose Euclidean distance lies within a band about 3 wide centred on
                // 38. Each cell is reserved as its own 1x1 box so features keep off the curve.
                if (d >= 36.5 && d <= 39.5) {
                    m.set(x, 0, z, haul(rng));
                    taken.add(box(x, z, x, z));
                }
            }
        }
        // 16 lantern posts just outside the ring road
        for (int i = 0; i < 16; i++) {
            // offset half a step so the posts sit between the haul roads
            double a = i * Math.PI / 8 + Math.PI / 16;
            // Posts sit at radius 41. The half-step angle keeps them off the axes: for i = 0, a is
            // about 11.25 degrees, giving round(40.21) = 40 and round(8.0) = 8, so the post lands
            // at (40, 8).
            int px = (int) Math.round(Math.cos(a) * (RING + 3));
            int pz = (int) Math.round(Math.sin(a) * (RING + 3));
            post(m, px, pz);
            taken.add(box(px, pz, px, pz));
        }
        // lantern posts along the haul roads
        for (int t = 15; t <= RADIUS - 5; t += 12) {
            // t runs 15, 27, 39, 51, 63, 75. Each arm gets one post per step at offset 3 on
            // alternating sides, inside the already reserved road strips, so none is added to
            // taken.
            post(m, 3, t); post(m, -3, -t); post(m, t, -3); post(m, -t, 3);
        }
    }

    private static Palette haul(Random rng) {
        // Roughly one road cell in six is coarse dirt.
        return rng.nextInt(6) == 0 ? Palette.COARSE_DIRT : Palette.GRAVEL;
    }

    /**
     * Writes only y 1 to 3 and leaves the floor cell under the post as it was.
     */
    private static void post(MapLayout m, int x, int z) {
        m.set(x, 1, z, Palette.COBBLESTONE_WALL);
        m.set(x, 2, z, Palette.COBBLESTONE_WALL);
        m.set(x, 3, z, Palette.LANTERN);
    }

    // ---- plaza ----

    private static void plaza(MapLayout m, Random rng) {
        for (int x = -9; x <= 9; x++) {
            for (int z = -9; z <= 9; z++) {
                int d2 = x * x + z * z;
                // A disc of radius 9 (d2 <= 81), matching the reserved 21x21 centre box.
                if (d2 > 81) continue;
                // Clearing y 1 to 7 removes anything earlier stages put in the disc, such as a
                // road post.
                for (int y = 1; y <= 7; y++) m.set(x, y, z, Palette.AIR);
                Palette floor;
                // The inner core (d2 <= 12, radius about 3.5) is stone, 1 in 3 andesite. The outer
                // ring is gravel 3/6, coarse dirt 2/6 and cobblestone 1/6.
                if (d2 <= 12) {
                    floor = rng.nextInt(3) == 0 ? Palette.ANDESITE : Palette.STONE;
                } else {
                    int r = rng.nextInt(6);
                    floor = r < 3 ? Palette.GRAVEL : r < 5 ? Palette.COARSE_DIRT : Palette.COBBLESTONE;
                }
                m.set(x, 0, z, floor);
            }
        }
        // stepped dais with dark-oak corner posts
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
            m.set(x, 0, z, Palette.STONE_BRICKS);
            m.set(x, 1, z, rng.nextInt(3) == 0 ? Palette.CRACKED_STONE_BRICKS : Palette.STONE_BRICKS);
            m.set(x, 2, z, Palette.STONE_BRICK_SLAB);
        }
        for (int[] c : new int[][] {{2,2},{2,-2},{-2,2},{-2,-2}}) {
            m.set(c[0], 1, c[1], Palette.DARK_OAK_LOG);
            m.set(c[0], 2, c[1], Palette.DARK_OAK_LOG);
            m.set(c[0], 3, c[1], Palette.DARK_OAK_LOG);
        }
        m.set(0, 3, 0, Palette.LANTERN_HANGING);
        for (int[] c : new int[][] {{6,6},{-6,6},{6,-6},{-6,-6}}) post(m, c[0], c[1]);
        // Twelve survivor spawn points, each exactly 5 from the centre (4² + 3² = 25), in the open
        // ring between the dais posts at distance about 2.8 and the plaza posts at about 8.5.
        int[][] ring = {{4,3},{3,4},{-3,4},{-4,3},{-4,-3},{-3,-4},{3,-4},{4,-3},{5,0},{-5,0},{0,5},{0,-5}};
        for (int[] r : ring) m.survivorSpawns.add(r);
    }

    // ---- exit gates at the four compass points ----

    private static void exits(MapLayout m) {
        // Each gate takes a unit direction; north is -z and east is +x.
        gate(m, "north", 0, -1);
        gate(m, "south", 0, 1);
        gate(m, "east", 1, 0);
        gate(m, "west", -1, 0);
    }

    /**
     * Cuts one gate through the wall and barrier and registers it with its bars, zone and marker.
     */
    private static void gate(MapLayout m, String name, int dx, int dz) {
        ExitGate g = new ExitGate(name, dx, dz);
        // (lx, lz) is the direction perpendicular to the gate, so t spreads the 5-wide opening
        // sideways. For north (0, -1) this gives (1, 0), and t runs along x.
        int lx = -dz, lz = dx;
        final int h = RADIUS + 1; // gate runs from the wall at h out to h+3
        int zx0 = Integer.MAX_VALUE, zx1 = Integer.MIN_VALUE, zz0 = Integer.MAX_VALUE, zz1 = Integer.MIN_VALUE;
        // d covers the wall line (81), two passage rows through the barrier ring (82, 83) and an
        // end cap at 84.
        for (int d = h; d <= h + 3; d++) {
            for (int t = -2; t <= 2; t++) {
                int x = dx * d + lx * t, z = dz * d + lz * t;
                boolean side = Math.abs(t) == 2;
                // At the wall line, t = ±2 become 4-tall pillars with lanterns, and the middle
                // three cells become iron bars under a stone lintel. Every bar cell is recorded in
                // g.bars.
                if (d == h) { // the gap in the border wall
                    if (side) {
                        for (int y = 1; y <= 4; y++)
                            m.set(x, y, z, y == 2 ? Palette.MOSSY_STONE_BRICKS : Palette.STONE_BRICKS);
                        m.set(x, 5, z, Palette.LANTERN);
                    } else {
                        m.set(x, 0, z, Palette.GRAVEL);
                        for (int y = 1; y <= 3; y++) {
                            m.set(x, y, z, Palette.IRON_BARS);
                            g.bars.add(new int[] {x, y, z});
                        }
                        m.set(x, 4, z, Palette.STONE_BRICKS);
                    }
                } else if (side || d == h + 3) {
                    for (int y = 1; y <= 24; y++) m.set(x, y, z, Palette.BARRIER);
                } else {
                    m.set(x, 0, z, Palette.GRAVEL);
                    // Clearing 24 cells of air removes the barrier ring blocks that border placed
                    // at distance 82.
                    for (int y = 1; y <= 24; y++) m.set(x, y, z, Palette.AIR);
                }
                // The zone keeps the middle three columns from the bars to the last open row. For
                // north this is x -1 to 1 and z -83 to -81.
                if (!side && d <= h + 2) {
                    zx0 = Math.min(zx0, x); zx1 = Math.max(zx1, x);
                    zz0 = Math.min(zz0, z); zz1 = Math.max(zz1, z);
                }
            }
        }
        // exit zone covers the barred opening and the passage behind it
        g.zoneMinX = zx0; g.zoneMaxX = zx1; g.zoneMinZ = zz0; g.zoneMaxZ = zz1;
        // The marker sits on the gate axis one row past the bars, e.g. (0, 2, -82) for north.
        g.markerX = dx * (h + 1); g.markerY = 2; g.markerZ = dz * (h + 1);
        m.exits.add(g);
    }

    // ---- quarry kit ----

    private enum Feature {
        /**
         * w and d are the footprint widths along local x and z before rotation; all are odd.
         */
        SPOIL_HEAP(11, 11), CRUSHER(13, 9), STONE_HUTS(13, 9), TIMBER_STACK(11, 9),
        BARREL_YARD(9, 9), RUBBLE_FIELD(13, 13), OFFICE(9, 7), CUTTING_FLOOR(11, 11);
        final int w, d;
        Feature(int w, int d) { this.w = w; this.d = d; }
    }

    private static void features(MapLayout m, Random rng, List<int[]> taken) {
        // The pool holds each of the eight features twice, 16 in total, in a seeded shuffled
        // order.
        List<Feature> pool = new ArrayList<>(List.of(Feature.values()));
        pool.addAll(List.of(Feature.values())); // two of each
        Collections.shuffle(pool, rng);
        int[][] quadrants = {{1, 1}, {-1, 1}, {-1, -1}, {1, -1}};
        // Quadrants are tried round-robin from a random start. After a success, the next feature
        // starts from the following quadrant, spreading features around the map. A feature that
        // fails in all four quadrants is dropped and leaves q unchanged.
        int q = rng.nextInt(4);
        for (Feature f : pool) {
            for (int i = 0; i < 4; i++) {
                int[] quad = quadrants[(q + i) % 4];
                if (tryPlace(m, rng, taken, f, quad[0], quad[1])) {
                    q = (q + i + 1) % 4;
                    break;
                }
            }
        }
    }

    private static boolean tryPlace(MapLayout m, Random rng, List<int[]> taken,
                                    Feature f, int sx, int sz) {
        // Up to 24 random centres per quadrant. A rejected try uses no space but still consumes
        // rng draws.
        for (int attempt = 0; attempt < 24; attempt++) {
            int rot = rng.nextInt(4);
            // Odd rotations swap width and depth. Integer division gives half-sizes, e.g. 13 / 2 =
            // 6.
            int hw = ((rot % 2 == 0 ? f.w : f.d) / 2);
            int hd = ((rot % 2 == 0 ? f.d : f.w) / 2);
            // Centre magnitudes stay between half-size + 6 (clear of the reserved roads) and
            // RADIUS - 3 - half-size. Example: CRUSHER at rot 0 has hw 6, so x is 12 to 71, and
            // the far edge reaches at most 77.
            int loX = hw + 6, hiX = RADIUS - 3 - hw, loZ = hd + 6, hiZ = RADIUS - 3 - hd;
            if (hiX < loX || hiZ < loZ) return false;
            int cx = sx * (loX + rng.nextInt(hiX - loX + 1));
            int cz = sz * (loZ + rng.nextInt(hiZ - loZ + 1));
            // The footprint is padded by 2 on every side and reserved before stamping, so
            // neighbouring features keep a gap.
            int[] area = box(cx - hw - 2, cz - hd - 2, cx + hw + 2, cz + hd + 2);
            if (overlaps(area, taken)) continue;
            taken.add(area);
            Stamp s = new Stamp(m, cx, cz, rot);
            switch (f) {
                case SPOIL_HEAP -> spoilHeap(s, rng);
                case CRUSHER -> crusher(s, rng);
                case STONE_HUTS -> stoneHuts(s, rng);
                case TIMBER_STACK -> timberStack(s, rng);
                case BARREL_YARD -> barrelYard(s, rng);
                case RUBBLE_FIELD -> rubbleField(s, rng);
                case OFFICE -> office(s, rng);
                case CUTTING_FLOOR -> cuttingFloor(s, rng);
            }
            // Records an entry such as "crusher at 34,-50" only for features that were actually
            // placed.
            m.features.add(f.name().toLowerCase(Locale.ROOT) + " at " + cx + "," + cz);
            return true;
        }
        return false;
    }

    /** Mounded spoil: overlapping piles of gravel, andesite, cobblestone and stone. */
    private static void spoilHeap(Stamp s, Random rng) {
        // The first two clear arguments match the x and z extent used by the loops below.
        s.clear(5, 5, 6);
        int[][] heights = new int[11][11];
        int mounds = 2 + rng.nextInt(3);
        for (int i = 0; i < mounds; i++) {
            int cx = rng.nextInt(7) - 3, cz = rng.nextInt(7) - 3;
            int peak = 2 + rng.nextInt(2);
            for (int x = -5; x <= 5; x++) for (int z = -5; z <= 5; z++) {
                // Each mound is a pyramid falling one block per step of Chebyshev distance, and
                // cells keep the tallest mound. Example: peak 3 at (0,0) gives cell (2,1) height
                // 1. Negative values leave the zero from array initialisation, so nothing is
                // stacked there.
                int h = peak - Math.max(Math.abs(x - cx), Math.abs(z - cz));
                heights[x + 5][z + 5] = Math.max(heights[x + 5][z + 5], h);
            }
        }
        for (int x = -5; x <= 5; x++) for (int z = -5; z <= 5; z++) {
            for (int y = 1; y <= heights[x + 5][z + 5]; y++) {
                int r = rng.nextInt(20);
                // Materials by a roll of 20: gravel 7, andesite 5, cobblestone 4, stone 4.
                s.set(x, y, z, r < 7 ? Palette.GRAVEL : r < 12 ? Palette.ANDESITE
                        : r < 16 ? Palette.COBBLESTONE : Palette.STONE);
            }
        }
    }

    /** The crusher house: a long hewn hall, open at both ends. */
    private static void crusher(Stamp s, Random rng) {
        s.clear(6, 4, 8);
        for (int x = -6; x <= 6; x++) for (int z = -4; z <= 4; z++) {
            boolean edgeX = Math.abs(x) == 6, edgeZ = Math.abs(z) == 4;
            s.set(x, 0, z, rng.nextInt(4) == 0 ? Palette.COARSE_DIRT : Palette.STONE);
            // Interior cells get only a slab ceiling at y 5. Edge cells carry the walls and the
            // plank rim.
            if (!(edgeX || edgeZ)) { s.set(x, 5, z, Palette.SPRUCE_SLAB); continue; }
            // Piers stand at the four corners and at x = 0 and ±3 along both long walls.
            boolean pier = (edgeX && edgeZ) || (edgeZ && (x == 0 || Math.abs(x) == 3));
            for (int y = 1; y <= 4; y++) {
                s.set(x, y, z, pier ? Palette.DARK_OAK_LOG : Palette.STONE_BRICKS);
            }
            s.set(x, 5, z, Palette.DARK_OAK_PLANKS);
        }
        // Opens both short ends 3 wide and 3 tall, which makes the hall a through passage.
        for (int z = -1; z <= 1; z++) for (int y = 1; y <= 3; y++) {
            s.set(-6, y, z, Palette.AIR); s.set(6, y, z, Palette.AIR);
        }
        // Side doors sit on opposite long walls at mirrored x, each two blocks tall.
        s.set(-2, 1, 4, Palette.AIR); s.set(-2, 2, 4, Palette.AIR);
        s.set(2, 1, -4, Palette.AIR); s.set(2, 2, -4, Palette.AIR);
        for (int x : new int[] {-3, 3}) s.set(x, 4, 0, Palette.LANTERN_HANGING);
        if (rng.nextBoolean()) s.set(4, 1, 2, Palette.BARREL);
        s.set(-4, 1, -2, Palette.COMPOSTER);
    }

    /** Two stone worker huts with doors facing each other across an apron. */
    private static void stoneHuts(Stamp s, Random rng) {
        s.clear(6, 4, 5);
        for (int side : new int[] {-1, 1}) {
            // Hut centres at x = ±4 leave a 3-wide apron (x -1 to 1) between them.
            int ox = side * 4;
            for (int x = -2; x <= 2; x++) for (int z = -3; z <= 3; z++) {
                boolean edge = Math.abs(x) == 2 || Math.abs(z) == 3;
                s.set(ox + x, 0, z, Palette.COBBLESTONE);
                if (!edge) { s.set(ox + x, 4, z, Palette.COBBLESTONE_SLAB); continue; }
                for (int y = 1; y <= 3; y++) {
                    s.set(ox + x, y, z, rng.nextInt(5) == 0 ? Palette.MOSSY_COBBLESTONE : Palette.COBBLESTONE);
                }
                s.set(ox + x, 4, z, Palette.COBBLESTONE_SLAB);
            }
            // For side 1 the door is at x = 2, and for side -1 at x = -2, so both doors face the
            // apron.
            int door = -side * 2; // inner wall
            s.set(ox + door, 1, 0, Palette.AIR); s.set(ox + door, 2, 0, Palette.AIR);
            // Windows sit on opposite short walls, (4, 2, 3) and (-4, 2, -3). Each hut has a
            // campfire inside at z = 2.
            s.set(ox, 2, side * 3, Palette.GLASS_PANE);
            s.set(ox, 1, 2, Palette.CAMPFIRE);
        }
    }

    /** Three rows of stacked timber, each with a two-wide gap. */
    private static void timberStack(Stamp s, Random rng) {
        s.clear(5, 4, 4);
        for (int lineZ : new int[] {-3, 0, 3}) {
            // The gap starts at -4 to 3, so both gap cells always fall inside the -5 to 5 row.
            int gap = rng.nextInt(8) - 4;
            for (int x = -5; x <= 5; x++) {
                if (x == gap || x == gap + 1) continue; // the gap
                s.set(x, 1, lineZ, Palette.SPRUCE_LOG_X);
                if (rng.nextInt(3) != 0) s.set(x, 2, lineZ, Palette.SPRUCE_LOG_X);
            }
        }
        // A fenced lantern at the corner (-5, -4), outside all three rows.
        s.set(-5, 1, -4, Palette.SPRUCE_FENCE);
        s.set(-5, 2, -4, Palette.LANTERN);
    }

    /** Barrels scattered on dusty ground around a campfire, with a crafting table. */
    private static void barrelYard(Stamp s, Random rng) {
        s.clear(4, 4, 4);
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) {
            if (rng.nextInt(3) == 0) s.set(x, 0, z, Palette.COARSE_DIRT);
            // The central 3x3 around the campfire is kept free of barrels. Elsewhere 1 in 5 cells
            // gets a barrel, and a quarter of those are stacked two high.
            if (Math.abs(x) > 1 || Math.abs(z) > 1) {
                if (rng.nextInt(5) == 0) {
                    s.set(x, 1, z, Palette.BARREL);
                    if (rng.nextInt(4) == 0) s.set(x, 2, z, Palette.BARREL);
                }
            }
        }
        s.set(0, 1, 0, Palette.CAMPFIRE);
        // Written last, so it replaces any barrel at that cell's y 1.
        s.set(3, 1, 3, Palette.CRAFTING_TABLE);
    }

    /** Open field of rubble: loose slabs and a few blocks, no full walls. */
    private static void rubbleField(Stamp s, Random rng) {
        s.clear(6, 6, 3);
        for (int x = -6; x <= 6; x++) for (int z = -6; z <= 6; z++) {
            // Per cell, from a roll of 10: 0 is an andesite floor, 1 and 2 gravel floor, 3 a loose
            // slab, and 4 to 9 leave the cell untouched.
            int r = rng.nextInt(10);
            if (r < 3) s.set(x, 0, z, r == 0 ? Palette.ANDESITE : Palette.GRAVEL);
            else if (r == 3) s.set(x, 1, z, rng.nextBoolean() ? Palette.COBBLESTONE_SLAB : Palette.STONE_BRICK_SLAB);
        }
        for (int i = 0; i < 3; i++) {
            // The three mossy blocks may land on the same cell or replace a slab.
            int x = rng.nextInt(11) - 5, z = rng.nextInt(11) - 5;
            s.set(x, 1, z, Palette.MOSSY_COBBLESTONE);
        }
    }

    /** Site office: spruce walls on a dark-oak frame, a bench and a light. */
    private static void office(Stamp s, Random rng) {
        s.clear(4, 3, 7);
        for (int x = -4; x <= 4; x++) for (int z = -3; z <= 3; z++) {
            // Edge cells become walls, with a stone brick footing and dark oak logs at the four
            // corners. Interior cells get a spruce floor and a slab ceiling.
            boolean edgeX = Math.abs(x) == 4, edgeZ = Math.abs(z) == 3;
            if (edgeX || edgeZ) {
                s.set(x, 0, z, Palette.STONE_BRICKS);
                for (int y = 1; y <= 3; y++) {
                    s.set(x, y, z, (edgeX && edgeZ) ? Palette.DARK_OAK_LOG : Palette.SPRUCE_PLANKS);
                }
                s.set(x, 4, z, Palette.DARK_OAK_PLANKS);
            } else {
                s.set(x, 0, z, Palette.SPRUCE_PLANKS);
                s.set(x, 4, z, Palette.SPRUCE_SLAB);
            }
        }
        for (int z : new int[] {-3, 3}) {
            // Doorways on both long walls at x = 0, each with glass panes at x = ±2.
            s.set(0, 1, z, Palette.AIR); s.set(0, 2, z, Palette.AIR);
            for (int x : new int[] {-2, 2}) s.set(x, 2, z, Palette.GLASS_PANE);
        }
        s.set(-3, 1, -2, Palette.CRAFTING_TABLE);
        s.set(-3, 2, -2, Palette.LANTERN);
        if (rng.nextBoolean()) s.set(3, 1, 2, Palette.BARREL);
    }

    /** Exposed cutting floor with low broken walls running across it. */
    private static void cuttingFloor(Stamp s, Random rng) {
        s.clear(5, 5, 4);
        for (int x = -5; x <= 5; x++) for (int z = -5; z <= 5; z++) {
            s.set(x, 0, z, rng.nextInt(5) == 0 ? Palette.ANDESITE : Palette.STONE);
        }
        // Low walls run across at x = -4, -1 and 2. About a quarter of their cells are skipped,
        // which makes gaps.
        for (int x = -4; x <= 4; x += 3) {
            for (int z = -4; z <= 4; z++) {
                if (rng.nextInt(4) == 0) continue;
                s.set(x, 1, z, rng.nextInt(3) == 0 ? Palette.CRACKED_STONE_BRICKS : Palette.STONE_BRICKS);
            }
        }
        s.set(0, 1, 0, Palette.AIR);
        // The lantern replaces the wall cell at the end of the x = -4 wall, if one was placed
        // there.
        s.set(-4, 1, 4, Palette.LANTERN);
    }

    // ---- scatter ----

    private static void props(MapLayout m, Random rng, List<int[]> taken) {
        // Five prop passes. The half argument sets the reserved size: trees reserve 7x7, and the
        // other props reserve 5x5.
        scatter(m, rng, taken, 5, 2, (x, z) ->
                PlainsMap.tree(new Stamp(m, x, z, 0), 0, 0, 4 + rng.nextInt(2),
                        Palette.SPRUCE_LOG, Palette.SPRUCE_LEAVES, rng));
        scatter(m, rng, taken, 18, 1, (x, z) -> {
            m.set(x, 1, z, Palette.COBBLESTONE);
            // The mossy block at x + 1 still lies inside the box reserved for half = 1.
            if (rng.nextInt(3) == 0) m.set(x + 1, 1, z, Palette.MOSSY_COBBLESTONE);
        });
        scatter(m, rng, taken, 14, 1, (x, z) ->
                m.set(x, 1, z, rng.nextBoolean() ? Palette.COBBLESTONE_SLAB : Palette.STONE_BRICK_SLAB));
        scatter(m, rng, taken, 10, 1, (x, z) -> m.set(x, 1, z, Palette.BARREL));
        scatter(m, rng, taken, 6, 1, (x, z) -> post(m, x, z));
    }

    private static void scatter(MapLayout m, Random rng, List<int[]> taken,
                                int count, int half, Placer placer) {
        final int lim = RADIUS - 4;
        int placed = 0;
        // Attempts are capped at count * 30, e.g. 540 for 18 boulders, so a crowded map may get
        // fewer than count props.
        for (int attempt = 0; attempt < count * 30 && placed < count; attempt++) {
            int x = rng.nextInt(lim * 2 + 1) - lim;
            int z = rng.nextInt(lim * 2 + 1) - lim;
            int[] area = box(x - half - 1, z - half - 1, x + half + 1, z + half + 1);
            // A spot is rejected if its padded box meets a reserved box or if MapKit.anySet
            // reports the area occupied. Accepted boxes are reserved at once, so props never
            // stack.
            if (overlaps(area, taken) || MapKit.anySet(m, area, 1)) continue;
            taken.add(area);
            placer.place(x, z);
            placed++;
        }
    }

    /**
     * Receives the chosen centre cell; each prop pass supplies its own placement.
     */
    private interface Placer {
        void place(int x, int z);
    }

    // ---- spawn: open ground in a random quadrant ----

    private static void killerSpawn(MapLayout m, Random rng) {
        for (int attempt = 0; attempt < 400; attempt++) {
            int sx = rng.nextBoolean() ? 1 : -1, sz = rng.nextBoolean() ? 1 : -1;
            // nextInt(51) + 24 gives magnitudes 24 to 74 in a random quadrant, outside the ring
            // road and inside the wall.
            int x = sx * (24 + rng.nextInt(RADIUS - 29));
            int z = sz * (24 + rng.nextInt(RADIUS - 29));
            if (openGround(m, x, z)) {
                m.killerSpawn = new int[] {x, z};
                return;
            }
        }
        // Fallback after 400 failures: on the north haul road near the wall. This spot is used
        // without checking it.
        m.killerSpawn = new int[] {0, -RADIUS + 6};
    }

    /**
     * Requires all nine cells of the 3x3 around the point to have a floor top of at least 0.9 and
     * no colliding block at y 1 to 3.
     */
    private static boolean openGround(MapLayout m, int x, int z) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (m.get(x + dx, 0, z + dz).top < 0.9) return false;
                for (int y = 1; y <= 3; y++) if (m.get(x + dx, y, z + dz).collides()) return false;
            }
        }
        return true;
    }

    // ---- ground cover: grey rock with loose chips ----

    private static void groundCover(MapLayout m, Random rng) {
        for (int x = -RADIUS - 10; x <= RADIUS + 10; x++) {
            for (int z = -RADIUS - 10; z <= RADIUS + 10; z++) {
                int cheb = Math.max(Math.abs(x), Math.abs(z));
                // Outside means beyond the barrier ring (Chebyshev distance over 82).
                boolean outside = cheb > RADIUS + 2;
                if (!m.isSet(x, 0, z)) {
                    // Fills only floor cells still unset: stone 38%, andesite 22%, gravel 14%,
                    // tuff 12%, coarse dirt 14%.
                    int roll = rng.nextInt(100);
                    m.set(x, 0, z, roll < 38 ? Palette.STONE : roll < 60 ? Palette.ANDESITE
                            : roll < 74 ? Palette.GRAVEL : roll < 86 ? Palette.TUFF : Palette.COARSE_DIRT);
                }
                if (!m.isSet(x, 1, z)) {
                    boolean onSpawn = Math.abs(x - m.killerSpawn[0]) <= 1 && Math.abs(z - m.killerSpawn[1]) <= 1;
                    // Loose chips are never dropped on the 3x3 checked by openGround, so the
                    // chosen spawn stays clear. The floor above was already filled before this
                    // skip.
                    if (onSpawn) continue;
                    // Chips are four times as likely outside the barriers (4%) as on the playable
                    // floor (1%).
                    if (rng.nextInt(100) < (outside ? 4 : 1)) {
                        m.set(x, 1, z, rng.nextBoolean() ? Palette.COBBLESTONE_SLAB : Palette.COBBLESTONE);
                    }
                }
            }
        }
    }
}
