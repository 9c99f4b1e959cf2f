/*
 * use launches the user along their horizontal look direction and arms the lunge by setting
 * lungeTicks and clearing lungeHit. tick then runs each tick while lungeTicks is above zero. It
 * counts down, trails particles, and tests ALIVE survivors in the same level against the user's
 * widened bounding box. The first survivor whose box overlaps takes Tuning.lungeDamage, and that
 * ends the lunge. use always returns true.
 */
package com.selvinia.ability;

import com.selvinia.game.AbilityKey;
import com.selvinia.game.Combat;
import com.selvinia.game.GameManager;
import com.selvinia.game.LifeState;
import com.selvinia.game.Participant;
import com.selvinia.game.Tuning;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Gap-close. Launches the user forward along their horizontal look direction and hits the first
 * living survivor they touch while the lunge lasts.
 */
public final class Lunge implements Ability {
    /**
     * Counted down by tick(). After 12 ticks without contact, the lunge stops looking for targets.
     */
    private static final int DURATION = 12; // ticks the lunge stays live

    @Override
    public String id() {
        return "lunge";
    }

    @Override
    public AbilityKey key() {
        return AbilityKey.ABILITY_1;
    }

    @Override
    public int cooldownTicks() {
        return Tuning.ticks(Tuning.lungeCooldownSeconds);
    }

    @Override
    public boolean use(GameManager game, Participant user, LivingEntity entity) {
        Vec3 look = Combat.horizontal(entity.m_20252_(1.0f), entity.m_146908_());

        if (entity instanceof Mob mob)
            mob.m_21573_().m_26573_(); // stop the mob's own pathing
        // The horizontal look is scaled by 1.15, with a small fixed upward component of 0.32.
        entity.m_20334_(look.f_82479_ * 1.15, 0.32, look.f_82481_ * 1.15);
        entity.f_19812_ = true;
        // Forces a velocity sync, as DoubleJump does.
        entity.f_19864_ = true;

        // Both fields are reset on every use, so a hit from an earlier lunge cannot block this
        // one.
        user.lungeTicks = DURATION;
        user.lungeHit = false;

        entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_12363_, SoundSource.HOSTILE, 0.7f, 1.5f);
        return true;
    }

    @Override
    public void tick(GameManager game, Participant user, LivingEntity entity) {
        // Does nothing between lunges.
        if (user.lungeTicks <= 0)
            return;
        // Counted down before the hit check. After a hit, lungeTicks is already zero, so this
        // early return is reached only if lungeHit is set some other way.
        user.lungeTicks--;
        if (user.lungeHit)
            return;

        ((ServerLevel) entity.m_9236_()).m_8767_(ParticleTypes.f_123796_,
                entity.m_20185_(), entity.m_20186_() + 0.2, entity.m_20189_(), 2, 0.2, 0.05, 0.2, 0.01);

        // The user's box grows by lungeReach on x and z but only 0.25 on y, so a survivor well
        // above or below is not caught.
        AABB reach = entity.m_20191_().m_82377_(Tuning.lungeReach, 0.25, Tuning.lungeReach);
        // Survivors are tested in the order game.survivors() returns them, so when two overlap at
        // once the earlier one is hit.
        for (Participant s : game.survivors()) {
            if (s.vitals.state != LifeState.ALIVE)
                continue;
            LivingEntity e = s.entity(game.server());
            // Levels are compared by reference, and survivors with no entity are skipped.
            if (e == null || e.m_9236_() != entity.m_9236_())
                continue;
            if (e.m_20191_().m_82381_(reach)) {
                Combat.hitSurvivor(game, user, entity, s, Tuning.lungeDamage, "lunge", true);
                user.lungeHit = true;
                user.lungeTicks = 0; // only the first survivor touched is hit
                return;
            }
        }
    }
}
