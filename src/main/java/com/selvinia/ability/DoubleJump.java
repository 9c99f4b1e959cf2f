/*
 * Replaces the user's vertical velocity with Tuning.doubleJumpVelocity and scales the horizontal
 * velocity by 1.15, then plays a sound and a puff of particles at the feet. Nothing here checks
 * whether the user is on the ground, and use always reports success.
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
import net.minecraft.world.phys.Vec3;

/**
 * Mobility: a boosted jump in mid-air.
 */
public final class DoubleJump implements Ability {
    public static final String ID = "double_jump";

    @Override
    public String id() {
        return ID;
    }

    @Override
    public AbilityKey key() {
        return AbilityKey.ABILITY_1;
    }

    @Override
    public int cooldownTicks() {
        return Tuning.ticks(Tuning.doubleJumpCooldownSeconds);
    }

    @Override
    public boolean use(GameManager game, Participant user, LivingEntity entity) {
        // carry a bit more of the forward speed into the jump
        Vec3 v = entity.m_20184_();
        // Example: a horizontal velocity of (0.2, -0.1) becomes (0.23, -0.115). The vertical part
        // is set, not added, so any speed the user was falling at is discarded.
        entity.m_20334_(v.f_82479_ * 1.15, Tuning.doubleJumpVelocity, v.f_82481_ * 1.15);
        entity.f_19789_ = 0.0f;
        entity.f_19864_ = true; // force a velocity sync to the client

        ServerLevel level = (ServerLevel) entity.m_9236_();
        level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_12230_, SoundSource.PLAYERS, 0.6f, 1.6f);
        // Eight particles just above the feet, spread wide on x and z but flat on y.
        level.m_8767_(ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20186_() + 0.1, entity.m_20189_(),
                8, 0.3, 0.05, 0.3, 0.02);
        return true;
    }
}
