/*
 * Swings and plays a sound, then looks for the killer. If the killer's entity is in the user's
 * level and inside a horizontal cone in front of the user, it is stunned through Combat.stunKiller
 * and pushed away. The swing happens before any target check, and use returns true on a hit, a
 * miss or when there is no killer.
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

/** Short cone stun against the killer. */
public final class Shove implements Ability {

    @Override public String id() { return "shove"; }
    @Override public AbilityKey key() { return AbilityKey.ABILITY_1; }
    @Override public int cooldownTicks() { return Tuning.ticks(Tuning.shoveCooldownSeconds); }

    @Override
    public boolean use(GameManager game, Participant user, LivingEntity entity) {
        ServerLevel level = (ServerLevel) entity.m_9236_();
        entity.m_21011_(InteractionHand.MAIN_HAND, true);
        level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_12314_, SoundSource.PLAYERS, 1.0f, 1.3f);

        Participant killer = null;
        // Stops at the first participant whose isKiller() is true, so any later one is never
        // considered.
        for (Participant p : game.participants()) {
            if (p.isKiller()) { killer = p; break; }
        }
        LivingEntity ke = killer == null ? null : killer.entity(game.server());
        // No killer, no entity for it, or a different level ends the shove after the swing,
        // without logging a miss.
        if (ke == null || ke.m_9236_() != entity.m_9236_()) return true;

        // In range and either very close or inside the horizontal cone.
        Vec3 to = new Vec3(ke.m_20185_() - entity.m_20185_(), 0, ke.m_20189_() - entity.m_20189_());
        double dist = to.m_82553_();
        Vec3 look = Combat.horizontal(entity.m_20252_(1.0F), entity.m_146908_());
        // Anything within 0.8 passes without the angle test, which also keeps 1 / dist from
        // dividing by zero at the same spot. Example: offset (3, 0, 4) gives dist 5, scaled to
        // (0.6, 0, 0.8). With shoveConeDegrees at 45 the threshold is about 0.707.
        boolean inCone = dist <= Tuning.shoveRange
                && (dist <= 0.8
                    || to.m_82490_(1 / dist).m_82526_(look) >= Math.cos(Math.toRadians(Tuning.shoveConeDegrees)));
        if (!inCone) {
            game.log("shove: " + user.name + " missed");
            return true;            // swing still goes out
        }

        Combat.stunKiller(game, killer, ke, Tuning.ticks(Tuning.shoveStunSeconds), "shove", user);

        // These arguments are the user's offset from the killer, the reverse of to.
        ke.m_147240_(Tuning.shoveKnockback,
                entity.m_20185_() - ke.m_20185_(),
                entity.m_20189_() - ke.m_20189_());
        ke.f_19864_ = true;

        level.m_8767_(ParticleTypes.f_123766_,
                ke.m_20185_(), ke.m_20186_() + 1.0, ke.m_20189_(), 3, 0.2, 0.2, 0.2, 0.0);
        return true;
    }
}
