// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/** A ray's end on a block's collision box, or a miss at the ray's end. */
public class BlockHitResult extends HitResult {
    private final boolean miss;
    private final BlockPos pos;

    public BlockHitResult(Vec3 location, BlockPos pos, boolean miss) { super(location); this.pos = pos; this.miss = miss; }

    @Override public Type m_6662_() { return miss ? Type.MISS : Type.BLOCK; }

}
