/*
 * Runs a heal in two phases that share the healer's healTicks and healLastHp fields. use starts a
 * channel: it sets healTicks to the full duration and records the healer's hp. channel runs once
 * per tick while healTicks is above zero. It either interrupts the heal or counts down one tick
 * and adds an even share of Tuning.healAmount to every ALIVE survivor within healRadius in the
 * same level. Particles, action-bar messages and log lines mark the start, the progress, an
 * interruption and the finish.
 */
package com.selvinia.ability;

import com.selvinia.game.AbilityKey;
import com.selvinia.game.GameManager;
import com.selvinia.game.LifeState;
import com.selvinia.game.Participant;
import com.selvinia.game.Tuning;
import com.selvinia.game.Vitals;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Vector3f;

/**
 * Support: a channelled heal for every living survivor near the healer. Taking damage, being
 * stunned or no longer being alive interrupts it.
 */
public final class Heal implements Ability {
    public static final String ID = "heal";

    /**
     * One dust option shared by every sparkle, so a new one is not built each tick.
     */
    private static final DustParticleOptions GREEN =
            new DustParticleOptions(new Vector3f(0.30f, 1.0f, 0.35f), 1.4f);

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
        return Tuning.ticks(Tuning.healCooldownSeconds);
    }

    @Override
    public boolean use(GameManager game, Participant user, LivingEntity entity) {
        // Returning false refuses to restart a heal mid-channel, which would reset its timer and
        // hp snapshot.
        if (user.healTicks > 0)
            return false; // already channelling
        user.healTicks = Tuning.ticks(Tuning.healSeconds);
        user.healLastHp = user.vitals.hp; // taking damage interrupts the channel
        ServerLevel level = (ServerLevel) entity.m_9236_();
        level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_11736_, SoundSource.PLAYERS, 0.8f, 1.4f);
        game.log("heal: " + user.name + " started");
        return true;
    }

    /**
     * Called every tick for a healer mid-channel. Heals the living survivors in range, and ends the
     * heal if the healer takes damage, is stunned or is no longer alive.
     */
    public static void channel(GameManager game, Participant healer, LivingEntity entity) {
        // Does nothing once the countdown has reached zero.
        if (healer.healTicks <= 0)
            return;
        Vitals v = healer.vitals;
        ServerPlayer sp = healer.player(game.server());

        // Any state other than ALIVE ends the heal, as does a stun. The 1e-6 margin keeps
        // floating-point noise from being read as damage. Only a drop below the snapshot counts.
        if (v.state != LifeState.ALIVE || v.stunTicks > 0 || v.hp < healer.healLastHp - 1.0E-6) {
            healer.healTicks = 0;
            game.log("heal: " + healer.name + " interrupted");
            if (sp != null)
                sp.m_5661_(
                        Component.m_237113_("Heal interrupted").m_130940_(ChatFormatting.RED), true);
            return;
        }

        // Decrementing first means a channel started at N ticks heals on N calls, with healTicks
        // going from N-1 down to 0.
        healer.healTicks--;
        // Math.max avoids a division by zero when the configured duration rounds to no ticks.
        int total = Math.max(1, Tuning.ticks(Tuning.healSeconds));
        // Example: a healAmount of 6 over 100 ticks gives 0.06 per tick. Over the 100 calls that
        // adds up to 6, unless maxHp caps it first.
        double perTick = Tuning.healAmount / total; // healAmount per healSeconds, spread evenly
        // True when the remaining count is a multiple of 10, including the final tick at 0.
        boolean pulse = healer.healTicks % 10 == 0;

        ServerLevel level = (ServerLevel) entity.m_9236_();
        // heal every living survivor in range
        for (Participant p : game.survivors()) {
            if (p.vitals.state != LifeState.ALIVE)
                continue;
            LivingEntity e = p.entity(game.server());
            if (e == null || e.m_9236_() != entity.m_9236_() || e.m_20270_(entity) > Tuning.healRadius)
                continue;
            // Clamped so no survivor goes above maxHp.
            p.vitals.hp = Math.min(p.vitals.maxHp, p.vitals.hp + perTick);
            // particles on whoever is being healed
            if (healer.healTicks % 3 == 0) {
                level.m_8767_(ParticleTypes.f_123748_,
                        e.m_20185_(), e.m_20186_() + 1.0, e.m_20189_(), 3, 0.35, 0.6, 0.35, 0.0);
            }
            // every half second, a marker above their head
            if (pulse) {
                level.m_8767_(ParticleTypes.f_123750_,
                        e.m_20185_(), e.m_20186_() + 2.1, e.m_20189_(), 1, 0.2, 0.1, 0.2, 0.0);
            }
        }
        // The snapshot is refreshed after healing, so next tick's damage check compares against
        // this tick's hp, including any heal the healer just received.
        healer.healLastHp = v.hp;

        // green sparkles scattered over the heal area every other tick
        RandomSource random = level.m_213780_();
        // Eight sparkles on ticks where the remaining count is even, none on odd ones.
        for (int i = 0; i < (healer.healTicks % 2 == 0 ? 8 : 0); i++) {
            double a = random.m_188500_() * Math.PI * 2;
            // Taking the square root of a uniform value spreads the points evenly over the disc's
            // area, instead of bunching them near the centre.
            double r = Math.sqrt(random.m_188500_()) * Tuning.healRadius;
            level.m_8767_(GREEN,
                    entity.m_20185_() + Math.cos(a) * r, entity.m_20186_() + 0.15 + random.m_188500_() * 0.8,
                    entity.m_20189_() + Math.sin(a) * r, 1, 0.0, 0.05, 0.0, 0.0);
        }

        // a ring that climbs the healer and repeats every second
        double rise = (healer.healTicks % 20) / 20.0 * 2.2;
        // Four points 90 degrees apart, turning 0.35 radians per tick. Their height is (healTicks
        // % 20) / 20 × 2.2, so 15 ticks left puts them 1.65 above the feet. They drop back to the
        // feet every 20 ticks.
        for (int k = 0; k < 4; k++) {
            double a = healer.healTicks * 0.35 + k * Math.PI / 2;
            level.m_8767_(ParticleTypes.f_123748_,
                    entity.m_20185_() + Math.cos(a) * 0.9, entity.m_20186_() + rise, entity.m_20189_() + Math.sin(a) * 0.9,
                    1, 0.0, 0.0, 0.0, 0.0);
        }
        if (pulse) {
            // Twelve points on the edge of the heal radius, turning 0.05 radians per tick.
            for (int i = 0; i < 12; i++) {
                double a = Math.PI * 2 * i / 12 + healer.healTicks * 0.05;
                level.m_8767_(ParticleTypes.f_123748_,
                        entity.m_20185_() + Math.cos(a) * Tuning.healRadius, entity.m_20186_() + 0.3,
                        entity.m_20189_() + Math.sin(a) * Tuning.healRadius, 1, 0.0, 0.0, 0.0, 0.0);
            }
            // (healTicks + 19) / 20 rounds the seconds up: 30 ticks shows 2s, 20 shows 1s and 1
            // shows 1s.
            if (sp != null)
                sp.m_5661_(
                        Component.m_237113_("Healing... " + ((healer.healTicks + 19) / 20) + "s")
                                .m_130940_(ChatFormatting.GREEN), true);
        }

        // On the last tick the finishing sound, log line and message go out. That message is sent
        // after this tick's pulse message.
        if (healer.healTicks == 0) {
            level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    SoundEvents.f_12275_, SoundSource.PLAYERS, 0.8f, 1.2f);
            game.log("heal: " + healer.name + " finished");
            if (sp != null)
                sp.m_5661_(
                        Component.m_237113_("Heal complete").m_130940_(ChatFormatting.GREEN), true);
        }
    }
}
