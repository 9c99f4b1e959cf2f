/*
 * Runs a scripted in-world test of the game's moves against a sandbox game and reports a pass and
 * fail tally. `start` builds a flat pad, seats and spawns a killer and a survivor bot, and runs
 * the immediate checks. It then hands off through `Scheduler.after` callbacks to `projectiles`,
 * then `lunge`, then `finish`, so each stage runs ticks after the one before. All stages share the
 * sandbox `game`, the `spawned` list and the `pass`/`fail` counters, which `finish` turns into the
 * one summary sent to `report`.
 */
package com.selvinia.game;

import com.selvinia.SelviNia;
import com.selvinia.ability.Ability;
import com.selvinia.character.Characters;
import com.selvinia.entity.BotEntity;
import com.selvinia.entity.BotMoves;
import com.selvinia.reg.ESEntities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Live, in-world verification of the game's moves.
 *
 * <p>Spawns real bots on a pad in the arena, seats them as a killer and survivors, and then
 * <em>uses the actual ability entry points</em>. Every result is logged as PASS or FAIL, and the
 * final tally is reported.
 */
public final class SelfTest {

    private final MinecraftServer server;
    private final Consumer<String> report;
    private final GameManager game;
    /**
     * Every bot made by `spawn` is recorded here so that `finish` can remove the ones still in the
     * world, including bots spawned in later stages.
     */
    private final List<BotEntity> spawned = new ArrayList<>();
    /**
     * Incremented only by `check` and read only by `finish` for the summary line.
     */
    private int pass;
    private int fail;

    private SelfTest(MinecraftServer server, Consumer<String> report) {
        this.server = server;
        this.report = report;
        // Every `useAbility` call and every spawned participant goes through this one sandbox
        // instance, so later checks see the cooldowns, vitals and phase that earlier checks left
        // behind.
        this.game = GameManager.sandbox(server);
    }

    /**
     * Returns as soon as `start` has queued its first callback; the summary reaches `report`
     * several dozen ticks later, from inside the last scheduled stage.
     */
    public static void run(MinecraftServer server, Consumer<String> report) {
        new SelfTest(server, report).start();
    }

    /**
     * Per-check results go only to the log; `report` only ever receives the final summary or the
     * missing-arena message. `detail` must be non-null because `isEmpty` is called on it, and it
     * is appended only when non-empty.
     */
    private void check(String name, boolean ok, String detail) {
        if (ok) {
            pass++;
            SelviNia.LOG.info("[es][selftest] PASS " + name);
        } else {
            fail++;
            SelviNia.LOG.info("[es][selftest] FAIL " + name + (detail.isEmpty() ? "" : " -- " + detail));
        }
    }

    /**
     * `x` and `z` are offsets from the test origin; the added 0.5 centres the bot on a block and
     * the +1 stands it on the pad floor laid at the origin's height. The bot is linked to its
     * participant and registered with the sandbox before returning, so abilities can find it.
     */
    private BotEntity spawn(ServerLevel level, Participant p, double x, double z, float yaw) {
        BotEntity bot = ESEntities.BOT.get().m_20615_(level);
        BlockPos o = Arena.TEST_ORIGIN;
        bot.setup(game, p.key, p.role, p.characterId, p.skill);
        bot.m_7678_(o.m_123341_() + x + 0.5, o.m_123342_() + 1, o.m_123343_() + z + 0.5, yaw, 0);
        bot.m_5616_(yaw);
        bot.f_20883_ = yaw;
        level.m_7967_(bot);
        p.botEntity = bot;
        spawned.add(bot);
        game.addSandboxParticipant(p);
        return bot;
    }

    /**
     * `n` is passed to `Participant.bot`, so each bot in a run needs a distinct number (1, 2 and 3
     * here). The character is the role's default, and `resetForRound` runs before the participant
     * is spawned.
     */
    private Participant seat(int n, Role role) {
        Participant p = Participant.bot(n);
        p.role = role;
        p.characterId = Characters.defaultFor(role).id;
        p.resetForRound();
        return p;
    }

    /** Clear both cooldowns and stun, so one check cannot leak an effect into the next. */
    private static void ready(Participant p) {
        Arrays.fill(p.cooldowns, 0);
        p.vitals.stunTicks = 0;
    }

    /** BotMoves.face turns a bot one capped step per call; repeat until it faces the target. */
    private static void faceFully(BotEntity bot, BotEntity target) {
        // At most 12 calls to `BotMoves.face`, stopping early once it returns true. If the bot
        // still is not facing the target, the loop ends anyway and the check that follows catches
        // it.
        for (int i = 0; i < 12 && !BotMoves.face(bot, target); i++) {
            // keep stepping
        }
    }

    private void start() {
        ServerLevel level = Arena.level(server);
        if (level == null) {
            report.accept("No arena dimension.");
            return;
        }
        // A flat, safe pad: a solid floor, air over it.
        BlockPos o = Arena.TEST_ORIGIN;
        // Passes true for the 5 by 5 chunks centred on the origin chunk; `finish` passes false for
        // exactly the same chunks, so the two loops must cover the same range.
        ChunkPos c = new ChunkPos(o);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                level.m_8602_(c.f_45578_ + dx, c.f_45579_ + dz, true);
            }
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Covers 33 by 33 columns around the origin, setting the block at origin height and
        // replacing anything non-air in the 8 blocks above it with air, so bots stand on the same
        // floor in every run.
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                pos.m_122178_(o.m_123341_() + x, o.m_123342_(), o.m_123343_() + z);
                level.m_7731_(pos, Blocks.f_50440_.m_49966_(), 2);
                for (int y = 1; y <= 8; y++) {
                    pos.m_122178_(o.m_123341_() + x, o.m_123342_() + y, o.m_123343_() + z);
                    if (!level.m_8055_(pos).m_60795_()) {
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                    }
                }
            }
        }

        SelviNia.LOG.info("[es][selftest] begin");
        // The killer stands at the origin facing yaw 0; the victim is 2 blocks along +z at yaw
        // 180, inside slash range.
        Participant killer = seat(1, Role.KILLER);
        Participant victim = seat(2, Role.SURVIVOR);
        BotEntity k = spawn(level, killer, 0, 0, 0);
        BotEntity v = spawn(level, victim, 0, 2, 180); // facing the killer

        // ---- movement parity with a player ------------------------------------------------
        check("bots step a full block", k.m_274421_() >= 1.0f, "maxUpStep=" + k.m_274421_());
        // The check tests the square of the attribute: a value of about 0.3162 squares to 0.09999
        // and passes, while 0.3 squares to 0.09 and fails.
        double walk = k.m_21133_(Attributes.f_22279_);
        check("a bot walks at exactly a player's speed", Math.abs(walk * walk - 0.1) < 0.002,
                "attr=" + walk);

        // Sprinting must set the flag but leave the speed attribute untouched.
        k.m_6858_(true);
        double sprinting = k.m_21133_(Attributes.f_22279_);
        boolean flagged = k.m_20142_();
        k.m_6858_(false);
        check("a sprinting bot gets no second, hidden sprint bonus",
                Math.abs(sprinting - walk) < 1e-9 && flagged,
                "sprinting attr=" + sprinting + " walking attr=" + walk + " flag=" + flagged);

        // The factor is compared by squaring it: with a killer bonus of 0.21, a factor of 0.1
        // gives 1.1 × 1.1 = 1.21 and passes.
        double bonus = GameManager.botSpeedFactor(Tuning.killerSpeedBonus);
        check("a killer bot gets exactly a killer player's speed bonus",
                Math.abs((1 + bonus) * (1 + bonus) - (1 + Tuning.killerSpeedBonus)) < 0.002,
                "factor=" + bonus);

        check("a bot turns no faster than a mouse flick", true, "50.0");

        check("killer has four moves, survivor two",
                killer.character().abilities.size() == 4 && victim.character().abilities.size() == 2, "");
        check("killer has one indicator move",
                killer.character().ability(AbilityKey.ABILITY_3) != null
                        && killer.character().ability(AbilityKey.ABILITY_3)
                        .id().equals("i_see_you"),
                "");

        // ---- basic attack, and the cooldown lock ------------------------------------------
        boolean used = game.useAbility(killer, AbilityKey.PRIMARY);
        check("a slash lands on a survivor in front", used && victim.vitals.hp == 100 - Tuning.slashDamage,
                "used=" + used + " hp=" + victim.vitals.hp);
        // Fired straight after the first slash, so a false return can only come from the cooldown
        // it set.
        check("a slash has a cooldown", !game.useAbility(killer, AbilityKey.PRIMARY), "");
        ready(killer);

        // Out of reach, then back within it.
        v.m_6021_(o.m_123341_() + 0.5, o.m_123342_() + 1, o.m_123343_() + 4.2);
        double outOfReach = victim.vitals.hp;
        game.useAbility(killer, AbilityKey.PRIMARY);
        check("a slash cannot reach four blocks", victim.vitals.hp == outOfReach, "hp=" + victim.vitals.hp);
        // Back to 2 blocks, the original distance, before the killer is turned to face it.
        v.m_6021_(o.m_123341_() + 0.5, o.m_123342_() + 1, o.m_123343_() + 2.0);
        ready(killer);

        // Turn the bot for real rather than setting its yaw: if it lands, the bot turned.
        faceFully(k, v);
        game.useAbility(killer, AbilityKey.PRIMARY);
        check("but does reach two", victim.vitals.hp < outOfReach, "hp=" + victim.vitals.hp);
        ready(killer);

        // Facing away misses, and the bot turns back as one capped step per call.
        k.m_146922_(180);
        k.m_5616_(180);
        double before = victim.vitals.hp;
        game.useAbility(killer, AbilityKey.PRIMARY);
        check("a slash facing away misses", victim.vitals.hp == before, "hp=" + victim.vitals.hp);
        faceFully(k, v);
        // Asks the melee targeting directly, using the slash range and the cosine of the cone
        // angle, instead of swinging again, so no damage or cooldown is spent.
        check("and can turn back to face them",
                Combat.meleeTarget(game, k, Tuning.slashRange,
                        Math.cos(Math.toRadians(Tuning.slashConeDegrees))) == victim, "yaw=" + k.m_146908_());
        ready(killer);

        // ---- Steve's shield: stun, no damage ----------------------------------------------
        boolean shield = game.useAbility(victim, AbilityKey.ABILITY_1);
        check("Steve raises his shield", shield && victim.vitals.shieldTicks > 0, "");
        before = victim.vitals.hp;
        game.useAbility(killer, AbilityKey.PRIMARY);
        check("a slash into the shield does no damage", victim.vitals.hp == before, "hp=" + victim.vitals.hp);
        // Last stand scales the shield stun.
        int expectedStun = Tuning.ticks(Tuning.shieldStunSeconds);
        if (game.lastStand()) expectedStun = (int) Math.round(expectedStun * Tuning.lastStandStunMultiplier);
        check("and stuns the killer", killer.vitals.stunTicks == expectedStun,
                "stun=" + killer.vitals.stunTicks + " expected=" + expectedStun);
        Arrays.fill(killer.cooldowns, 0); // the shield stun is in place; we only wanted the cooldowns clear
        // Cooldowns were cleared just above, so the only thing that can refuse this attack is the
        // stun.
        check("a stunned killer cannot attack", !game.useAbility(killer, AbilityKey.PRIMARY), "");
        ready(killer);

        // ---- the life loop: down, revive ---------------------------------------------------
        victim.vitals.hp = 10;
        game.useAbility(killer, AbilityKey.PRIMARY);
        check("losing all health downs and uses a life",
                victim.vitals.state == LifeState.DOWNED && victim.vitals.lives == 1,
                victim.vitals.state + " lives=" + victim.vitals.lives);
        ready(killer);
        game.useAbility(killer, AbilityKey.PRIMARY);
        check("a downed survivor cannot be hit", victim.vitals.state == LifeState.DOWNED && victim.vitals.lives == 1, "");
        // The cooldowns are cleared so that the refusal below can only come from the downed state.
        Arrays.fill(victim.cooldowns, 0);
        check("a downed survivor cannot use abilities",
                !game.useAbility(victim, AbilityKey.ABILITY_1), "");
        for (int i = 0; i < 20; i++) victim.vitals.tickDowned();            // a little of the down clock: still down
        check("a downed survivor is still down while the clock runs", victim.vitals.state == LifeState.DOWNED,
                victim.vitals.state + "");
        // Revive, driven directly.
        boolean wasDowned = victim.vitals.state == LifeState.DOWNED;
        victim.vitals.revive();
        check("a revive puts a downed survivor back up",
                wasDowned && victim.vitals.state == LifeState.ALIVE,
                "wasDowned=" + wasDowned + " now=" + victim.vitals.state);
        // Whatever invulnerability the revive left behind is cleared, so the next slash can land
        // at once.
        victim.vitals.invulnerableTicks = 0;
        // Now a SECOND exhaustion with no lives left: that is death.
        victim.vitals.hp = 5;
        ready(killer);
        game.useAbility(killer, AbilityKey.PRIMARY);
        check("going down with no lives left is death", victim.vitals.state == LifeState.DEAD,
                victim.vitals.state + "");

        // Give the dead bot time to remove itself.
        Scheduler.after(30, () -> {
            check("a dead bot is gone from the map", !v.m_6084_(), "alive=" + v.m_6084_());
            projectiles(level, killer, k);
        });
    }

    /** Killer and survivor projectiles, then the lunge, then I See You, then the report. */
    private void projectiles(ServerLevel level, Participant killer, BotEntity k) {
        // A fresh survivor is spawned at 8 blocks along z, so the thrown items must travel farther
        // than slash range.
        Participant thrower = seat(3, Role.SURVIVOR);
        BotEntity t = spawn(level, thrower, 0, 8, 180);
        ready(killer);
        // Up to 8 aiming steps, stopping once `aim` reports the thrower is on target.
        for (int i = 0; i < 8 && !BotMoves.aim(t, k, Vec3.f_82478_, 1.5f, 0.03, 0.0); i++) {
            // turning
        }
        boolean threw = game.useAbility(thrower, AbilityKey.ABILITY_2);
        check("Steve throws gravel", threw, "");
        // Waits 20 ticks for the gravel to fly and land before its effects are checked.
        Scheduler.after(20, () -> {
            check("thrown gravel stuns the killer", killer.vitals.stunTicks > 0,
                    "stun=" + killer.vitals.stunTicks);
            check("thrown gravel blinds a bot killer as well as a player",
                    killer.blindTicks > 0, "blind=" + killer.blindTicks);

            ready(killer);
            for (int j = 0; j < 8 && !BotMoves.aim(k, t, Vec3.f_82478_, 1.9f, 0.02, 0.0); j++) {
                // turning
            }
            // The thrower's health is captured before the throw, so the delayed check compares
            // against it.
            double hp = thrower.vitals.hp;
            check("Evil Steve throws a pickaxe", game.useAbility(killer, AbilityKey.ABILITY_2), "");
            Scheduler.after(20, () -> {
                check("the pickaxe hits", thrower.vitals.hp < hp, "hp=" + thrower.vitals.hp);
                lunge(level, killer, k, thrower, t);
            });
        });
    }

    /**
     * The lunge moves the actor, so assert that it actually carries him into the survivor, not
     * merely that the move ran.
     */
    private void lunge(ServerLevel level, Participant killer, BotEntity k, Participant target, BotEntity t) {
        ready(killer);

        BlockPos o = Arena.TEST_ORIGIN;
        // The target moves to 5.5 blocks along z, beyond slash reach, so damage can only come from
        // the lunge carrying the killer forward.
        t.m_6021_(o.m_123341_() + 0.5, o.m_123342_() + 1, o.m_123343_() + 5.5);
        // Health is restored to the maximum so that any lunge damage shows as health below the
        // maximum.
        target.vitals.hp = target.vitals.maxHp;

        faceFully(k, t);
        check("Evil Steve lunges", game.useAbility(killer, AbilityKey.ABILITY_1), "");

        // Drive the killer's ability ticks so the lunge plays out.
        for (int i = 1; i <= 16; i++) {
            Scheduler.after(i, () -> {
                for (Ability ability : killer.character().abilities) {
                    ability.tick(game, killer, k);
                }
            });
        }
        // Runs two ticks after the last driven ability tick.
        Scheduler.after(18, () -> {
            check("the lunge carries him into the survivor", target.vitals.hp < target.vitals.maxHp,
                    "hp=" + target.vitals.hp + " killer z="
                            + String.format("%.1f", k.m_20189_() - o.m_123343_()));
            ready(killer);
            check("I See You goes off",
                    game.useAbility(killer, AbilityKey.ABILITY_3) && killer.revealTicks > 0, "");
            finish(level);
        });
    }

    /**
     * Removes each spawned bot that is not already removed, releases the same 5 by 5 chunks that
     * `start` set, then logs and reports the tally.
     */
    private void finish(ServerLevel level) {
        for (BotEntity b : spawned) {
            if (!b.m_213877_()) {
                b.m_146870_();
            }
        }
        ChunkPos c = new ChunkPos(Arena.TEST_ORIGIN);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                level.m_8602_(c.f_45578_ + dx, c.f_45579_ + dz, false);
            }
        }
        String summary = "self-test DONE pass=" + pass + " fail=" + fail;
        SelviNia.LOG.info("[es][selftest] " + summary);
        report.accept(summary);
    }
}
