/*
 * Starts the user's shield window for Tuning.shieldWindowSeconds, then plays a sound and a
 * particle burst at the user; use always reports success.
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

/**
 * Opens a short shield window for the user.
 */
public final class DiamondParry implements Ability {
    /**
     * Public constant that id() returns, so the translation keys are
     * "ability.selvinia.diamond_parry" and "ability.selvinia.diamond_parry.desc".
     */
    public static final String ID = "diamond_parry";

    @Override
    public String id() {
        return ID;
    }

    @Override
    public AbilityKey key() {
        return AbilityKey.ABILITY_2;
    }

    @Override
    public int cooldownTicks() {
        return Tuning.ticks(Tuning.diamondParryCooldownSeconds);
    }

    @Override
    public boolean use(GameManager game, Participant user, LivingEntity entity) {
        // The window is assigned rather than added to, so parrying again while a window is open
        // restarts it at full length instead of stacking.
        user.vitals.shieldTicks = Tuning.ticks(Tuning.shieldWindowSeconds);
        ServerLevel level = (ServerLevel) entity.m_9236_();
        level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_11673_, SoundSource.PLAYERS, 1.0f, 1.3f);
        // Ten particles centred 1.1 above the user's feet.
        level.m_8767_(ParticleTypes.f_175830_, entity.m_20185_(), entity.m_20186_() + 1.1, entity.m_20189_(), 10, 0.3, 0.4, 0.3, 0.05);
        return true;
    }
}
