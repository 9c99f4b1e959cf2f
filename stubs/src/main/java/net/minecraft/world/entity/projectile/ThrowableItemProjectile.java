// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.entity.projectile;

import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A thrown item: flies with drag and gravity, and calls the hit methods on the first block or entity in its way. */
public abstract class ThrowableItemProjectile extends Entity {
    private Entity owner;
    private boolean leftOwner;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) { super(type, level); }

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter, Level level) {
        this(type, level);
        m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
        owner = shooter;
    }

    @Override protected void m_8097_() {}
    protected abstract Item m_7881_();
    protected float m_7139_() { return 0.03f; }
    public Entity m_19749_() { return owner; }

    public void m_37251_(Entity shooter, float xRot, float yRot, float roll, float speed, float inaccuracy) {
        double r = Math.PI / 180;
        Vec3 dir = new Vec3(-Math.sin(yRot * r) * Math.cos(xRot * r), -Math.sin((xRot + roll) * r), Math.cos(yRot * r) * Math.cos(xRot * r)).m_82541_();
        Vec3 v = dir.m_82520_(random.m_188583_() * 0.0075 * inaccuracy, random.m_188583_() * 0.0075 * inaccuracy,
                random.m_188583_() * 0.0075 * inaccuracy).m_82490_(speed);
        Vec3 sv = shooter.m_20184_();
        m_20256_(v.m_82520_(sv.f_82479_, shooter.m_20096_() ? 0 : sv.f_82480_, sv.f_82481_));
        m_146922_((float) (Math.atan2(v.f_82479_, v.f_82481_) / r));
        m_146926_((float) (Math.atan2(v.f_82480_, Math.hypot(v.f_82479_, v.f_82481_)) / r));
    }

    /**
     * Only living entities that are alive can be hit here, whereas Minecraft accepts any pickable,
     * living or not, that projectiles can hit.
     */
    protected boolean m_5603_(Entity e) {
        return e instanceof LivingEntity && e.m_6084_() && (e != owner || leftOwner);
    }

    /**
     * Block hits do nothing in this stub, whereas Minecraft's projectile passes them to its
     * block-hit method.
     */
    protected void m_6532_(HitResult hit) {
        if (hit instanceof EntityHitResult eh) m_5790_(eh);
    }

    protected void m_5790_(EntityHitResult hit) {}

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (owner != null && !leftOwner && !owner.m_20191_().m_82377_(0.3, 0.3, 0.3).m_82381_(m_20191_())) leftOwner = true;
        Vec3 from = m_20182_(), v = m_20184_(), to = from.m_82549_(v);
        HitResult hit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
        double best = Double.MAX_VALUE;
        AABB sweep = m_20191_().m_82377_(Math.abs(v.f_82479_) + 1, Math.abs(v.f_82480_) + 1, Math.abs(v.f_82481_) + 1);
        List<Entity> near = m_9236_().m_6249_(this, sweep, this::m_5603_);
        for (Entity e : near) {
            double t = enter(e.m_20191_().m_82377_(0.3, 0.3, 0.3), from, to);
            if (t < best) { best = t; hit = new EntityHitResult(e, from.m_82549_(to.m_82546_(from).m_82490_(t))); }
        }
        if (hit.m_6662_() != HitResult.Type.MISS) m_6532_(hit);
        if (m_213877_()) return;
        m_146884_(to);
        // Drag is 0.99 on every tick here, whereas Minecraft's thrown projectiles use 0.8 while in
        // water.
        m_20256_(v.m_82490_(0.99).m_82520_(0, -m_7139_(), 0));
    }

    /** Fraction along from->to where the segment enters the box, MAX_VALUE if it misses. */
    private static double enter(AABB b, Vec3 from, Vec3 to) {
        double[] lo = {b.f_82288_, b.f_82289_, b.f_82290_}, hi = {b.f_82291_, b.f_82292_, b.f_82293_};
        double[] o = {from.f_82479_, from.f_82480_, from.f_82481_}, d = {to.f_82479_ - o[0], to.f_82480_ - o[1], to.f_82481_ - o[2]};
        double t0 = 0, t1 = 1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1e-9) { if (o[i] < lo[i] || o[i] > hi[i]) return Double.MAX_VALUE; continue; }
            double a = (lo[i] - o[i]) / d[i], c = (hi[i] - o[i]) / d[i];
            t0 = Math.max(t0, Math.min(a, c)); t1 = Math.min(t1, Math.max(a, c));
        }
        return t0 <= t1 ? t0 : Double.MAX_VALUE;
    }
}
