// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;

public abstract class PathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;
    protected NodeEvaluator f_26508_;
    protected Path f_26496_;
    protected double f_26497_;
    private final PathFinder pathFinder;
    private int sinceProgress;

    protected PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
        this.pathFinder = m_5532_((int) Math.floor(range() * 16));
    }

    protected abstract PathFinder m_5532_(int maxVisitedNodes);

    private float range() { return (float) f_26494_.m_21133_(Attributes.f_22277_); }

    public Path m_26524_(double x, double y, double z, int accuracy) { return m_7864_(BlockPos.m_274561_(x, y, z), accuracy); }
    public Path m_7864_(BlockPos target, int accuracy) { return pathFinder.find(f_26494_, target, range(), accuracy); }
    public Path m_6570_(Entity target, int accuracy) { return m_7864_(target.m_20183_(), accuracy); }

    public boolean m_26519_(double x, double y, double z, double speed) { return m_26536_(m_26524_(x, y, z, 1), speed); }
    public boolean m_5624_(Entity target, double speed) { return m_26536_(m_6570_(target, 1), speed); }
    public boolean m_26536_(Path path, double speed) {
        if (path == null || path.m_77392_()) { f_26496_ = null; return false; }
        f_26496_ = path; f_26497_ = speed; sinceProgress = 0;
        return true;
    }
    public void m_26517_(double speed) { f_26497_ = speed; }
    public Path m_26570_() { return f_26496_; }
    public boolean m_26571_() { return f_26496_ == null || f_26496_.m_77392_(); }
    public void m_26573_() { f_26496_ = null; }

    /** Advances past reached nodes and steers the move control to the next one; gives up when stuck. */
    public void m_7638_() {
        if (m_26571_()) return;
        Mob m = f_26494_;
        while (!f_26496_.m_77392_()) {
            Node n = f_26496_.m_77401_();
            double dx = n.f_77271_ + 0.5 - m.m_20185_(), dz = n.f_77273_ + 0.5 - m.m_20189_();
            // A node counts as reached within max(0.35, width / 2) blocks here, whereas Minecraft
            // uses width / 2 for mobs wider than 0.75 and 0.75 - width / 2 otherwise.
            double reach = Math.max(0.35, m.m_20205_() / 2);
            if (dx * dx + dz * dz < reach * reach && Math.abs(n.feet - m.m_20186_()) < 1.0) { f_26496_.m_77374_(); sinceProgress = 0; }
            else break;
        }
        if (f_26496_.m_77392_() || ++sinceProgress > 80) { m_26573_(); return; }
        Node n = f_26496_.m_77401_();
        m.m_21566_().m_6849_(n.f_77271_ + 0.5, n.feet, n.f_77273_ + 0.5, f_26497_);
    }
}
