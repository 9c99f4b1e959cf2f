package com.selvinia.game;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

/**
 * <b>Every tunable value in one place.</b>
 *
 * <p>These are plain {@code static} fields so they can be read and changed by name
 * through {@link #names()}, {@link #get(String)} and {@link #set(String, String)}.</p>
 *
 * <p>Durations are in seconds here and converted at point of use with
 * {@link #ticks(double)}.</p>
 */
public final class Tuning {
    /**
     * Never instantiated; every value is a static field shared by the whole server.
     */
    private Tuning() {
    }

    // ----- Lobby / matchmaking -----
    /** Whether a player joining the server is automatically queued for the next round. */
    public static boolean autoJoin = true;
    /** Players needed to start a round. */
    public static int playersPerRound = 5;
    /** Whether an under-populated lobby is padded with bots so the match can still start. */
    public static boolean fillWithBots = true;
    public static boolean botsOnlyRounds = false;

    // ----- Round pacing (seconds) -----
    public static double intermissionSeconds = 20.0;
    public static double selectSeconds = 15.0;
    /** Round length grows with the number of survivors. */
    public static double secondsPerSurvivor = 90.0;
    public static double exitOpensAtSeconds = 30.0;
    public static double overtimeSeconds = 10.0;
    public static double resultsSeconds = 8.0;
    /** How long the killer is held at the start of a round. */
    public static double killerReleaseSeconds = 5.0;

    // ----- Survivors -----
    public static double survivorHealth = 100.0;
    /**
     * Lives per survivor: running out of health with a life left downs the
     * survivor, running out on the last life kills. Never less than 1.
     */
    public static int survivorLives = 2;
    /**
     * Turned into the bleed-out timer when a survivor is downed, never less than one tick: 10 s
     * gives 200 ticks.
     */
    public static double downedSeconds = 10.0;
    /** Seconds a revive takes. */
    public static double reviveSeconds = 2.0;
    public static double reviveRange = 2.5;
    /** Health (fraction of max) a revived survivor gets back. */
    public static double getUpHealthFraction = 0.5;
    /**
     * Damage is ignored for this long after a revive: 2 s gives 40 ticks.
     */
    public static double getUpInvulnerableSeconds = 2.0;
    /** Baseline survivor speed bonus. */
    public static double survivorSpeedBonus = 0.18;
    public static boolean survivorJumpBoost = true;

    /** Whether survivors use stamina. */
    public static boolean survivorStamina = true;
    /**
     * Starting stamina for both survivors and the killer; Vitals.tickStamina also puts stamina
     * back to this value.
     */
    public static double staminaMax = 100.0;
    public static double staminaDrainPerSecond = 12.0;
    public static double staminaRegenPerSecond = 20.0;
    public static double staminaRegenDelaySeconds = 1.0;
    /** Fraction of max stamina needed to leave the exhausted state. */
    public static double staminaRecoverFraction = 0.25;
    public static double stepHeight = 1.0;

    // ----- Last stand -----
    public static double lastStandSeconds = 90.0;
    public static double lastStandSpeedBonus = 0.1;
    public static double lastStandStunMultiplier = 1.5;
    public static double lastStandHealth = 200.0;

    // ----- Killer -----
    public static double killerSpeedBonus = 0.25;
    public static double slashDamage = 25.0;
    public static double slashRange = 2.8;
    public static double slashConeDegrees = 60.0;
    public static double slashCooldownSeconds = 1.2;
    public static double lungeDamage = 30.0;
    public static double lungeReach = 0.65;
    public static double lungeCooldownSeconds = 16.0;
    public static double pickaxeDamage = 20.0;
    public static double pickaxeCooldownSeconds = 14.0;
    public static double pickaxeSlowSeconds = 2.0;
    public static double iSeeYouSeconds = 5.0;
    public static double iSeeYouCooldownSeconds = 40.0;
    public static double shieldWindowSeconds = 0.8;
    public static double shieldCooldownSeconds = 30.0;
    public static double shieldStunSeconds = 4.0;
    public static double gravelStunSeconds = 3.0;
    public static double gravelBlindSeconds = 4.0;
    public static double gravelCooldownSeconds = 35.0;

    // ----- Clutch classes -----
    public static double shoveRange = 2.6;
    public static double shoveConeDegrees = 70.0;
    public static double shoveStunSeconds = 2.5;
    public static double shoveKnockback = 0.9;
    public static double shoveCooldownSeconds = 22.0;
    public static double flareRadius = 14.0;
    public static double flareSeconds = 3.0;
    public static double flareCooldownSeconds = 30.0;

    /** Movement bonus for Long Steve. */
    public static double longSteveSpeedBonus = 0.22;
    public static double survivorSprintBonus = 0.0;
    /** Health a survivor loses for falling off a floating map. */
    public static double fallDamage = 30.0;

    // ----- Long Steve -----
    public static double longReachRange = 3.8;
    public static double longReachConeDegrees = 50.0;
    public static double longReachDamage = 25.0;
    public static double longReachCooldownSeconds = 2.6;
    public static double stompRadius = 3.8;
    public static double stompDamage = 15.0;
    public static double stompSlowSeconds = 2.0;
    public static double stompCooldownSeconds = 22.0;

    // ----- Grab -----
    public static double grabRange = 5.5;
    public static double grabConeDegrees = 30.0;
    public static double grabDamage = 10.0;
    public static double grabPull = 1.6;
    public static double grabCooldownSeconds = 20.0;
    // ----- Overlook -----
    public static double overlookSeconds = 5.0;
    public static double overlookSlowSeconds = 1.0;
    public static double overlookCooldownSeconds = 55.0;

    public static int pointsPerStun = 30;
    public static double diamondSteveDamageTaken = 0.5;
    public static double swordRange = 3.0;
    public static double swordConeDegrees = 50.0;
    public static double swordStunSeconds = 1.5;
    public static double swordCooldownSeconds = 7.0;
    public static double swordKnockback = 1.2;

    // ----- Diamond Steve parry -----
    public static double diamondParryStunSeconds = 2.5;
    public static double diamondParryCooldownSeconds = 10.0;

    // ----- Double jump -----
    public static double doubleJumpVelocity = 0.55;
    public static double doubleJumpCooldownSeconds = 5.0;

    // ----- Heal -----
    public static double healSeconds = 10.0;
    public static double healAmount = 60.0;
    public static double healRadius = 6.0;
    public static double healCooldownSeconds = 30.0;

    // ----- Points -----
    public static int pointsPerHit = 10;
    public static int pointsPerDown = 40;
    public static int pointsPerKill = 60;
    public static int pointsPerRevive = 60;

    // ----- Chase -----
    public static int pointsPerChaseSecond = 3;
    public static int pointsPerChaseEscape = 15;
    public static double chaseEscapeSeconds = 3.0;

    // ----- Challenges -----
    /** FIGHTER: stun the killer this many times in one round. */
    public static int fighterStuns = 3;
    /** Completing FIGHTER multiplies the total by this. */
    public static double fighterMultiplier = 1.75;
    /** RUTHLESS: this many downs in one round. */
    public static int ruthlessDowns = 3;
    /** Completing RUTHLESS multiplies the total by this. */
    public static double ruthlessMultiplier = 1.75;

    /** Round-result multipliers. */
    public static double sweepMultiplier = 1.25;
    public static double letThemGoMultiplier = 0.75;
    /** Multiplier for escaping. */
    public static double escapedMultiplier = 1.25;
    /** Multiplier for dying. */
    public static double diedMultiplier = 0.75;

    // ----- Economy -----
    public static double coinsPerPoint = 0.5;

    // ----- Bot personality (chance a bot rolls the trait at round start) -----
    public static double botLongSteveChance = 0.12;
    public static double botLowChance = 0.15;
    public static double botHardChance = 0.15;

    /** Converts a duration in seconds to server ticks (20 per second). */
    public static int ticks(double seconds) {
        // Rounds to the nearest tick at 20 per second: 1.2 s gives 24 ticks, 0.8 s gives 16, and
        // anything under 0.025 s gives 0. Negative seconds give negative ticks.
        return (int) Math.round(seconds * 20.0);
    }

    /** Every editable field name, sorted. */
    public static List<String> names() {
        // getFields only returns public fields, and constants are left out by the static,
        // non-final filter. The result is sorted by name and cannot be modified.
        return Arrays.stream(Tuning.class.getFields())
                .filter(f -> Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()))
                .map(Field::getName)
                .sorted()
                .toList();
    }

    /** Current value as text, or {@code null} if there is no such value. */
    public static String get(String name) {
        try {
            // getField looks up public fields only, so a private or misspelled name ends in the
            // null return below.
            Field f = Tuning.class.getField(name);
            // The target is null because the field is static; numbers come back in Java's own text
            // form, so a double reads as "20.0".
            return String.valueOf(f.get(null));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }

    /** Sets a value from text. Returns an error message, or {@code null} on success. */
    public static String set(String name, String raw) {
        try {
            Field f = Tuning.class.getField(name);
            // Same rule as names(), so only names that names() lists can be written.
            if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
                return "not a tuning value: " + name;
            }
            Class<?> t = f.getType();
            if (t == double.class) {
                // Any text Double.parseDouble accepts is stored as is, including negative numbers,
                // "NaN" and "Infinity".
                f.setDouble(null, Double.parseDouble(raw));
            } else if (t == int.class) {
                // Integer.parseInt rejects decimals such as "2.5" and values outside the int
                // range; both are reported as "not a number".
                f.setInt(null, Integer.parseInt(raw));
            } else if (t == boolean.class) {
                // Boolean.parseBoolean turns any text other than "true" into false, so a typo is
                // rejected here instead of silently storing false.
                if (!raw.equalsIgnoreCase("true") && !raw.equalsIgnoreCase("false")) {
                    return "expected true or false";
                }
                f.setBoolean(null, Boolean.parseBoolean(raw));
            } else {
                // Every field declared here is a double, an int or a boolean.
                return "unsupported type " + t.getSimpleName();
            }
            return null;
        } catch (NoSuchFieldException e) {
            return "no tuning value called " + name;
        } catch (NumberFormatException e) {
            return "not a number: " + raw;
        } catch (IllegalAccessException e) {
            return e.toString();
        }
    }
}
