// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The part of a level a path search may read. */
public class PathNavigationRegion {
    private final Level level;

    public PathNavigationRegion(Level level, BlockPos from, BlockPos to) { this.level = level; }

    public BlockState m_8055_(BlockPos pos) { return level.m_8055_(pos); }
}
