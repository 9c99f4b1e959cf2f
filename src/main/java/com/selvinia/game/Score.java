package com.selvinia.game;

import java.util.ArrayList;
import java.util.List;

/**
 * Round scoring. On round end each participant's raw score is scaled by every bonus they earned
 * (bonuses stack multiplicatively); the final number sets their grade and converts to coins.
 */
public final class Score {

    private Score() {}

    /** One scoring bonus: a label and its multiplier. */
    public record Bonus(String label, double multiplier) {}

    /** Letter grade for a final (multiplied) score. */
    public static Tier tier(int score) {
        // Tier constants must stay in descending threshold order, because the first one reached
        // wins: 260 gives B, and any negative score gives F.
        for (Tier t : Tier.values()) if (score >= t.points) return t;
        return Tier.F;
    }

    /** The bonuses a survivor earned: Fighter for enough stuns, Escaped, and Died. */
    public static List<Bonus> bonuses(boolean escaped, boolean died, int stuns) {
        List<Bonus> out = new ArrayList<>();
        if (stuns >= Tuning.fighterStuns) out.add(new Bonus("Fighter", Tuning.fighterMultiplier));
        if (escaped) out.add(new Bonus("Escaped", Tuning.escapedMultiplier));
        if (died) out.add(new Bonus("Died", Tuning.diedMultiplier));
        return out;
    }

    /**
     * The bonuses the killer earned: Ruthless for enough downs, then either Nobody escaped or
     * Everyone escaped.
     */
    public static List<Bonus> killerBonuses(int downed, boolean anyEscaped, boolean allEscaped) {
        List<Bonus> out = new ArrayList<>();
        if (downed >= Tuning.ruthlessDowns) out.add(new Bonus("Ruthless", Tuning.ruthlessMultiplier));
        // These two are exclusive; when nobody escaped, allEscaped is ignored.
        if (!anyEscaped) out.add(new Bonus("Nobody escaped", Tuning.sweepMultiplier));
        else if (allEscaped) out.add(new Bonus("Everyone escaped", Tuning.letThemGoMultiplier));
        return out;
    }

    /** Product of the earned bonus multipliers — exactly 1.0 when none applied. */
    public static double totalMultiplier(List<Bonus> b) {
        double m = 1.0;
        for (Bonus x : b) m *= x.multiplier();
        return m;
    }

    /** The final score: raw points scaled by every earned bonus. */
    public static int finalPoints(int raw, List<Bonus> b) {
        // Example: raw 200 with multipliers 1.5 and 1.2 is 200 × 1.8 = 360, which rounds to 360
        // and grades A.
        return (int) Math.round(raw * totalMultiplier(b));
    }

    /** Coins earned from a final (post-multiplier) score. */
    public static int coins(int finalPoints) {
        // Negative finals earn 0 coins rather than a debt.
        return (int) Math.round(Math.max(0, finalPoints) * Tuning.coinsPerPoint);
    }

    public enum Tier {
        S(400), A(300), B(250), C(200), D(150), F(0);

        public final int points;

        Tier(int points) { this.points = points; }
    }
}
