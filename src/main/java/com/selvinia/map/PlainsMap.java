/*
 * Builds a seeded plains arena into a MapLayout by running a fixed sequence of builders that all
 * draw from one Random, so the call order decides which values each step receives for a given
 * seed. The list of reserved rectangles is shared by the feature placer, MapKit.hills and the prop
 * scatter. Each of these checks a candidate footprint against the list and appends it once
 * accepted, which keeps structures, hills and props apart and away from the roads and plaza. Later
 * steps overwrite earlier blocks, so exits must follow the border and the spawn search and ground
 * cover must come after every solid block. The layout collects survivor spawns, exit gates,
 * feature labels and the killer spawn.
 */
package com.selvinia.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Plains generator: an open meadow with farm structures, gentle rolling hills
 * (via {@link MapKit#hills}), a central plaza with a well, a cross road to the
 * four exit gates and a hedge border with log posts.
 */
public final class PlainsMap {

    public static final String ID = "plains";
    public static final String DISPLAY_NAME = "Plains";

    /**
     * Half-width of the playable square; the hedge sits at RADIUS + 1, the barrier at RADIUS + 2,
     * scenery reaches RADIUS + 8 and ground cover RADIUS + 10.
     */
    public static final int RADIUS = 80;
    public static final int MARGIN = 10;

    private static final Palette[] MEADOW_BANDS = {Palette.DIRT};
    /**
     * Handed to MapKit.hills together with MEADOW_BANDS; SHORT_GRASS is listed twice among the
     * four entries.
     */
    private static final Palette[] MEADOW_DECOR = {
            Palette.SHORT_GRASS, Palette.SHORT_GRASS, Palette.POPPY, Palette.DANDELION};

    private PlainsMap() {}

    public static MapLayout generate(long seed) {
        // The seed is multiplied and offset before use, wrapping silently on long overflow, so the
        // Random state is a fixed function of the seed.
        Random rng = new Random(seed * 0x9E3779B97F4A7C15L + 0x5EEDL);
        MapLayout m = new MapLayout(ID, seed, RADIUS, MARGIN);

        // Each entry is an inclusive rectangle {minX, minZ, maxX, maxZ} on the ground plane; no y
        // range is stored.
        List<int[]> taken = new ArrayList<>();
        // Keep the exit roads clear, out past the border.
        taken.add(box(-3, -(RADIUS + 1), 3, RADIUS + 1));
        taken.add(box(-(RADIUS + 1), -3, RADIUS + 1, 3));
        // Plaza ring stays clear of clutter.
        taken.add(box(-10, -10, 10, 10));

        scenery(m, rng);                 // far fringe first so later clearances win
        border(m, rng);                  // hedge with log posts
        paths(m, rng);
        plaza(m, rng);
        // Must follow border: each gate replaces the barrier wall segment at RADIUS + 2 with air,
        // and a barrier placed afterwards would close the exit again.
        exits(m);
        features(m, rng, taken);
        // Runs after features so its hills can see every structure footprint already reserved in
        // taken.
        MapKit.hills(m, rng, RADIUS, taken, 26, 3, 7, 0.8,
                MEADOW_BANDS, Palette.GRASS_BLOCK, MEADOW_DECOR, 30,
                Palette.OAK_LOG, Palette.OAK_LEAVES);
        props(m, rng, taken);
        // Comes after all solid content so openGround tests the finished terrain.
        killerSpawn(m, rng);
        groundCover(m, rng);             // last: only touches still-empty cells
        return m;
    }

    /**
     * Corners are stored as given with no swapping, so callers pass the minimum corner first.
     */
    private static int[] box(int x0, int z0, int x1, int z1) {
        return new int[]{x0, z0, x1, z1};
    }

    /**
     * Inclusive interval test on both axes, so rectangles that only share an edge count as
     * overlapping: x 0..4 against x 4..8 returns true. An empty list returns false.
     */
    private static boolean overlaps(int[] a, List<int[]> list) {
        for (int[] b : list) {
            if (a[0] <= b[2] && a[2] >= b[0] && a[1] <= b[3] && a[3] >= b[1]) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ geography

    /** Far-fringe conifer stands — distant silhouettes, never standable. */
    private static void scenery(MapLayout m, Random rng) {
        // Trees are confined to the ring of Chebyshev distance 84..88 around the origin.
        int inner = RADIUS + 4;                     // just past the border wall
        int outer = RADIUS + 8;
        for (int i = 0; i < 240; i++) {
            // Samples the full 177 × 177 square; the inner 167 × 167 is rejected below, so only
            // about 11% of the 240 draws (roughly 26) reach the later checks.
            int x = rng.nextInt(outer * 2 + 1) - outer, z = rng.nextInt(outer * 2 + 1) - outer;
            if (Math.max(Math.abs(x), Math.abs(z)) < inner) continue;
            // Keeps a 13-wide lane open along both axes, where the exit corridors run through the
            // ring.
            if (Math.abs(x) <= 6 || Math.abs(z) <= 6) continue;
            // Skips a spot already holding a trunk or leaves from an earlier tree at y = 1.
            if (m.isSet(x, 1, z)) continue;
            spruce(m, x, z, 6 + rng.nextInt(5));
        }
    }

    private static void spruce(MapLayout m, int x, int z, int height) {
        for (int y = 1; y <= height; y++) m.set(x, y, z, Palette.SPRUCE_LOG);
        for (int y = 3; y <= height; y++) {
            // The canopy radius shrinks with height and odd layers lose one more, giving
            // alternating bands; for height 8 the radii from y = 3 to y = 8 are 1, 2, 0, 1, 0, 0.
            int r = Math.min(2, (height - y + 2) / 3);
            if ((y & 1) == 1 && r > 0) r--;             // flat-ish conifer profile
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx == 0 && dz == 0) continue;
                    // Drops cells beyond Manhattan distance r + 1, which for r = 2 trims the four
                    // (±2, ±2) corners.
                    if (Math.abs(dx) + Math.abs(dz) > r + 1) continue;
                    // setIfUnset keeps neighbouring trunks and earlier foliage intact where trees
                    // overlap.
                    m.setIfUnset(x + dx, y, z + dz, Palette.SPRUCE_LEAVES);
                }
            }
        }
        m.set(x, height + 1, z, Palette.SPRUCE_LEAVES);
    }

    /** Border hedge with spruce log posts and occasional lanterns. */
    private static void border(MapLayout m, Random rng) {
        // h is the hedge line and b the barrier line one step further out.
        int h = RADIUS + 1, b = RADIUS + 2;
        for (int t = -h; t <= h; t++) {
            // For each t the four sides of the square are visited; corner cells come up twice, but
            // corners are always posts, which draw no random numbers, so the result is the same.
            int[][] cells = {{t, -h}, {t, h}, {-h, t}, {h, t}};
            for (int[] c : cells) {
                // Posts fall every 6 cells (floorMod keeps the spacing consistent for negative t)
                // and at each corner.
                boolean post = Math.floorMod(t, 6) == 0 || Math.abs(t) == h;
                for (int y = 1; y <= 3; y++) {
                    m.set(c[0], y, c[1],
                            post ? Palette.SPRUCE_LOG
                                    : (rng.nextInt(5) == 0 ? Palette.DARK_OAK_LEAVES : Palette.OAK_LEAVES));
                }
                if (post) {
                    m.set(c[0], 4, c[1], Palette.SPRUCE_LOG);
                    // Every second post gets a lantern: t = 6, 18, -6, -18 and so on, since
                    // floorMod(-6, 12) is 6.
                    if (Math.floorMod(t, 12) == 6) m.set(c[0], 5, c[1], Palette.LANTERN);
                } else if (rng.nextInt(3) == 0) {
                    m.set(c[0], 4, c[1], Palette.OAK_LEAVES);       // foliage spilling over the rails
                }
            }
        }
        // Barrier wall just past the border.
        for (int t = -b; t <= b; t++) {
            int[][] cells = {{t, -b}, {t, b}, {-b, t}, {b, t}};
            for (int[] c : cells) {
                // A 24-high barrier column on every cell of the outer ring.
                for (int y = 1; y <= 24; y++) m.set(c[0], y, c[1], Palette.BARRIER);
            }
        }
    }

    /** A trodden cross road from the plaza to every exit, 3 wide. */
    private static void paths(MapLayout m, Random rng) {
        // Draws both roads in one pass; the nine centre cells are written twice, and every cell
        // rolls a 1 in 10 chance of coarse dirt.
        for (int t = -RADIUS; t <= RADIUS; t++) {
            for (int w = -1; w <= 1; w++) {
                m.set(w, 0, t, rng.nextInt(10) == 0 ? Palette.COARSE_DIRT : Palette.DIRT_PATH);
                m.set(t, 0, w, rng.nextInt(10) == 0 ? Palette.COARSE_DIRT : Palette.DIRT_PATH);
            }
        }
        // Lantern posts along the road.
        for (int t = 15; t <= RADIUS - 5; t += 12) {
            post(m, 3, t);
            post(m, -3, -t);
            post(m, t, -3);
            post(m, -t, 3);
        }
    }

    /**
     * Two fence blocks topped by a lantern at y = 3.
     */
    private static void post(MapLayout m, int x, int z) {
        m.set(x, 1, z, Palette.SPRUCE_FENCE);
        m.set(x, 2, z, Palette.SPRUCE_FENCE);
        m.set(x, 3, z, Palette.LANTERN);
    }

    /** Central plaza: cleared open yard, cobble core with well, hanging lantern, posts. */
    private static void plaza(MapLayout m, Random rng) {
        int r = 9;
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                // Restricts the work to the disc x² + z² ≤ 81.
                if (x * x + z * z > r * r) continue;
                // Clears the column up to y = 7, so the plaza is open regardless of what earlier
                // steps placed there.
                for (int y = 1; y <= 7; y++) m.set(x, y, z, Palette.AIR);
                Palette floor;
                // Cells with x² + z² ≤ 12 form the cobble core: (2,2) at 8 and (3,1) at 10 are
                // inside, (3,2) at 13 is outside.
                if (x * x + z * z <= 12) floor = rng.nextInt(3) == 0 ? Palette.MOSSY_COBBLESTONE : Palette.COBBLESTONE;
                else {
                    int pick = rng.nextInt(6);
                    // Outer floor odds: dirt path 3/6, coarse dirt 2/6, gravel 1/6.
                    floor = pick < 3 ? Palette.DIRT_PATH : pick < 5 ? Palette.COARSE_DIRT : Palette.GRAVEL;
                }
                m.set(x, 0, z, floor);
            }
        }
        // Central well: cobble rim around water, fence posts holding a slab roof, hanging lantern.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                m.set(x, 0, z, Palette.COBBLESTONE);
                if (x == 0 && z == 0) m.set(0, 1, 0, Palette.WATER);
                else m.set(x, 1, z, rng.nextInt(3) == 0 ? Palette.MOSSY_COBBLESTONE : Palette.COBBLESTONE);
                // The slab roof at y = 4 rests on the corner fences placed at y = 2 and 3 on top
                // of the rim.
                m.set(x, 4, z, Palette.OAK_SLAB);
            }
        }
        for (int[] c : new int[][]{{1, 1}, {1, -1}, {-1, 1}, {-1, -1}}) {
            m.set(c[0], 2, c[1], Palette.OAK_FENCE);
            m.set(c[0], 3, c[1], Palette.OAK_FENCE);
        }
        m.set(0, 3, 0, Palette.LANTERN_HANGING);
        // Rim lanterns.
        for (int[] c : new int[][]{{6, 6}, {-6, 6}, {6, -6}, {-6, -6}}) post(m, c[0], c[1]);
        // Survivor spawn ring around the well.
        int[][] ring = {{4, 3}, {3, 4}, {-3, 4}, {-4, 3}, {-4, -3}, {-3, -4}, {3, -4}, {4, -3},
                {5, 0}, {-5, 0}, {0, 5}, {0, -5}};
        for (int[] s : ring) m.survivorSpawns.add(s);
    }

    private static void exits(MapLayout m) {
        // North is the -z direction and west the -x direction.
        gate(m, "north", 0, -1);
        gate(m, "south", 0, 1);
        gate(m, "east", 1, 0);
        gate(m, "west", -1, 0);
    }

    private static void gate(MapLayout m, String name, int dx, int dz) {
        ExitGate g = new ExitGate(name, dx, dz);
        // (lx, lz) is the direction perpendicular to the exit: for east (1, 0) it is (0, 1), so t
        // runs across the opening.
        int lx = -dz, lz = dx, h = RADIUS + 1;
        int zx0 = Integer.MAX_VALUE, zx1 = Integer.MIN_VALUE, zz0 = Integer.MAX_VALUE, zz1 = Integer.MIN_VALUE;
        // d walks outward from the hedge line (81) to 84, and t spans the five cells across the
        // gate.
        for (int d = h; d <= h + 3; d++) {
            for (int t = -2; t <= 2; t++) {
                // For north, with direction (0, -1) and perpendicular (1, 0), this gives x = t and
                // z = -d.
                int x = dx * d + lx * t, z = dz * d + lz * t;
                boolean side = Math.abs(t) == 2;
                // On the hedge line the outer cells become stone-brick pillars with a lantern, and
                // the middle three become an iron-bar gate on gravel under a brick lintel. Each
                // bar block is recorded in g.bars.
                if (d == h) {
                    if (side) {
                        for (int y = 1; y <= 4; y++)
                            m.set(x, y, z, y == 2 ? Palette.MOSSY_STONE_BRICKS : Palette.STONE_BRICKS);
                        m.set(x, 5, z, Palette.LANTERN);
                    } else {
                        m.set(x, 0, z, Palette.GRAVEL);
                        for (int y = 1; y <= 3; y++) {
                            m.set(x, y, z, Palette.IRON_BARS);
                            g.bars.add(new int[]{x, y, z});
                        }
                        m.set(x, 4, z, Palette.STONE_BRICKS);
                    }
                } else if (!side && d != h + 3) {
                    // Beyond the gate: open gravel strip out to the barrier.
                    m.set(x, 0, z, Palette.GRAVEL);
                    for (int y = 1; y <= 24; y++) m.set(x, y, z, Palette.AIR);
                } else {
                    // Side cells beyond the gate and the whole row at d = 84 become barrier
                    // columns, walling the lane's sides and end.
                    for (int y = 1; y <= 24; y++) m.set(x, y, z, Palette.BARRIER);
                }
                // The exit zone is the middle three cells for d = 81..83; for north that is x
                // -1..1 and z -83..-81.
                if (!side && d <= h + 2) {
                    zx0 = Math.min(zx0, x); zx1 = Math.max(zx1, x);
                    zz0 = Math.min(zz0, z); zz1 = Math.max(zz1, z);
                }
            }
        }
        g.zoneMinX = zx0; g.zoneMaxX = zx1; g.zoneMinZ = zz0; g.zoneMaxZ = zz1;
        // The marker sits on the lane's centre one step past the gate, for example (82, 2, 0) for
        // east.
        g.markerX = dx * (h + 1); g.markerY = 2; g.markerZ = dz * (h + 1);
        m.exits.add(g);
    }

    // ------------------------------------------------------------------ features

    /** Placeable structures with their footprint width and depth. */
    private enum Feature {
        /**
         * w is the footprint along x and d along z at rotations 0 and 2; tryPlace swaps them for
         * rotations 1 and 3.
         */
        FARMHOUSE(9, 7), BARN(13, 9), WHEAT_FIELD(13, 9), GROVE(13, 13), ROCKS(9, 9),
        PUMPKIN_PATCH(9, 9), HAY_STACKS(11, 11), GRAVEYARD(11, 9), RUINED_COTTAGE(9, 9),
        CAMPSITE(7, 7);

        final int w, d;

        Feature(int w, int d) {
            this.w = w;
            this.d = d;
        }
    }

    private static void features(MapLayout m, Random rng, List<int[]> taken) {
        // Every feature is added twice, giving 20 candidates in shuffled order.
        List<Feature> pool = new ArrayList<>(List.of(Feature.values()));
        pool.addAll(List.of(Feature.values()));
        Collections.shuffle(pool, rng);
        // Sign pairs that map a positive centre offset into each of the four quadrants.
        int[][] quadrants = {{1, 1}, {-1, 1}, {-1, -1}, {1, -1}};
        // Start in a random quadrant and move on to the next one after each placement;
        // a quadrant with no room passes the feature to the next.
        int q = rng.nextInt(4);
        for (Feature f : pool) {
            for (int i = 0; i < 4; i++) {
                int[] quad = quadrants[(q + i) % 4];
                if (tryPlace(m, rng, taken, f, quad[0], quad[1])) {
                    // The next feature starts one quadrant past the one just used: starting at q =
                    // 2 and placing in quadrant 3 sets q to 0. A feature that fits in no quadrant
                    // is dropped.
                    q = (q + i + 1) % 4;
                    break;
                }
            }
        }
    }

    private static boolean tryPlace(MapLayout m, Random rng, List<int[]> taken, Feature f, int sx, int sz) {
        for (int attempt = 0; attempt < 24; attempt++) {
            int rot = rng.nextInt(4);
            // Half-extents use integer division; a 9 × 7 farmhouse gives hw 4 and hd 3 at rotation
            // 0, and hw 3 and hd 4 at rotation 1.
            int hw = (rot % 2 == 0 ? f.w : f.d) / 2, hd = (rot % 2 == 0 ? f.d : f.w) / 2;
            // The centre's distance from each axis runs from the half-extent plus 6, which clears
            // the road reservations, to RADIUS - 3 minus the half-extent; a barn at rotation 0
            // gets 12..71 on x.
            int loX = hw + 6, hiX = RADIUS - 3 - hw, loZ = hd + 6, hiZ = RADIUS - 3 - hd;
            if (hiX < loX || hiZ < loZ) return false;
            // The magnitude drawn is multiplied by the quadrant sign, so the centre lands in the
            // requested quadrant.
            int cx = sx * (loX + rng.nextInt(hiX - loX + 1));
            int cz = sz * (loZ + rng.nextInt(hiZ - loZ + 1));
            // The footprint is padded by 2 on every side; a 13 × 13 grove reserves a 17 × 17
            // rectangle.
            int[] area = box(cx - hw - 2, cz - hd - 2, cx + hw + 2, cz + hd + 2);
            // A clash retries with a new rotation and centre, up to 24 attempts in all.
            if (overlaps(area, taken)) continue;
            // Reserved before building so later features, hills and props avoid it.
            taken.add(area);
            // The builders below draw in local coordinates around (cx, cz), interpreted by the
            // Stamp with this rotation.
            Stamp s = new Stamp(m, cx, cz, rot);
            switch (f) {
                case FARMHOUSE -> farmhouse(s, rng);
                case BARN -> barn(s, rng);
                case WHEAT_FIELD -> wheatField(s, rng);
                case GROVE -> grove(s, rng);
                case ROCKS -> rocks(s, rng);
                case PUMPKIN_PATCH -> pumpkinPatch(s, rng);
                case HAY_STACKS -> hayStacks(s, rng);
                case GRAVEYARD -> graveyard(s, rng);
                case RUINED_COTTAGE -> ruinedCottage(s, rng);
                case CAMPSITE -> campsite(s);
            }
            // The label records the lowercase feature name and its centre, for example "barn at
            // 30,-45".
            m.features.add(f.name().toLowerCase(Locale.ROOT) + " at " + cx + "," + cz);
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- structures

    private static void farmhouse(Stamp s, Random rng) {
        s.clear(4, 3, 8);
        // Edge cells form the walls on a cobble footing, with logs at the four corners and a
        // spruce band at y = 4. Inner cells get a plank floor and a slab ceiling at the same
        // height.
        for (int x = -4; x <= 4; x++) {
            for (int z = -3; z <= 3; z++) {
                boolean edgeX = Math.abs(x) == 4, edgeZ = Math.abs(z) == 3;
                if (edgeX || edgeZ) {
                    s.set(x, 0, z, Palette.COBBLESTONE);
                    for (int y = 1; y <= 3; y++)
                        s.set(x, y, z, (edgeX && edgeZ) ? Palette.SPRUCE_LOG : Palette.OAK_PLANKS);
                    s.set(x, 4, z, Palette.SPRUCE_PLANKS);
                } else {
                    s.set(x, 0, z, Palette.OAK_PLANKS);
                    s.set(x, 4, z, Palette.OAK_SLAB);
                }
            }
        }
        // Doors on both long sides, windows in every wall.
        for (int z : new int[]{-3, 3}) {
            // Opens a two-high doorway at x = 0 in each long wall, replacing the planks set above.
            s.set(0, 1, z, Palette.AIR);
            s.set(0, 2, z, Palette.AIR);
            for (int x : new int[]{-2, 2}) s.set(x, 2, z, Palette.GLASS_PANE);
        }
        for (int x : new int[]{-4, 4}) s.set(x, 2, 0, Palette.GLASS_PANE);
        for (int x = -4; x <= 4; x++) s.set(x, 5, 0, Palette.SPRUCE_SLAB);   // ridge
        // Kitchen in the west, stores in the east.
        s.set(-3, 1, -2, Palette.CRAFTING_TABLE);
        s.set(-3, 2, -2, Palette.LANTERN);
        s.set(3, 1, -2, Palette.BARREL);
        if (rng.nextBoolean()) s.set(3, 1, 2, Palette.BARREL);
    }

    private static void barn(Stamp s, Random rng) {
        s.clear(6, 4, 9);
        for (int x = -6; x <= 6; x++) {
            for (int z = -4; z <= 4; z++) {
                boolean edgeX = Math.abs(x) == 6, edgeZ = Math.abs(z) == 4;
                // Coarse dirt covers the whole footprint, including under the walls.
                s.set(x, 0, z, Palette.COARSE_DIRT);
                if (edgeX || edgeZ) {
                    // Posts stand at the corners and at x = 0 and ±3 along the two long walls.
                    boolean post = (edgeX && edgeZ) || (edgeZ && (x == 0 || Math.abs(x) == 3));
                    for (int y = 1; y <= 4; y++)
                        s.set(x, y, z, post ? Palette.DARK_OAK_LOG : Palette.RED_TERRACOTTA);
                    s.set(x, 5, z, Palette.DARK_OAK_PLANKS);            // eave band
                } else {
                    s.set(x, 5, z, Palette.SPRUCE_SLAB);
                }
            }
            // Roof above the eaves line.
            for (int z = -2; z <= 2; z++)
                s.set(x, 6, z, Math.abs(z) <= 1 ? Palette.SPRUCE_PLANKS : Palette.SPRUCE_SLAB);
            s.set(x, 7, 0, Palette.SPRUCE_SLAB);
        }
        // Wide doorways at both ends, a small door in each long wall.
        for (int z = -1; z <= 1; z++) {
            for (int y = 1; y <= 3; y++) {
                s.set(-6, y, z, Palette.AIR);
                s.set(6, y, z, Palette.AIR);
            }
        }
        // Single doors sit offset in opposite long walls, at x = -2 on +z and x = 2 on -z.
        s.set(-2, 1, 4, Palette.AIR);
        s.set(-2, 2, 4, Palette.AIR);
        s.set(2, 1, -4, Palette.AIR);
        s.set(2, 2, -4, Palette.AIR);
        // Hay bales in the corners; a top bale without one below is removed again.
        int[][] hay = {{-4, 1, -3}, {-3, 1, -3}, {-4, 2, -3}, {4, 1, 3}, {3, 1, 3}, {4, 2, 3},
                {-4, 1, 3}, {4, 1, -3}};
        for (int[] c : hay) {
            // Each of the eight spots keeps a bale with probability 4/5.
            if (rng.nextInt(5) != 0) s.set(c[0], c[1], c[2], Palette.HAY_BLOCK);
        }
        // Runs only after every bale is placed; only the two y = 2 entries are checked, and each
        // loses its bale if the cell beneath rolled empty.
        for (int[] c : hay) {
            if (c[1] == 2 && s.get(c[0], 1, c[2]) != Palette.HAY_BLOCK) s.set(c[0], 2, c[2], Palette.AIR);
        }
        // Hanging lanterns sit at y = 4, just under the slab ceiling at y = 5.
        s.set(-3, 4, 0, Palette.LANTERN_HANGING);
        s.set(3, 4, 0, Palette.LANTERN_HANGING);
    }

    private static void wheatField(Stamp s, Random rng) {
        s.clear(6, 4, 4);
        for (int x = -5; x <= 5; x++) {
            for (int z = -3; z <= 3; z++) {
                // x = ±2 are bare path rows; every other cell in x -5..5, z -3..3 is farmland with
                // wheat.
                if (x == -2 || x == 2) {                       // walking rows
                    s.set(x, 0, z, Palette.DIRT_PATH);
                } else {
                    s.set(x, 0, z, Palette.FARMLAND);
                    s.set(x, 1, z, Palette.WHEAT);
                }
            }
        }
        // Fences run only along z = ±4, leaving x -1..1 open on both sides as entrances and both x
        // ends unfenced.
        for (int x = -6; x <= 6; x++) {                        // low fence, hip-high crop
            if (Math.abs(x) > 1) {
                s.set(x, 1, -4, Palette.OAK_FENCE);
                s.set(x, 1, 4, Palette.OAK_FENCE);
            }
        }
        // The scarecrow replaces the centre farmland and wheat.
        s.set(0, 0, 0, Palette.COARSE_DIRT);                   // scarecrow
        s.set(0, 1, 0, Palette.OAK_FENCE);
        s.set(0, 2, 0, Palette.HAY_BLOCK);
        s.set(0, 3, 0, rng.nextBoolean() ? Palette.CARVED_PUMPKIN_S : Palette.JACK_O_LANTERN_S);
    }

    private static void grove(Stamp s, Random rng) {
        s.clear(6, 6, 12);
        List<int[]> trunks = new ArrayList<>();
        // Up to 16 draws for at most 5 trunks within ±5 of the centre.
        for (int i = 0; i < 16 && trunks.size() < 5; i++) {
            int x = rng.nextInt(11) - 5, z = rng.nextInt(11) - 5;
            boolean ok = true;
            // A candidate is rejected when it is within 3 cells of an existing trunk on both axes.
            for (int[] t : trunks) if (Math.abs(t[0] - x) < 4 && Math.abs(t[1] - z) < 4) {
                ok = false;
                break;
            }
            if (!ok) continue;
            trunks.add(new int[]{x, z});
            boolean birch = rng.nextInt(3) == 0;
            tree(s, x, z, 4 + rng.nextInt(2),
                    birch ? Palette.BIRCH_LOG : Palette.OAK_LOG,
                    birch ? Palette.BIRCH_LEAVES : Palette.OAK_LEAVES, rng);
        }
        // Loose bushes, then a fallen log if there is room for it.
        for (int i = 0; i < 4; i++) {
            int x = rng.nextInt(13) - 6, z = rng.nextInt(13) - 6;
            // Bushes go only where the cell at y = 1 is still air, so they never replace trunks.
            if (s.get(x, 1, z) == Palette.AIR) s.set(x, 1, z, Palette.OAK_LEAVES);
        }
        // fx is limited to -4..2 so the three-long log ends at fx + 2 ≤ 4, inside the footprint.
        int fx = rng.nextInt(7) - 4, fz = rng.nextInt(9) - 4;
        if (s.get(fx, 1, fz) == Palette.AIR && s.get(fx + 1, 1, fz) == Palette.AIR
                && s.get(fx + 2, 1, fz) == Palette.AIR) {
            for (int i = 0; i < 3; i++) s.set(fx + i, 1, fz, Palette.OAK_LOG_X);
        }
    }

    /** Compact tree; canopy blocks never grow into solid blocks. */
    static void tree(Stamp s, int x, int z, int h, Palette log, Palette leaves, Random rng) {
        for (int y = 1; y <= h; y++) s.set(x, y, z, log);
        // Two 5×5 leaf layers at h - 1 and h around the trunk; corners are always dropped on the
        // top layer and half the time on the lower one.
        for (int y = h - 1; y <= h; y++) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    if (dx == 0 && dz == 0) continue;
                    if (Math.abs(dx) == 2 && Math.abs(dz) == 2 && (y == h || rng.nextBoolean())) continue;
                    // Leaves skip any cell whose current block collides, so they can replace
                    // non-colliding blocks only.
                    if (s.get(x + dx, y, z + dz).collides()) continue;     // never over furniture
                    s.set(x + dx, y, z + dz, leaves);
                }
            }
        }
        // A 3×3 cap at h + 1, including the cell above the trunk, with each corner dropped half
        // the time.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (Math.abs(dx) == 1 && Math.abs(dz) == 1 && rng.nextBoolean()) continue;
                if (s.get(x + dx, h + 1, z + dz).collides()) continue;
                s.set(x + dx, h + 1, z + dz, leaves);
            }
        }
        // The plus-shaped tip at h + 2 is written without the collision check.
        s.set(x, h + 2, z, leaves);
        s.set(x + 1, h + 2, z, leaves);
        s.set(x - 1, h + 2, z, leaves);
        s.set(x, h + 2, z + 1, leaves);
        s.set(x, h + 2, z - 1, leaves);
    }

    private static void rocks(Stamp s, Random rng) {
        s.clear(4, 4, 5);
        // Per-cell heights for the 9×9 footprint, starting at 0.
        int[][] heights = new int[9][9];
        int mounds = 2 + rng.nextInt(2);
        for (int i = 0; i < mounds; i++) {
            int cx = rng.nextInt(5) - 2, cz = rng.nextInt(5) - 2, peak = 2 + rng.nextInt(2);
            for (int x = -4; x <= 4; x++) {
                for (int z = -4; z <= 4; z++) {
                    // Height falls by one per Chebyshev step from the mound centre, and each cell
                    // keeps the highest mound; a peak of 3 at (0,0) gives 1 at (2,1) and nothing
                    // at (3,0). Values at or below 0 are never stored.
                    int h = peak - Math.max(Math.abs(x - cx), Math.abs(z - cz));
                    if (h > heights[x + 4][z + 4]) heights[x + 4][z + 4] = h;
                }
            }
        }
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                for (int y = 1; y <= heights[x + 4][z + 4]; y++) {
                    int r = rng.nextInt(20);
                    // Stone mix out of 20: 8 stone, 5 andesite, 4 cobblestone, 3 mossy
                    // cobblestone.
                    Palette stone = r < 8 ? Palette.STONE : r < 13 ? Palette.ANDESITE
                            : r < 17 ? Palette.COBBLESTONE : Palette.MOSSY_COBBLESTONE;
                    s.set(x, y, z, stone);
                }
            }
        }
    }

    private static void pumpkinPatch(Stamp s, Random rng) {
        s.clear(4, 4, 5);
        Palette[] faces = {Palette.JACK_O_LANTERN_N, Palette.JACK_O_LANTERN_E,
                Palette.JACK_O_LANTERN_S, Palette.JACK_O_LANTERN_W};
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                // About a third of all floor cells, centre included, turn to coarse dirt.
                if (rng.nextInt(3) == 0) s.set(x, 0, z, Palette.COARSE_DIRT);
                if (Math.abs(x) <= 1 && Math.abs(z) <= 1) continue;    // open centre
                // Three in four cells outside the open centre stay empty; of the rest, one in
                // seven gets a lantern with a random facing instead of a pumpkin.
                if (rng.nextInt(4) != 0) continue;
                s.set(x, 1, z, rng.nextInt(7) == 0 ? faces[rng.nextInt(4)] : Palette.PUMPKIN);
            }
        }
        s.set(0, 1, 0, Palette.OAK_FENCE);                      // scarecrow
        s.set(0, 2, 0, Palette.HAY_BLOCK);
        s.set(0, 3, 0, Palette.CARVED_PUMPKIN_N);
    }

    private static void hayStacks(Stamp s, Random rng) {
        s.clear(5, 5, 4);
        for (int lineZ : new int[]{-4, 0, 4}) {
            // gap ranges over -4..3, and the cells gap and gap + 1 are skipped, so every row has a
            // two-wide opening inside x -4..4.
            int gap = rng.nextInt(8) - 4;                       // gap through each row
            for (int x = -4; x <= 4; x++) {
                if (x == gap || x == gap + 1) continue;
                s.set(x, 1, lineZ, Palette.HAY_BLOCK);
                // Two thirds of the bales in each row get a second layer.
                if (rng.nextInt(3) != 0) s.set(x, 2, lineZ, Palette.HAY_BLOCK);
            }
        }
        for (int i = 0; i < 3; i++) {                            // loose bales
            // Loose bales land at z = ±2 between the rows and may fall on the same cell.
            s.set(rng.nextInt(9) - 4, 1, rng.nextBoolean() ? -2 : 2, Palette.HAY_BLOCK);
        }
    }

    private static void graveyard(Stamp s, Random rng) {
        s.clear(5, 4, 6);
        // Low wall with a front gap on the -z side.
        for (int x = -5; x <= 5; x++) {
            for (int z = -4; z <= 4; z++) {
                // The wall ring is x = ±5 or z = ±4; interior cells only get scattered coarse
                // dirt.
                boolean edge = Math.abs(x) == 5 || Math.abs(z) == 4;
                if (!edge) {
                    if (rng.nextInt(3) == 0) s.set(x, 0, z, Palette.COARSE_DIRT);
                    continue;
                }
                // Openings are x -1..1 on the -z wall and x 2..3 on the +z wall.
                boolean gapFront = z == -4 && Math.abs(x) <= 1;
                boolean gapBack = z == 4 && (x == 2 || x == 3);   // back exit
                if (gapFront || gapBack) continue;
                s.set(x, 1, z, Palette.COBBLESTONE_WALL);
            }
        }
        // Headstones in a staggered line.
        for (int x : new int[]{-3, 0, 3}) {
            for (int z : new int[]{-1, 2}) {
                // Six headstone spots at x -3, 0, 3 and z -1, 2, each kept with probability 4/5,
                // and a third of those capped with a slab.
                if (rng.nextInt(5) == 0) continue;
                s.set(x, 1, z, rng.nextBoolean() ? Palette.MOSSY_STONE_BRICKS : Palette.CRACKED_STONE_BRICKS);
                if (rng.nextInt(3) == 0) s.set(x, 2, z, Palette.STONE_BRICK_SLAB);
            }
        }
        // Bare old tree with one branch, and a lantern post in the opposite corner.
        for (int y = 1; y <= 4; y++) s.set(-4, y, 3, Palette.SPRUCE_LOG);
        s.set(-3, 4, 3, Palette.SPRUCE_LOG_X);
        s.set(4, 1, -3, Palette.SPRUCE_FENCE);
        s.set(4, 2, -3, Palette.LANTERN);
    }

    private static void ruinedCottage(Stamp s, Random rng) {
        s.clear(4, 4, 5);
        Palette[] stone = {Palette.COBBLESTONE, Palette.MOSSY_COBBLESTONE,
                Palette.CRACKED_STONE_BRICKS, Palette.STONE_BRICKS};
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                boolean edge = Math.abs(x) == 4 || Math.abs(z) == 4;
                if (!edge) {
                    s.set(x, 0, z, rng.nextInt(3) == 0 ? Palette.MOSSY_COBBLESTONE : Palette.COBBLESTONE);
                    continue;
                }
                // Each wall cell gets a random height from 0 to 3; a height of 0 leaves a gap.
                int h = rng.nextInt(4);                          // 0..3 — deliberately jagged
                // Forces a three-wide opening in both the -z and +z walls.
                if (Math.abs(z) == 4 && Math.abs(x) <= 1) h = 0;            // doorway
                for (int y = 1; y <= h; y++) s.set(x, y, z, stone[rng.nextInt(stone.length)]);
            }
        }
        s.set(0, 1, 0, Palette.CAMPFIRE);                        // campfire in the middle
        if (rng.nextBoolean()) s.set(2, 1, 2, Palette.OAK_LOG_X);
        if (rng.nextBoolean()) s.set(-2, 1, -2, Palette.COBBLESTONE_SLAB);
    }

    private static void campsite(Stamp s) {
        s.clear(3, 3, 5);
        s.set(0, 0, 0, Palette.COBBLESTONE);
        s.set(0, 1, 0, Palette.CAMPFIRE);
        // Logs lie on either side of the campfire and behind it at z = 2.
        for (int[] c : new int[][]{{-2, 0}, {-2, 1}, {2, -1}, {2, 0}}) s.set(c[0], 1, c[1], Palette.SPRUCE_LOG_Z);
        s.set(0, 1, 2, Palette.SPRUCE_LOG_X);
        s.set(1, 1, 2, Palette.SPRUCE_LOG_X);
        s.set(-3, 1, -3, Palette.SPRUCE_FENCE);
        s.set(-3, 2, -3, Palette.LANTERN);
        s.set(3, 1, 3, Palette.BARREL);
    }

    // --------------------------------------------------------------- props fill

    private static void props(MapLayout m, Random rng, List<int[]> taken) {
        // Up to 14 trees, each with a 7×7 reservation, drawn through a rotation-0 Stamp centred on
        // the chosen cell.
        scatter(m, rng, taken, 14, 2, (x, z) -> {
            boolean birch = rng.nextInt(4) == 0;
            tree(new Stamp(m, x, z, 0), 0, 0, 4 + rng.nextInt(2),
                    birch ? Palette.BIRCH_LOG : Palette.OAK_LOG,
                    birch ? Palette.BIRCH_LEAVES : Palette.OAK_LEAVES, rng);
        });
        scatter(m, rng, taken, 15, 1, (x, z) -> {
            m.set(x, 1, z, Palette.HAY_BLOCK);
            // The second bale at x + 1 stays inside the reserved rectangle, which reaches 2 past
            // the centre.
            if (rng.nextInt(3) == 0) m.set(x + 1, 1, z, Palette.HAY_BLOCK);
        });
        scatter(m, rng, taken, 18, 1, (x, z) ->
                m.set(x, 1, z, rng.nextInt(3) == 0 ? Palette.DARK_OAK_LEAVES : Palette.OAK_LEAVES));
        scatter(m, rng, taken, 6, 1, (x, z) ->
                m.set(x, 1, z, rng.nextBoolean() ? Palette.MOSSY_COBBLESTONE : Palette.ANDESITE));
        // The later groups run against a taken list that already holds the earlier props, so they
        // fill the remaining gaps.
        scatter(m, rng, taken, 6, 1, (x, z) -> post(m, x, z));   // lone lantern posts
    }

    private interface Placer {
        void place(int x, int z);
    }

    private static void scatter(MapLayout m, Random rng, List<int[]> taken, int count, int half, Placer placer) {
        // Centres stay within ±76, keeping props clear of the hedge at 81.
        int placed = 0, lim = RADIUS - 4;
        // Gives up after count × 30 draws, so fewer than count props may be placed.
        for (int attempt = 0; attempt < count * 30 && placed < count; attempt++) {
            int x = rng.nextInt(lim * 2 + 1) - lim, z = rng.nextInt(lim * 2 + 1) - lim;
            // The rectangle reaches half + 1 past the centre, giving one spare cell around the
            // prop.
            int[] area = box(x - half - 1, z - half - 1, x + half + 1, z + half + 1);
            // A spot is skipped if it touches a reserved rectangle or MapKit.anySet flags the
            // area.
            if (overlaps(area, taken) || MapKit.anySet(m, area, 1)) continue;
            taken.add(area);
            placer.place(x, z);
            placed++;
        }
    }

    // ----------------------------------------------------------- spawn & ground

    private static void killerSpawn(MapLayout m, Random rng) {
        for (int attempt = 0; attempt < 400; attempt++) {
            int sx = rng.nextBoolean() ? 1 : -1, sz = rng.nextBoolean() ? 1 : -1;
            // Each axis gets magnitude 24..74 with a random sign, so the spawn lands in one of
            // four corner squares away from the plaza and roads.
            int x = sx * (24 + rng.nextInt(51));
            int z = sz * (24 + rng.nextInt(51));
            if (openGround(m, x, z)) {
                m.killerSpawn = new int[]{x, z};
                return;
            }
        }
        // Once all 400 attempts fail, the spawn falls back to (0, -74) on the north road, without
        // the open-ground check.
        m.killerSpawn = new int[]{0, -(RADIUS - 6)};
    }

    private static boolean openGround(MapLayout m, int x, int z) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Every cell of the 3×3 patch needs a ground block whose top value is at least 0.9
                // and no colliding block at y = 1..3; the first failing cell ends the test.
                if (m.get(x + dx, 0, z + dz).top < 0.9) return false;
                for (int y = 1; y <= 3; y++) if (m.get(x + dx, y, z + dz).collides()) return false;
            }
        }
        return true;
    }

    /** Grass, flowers, coarse dirt and outer ferns on every still-empty cell. */
    private static void groundCover(MapLayout m, Random rng) {
        // Reaches 10 past RADIUS, beyond the barrier at 82, to cover the scenery ring.
        int lim = RADIUS + 10;
        Palette[] flowers = {Palette.POPPY, Palette.DANDELION, Palette.CORNFLOWER,
                Palette.OXEYE_DAISY, Palette.AZURE_BLUET};
        for (int x = -lim; x <= lim; x++) {
            for (int z = -lim; z <= lim; z++) {
                // Cells with anything at ground or y = 1 are skipped before rolling, so a skipped
                // cell draws no random number.
                if (m.isSet(x, 0, z) || m.isSet(x, 1, z)) continue;     // never over anything
                int cheb = Math.max(Math.abs(x), Math.abs(z));
                // Roll bands out of 100: 0–3 coarse dirt at ground level, 4–23 short grass, 24–27
                // tall grass, 28–29 a flower, 30–33 a fern outside the barrier, and the rest
                // nothing.
                int roll = rng.nextInt(100);
                if (roll < 4) m.set(x, 0, z, Palette.COARSE_DIRT);
                else if (roll < 24) m.set(x, 1, z, Palette.SHORT_GRASS);
                else if (roll < 28) {
                    // Tall grass needs a free cell at y = 2 for its upper half; otherwise the cell
                    // is left bare.
                    if (!m.isSet(x, 2, z)) {
                        m.set(x, 1, z, Palette.TALL_GRASS_LOWER);
                        m.set(x, 2, z, Palette.TALL_GRASS_UPPER);
                    }
                } else if (roll < 30) m.set(x, 1, z, flowers[rng.nextInt(flowers.length)]);
                else if (roll < 34 && cheb > RADIUS + 2) m.set(x, 1, z, Palette.FERN);
            }
        }
    }
}
