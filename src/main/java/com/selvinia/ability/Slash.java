/*
 * Swings, plays a sound and shows one particle ahead of the user. It then asks Combat.meleeTarget
 * for a survivor within slashRange and the cone and hits it once for slashDamage. Choosing the
 * target is left to meleeTarget; this method only passes the range and the cone's cosine.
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Primary: a melee slash at the nearest survivor in a short cone. */
public final class Slash implements Ability {

    @Override public String id() { return "slash"; }
    @Override public AbilityKey key() { return AbilityKey.PRIMARY; }
    @Override public int cooldownTicks() { return Tuning.ticks(Tuning.slashCooldownSeconds); }

    @Override
    public boolean use(GameManager game, Participant user, LivingEntity entity) {
        entity.m_21011_(InteractionHand.MAIN_HAND, true);
        ServerLevel level = (ServerLevel) entity.m_9236_();
        level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_12317_, SoundSource.HOSTILE, 1.0f, 0.7f);
        Vec3 look = Combat.horizontal(entity.m_20252_(1.0F), entity.m_146908_());
        // The particle sits 1.4 out along the flattened look direction and 1.1 up, with zero
        // spread and count 1.
        level.m_8767_(ParticleTypes.f_123766_,
                entity.m_20185_() + look.f_82479_ * 1.4, entity.m_20186_() + 1.1, entity.m_20189_() + look.f_82481_ * 1.4,
                1, 0, 0, 0, 0);

        Participant target = Combat.meleeTarget(game, entity,
                Tuning.slashRange, Math.cos(Math.toRadians(Tuning.slashConeDegrees)));
        // If no survivor is found there is no hit, but use still returns true. This call passes
        // true, where Stomp passes false.
        if (target != null) Combat.hitSurvivor(game, user, entity, target, Tuning.slashDamage, "slash", true);
        return true;
    }
}
