// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob f_24937_;
    private double x, y, z;
    private float yMax = 10, xMax = 40;
    private int lookAtCooldown;

    public LookControl(Mob mob) { this.f_24937_ = mob; }

    public void m_24946_(double x, double y, double z) { m_24950_(x, y, z, 10, 40); }
    public void m_24950_(double x, double y, double z, float yMax, float xMax) {
        this.x = x; this.y = y; this.z = z; this.yMax = yMax; this.xMax = xMax; lookAtCooldown = 2;
    }
    public void m_24960_(Entity e, float yMax, float xMax) { m_24950_(e.m_20185_(), e.m_20188_(), e.m_20189_(), yMax, xMax); }

    /** Turns head yaw and pitch toward the wanted point, limited per tick. */
    public void m_8128_() {
        Mob m = f_24937_;
        // When the cooldown runs out, the head yaw jumps to the body yaw in one tick, whereas
        // Minecraft turns it back by at most 10 degrees a tick.
        if (lookAtCooldown <= 0) { m.f_20885_ = m.f_20883_; return; }
        lookAtCooldown--;
        double dx = x - m.m_20185_(), dy = y - m.m_20188_(), dz = z - m.m_20189_();
        float wantY = (float) (Math.atan2(dz, dx) * 180 / Math.PI) - 90f;
        float wantX = (float) -(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180 / Math.PI);
        m.f_20885_ = m.f_20885_ + clamp(wantY - m.f_20885_, yMax);
        m.m_146926_(m.m_146909_() + clamp(wantX - m.m_146909_(), xMax));
    }

    private static float clamp(float d, float max) {
        d = ((d % 360) + 540) % 360 - 180;
        return Math.max(-max, Math.min(max, d));
    }
}
