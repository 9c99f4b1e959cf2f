/*
 * Plays a swing sound and a line of sweep particles ahead of the user. It then asks
 * Combat.meleeTarget for one survivor within Tuning.longReachRange and the cone, and hits that
 * survivor for Tuning.longReachDamage. The effects happen whether or not anyone is hit, and use
 * always returns true.
 */
package com.selvinia.ability;

import com.selvinia.game.AbilityKey;
import com.selvinia.game.Combat;
import com.selvinia.game.GameManager;
import com.selvinia.game.Participant;
import com.selvinia.game.Tuning;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Melee on the primary key: a wide swing at long range that hits one survivor in front of the
 * user.
 */
public final class LongReach implements Ability {
    @Override
    public String id() {
        return "long_reach";
    }

    @Override
    public AbilityKey key() {
        return AbilityKey.PRIMARY;
    }

    @Override
    public int cooldownTicks() {
        return Tuning.ticks(Tuning.longReachCooldownSeconds);
    }

    @Override
    public boolean use(GameManager game, Participant user, LivingEntity entity) {
        ServerLevel level = (ServerLevel) entity.m_9236_();
        // The sound comes before any target check, so a swing that misses is heard the same way as
        // one that hits.
        level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_12317_, SoundSource.HOSTILE, 1.2f, 0.45f);

        // a horizontal streak of sweep particles in front of the swing
        Vec3 look = Combat.horizontal(entity.m_20252_(1.0f), entity.m_146908_());
        // Four particles at 1 to 4 multiples of the horizontal look vector, 2.4 above the feet, so
        // they stay level even when the user looks up or down.
        for (int i = 1; i <= 4; i++) {
            level.m_8767_(ParticleTypes.f_123766_,
                    entity.m_20185_() + look.f_82479_ * i, entity.m_20186_() + 2.4, entity.m_20189_() + look.f_82481_ * i,
                    1, 0.0, 0.0, 0.0, 0.0);
        }

        // The cone is passed as the cosine of Tuning.longReachConeDegrees. For example, 45 degrees
        // gives about 0.707. Only the single survivor returned is hit.
        Participant target = Combat.meleeTarget(game, entity, Tuning.longReachRange,
                Math.cos(Math.toRadians(Tuning.longReachConeDegrees)));
        if (target != null) {
            Combat.hitSurvivor(game, user, entity, target, Tuning.longReachDamage, "long reach", true);
        }
        // Returns true even on a miss, so the swing counts as used.
        return true;
    }
}
