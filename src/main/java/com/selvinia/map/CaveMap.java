/*
 * Builds one cave map from a seed in two phases: first a Plan grid records, for each column, how
 * high it is carved open, how high its floor is raised and which floor or wall block overrides the
 * default. The cavern, the four winding roads and the chambers with their passages are drawn into
 * that grid; writeRock then turns it into blocks in the MapLayout, and the dressing steps add
 * decorations on top. Every random choice in these methods draws from the one Random made in
 * generate, in call order, so reordering steps or adding a draw changes the whole map for a given
 * seed. The per-road sideways offsets chosen by tunnel are shared with chambers, connect,
 * dressTunnels and killerSpawn, so passages, rails and the fallback spawn follow the same bends.
 */
package com.selvinia.map;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The Deep: a central cavern with four winding roads out to the gates.
 *
 * <h3>Terraces</h3>
 * <p>Raised ground inside the cavern forms terraces in each corner, reached by short stairs, with a
 * higher balcony in the north-east corner. Plank bridges cross the cavern's east and west sides.
 *
 * <h3>Winding tunnels</h3>
 * <p>Every road drifts sideways as it runs out, at most eight blocks either side of its axis, and
 * comes back to the axis by the edge. Rails only run where the tunnel is straight.
 *
 * <h3>Chambers</h3>
 * <p>The Lake, the Geode (amethyst and calcite lining), two Mine Pits (with a raised ledge), the
 * Miners' Camp and the Crystal Grotto, then plain chambers. Each is joined to its road by a straight
 * passage.
 */
public final class CaveMap {

    public static final String ID = "cave";
    public static final String DISPLAY_NAME = "The Deep";

    /**
     * Half-width of the playable square, measured as Chebyshev distance (the larger of |x| and
     * |z|), so the play area is square rather than round.
     */
    public static final int RADIUS = 76;
    /**
     * Extra ring beyond RADIUS that writeRock fills with rock mounds; the Plan grid covers RADIUS
     * + MARGIN on each side.
     */
    public static final int MARGIN = 8;
    /**
     * Highest y that writeRock fills with rock; the roof above any column runs from its air height
     * + 1 up to here.
     */
    public static final int ROOF_TOP = 23;

    /**
     * Radius of the central disc; tunnel floors and tunnel dressing start just beyond it, at t =
     * CAVERN + 1.
     */
    private static final int CAVERN = 32;
    /**
     * Air height at the cavern's rim and at its centre; disc interpolates between them, and
     * dressCavern skips columns below the rim value.
     */
    private static final int CAVERN_EDGE_AIR = 15;
    private static final int CAVERN_TOP_AIR = 20;
    /**
     * Height of the corner terraces; 6 also equals BALCONY - TERRACE, which is the y of the bridge
     * decks, so the decks lie flush with the terrace tops.
     */
    private static final int TERRACE = 6;
    private static final int BALCONY = 12;
    private static final int TUNNEL_HEIGHT = 5;
    /**
     * Used both as the passage air height and to size widths: roads span o ± PASSAGE_HEIGHT / 2
     * (five columns) and passages span ± (PASSAGE_HEIGHT - 1) / 2 (three columns).
     */
    private static final int PASSAGE_HEIGHT = 4;
    private static final int MAX_SWING = 8;

    /**
     * Road directions as (dx, dz) in the same order as GATES, with north at negative z; indices 0
     * and 1 run along z, which is why dressTunnels picks RAIL_Z for i < 2.
     */
    private static final int[][] DIRS =
            { { 0, -1 }, { 0, 1 }, { 1, 0 }, { -1, 0 } };
    private static final String[] GATES = { "north", "south", "east", "west" };

    /**
     * A placed chamber: its centre, its radius and its kind, which dress switches on by string.
     */
    private record Chamber(int x, int z, int r, String kind) { }

    /**
     * A straight passage: when alongX is true it runs over x from `from` to `to` on row z = at,
     * and otherwise over z on column x = at.
     */
    private record Passage(boolean alongX, int at, int from, int to) { }

    /**
     * Per-column plan of the map, indexed by coordinate + size so the arrays cover -size..size.
     * The air value is the top open y (0 means solid), ground is the raised floor height, and
     * floor and rock hold block overrides that are null when writeRock should choose its own.
     */
    private static final class Plan {
        final int size;
        final int[][] air;
        final int[][] ground;
        final Palette[][] floor;
        final Palette[][] rock;

        Plan(int size) {
            this.size = size;
            int n = size * 2 + 1;
            air = new int[n][n];
            ground = new int[n][n];
            floor = new Palette[n][n];
            rock = new Palette[n][n];
        }

        boolean in(int x, int z) {
            return Math.abs(x) <= size && Math.abs(z) <= size;
        }

        /**
         * Only columns inside RADIUS can be carved or raised, so the margin always stays solid.
         * Floor and rock overrides and lower() only need the column to be inside the grid.
         */
        private boolean playable(int x, int z) {
            return in(x, z) && Math.max(Math.abs(x), Math.abs(z)) <= RADIUS;
        }

        /**
         * Reads outside the grid return 0, meaning solid and unraised, so callers such as
         * clearFloor can probe neighbours without bounds checks.
         */
        int air(int x, int z) {
            return in(x, z) ? air[x + size][z + size] : 0;
        }

        int ground(int x, int z) {
            return in(x, z) ? ground[x + size][z + size] : 0;
        }

        /**
         * Keeps the larger height, so overlapping carves never lower a roof; a 4-high passage
         * ending in a 5-high road leaves the road at 5.
         */
        void carve(int x, int z, int height) {
            if (playable(x, z)) {
                air[x + size][z + size] = Math.max(air[x + size][z + size], height);
            }
        }

        /**
         * Keeps the larger height, so a low stair step laid over a terrace never cuts into it.
         */
        void raise(int x, int z, int height) {
            if (playable(x, z)) {
                ground[x + size][z + size] = Math.max(ground[x + size][z + size], height);
            }
        }

        /**
         * Resets the column to level floor whatever was raised, unlike raise, which only ever goes
         * up.
         */
        void lower(int x, int z) {
            if (in(x, z)) {
                ground[x + size][z + size] = 0;
            }
        }

        void floor(int x, int z, Palette p) {
            if (in(x, z)) {
                floor[x + size][z + size] = p;
            }
        }

        void rock(int x, int z, Palette p) {
            if (in(x, z)) {
                rock[x + size][z + size] = p;
            }
        }
    }

    private CaveMap() { }

    public static MapLayout generate(long seed) {
        // Mixes the map seed into the seed of the single generator used for every random choice
        // below.
        Random rng = new Random(seed * -7046029254386353131L + 0xCA7E);
        MapLayout m = new MapLayout(ID, seed, RADIUS, MARGIN);
        // The grid covers RADIUS + MARGIN = 84 on each side of the origin, that is 169 × 169
        // columns.
        Plan plan = new Plan(RADIUS + MARGIN);

        cavern(plan);
        m.features.add("mystic cavern at 0,0");

        // swings[i][t] is road i's sideways offset at distance t from the centre. Entries below 28
        // stay 0, and the length RADIUS + 1 makes index RADIUS valid.
        int[][] swings = new int[4][RADIUS + 1];
        for (int i = 0; i < 4; i++) {
            tunnel(plan, DIRS[i], swings[i], rng);
        }

        List<Passage> passages = new ArrayList<>();
        List<Chamber> chambers = chambers(plan, swings, passages, rng);
        for (Chamber c : chambers) {
            m.features.add(c.kind() + " at " + c.x() + "," + c.z());
        }

        // Must follow all carving, raising and override writes, since it reads the finished plan;
        // everything placed later overwrites the blocks it sets.
        writeRock(m, plan, rng);
        MapKit.barrierRing(m, RADIUS);
        for (int i = 0; i < 4; i++) {
            MapKit.gate(m, GATES[i], DIRS[i][0], DIRS[i][1], RADIUS);
        }
        // Placed before dressCavern, whose lantern check on y = 6 then sees the bridge decks and
        // keeps chains from hanging through them.
        bridges(m, plan);

        dressCavern(m, plan, rng);
        dressTunnels(m, swings, rng);
        for (Passage p : passages) {
            dressPassage(m, plan, p);
        }
        for (Chamber c : chambers) {
            dress(m, plan, c, rng);
        }
        hall(m, plan);
        // Runs last so that its open-ground test sees the finished layout.
        killerSpawn(m, chambers, swings);
        return m;
    }

    /**
     * Quarter turns of an offset; q = 1 maps (x, z) to (-z, x), so (12, -27) becomes (27, 12).
     * floorMod lets a negative q wrap round.
     */
    private static int[] rot(int q, int x, int z) {
        return switch (Math.floorMod(q, 4)) {
            case 1 -> new int[] { -z, x };
            case 2 -> new int[] { -x, -z };
            case 3 -> new int[] { z, -x };
            default -> new int[] { x, z };
        };
    }

    private static void cavern(Plan plan) {
        // Air falls from 20 at the centre to 15 at the rim of the 32-radius disc.
        disc(plan, 0, 0, CAVERN, CAVERN_TOP_AIR, CAVERN_EDGE_AIR);
        // Survivor terraces: one in each corner of the cavern, with a stair up to it.
        for (int q = 0; q < 4; q++) {
            // For q = 0, rot(0, a, -b) puts the terrace at x 12..27, z -27..-12, the north-east
            // corner; q = 1, 2 and 3 give south-east, south-west and north-west. The hypot cap of
            // 30 keeps it inside the disc: (27, 12) at 29.5 is kept, (27, 27) at 38.2 is not.
            for (int a = 12; a <= 27; a++) {
                for (int b = 12; b <= 27; b++) {
                    if (Math.hypot(a, b) <= 30.0) {
                        int[] p = rot(q, a, -b);
                        plan.raise(p[0], p[1], TERRACE);
                    }
                }
            }
            // Three columns wide (a = 13..15), rising from height 1 at b = 6 to height 6 at b =
            // 11, which meets the terrace edge at b = 12.
            for (int step = 1; step <= TERRACE; step++) {
                for (int a = 13; a <= 15; a++) {
                    int[] p = rot(q, a, -(5 + step));
                    plan.raise(p[0], p[1], step);
                }
            }
        }
        // The balcony: a higher ledge in the north-east corner, with a stair up from the terrace.
        for (int a = 19; a <= 27; a++) {
            for (int b = 19; b <= 27; b++) {
                if (Math.hypot(a, b) <= 30.0) {
                    plan.raise(a, -b, BALCONY);
                }
            }
        }
        // Steps climb east from x = 13 (height 7) to x = 18 (height 12) along z -20..-22, which
        // lie on the terrace, so the last step meets the balcony at x = 19.
        for (int step = 1; step <= BALCONY - TERRACE; step++) {
            for (int b = 20; b <= 22; b++) {
                plan.raise(12 + step, -b, TERRACE + step);
            }
        }
    }

    /**
     * Carves a round patch whose air height eases from `centre` at the middle to `edge` at radius
     * r.
     */
    private static void disc(Plan plan, int cx, int cz, int r, int centre, int edge) {
        for (int x = cx - r; x <= cx + r; x++) {
            for (int z = cz - r; z <= cz + r; z++) {
                double d = Math.hypot(x - cx, z - cz);
                if (d > r) {
                    continue;
                }
                // Air height falls from the centre value to the edge value.
                double f = 1.0 - (d / r) * (d / r);
                // Example in the cavern (r = 32, 20 → 15): at d = 16, f = 0.75, giving 15 +
                // round(3.75) = 19.
                plan.carve(x, z, edge + (int) Math.round((centre - edge) * f));
            }
        }
    }

    /**
     * (lx, lz) is the sideways unit vector, for north (1, 0), so column t, w lies at dir * t + l *
     * w. The road starts at t = 28, inside the cavern's 32 radius, so it joins the open disc
     * without a gap.
     */
    private static void tunnel(Plan plan, int[] dir, int[] swing, Random rng) {
        int lx = -dir[1];
        int lz = dir[0];
        int o = 0;
        for (int t = 28; t <= RADIUS; t++) {
            // Wind at most MAX_SWING each way, and always walk back to the axis by the edge.
            int remaining = RADIUS - t;
            // Once the offset is as large as the remaining distance, it steps one toward the axis
            // each block. Example: o = 8 at t = 68 (remaining 8) drops to 7, then 6 at t = 69, and
            // so on until it reaches 0 by t = 75. Since a random step changes o by at most 1, o is
            // always 0 at t = RADIUS.
            if (Math.abs(o) >= remaining) {
                o -= Integer.signum(o);
            } else if (t > 34) {
                // Drift begins only past t = 34, so the road leaves the cavern straight; each step
                // has a 1/6 chance of -1, a 1/6 chance of +1 and otherwise stays.
                int roll = rng.nextInt(6);
                if (roll == 0 && o > -MAX_SWING) {
                    o--;
                } else if (roll == 1 && o < MAX_SWING) {
                    o++;
                }
            }
            swing[t] = o;
            for (int w = o - PASSAGE_HEIGHT / 2; w <= o + PASSAGE_HEIGHT / 2; w++) {
                int x = dir[0] * t + lx * w;
                int z = dir[1] * t + lz * w;
                plan.carve(x, z, TUNNEL_HEIGHT);
                if (t > CAVERN) {
                    // Planks cover bands where t / 6 % 3 == 0: t 36..41, 54..59 and 72..76. Other
                    // columns draw gravel with odds 1 in 3, else cobbled deepslate, so only
                    // non-plank columns consume a random number.
                    boolean boards = t / 6 % 3 == 0;
                    plan.floor(x, z, boards ? Palette.SPRUCE_PLANKS
                            : (rng.nextInt(3) == 0 ? Palette.GRAVEL : Palette.COBBLED_DEEPSLATE));
                }
            }
        }
    }

    /**
     * Tries up to 600 random centres to place at most 12 chambers, carving each and its passage at
     * once. The passage and road floors are then levelled after all chambers exist.
     */
    private static List<Chamber> chambers(Plan plan, int[][] swings, List<Passage> passages,
                                          Random rng) {
        List<Chamber> out = new ArrayList<>();
        String[] special = { "lake", "geode", "mine pit", "miners' camp", "crystal grotto", "mine pit" };
        int lim = RADIUS - 14;
        for (int attempt = 0; attempt < 600 && out.size() < 12; attempt++) {
            int k = out.size();
            // The kind depends on how many chambers are already placed, so a rejected attempt
            // keeps the same kind and retries it with fresh numbers. The specials come first in
            // list order, with two mine pits, then plain chambers.
            String kind = k < special.length ? special[k] : "chamber";
            // Mine pits are always radius 11; the rest are 7 to 10.
            int r = kind.equals("mine pit") ? 11 : 7 + rng.nextInt(4);
            // Centres fall in -62..62 on each axis, leaving 14 blocks to the RADIUS edge.
            int cx = rng.nextInt(lim * 2 + 1) - lim;
            int cz = rng.nextInt(lim * 2 + 1) - lim;
            // The road can swing up to 8 from its axis and is 2 wider each side, so for r = 11 the
            // centre must be at least 25 from both axes.
            int clearOfTunnel = r + MAX_SWING + 6;
            // Rejects centres too near the cavern; for r = 11 the centre must be at least 53 from
            // the origin.
            if (Math.hypot(cx, cz) < CAVERN + r + 10) {
                continue;
            }
            if (Math.abs(cx) < clearOfTunnel || Math.abs(cz) < clearOfTunnel) {
                // Keep clear of the four roads.
                continue;
            }
            boolean crowded = false;
            for (Chamber other : out) {
                // Chambers need 5 blocks of rock between their edges; radii 8 and 10 need centres
                // at least 23 apart.
                if (Math.hypot(other.x() - cx, other.z() - cz) < other.r() + r + 5) {
                    crowded = true;
                    break;
                }
            }
            if (crowded) {
                continue;
            }
            Chamber c = new Chamber(cx, cz, r, kind);
            out.add(c);
            if (kind.equals("mine pit")) {
                // Mine pits get taller air (12 at the centre, 9 at the rim) so the 5-high ledge
                // keeps headroom; other chambers run from 8..11 down to 5.
                disc(plan, cx, cz, r, TUNNEL_HEIGHT + 7, TUNNEL_HEIGHT + 4);
                mezzanine(plan, c);
            } else {
                disc(plan, cx, cz, r, TUNNEL_HEIGHT + 3 + rng.nextInt(4), TUNNEL_HEIGHT);
            }
            if (kind.equals("geode")) {
                geodeShell(plan, c, rng);
            }
            // Passages use the road offsets recorded earlier, so tunnel must have run before this.
            passages.add(connect(plan, c, swings));
        }
        // Clear any raised ground along the passages.
        for (Passage p : passages) {
            for (int s = p.from(); s <= p.to(); s++) {
                for (int w = -(PASSAGE_HEIGHT - 1) / 2; w <= (PASSAGE_HEIGHT - 1) / 2; w++) {
                    plan.lower(p.alongX() ? s : p.at() + w, p.alongX() ? p.at() + w : s);
                }
            }
        }
        // Clear any raised ground along the tunnels.
        for (int i = 0; i < 4; i++) {
            int[] d = DIRS[i];
            // Starts past the cavern so that the terraces are left intact, and covers the same
            // five columns that tunnel carved.
            for (int t = CAVERN + 1; t <= RADIUS; t++) {
                int o = swings[i][t];
                for (int w = o - PASSAGE_HEIGHT / 2; w <= o + PASSAGE_HEIGHT / 2; w++) {
                    plan.lower(d[0] * t + (-d[1]) * w, d[1] * t + d[0] * w);
                }
            }
        }
        return out;
    }

    /** A raised ledge around the Mine Pit's rim, open on the axes, with a stair up on one side. */
    private static void mezzanine(Plan plan, Chamber c) {
        int r = c.r();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double d = Math.hypot(dx, dz);
                if (d < r - 3 || Math.abs(dx) <= 3 || Math.abs(dz) <= 3) {
                    continue;
                }
                plan.raise(c.x() + dx, c.z() + dz, TUNNEL_HEIGHT);
            }
        }
        // Stair on the +x side: steps of height 1..5 at dx 1..5 over dz 5..7. The block at dx 6..7
        // fills the gap up to the arc, since (6, 5) at 7.8 lies inside the ring's inner edge.
        for (int step = 1; step <= TUNNEL_HEIGHT; step++) {
            for (int dz = 5; dz <= 7; dz++) {
                plan.raise(c.x() + step, c.z() + dz, step);
            }
        }
        for (int dx = 6; dx <= 7; dx++) {
            for (int dz = 5; dz <= 7; dz++) {
                plan.raise(c.x() + dx, c.z() + dz, TUNNEL_HEIGHT);
            }
        }
    }

    /** A straight passage from a chamber to the road it sits beside. */
    private static Passage connect(Plan plan, Chamber c, int[][] swings) {
        // Joins the chamber to whichever axis it is nearer: if |x| < |z| the passage runs along x
        // to the north or south road, and ties go to the east or west road.
        if (Math.abs(c.x()) < Math.abs(c.z())) {
            int i = c.z() < 0 ? 0 : 1;
            // The road's x at that distance is lx * swing, with lx = -DIRS[i][1]. Example: chamber
            // at (30, -50) → north road; if swings[0][50] = 3, the passage covers x 3..30 on rows
            // -51..-49.
            int target = -DIRS[i][1] * swings[i][Math.abs(c.z())];
            int from = Math.min(c.x(), target);
            int to = Math.max(c.x(), target);
            for (int x = from; x <= to; x++) {
                for (int dz = -(PASSAGE_HEIGHT - 1) / 2; dz <= (PASSAGE_HEIGHT - 1) / 2; dz++) {
                    plan.carve(x, c.z() + dz, PASSAGE_HEIGHT);
                }
            }
            return new Passage(true, c.z(), from, to);
        } else {
            int i = c.x() > 0 ? 2 : 3;
            // East and west roads sit at z = lz * swing with lz = DIRS[i][0]. Chambers are at
            // least 25 off each axis, so |x| indexes within the recorded range.
            int target = DIRS[i][0] * swings[i][Math.abs(c.x())];
            int from = Math.min(c.z(), target);
            int to = Math.max(c.z(), target);
            for (int z = from; z <= to; z++) {
                for (int dx = -(PASSAGE_HEIGHT - 1) / 2; dx <= (PASSAGE_HEIGHT - 1) / 2; dx++) {
                    plan.carve(c.x() + dx, z, PASSAGE_HEIGHT);
                }
            }
            return new Passage(false, c.x(), from, to);
        }
    }

    /** Lines the geode's walls with amethyst inside calcite, and gives it an amethyst-and-calcite floor. */
    private static void geodeShell(Plan plan, Chamber c, Random rng) {
        // Out to r + 1 the wall override is amethyst, then calcite out to r + 3. writeRock uses
        // these overrides for raised fill, for the roof above open columns and for solid columns
        // next to air.
        int reach = c.r() + 3;
        for (int x = c.x() - reach; x <= c.x() + reach; x++) {
            for (int z = c.z() - reach; z <= c.z() + reach; z++) {
                double d = Math.hypot(x - c.x(), z - c.z());
                if (d > reach) {
                    continue;
                }
                plan.rock(x, z, d <= c.r() + 1 ? Palette.AMETHYST_BLOCK : Palette.CALCITE);
                if (d <= c.r()) {
                    plan.floor(x, z, rng.nextInt(3) == 0
                            ? Palette.AMETHYST_BLOCK : Palette.CALCITE);
                }
            }
        }
    }

    /**
     * Chooses per column among margin mounds, open columns, wall columns next to air and buried
     * columns. Rock, floor and cap choices draw from rng column by column in x-then-z order.
     */
    private static void writeRock(MapLayout m, Plan plan, Random rng) {
        int size = plan.size;
        boolean[][] nearAir = nearAir(plan, 2);
        for (int x = -size; x <= size; x++) {
            for (int z = -size; z <= size; z++) {
                int cheb = Math.max(Math.abs(x), Math.abs(z));
                // The ring at Chebyshev distance RADIUS + 1 falls through to the plan branches,
                // where it reads as uncarved.
                if (cheb > RADIUS + 1) {
                    // Margin: lumpy rock mounds, five to ten high.
                    int top = 5 + (int) Math.round(
                            2.5 + 2.5 * Math.sin(x * 0.19) * Math.cos(z * 0.23));
                    for (int y = 0; y < top; y++) {
                        m.set(x, y, z, rockAt(y, rng));
                    }
                    m.set(x, top, z, rng.nextInt(3) == 0
                            ? Palette.MOSS_BLOCK : Palette.GRASS_BLOCK);
                    continue;
                }
                int air = plan.air(x, z);
                Palette wall = plan.rock[x + size][z + size];
                if (air > 0) {
                    Palette f = plan.floor[x + size][z + size];
                    // The floor is y = 0 and open space runs from y = 1 to the air height; raised
                    // ground fills y = 1..ground inside that space, capped with a terraceTop
                    // block.
                    m.set(x, 0, z, f != null ? f : caveFloor(rng));
                    int ground = plan.ground(x, z);
                    for (int y = 1; y <= ground; y++) {
                        m.set(x, y, z, y == ground ? terraceTop(rng)
                                : (wall != null ? wall : rockAt(y, rng)));
                    }
                    // Roof from one above the top air block up to ROOF_TOP; at the cavern centre,
                    // with air 20, that is y 21..23.
                    for (int y = air + 1; y <= ROOF_TOP; y++) {
                        m.set(x, y, z, wall != null ? wall : rockAt(y, rng));
                    }
                } else if (nearAir[x + size][z + size]) {
                    // Solid rock from the floor to the roof next to open air.
                    for (int y = 0; y <= ROOF_TOP; y++) {
                        m.set(x, y, z, wall != null ? wall : rockAt(y, rng));
                    }
                } else {
                    // Far from any air: just a floor layer and the roof.
                    m.set(x, 1, z, rockAt(1, rng));
                    for (int y = 21; y <= ROOF_TOP; y++) {
                        m.set(x, y, z, rockAt(y, rng));
                    }
                }
            }
        }
    }

    /** Marks the columns within {@code reach} of a carved column. */
    private static boolean[][] nearAir(Plan plan, int reach) {
        int size = plan.size;
        int n = size * 2 + 1;
        boolean[][] out = new boolean[n][n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                if (plan.air[i][j] <= 0) {
                    continue;
                }
                for (int di = -reach; di <= reach; di++) {
                    for (int dj = -reach; dj <= reach; dj++) {
                        int a = i + di;
                        int b = j + dj;
                        if (a >= 0 && b >= 0 && a < n && b < n) {
                            out[a][b] = true;
                        }
                    }
                }
            }
        }
        return out;
    }

    /**
     * Always draws exactly one number. Bands: up to y 5, 80% deepslate; up to 13, 45% tuff, 25%
     * deepslate, 30% stone; above, 60% stone, 25% andesite, 15% tuff.
     */
    private static Palette rockAt(int y, Random rng) {
        int r = rng.nextInt(100);
        if (y <= 5) {
            return r < 80 ? Palette.DEEPSLATE : Palette.COBBLED_DEEPSLATE;
        } else if (y <= 13) {
            return r < 45 ? Palette.TUFF : (r < 70 ? Palette.DEEPSLATE : Palette.STONE);
        } else {
            return r < 60 ? Palette.STONE : (r < 85 ? Palette.ANDESITE : Palette.TUFF);
        }
    }

    /**
     * Odds: deepslate 35%, tuff 20%, cobbled deepslate 13%, moss 20%, gravel 7%, smooth basalt 5%.
     */
    private static Palette caveFloor(Random rng) {
        int r = rng.nextInt(100);
        return r < 35 ? Palette.DEEPSLATE
                : r < 55 ? Palette.TUFF
                : r < 68 ? Palette.COBBLED_DEEPSLATE
                : r < 88 ? Palette.MOSS_BLOCK
                : r < 95 ? Palette.GRAVEL : Palette.SMOOTH_BASALT;
    }

    private static Palette terraceTop(Random rng) {
        int r = rng.nextInt(100);
        return r < 60 ? Palette.MOSS_BLOCK : r < 80 ? Palette.ROOTED_DIRT : Palette.TUFF;
    }

    /** Fenced plank bridges across the cavern's east and west sides at terrace height, hung on chains. */
    private static void bridges(MapLayout m, Plan plan) {
        // q = 0 gives the east bridge at x 19..23 and q = 2 the west one at x -23..-19. Each spans
        // z -11..11, so the east bridge joins the north-east and south-east terraces (which start
        // at |z| = 12) and the west bridge joins the two western ones.
        for (int q : new int[] { 0, 2 }) {
            for (int b = -(BALCONY - 1); b <= BALCONY - 1; b++) {
                for (int a = 19; a <= 23; a++) {
                    int[] p = rot(q, a, b);
                    m.set(p[0], BALCONY - TERRACE, p[1], Palette.SPRUCE_PLANKS);
                }
                for (int a : new int[] { 19, 23 }) {
                    int[] p = rot(q, a, b);
                    m.set(p[0], BALCONY - TERRACE + 1, p[1], Palette.SPRUCE_FENCE);
                    // Chains hang at b = -10, -5, 0, 5 and 10, on both rails, from y = 8 up to the
                    // top air block under the roof.
                    if (Math.abs(b) % 5 == 0) {
                        for (int y = BALCONY - TERRACE + 2; y <= plan.air(p[0], p[1]); y++) {
                            m.set(p[0], y, p[1], Palette.CHAIN);
                        }
                    }
                }
            }
        }
    }

    /** Glow lichen, glowstone, hanging lanterns on chains and amethyst crystals for the cavern. */
    private static void dressCavern(MapLayout m, Plan plan, Random rng) {
        for (int x = -CAVERN; x <= CAVERN; x++) {
            for (int z = -CAVERN; z <= CAVERN; z++) {
                int air = plan.air(x, z);
                // Only columns in the disc with at least rim-height air, so road and chamber
                // columns outside the disc are skipped.
                if (air < CAVERN_EDGE_AIR || Math.hypot(x, z) > CAVERN) {
                    continue;
                }
                int roll = rng.nextInt(100);
                // 14% lichen on the top open block, 3% glowstone set into the roof, and 3% a tuff
                // or calcite block at the top air, only over flat floor with air ≥ 17.
                if (roll < 14) {
                    m.set(x, air, z, Palette.GLOW_LICHEN);
                } else if (roll < 17) {
                    m.set(x, air + 1, z, Palette.GLOWSTONE);
                } else if (roll < 20 && air >= CAVERN_EDGE_AIR + 2 && plan.ground(x, z) == 0) {
                    m.set(x, air, z, rng.nextBoolean() ? Palette.TUFF : Palette.CALCITE);
                }
            }
        }
        int lanterns = 0;
        for (int i = 0; i < 200 && lanterns < 12; i++) {
            int x = rng.nextInt(CAVERN * 2 + 1) - CAVERN;
            int z = rng.nextInt(CAVERN * 2 + 1) - CAVERN;
            int air = plan.air(x, z);
            double d = Math.hypot(x, z);
            // Skips the centre hall area, the rim, terraces and columns whose y = 6 is already set
            // by a bridge deck. With air 19, the chain covers y 16..19 and the lantern sits at 15.
            if (d < 6 || d > CAVERN - 3 || air < CAVERN_EDGE_AIR + 1
                    || plan.ground(x, z) != 0 || m.isSet(x, 6, z)) {
                continue;
            }
            for (int y = air - 3; y <= air; y++) {
                m.set(x, y, z, Palette.CHAIN);
            }
            m.set(x, air - 4, z, Palette.LANTERN_HANGING);
            lanterns++;
        }
        int crystals = 0;
        for (int i = 0; i < 300 && crystals < 16; i++) {
            int x = rng.nextInt(CAVERN * 2 + 1) - CAVERN;
            int z = rng.nextInt(CAVERN * 2 + 1) - CAVERN;
            double d = Math.hypot(x, z);
            // Keeps 3 blocks off both axes so the five-wide road lines through the cavern stay
            // clear. The y = 1 check skips earlier crystals; hall runs later and overwrites its
            // own columns.
            if (d < 8 || d > CAVERN - 3 || Math.abs(x) <= 3 || Math.abs(z) <= 3
                    || !clearFloor(plan, x, z) || m.isSet(x, 1, z)) {
                continue;
            }
            int up = 1 + rng.nextInt(2);
            for (int y = 1; y <= up; y++) {
                m.set(x, y, z, y == up && rng.nextBoolean()
                        ? Palette.CALCITE : Palette.AMETHYST_BLOCK);
            }
            crystals++;
        }
    }

    /**
     * True only if the 3 × 3 block around (x, z) is carved and unraised; probes beyond the grid
     * read as solid and fail.
     */
    private static boolean clearFloor(Plan plan, int x, int z) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (plan.ground(x + dx, z + dz) != 0 || plan.air(x + dx, z + dz) <= 0) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void dressTunnels(MapLayout m, int[][] swings, Random rng) {
        for (int i = 0; i < 4; i++) {
            int[] d = DIRS[i];
            int lx = -d[1];
            int lz = d[0];
            Palette rail = i < 2 ? Palette.RAIL_Z : Palette.RAIL_X;
            // Stops at RADIUS - 3 so the look at t + 1 stays inside swings. A step counts as
            // straight only if the offsets at t - 1, t and t + 1 are equal.
            for (int t = CAVERN + 1; t <= RADIUS - 3; t++) {
                int o = swings[i][t];
                boolean straight = swings[i][t - 1] == o && swings[i][t + 1] == o;
                int cx = d[0] * t + lx * o;
                int cz = d[1] * t + lz * o;
                if (straight) {
                    m.set(cx, 1, cz, rail);
                }
                // Every fourth straight step gets a frame: fence posts at y 1..3 on both edge
                // columns and a plank beam at y = 4 across all five columns. Every twelfth step
                // adds a lantern under the beam, one column off centre.
                if (straight && t % 4 == 0) {
                    for (int y = 1; y <= 3; y++) {
                        m.set(d[0] * t + lx * (o - PASSAGE_HEIGHT / 2), y,
                                d[1] * t + lz * (o - PASSAGE_HEIGHT / 2), Palette.OAK_FENCE);
                        m.set(d[0] * t + lx * (o + PASSAGE_HEIGHT / 2), y,
                                d[1] * t + lz * (o + PASSAGE_HEIGHT / 2), Palette.OAK_FENCE);
                    }
                    for (int w = o - PASSAGE_HEIGHT / 2; w <= o + PASSAGE_HEIGHT / 2; w++) {
                        m.set(d[0] * t + lx * w, TUNNEL_HEIGHT - 1,
                                d[1] * t + lz * w, Palette.OAK_PLANKS);
                    }
                    if (t % 12 == 0) {
                        m.set(d[0] * t + lx * (o - 1), TUNNEL_HEIGHT - 2,
                                d[1] * t + lz * (o - 1), Palette.LANTERN_HANGING);
                    }
                } else if (straight && t % 4 == 2 && rng.nextInt(100) < 30) {
                    int w = rng.nextBoolean() ? o - PASSAGE_HEIGHT / 2 : o + PASSAGE_HEIGHT / 2;
                    m.set(d[0] * t + lx * w, 1, d[1] * t + lz * w, Palette.BARREL);
                    if (rng.nextBoolean()) {
                        m.set(d[0] * t + lx * w, 2, d[1] * t + lz * w, Palette.BARREL);
                    }
                }
                // 6% per step for a glowstone block in the roof at y = 6, just above the 5-high
                // tunnel air.
                if (rng.nextInt(100) < 6) {
                    int w = o - PASSAGE_HEIGHT / 2 + rng.nextInt(PASSAGE_HEIGHT + 1);
                    m.set(d[0] * t + lx * w, TUNNEL_HEIGHT + 1, d[1] * t + lz * w, Palette.GLOWSTONE);
                }
            }
        }
    }

    /** Rail and plank frames along a chamber's passage. */
    private static void dressPassage(MapLayout m, Plan plan, Passage p) {
        for (int s = p.from(); s <= p.to(); s++) {
            int x = p.alongX() ? s : p.at();
            int z = p.alongX() ? p.at() : s;
            // Only columns carved to exactly passage height and unraised get rails, so rails stop
            // where a road (air 5) or chamber (air ≥ 5) has raised the roof. Example: a passage
            // from x 3 to 30 with the road centred at x 3 gets no rails on x 1..5.
            if (plan.air(x, z) != PASSAGE_HEIGHT || plan.ground(x, z) != 0) {
                continue;
            }
            m.set(x, 1, z, p.alongX() ? Palette.RAIL_X : Palette.RAIL_Z);
            // floorMod keeps the spacing even across negative s; s = -10 gets a frame. A beam at y
            // = 3 is laid only if all three columns across are still exactly 4 high.
            if (Math.floorMod(s, 5) == 0) {
                boolean frame = true;
                for (int w = -(PASSAGE_HEIGHT - 1) / 2; w <= (PASSAGE_HEIGHT - 1) / 2; w++) {
                    int bx = p.alongX() ? s : p.at() + w;
                    int bz = p.alongX() ? p.at() + w : s;
                    frame &= plan.air(bx, bz) == PASSAGE_HEIGHT;
                }
                if (frame) {
                    for (int w = -(PASSAGE_HEIGHT - 1) / 2; w <= (PASSAGE_HEIGHT - 1) / 2; w++) {
                        m.set(p.alongX() ? s : p.at() + w, PASSAGE_HEIGHT - 1,
                                p.alongX() ? p.at() + w : s, Palette.OAK_PLANKS);
                    }
                }
            }
        }
    }

    /**
     * Each kind gets its own set pieces. Then every chamber gets glowstone (12% in the geode, 4%
     * elsewhere) and 8% lichen, so the grotto rolls lichen twice, first at 30%.
     */
    private static void dress(MapLayout m, Plan plan, Chamber c, Random rng) {
        switch (c.kind()) {
            case "lake" -> lake(m, c);
            case "geode" -> {
                formations(m, plan, c, rng, 4, Palette.AMETHYST_BLOCK, Palette.CALCITE);
            }
            case "crystal grotto" -> {
                formations(m, plan, c, rng, 6, Palette.AMETHYST_BLOCK, Palette.CALCITE);
                lichen(m, plan, c, rng, 30);
            }
            case "mine pit" -> {
                formations(m, plan, c, rng, 1, Palette.TUFF, Palette.DEEPSLATE);
                pitProps(m, plan, c, rng);
            }
            case "miners' camp" -> {
                // The camp goes in before formations, whose y = 1 check then keeps stalagmites off
                // the camp's blocks.
                camp(m, c);
                formations(m, plan, c, rng, 1, Palette.TUFF, Palette.DEEPSLATE);
            }
            default -> formations(m, plan, c, rng, 3, Palette.TUFF, Palette.CALCITE);
        }
        glow(m, plan, c, rng, c.kind().equals("geode") ? 12 : 4);
        lichen(m, plan, c, rng, 8);
    }

    /** A pool of water on a deepslate bed, ringed with cobbled deepslate. */
    private static void lake(MapLayout m, Chamber c) {
        // Pool radius is r - 3 but at least 3; r = 9 gives a 6-radius pool ringed out to 7.
        int pool = Math.max(3, c.r() - 3);
        for (int x = c.x() - pool - 1; x <= c.x() + pool + 1; x++) {
            for (int z = c.z() - pool - 1; z <= c.z() + pool + 1; z++) {
                double d = Math.hypot(x - c.x(), z - c.z());
                if (d <= pool) {
                    m.set(x, 0, z, Palette.DEEPSLATE);
                    m.set(x, 1, z, Palette.WATER);
                } else if (d <= pool + 1) {
                    m.set(x, 1, z, Palette.COBBLED_DEEPSLATE);
                }
            }
        }
    }

    /** Floor formations one or two high from the two given blocks, with one on the ceiling where it is high enough. */
    private static void formations(MapLayout m, Plan plan, Chamber c, Random rng,
                                   int extra, Palette a, Palette b) {
        // Target count is r / 2 + extra, with eight tries per target; a geode of r = 8 aims for 8.
        int count = c.r() / 2 + extra;
        List<int[]> placed = new ArrayList<>();
        for (int i = 0; i < count * 8 && placed.size() < count; i++) {
            int x = c.x() + rng.nextInt(c.r() * 2 + 1) - c.r();
            int z = c.z() + rng.nextInt(c.r() * 2 + 1) - c.r();
            double d = Math.hypot(x - c.x(), z - c.z());
            int air = plan.air(x, z);
            // Placed between 3 and r - 2 from the centre, where air is at least 6 and the floor is
            // unraised, which keeps them off the pit ledge. Each is at least 3 apart on some axis
            // from earlier ones.
            if (d > c.r() - 2 || d < 3 || air < TERRACE
                    || plan.ground(x, z) != 0 || m.isSet(x, 1, z) || near(placed, x, z, 3)) {
                continue;
            }
            placed.add(new int[] { x, z });
            int up = 1 + rng.nextInt(2);
            for (int y = 1; y <= up; y++) {
                m.set(x, y, z, rng.nextBoolean() ? a : b);
            }
            if (air >= 8) {
                // Stalactites answer the stalagmites where the ceiling is high enough.
                m.set(x, air, z, rng.nextBoolean() ? a : b);
            }
        }
    }

    /** Barrels and a lantern out on the pit's raised ledge, away from its stair. */
    private static void pitProps(MapLayout m, Plan plan, Chamber c, Random rng) {
        int placed = 0;
        for (int i = 0; i < 80 && placed < 5; i++) {
            int x = c.x() + rng.nextInt(c.r() * 2 + 1) - c.r();
            int z = c.z() + rng.nextInt(c.r() * 2 + 1) - c.r();
            // Only on ledge tops, with ground exactly 5, outside the box dx 1..8, dz 4..8 that
            // holds the stair and its landing. Props sit at y = 6 in the order barrel, barrel,
            // lantern, barrel, barrel.
            if (plan.ground(x, z) != TUNNEL_HEIGHT || (x - c.x() >= 1 && x - c.x() <= 8
                    && z - c.z() >= 4 && z - c.z() <= 8)) {
                continue;
            }
            m.set(x, TUNNEL_HEIGHT + 1, z, placed % 3 == 2 ? Palette.LANTERN : Palette.BARREL);
            placed++;
        }
    }

    /** The miners' camp: a campfire with log seats, barrels, a crafting table and a lantern. */
    private static void camp(MapLayout m, Chamber c) {
        // Fixed offsets of at most 3 around the centre; camp chambers have r ≥ 7, so all of them
        // fall inside.
        int x = c.x();
        int z = c.z();
        m.set(x, 1, z, Palette.CAMPFIRE);
        m.set(x + 2, 1, z, Palette.SPRUCE_LOG_Z);
        m.set(x - 2, 1, z, Palette.SPRUCE_LOG_Z);
        m.set(x, 1, z + 3, Palette.BARREL);
        m.set(x + 1, 1, z + 3, Palette.BARREL);
        m.set(x - 3, 1, z - 2, Palette.CRAFTING_TABLE);
        m.set(x - 3, 2, z - 2, Palette.LANTERN);
        m.set(x + 3, 1, z + 2, Palette.WHITE_WOOL);
    }

    /** {@code percent} chance per air column of a glowstone block in the roof. */
    private static void glow(MapLayout m, Plan plan, Chamber c, Random rng, int percent) {
        // Scans the square around the chamber but uses only columns inside its radius with at
        // least tunnel-height air, placing glowstone in the roof block at air + 1.
        for (int x = c.x() - c.r(); x <= c.x() + c.r(); x++) {
            for (int z = c.z() - c.r(); z <= c.z() + c.r(); z++) {
                int air = plan.air(x, z);
                if (air < TUNNEL_HEIGHT || Math.hypot(x - c.x(), z - c.z()) > c.r()) {
                    continue;
                }
                if (rng.nextInt(100) < percent) {
                    m.set(x, air + 1, z, Palette.GLOWSTONE);
                }
            }
        }
    }

    /** {@code percent} chance per column of glow lichen at the top of the air. */
    private static void lichen(MapLayout m, Plan plan, Chamber c, Random rng, int percent) {
        for (int x = c.x() - c.r(); x <= c.x() + c.r(); x++) {
            for (int z = c.z() - c.r(); z <= c.z() + c.r(); z++) {
                int air = plan.air(x, z);
                // Skips columns whose top air block is already set, such as a stalactite from
                // formations.
                if (air < TERRACE || Math.hypot(x - c.x(), z - c.z()) > c.r()
                        || m.isSet(x, air, z)) {
                    continue;
                }
                if (rng.nextInt(100) < percent) {
                    m.set(x, air, z, Palette.GLOW_LICHEN);
                }
            }
        }
    }

    /** A crystal pillar at the centre, four lantern posts, and the survivor spawn ring. */
    private static void hall(MapLayout m, Plan plan) {
        // Pillar y 1..5 alternates calcite on odd y and amethyst on even y, capped with glowstone
        // at y = 6.
        for (int y = 1; y <= TERRACE - 1; y++) {
            m.set(0, y, 0, y % 2 == 0 ? Palette.AMETHYST_BLOCK : Palette.CALCITE);
        }
        m.set(0, TERRACE, 0, Palette.GLOWSTONE);
        // Four lantern posts.
        for (int[] c : new int[][] { { 7, 7 }, { -7, 7 }, { 7, -7 }, { -7, -7 } }) {
            m.set(c[0], 1, c[1], Palette.COBBLESTONE_WALL);
            m.set(c[0], 2, c[1], Palette.COBBLESTONE_WALL);
            m.set(c[0], 3, c[1], Palette.LANTERN);
        }
        // Twelve points at exactly distance 5 from the pillar; (4, 3) gives hypot 5, as do the
        // axis points.
        int[][] ring = { { 4, 3 }, { 3, 4 }, { -3, 4 }, { -4, 3 }, { -4, -3 }, { -3, -4 },
                { 3, -4 }, { 4, -3 }, { 5, 0 }, { -5, 0 }, { 0, 5 }, { 0, -5 } };
        for (int[] r : ring) {
            m.survivorSpawns.add(r);
        }
    }

    /** The killer spawns in the open chamber farthest from the centre, skipping the lake and the camp; failing that, on the north road. */
    private static void killerSpawn(MapLayout m, List<Chamber> chambers, int[][] swings) {
        Chamber best = null;
        for (Chamber c : chambers) {
            if (c.kind().equals("lake") || c.kind().equals("miners' camp")
                    || !MapKit.openGround(m, c.x(), c.z())) {
                continue;
            }
            // Picks the greatest straight-line distance from the origin; on equal distances the
            // chamber met first in the list is kept.
            if (best == null || Math.hypot(c.x(), c.z()) > Math.hypot(best.x(), best.z())) {
                best = c;
            }
        }
        if (best != null) {
            m.killerSpawn = new int[] { best.x(), best.z() };
            return;
        }
        // Fallback is the north road's centre line at t = 66: for north the sideways vector is (1,
        // 0), so x equals the recorded offset and z = -66.
        int t = RADIUS - 10;
        m.killerSpawn = new int[] { swings[0][t], -t };
    }

    /**
     * True if a placed point is within gap - 1 on both axes; with gap 3, points two apart on both
     * axes clash but points three apart on one axis do not.
     */
    private static boolean near(List<int[]> placed, int x, int z, int gap) {
        for (int[] p : placed) {
            if (Math.abs(p[0] - x) < gap && Math.abs(p[1] - z) < gap) {
                return true;
            }
        }
        return false;
    }
}
