package com.selvinia.entity;

import com.selvinia.ability.DoubleJump;
import com.selvinia.ability.GravelThrow;
import com.selvinia.ability.Heal;
import com.selvinia.game.AbilityKey;
import com.selvinia.game.BotSkill;
import com.selvinia.game.GameManager;
import com.selvinia.game.LifeState;
import com.selvinia.game.Participant;
import com.selvinia.game.Tuning;
import com.selvinia.game.Vitals;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * What a bot survivor does each tick: flee the killer, revive downed teammates, go to or
 * guard the healer, heal the wounded, head for an open exit and use each character's abilities.
 * A bot that sees the killer calls out his position, and other bots in range hear it.
 */
public final class SurvivorBrain implements BotBrain {

    /** How long a call-out stays heard, in ticks. */
    private static final int CALLOUT_TICKS = 60;
    /** How far from the killer a bot stands when stepping in. */
    private static final double STEP_IN = 11.0;
    /** How many ticks a sighting is remembered. */
    private static final int THREAT_MEMORY = 400;
    /** At or below this share of health, a survivor goes to the healer. */
    private static final double LOW_HEALTH = 0.45;

    /** The last sighting any bot called out, and when. Static, so it is shared across bots. */
    @Nullable private static GameManager calloutGame;
    @Nullable private static Vec3 calloutAt;
    /**
     * Starting at half of Long.MIN_VALUE keeps tick - calloutTick from overflowing before any
     * call-out, so an unset call-out always reads as stale. Starting at Long.MIN_VALUE itself
     * would wrap the difference negative and pass the age check.
     */
    private static long calloutTick = Long.MIN_VALUE / 2;

    /**
     * One countdown is shared by every movement branch below. Each branch resets it to its own
     * period, so switching branches can carry a short leftover count into the new one.
     */
    private int replan;
    private int idle;
    /** &gt;0 = recently spooked — keep moving/hidden. */
    private int alarm;
    /** Ticks remaining before the next ability reaction. */
    private int react;
    private int sightCheck;
    /** How long the last known killer position is still trusted. */
    private int threatMemory;
    private Vec3 threatHeading = Vec3.f_82478_;
    /** Ticks left of the startled pause after first seeing the killer. */
    private int startle;
    /** Whether we are holding still to revive a downed mate. */
    private boolean reviving;
    /** Consecutive ticks the killer has been within 2 blocks while we revive. */
    private int killerOnTop;
    /** Flips so consecutive jukes alternate sides. */
    private int jukeSide = 1;
    /** Ticks after a jump during which the second jump may fire. */
    private int doubleJumpPlanned;
    /** Whether we could see the killer last check — a <i>change</i> in this is the moment we startle. */
    private boolean wasSeeing;
    /** Whether the killer is out of sight while his guessed position is within 22 blocks. */
    private boolean hidden;
    /** Whether we could see the killer at the last check; false once he is gone. */
    private boolean sees;
    @Nullable private Vec3 lastThreat;

    @Override
    public void tick(GameManager game, Participant self, BotEntity bot) {
        Vitals v = self.vitals;
        // Sneaking is cleared every tick, so only the branch that runs this tick can keep it on.
        bot.setSneaking(false); // re-decided below
        if (!v.inPlay()) {
            return;
        }
        BotSkill skill = bot.skill();
        // A healing bot always plays at the highest skill.
        boolean isHealer = Heal.ID.equals(abilityId(self, AbilityKey.ABILITY_2));
        if (isHealer) {
            skill = BotSkill.HARD;
        }
        var r = bot.m_217043_();
        long now = bot.m_9236_().m_46467_();
        Participant killer = game.killer();
        LivingEntity km = killer == null ? null : killer.entity(game.server());
        // With km null, distToKiller becomes MAX_VALUE, so every distance test below treats the
        // killer as far.
        if (km != null && km.m_9236_() != bot.m_9236_()) {
            km = null; // different dimension — safe to treat as out of sight
        }
        double distToKiller = km == null ? Double.MAX_VALUE : bot.m_20270_(km);

        // Downed: stay put while a teammate is near and the killer is not; otherwise crawl away
        // from the killer.
        if (v.state == LifeState.DOWNED) {
            bot.m_6858_(false);
            // Stay put only with a mate within 24 and no killer within 10. Otherwise re-pick a
            // crawl point every 20 ticks.
            if (teammateWithin(game, self, bot, 24) && (km == null || distToKiller > 10)) {
                bot.m_21573_().m_26573_();
            } else if (--replan <= 0) {
                replan = 20;
                Vec3 back = km == null ? null : BotMoves.fleePoint(game, bot, km.m_20182_(), 4, 8, skill.smartFlee);
                if (back != null) {
                    bot.m_21573_().m_26519_(back.f_82479_, back.f_82480_, back.f_82481_, 1.0);
                }
            }
            return;
        }

        // Line of sight is rechecked every 4 ticks; first sight of the killer startles the bot
        // for a skill-dependent number of ticks.
        if (--sightCheck <= 0) {
            sightCheck = 4;
            sees = km != null && distToKiller < skill.sight && bot.m_142582_(km);
            // The bot startles only when sight changes from not seeing to seeing. Both values
            // update every 4 ticks, so a glimpse between checks is missed.
            if (sees && !wasSeeing) {
                startle = switch (skill) {
                    case LOW -> 8 + r.m_188503_(10);
                    case MEDIUM -> 4 + r.m_188503_(7);
                    case HARD -> 2 + r.m_188503_(4);
                };
            }
            wasSeeing = sees;
            // hidden uses the projected position from guessThreat, not the raw last sighting. Like
            // sees, it updates only every 4 ticks.
            hidden = km != null && !sees && lastThreat != null && threatMemory > 0
                    && bot.m_20182_().m_82554_(guessThreat()) < 22;
        }
        // A killer gone since the last check (logout, unload, other dimension) is out of sight.
        if (km == null) sees = false;
        // "seen" is wider than "sees": it also counts the killer within 9 blocks or while
        // revealTicks runs. Only a real sighting is called out to other bots.
        boolean seen = km != null && (sees || distToKiller < 9 || killer.revealTicks > 0);
        boolean heardHim = false;
        if (seen) {
            lastThreat = km.m_20182_();
            threatHeading = killer.velocity;
            threatMemory = THREAT_MEMORY;
            alarm = alarmTicks(skill);
            // Call-outs happen only on a real line-of-sight check, never from proximity or reveal
            // alone.
            if (sees) {
                callOut(game, km.m_20182_(), now);
            }
        } else if (hearsCallout(game, bot, skill, now)) {
            // A teammate saw him recently: take the called-out position as the threat.
            heardHim = true;
            lastThreat = calloutAt;
            threatHeading = Vec3.f_82478_;
            threatMemory = THREAT_MEMORY;
            // Halved alarm is 30, 50 or 70 ticks by skill. Taking the max never cuts short a
            // longer alarm already running.
            alarm = Math.max(alarm, alarmTicks(skill) / 2); // hearing it is less than seeing it
        }
        // Null when the killer is neither seen nor heard. stepIn is only reached when sees is
        // true, so it always gets a position here.
        Vec3 threat = seen ? km.m_20182_() : heardHim ? calloutAt : null;

        boolean killerOff = killer != null && (killer.vitals.stunTicks > 0 || killer.blindTicks > 0);

        // Nearest downed teammate; it counts as guarded when the killer stands within 5 blocks of it.
        Participant ally = skill.helpsDowned ? nearestDowned(game, self, bot) : null;
        LivingEntity allyEnt = ally == null ? null : ally.entity(game.server());
        // 25 is the square of the 5-block guard rule, compared like the bound in nearestDowned. A
        // stunned or blinded killer never guards.
        boolean closeToAlly = allyEnt != null && seen && !killerOff && km.m_20280_(allyEnt) < 25;

        // A HARD bot with a ranged stun ready may step in to draw the killer off a guarded body
        // or a chased teammate.
        @Nullable Participant beingHunted = sees ? chasedTeamMate(game, self, km.m_20182_()) : null;
        // Healers never take the ranged draw-off role.
        boolean rangedPerk = skill == BotSkill.HARD && sees && !killerOff && !isHealer && rangedStunReady(self);
        boolean ranged = rangedPerk && (closeToAlly || beingHunted != null);

        // Character-specific ability use.
        if (km != null && killer.vitals.stunTicks <= 0 && --react <= 0) {
            String a1 = abilityId(self, AbilityKey.ABILITY_1);
            if (DoubleJump.ID.equals(a1)) {
                healerMoves(game, self, bot, killer, km, distToKiller, r);
            } else if ("sword_swing".equals(a1)) {
                diamondMoves(game, self, bot, killer, km, distToKiller, skill, r);
            } else if ("shove".equals(a1)) {
                alexMoves(game, self, bot, km, distToKiller, skill, r, ranged);
            } else {
                steveMoves(game, self, bot, killer, km, distToKiller, sees, skill, r, ranged);
            }
        }

        // Startled: stop and look at the killer for a few ticks, unless he is close or chasing us.
        if (startle > 0) {
            startle--;
            // The startle still counts down when the pause is skipped because the killer is close
            // or chasing.
            if (km != null && distToKiller > 6 && !self.chased) {
                bot.m_21573_().m_26573_();
                bot.m_6858_(false);
                bot.m_21563_().m_24960_(km, 40, 40);
                return;
            }
        }

        // ---- Downed-mate revive.
        if (allyEnt == null) {
            reviving = false;
        } else {
            // The count grows only while reviving and resets to 0 on any tick that misses a
            // condition, so the 40-tick limit below needs an unbroken run.
            killerOnTop = reviving && km != null && !killerOff && distToKiller < 2 ? killerOnTop + 1 : 0;
            boolean threatened = km != null && !killerOff
                 && (reviving ? killerOnTop >= 40 : self.chased && distToKiller < 10 || distToKiller < 5);
            if (!closeToAlly && !threatened) {
                double dist = bot.m_20270_(allyEnt);
                // Hysteresis: approach to 0.6 inside revive range, then only move again once
                // farther than 0.1 inside it.
                double start = Tuning.reviveRange + (reviving ? -0.1 : -0.6);
                if (dist > start) {
                    reviving = false;
                    boolean sprint = v.canSprint() && dist > 4;
                    bot.m_6858_(sprint);
                    double spd = sprint ? BotEntity.SPRINT : 1.0;
                    if (--replan <= 0 || bot.m_21573_().m_26571_()) {
                        replan = 8;
                        bot.m_21573_().m_5624_(allyEnt, spd);
                    }
                } else {
                    reviving = true;
                    bot.m_6858_(false);            // hold still within the revive window
                    bot.m_21573_().m_26573_();
                    bot.m_21563_().m_24960_(allyEnt, 30, 30);
                }
                // The alarm branch below is skipped on this path, so the alarm has to run down
                // here as well.
                if (alarm > 0) {
                    alarm--;
                }
                return;
            }
            // The killer guards the body: with a ranged stun ready and in sight, step in.
            if (!threatened && skill != BotSkill.LOW && sees && rangedStunReady(self)) {
                stepIn(bot, v, threat);
                return;
            }
            // Getting here without being threatened means closeToAlly holds, which needs seen, so
            // km is non-null below.
            if (!threatened) {
                // Keep a distance from the guarded body and watch the killer, sneaking unless LOW.
                bot.setSneaking(skill != BotSkill.LOW);
                bot.m_6858_(false);
                if (--replan <= 0 || bot.m_21573_().m_26571_()) {
                    replan = 20;
                    // Too close to the killer: back off; too far from the mate: close in.
                    if (distToKiller < 12) {
                        Vec3 back = BotMoves.fleePoint(game, bot, km.m_20182_(), 4, 8, skill.smartFlee);
                        if (back != null) {
                            bot.m_21573_().m_26519_(back.f_82479_, back.f_82480_, back.f_82481_, 1.0);
                        }
                    } else if (bot.m_20270_(allyEnt) > 18) {
                        bot.m_21573_().m_5624_(allyEnt, 1.0);
                    } else {
                        bot.m_21573_().m_26573_(); // in range: stop pacing
                    }
                }
                bot.m_21563_().m_24960_(km, 30, 30);
                return;
            }
        }

        // Stunned/blinded killer: use the window to open the gap, unless mid-revive.
        if (killerOff && km != null && distToKiller < 24 && !reviving) {
            bot.setSneaking(false);
            boolean sprint = v.canSprint();
            bot.m_6858_(sprint);
            if (--replan <= 0 || bot.m_21573_().m_26571_()) {
                replan = 10;
                Vec3 away = BotMoves.fleePoint(game, bot, km.m_20182_(), 10, 18, true);
                if (away != null) {
                    bot.m_21573_().m_26519_(away.f_82479_, away.f_82480_, away.f_82481_, sprint ? BotEntity.SPRINT : 1.0);
                }
            }
            lastThreat = km.m_20182_();
            threatHeading = Vec3.f_82478_;
            threatMemory = THREAT_MEMORY;
            alarm = Math.max(alarm, alarmTicks(skill)); // stay escaping a beat after the effect ends
            return;
        }

        // Killer chasing us or close; a healer keeps a wider margin.
        final boolean danger = km != null && !killerOff
                && (self.chased || sees && distToKiller < (isHealer ? 18 : 12) || distToKiller < (isHealer ? 9 : 6));
        if (self.healTicks > 0 && !danger) {
            bot.m_6858_(false);
            bot.m_21573_().m_26573_();
            if (km != null) {
                bot.m_21563_().m_24960_(km, 30, 30);
            }
            return;
        }

        // Another survivor with the heal ability, if any.
        Participant healer = healerFor(game, self);
        LivingEntity healerEnt = healer == null ? null : healer.entity(game.server());
        if (healerEnt != null && healerEnt.m_9236_() != bot.m_9236_()) healerEnt = null;

        if (healerEnt != null && !danger) {
            double hd = bot.m_20270_(healerEnt);
            // Example: maxHp 20 sends the bot to the healer at 9 hp or below.
            boolean low = self.vitals.hp <= self.vitals.maxHp * LOW_HEALTH;
            // Joining a running heal is only worth it within 8 blocks past its radius.
            boolean healing = healer.healTicks > 0 && self.vitals.hp < self.vitals.maxHp
                    && hd <= Tuning.healRadius + 8.0;
            if (low || healing) {
                // Go to the healer: into its heal while it runs, otherwise right next to it.
                double close = healing ? Tuning.healRadius - 1.5 : 3.0;
                if (hd > close) {
                    boolean sprint = v.canSprint() && hd > 8;
                    bot.m_6858_(sprint);
                    if (--replan <= 0 || bot.m_21573_().m_26571_()) {
                        replan = 8;
                        bot.m_21573_().m_5624_(healerEnt, sprint ? BotEntity.SPRINT : 1.0);
                    }
                } else {
                    bot.m_6858_(false);
                    bot.m_21573_().m_26573_();
                }
                if (alarm > 0) {
                    alarm--;
                }
                return;
            }
            boolean healerThreatened = km != null
                    && (healer.chased || healer.healTicks > 0 && km.m_20270_(healerEnt) < 14);
            if (healerThreatened && skill != BotSkill.LOW && hd < 28) {
                // Stand between the healer and the killer.
                Vec3 at = healerEnt.m_20182_();
                Vec3 toKiller = km.m_20182_().m_82546_(at);
                double len = toKiller.m_82553_();
                // The guard point sits min(2.5, len / 2) from the healer toward the killer. Killer
                // 10 away gives 2.5 blocks; killer 3 away gives 1.5, halfway. The len check avoids
                // dividing by zero.
                Vec3 guard = len < 0.001 ? at : at.m_82549_(toKiller.m_82490_(Math.min(2.5, len * 0.5) / len));
                boolean sprint = v.canSprint() && bot.m_20182_().m_82554_(guard) > 4;
                bot.m_6858_(sprint);
                if (--replan <= 0 || bot.m_21573_().m_26571_()) {
                    replan = 6;
                    bot.m_21573_().m_26519_(guard.f_82479_, guard.f_82480_, guard.f_82481_,
                            sprint ? BotEntity.SPRINT : 1.0);
                }
                bot.m_21563_().m_24960_(km, 30, 30);
                return;
            }
        }

        // A calm healer with its heal ready walks to the most wounded teammate away from the killer
        // and heals.
        if (!danger && alarm <= 0 && self.healTicks <= 0 && self.ready(AbilityKey.ABILITY_2)
                && Heal.ID.equals(abilityId(self, AbilityKey.ABILITY_2))) {
            LivingEntity wounded = mostWounded(game, self, bot, 0.6);
            // Both the wounded mate and we must be over 20 from the killer, so a heal is never
            // walked into his reach.
            if (wounded != null && (km == null
                    || km.m_20270_(wounded) > 20 && distToKiller > 20)) {
                double d = bot.m_20270_(wounded);
                if (d > Tuning.healRadius - 2) {
                    boolean sprint = v.canSprint() && d > 10;
                    bot.m_6858_(sprint);
                    if (--replan <= 0 || bot.m_21573_().m_26571_()) {
                        replan = 8;
                        bot.m_21573_().m_5624_(wounded, sprint ? BotEntity.SPRINT : 1.0);
                    }
                } else {
                    bot.m_6858_(false);
                    bot.m_21573_().m_26573_();
                    game.useAbility(self, AbilityKey.ABILITY_2);
                }
                return;
            }
        }

        // Draw the killer off a chased teammate from range.
        if (beingHunted != null && rangedPerk && !self.chased && distToKiller > 12 && distToKiller < 22) {
            stepIn(bot, v, threat);
            return;
        }

        Vec3 hole = BotMoves.nearestOpenExit(game, bot);
        // Skip an exit the killer stands near, unless we are already close to it.
        if (hole != null && km != null && !killerOff
                && hole.m_82554_(km.m_20182_()) < 10 && bot.m_20182_().m_82554_(hole) > 6) {
            hole = null;
        }
        // Head for the open exit.
        if (hole != null) {
            boolean sprint = v.canSprint();
            bot.m_6858_(sprint);
            if (--replan <= 0 || bot.m_21573_().m_26571_()) {
                replan = 15;
                bot.m_21573_().m_26519_(hole.f_82479_, hole.f_82480_, hole.f_82481_, sprint ? BotEntity.SPRINT : 1.0);
            }
            if (alarm > 0) {
                alarm--;
            }
            return;
        }

        // Spooked: keep moving away from the threat.
        if (alarm > 0) {
            alarm--;
            // Sneak only when the killer has lost sight of us and is not chasing.
            boolean sneak = hidden && !self.chased && skill != BotSkill.LOW && distToKiller > 16;
            bot.setSneaking(sneak);
            boolean sprint = !sneak && v.canSprint();
            bot.m_6858_(sprint);
            if (--replan <= 0 || bot.m_21573_().m_26571_()) {
                boolean close = km != null && self.chased && distToKiller < 8;
                replan = close ? 6 : 14;
                boolean moved = false;
                // Chased at close range: zigzag off the heading (never on LOW).
                if (close && skill != BotSkill.LOW && r.m_188503_(3) != 0) {
                    Vec3 dodge = juke(bot, km);
                    if (dodge != null) {
                        moved = bot.m_21573_().m_26519_(dodge.f_82479_, dodge.f_82480_, dodge.f_82481_,
                                sprint ? BotEntity.SPRINT : 1.0);
                    }
                }
                Vec3 spot = null;
                // Running to a mate is skipped at close range, where a juke or a flee point
                // answers faster.
                if (!moved && !close && lastThreat != null) {
                    LivingEntity safe = safeAlly(game, self, bot, guessThreat());
                    if (safe != null) {
                        spot = safe.m_20182_(); // run to a teammate farther from the threat
                    }
                }
                if (!moved && spot == null && lastThreat != null) {
                    spot = BotMoves.fleePoint(game, bot, guessThreat(), 8, 16, skill.smartFlee);
                }
                if (spot != null) {
                    bot.m_21573_().m_26519_(spot.f_82479_, spot.f_82480_, spot.f_82481_, sprint ? BotEntity.SPRINT : 1.0);
                }
            } else {
                bot.m_21573_().m_26517_(sprint ? BotEntity.SPRINT : 1.0);
            }
            // An occasional glance back at the last sighting.
            if (lastThreat != null && r.m_188503_(40) == 0) {
                bot.m_21563_().m_24946_(lastThreat.f_82479_, lastThreat.f_82480_ + 1.5, lastThreat.f_82481_);
            }
            return;
        }
        bot.m_6858_(false);

        // Still remembering the killer: while his guessed position is within 24 blocks, keep
        // drifting away from it.
        if (threatMemory > 0) {
            threatMemory--;
            Vec3 guess = lastThreat == null ? null : guessThreat();
            // The bound is squared, 576, for a squared distance.
            if (guess != null && bot.m_20182_().m_82557_(guess) < 24 * 24) {
                boolean quiet = hidden && skill != BotSkill.LOW && distToKiller > 16;
                bot.setSneaking(quiet);
                bot.m_6858_(!quiet);
                // No replan timer here. A new point is picked only when this check passes, unlike
                // the branches above.
                if (bot.m_21573_().m_26571_()) {
                    Vec3 spot = BotMoves.fleePoint(game, bot, guess, 6, 12, skill.smartFlee);
                    if (spot != null) {
                        bot.m_21573_().m_26519_(spot.f_82479_, spot.f_82480_, spot.f_82481_, quiet ? 1.0 : BotEntity.SPRINT);
                    }
                }
                return;
            }
        }

        if (bot.m_21573_().m_26571_()) {
            // After a move ends, the bot waits 20 to 69 ticks before choosing the next one.
            if (idle > 0) {
                idle--;
                return;
            }
            idle = 20 + r.m_188503_(50);
            if (km != null && distToKiller < 28) {
                Vec3 spot = BotMoves.fleePoint(game, bot, km.m_20182_(), 8, 14, skill.smartFlee);
                if (spot != null) {
                    bot.m_21573_().m_26519_(spot.f_82479_, spot.f_82480_, spot.f_82481_, 0.9);
                    return;
                }
            }
            LivingEntity mate = nearestTeamMate(game, self, bot);
            // A healer keeps closer to mates, within 6 against 9. A mate within 18 of the killer
            // is not followed.
            if (mate != null && bot.m_20270_(mate) > (isHealer ? 6 : 9)
                    && (km == null || km.m_20270_(mate) > 18)) {
                bot.m_21573_().m_5624_(mate, 0.9);
                return;
            }
            // Otherwise wander.
            Vec3 spot = BotMoves.wanderPoint(game, bot, 16);
            if (spot != null) {
                bot.m_21573_().m_26519_(spot.f_82479_, spot.f_82480_, spot.f_82481_, 0.9);
            }
        }
    }

    // ---- Listening -------------------------------------------------------

    /** Records where the killer was just seen, for the other bots to hear. */
    private static void callOut(GameManager game, Vec3 where, long tick) {
        // Only one call-out is kept. A newer sighting from any bot overwrites the old one,
        // whatever its position.
        calloutGame = game;
        calloutAt = where;
        calloutTick = tick;
    }

    /** Did a bot in this game recently call out the killer within our hearing range? */
    private static boolean hearsCallout(GameManager game, BotEntity me, BotSkill skill, long tick) {
        // The identity check on the game keeps a call-out made in one game from being heard by
        // bots in another, since these fields are static and shared by every bot.
        if (calloutGame != game || calloutAt == null) {
            return false;
        }
        if (tick - calloutTick > CALLOUT_TICKS) {
            return false;
        }
        double range = switch (skill) {
            case LOW -> 20;
            case MEDIUM -> 30;
            case HARD -> 40;
        };
        // Squared compare: 20, 30 or 40 blocks by skill.
        return me.m_20182_().m_82557_(calloutAt) < range * range;
    }

    /** A living, chased teammate within 14 blocks of the killer, or null. */
    @Nullable
    private static Participant chasedTeamMate(GameManager game, Participant self, Vec3 killer) {
        for (Participant p : game.survivors()) {
            if (p == self || p.vitals.state != LifeState.ALIVE || !p.chased) {
                continue;
            }
            LivingEntity e = p.entity(game.server());
            if (e != null && e.m_20182_().m_82557_(killer) < 14 * 14) {
                return p;
            }
        }
        return null;
    }

    /** Our second ability is a ranged stun (dirt throw or flare) and it is ready. */
    private static boolean rangedStunReady(Participant self) {
        String tool = abilityId(self, AbilityKey.ABILITY_2);
        return ("dirt_throw".equals(tool) || "flare".equals(tool)) && self.ready(AbilityKey.ABILITY_2);
    }

    /** Move to at most {@link #STEP_IN} blocks from the threat, on our side of it, and look at it. */
    private void stepIn(BotEntity bot, Vitals v, Vec3 threat) {
        Vec3 me = bot.m_20182_();
        Vec3 off = me.m_82546_(threat);
        double dist = off.m_82553_();
        // Guards the division by dist below.
        if (dist < 0.001) {
            return; // we are standing on him
        }
        // The spot is threat + off * min(dist, 11) / dist. From 20 away it is 11 from the killer
        // on our side; from 8 away it is our own position, so we hold and look.
        Vec3 spot = threat.m_82549_(off.m_82490_(Math.min(dist, STEP_IN) / dist));
        boolean sprint = v.canSprint() && dist > 15;
        bot.m_6858_(sprint);
        if (--replan <= 0 || bot.m_21573_().m_26571_()) {
            replan = 8;
            bot.m_21573_().m_26519_(spot.f_82479_, spot.f_82480_, spot.f_82481_, sprint ? BotEntity.SPRINT : 1.0);
        }
        bot.m_21563_().m_24946_(threat.f_82479_, threat.f_82480_ + 1.5, threat.f_82481_);
    }

    @Nullable
    private static String abilityId(Participant p, AbilityKey key) {
        com.selvinia.ability.Ability a = p.character().ability(key);
        return a == null ? null : a.id();
    }

    // ---- Per-character self-preservation ---------------------------------

    /** Steve: parry a threatening swing; otherwise throw at a killer in sight. */
    private void steveMoves(GameManager game, Participant self, BotEntity bot, Participant killer,
            LivingEntity km, double dist, boolean seen, BotSkill skill, net.minecraft.util.RandomSource r,
            boolean ranged) {
        // react is set even when the random roll fails, so another parry roll comes only after 6
        // ticks.
        if (dist < 3.8 && self.ready(AbilityKey.ABILITY_1) && threatening(killer, km, bot, dist)) {
            react = 6;
            // A player killer gets 85% of the parry chance a bot killer would.
            double chance = killer.bot ? skill.parryChance : skill.parryChance * 0.85;
            if (r.m_188500_() < chance) {
                BotMoves.face(bot, km);
                game.useAbility(self, AbilityKey.ABILITY_1);
            }
            return;
        }

        // Throw more eagerly when chased or helping a teammate.
        int throwOdds = ranged || self.chased ? Math.max(2, skill.gravelOdds / 3) : skill.gravelOdds;
        if (seen && dist > 4 && dist < 16 && self.ready(AbilityKey.ABILITY_2)
                && r.m_188503_(throwOdds) == 0
                && BotMoves.aim(bot, km, killer.velocity, GravelThrow.SPEED, 0.03, skill.aimErrorDegrees)) {
            game.useAbility(self, AbilityKey.ABILITY_2);
        }
    }

    /**
     * Alex: shove a killer in reach; otherwise use the flare when he can see us, with a longer
     * reach and better odds when chased or helping a teammate.
     */
    private void alexMoves(GameManager game, Participant self, BotEntity bot, LivingEntity km, double dist,
            BotSkill skill, net.minecraft.util.RandomSource r, boolean ranged) {
        if (dist < Tuning.shoveRange - 0.2 && self.ready(AbilityKey.ABILITY_1)
                && r.m_188500_() < skill.parryChance) {
            react = 6;
            BotMoves.face(bot, km);
            game.useAbility(self, AbilityKey.ABILITY_1);
            return;
        }
        // The flare reach is 85% of flareRadius when chased or helping, otherwise 60%.
        double reach = Tuning.flareRadius * (ranged || self.chased ? 0.85 : 0.6);
        int draw = ranged || self.chased ? 2 : Math.max(2, skill.gravelOdds / 2);
        if (dist < reach && self.ready(AbilityKey.ABILITY_2)
                && km.m_142582_(bot) && r.m_188503_(draw) == 0) {
            react = 6;
            game.useAbility(self, AbilityKey.ABILITY_2);
        }
    }

    /** Diamond: riposte while he winds up; otherwise sword-swing when adjacent. */
    private void diamondMoves(GameManager game, Participant self, BotEntity bot, Participant killer,
            LivingEntity km, double dist, BotSkill skill, net.minecraft.util.RandomSource r) {
        if (dist < 3.8 && self.ready(AbilityKey.ABILITY_2) && threatening(killer, km, bot, dist)) {
            react = 6;
            double chance = killer.bot ? skill.parryChance : skill.parryChance * 0.85;
            if (r.m_188500_() < chance) {
                BotMoves.face(bot, km);
                game.useAbility(self, AbilityKey.ABILITY_2);
            }
            return;
        }
        // The sword swing reuses the parry chance as its odds.
        if (dist < Tuning.swordRange - 0.3 && self.ready(AbilityKey.ABILITY_1)
                && r.m_188500_() < skill.parryChance) {
            react = 6;
            BotMoves.face(bot, km);
            game.useAbility(self, AbilityKey.ABILITY_1);
        }
    }

    /**
     * Healer: jump away from a coming swing or a close chase and follow with the double jump,
     * only where the landing is over solid ground. Out of the chase and far from the killer,
     * drop a heal when a nearby teammate or we ourselves are hurt.
     */
    private void healerMoves(GameManager game, Participant self, BotEntity bot, Participant killer,
            LivingEntity km, double dist, net.minecraft.util.RandomSource r) {
        if (doubleJumpPlanned > 0) {
            doubleJumpPlanned--;
        }

        if (self.ready(AbilityKey.ABILITY_1)) {
            // Airborne: fire the second jump near the apex of a planned jump, or when stuck on a wall.
            if (!bot.m_20096_()) {
                // The second jump fires when vertical speed drops under 0.12 within 12 ticks of
                // the planned jump. A horizontal collision while still pathing also triggers it.
                boolean nearApex = doubleJumpPlanned > 0 && bot.m_20184_().f_82480_ < 0.12;
                if (nearApex || bot.f_19862_ && !bot.m_21573_().m_26571_()) {
                    doubleJumpPlanned = 0;
                    // The plan is dropped even when landing is unsafe, so a failed check does not
                    // retry this jump.
                    if (safeLanding(bot, 2.2)) {
                        game.useAbility(self, AbilityKey.ABILITY_1); // the second of the two
                        return;
                    }
                }
            }
            boolean swing = dist < 4.5
                    && (killer.slashWindupTicks > 0 || killer.lungeTicks > 0 || threatening(killer, km, bot, dist));
            // Sometimes jump when chased at close range.
            boolean closing = self.chased && dist < 5 && r.m_188503_(8) == 0;
            // Both landing points along the heading must be over ground.
            if (bot.m_20096_() && (swing || closing) && safeLanding(bot, 1.2) && safeLanding(bot, 2.2)) {
                bot.m_21569_().m_24901_();
                doubleJumpPlanned = 12;
                return;
            }
        }

        // Heal when a teammate nearby is hurt or we are, never while chased or near the killer.
        if (self.healTicks > 0 || self.chased || dist <= 20
                || !self.ready(AbilityKey.ABILITY_2)) {
            return;
        }
        if (woundedTeamMateNearby(game, self, bot) || self.vitals.hp <= self.vitals.maxHp * 0.6) {
            // A longer pause after healing than the 6 ticks other abilities use.
            react = 10;
            game.useAbility(self, AbilityKey.ABILITY_2);
        }
    }

    /** Any living teammate at or under half health within heal radius. */
    private static boolean woundedTeamMateNearby(GameManager game, Participant self, BotEntity bot) {
        for (Participant p : game.survivors()) {
            if (p == self || p.vitals.state != LifeState.ALIVE) {
                continue;
            }
            if (p.vitals.hp > p.vitals.maxHp * 0.5) {
                continue; // healthy — not worth the cooldown
            }
            LivingEntity e = p.entity(game.server());
            if (e != null && e.m_9236_() == bot.m_9236_()
                    && e.m_20270_(bot) <= Tuning.healRadius) {
                return true;
            }
        }
        return false;
    }

    /** The living teammate within 45 blocks at or under the given health share that is nearest and most hurt. */
    @Nullable
    private static LivingEntity mostWounded(GameManager game, Participant self, BotEntity bot, double below) {
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        for (Participant p : game.survivors()) {
            if (p == self || p.vitals.state != LifeState.ALIVE) {
                continue;
            }
            if (p.vitals.hp > p.vitals.maxHp * below) {
                continue;
            }
            LivingEntity e = p.entity(game.server());
            if (e == null || e.m_9236_() != bot.m_9236_()) {
                continue;
            }
            double d = e.m_20270_(bot);
            if (d > 45) {
                continue;
            }
            // Distance adds to the health share times 30, and the lowest score wins.
            double score = d + p.vitals.hp / p.vitals.maxHp * 30; // nearer and more hurt scores lower
            if (score < bestScore) {
                bestScore = score;
                best = e;
            }
        }
        return best;
    }

    /** Another living survivor whose second ability is heal, or null. */
    @Nullable
    private static Participant healerFor(GameManager game, Participant self) {
        // Returns the first living healer in survivor order, not the nearest.
        for (Participant p : game.survivors()) {
            if (p == self || p.vitals.state != LifeState.ALIVE) {
                continue;
            }
            if (Heal.ID.equals(abilityId(p, AbilityKey.ABILITY_2))) {
                return p;
            }
        }
        return null;
    }

    /** A point 4 blocks back with a 3.5 sideways offset, flipping sides each call — a zigzag dodge. */
    @Nullable
    private Vec3 juke(BotEntity bot, LivingEntity km) {
        // Only the horizontal part is used. A killer straight above or below gives no direction,
        // hence null.
        Vec3 away = new Vec3(bot.m_20185_() - km.m_20185_(), 0, bot.m_20189_() - km.m_20189_());
        if (away.m_82556_() < 1e-4) {
            return null;
        }
        away = away.m_82541_();
        // The side flips before use, so the first juke goes to the -1 side. Consecutive jukes
        // alternate.
        jukeSide = -jukeSide;
        Vec3 side = new Vec3(-away.f_82481_, 0, away.f_82479_).m_82490_(jukeSide); // horizontal perpendicular
        return bot.m_20182_()
                .m_82549_(away.m_82490_(4.0))
                .m_82549_(side.m_82490_(3.5));
    }

    /** A nearby unchased teammate that is not toward the threat and farther from it than we are. */
    @Nullable
    private static LivingEntity safeAlly(GameManager game, Participant self, BotEntity bot, Vec3 threat) {
        double threatDist = bot.m_20182_().m_82554_(threat);
        Vec3 toward = new Vec3(threat.f_82479_ - bot.m_20185_(), 0, threat.f_82481_ - bot.m_20189_());
        if (toward.m_82556_() < 1e-4) {
            return null; // standing on the threat — no escort direction
        }
        toward = toward.m_82541_();

        LivingEntity best = null;
        double bestDist = 30; // only escort within 30 blocks
        for (Participant p : game.survivors()) {
            if (p == self || p.vitals.state != LifeState.ALIVE || p.chased) {
                continue;
            }
            LivingEntity e = p.entity(game.server());
            if (e == null || e.m_9236_() != bot.m_9236_()) {
                continue;
            }
            double d = e.m_20270_(bot);
            // Mates closer than 5 are skipped. Shrinking bestDist makes the nearest qualifying
            // mate win, within 30.
            if (d < 5 || d >= bestDist) {
                continue;
            }
            // The mate must be at least 4 blocks farther from the threat than we are.
            if (e.m_20182_().m_82554_(threat) < threatDist + 4) {
                continue; // they're on the threat's side, not a safe refuge
            }
            Vec3 toMate = new Vec3(e.m_20185_() - bot.m_20185_(), 0, e.m_20189_() - bot.m_20189_())
                        .m_82541_();
            // A dot product of at most 0.2 keeps mates whose direction is about 78 degrees or more
            // away from the threat's direction.
            if (toMate.f_82479_ * toward.f_82479_ + toMate.f_82481_ * toward.f_82481_ <= 0.2) {
                best = e;
                bestDist = d;
            }
        }
        return best;
    }

    /**
     * Whether there is ground below two points ahead along our horizontal heading (our motion,
     * or our facing when standing), at distances scaled by {@code reach}.
     */
    static boolean safeLanding(Mob bot, double reach) {
        Vec3 v = bot.m_20184_();
        Vec3 toward = new Vec3(v.f_82479_, 0, v.f_82481_);
        if (toward.m_82556_() < 1e-4) {
            // No horizontal speed: check ahead of whichever way we face.
            Vec3 facing = Vec3.m_82498_(0, bot.m_146908_());
            toward = new Vec3(facing.f_82479_, 0, facing.f_82481_);
        }
        // Facing with no horizontal part leaves nothing to test, so landing counts as safe.
        if (toward.m_82556_() < 1e-6) {
            return true; // no horizontal heading at all
        }
        Vec3 dir = toward.m_82541_();
        for (double fraction : new double[] { 0.5, 1.0 }) {
            // Points lie at reach * 2.5 * fraction + 0.6. reach 1.2 gives 2.1 and 3.6; reach 2.2
            // gives 3.35 and 6.1.
            Vec3 at = bot.m_20182_().m_82549_(dir.m_82490_(reach * 2.5 * fraction + 0.6));
            if (!groundBelow(bot, at)) {
                return false;
            }
        }
        return true;
    }

    /** Is there a solid block at {@code at}, from one above our feet down to four below? */
    private static boolean groundBelow(Mob bot, Vec3 at) {
        var level = bot.m_9236_();
        var pos = new net.minecraft.core.BlockPos.MutableBlockPos();
        int x = net.minecraft.util.Mth.m_14107_(at.f_82479_);
        int z = net.minecraft.util.Mth.m_14107_(at.f_82481_);
        int feet = net.minecraft.util.Mth.m_14107_(bot.m_20186_());
        // Six levels are scanned, from feet + 1 down to feet - 4. The first level whose shape
        // check fails counts as ground.
        for (int y = feet + 1; y >= feet - 4; y--) {
            pos.m_122178_(x, y, z);
            if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private static LivingEntity nearestTeamMate(GameManager game, Participant self, BotEntity bot) {
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (Participant p : game.survivors()) {
            if (p == self || p.vitals.state != LifeState.ALIVE) {
                continue;
            }
            LivingEntity e = p.entity(game.server());
            if (e != null && e.m_9236_() == bot.m_9236_() && e.m_20270_(bot) < bestDist) {
                best = e;
                bestDist = e.m_20270_(bot);
            }
        }
        return best;
    }

    /** Is a living teammate within {@code range} blocks? */
    private static boolean teammateWithin(GameManager game, Participant self, BotEntity bot, double range) {
        for (Participant p : game.survivors()) {
            if (p == self || p.vitals.state != LifeState.ALIVE) {
                continue;
            }
            LivingEntity e = p.entity(game.server());
            if (e != null && e.m_9236_() == bot.m_9236_() && e.m_20270_(bot) <= range) {
                return true;
            }
        }
        return false;
    }

    /** The last known killer position, pushed ahead along his heading by up to 8 blocks. */
    private Vec3 guessThreat() {
        // Callers here check lastThreat first. The zero vector is only a fallback.
        if (lastThreat == null) {
            return Vec3.f_82478_;
        }
        double speed = threatHeading.m_165924_();
        // Below this speed the killer counts as standing, and the last sighting is used as is.
        if (speed < 0.02) {
            return lastThreat;
        }
        Vec3 dir = new Vec3(threatHeading.f_82479_, 0, threatHeading.f_82481_).m_82541_();
        // Lead is speed * 25, capped at 8. Speed 0.2 pushes the guess 5 blocks ahead; 0.32 or more
        // gives the full 8.
        return lastThreat.m_82549_(dir.m_82490_(Math.min(8.0, speed * 25.0)));
    }

    private static int alarmTicks(BotSkill skill) {
        return switch (skill) {
            case LOW -> 60;
            case MEDIUM -> 100;
            case HARD -> 140;
        };
    }

    private static boolean threatening(Participant killer, LivingEntity km, BotEntity bot, double dist) {
        // A windup or lunge always counts. A bot killer counts for nothing else.
        if (killer.slashWindupTicks > 0 || killer.lungeTicks > 0) {
            return true;
        }
        if (killer.bot) {
            return false;
        }
        // A player killer facing us in reach with the primary attack ready.
        Vec3 look = km.m_20252_(1.0f);
        Vec3 toUs = bot.m_20182_().m_82546_(km.m_20182_()).m_82541_();
        // A player killer also needs to be within 3.7, facing us (horizontal dot over 0.7) and
        // have the primary cooldown at 0. Callers test 3.8 or 4.5 first, so 3.7 is the binding
        // limit.
        return dist < 3.7 && (look.f_82479_ * toUs.f_82479_ + look.f_82481_ * toUs.f_82481_) > 0.7
                && killer.cooldowns[AbilityKey.PRIMARY.ordinal()] <= 0;
    }

    @Nullable
    private static Participant nearestDowned(GameManager game, Participant self, BotEntity bot) {
        Participant best = null;
        // Starting at 90 * 90 limits the search to mates inside that squared bound, matching the
        // squared value used for the 25 check.
        double bestDist = 90 * 90;
        for (Participant p : game.survivors()) {
            if (p == self || p.vitals.state != LifeState.DOWNED) {
                continue;
            }
            LivingEntity e = p.entity(game.server());
            if (e == null || e.m_9236_() != bot.m_9236_()) {
                continue;
            }
            double d = bot.m_20280_(e);
            if (d < bestDist) {
                best = p;
                bestDist = d;
            }
        }
        return best;
    }
}
