package com.selvinia.entity;

import com.selvinia.game.Arena;
import com.selvinia.game.GameManager;
import com.selvinia.map.ExitGate;
import com.selvinia.map.MapLayout;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Low-level bot body math: turning, aiming, and picking where to go. */
public final class BotMoves {
    /** Maximum head turn per tick, in degrees. */
    public static final float TURN_PER_TICK = 50f;
    /** Close enough to the wanted heading to count as "on target", in degrees. */
    private static final float ON_TARGET = 6f;

    private BotMoves() {}

    /**
     * Rotates the bot towards a heading at a capped speed so aiming looks deliberate rather than
     * snapping. Body and head follow the new yaw.
     *
     * @return true if it is now (roughly) on target.
     */
    public static boolean turnTowards(Mob bot, float wantYaw, float wantPitch) {
        // dYaw and dPitch are measured before this tick's turn, so the on-target result reflects
        // the error the bot started the tick with, not what remains after turning.
        float dYaw = Mth.m_14177_(wantYaw - bot.m_146908_());
        float dPitch = Mth.m_14177_(wantPitch - bot.m_146909_());
        float yaw = bot.m_146908_() + Mth.m_14036_(dYaw, -TURN_PER_TICK, TURN_PER_TICK);
        bot.m_146922_(yaw);
        bot.m_5616_(yaw);
        bot.f_20883_ = yaw;
        bot.m_146926_(bot.m_146909_() + Mth.m_14036_(dPitch, -TURN_PER_TICK, TURN_PER_TICK));
        return Math.abs(dYaw) <= ON_TARGET && Math.abs(dPitch) <= ON_TARGET;
    }

    /** Turns to face another entity horizontally (level pitch) at a capped rate. Returns true once on target. */
    public static boolean face(Mob bot, Entity target) {
        return turnTowards(bot, GameManager.yawToward(bot.m_20182_(), target.m_20182_()), 0f);
    }

    /**
     * Lead-aims at a moving target: predicts where it will be from its horizontal speed, compensates
     * for gravity drop over the flight time, and turns towards that point at a capped rate, with a
     * random error of up to the given degrees. Returns true once roughly on target.
     */
    public static boolean aim(Mob bot, LivingEntity target, Vec3 velPerTick, float projSpeed,
            double gravity, double degreeError) {
        double ddx = target.m_20185_() - bot.m_20185_();
        double ddz = target.m_20189_() - bot.m_20189_();
        // First guess at flight time, from the horizontal distance to where the target is now.
        // projSpeed must be above zero or every time here becomes infinite.
        double travel = Math.sqrt(ddx * ddx + ddz * ddz) / projSpeed;
        // Leads the target by its horizontal speed over that time. Vertical speed is ignored.
        double tx = target.m_20185_() + velPerTick.f_82479_ * travel;
        double tz = target.m_20189_() + velPerTick.f_82481_ * travel;
        double ty = target.m_20186_() + target.m_20206_() * 0.5;
        double dx = tx - bot.m_20185_();
        double dz = tz - bot.m_20189_();
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // Flight time is measured again to the led point, because the lead changed the distance.
        double flight = horiz / projSpeed;
        // Aims above the mid-height point by the drop over the flight. Example: horiz 20,
        // projSpeed 2 gives flight 10 ticks; with gravity 0.05 that adds 0.5 * 0.05 * 100 = 2.5
        // blocks.
        double dy = ty - bot.m_20188_() + 0.5 * gravity * flight * flight;
        RandomSource r = bot.m_217043_();
        // atan2(-dx, dz) puts yaw 0 along +z. The random error is uniform in plus or minus
        // degreeError.
        float yaw = (float) (Math.toDegrees(Math.atan2(-dx, dz)) + (r.m_188500_() * 2 - 1) * degreeError);
        // Negated, so a target above the eye gives a negative pitch. Pitch error is 60% of yaw
        // error.
        float pitch = (float) (-Math.toDegrees(Math.atan2(dy, horiz)) + (r.m_188500_() * 2 - 1) * degreeError * 0.6);
        return turnTowards(bot, yaw, pitch);
    }

    /**
     * The next hop on a floating-level island route from the mob to a target, or null when not
     * applicable (grounded levels, target close by, no route) — callers then just walk. Returns the
     * position of the next island node toward the target.
     */
    @Nullable
    public static BlockPos hop(Mob mob, BlockPos target) {
        GameManager gm = GameManager.current();
        MapLayout lay = gm != null ? gm.layout() : null;
        if (lay == null || !lay.floating || lay.nodes.isEmpty() || lay.links.isEmpty()) {
            return null;
        }
        BlockPos o = gm.mapOrigin();
        double fx = mob.m_20185_() - o.m_123341_(), fz = mob.m_20189_() - o.m_123343_();
        double tx = target.m_123341_() - o.m_123341_(), tz = target.m_123343_() - o.m_123343_();
        // Already close enough to walk the rest — no hop needed.
        if (Math.hypot(tx - fx, tz - fz) < 24) {
            return null;
        }
        int from = nodeAt(lay, fx, fz);
        int to = nodeAt(lay, tx, tz);
        if (from < 0 || to < 0 || from == to) {
            return null;
        }
        int n = lay.nodes.size();
        int[] prev = new int[n];
        Arrays.fill(prev, -1);
        // prev[from] = from marks the start as visited, so -1 can mean "not reached" for every
        // node.
        prev[from] = from;
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(from);
        // Breadth-first over undirected links, stopping once the target is reached, so the route
        // has the fewest hops. Each dequeue scans every link.
        while (!queue.isEmpty() && prev[to] < 0) {
            int cur = queue.poll();
            for (int[] li : lay.links) {
                int next = li[0] == cur ? li[1] : li[1] == cur ? li[0] : -1;
                if (next >= 0 && prev[next] < 0) {
                    prev[next] = cur;
                    queue.add(next);
                }
            }
        }
        if (prev[to] < 0) {
            return null;
        }
        int hop = to;
        // Walks back from the target until the predecessor is the start, leaving the first node
        // after the start.
        while (prev[hop] != from) {
            hop = prev[hop];
        }
        int[] nd = lay.nodes.get(hop);
        // Node arrays hold offsets from the map origin as x, y, z. nodeAt also reads index 3 as a
        // radius.
        return new BlockPos(o.m_123341_() + nd[0], o.m_123342_() + nd[1], o.m_123343_() + nd[2]);
    }

    private static int nodeAt(MapLayout lay, double ox, double oz) {
        int best = -1;
        double bestD = Double.MAX_VALUE;
        for (int i = 0; i < lay.nodes.size(); i++) {
            int[] nd = lay.nodes.get(i);
            // Distance to the node centre minus its radius, so a point inside a larger island goes
            // negative and wins over a nearer small one. Returns -1 only when there are no nodes.
            double dd = Math.hypot(ox - nd[0], oz - nd[2]) - nd[3];
            if (dd < bestD) {
                bestD = dd;
                best = i;
            }
        }
        return best;
    }

    /** BFS hop counts over the island graph from a node the subject is on (huge when unreachable). */
    private static int[] islandHops(MapLayout lay, Entity subject) {
        int n = lay.nodes.size();
        int[] hops = new int[n];
        // 1000 stands for unreachable. It is also returned untouched when there is no start node.
        Arrays.fill(hops, 1000);
        GameManager gm = GameManager.current();
        BlockPos o = gm != null ? gm.mapOrigin() : BlockPos.f_121853_;
        int start = nodeAt(lay, subject.m_20185_() - o.m_123341_(), subject.m_20189_() - o.m_123343_());
        if (start < 0) {
            return hops;
        }
        hops[start] = 0;
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(start);
        while (!queue.isEmpty()) {
            int cur = queue.poll();
            for (int[] li : lay.links) {
                int next = li[0] == cur ? li[1] : li[1] == cur ? li[0] : -1;
                // All links cost one, so this check works as a visited test and each node is
                // settled at its first, shortest hop count.
                if (next >= 0 && hops[next] > hops[cur] + 1) {
                    hops[next] = hops[cur] + 1;
                    queue.add(next);
                }
            }
        }
        return hops;
    }

    private static Vec3 nodeFeet(GameManager gm, int[] nd) {
        BlockPos o = gm.mapOrigin();
        return new Vec3(o.m_123341_() + nd[0] + 0.5, o.m_123342_() + nd[1], o.m_123343_() + nd[2] + 0.5);
    }

    private static boolean islands(GameManager gm) {
        MapLayout lay = gm.layout();
        return lay != null && lay.floating && !lay.nodes.isEmpty();
    }

    /** First of the leading candidates the bot can actually path to. */
    @Nullable
    private static Vec3 firstReachable(Mob bot, List<Vec3> candidates, int tries) {
        int n = 0;
        for (Vec3 c : candidates) {
            // tries counts candidates checked, including ones that fail. It bounds the pathfinding
            // calls per request.
            if (n++ >= tries) {
                break;
            }
            Path p = bot.m_21573_().m_26524_(c.f_82479_, c.f_82480_, c.f_82481_, 1);
            if (p != null && p.m_77403_()) {
                return c;
            }
        }
        return null;
    }

    private static boolean inside(GameManager game, double ox, double oz, int inset) {
        MapLayout lay = game.layout();
        if (lay == null) {
            return false;
        }
        BlockPos o = game.mapOrigin();
        int r = lay.radius - inset;
        // Square bounds, not a circle. The inset keeps points that many blocks in from the edge.
        return Math.abs(ox - o.m_123341_()) <= r && Math.abs(oz - o.m_123343_()) <= r;
    }

    /** Whether a world point is out of the threat's line of sight (behind cover). */
    private static boolean hidden(Mob bot, Vec3 threat, Vec3 spot) {
        Vec3 eye = threat.m_82520_(0, 1.6, 0);
        Vec3 head = spot.m_82520_(0, 1.0, 0);
        return bot.m_9236_().m_45547_(new ClipContext(eye, head, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, bot)).m_6662_() != HitResult.Type.MISS;
    }

    /**
     * A point to flee to: random spots around the bot, scored by distance from the threat plus a
     * bias for heading away from it; smart mode also rewards hard cover and tries the best-scored
     * spots first.
     */
    @Nullable
    public static Vec3 fleePoint(GameManager game, Mob bot, Vec3 threat,
            double minR, double maxR, boolean hideSeekSmart) {
        RandomSource r = bot.m_217043_();
        // Floating levels: retreat to another island node away from the threat, scored by distance
        // from the threat minus part of the travel distance, plus noise. Only when the threat is
        // not right next to the bot.
        if (islands(game) && threat.m_82554_(bot.m_20182_()) > 6.0) {
            Vec3 best = null;
            double bestScore = -Double.MAX_VALUE;
            for (int[] nd : game.layout().nodes) {
                Vec3 p = nodeFeet(game, nd);
                double botD = Math.hypot(p.f_82479_ - bot.m_20185_(), p.f_82481_ - bot.m_20189_());
                // Only nodes 6 to 75 blocks away (horizontal) from the bot count.
                if (botD < 6 || botD > 75) {
                    continue; // too close to be "go there", or too far away
                }
                // Example: a node 40 from the threat and 20 from the bot scores 40 - 7 = 33, plus
                // up to 6 of noise.
                double score = Math.hypot(p.f_82479_ - threat.f_82479_, p.f_82481_ - threat.f_82481_)
                        - botD * 0.35 + r.m_188500_() * 6;
                if (score > bestScore) {
                    bestScore = score;
                    best = p;
                }
            }
            if (best != null) {
                return best;
            }
        }
        double dx = bot.m_20185_() - threat.f_82479_, dz = bot.m_20189_() - threat.f_82481_;
        double len = Math.sqrt(dx * dx + dz * dz);
        // If bot and threat coincide there is no away direction, so +x is used.
        if (len < 1e-3) {
            dx = 1;
            dz = 0;
        } else {
            dx /= len;
            dz /= len;
        }
        // Every candidate sits at one block above the origin height.
        int feetY = game.mapOrigin().m_123342_() + 1;
        List<double[]> cands = new ArrayList<>(); // { score, x, z }
        for (int i = 0; i < 16; i++) {
            double a = r.m_188500_() * Math.PI * 2;
            double d = minR + r.m_188500_() * (maxR - minR);
            double x = bot.m_20185_() + Math.cos(a) * d;
            double z = bot.m_20189_() + Math.sin(a) * d;
            if (!inside(game, x, z, 2)) {
                continue;
            }
            // Cosine between the sample direction and the away direction, from -1 to 1, so worth
            // plus or minus 10.
            double away = (Math.cos(a) * dx) + (Math.sin(a) * dz);
            double score = Math.hypot(x - threat.f_82479_, z - threat.f_82481_) + away * 10;
            if (hideSeekSmart && hidden(bot, threat, new Vec3(x, feetY, z))) {
                score += 14; // strongly prefer a point with hard cover between it and the threat
            }
            cands.add(new double[] {score, x, z});
        }
        if (hideSeekSmart) {
            cands.sort((p, q) -> Double.compare(q[0], p[0])); // try the best-scored ones first
        }
        // Without smart mode the list stays in random order and only the first two are
        // path-checked. Smart mode checks the top five.
        return firstReachable(bot, cands.stream()
                .map(c -> new Vec3(c[1], feetY, c[2])).toList(), hideSeekSmart ? 5 : 2);
    }

    /**
     * A random pathable point near the bot for idle roaming. On floating levels the bot first tries
     * a random island node at a moderate distance.
     */
    @Nullable
    public static Vec3 wanderPoint(GameManager game, Mob bot, double range) {
        RandomSource r = bot.m_217043_();
        if (islands(game)) {
            List<int[]> nodes = game.layout().nodes;
            // The leg cap is at least 70, even for a small range.
            double maxLeg = Math.max(range, 70.0);
            for (int i = 0; i < 12; i++) {
                Vec3 p = nodeFeet(game, nodes.get(r.m_188503_(nodes.size())));
                double d = Math.hypot(p.f_82479_ - bot.m_20185_(), p.f_82481_ - bot.m_20189_());
                // Node picks are taken as they are, with no path check, unless 12 random picks all
                // fall outside 8 to maxLeg.
                if (d > 8 && d < maxLeg) {
                    return p;
                }
            }
        }
        List<Vec3> cands = new ArrayList<>();
        int feetY = game.mapOrigin().m_123342_() + 1;
        for (int i = 0; i < 8; i++) {
            // Samples a square of half-size range around the bot, not a circle.
            double x = bot.m_20185_() + (r.m_188500_() * 2 - 1) * range;
            double z = bot.m_20189_() + (r.m_188500_() * 2 - 1) * range;
            if (inside(game, x, z, 3)) {
                cands.add(new Vec3(x, feetY, z));
            }
        }
        return firstReachable(bot, cands, 3);
    }

    /**
     * A patrol point: usually a loiter spot near the nearest open exit when guarding exits,
     * otherwise a roam. Null-safe for no live exit.
     */
    @Nullable
    public static Vec3 patrolPoint(GameManager game, Mob bot, boolean guardExits) {
        Vec3 exit = guardExits ? nearestOpenExit(game, bot) : null;
        if (exit != null && bot.m_217043_().m_188503_(3) != 0) {
            // Loiter near the exit: stand at a random pathable spot within ~12 blocks of it.
            RandomSource r = bot.m_217043_();
            List<Vec3> near = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                double x = exit.f_82479_ + (r.m_188500_() * 2 - 1) * 12;
                double z = exit.f_82481_ + (r.m_188500_() * 2 - 1) * 12;
                if (inside(game, x, z, 3)) {
                    near.add(new Vec3(x, exit.f_82480_, z));
                }
            }
            Vec3 spot = firstReachable(bot, near, 3);
            if (spot != null) {
                return spot;
            }
        }
        // Used when there is no exit, when the random roll keeps the bot from loitering, or when
        // no loiter spot has a path.
        return wanderPoint(game, bot, 36.0);
    }

    /** Nearest exit that is currently open. */
    @Nullable
    public static Vec3 nearestOpenExit(GameManager game, Entity subject) {
        MapLayout lay = game.layout();
        if (lay == null) {
            return null;
        }
        Vec3 best = null;
        double bestD = Double.MAX_VALUE;
        int[] hops = islands(game) ? islandHops(lay, subject) : null;
        for (String name : game.openGates()) {
            ExitGate g = lay.exit(name);
            if (g == null) {
                continue;
            }
            Vec3 pos = Arena.feet(game.mapOrigin(), g.markerX, g.markerZ);
            double d = pos.m_82557_(subject.m_20182_());
            // Floating levels: island hops count far more than straight-line distance.
            if (hops != null) {
                // Each island hop weighs 1e6, so an exit fewer hops away wins unless the distance
                // term alone exceeds that. Unreachable exits, at 1000 hops, are still picked when
                // nothing else is open. The marker coordinates go to nodeAt as origin offsets.
                d += hops[nodeAt(lay, g.markerX, g.markerZ)] * 1e6;
            }
            if (d < bestD) {
                bestD = d;
                best = pos;
            }
        }
        return best;
    }
}
