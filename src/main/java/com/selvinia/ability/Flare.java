/*
 * Fires a red particle burst and a sound above the user, then looks up the killer from the game.
 * The killer is blinded only if it exists, has an entity on the server, is in the same level, is
 * within Tuning.flareRadius and can see the user. Blinding raises killer.blindTicks, sends a FLARE
 * effect to the killer and logs it. In every case use returns true.
 */
package com.selvinia.ability;

import com.selvinia.game.AbilityKey;
import com.selvinia.game.GameManager;
import com.selvinia.game.Participant;
import com.selvinia.game.Tuning;
import com.selvinia.network.FxPacket;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Vector3f;

/**
 * Lights a red flare above the user and blinds the killer if the killer is within range and can
 * see the user.
 */
public final class Flare implements Ability {
    @Override
    public String id() {
        return "flare";
    }

    @Override
    public AbilityKey key() {
        return AbilityKey.ABILITY_2;
    }

    @Override
    public int cooldownTicks() {
        return Tuning.ticks(Tuning.flareCooldownSeconds);
    }

    @Override
    public boolean use(GameManager game, Participant user, LivingEntity entity) {
        ServerLevel level = (ServerLevel) entity.m_9236_();
        // Top of the user's bounding height plus 0.4, so the burst sits above the head.
        double y = entity.m_20186_() + entity.m_20206_() + 0.4;

        // a red burst above the user's head
        level.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.08f, 0.05f), 2.5f),
                entity.m_20185_(), y, entity.m_20189_(), 90, 1.2, 0.9, 1.2, 0.0);
        level.m_8767_(ParticleTypes.f_123744_, entity.m_20185_(), y, entity.m_20189_(), 30, 0.3, 0.3, 0.3, 0.08);
        level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_11874_, SoundSource.PLAYERS, 1.2f, 0.7f);

        // The killer can be null, and its entity can be missing from the server. Either case skips
        // the blind.
        Participant killer = game.killer();
        LivingEntity ke = killer != null ? killer.entity(game.server()) : null;
        // The levels are compared by reference. Writing it as !(distance > radius) counts a killer
        // exactly at flareRadius as in range.
        if (ke != null && ke.m_9236_() == entity.m_9236_() && !(ke.m_20270_(entity) > Tuning.flareRadius)) {
            // only a killer who can actually see the user is blinded
            if (ke.m_142582_(entity)) {
                int ticks = Tuning.ticks(Tuning.flareSeconds);
                // Math.max keeps a longer blind that is already running. For example, 80 ticks
                // left and a 60-tick flare stays at 80. The effect is still sent with the flare's
                // own length.
                killer.blindTicks = Math.max(killer.blindTicks, ticks);
                game.fx(killer, FxPacket.Kind.FLARE, ticks);
                game.log("flare: " + user.name + " blinded " + killer.name);
                return true;
            }
        }
        // Reports success even when nobody was blinded, the same as the branch above, so the flare
        // counts as used either way.
        return true;
    }
}
