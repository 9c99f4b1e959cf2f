// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int f_45578_, f_45579_;

    public ChunkPos(int x, int z) { f_45578_ = x; f_45579_ = z; }

    public ChunkPos(BlockPos pos) { this(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    /** Packs chunk x (low 32 bits) and z (high 32 bits) into one long. */
    public static long m_45589_(int x, int z) { return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32; }

    public static int m_45592_(long key) { return (int) key; }

    public static int m_45602_(long key) { return (int) (key >>> 32); }
}
