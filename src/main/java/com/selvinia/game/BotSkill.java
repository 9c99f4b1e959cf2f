package com.selvinia.game;

import java.util.Random;

/**
 * How good a bot is. Picked once when the bot joins.
 */
public enum BotSkill {
    //     id, sight, parry, gravel, helps, smartFlee, killerSight, windup, lunge, pickaxe, reveal, giveUp, aimError, reaction
    LOW   ("low",    14.0,  0.10,  36, true,  false, 16.0, 10, 60, 70, 500, 20,  8.0, 14),
    MEDIUM("medium", 22.0,  0.35,  18, true,  false, 22.0,  8, 32, 42, 300, 35,  4.0,  9),
    /**
     * Lower odds values mean more often. HARD goes for gravel one time in 10, LOW one time in 36.
     */
    HARD  ("hard",   28.0,  0.60,  10, true,  true,  28.0,  6, 22, 32, 220, 55,  2.0,  5);

    public final String id;
    /** Sight range, in blocks. */
    public final double sight;
    /** Chance a survivor parries. */
    public final double parryChance;
    /** One chance in this of a survivor going for a gravel distractor. */
    public final int gravelOdds;
    /** Whether the survivor helps a downed Steve. */
    public final boolean helpsDowned;
    /** Whether the survivor uses smarter fleeing. */
    public final boolean smartFlee;
    /** Killer only: how far it picks up on survivors at all. */
    public final double killerSight;
    /** Killer only: ticks between deciding to swing and the swing. */
    public final int windupTicks;
    /** Killer only: one chance in this of a charge instead of a swing. */
    public final int lungeOdds;
    /** Killer only: one chance in this of pulling the pickaxe. */
    public final int pickaxeOdds;
    /** Killer only: ticks into the round before the reveal. */
    public final int revealAfterTicks;
    /** Killer only: ticks before it gives up. */
    public final int giveUpTicks;
    /** Aim error, in degrees. */
    public final double aimErrorDegrees;
    /** Reaction delay, in ticks. */
    public final int reactionTicks;

    BotSkill(String id, double sight, double parryChance, int gravelOdds, boolean helpsDowned, boolean smartFlee,
            double killerSight, int windupTicks, int lungeOdds, int pickaxeOdds, int revealAfterTicks,
            int giveUpTicks, double aimErrorDegrees, int reactionTicks) {
        this.id = id;
        this.sight = sight;
        this.parryChance = parryChance;
        this.gravelOdds = gravelOdds;
        this.helpsDowned = helpsDowned;
        this.smartFlee = smartFlee;
        this.killerSight = killerSight;
        this.windupTicks = windupTicks;
        this.lungeOdds = lungeOdds;
        this.pickaxeOdds = pickaxeOdds;
        this.revealAfterTicks = revealAfterTicks;
        this.giveUpTicks = giveUpTicks;
        this.aimErrorDegrees = aimErrorDegrees;
        this.reactionTicks = reactionTicks;
    }

    /**
     * LOW takes the first share, HARD the next, and MEDIUM the rest. Example: low 0.3 and hard 0.9
     * give hard 0.7, so MEDIUM never comes up.
     */
    public static BotSkill roll(Random rng) {
        double low = Math.max(0, Math.min(1, Tuning.botLowChance));
        // HARD is capped at what LOW leaves, so the two shares never exceed 1 together.
        double hard = Math.max(0, Math.min(1 - low, Tuning.botHardChance));
        double r = rng.nextDouble();
        if (r < low) return LOW;
        if (r < low + hard) return HARD;
        return MEDIUM;
    }

    /** Looks up by id or enum name, ignoring case; null if none matches. */
    public static BotSkill byId(String id) {
        for (BotSkill s : values()) {
            // Matches either the lowercase id or the constant name. A null id matches nothing.
            if (s.id.equalsIgnoreCase(id) || s.name().equalsIgnoreCase(id)) return s;
        }
        return null;
    }

    /**
     * Out-of-range ordinals fall back to MEDIUM, never null.
     */
    public static BotSkill byOrdinal(int ordinal) {
        BotSkill[] all = values();
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : MEDIUM;
    }
}
