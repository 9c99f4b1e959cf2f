/*
 * Looks for a survivor in a cone in front of the user. If one is found, it knocks them toward the
 * user, sprays particles on them and deals Tuning.grabDamage through Combat.hitSurvivor. The sound
 * plays first and use returns true whether or not anything was grabbed.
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

/**
 * Control: pulls the survivor in front of the user toward them and damages them.
 */
public final class Grab implements Ability {
    @Override
    public String id() {
        return "grab";
    }

    @Override
    public AbilityKey key() {
        return AbilityKey.ABILITY_2;
    }

    @Override
    public int cooldownTicks() {
        return Tuning.ticks(Tuning.grabCooldownSeconds);
    }

    @Override
    public boolean use(GameManager game, Participant user, LivingEntity entity) {
        ServerLevel level = (ServerLevel) entity.m_9236_();
        // The cone is passed as the cosine of Tuning.grabConeDegrees. For example, 60 degrees
        // gives 0.5.
        Participant target = Combat.meleeTarget(game, entity, Tuning.grabRange,
                Math.cos(Math.toRadians(Tuning.grabConeDegrees)));

        // Played before the target lookup, so a grab that misses is still heard.
        level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_11939_, SoundSource.HOSTILE, 1.2f, 0.5f);

        // A miss still returns true, so the ability counts as used.
        if (target == null)
            return true;
        // A survivor whose entity is absent from the server is treated like a miss.
        LivingEntity te = target.entity(game.server());
        if (te == null)
            return true;

        // Only the horizontal offset is used, so the pull has no vertical aim.
        double dx = te.m_20185_() - entity.m_20185_();
        double dz = te.m_20189_() - entity.m_20189_();

        // knockback pushes against (dx, dz), so this drags the target toward the user
        te.m_147240_(Tuning.grabPull, dx, dz);
        // Forces a velocity sync for the target, as DoubleJump does for its user.
        te.f_19864_ = true;
        level.m_8767_(ParticleTypes.f_123797_, te.m_20185_(), te.m_20186_() + 1.0, te.m_20189_(),
                20, 0.3, 0.5, 0.3, 0.2);

        // Damage is dealt after the pull, with "grab" as the label passed to the hit.
        Combat.hitSurvivor(game, user, entity, target, Tuning.grabDamage, "grab", false);
        game.log("grab: " + user.name + " pulled " + target.name + " in");
        return true;
    }
}
