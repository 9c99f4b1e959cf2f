/*
 * Swings the main hand with a sound and a particle ahead of the user, then finds the first
 * participant marked as killer. If that killer's entity is in the user's level and inside the
 * sword cone, it is stunned through Combat.stunKiller, knocked back, and given its own sound and
 * particles. The look vector is built before the killer search because the particle needs it, and
 * the cone test reuses it. Every path returns true.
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

/** Sword swing: stuns and knocks back the killer when it is in the cone. */
public final class SwordSwing implements Ability {

    @Override public String id() { return "sword_swing"; }
    @Override public AbilityKey key() { return AbilityKey.ABILITY_1; }
    @Override public int cooldownTicks() { return Tuning.ticks(Tuning.swordCooldownSeconds); }

    @Override
    public boolean use(GameManager game, Participant user, LivingEntity entity) {
        ServerLevel level = (ServerLevel) entity.m_9236_();
        entity.m_21011_(InteractionHand.MAIN_HAND, true);
        level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0f, 1.0f);
        Vec3 look = Combat.horizontal(entity.m_20252_(1.0F), entity.m_146908_());
        // The particle sits 1.2 out along the flattened look direction, slightly shorter than
        // Slash's 1.4.
        level.m_8767_(ParticleTypes.f_123766_,
                entity.m_20185_() + look.f_82479_ * 1.2, entity.m_20186_() + 1.1, entity.m_20189_() + look.f_82481_ * 1.2,
                1, 0, 0, 0, 0);

        Participant killer = null;
        // Only the first participant whose isKiller() is true is checked.
        for (Participant p : game.participants()) if (p.isKiller()) { killer = p; break; }
        LivingEntity ke = killer == null ? null : killer.entity(game.server());
        // An absent killer or another level ends here after the swing effects, with no miss
        // logged.
        if (ke == null || ke.m_9236_() != entity.m_9236_()) return true;

        // Same cone test as the shove.
        Vec3 to = new Vec3(ke.m_20185_() - entity.m_20185_(), 0, ke.m_20189_() - entity.m_20189_());
        double dist = to.m_82553_();
        boolean inCone = dist <= Tuning.swordRange
                && (dist <= 0.8 || to.m_82490_(1 / dist).m_82526_(look) >= Math.cos(Math.toRadians(Tuning.swordConeDegrees)));
        if (!inCone) {
            game.log("sword: " + user.name + " missed");
            return true;
        }
        Combat.stunKiller(game, killer, ke, Tuning.ticks(Tuning.swordStunSeconds), "sword", user);
        // The arguments are user minus killer, the reverse of to. Unlike Shove, a hit also plays a
        // sound and 12 particles at the killer.
        ke.m_147240_(Tuning.swordKnockback,
                entity.m_20185_() - ke.m_20185_(),
                entity.m_20189_() - ke.m_20189_());
        ke.f_19864_ = true;
        level.m_6263_(null, ke.m_20185_(), ke.m_20186_(), ke.m_20189_(),
                SoundEvents.f_12314_, SoundSource.PLAYERS, 1.0f, 0.9f);
        level.m_8767_(ParticleTypes.f_123797_, ke.m_20185_(), ke.m_20186_() + 1.0, ke.m_20189_(),
                12, 0.3, 0.4, 0.3, 0.2);
        return true;
    }
}
