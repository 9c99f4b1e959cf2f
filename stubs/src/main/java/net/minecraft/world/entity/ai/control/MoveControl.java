// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob f_24974_;
    protected double f_24975_, f_24976_, f_24977_, f_24978_;
    private boolean moving;

    public MoveControl(Mob mob) { this.f_24974_ = mob; }

    public void m_6849_(double x, double y, double z, double speed) {
        f_24975_ = x; f_24976_ = y; f_24977_ = z; f_24978_ = speed; moving = true;
    }

    /** Turns toward the wanted point and walks at speed modifier x movement speed; jumps up a ledge. */
    public void m_8126_() {
        Mob m = f_24974_;
        if (!moving) { m.m_7910_(0); return; }
        moving = false;
        double dx = f_24975_ - m.m_20185_(), dy = f_24976_ - m.m_20186_(), dz = f_24977_ - m.m_20189_();
        if (dx * dx + dy * dy + dz * dz < 2.5e-7) { m.m_7910_(0); return; }
        float want = (float) (Math.atan2(dz, dx) * 180 / Math.PI) - 90f;
        float diff = ((want - m.m_146908_()) % 360 + 540) % 360 - 180;
        m.m_146922_(m.m_146908_() + Math.max(-90f, Math.min(90f, diff)));
        m.m_7910_((float) (f_24978_ * m.m_21133_(Attributes.f_22279_)));
        if (dy > m.m_274421_() && dx * dx + dz * dz < Math.max(1.0f, m.m_20205_())) m.m_21569_().m_24901_();
    }
}
