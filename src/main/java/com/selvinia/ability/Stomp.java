/*
 * Hits every ALIVE survivor in the user's level within stompRadius of the user. Each one takes
 * stompDamage through Combat.hitSurvivor, then gets an effect for stompSlowSeconds. The sound and
 * both particle bursts come first and are sized from stompRadius, so changing the radius also
 * widens the visuals. The number caught is logged.
 */
package com.selvinia.ability;

import com.selvinia.game.AbilityKey;
import com.selvinia.game.Combat;
import com.selvinia.game.GameManager;
import com.selvinia.game.LifeState;
import com.selvinia.game.Participant;
import com.selvinia.game.Tuning;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/** Hits and slows every living survivor within a small radius. */
public final class Stomp implements Ability {

    @Override public String id() { return "stomp"; }
    @Override public AbilityKey key() { return AbilityKey.ABILITY_1; }
    @Override public int cooldownTicks() { return Tuning.ticks(Tuning.stompCooldownSeconds); }

    @Override
    public boolean use(GameManager game, Participant user, LivingEntity entity) {
        ServerLevel level = (ServerLevel) entity.m_9236_();
        level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_11913_, SoundSource.HOSTILE, 0.8f, 0.4f);
        level.m_8767_(ParticleTypes.f_123813_, entity.m_20185_(), entity.m_20186_() + 0.2, entity.m_20189_(),
                6, Tuning.stompRadius * 0.4, 0.1, Tuning.stompRadius * 0.4, 0.0);
        // Spread is 0.5 times the radius, against 0.4 for the six particles above. With
        // stompRadius 4 that is 2.0 and 1.6.
        level.m_8767_(ParticleTypes.f_123777_, entity.m_20185_(), entity.m_20186_() + 0.1, entity.m_20189_(),
                60, Tuning.stompRadius * 0.5, 0.1, Tuning.stompRadius * 0.5, 0.02);

        int hit = 0;
        // The loop runs over a copy, so it is unaffected if Combat.hitSurvivor changes the
        // survivor collection.
        for (Participant p : List.copyOf(game.survivors())) {
            if (p.vitals.state != LifeState.ALIVE) continue;
            LivingEntity te = p.entity(game.server());
            if (te == null || te.m_9236_() != entity.m_9236_()) continue;
            if (te.m_20270_(entity) > Tuning.stompRadius) continue;
            // The ALIVE check ran before the hit, so a survivor whose state changes from this hit
            // still gets the effect below.
            Combat.hitSurvivor(game, user, entity, p, Tuning.stompDamage, "stomp", false);
            // Amplifier 1 is one level above the amplifier 0 that Overlook uses with the same
            // effect.
            te.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
                    Tuning.ticks(Tuning.stompSlowSeconds), 1, false, true, true));
            hit++;
        }
        game.log("stomp: " + user.name + " caught " + hit);
        return true;
    }
}
