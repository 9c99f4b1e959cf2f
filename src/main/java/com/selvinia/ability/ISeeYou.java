/*
 * Starts a timed reveal for the user: it sets revealTicks, sends a REVEAL effect to the user and
 * plays a sound to the user if the user is a player. It then sends every survivor that is still in
 * play a SEEN effect of the same length, plus a sound when they have a player on the server. It
 * logs the duration and always returns true.
 */
package com.selvinia.ability;

import com.selvinia.game.AbilityKey;
import com.selvinia.game.GameManager;
import com.selvinia.game.Participant;
import com.selvinia.game.Tuning;
import com.selvinia.network.FxPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Detection. Reveals every survivor still in play to the user for a few seconds, and lets the
 * survivors know they have been seen.
 */
public final class ISeeYou implements Ability {
    @Override
    public String id() {
        return "i_see_you";
    }

    @Override
    public AbilityKey key() {
        return AbilityKey.ABILITY_3;
    }

    @Override
    public int cooldownTicks() {
        return Tuning.ticks(Tuning.iSeeYouCooldownSeconds);
    }

    @Override
    public boolean use(GameManager game, Participant user, LivingEntity entity) {
        int ticks = Tuning.ticks(Tuning.iSeeYouSeconds);
        // The user's own counter and the REVEAL effect below use the same tick count.
        user.revealTicks = ticks;
        game.fx(user, FxPacket.Kind.REVEAL, ticks);

        // Only a player gets the sound, which is sent to that player.
        if (entity instanceof ServerPlayer player) {
            player.m_6330_(SoundEvents.f_11880_, SoundSource.HOSTILE, 0.6f, 0.7f);
        }

        // tell the survivors they have been seen
        for (Participant s : game.survivors()) {
            // Filters on inPlay() rather than the ALIVE state that other abilities check.
            if (!s.vitals.inPlay())
                continue;
            game.fx(s, FxPacket.Kind.SEEN, ticks);
            // The SEEN effect is sent before this null check, so a survivor without a player still
            // gets it.
            ServerPlayer p = s.player(game.server());
            if (p != null) {
                p.m_6330_(SoundEvents.f_11851_, SoundSource.HOSTILE, 0.9f, 0.6f);
            }
        }
        // Integer division truncates: 90 ticks is logged as "4s".
        game.log("i see you: " + user.name + " revealed every survivor for " + (ticks / 20) + "s");
        return true;
    }
}
