/*
 * Opens a shield window on the user by setting vitals.shieldTicks, then plays a sound and a burst
 * of particles. Nothing in this class reads the window or changes damage itself.
 */
package com.selvinia.ability;

import com.selvinia.game.AbilityKey;
import com.selvinia.game.GameManager;
import com.selvinia.game.Participant;
import com.selvinia.game.Tuning;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

/** Raise the shield for a short window. */
public final class ShieldBlock implements Ability {

    @Override public String id() { return "shield_block"; }
    @Override public AbilityKey key() { return AbilityKey.ABILITY_1; }
    @Override public int cooldownTicks() { return Tuning.ticks(Tuning.shieldCooldownSeconds); }

    @Override
    public boolean use(GameManager game, Participant user, LivingEntity entity) {
        // Overwrites any remaining window, so using it again restarts at the full
        // shieldWindowSeconds rather than extending it.
        user.vitals.shieldTicks = Tuning.ticks(Tuning.shieldWindowSeconds);

        ServerLevel level = (ServerLevel) entity.m_9236_();
        level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_11677_, SoundSource.PLAYERS, 1.0f, 1.2f);
        // Ten particles, centred 1.1 above the point used for the sound, with spread 0.3, 0.4,
        // 0.3.
        level.m_8767_(ParticleTypes.f_175830_, entity.m_20185_(), entity.m_20186_() + 1.1, entity.m_20189_(),
                10, 0.3, 0.4, 0.3, 0.05);
        return true;
    }
}
