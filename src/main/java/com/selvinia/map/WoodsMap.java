package com.selvinia.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * “The Woods” (~160x160): a dense forest with winding dirt paths,
 * scattered ruins (cabin, logging camp, standing stones, fallen trees,
 * thicket, ruined chapel, charcoal kiln, hunter's tent), and exits on all
 * four sides. The killer spawns deep in the woods, off the paths. Generated
 * at runtime into a MapLayout, deterministic for a given seed.
 */
public final class WoodsMap {
    public static final String ID = "woods";
    public static final String DISPLAY_NAME = "The Woods";

    public static final int RADIUS = 80;
    public static final int MARGIN = 10;
    private static final int MAX_SWING = 10;

    private static final Palette[] FOREST_BANDS = {Palette.DIRT, Palette.ROOTED_DIRT, Palette.DIRT};
    private static final Palette[] FOREST_DECOR = {Palette.FERN, Palette.SHORT_GRASS, Palette.FERN};

    private enum Feature {
        CABIN(9, 7), LOGGING_CAMP(11, 9), STANDING_STONES(11, 11),
        FALLEN_TREES(13, 9), THICKET(13, 13), RUINED_CHAPEL(11, 9),
        CHARCOAL_KILN(9, 9), HUNTERS_TENT(7, 7);
        final int w, d;

        Feature(int w, int d) {
            this.w = w;
            this.d = d;
        }
    }

    private WoodsMap() {
    }

    /**
     * Generates the woods for the given seed. Deterministic.
     */
    public static MapLayout generate(long seed) {
        // Every later step draws from this one Random in a fixed order, so the same seed always
        // gives the same layout. Reordering the steps or adding a draw anywhere changes every map
        // built from an existing seed.
        Random rng = new Random(seed * -7046029254386353131L + 986711L); // NOSONAR magic-number
        MapLayout m = new MapLayout(ID, seed, RADIUS, MARGIN);
        List<int[]> taken = new ArrayList<>();
        // Reserves a 21x21 square around the origin, keeping features and props out of the spawn
        // clearing.
        taken.add(box(-MARGIN, -MARGIN, MARGIN, MARGIN)); // spawn clearing

        scenery(m, rng);
        border(m, rng);
        // Must follow border so that path cells and lanterns are laid before the clearing and
        // gates overwrite their ends. The returned offsets are indexed N, S, E, W, which
        // killerSpawn relies on for its fallback.
        int[][] trails = paths(m, rng, taken);
        // Runs after paths, so the clearing's floor and air replace the inner ends of the trails.
        clearing(m, rng);
        // Must follow border, because gates overwrite the fence and barrier cells at the mouth and
        // open a corridor through them.
        exits(m);
        features(m, rng, taken);
        MapKit.hills(m, rng, RADIUS, taken, 34, 3, 7, 0.9,
                FOREST_BANDS, Palette.PODZOL, FOREST_DECOR, 40,
                Palette.DARK_OAK_LOG, Palette.DARK_OAK_LEAVES);
        props(m, rng, taken);
        // Runs after features, hills and props, so openGround sees every obstacle that was placed.
        killerSpawn(m, rng, trails);
        // Last, because it only paints cells left unset at ground level and at y=1.
        groundCover(m, rng);
        return m;
    }

    // ---------- helpers ----------

    private static int[] box(int x0, int z0, int x1, int z1) {
        return new int[]{x0, z0, x1, z1};
    }

    private static boolean overlaps(int[] a, List<int[]> list) {
        for (int[] b : list) {
            // Bounds are inclusive, so boxes that merely touch count as overlapping.
            if (a[0] <= b[2] && a[2] >= b[0] && a[1] <= b[3] && a[3] >= b[1]) return true;
        }
        return false;
    }

    // ---------- scenery ----------

    /** Outskirt spruces in the 4-8 band beyond the perimeter (deterministic, never on a path). */
    private static void scenery(MapLayout m, Random rng) {
        int inner = RADIUS + 4, outer = RADIUS + 8;
        for (int i = 0; i < 320; i++) {
            int x = rng.nextInt(outer * 2 + 1) - outer;
            int z = rng.nextInt(outer * 2 + 1) - outer;
            // Keeps only the ring between RADIUS+4 and RADIUS+8 (Chebyshev distance), and skips
            // bands 6 wide on each side of both axes, where the trails and gates are.
            if (Math.max(Math.abs(x), Math.abs(z)) < inner || Math.abs(x) <= 6 || Math.abs(z) <= 6) continue;
            if (m.isSet(x, 1, z)) continue; // leave the trail mouths clear
            spruce(m, x, z, 7 + rng.nextInt(5));
        }
    }

    /** A small tapered spruce (trunk + leaf cone), used along the perimeter. */
    private static void spruce(MapLayout m, int x, int z, int height) {
        for (int y = 1; y <= height; y++) m.set(x, y, z, Palette.SPRUCE_LOG);
        for (int y = 3; y <= height; y++) {
            // Radius tapers upward, capped at 2, and odd layers shrink by one. Example for height
            // 9: radii by y=3..9 are 1,2,1,1,0,1,0.
            int r = Math.min(2, (height - y + 2) / 3);
            if ((y & 1) == 1 && r > 0) r--;
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++)
                    if ((dx != 0 || dz != 0) && Math.abs(dx) + Math.abs(dz) <= r + 1)
                        m.setIfUnset(x + dx, y, z + dz, Palette.SPRUCE_LEAVES);
        }
        m.set(x, height + 1, z, Palette.SPRUCE_LEAVES);
    }

    // ---------- border ----------

    private static void border(MapLayout m, Random rng) {
        // Log fence line with dark oak posts, some carrying lanterns.
        int h = RADIUS + 1;
        for (int t = -h; t <= h; t++) {
            int[][] cells = {{t, -h}, {t, h}, {-h, t}, {h, t}};
            for (int[] c : cells) {
                // A post goes every 6 blocks and at both ends, so the corners always get posts.
                // Lanterns go only on posts where t is congruent to 6 mod 12.
                boolean post = Math.floorMod(t, 6) == 0 || Math.abs(t) == h;
                if (post) {
                    for (int y = 1; y <= 4; y++) m.set(c[0], y, c[1], Palette.DARK_OAK_LOG);
                    if (Math.floorMod(t, 12) == 6) m.set(c[0], 5, c[1], Palette.LANTERN);
                } else {
                    for (int y = 1; y <= 3; y++) m.set(c[0], y, c[1], Palette.SPRUCE_LOG);
                    if (rng.nextInt(4) == 0) m.set(c[0], 4, c[1], Palette.SPRUCE_LEAVES);
                }
            }
        }
        // Invisible walls just outside the fence keep players from wandering off.
        int b = RADIUS + 2;
        for (int t = -b; t <= b; t++)
            for (int[] c : new int[][]{{t, -b}, {t, b}, {-b, t}, {b, t}})
                for (int y = 1; y <= 24; y++) m.set(c[0], y, c[1], Palette.BARRIER);
    }

    // ---------- paths ----------

    /** Four winding 3-wide trails from near the centre to every exit; returns each trail's lateral offsets. */
    private static int[][] paths(MapLayout m, Random rng, List<int[]> taken) {
        int[][] dirs = {{0, -1}, {0, 1}, {1, 0}, {-1, 0}}; // N S E W
        int[][] swings = new int[4][RADIUS + 1];
        for (int i = 0; i < 4; i++) {
            int[] d = dirs[i];
            int lx = -d[1], lz = d[0]; // lateral axis
            int o = 0;
            for (int t = 8; t <= RADIUS; t++) {
                int remaining = RADIUS - t;
                // Once the offset is as large as the steps left, it moves one step back toward
                // zero per block. That reaches zero by t = RADIUS, so every trail ends centred on
                // its gate's three barred columns. Example: o=10 at t=70 becomes 0 at t=80.
                if (Math.abs(o) >= remaining) o -= Integer.signum(o);   // close the distance before reaching the edge
                else if (t > 12) {
                    int roll = rng.nextInt(5);
                    if (roll == 0 && o > -MAX_SWING) o--;
                    else if (roll == 1 && o < MAX_SWING) o++;           // occasional steering makes the trail wander
                }
                // Entries for t < 8 stay 0, since trails start 8 blocks out.
                swings[i][t] = o;
                for (int w = o - 1; w <= o + 1; w++) {                  // 3 wide
                    int x = d[0] * t + lx * w, z = d[1] * t + lz * w;
                    m.set(x, 0, z, track(rng));
                    // Each trail cell is reserved singly, so features and props can sit right up
                    // against the trail but never on it.
                    taken.add(box(x, z, x, z));
                }
                // Multiples of 11 below 77 (11 to 66). The post goes at o+3, leaving one empty
                // cell beside the trail's outer edge at o+1.
                if (t % 11 == 0 && t < RADIUS - 3) {                    // trail lantern on one side
                    int px = d[0] * t + lx * (o + 3), pz = d[1] * t + lz * (o + 3);
                    post(m, px, pz);
                    taken.add(box(px, pz, px, pz));
                }
            }
        }
        return swings;
    }

    private static Palette track(Random rng) {
        int r = rng.nextInt(12);
        // 1/12 gravel, 3/12 coarse dirt, 8/12 path.
        return r == 0 ? Palette.GRAVEL : (r < 4 ? Palette.COARSE_DIRT : Palette.DIRT_PATH);
    }

    private static void post(MapLayout m, int x, int z) {
        m.set(x, 1, z, Palette.SPRUCE_FENCE);
        m.set(x, 2, z, Palette.SPRUCE_FENCE);
        m.set(x, 3, z, Palette.LANTERN);
    }

    // ---------- central clearing ----------

    private static void clearing(MapLayout m, Random rng) {
        // 9-block-radius clearing blasted open at the spawn, marked by lantern posts.
        for (int x = -9; x <= 9; x++)
            for (int z = -9; z <= 9; z++) {
                int d2 = x * x + z * z;
                // Disc of radius 9. The inner d2 <= 5 core is cobbled.
                if (d2 > 81) continue;
                // Clears everything up to y=7 that earlier steps left inside the disc.
                for (int y = 1; y <= 7; y++) m.set(x, y, z, Palette.AIR);
                Palette floor;
                if (d2 <= 5) floor = rng.nextInt(3) == 0 ? Palette.MOSSY_COBBLESTONE : Palette.COBBLESTONE;
                else {
                    int r = rng.nextInt(6);
                    floor = r < 2 ? Palette.DIRT_PATH : (r < 4 ? Palette.COARSE_DIRT : Palette.GRASS_BLOCK);
                }
                m.set(x, 0, z, floor);
            }
        // Campfire ringed by log benches.
        m.set(0, 1, 0, Palette.CAMPFIRE);
        for (int t = -1; t <= 1; t++) {
            m.set(t, 1, 2, Palette.SPRUCE_LOG_X);
            m.set(t, 1, -2, Palette.SPRUCE_LOG_X);
            m.set(2, 1, t, Palette.SPRUCE_LOG_Z);
            m.set(-2, 1, t, Palette.SPRUCE_LOG_Z);
        }
        for (int[] c : new int[][]{{6, 6}, {-6, 6}, {6, -6}, {-6, -6}}) post(m, c[0], c[1]);
        // Survivor spawns in a ring around the fire.
        int[][] ring = {{4, 3}, {3, 4}, {-3, 4}, {-4, 3}, {-4, -3}, {-3, -4}, {3, -4}, {4, -3}, {5, 0}, {-5, 0}, {0, 5}, {0, -5}};
        for (int[] r : ring) m.survivorSpawns.add(r);
    }

    // ---------- exits ----------

    private static void exits(MapLayout m) {
        gate(m, "north", 0, -1);
        gate(m, "south", 0, 1);
        gate(m, "east", 1, 0);
        gate(m, "west", -1, 0);
    }

    private static void gate(MapLayout m, String name, int dx, int dz) {
        ExitGate g = new ExitGate(name, dx, dz);
        int lx = -dz, lz = dx;
        int h = RADIUS + 1;
        int zx0 = Integer.MAX_VALUE, zx1 = Integer.MIN_VALUE, zz0 = Integer.MAX_VALUE, zz1 = Integer.MIN_VALUE;
        for (int d = h; d <= h + 3; d++) {
            for (int t = -2; t <= 2; t++) {
                int x = dx * d + lx * t, z = dz * d + lz * t;
                boolean side = Math.abs(t) == 2;

                if (d == h) {            // first ring: gate mouth in the fence line
                    if (side) {            // mossy archway
                        for (int y = 1; y <= 4; y++)
                            m.set(x, y, z, y == 2 ? Palette.MOSSY_STONE_BRICKS : Palette.STONE_BRICKS);
                        m.set(x, 5, z, Palette.LANTERN);
                    } else {               // iron bars close the mouth, stone lintel overhead
                        m.set(x, 0, z, Palette.GRAVEL);
                        for (int y = 1; y <= 3; y++) {
                            m.set(x, y, z, Palette.IRON_BARS);
                            // Three bars in each of three columns, so each gate records nine bar
                            // positions.
                            g.bars.add(new int[]{x, y, z});
                        }
                        m.set(x, 4, z, Palette.STONE_BRICKS);
                    }
                } else if (side || d == h + 3) { // walls closing the corridor
                    for (int y = 1; y <= 24; y++) m.set(x, y, z, Palette.BARRIER);
                } else {                 // the out-of-bounds corridor
                    m.set(x, 0, z, Palette.GRAVEL);
                    for (int y = 1; y <= 24; y++) m.set(x, y, z, Palette.AIR);
                }

                // Side columns and the far wall are left out, so the zone is 3x3. Example for
                // north: x -1..1, z -83..-81.
                if (!side && d <= h + 2) {   // exit zone covers the mouth and the corridor
                    zx0 = Math.min(zx0, x);
                    zx1 = Math.max(zx1, x);
                    zz0 = Math.min(zz0, z);
                    zz1 = Math.max(zz1, z);
                }
            }
        }
        g.zoneMinX = zx0;
        g.zoneMaxX = zx1;
        g.zoneMinZ = zz0;
        g.zoneMaxZ = zz1;
        // The marker sits one block past the mouth, in the centre of the corridor.
        g.markerX = dx * (h + 1);
        g.markerY = 2;
        g.markerZ = dz * (h + 1);
        m.exits.add(g);
    }

    // ---------- clearing features ----------

    private static void features(MapLayout m, Random rng, List<int[]> taken) {
        List<Feature> pool = new ArrayList<>(List.of(Feature.values()));
        // 16 placements in total. Some may fail once the map fills up.
        pool.addAll(List.of(Feature.values())); // twice of each
        Collections.shuffle(pool, rng);
        int[][] quadrants = {{1, 1}, {-1, 1}, {-1, -1}, {1, -1}};
        int q = rng.nextInt(4);
        for (Feature f : pool) {
            // Round-robin with fallback keeps the four quadrants roughly even.
            for (int i = 0; i < 4; i++) {
                int[] quad = quadrants[(q + i) % 4];
                if (tryPlace(m, rng, taken, f, quad[0], quad[1])) {
                    // The next feature starts one quadrant past the one just used. A feature that
                    // fits in none of the four is dropped.
                    q = (q + i + 1) % 4;
                    break;
                }
            }
        }
    }

    private static boolean tryPlace(MapLayout m, Random rng, List<int[]> taken, Feature f, int sx, int sz) {
        for (int attempt = 0; attempt < 24; attempt++) {
            int rot = rng.nextInt(4); // quarter turns
            // Odd quarter turns swap width and depth. Example: CABIN at rot 1 gives hw=3, hd=4.
            int hw = (rot % 2 == 0 ? f.w : f.d) / 2;
            int hd = (rot % 2 == 0 ? f.d : f.w) / 2;
            // Keep the footprint away from the axes and inside the fence.
            int loX = hw + 6, hiX = RADIUS - 3 - hw;
            int loZ = hd + 6, hiZ = RADIUS - 3 - hd;
            // Returning false skips the remaining attempts, because the range does not depend on
            // the roll.
            if (hiX < loX || hiZ < loZ) return false; // radius too small to place anything
            int cx = sx * (loX + rng.nextInt(hiX - loX + 1));
            int cz = sz * (loZ + rng.nextInt(hiZ - loZ + 1));
            // The reserved box pads the footprint by 2 on every side. It is added to taken before
            // stamping so later placements avoid it.
            int[] area = box(cx - hw - 2, cz - hd - 2, cx + hw + 2, cz + hd + 2);
            if (overlaps(area, taken)) continue;
            taken.add(area);
            Stamp s = new Stamp(m, cx, cz, rot);
            switch (f) {
                case CABIN -> cabin(s, rng);
                case LOGGING_CAMP -> loggingCamp(s, rng);
                case STANDING_STONES -> standingStones(s, rng);
                case FALLEN_TREES -> fallenTrees(s, rng);
                case THICKET -> thicket(s, rng);
                case RUINED_CHAPEL -> ruinedChapel(s, rng);
                case CHARCOAL_KILN -> charcoalKiln(s, rng);
                case HUNTERS_TENT -> huntersTent(s);
                default -> {
                }
            }
            m.features.add(f.name().toLowerCase(Locale.ROOT) + " at " + cx + "," + cz);
            return true;
        }
        return false;
    }

    /**
     * Small log cabin with a doorway in each long wall.
     */
    private static void cabin(Stamp s, Random rng) {
        s.clear(4, 3, 7);
        for (int x = -4; x <= 4; x++)
            for (int z = -3; z <= 3; z++) {
                boolean edgeX = Math.abs(x) == 4, edgeZ = Math.abs(z) == 3;
                if (!edgeX && !edgeZ) {
                    s.set(x, 0, z, Palette.SPRUCE_PLANKS);
                    s.set(x, 4, z, Palette.SPRUCE_SLAB);
                    continue;
                }
                s.set(x, 0, z, Palette.COBBLESTONE);
                for (int y = 1; y <= 3; y++)
                    s.set(x, y, z, edgeX && edgeZ ? Palette.SPRUCE_LOG : Palette.DARK_OAK_PLANKS);
                s.set(x, 4, z, Palette.SPRUCE_PLANKS);
            }
        for (int z : new int[]{-3, 3}) {
            s.set(0, 1, z, Palette.AIR);
            s.set(0, 2, z, Palette.AIR);                     // door
            for (int x : new int[]{-2, 2}) s.set(x, 2, z, Palette.GLASS_PANE);
        }
        for (int x = -4; x <= 4; x++) s.set(x, 5, 0, Palette.SPRUCE_SLAB); // ridge
        s.set(-3, 1, -2, Palette.CRAFTING_TABLE);
        s.set(-3, 2, -2, Palette.LANTERN);
        if (rng.nextBoolean()) s.set(3, 1, 2, Palette.BARREL);
    }

    /**
     * Two log-stack walls, each with a gap, around a campfire.
     */
    private static void loggingCamp(Stamp s, Random rng) {
        s.clear(5, 4, 4);
        for (int lineZ : new int[]{-3, 3}) {
            // The gap starts in -4..3, so both cells of the two-block gap always fall inside the
            // wall's -5..5 span.
            int gap = rng.nextInt(8) - 4; // always leave a mouth
            for (int x = -5; x <= 5; x++) {
                if (x == gap || x == gap + 1) continue;
                s.set(x, 1, lineZ, Palette.SPRUCE_LOG_X);
                if (rng.nextInt(3) != 0) s.set(x, 2, lineZ, Palette.SPRUCE_LOG_X);
            }
        }
        s.set(0, 1, 0, Palette.CAMPFIRE);
        s.set(3, 1, 0, Palette.OAK_LOG);
        s.set(-3, 1, 0, Palette.BARREL);
        if (rng.nextBoolean()) s.set(-3, 1, 1, Palette.CRAFTING_TABLE);
    }

    /**
     * A ring of weathered megalith pillars with a slab altar at the centre.
     */
    private static void standingStones(Stamp s, Random rng) {
        s.clear(5, 5, 5);
        for (int x = -4; x <= 4; x++)
            for (int z = -4; z <= 4; z++)
                if (x * x + z * z <= 20 && rng.nextInt(3) == 0) s.set(x, 0, z, Palette.COARSE_DIRT);
        int[][] ring = {{4, 0}, {3, 3}, {0, 4}, {-3, 3}, {-4, 0}, {-3, -3}, {0, -4}, {3, -3}};
        Palette[] stone = {Palette.MOSSY_STONE_BRICKS, Palette.STONE, Palette.CRACKED_STONE_BRICKS, Palette.MOSSY_COBBLESTONE};
        for (int[] p : ring) {
            if (rng.nextInt(5) == 0) continue;               // a stone toppled to the sod
            int height = 2 + rng.nextInt(2);
            for (int y = 1; y <= height; y++) s.set(p[0], y, p[1], stone[rng.nextInt(stone.length)]);
        }
        s.set(0, 1, 0, Palette.STONE_BRICK_SLAB);
        s.set(0, 2, 0, Palette.LANTERN);
    }

    /**
     * Four fallen oak or spruce logs, some capped with leaves.
     */
    private static void fallenTrees(Stamp s, Random rng) {
        s.clear(6, 4, 3);
        for (int i = 0; i < 4; i++) {
            boolean alongX = rng.nextBoolean();
            int length = 4 + rng.nextInt(3);
            Palette log = alongX
                    ? (rng.nextBoolean() ? Palette.OAK_LOG_X : Palette.SPRUCE_LOG_X)
                    : (rng.nextBoolean() ? Palette.OAK_LOG_Z : Palette.SPRUCE_LOG_Z);
            int x0, z0;
            if (alongX) {
                // Start ranges keep the whole log inside x -6..6 and z -4..4.
                x0 = rng.nextInt(13 - length + 1) - 6;
                z0 = rng.nextInt(9) - 4;
            } else {
                x0 = rng.nextInt(13) - 6;
                z0 = rng.nextInt(9 - length + 1) - 4;
            }
            for (int k = 0; k < length; k++) {
                int x = alongX ? x0 + k : x0;
                int z = alongX ? z0 : z0 + k;
                // Only air is filled, so crossing logs keep whichever was laid first.
                if (s.get(x, 1, z) == Palette.AIR) s.set(x, 1, z, log);
            }
            int ex = alongX ? x0 + length : x0, ez = alongX ? z0 : z0 + length;
            if (Math.abs(ex) <= 6 && Math.abs(ez) <= 4 && s.get(ex, 1, ez) == Palette.AIR)
                s.set(ex, 1, ez, Palette.DARK_OAK_LEAVES);
        }
    }

    /**
     * Up to five spaced trees, mostly dark oak, with extra low leaf cover.
     */
    private static void thicket(Stamp s, Random rng) {
        s.clear(6, 6, 10);
        List<int[]> trunks = new ArrayList<>();
        for (int i = 0; i < 20 && trunks.size() < 5; i++) {
            int x = rng.nextInt(11) - 5, z = rng.nextInt(11) - 5;
            boolean ok = true;
            // Trunks must differ by at least 4 on some axis. Up to 20 tries may yield fewer than
            // five trees.
            for (int[] t : trunks) if (Math.abs(t[0] - x) < 4 && Math.abs(t[1] - z) < 4) {
                ok = false;
                break;
            }
            if (!ok) continue;
            trunks.add(new int[]{x, z});
            boolean spruce = rng.nextInt(3) == 0;
            PlainsMap.tree(s, x, z, 4 + rng.nextInt(2),
                    spruce ? Palette.SPRUCE_LOG : Palette.DARK_OAK_LOG,
                    spruce ? Palette.SPRUCE_LEAVES : Palette.DARK_OAK_LEAVES, rng);
        }
        for (int i = 0; i < 5; i++) {            // extra leaf cover to knit the canopy
            int x = rng.nextInt(13) - 6, z = rng.nextInt(13) - 6;
            if (s.get(x, 1, z) == Palette.AIR) s.set(x, 1, z, Palette.DARK_OAK_LEAVES);
        }
    }

    /**
     * Crumbling stone chapel with pews and a slab altar.
     */
    private static void ruinedChapel(Stamp s, Random rng) {
        s.clear(5, 4, 6);
        Palette[] stone = {Palette.MOSSY_STONE_BRICKS, Palette.CRACKED_STONE_BRICKS, Palette.STONE_BRICKS, Palette.MOSSY_COBBLESTONE};
        for (int x = -5; x <= 5; x++)
            for (int z = -4; z <= 4; z++) {
                boolean edge = Math.abs(x) == 5 || Math.abs(z) == 4;
                if (!edge) {
                    s.set(x, 0, z, rng.nextInt(3) == 0 ? Palette.MOSSY_COBBLESTONE : Palette.COBBLESTONE);
                    continue;
                }
                int h = rng.nextInt(4);                       // ragged crumbling walls, 0 = fully gone
                boolean front = z == -4 && Math.abs(x) <= 1;
                boolean back = z == 4 && x == 0;
                boolean side = Math.abs(x) == 5 && z == 0;
                // Forces a 3-wide front gap and 1-wide back and side gaps, so the interior is
                // always reachable.
                if (front || back || side) h = 0;             // approachable gaps
                for (int y = 1; y <= h; y++) s.set(x, y, z, stone[rng.nextInt(stone.length)]);
            }
        for (int x : new int[]{-3, 3})                        // two broken pews
            for (int z = -2; z <= 0; z++) s.set(x, 1, z, Palette.SPRUCE_SLAB);
        s.set(-1, 1, 2, Palette.STONE_BRICK_SLAB);            // altar
        s.set(0, 1, 2, Palette.STONE_BRICK_SLAB);
        s.set(1, 1, 2, Palette.STONE_BRICK_SLAB);
        s.set(0, 2, 2, Palette.LANTERN);
    }

    /**
     * Domed earthen kiln with a smoking campfire on top.
     */
    private static void charcoalKiln(Stamp s, Random rng) {
        s.clear(4, 4, 6);
        int peak = 2 + rng.nextInt(2);
        for (int x = -4; x <= 4; x++)
            for (int z = -4; z <= 4; z++) {
                // Height falls by one per ring. Peak 2 gives a 3x3 dome, peak 3 a 5x5 one. The
                // campfire sits on the peak.
                int h = peak - Math.max(Math.abs(x), Math.abs(z));
                if (h <= 0) {
                    if (rng.nextInt(2) == 0) s.set(x, 0, z, Palette.COARSE_DIRT);
                    continue;
                }
                for (int y = 1; y <= h; y++) {
                    int r = rng.nextInt(10);                  // pockmarked dome
                    s.set(x, y, z, r < 5 ? Palette.COARSE_DIRT : (r < 8 ? Palette.COBBLESTONE : Palette.STONE));
                }
            }
        s.set(0, peak + 1, 0, Palette.CAMPFIRE);
    }

    /**
     * Wool tent on a plank floor, with a campfire and supplies nearby.
     */
    private static void huntersTent(Stamp s) {
        s.clear(3, 3, 5);
        for (int z = -2; z <= 2; z++) {
            s.set(-1, 1, z, Palette.WHITE_WOOL);
            s.set(-1, 2, z, Palette.WHITE_WOOL);
            s.set(1, 1, z, Palette.WHITE_WOOL);
            s.set(1, 2, z, Palette.WHITE_WOOL);
            s.set(0, 3, z, Palette.WHITE_WOOL);
            s.set(0, 0, z, Palette.SPRUCE_PLANKS);
        }
        s.set(2, 1, -3, Palette.CAMPFIRE);
        s.set(-3, 1, -2, Palette.SPRUCE_LOG_Z);
        s.set(2, 1, 3, Palette.BARREL);
        s.set(-3, 1, 3, Palette.SPRUCE_FENCE);
        s.set(-3, 2, 3, Palette.LANTERN);
    }

    // ---------- props ----------

    /** Solid obstacles and cover props, kept off woods paths and the central clearing. */
    private static void props(MapLayout m, Random rng, List<int[]> taken) {
        // Scattered trees.
        scatter(m, rng, taken, 42, 2, (x, z) -> {
            int kind = rng.nextInt(5);
            Palette log = kind < 3 ? Palette.DARK_OAK_LOG : (kind < 4 ? Palette.SPRUCE_LOG : Palette.BIRCH_LOG);
            Palette leaves = kind < 3 ? Palette.DARK_OAK_LEAVES : (kind < 4 ? Palette.SPRUCE_LEAVES : Palette.BIRCH_LEAVES);
            // A fresh unrotated Stamp centred on the chosen cell, so the tree is built at local
            // (0, 0).
            PlainsMap.tree(new Stamp(m, x, z, 0), 0, 0, 4 + rng.nextInt(2), log, leaves, rng);
        });
        // Low canopy blobs add cover without adding trees.
        scatter(m, rng, taken, 30, 1, (x, z) -> m.set(x, 1, z, rng.nextInt(3) == 0 ? Palette.OAK_LEAVES : Palette.DARK_OAK_LEAVES));
        // Loose windfall: logs, boulders, and the odd standing post.
        scatter(m, rng, taken, 12, 1, (x, z) -> m.set(x, 1, z, Palette.OAK_LOG));
        scatter(m, rng, taken, 10, 1, (x, z) -> m.set(x, 1, z, rng.nextBoolean() ? Palette.MOSSY_COBBLESTONE : Palette.COBBLESTONE));
        scatter(m, rng, taken, 3, 1, (x, z) -> post(m, x, z));
    }

    private interface Placer {
        void place(int x, int z);
    }

    /**
     * Scatters up to count props on free ground, each keeping a clear margin
     * around its footprint.
     */
    private static void scatter(MapLayout m, Random rng, List<int[]> taken, int count, int half, Placer placer) {
        int lim = RADIUS - 4;
        int placed = 0;
        // At most count*30 tries, so fewer than count props may be placed when free ground runs
        // out.
        for (int attempt = 0; attempt < count * 30 && placed < count; attempt++) {
            int x = rng.nextInt(lim * 2 + 1) - lim, z = rng.nextInt(lim * 2 + 1) - lim;
            // The box pads the footprint by one block. A spot is rejected if it overlaps a
            // reservation or if MapKit.anySet reports blocks in it at height 1.
            int[] area = box(x - half - 1, z - half - 1, x + half + 1, z + half + 1);
            if (overlaps(area, taken) || MapKit.anySet(m, area, 1)) continue;
            taken.add(area);
            placer.place(x, z);
            placed++;
        }
    }

    // ---------- killer spawn + ground ----------

    /**
     * A random spot 24-74 blocks out on both axes, on open ground.
     */
    private static void killerSpawn(MapLayout m, Random rng, int[][] trails) {
        for (int attempt = 0; attempt < 400; attempt++) {
            int sx = rng.nextBoolean() ? 1 : -1, sz = rng.nextBoolean() ? 1 : -1;
            // 24..74 from each axis, in a random quadrant. The 3x3 check at ±1 stays within 75.
            int x = sx * (24 + rng.nextInt(51)), z = sz * (24 + rng.nextInt(51));
            if (openGround(m, x, z)) {
                m.killerSpawn = new int[]{x, z};
                return;
            }
        }
        // Extreme fallback: far end of the north trail.
        m.killerSpawn = new int[]{trails[0][RADIUS - 6], -(RADIUS - 6)};
    }

    /**
     * True when a 3x3 footprint has solid footing and no standing blocks.
     */
    private static boolean openGround(MapLayout m, int x, int z) {
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                // Every cell of the footprint needs a floor whose top is at least 0.9, and nothing
                // colliding at y=1..3.
                if (m.get(x + dx, 0, z + dz).top < 0.9) return false;
                for (int y = 1; y <= 3; y++)
                    if (m.get(x + dx, y, z + dz).collides()) return false;
            }
        return true;
    }

    /**
     * Fills remaining empty ground with podzol-and-moss litter and short grass cover.
     */
    private static void groundCover(MapLayout m, Random rng) {
        // Covers out to RADIUS+10, past the fence and barriers. Cells already set at ground or y=1
        // are skipped.
        int lim = RADIUS + 10;
        for (int x = -lim; x <= lim; x++)
            for (int z = -lim; z <= lim; z++) {
                if (m.isSet(x, 0, z) || m.isSet(x, 1, z)) continue; // never paint over paths or fences
                boolean outside = Math.max(Math.abs(x), Math.abs(z)) > RADIUS + 2;
                // Two draws are made per cell regardless of the outcome. Soil is 34% podzol, 18%
                // moss, 12% coarse dirt, 8% rooted dirt and 28% grass.
                int soil = rng.nextInt(100);
                // Mostly podzol and moss, with some coarse dirt, rooted dirt and grass.
                m.set(x, 0, z, soil < 34 ? Palette.PODZOL
                        : (soil < 52 ? Palette.MOSS_BLOCK
                        : (soil < 64 ? Palette.COARSE_DIRT
                        : (soil < 72 ? Palette.ROOTED_DIRT : Palette.GRASS_BLOCK))));
                int roll = rng.nextInt(100);
                if (outside) {
                    if (roll < 30) m.set(x, 1, z, Palette.FERN);
                    else if (roll < 45) m.set(x, 1, z, Palette.SHORT_GRASS);
                } else {
                    // Inside the barrier: 30% short grass, 18% fern, 4% tall grass (only where y=2
                    // is free) and 1% poppy.
                    if (roll < 30) m.set(x, 1, z, Palette.SHORT_GRASS);
                    else if (roll < 48) m.set(x, 1, z, Palette.FERN);
                    else if (roll < 52) {
                        if (!m.isSet(x, 2, z)) {
                            m.set(x, 1, z, Palette.TALL_GRASS_LOWER);
                            m.set(x, 2, z, Palette.TALL_GRASS_UPPER);
                        }
                    } else if (roll < 53) m.set(x, 1, z, Palette.POPPY);
                }
            }
    }
}
