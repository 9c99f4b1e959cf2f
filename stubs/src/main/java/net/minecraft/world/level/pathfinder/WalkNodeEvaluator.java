// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level.pathfinder;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Standable cells: a floor (a full block below, or a low slab in the cell) and clear room above the feet. */
public class WalkNodeEvaluator extends NodeEvaluator {
    private static final double[] EMPTY = {};
    private final Map<BlockPos, double[]> shapes = new HashMap<>();

    @Override
    public void m_6028_(PathNavigationRegion region, Mob mob) {
        super.m_6028_(region, mob);
        shapes.clear();
    }

    /** {bottom, top} of the block's collision in block units, or empty. */
    private double[] shape(int x, int y, int z) {
        return shapes.computeIfAbsent(new BlockPos(x, y, z), p -> {
            Level level = f_77313_.m_9236_();
            VoxelShape s = level.m_8055_(p).m_60812_(level, p);
            if (s.m_83281_()) return EMPTY;
            AABB b = s.m_83215_();
            return new double[] {b.f_82289_, b.f_82292_};
        });
    }

    private double top(int x, int y, int z) { double[] s = shape(x, y, z); return s.length == 0 ? 0 : s[1]; }

    /** Feet height when the mob can stand with its feet in this cell, else NaN. Room needed: f_77316_ - 0.5 blocks. */
    double feet(int x, int y, int z) {
        double[] s0 = shape(x, y, z);
        double feet;
        if (s0.length > 0) { if (s0[1] > 0.5 || s0[0] > 0) return Double.NaN; feet = y + s0[1]; }
        else { double t1 = top(x, y - 1, z); if (t1 < 1) return Double.NaN; feet = y - 1 + t1; }
        double head = feet + Math.max(f_77316_ - 0.5, 1);
        for (int k = y + 1; k < head; k++) {
            double[] s = shape(x, k, z);
            if (s.length > 0 && k + s[0] < head) return Double.NaN;
        }
        return feet;
    }

    /** Whole-body room for passing over this cell without standing on it (walking off an edge). */
    boolean open(int x, int y, int z) {
        for (int k = 0; k < Math.max(f_77316_, 2); k++) if (top(x, y + k, z) > 0) return false;
        return true;
    }
}
