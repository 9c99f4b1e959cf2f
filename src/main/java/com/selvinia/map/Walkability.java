package com.selvinia.map;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Pure agent reach on the collider grid: can someone standing here get there?
 *
 * <p>Every step is gated by clearance above both nodes, step height and drop height,
 * and every node is a place an agent could stand.</p>
 */
public final class Walkability {

    /** Highest climb allowed between neighbouring nodes. */
    public static final double STEP = 1.0D;

    /** Deepest drop allowed between neighbouring nodes. */
    public static final double MAX_DROP = 4.0D;

    /** Standing clearance needed above a surface. */
    public static final double BODY = 1.8D;

    /**
     * Tolerance for float rounding, so a climb of exactly STEP or a surface at exactly body height
     * still passes.
     */
    private static final double EPS = 1.0e-4;

    private final ColliderGrid grid;
    private final int minX;
    private final int maxX;
    private final int minY;
    private final int maxY;
    private final int minZ;
    private final int maxZ;

    /** Cached surface per node, NaN if it cannot be stood on. */
    private final Map<Long, Double> surfaces = new HashMap<>();

    public Walkability(ColliderGrid grid, int minX, int maxX, int minY, int maxY, int minZ, int maxZ) {
        this.grid = grid;
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.minZ = minZ;
        this.maxZ = maxZ;
    }

    /** Tile level to stand on, or NaN: solid here, then body height of clear in every tile above. */
    public double surface(int x, int y, int z) {
        // NaN results are cached too, so a node found not standable is never scanned again.
        final long k = MapLayout.key(x, y, z);
        final Double cached = this.surfaces.get(k);
        if (cached != null) {
            return cached;
        }
        double result = Double.NaN;
        final double t = this.grid.top(x, y, z);
        // NaN means no collider in this tile, and a top of zero or less counts as nothing to stand
        // on.
        if (!Double.isNaN(t) && t > 0.0D) {
            // Example: y = 3 and t = 0.5 give a surface at 3.5, which then needs clear tiles up to
            // 5.3.
            final double s = y + t;
            if (clearAbove(x, z, y, s + BODY)) {
                result = s;
            }
        }
        this.surfaces.put(k, result);
        return result;
    }

    private boolean clearAbove(int x, int z, int y, double upTo) {
        // Checks every tile the body reaches into. Example: y = 3, upTo = 5.3 checks tiles 4 and
        // 5; upTo = 5.0 checks only tile 4.
        for (int yy = y + 1; yy < upTo - EPS; yy++) {
            if (!Double.isNaN(this.grid.top(x, yy, z))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Everything an agent starting at this node can stand on.
     * @param reverse measure climbs and drops in the opposite direction, so the result is
     *        the set of nodes from which the start can be reached.
     */
    public Set<Long> reach(int sx, int sy, int sz, boolean reverse) {
        final Set<Long> seen = new HashSet<>();
        // A start that cannot be stood on gives an empty set, not a set holding the start.
        if (Double.isNaN(surface(sx, sy, sz))) {
            return seen;
        }
        final ArrayDeque<Long> queue = new ArrayDeque<>();
        final long start = MapLayout.key(sx, sy, sz);
        seen.add(start);
        queue.add(start);
        final int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        while (!queue.isEmpty()) {
            final long k = queue.poll();
            final int cx = MapLayout.keyX(k);
            final int cy = MapLayout.keyY(k);
            final int cz = MapLayout.keyZ(k);
            final double s = surface(cx, cy, cz);
            for (int[] d : dirs) {
                final int nx = cx + d[0];
                final int nz = cz + d[1];
                if (nx < this.minX || nx > this.maxX || nz < this.minZ || nz > this.maxZ) {
                    continue;
                }
                // This window must cover every level that a STEP climb or a MAX_DROP fall can land
                // on. Widen it if those constants grow.
                for (int ny = cy - 5; ny <= cy + 2; ny++) {
                    if (ny < this.minY || ny > this.maxY) {
                        continue;
                    }
                    final long nk = MapLayout.key(nx, ny, nz);
                    // Nodes are never queued twice, so each node is expanded once.
                    if (seen.contains(nk)) {
                        continue;
                    }
                    final double s2 = surface(nx, ny, nz);
                    if (Double.isNaN(s2)) {
                        continue;
                    }
                    // Reverse flips the sign, so the check measures the move from neighbour to
                    // current. The result is then the set of nodes that can reach the start.
                    final double up = reverse ? s - s2 : s2 - s;
                    if (up > STEP + EPS) {
                        continue;
                    }
                    if (-up > MAX_DROP + EPS) {
                        continue;
                    }
                    // Both columns need body clearance above the higher of the two surfaces.
                    final double hi = Math.max(s, s2) + BODY;
                    // The current column is checked at the shared height as well, so an agent
                    // can't step up under a low ceiling.
                    if (!clearAbove(cx, cz, cy, hi) || !clearAbove(nx, nz, ny, hi)) {
                        continue;
                    }
                    seen.add(nk);
                    queue.add(nk);
                }
            }
        }
        return seen;
    }

    /** Whether any node stands in an exit zone column at level 1 or below. */
    public static boolean anyInZone(Set<Long> nodes, ExitGate gate) {
        for (long k : nodes) {
            // Only nodes at level 1 or below count, even in a zone column.
            if (gate.zoneColumn(MapLayout.keyX(k), MapLayout.keyZ(k)) && MapLayout.keyY(k) <= 1) {
                return true;
            }
        }
        return false;
    }

    /** Farthest Chebyshev distance from the origin among the nodes. */
    public static int maxChebyshev(Set<Long> nodes) {
        int best = 0;
        for (long k : nodes) {
            // Example: nodes at (3, -7) and (5, 2) give 7. An empty set gives 0.
            best = Math.max(best, Math.max(Math.abs(MapLayout.keyX(k)), Math.abs(MapLayout.keyZ(k))));
        }
        return best;
    }

    /** Nodes reachable forward but not in reverse: geometry that traps you going out. */
    public static Set<Long> traps(Set<Long> forward, Set<Long> backward) {
        // Works on a copy, so the forward set passed in is left unchanged.
        final Set<Long> t = new HashSet<>(forward);
        t.removeAll(backward);
        return t;
    }
}
