/*
 * Drives one Killer bot per tick. A stun or lunge pauses the bot, and a pending slash windup is
 * counted down until PRIMARY fires. Otherwise `look` runs every few ticks to score survivors and
 * store the chosen target, `lastKnown` and `lastHeading`. `tick` then takes exactly one branch:
 * chase a visible target, walk to a position projected from the last sighting, run a timed search
 * around `searchCenter`, close on a far downed survivor, or patrol. The counters `repath`,
 * `reaction` and `windup` are instance state shared by `tick`, `chase` and `search`, and `noInfo`
 * decides when ABILITY_3 is spent.
 */
package com.selvinia.entity;

import com.selvinia.ability.Ability;
import com.selvinia.ability.PickaxeThrow;
import com.selvinia.game.AbilityKey;
import com.selvinia.game.BotSkill;
import com.selvinia.game.GameManager;
import com.selvinia.game.LifeState;
import com.selvinia.game.Participant;
import com.selvinia.game.Tuning;

import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The Killer's decision tree. Each bot rolls a preferred plan once, which only
 * biases target scoring; retargeting still favours whoever is closest, seen,
 * near a downed survivor being revived, or badly hurt. Seen survivors are
 * chased and attacked, lost ones are tracked to a projected position and then
 * searched for, far-off downed survivors are closed on, reveal is used when
 * the bot has gone too long without information, and medium and hard bots may
 * feint against a shielded target.
 */
public final class KillerBrain implements BotBrain {

    /** Which survivor the bot prefers, before proximity and exposure take over. */
    private enum Plan { HEALER_FIRST, FIGHTER_FIRST, OPPORTUNIST }

    /**
     * Fixed for the lifetime of this brain; `planBonus` is its only reader.
     */
    private final Plan plan = rollPlan();

    @Nullable private Participant target;
    /**
     * Null means there is no lead to follow; it is cleared when a search begins.
     */
    @Nullable private Vec3 lastKnown;
    /**
     * The target's velocity at the last sighting; `guess` and `search` read its horizontal part.
     */
    private Vec3 lastHeading = Vec3.f_82478_;
    @Nullable private Vec3 searchCenter;
    private int searchTicks;
    @Nullable private Vec3 patrol;
    /**
     * Ticks since the target was last seen. Exceeding `skill.giveUpTicks` drops the target, and a
     * successful `look` resets it to 0.
     */
    private int lostTicks;
    /**
     * Ticks without any sighting. Exceeding `skill.revealAfterTicks` spends ABILITY_3 when it is
     * ready.
     */
    private int noInfo;
    /**
     * Ticks left before PRIMARY fires; while this is positive, `tick` does nothing but face the
     * victim.
     */
    private int windup;
    /**
     * One countdown shared by chase, tracking, body-closing and search, so switching branches
     * carries over the remaining delay.
     */
    private int repath;
    private int sightCheck;
    /**
     * Ticks a freshly chosen target must be chased before an attack is allowed.
     */
    private int reaction;
    private boolean targetVisible;

    /**
     * One roll in [0,1): below 0.4 picks HEALER_FIRST, 0.4 to 0.7 picks FIGHTER_FIRST, and the
     * rest picks OPPORTUNIST, a 40/30/30 split.
     */
    private static Plan rollPlan() {
        double roll = ThreadLocalRandom.current().nextDouble();
        if (roll < 0.4) {
            return Plan.HEALER_FIRST;
        } else if (roll < 0.7) {
            return Plan.FIGHTER_FIRST;
        }
        return Plan.OPPORTUNIST;
    }

    @Override
    public void tick(GameManager game, Participant self, BotEntity bot) {
        BotSkill skill = bot.skill();
        RandomSource rng = bot.m_217043_();
        // Published before the early returns, so it reflects the windup left by the previous tick
        // even while stunned.
        bot.setWindup(windup > 0);
        // A stun zeroes both the local windup and `self.slashWindupTicks`, so an interrupted slash
        // never fires after the stun ends.
        if (self.vitals.stunTicks > 0) {
            bot.m_21573_().m_26573_();
            bot.m_6858_(false);
            windup = 0;
            self.slashWindupTicks = 0;
            return;
        } else if (self.lungeTicks > 0) {
            return;
        }
        // The windup is mirrored into `self.slashWindupTicks` each tick, and PRIMARY fires on the
        // tick it reaches zero; a windup of 5 fires on the fifth tick.
        if (windup > 0) {
            LivingEntity victim = target != null ? target.entity(game.server()) : null;
            if (victim != null) {
                BotMoves.face(bot, victim);
            }
            windup--;
            self.slashWindupTicks = windup;
            if (windup == 0) {
                game.useAbility(self, AbilityKey.PRIMARY);
            }
            return;
        }
        if (--sightCheck <= 0) {
            // LOW bots rescan on a base interval of 6 ticks and other skills on 4, plus a small
            // random offset.
            sightCheck = (skill == BotSkill.LOW ? 6 : 4) + rng.m_188503_(2);
            look(game, self, bot, skill);
        }
        // `targetVisible` keeps the last scan's result between scans, so both counters grow on
        // every tick since a scan found nobody.
        if (!targetVisible) {
            noInfo++;
            lostTicks++;
        }
        // Dropping a downed or long-lost target keeps `lastKnown`, so the bot still walks to the
        // projected position before searching.
        if (target != null && (target.vitals.state != LifeState.ALIVE || lostTicks > skill.giveUpTicks)) {
            target = null;
        }
        if (noInfo > skill.revealAfterTicks && self.ready(AbilityKey.ABILITY_3)) {
            game.useAbility(self, AbilityKey.ABILITY_3);
            noInfo = 0;
            // Setting this to 0 makes the next tick's pre-decrement go non-positive, forcing a
            // scan right after the reveal.
            sightCheck = 0;
        }
        LivingEntity victim = target != null ? target.entity(game.server()) : null;
        if (victim != null && targetVisible) {
            chase(game, self, bot, victim, skill, rng);
            return;
        } else if (lastKnown != null) {
            Vec3 guess = guess();
            bot.m_6858_(target != null);
            if (--repath <= 0 || bot.m_21573_().m_26571_()) {
                repath = 10;
                // If the request toward the projected point returns false, the bot falls back to
                // the exact last sighting at speed 1.0.
                if (!bot.m_21573_().m_26519_(guess.f_82479_, guess.f_82480_, guess.f_82481_, target != null ? BotEntity.SPRINT : 1.0)) {
                    bot.m_21573_().m_26519_(lastKnown.f_82479_, lastKnown.f_82480_, lastKnown.f_82481_, 1.0);
                }
            }
            // Arrival near either point, or the `m_26571_` check after more than 40 lost ticks,
            // turns tracking into a search. It is centred on the guess when that is within the
            // 36.0 threshold, otherwise on `lastKnown`, and lasts 100 ticks plus a random extra.
            // Clearing `lastKnown` and `target` hands the next tick to the search branch.
            if (bot.m_20238_(guess) < 6.0 || bot.m_20238_(lastKnown) < 4.0 || (bot.m_21573_().m_26571_() && lostTicks > 40)) {
                searchCenter = bot.m_20238_(guess) < 36.0 ? guess : lastKnown;
                searchTicks = 100 + rng.m_188503_(80);
                lastKnown = null;
                target = null;
            }
            return;
        } else {
            bot.m_6858_(false);
            // An active search takes precedence over downed bodies and patrolling.
            if (searchTicks > 0 && searchCenter != null) {
                search(bot, rng);
                return;
            } else if (skill != BotSkill.LOW) {
                LivingEntity body = downedBody(game, bot);
                // Only a body farther than the 36.0 threshold is approached; a nearer one falls
                // through to patrolling.
                if (body != null && bot.m_20280_(body) > 36.0) {
                    if (--repath <= 0 || bot.m_21573_().m_26571_()) {
                        repath = 12;
                        bot.m_21573_().m_5624_(body, 1.0);
                    }
                    return;
                }
            }
            // `patrolPoint` may return null, in which case `patrol` stays null and another point
            // is requested next tick.
            if (patrol == null || bot.m_21573_().m_26571_() || bot.m_20238_(patrol) < 4.0) {
                patrol = BotMoves.patrolPoint(game, bot, skill != BotSkill.LOW);
                if (patrol != null) {
                    bot.m_21573_().m_26519_(patrol.f_82479_, patrol.f_82480_, patrol.f_82481_, 1.0);
                }
            }
        }
    }

    private void chase(GameManager game, Participant self, BotEntity bot, LivingEntity victim, BotSkill skill, RandomSource rng) {
        double distance = bot.m_20270_(victim);
        // Movement is refreshed every 6 ticks even while `reaction` blocks attacks, so the
        // reaction delay never slows the pursuit.
        bot.m_6858_(true);
        bot.m_21563_().m_24960_(victim, 30.0F, 30.0F);
        if (--repath <= 0 || bot.m_21573_().m_26571_()) {
            repath = 6;
            bot.m_21573_().m_5624_(victim, BotEntity.SPRINT);
        }
        if (reaction > 0) {
            reaction--;
            return;
        }
        // With probability `mistakeChance`, 1.3 is added to the reach, so the bot may start a
        // slash from too far away.
        double reach = primaryReach(self) + (rng.m_188501_() < mistakeChance(skill) ? 1.3 : 0.0);
        if (distance <= reach && self.ready(AbilityKey.PRIMARY)) {
            // A feint skips this tick's swing only; with no cooldown spent, the bot can try again
            // on the next tick.
            if (target.vitals.shieldTicks > 0 && rng.m_188501_() < feintChance(skill)) {
                return;
            }
            // The windup is jittered around `skill.windupTicks` and floored at 3 ticks.
            windup = Math.max(3, skill.windupTicks + rng.m_188503_(5) - 2);
            self.slashWindupTicks = windup;
            BotMoves.face(bot, victim);
            return;
        }
        // Characters whose ABILITY_1 id is "stomp" use `longSteveMoves`. Others may lunge at 4.5
        // to 8.5 or throw the pickaxe at more than 9 up to 24, each gated by a 1-in-odds roll and
        // by `face` or `aim` returning true. The 0.02 passed to `aim` equals what `ThrownPickaxe`
        // returns from `m_7139_`.
        if ("stomp".equals(abilityId(self, AbilityKey.ABILITY_1))) {
            longSteveMoves(game, self, bot, victim, distance, skill, rng);
        } else if (distance >= 4.5 && distance <= 8.5 && self.ready(AbilityKey.ABILITY_1)
            && rng.m_188503_(skill.lungeOdds) == 0 && BotMoves.face(bot, victim)) {
            game.useAbility(self, AbilityKey.ABILITY_1);
        } else if (distance > 9.0 && distance <= 24.0 && self.ready(AbilityKey.ABILITY_2)
            && rng.m_188503_(skill.pickaxeOdds) == 0
            && BotMoves.aim(bot, victim, target.velocity, PickaxeThrow.SPEED, 0.02, skill.aimErrorDegrees)) {
            game.useAbility(self, AbilityKey.ABILITY_2);
        }
    }

    /** Last known position projected along the last seen heading, at most ten blocks ahead. */
    private Vec3 guess() {
        // Returns the `Vec3.f_82478_` constant when there is no last sighting.
        if (lastKnown == null) {
            return Vec3.f_82478_;
        }
        double speed = lastHeading.m_165924_();
        // Below 0.02 the target counts as standing still, so the guess is the last sighting
        // itself.
        if (speed < 0.02) {
            return lastKnown;
        }
        Vec3 dir = new Vec3(lastHeading.f_82479_, 0.0, lastHeading.f_82481_).m_82541_();
        // Only the horizontal direction is kept, and the offset is 30 times the speed, capped at
        // 10. A speed of 0.2 projects 6.0 ahead, while 0.5 would give 15 and is capped to 10.
        return lastKnown.m_82549_(dir.m_82490_(Math.min(10.0, speed * 30.0)));
    }

    /**
     * The caller guarantees that `searchCenter` is non-null. A new point is chosen only when the
     * `m_26571_` check holds and `repath` expires.
     */
    private void search(BotEntity bot, RandomSource rng) {
        searchTicks--;
        if (bot.m_21573_().m_26571_() && --repath <= 0) {
            repath = 5 + rng.m_188503_(15);
            boolean hasHeading = lastHeading.m_165924_() > 0.02;
            // With a remembered heading, 70% of picks fall within ±70° of it, so the search leans
            // the way the target was moving; other picks use a uniform angle.
            double angle = hasHeading && rng.m_188501_() < 0.7F
                ? Math.atan2(lastHeading.f_82481_, lastHeading.f_82479_) + (rng.m_188500_() * 2.0 - 1.0) * Math.toRadians(70.0)
                : rng.m_188500_() * Math.PI * 2.0;
            // Each search point lies between 4 and 13 from the centre.
            double dist = 4.0 + rng.m_188500_() * 9.0;
            Vec3 point = searchCenter.m_82520_(Math.cos(angle) * dist, 0.0, Math.sin(angle) * dist);
            bot.m_21573_().m_26519_(point.f_82479_, point.f_82480_, point.f_82481_, 1.0);
        }
        if (rng.m_188503_(15) == 0) {
            bot.m_21563_().m_24946_(bot.m_20185_() + rng.m_188583_() * 6.0, bot.m_20188_(), bot.m_20189_() + rng.m_188583_() * 6.0);
        }
        if (searchTicks <= 0) {
            searchCenter = null;
        }
    }

    @Nullable
    private static String abilityId(Participant self, AbilityKey key) {
        // Null when the character has no ability for the key; callers compare with a literal's
        // `equals`, so null is handled.
        Ability ability = self.character().ability(key);
        return ability == null ? null : ability.id();
    }

    private static double primaryReach(Participant self) {
        // A "long_reach" primary swings from `Tuning.longReachRange` minus a 0.4 margin; every
        // other primary uses 2.9.
        return "long_reach".equals(abilityId(self, AbilityKey.PRIMARY)) ? Tuning.longReachRange - 0.4 : 2.9;
    }

    private void longSteveMoves(GameManager game, Participant self, BotEntity bot, LivingEntity victim, double distance, BotSkill skill, RandomSource rng) {
        // The stomp roll uses half of `lungeOdds`, floored at 2, so it is tried more often than
        // the grab. The grab band starts where `primaryReach` ends for a "long_reach" primary.
        if (distance <= Tuning.stompRadius - 0.6 && self.ready(AbilityKey.ABILITY_1)
            && rng.m_188503_(Math.max(2, skill.lungeOdds / 2)) == 0) {
            game.useAbility(self, AbilityKey.ABILITY_1);
        } else if (distance > Tuning.longReachRange - 0.4 && distance <= Tuning.grabRange - 0.5
            && self.ready(AbilityKey.ABILITY_2) && rng.m_188503_(skill.lungeOdds) == 0 && BotMoves.face(bot, victim)) {
            game.useAbility(self, AbilityKey.ABILITY_2);
        }
    }

    private static float feintChance(BotSkill skill) {
        // LOW bots never feint.
        return switch (skill) { case HARD -> 0.7F; case MEDIUM -> 0.4F; case LOW -> 0.0F; };
    }

    private static float mistakeChance(BotSkill skill) {
        return switch (skill) { case HARD -> 0.005F; case MEDIUM -> 0.015F; case LOW -> 0.03F; };
    }

    /**
     * True when the candidate stands within `Tuning.reviveRange` plus 0.5 of a downed survivor
     * with positive `reviveProgress` in the same level.
     */
    private static boolean reviving(GameManager game, LivingEntity candidate) {
        for (Participant other : game.survivors()) {
            if (other.vitals.state != LifeState.DOWNED || other.reviveProgress <= 0) {
                continue;
            }
            LivingEntity downed = other.entity(game.server());
            if (downed != null && downed.m_9236_() == candidate.m_9236_() && downed.m_20270_(candidate) <= Tuning.reviveRange + 0.5) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private static LivingEntity downedBody(GameManager game, BotEntity bot) {
        LivingEntity best = null;
        double bestDist = 48.0 * 48.0;
        for (Participant other : game.survivors()) {
            if (other.vitals.state != LifeState.DOWNED) {
                continue;
            }
            LivingEntity victim = other.entity(game.server());
            if (victim == null || victim.m_9236_() != bot.m_9236_()) {
                continue;
            }
            double dist = bot.m_20280_(victim);
            if (dist < bestDist) {
                bestDist = dist;
                best = victim;
            }
        }
        return best;
    }

    /** Plan preference as a score discount; lower scores are pursued first. */
    private double planBonus(Participant other) {
        String id = other.characterId;
        return switch (plan) {
            case HEALER_FIRST -> "healer".equals(id) ? 10.0 : "fighter".equals(id) ? 5.0 : 0.0;
            case FIGHTER_FIRST -> "fighter".equals(id) ? 10.0 : "healer".equals(id) ? 5.0 : 0.0;
            case OPPORTUNIST -> 0.0;
        };
    }

    private void look(GameManager game, Participant self, BotEntity bot, BotSkill skill) {
        // While blinded nothing counts as visible, but `target` is kept for the tracking branch.
        if (self.blindTicks > 0) {
            targetVisible = false;
            return;
        }
        boolean revealed = self.revealTicks > 0;
        Participant best = null;
        double bestScore = Double.MAX_VALUE;
        for (Participant other : game.survivors()) {
            if (other.vitals.state != LifeState.ALIVE) {
                continue;
            }
            LivingEntity victim = other.entity(game.server());
            if (victim == null || victim.m_9236_() != bot.m_9236_()) {
                continue;
            }
            double distance = bot.m_20270_(victim);
            boolean noticed;
            // A reveal or a distance under 3.5 always notices the survivor. Otherwise the three
            // branches apply different fractions of `skill.killerSight`, and the `m_20142_` branch
            // notices within half range even without `m_142582_`.
            if (revealed || distance < 3.5) {
                noticed = true;
            } else if (victim.m_6047_()) {
                noticed = distance < skill.killerSight * 0.45 && bot.m_142582_(victim);
            } else if (victim.m_20142_()) {
                noticed = distance < skill.killerSight * 0.5 || (distance < skill.killerSight && bot.m_142582_(victim));
            } else {
                noticed = distance < skill.killerSight && bot.m_142582_(victim);
            }
            if (!noticed) {
                continue;
            }
            // Lower is better. A current-target healer under HEALER_FIRST, 12 away, being revived
            // and below half health, scores 12 - 8 - 10 - 4 - 3 = -13. The strict comparison keeps
            // the earlier survivor on ties.
            double score = distance
                - (reviving(game, victim) ? 8 : 0)
                - planBonus(other)
                - (other.vitals.hp < other.vitals.maxHp * 0.5 ? 4 : 0)
                - (other == target ? 3 : 0);
            if (score < bestScore) {
                bestScore = score;
                best = other;
            }
        }
        targetVisible = best != null;
        if (best != null) {
            // The reaction delay applies only when switching targets, so re-sighting the same
            // survivor allows an immediate attack.
            if (best != target) {
                reaction = skill.reactionTicks + bot.m_217043_().m_188503_(5);
            }
            target = best;
            LivingEntity victim = best.entity(game.server());
            if (victim != null) {
                lastKnown = victim.m_20182_();
                lastHeading = best.velocity;
            }
            searchTicks = 0;
            searchCenter = null;
            lostTicks = 0;
            noInfo = 0;
        }
    }
}
