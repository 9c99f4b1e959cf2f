// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/** A block's collision: one box in block-local units (full width), or nothing. */
public final class VoxelShape {
    private static final VoxelShape EMPTY = new VoxelShape(null);
    private final AABB box;

    private VoxelShape(AABB box) { this.box = box; }

    /** Full-width box from bottom to top; empty when top is NaN. */
    public static VoxelShape box(double bottom, double top) {
        return Double.isNaN(top) ? EMPTY : new VoxelShape(new AABB(0, bottom, 0, 1, top, 1));
    }

    public boolean m_83281_() { return box == null; }

    public double m_83297_(Direction.Axis axis) {
        if (box == null) return Double.NEGATIVE_INFINITY;
        return switch (axis) { case X -> box.f_82291_; case Y -> box.f_82292_; case Z -> box.f_82293_; };
    }

    /** The box (block-local); throws on an empty shape. */
    public AABB m_83215_() {
        if (box == null) throw new UnsupportedOperationException("No bounds for empty shape.");
        return box;
    }
}
