package com.selvinia.game;

import com.selvinia.ability.Ability;
import com.selvinia.network.FxPacket;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Killer-on-survivor combat: melee targeting, hits, parries, stuns and blinding.
 */
public final class Combat {

    private Combat() {}

    /**
     * The closest alive survivor within {@code range} of {@code from}'s eyes, in line of sight, whose
     * horizontal direction from {@code from} has at least {@code minDot} with {@code from}'s horizontal look.
     * The direction is only checked for survivors more than 0.8 blocks away.
     *
     * minDot of -1 accepts every direction.
     */
    @Nullable
    public static Participant meleeTarget(GameManager game, LivingEntity from, double range, double minDot) {
        Vec3 eye = from.m_146892_();
        Vec3 look = horizontal(from.m_20252_(1f), from.m_146908_());
        Participant best = null;
        double bestDist = Double.MAX_VALUE;
        for (Participant p : game.survivors()) {
            if (p.vitals.state != LifeState.ALIVE) continue;
            LivingEntity e = p.entity(game.server());
            if (e == null || e == from || e.m_9236_() != from.m_9236_()) continue;
            // Closest point of the body box, not its centre.
            AABB box = e.m_20191_();
            // Clamping the eye into the box gives the box point nearest the eye. An eye inside the
            // box gives distance zero.
            Vec3 closest = new Vec3(
                    Mth.m_14008_(eye.f_82479_, box.f_82288_, box.f_82291_),
                    Mth.m_14008_(eye.f_82480_, box.f_82289_, box.f_82292_),
                    Mth.m_14008_(eye.f_82481_, box.f_82290_, box.f_82293_));
            double dist = closest.m_82554_(eye);
            if (dist > range) continue;
            // Direction uses feet positions on the horizontal plane, so height differences do not
            // matter.
            Vec3 to = new Vec3(e.m_20185_() - from.m_20185_(), 0, e.m_20189_() - from.m_20189_());
            double len = to.m_82553_();
            // Within 0.8 blocks any facing passes. Example: a minDot of 0.5 accepts directions
            // within 60 degrees either side of the look.
            if (len > 0.8 && to.m_82490_(1 / len).m_82526_(look) < minDot) continue;
            if (!from.m_142582_(e)) continue;
            // On equal distances, the survivor found first in list order is kept.
            if (dist < bestDist) {
                bestDist = dist;
                best = p;
            }
        }
        return best;
    }

    /** A look vector flattened onto the ground, falling back to yaw when it was straight down or up. */
    public static Vec3 horizontal(Vec3 v, float yRot) {
        Vec3 h = new Vec3(v.f_82479_, 0, v.f_82481_);
        // Looking straight up or down leaves almost no horizontal part, so the yaw gives the
        // facing. Yaw 0 gives (0, 0, 1); yaw 90 gives (-1, 0, 0).
        if (h.m_82556_() < 1e-6) {
            float r = yRot * 0.017453292F;
            return new Vec3(-Mth.m_14031_(r), 0, Mth.m_14089_(r));
        }
        return h.m_82541_();
    }

    /** Whether the participant's second ability is the diamond parry. */
    private static boolean diamond(Participant p) {
        // Recognised by the ability id in the second slot, not by the character itself.
        Ability parry = p.character().ability(AbilityKey.ABILITY_2);
        return parry != null && "diamond_parry".equals(parry.id());
    }

    /**
     * Survivor takes a hit from {@code killerEntity}. A raised shield blocks any hit; only a melee hit that
     * is parried stuns the killer.
     * @param melee true if a parry should stun the killer.
     */
    public static HitOutcome hitSurvivor(
        GameManager game,
        Participant killer,
        LivingEntity killerEntity,
        Participant target,
        double damage,
        String cause,
        boolean melee
    ) {
        LivingEntity te = target.entity(game.server());
        // Survivors who are not alive, or have no entity, take nothing.
        if (te == null || target.vitals.state != LifeState.ALIVE) {
            return HitOutcome.IGNORED;
        }
        ServerLevel level = (ServerLevel) te.m_9236_();

        // Any active shield absorbs the hit, melee or not, and is used up by it.
        if (target.vitals.shieldTicks > 0) {
            target.vitals.shieldTicks = 0;
            // Taking the larger value keeps a longer boost that is already running.
            target.vitals.speedBoostTicks = Math.max(target.vitals.speedBoostTicks, 30); // at least 1.5 s of speed boost
            // Counted here for a hit that is not melee, which stuns no one; a melee parry is
            // counted once, by stunKiller below.
            if (!melee) target.stunsLanded++;
            level.m_6263_(null, te.m_20185_(), te.m_20186_(), te.m_20189_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 1.3f, 0.8f);
            level.m_8767_(ParticleTypes.f_123797_, te.m_20185_(), te.m_20186_() + 1.2, te.m_20189_(), 24, 0.4, 0.4, 0.4, 0.35);
            game.fx(target, FxPacket.Kind.PARRY, 0);
            game.log("parry: " + target.name + " blocked " + killer.name + "'s " + cause);
            if (melee) {
                double stun = diamond(target) ? Tuning.diamondParryStunSeconds : Tuning.shieldStunSeconds;
                stunKiller(game, killer, killerEntity, Tuning.ticks(stun), "parry", target);
            }
            return HitOutcome.PARRIED;
        }

        // Diamond Steve takes scaled damage.
        boolean resist = diamond(target);
        // Only the damage applied is scaled; the log and the HURT effect below use the unscaled
        // value.
        HitOutcome outcome = target.vitals.damage(resist ? damage * Tuning.diamondSteveDamageTaken : damage);
        // A hit the vitals ignore earns no credit, sound or knockback.
        if (outcome == HitOutcome.IGNORED) return outcome;
        killer.hitsLanded++;
        level.m_7726_().m_8394_(te, new ClientboundHurtAnimationPacket(te));
        level.m_6263_(null, te.m_20185_(), te.m_20186_(), te.m_20189_(),
                outcome == HitOutcome.HURT ? SoundEvents.f_12323_ : SoundEvents.f_12316_,
                SoundSource.PLAYERS, 1f, 1f);

        // Knock the survivor away from the killer, harder on a plain hurt.
        double dx = killerEntity.m_20185_() - te.m_20185_();
        double dz = killerEntity.m_20189_() - te.m_20189_();
        // Skipped when both stand within 0.01 blocks of each other horizontally, which gives no
        // usable direction.
        if (dx * dx + dz * dz > 0.0001) {
            te.m_147240_(outcome == HitOutcome.HURT ? 0.45 : 0.2, dx, dz);
            te.f_19864_ = true;
        }

        game.log("hit: " + killer.name + " " + cause + " -> " + target.name + " (" + (int) damage + ") outcome=" + outcome + " hp=" + (int) target.vitals.hp + " lives=" + target.vitals.lives);

        // Only HURT, DOWNED and KILLED award points. Each outcome passes to the game for its own
        // follow-up.
        switch (outcome) {
            case HURT:
                game.fx(target, FxPacket.Kind.HURT, (int) damage);
                game.award(killer, Tuning.pointsPerHit, "Hit");
                break;
            case DOWNED:
                killer.downsLanded++;
                game.award(killer, Tuning.pointsPerDown, "Down");
                game.onDowned(target, killer);
                break;
            case KILLED:
                game.award(killer, Tuning.pointsPerKill, "Kill");
                game.onKilled(target, killer.name + "'s " + cause);
                break;
            default:
                break;
        }
        return outcome;
    }

    /**
     * Stuns the killer for {@code ticks}, scaled in last stand when a survivor caused it, and credits
     * {@code by} if given.
     */
    public static void stunKiller(GameManager game, @Nullable Participant killer, @Nullable LivingEntity killerEntity, int ticks, String cause, @Nullable Participant by) {
        // Only a killer with an entity is stunned; zero or negative ticks do nothing.
        if (killer == null || killer.role != Role.KILLER || killerEntity == null || ticks <= 0) return;
        // Scaling applies only in last stand and only when a non-killer caused the stun. A stun
        // with no credited participant is never scaled.
        if (by != null && game.lastStand() && !by.isKiller()) {
            ticks = (int) Math.round(ticks * Tuning.lastStandStunMultiplier);
        }
        // A shorter stun never cuts an existing longer one.
        killer.vitals.stunTicks = Math.max(killer.vitals.stunTicks, ticks);
        killer.lungeTicks = 0;
        // A stun also cancels a pending swing.
        killer.slashWindupTicks = 0;
        if (killerEntity instanceof Mob mob) mob.m_21573_().m_26573_();
        ServerLevel level = (ServerLevel) killerEntity.m_9236_();
        level.m_6263_(null, killerEntity.m_20185_(), killerEntity.m_20186_(), killerEntity.m_20189_(), SoundEvents.f_11668_, SoundSource.HOSTILE, 0.6f, 1.6f);
        level.m_8767_(ParticleTypes.f_123808_, killerEntity.m_20185_(), killerEntity.m_20186_() + 2.0, killerEntity.m_20189_(), 30, 0.35, 0.2, 0.35, 0.1);
        if (by != null) {
            by.stunsLanded++;
            by.stuns++;
            game.award(by, Tuning.pointsPerStun, "Stun");
        }
        game.fx(killer, FxPacket.Kind.STUNNED, ticks);
        // Shown in seconds at 20 ticks per second, so 50 ticks reads as 2.5s.
        game.log("stun: " + killer.name + " by " + (by != null ? by.name + "'s " : "") + cause + " for " + String.format("%.1f", ticks / 20.0) + "s");
    }

    /**
     * Blind time only ever extends. Only player killers get the effect; any other entity just has
     * blindTicks set.
     */
    public static void blind(Participant killer, LivingEntity e, int ticks) {
        if (ticks <= 0) return;
        killer.blindTicks = Math.max(killer.blindTicks, ticks);
        if (e instanceof ServerPlayer player) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, ticks, 0, false, false, true));
        }
    }
}
