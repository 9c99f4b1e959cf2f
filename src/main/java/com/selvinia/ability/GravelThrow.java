/*
 * Builds a ThrownGravel owned by the user, aims it from the user's rotation, adds it to the user's
 * level, then swings the main arm and plays a throw sound. use always returns true.
 */
package com.selvinia.ability;

import com.selvinia.entity.ThrownGravel;
import com.selvinia.game.AbilityKey;
import com.selvinia.game.GameManager;
import com.selvinia.game.Participant;
import com.selvinia.game.Tuning;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

/**
 * Throws a {@link ThrownGravel} projectile where the user is looking.
 */
public final class GravelThrow implements Ability {
    /**
     * Public launch speed passed to the aiming call.
     */
    public static final float SPEED = 1.5f;

    @Override
    public String id() {
        // The id is "dirt_throw", so the translation keys are "ability.selvinia.dirt_throw" and
        // its ".desc", not a gravel key.
        return "dirt_throw";
    }

    @Override
    public AbilityKey key() {
        return AbilityKey.ABILITY_2;
    }

    @Override
    public int cooldownTicks() {
        return Tuning.ticks(Tuning.gravelCooldownSeconds);
    }

    @Override
    public boolean use(GameManager game, Participant user, LivingEntity entity) {
        // The projectile is given the GameManager along with its level and owner.
        ThrownGravel gravel = new ThrownGravel(entity.m_9236_(), entity, game);
        // Aimed from the user's two rotation angles with no extra offset, at SPEED, with 0.6 as
        // the final argument. Aiming happens before the projectile is added to the level, so it
        // enters the world already moving.
        gravel.m_37251_(entity, entity.m_146909_(), entity.m_146908_(), 0.0f, SPEED, 0.6f);
        entity.m_9236_().m_7967_(gravel);
        // swing the arm to show the throw
        entity.m_21011_(InteractionHand.MAIN_HAND, true);
        entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_12473_, SoundSource.PLAYERS, 1.0f, 0.6f);
        return true;
    }

}
