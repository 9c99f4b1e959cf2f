package com.selvinia.game;

import com.selvinia.SelviNia;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side movement check for human players in the arena during a round. Two jobs:
 *   1. ground players. Anyone outside creative and spectator mode loses flight.
 *   2. catch speed hacks. Every second we compare how far a player moved horizontally against how fast
 *      their movement speed attribute lets them go, with slack.
 *
 * On a violation we put them back where the second started. After MAX_VIOLATIONS violations, or more than
 * MAX_BLINKS single-tick jumps, the player is disconnected.
 */
public final class AntiCheat {

    /**
     * One check per 20 ticks, which is the "second" the log message reports.
     */
    private static final int WINDOW = 20; // ticks per check

    /** Allowance for lag bursts. */
    private static final double SLACK = 1.35;

    /** Blocks per tick per point of the movement speed attribute. */
    private static final double BLOCKS_PER_SPEED = 2.16;

    /** Bad windows before the player is removed. */
    private static final int MAX_VIOLATIONS = 4;

    /** Single-tick jumps of more than 8 blocks before the player is removed. */
    private static final int MAX_BLINKS = 6;

    /** One player's position history. */
    private static final class Track {
        Vec3 anchor;   // where this window started
        int ticks;     // ticks into the window
        int forgive;   // ticks of grace left after a lunge, stun or invulnerability
        int violations;
        int blinks;    // single-tick jumps of more than 8 blocks
        Vec3 last;     // last observed position
    }

    /**
     * Keyed by player UUID. Cleared whenever no round is running, so every round starts with zero
     * violations and blinks.
     */
    private static final Map<UUID, Track> TRACKS = new HashMap<>();

    private AntiCheat() {}

    /**
     * Runs every server tick. Bots and players outside the arena are skipped, but their tracks are
     * kept.
     */
    public static void tick(MinecraftServer server) {
        GameManager game = GameManager.current();
        if (game == null || game.phase() != Phase.ROUND) {
            TRACKS.clear();
            return;
        }
        for (Participant p : game.participants()) {
            if (p.bot) continue;
            ServerPlayer sp = p.player(server);
            if (sp == null || !Arena.is(sp.m_9236_())) continue;

            groundThem(sp);

            // Spectators and anyone not alive are not timed.
            if (sp.m_5833_() || p.vitals.state != LifeState.ALIVE) {
                // With the track gone, the next alive tick starts a fresh window from wherever the
                // player then stands.
                TRACKS.remove(sp.m_20148_());
                continue;
            }
            watch(game, p, sp);
        }
    }

    // 1. No flying.

    private static void groundThem(ServerPlayer sp) {
        if (!sp.m_7500_() && !sp.m_5833_() && (sp.m_150110_().f_35936_ || sp.m_150110_().f_35935_)) {
            sp.m_150110_().f_35935_ = false;
            sp.m_150110_().f_35936_ = false;
            sp.m_6885_();
        }
    }

    // 2. Speed.

    private static void watch(GameManager game, Participant p, ServerPlayer sp) {
        Track t = TRACKS.computeIfAbsent(sp.m_20148_(), k -> new Track());
        Vec3 now = sp.m_20182_();

        // The first sighting only sets the reference points, since there is no earlier position to
        // measure from.
        if (t.anchor == null || t.last == null) {
            t.anchor = now;
            t.last = now;
            t.ticks = 0;
            return;
        }
        // Horizontal distance moved since the last tick.
        double step = Math.hypot(now.f_82479_ - t.last.f_82479_, now.f_82481_ - t.last.f_82481_);
        t.last = now;

        // This is re-armed on every tick any of these timers runs, so grace ends about 30 ticks
        // after the last one stops.
        if (p.lungeTicks > 0 || p.vitals.stunTicks > 0 || p.vitals.invulnerableTicks > 0) {
            // Lunges, stuns and invulnerability move players in ways the check should not judge.
            t.forgive = 30;
        }
        // During grace the window is re-anchored each tick, so none of that displacement is ever
        // judged.
        if (t.forgive > 0) {
            t.forgive--;
            t.anchor = now;
            t.ticks = 0;
            return;
        }
        // A single-tick jump counts as a blink, not a speed violation, and restarts the window.
        // Blinks are never reset during a round, so the seventh removes the player.
        if (step > 8.0) {
            // More than 8 blocks in a single tick.
            t.anchor = now;
            t.ticks = 0;
            if (++t.blinks > MAX_BLINKS) {
                stop(game, p, sp, "moving in jumps");
            }
            return;
        }
        if (++t.ticks < WINDOW) return;

        double speed = sp.m_21133_(Attributes.f_22279_);
        // Example: a speed attribute of 0.1 gives 0.1 * 1.3 * 2.16 * 1.35 * 20 + 2 = about 9.6
        // blocks per window.
        double allowed = speed * 1.3 * BLOCKS_PER_SPEED * SLACK * WINDOW + 2.0;
        // Net horizontal displacement, not path length, so moving back and forth does not add up.
        double went = Math.hypot(now.f_82479_ - t.anchor.f_82479_, now.f_82481_ - t.anchor.f_82481_);

        if (went > allowed) {
            t.violations++;
            game.log("anticheat: " + p.name + " moved " + String.format("%.1f", went) + " blocks in a second"
                    + " (max " + String.format("%.1f", allowed) + "), " + t.violations + " of " + MAX_VIOLATIONS);
            // Violations never reset within a round; the fourth removes the player instead of
            // pulling them back.
            if (t.violations >= MAX_VIOLATIONS) {
                stop(game, p, sp, "moving too fast");
                return;
            }
            // Pulls the player back to the window start, keeping their current facing.
            sp.m_8999_(sp.m_284548_(), t.anchor.f_82479_, t.anchor.f_82480_, t.anchor.f_82481_, sp.m_146908_(),
                    sp.m_146909_());
            sp.m_5661_(Component.m_237113_("Slow down.").m_130940_(ChatFormatting.RED), true);
            // Without this, the next tick would measure the pull-back itself as a step and could
            // count it as a blink.
            t.last = t.anchor;
        }
        // Read again, after any pull-back above, rather than reusing now.
        t.anchor = sp.m_20182_();
        t.ticks = 0;
    }

    /**
     * Drops the track first, so a player who rejoins in the same round starts with clean counts.
     */
    private static void stop(GameManager game, Participant p, ServerPlayer sp, String what) {
        TRACKS.remove(sp.m_20148_());
        game.log("anticheat: removed " + p.name + " for " + what);
        SelviNia.LOG.warn("[es] anticheat removed " + p.name + " for " + what);
        sp.f_8906_.m_9942_(Component.m_237113_("Removed for cheating: " + what + "."));
    }
}
