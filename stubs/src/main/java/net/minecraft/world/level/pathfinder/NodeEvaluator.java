// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level.pathfinder;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;

public abstract class NodeEvaluator {
    protected Mob f_77313_;
    protected int f_77315_, f_77316_; // width, height in whole blocks
    protected boolean f_77318_; // can pass doors

    public void m_6028_(PathNavigationRegion region, Mob mob) {
        f_77313_ = mob;
        f_77315_ = Mth.m_14143_(mob.m_20205_() + 1);
        f_77316_ = Mth.m_14143_(mob.m_20206_() + 1);
    }

    public void m_77351_(boolean b) { f_77318_ = b; }
}
