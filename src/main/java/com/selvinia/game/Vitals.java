package com.selvinia.game;

/**
 * Per-round health and life state for one participant.
 *
 * <p>Survivors have health and a number of lives. Losing all health costs a life:
 * with lives left the survivor is DOWNED and can be revived before the bleed-out
 * timer runs out; on the last life the survivor dies.</p>
 */
public final class Vitals {

    public double hp;
    public double maxHp;
    /** Lives left. While positive after a lethal hit, the participant is downed instead of killed. */
    public int lives;
    public LifeState state = LifeState.ALIVE;
    public int downedTicks;
    public int downedTotal;
    /** Damage is ignored while positive -- set right after being revived. */
    public int invulnerableTicks;
    /** Stunned while positive; {@link #canAct()} is false. */
    public int stunTicks;
    public int shieldTicks;
    public int speedBoostTicks;

    public double stamina;
    public boolean exhausted;
    private int ticksSinceSprint;

    public static Vitals survivor() {
        Vitals v = new Vitals();
        v.maxHp = Tuning.survivorHealth;
        v.hp = v.maxHp;
        // Clamped so a survivor always has a life to lose. With 1 life the first lethal hit kills
        // outright, with no downed state.
        v.lives = Math.max(1, Tuning.survivorLives);
        v.stamina = Tuning.staminaMax;
        return v;
    }

    /** The killer has a single health point and one life. */
    public static Vitals killer() {
        Vitals v = new Vitals();
        // One health point and one life, so any damage that gets through kills the killer straight
        // away and it is never downed.
        v.maxHp = 1.0;
        v.hp = 1.0;
        v.lives = 1;
        v.stamina = Tuning.staminaMax;
        return v;
    }

    /** Alive or downed. */
    public boolean inPlay() {
        return state == LifeState.ALIVE || state == LifeState.DOWNED;
    }

    public boolean canAct() {
        return state == LifeState.ALIVE && stunTicks <= 0;
    }

    public boolean canSprint() {
        return true;
    }

    /** Keeps stamina full and clears exhaustion. */
    public void tickStamina(boolean sprinting) {
        stamina = Tuning.staminaMax;
        exhausted = false;
    }

    /**
     * Applies damage. Only an ALIVE, non-invulnerable participant is affected,
     * and non-positive amounts are ignored.
     */
    public HitOutcome damage(double amount) {
        // A DOWNED participant ignores damage, so it can only die through tickDowned or kill().
        if (state != LifeState.ALIVE || invulnerableTicks > 0 || amount <= 0.0) {
            return HitOutcome.IGNORED;
        }
        hp -= amount;
        // The small tolerance counts a leftover from rounding as lethal, for example 100 minus
        // three hits of 33.3333333.
        if (hp > 1e-6) {
            return HitOutcome.HURT;
        }
        hp = 0.0;
        lives--;
        // Shield and speed boost are lost along with the life.
        shieldTicks = 0;
        speedBoostTicks = 0;
        if (lives > 0) {
            state = LifeState.DOWNED;
            // At least one tick, so a downedSeconds of 0 still passes through DOWNED and
            // tickDowned kills on the next call.
            downedTotal = Math.max(1, Tuning.ticks(Tuning.downedSeconds));
            downedTicks = downedTotal;
            return HitOutcome.DOWNED;
        }
        lives = 0;
        state = LifeState.DEAD;
        return HitOutcome.KILLED;
    }

    /**
     * Ticks the bleed-out timer. Returns true when a DOWNED participant has just
     * bled out and been killed.
     */
    public boolean tickDowned() {
        if (state != LifeState.DOWNED) {
            return false;
        }
        // With downedTotal at 1, the first call after going down kills.
        downedTicks--;
        if (downedTicks > 0) {
            return false;
        }
        downedTicks = 0;
        kill();
        return true;
    }

    /** Brings a downed participant back up. */
    public void revive() {
        if (state != LifeState.DOWNED) {
            return;
        }
        downedTicks = 0;
        state = LifeState.ALIVE;
        // At least 1 health: 100 max at 0.5 gives 50 back.
        hp = Math.max(1.0, maxHp * Tuning.getUpHealthFraction);
        invulnerableTicks = Tuning.ticks(Tuning.getUpInvulnerableSeconds);
        // A fixed 40 ticks, that is 2 s, not read from Tuning.
        speedBoostTicks = 40;
    }

    /**
     * Each counter stops at zero, so it never goes negative.
     */
    public void tickTimers() {
        if (invulnerableTicks > 0) {
            invulnerableTicks--;
        }
        if (stunTicks > 0) {
            stunTicks--;
        }
        if (shieldTicks > 0) {
            shieldTicks--;
        }
        if (speedBoostTicks > 0) {
            speedBoostTicks--;
        }
    }

    /**
     * Ends the participant whatever its lives or invulnerability.
     */
    public void kill() {
        state = LifeState.DEAD;
        hp = 0.0;
        lives = 0;
        downedTicks = 0;
        shieldTicks = 0;
    }

    /**
     * Health and lives are kept; inPlay() is false from now on.
     */
    public void escape() {
        state = LifeState.ESCAPED;
        downedTicks = 0;
        shieldTicks = 0;
    }
}
