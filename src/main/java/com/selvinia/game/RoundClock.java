package com.selvinia.game;

/** The round timer's pure logic. */
public final class RoundClock {

    private RoundClock() {}

    /** The round's time budget for a given survivor count, counting at least one survivor. */
    public static int roundLengthTicks(int survivors) {
        // Zero or negative survivor counts still get one survivor's worth of time.
        return Tuning.ticks(Tuning.secondsPerSurvivor * Math.max(1, survivors));
    }

    /** Remaining ticks at which the exits open. */
    public static int exitOpensAtTicks() {
        return Tuning.ticks(Tuning.exitOpensAtSeconds);
    }

    /** Have the exits opened at the given remaining-ticks value? */
    public static boolean exitsShouldOpen(int remainingTicks) {
        return remainingTicks <= exitOpensAtTicks();
    }

    /** Has overtime run its course (the round force-ends)? */
    public static boolean overtimeOver(int remainingTicks) {
        // The remaining ticks keep dropping below zero into overtime; the round ends once they
        // reach minus the overtime length.
        return remainingTicks <= -Tuning.ticks(Tuning.overtimeSeconds);
    }

    /** The round clock as minutes:seconds, with overtime rendering negative. */
    public static String format(int remainingTicks) {
        boolean overtime = remainingTicks < 0;
        // Adding 19 rounds up to whole seconds at 20 ticks per second: 21 ticks shows 0:02, 20
        // shows 0:01, and -1 shows -0:01.
        int seconds = ((overtime ? -remainingTicks : remainingTicks) + 19) / 20;
        int s = seconds % 60;
        return (overtime ? "-" : "") + seconds / 60 + ":" + (s < 10 ? "0" : "") + s;
    }
}
