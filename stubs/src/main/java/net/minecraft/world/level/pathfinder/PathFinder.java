// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;

/** A* over standable cells: 8 directions, step up by the step height (or a jump), fall up to 3 blocks. */
public class PathFinder {
    private final NodeEvaluator evaluator;
    private final int maxVisited;

    public PathFinder(NodeEvaluator evaluator, int maxVisitedNodes) { this.evaluator = evaluator; this.maxVisited = maxVisitedNodes; }

    public Path find(Mob mob, BlockPos target, float range, int accuracy) {
        // Passes no region, unlike Minecraft, which hands the evaluator the region it reads blocks
        // from.
        evaluator.m_6028_(null, mob);
        // Only the walking evaluator is searched here, and any other evaluator gives null, whereas
        // Minecraft's search works through any evaluator's own neighbour list.
        if (!(evaluator instanceof WalkNodeEvaluator w)) return null;
        BlockPos s = mob.m_20183_();
        Node start = null;
        for (int dy : new int[] {0, 1, -1}) {
            double f = w.feet(s.m_123341_(), s.m_123342_() + dy, s.m_123343_());
            if (!Double.isNaN(f)) { start = new Node(s.m_123341_(), s.m_123342_() + dy, s.m_123343_(), f); break; }
        }
        if (start == null) start = new Node(s.m_123341_(), s.m_123342_(), s.m_123343_(), mob.m_20186_());
        double climb = Math.max(mob.m_274421_(), 1.25);
        Map<Long, Node> seen = new HashMap<>();
        PriorityQueue<Node> open = new PriorityQueue<>((a, b) -> Double.compare(a.f, b.f));
        start.f = h(start, target);
        seen.put(start.key(), start);
        open.add(start);
        Node best = start;
        int visited = 0;
        while (!open.isEmpty() && visited++ < maxVisited) {
            Node n = open.poll();
            if (h(n, target) < h(best, target)) best = n;
            if (h(n, target) <= Math.max(accuracy, 0.5)) { best = n; break; }
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                if (dx != 0 && dz != 0 && (Double.isNaN(standAt(w, n.f_77271_ + dx, n.f_77272_, n.f_77273_, n, climb))
                        || Double.isNaN(standAt(w, n.f_77271_, n.f_77272_, n.f_77273_ + dz, n, climb)))) continue;
                int nx = n.f_77271_ + dx, nz = n.f_77273_ + dz;
                for (int dy : new int[] {0, 1, -1, -2, -3}) {
                    int ny = n.f_77272_ + dy;
                    if (dy < 0 && !w.open(nx, ny + 1, nz)) break;
                    double f = standAt(w, nx, ny, nz, n, climb);
                    if (Double.isNaN(f)) continue;
                    double dist = Math.sqrt(Math.pow(nx - start.f_77271_, 2) + Math.pow(nz - start.f_77273_, 2));
                    if (dist > range) break;
                    double g = n.g + (dx != 0 && dz != 0 ? 1.414 : 1) + (f > n.feet ? 0.5 : 0);
                    Node m = seen.get(new Node(nx, ny, nz, f).key());
                    if (m == null) { m = new Node(nx, ny, nz, f); seen.put(m.key(), m); }
                    else if (m.g <= g) break;
                    m.g = g; m.prev = n; m.f = g + h(m, target);
                    open.remove(m); open.add(m);
                    break;
                }
            }
        }
        List<Node> nodes = new ArrayList<>();
        for (Node n = best; n != null; n = n.prev) nodes.add(n);
        Collections.reverse(nodes);
        return new Path(nodes, target, h(best, target) <= Math.max(accuracy, 0.5));
    }

    private static double standAt(WalkNodeEvaluator w, int x, int y, int z, Node from, double climb) {
        double f = w.feet(x, y, z);
        return !Double.isNaN(f) && f - from.feet <= climb ? f : Double.NaN;
    }

    private static double h(Node n, BlockPos t) {
        double dx = n.f_77271_ - t.m_123341_(), dy = n.f_77272_ - t.m_123342_(), dz = n.f_77273_ - t.m_123343_();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
