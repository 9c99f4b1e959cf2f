/*
 * Exercises Vitals as a small state machine: damage returns a HitOutcome, tickTimers and
 * tickDowned advance its clocks, and revive lifts a downed survivor. Each test builds fresh
 * Vitals, so no state leaks between tests except the static Tuning.survivorLives, which is
 * restored in a finally block.
 */
package com.selvinia.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Vitals: health, downs, revives, lives, bleeding out, stuns. */
class VitalsTest {

    @Test
    void goingDownUsesALifeAndLosingTheLastIsDeath() {
        Vitals v = Vitals.survivor();
        assertEquals(HitOutcome.HURT, v.damage(40));
        // 40 then 60 takes the full 100; with a life to spare the survivor is downed instead of
        // killed, and one life is spent.
        assertEquals(HitOutcome.DOWNED, v.damage(60));
        assertEquals(1, v.lives);
        assertEquals(Tuning.ticks(Tuning.downedSeconds), v.downedTicks);
        assertTrue(v.inPlay());
        assertFalse(v.canAct());
        assertEquals(HitOutcome.IGNORED, v.damage(10), "a downed survivor takes no hits");

        v.revive();
        assertEquals(LifeState.ALIVE, v.state);
        // Revive sets hp to the get-up fraction of 100, not to full health.
        assertEquals(100 * Tuning.getUpHealthFraction, v.hp);
        assertEquals(HitOutcome.IGNORED, v.damage(100), "protected right after getting up");
        // Runs exactly the get-up protection window in ticks; after it, a hit equal to the current
        // hp kills, since no life is left.
        for (int i = 0; i < Tuning.ticks(Tuning.getUpInvulnerableSeconds); i++) v.tickTimers();
        assertEquals(HitOutcome.KILLED, v.damage(v.hp));
        assertEquals(LifeState.DEAD, v.state);
        assertEquals(0, v.lives);
        assertFalse(v.inPlay());
    }

    @Test
    void aDownedSurvivorBleedsOutWhenTheClockRunsOut() {
        Vitals v = Vitals.survivor();
        v.damage(100);
        // Starting at 1 runs downedTotal - 1 ticks that must not end the clock; the next tick
        // returns true as the survivor bleeds out.
        for (int i = 1; i < v.downedTotal; i++) assertFalse(v.tickDowned());
        assertEquals(LifeState.DOWNED, v.state);
        assertTrue(v.tickDowned());
        assertEquals(LifeState.DEAD, v.state);
        // Once dead, tickDowned reports no further death, so the bleed-out is signalled once.
        assertFalse(v.tickDowned());
    }

    @Test
    void edgeCases() {
        Vitals v = Vitals.survivor();
        assertEquals(HitOutcome.IGNORED, v.damage(0));
        assertEquals(HitOutcome.IGNORED, v.damage(-5));
        v.damage(100 / 3.0);
        v.damage(100 / 3.0);
        // Three doubles of 100 / 3.0 sum to 100 only within rounding, so the third hit checks that
        // the hp comparison copes with a floating-point remainder.
        assertEquals(HitOutcome.DOWNED, v.damage(100 / 3.0), "three thirds are a whole");

        assertEquals(HitOutcome.KILLED, Vitals.killer().damage(1), "the killer has one point and one life: never downed");

        int lives = Tuning.survivorLives;
        try {
            // With zero lives configured, a full hit kills instead of downing; the finally puts
            // the shared static back for later tests.
            Tuning.survivorLives = 0;
            assertEquals(HitOutcome.KILLED, Vitals.survivor().damage(100), "always at least one life");
        } finally {
            Tuning.survivorLives = lives;
        }

        Vitals stunned = Vitals.survivor();
        stunned.stunTicks = 2;
        assertFalse(stunned.canAct());
        stunned.tickTimers();
        stunned.tickTimers();
        // A third tick on a stun of 2 checks the counter stops at zero instead of going negative.
        stunned.tickTimers();
        assertEquals(0, stunned.stunTicks);
        assertTrue(stunned.canAct());
    }
}
