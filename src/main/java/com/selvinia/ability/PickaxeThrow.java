/*
 * Builds a ThrownPickaxe from the user's entity and the GameManager, aims and launches it, then
 * swings the main hand and plays a sound. Nothing here looks for targets, so use returns true on
 * every throw.
 */
package com.selvinia.ability;

import com.selvinia.entity.ThrownPickaxe;
import com.selvinia.game.AbilityKey;
import com.selvinia.game.GameManager;
import com.selvinia.game.Participant;
import com.selvinia.game.Tuning;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

/** Throws a pickaxe along the user's view direction. */
public final class PickaxeThrow implements Ability {

    /** Throw velocity. */
    public static final float SPEED = 1.9f;

    @Override public String id() { return "pickaxe_throw"; }
    @Override public AbilityKey key() { return AbilityKey.ABILITY_2; }
    @Override public int cooldownTicks() { return Tuning.ticks(Tuning.pickaxeCooldownSeconds); }

    @Override
    public boolean use(GameManager game, Participant user, LivingEntity entity) {
        ThrownPickaxe pick = new ThrownPickaxe(entity.m_9236_(), entity, game);
        // Aims from the entity's current m_146909_ and m_146908_ values with SPEED and 0.4f. The
        // pickaxe is set up this way before the next line hands it to the level.
        pick.m_37251_(entity, entity.m_146909_(), entity.m_146908_(), 0f, SPEED, 0.4f);
        entity.m_9236_().m_7967_(pick);

        entity.m_21011_(InteractionHand.MAIN_HAND, true);
        entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_12520_, SoundSource.HOSTILE, 1.0f, 0.8f);
        return true;
    }
}
