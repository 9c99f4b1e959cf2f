/*
 * Starts a reveal on the user and marks every ALIVE survivor that shares the user's level. The
 * user's revealTicks and each marked survivor's SEEN fx both last overlookSeconds after
 * Tuning.ticks. Each marked survivor also gets a shorter effect lasting overlookSlowSeconds. The
 * number marked goes only to the game log.
 */
package com.selvinia.ability;

import com.selvinia.game.AbilityKey;
import com.selvinia.game.GameManager;
import com.selvinia.game.LifeState;
import com.selvinia.game.Participant;
import com.selvinia.game.Tuning;
import com.selvinia.network.FxPacket;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/** Look out: briefly reveals every living survivor in the user's level. */
public final class Overlook implements Ability {

    @Override public String id() { return "overlook"; }
    @Override public AbilityKey key() { return AbilityKey.ABILITY_3; }
    @Override public int cooldownTicks() { return Tuning.ticks(Tuning.overlookCooldownSeconds); }

    @Override
    public boolean use(GameManager game, Participant user, LivingEntity entity) {
        // This is an assignment, not an addition, so a second use during a reveal restarts the
        // timer instead of stacking it.
        user.revealTicks = Tuning.ticks(Tuning.overlookSeconds);

        ServerLevel level = (ServerLevel) entity.m_9236_();
        level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_215771_, SoundSource.HOSTILE, 0.7f, 1.4f);
        // The user's REVEAL fx is sent with 0, unlike the SEEN fx below, which carries the reveal
        // duration.
        game.fx(user, FxPacket.Kind.REVEAL, 0);

        int seen = 0;
        for (Participant p : game.survivors()) {
            if (p.vitals.state != LifeState.ALIVE) continue;
            LivingEntity te = p.entity(game.server());
            // Survivors with no entity, or with an entity in another level, are skipped and not
            // counted.
            if (te == null || te.m_9236_() != entity.m_9236_()) continue;
            // Slow each found survivor briefly; the SEEN fx marks them client-side.
            te.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
                    Tuning.ticks(Tuning.overlookSlowSeconds), 0, false, true, true));
            game.fx(p, FxPacket.Kind.SEEN, Tuning.ticks(Tuning.overlookSeconds));
            seen++;
        }
        game.log("overlook: " + user.name + " found " + seen);
        return true;
    }
}
