// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public class Node {
    public final int f_77271_, f_77272_, f_77273_;
    public final double feet;
    double g, f;
    Node prev;

    public Node(int x, int y, int z, double feet) { f_77271_ = x; f_77272_ = y; f_77273_ = z; this.feet = feet; }

    public BlockPos m_77288_() { return new BlockPos(f_77271_, f_77272_, f_77273_); }
    long key() { return ((long) f_77271_ & 0x3FFFFFF) << 38 | ((long) f_77273_ & 0x3FFFFFF) << 12 | (f_77272_ & 0xFFF); }
}
