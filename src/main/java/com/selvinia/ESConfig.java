/*
 * Builds a Forge server config spec whose entries mirror the balance settings held in Tuning, and
 * copies the file's values into Tuning when the config loads or reloads. Each entry is defined
 * through one of three helpers, which seed its default from Tuning.get and file it under its name
 * in the map for its type. On load or reload, apply runs refreshBalance first if the stored
 * version is behind, then pushes into Tuning only the values whose string form differs from the
 * APPLIED record. save writes a single value into the spec from outside and marks it applied, so
 * the next reload does not push it a second time.
 */
package com.selvinia;

import com.selvinia.game.Tuning;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * The balance spec, as the server config.
 *
 * One value, one entry field. Defaults are seeded from Tuning's own, so the
 * file is written with the numbers a game already uses.
 *
 * Written and read in Tuning units: values are handed to Tuning.set as the
 * file holds them.
 */
public final class ESConfig {

    /**
     * Built once in the static block. SelviNia registers it as the server config, and the load and
     * reload handlers compare against this exact instance.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Raising this sends every existing file with a lower stored version through refreshBalance
     * once, on its next apply. A newly written file starts at this number and never does.
     */
    private static final int CURRENT_VERSION = 4;
    /**
     * Stored in the file itself, with CURRENT_VERSION as its default and 0 to 10,000 as its range.
     */
    private static final ForgeConfigSpec.IntValue VERSION;

    /** name to default, all three types in one map so refreshBalance can restore them. */
    private static final Map<String, String> DEFAULTS = new HashMap<>();

    /**
     * Linked maps keep definition order, so copy pushes values into Tuning in the order the
     * entries were defined. Each helper puts a name only into its own type's map.
     */
    private static final Map<String, ForgeConfigSpec.BooleanValue> BOOLEANS = new LinkedHashMap<>();
    private static final Map<String, ForgeConfigSpec.IntValue> INTS = new LinkedHashMap<>();
    private static final Map<String, ForgeConfigSpec.DoubleValue> DOUBLES = new LinkedHashMap<>();

    /**
     * What has been pushed into Tuning already, so a value the file did not
     * change is not pushed again. Cleared when the config is loaded.
     */
    private static final Map<String, String> APPLIED = new HashMap<>();

    static {
        // Runs after the map fields above are created, because static initialisers run in textual
        // order. The helpers below write into those maps, so moving this block above their
        // declarations would leave the maps null here.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        VERSION = b
            .comment("Balance version. Leave this alone: when the mod's balance changes, the numbers",
                "below are refreshed to the new ones. Your match settings are kept.")
            .defineInRange("version", CURRENT_VERSION, 0, 10_000);

        // Each push opens a named section for the entries that follow, and the matching pop closes
        // it; a missing pop would nest every later section inside this one.
        b.comment("The match").push("match");
        bool(b, "autoJoin", "Put players into the lobby as soon as they join.");
        integer(b, "playersPerRound", 2, 10,
            "Seats in a round, killer included. Bots fill the ones real players do not.");
        bool(b, "fillWithBots", "Fill empty seats with bots. Off means rounds wait for enough real players.");
        b.pop();

        b.comment("Phase lengths, in seconds").push("timing");
        number(b, "intermissionSeconds", 1, 600, "Countdown in the lobby before character select.");
        number(b, "selectSeconds", 3, 120, "Time to choose a character.");
        number(b, "secondsPerSurvivor", 10, 600, "The round clock starts at this many seconds per survivor.");
        number(b, "exitOpensAtSeconds", 0, 600, "An exit opens when the clock reaches this.");
        number(b, "overtimeSeconds", 0, 120, "How long past 0:00 the exit stays open before the round ends.");
        number(b, "resultsSeconds", 1, 60, "How long the results stay up.");
        number(b, "killerReleaseSeconds", 0, 30, "The killer is held at their spawn this long.");
        b.pop();

        b.comment("Survivors").push("survivors");
        number(b, "survivorHealth", 1, 1000, "Starting health.");
        integer(b, "survivorLives", 1, 10, "Going down uses a life; losing the last is death.");
        number(b, "downedSeconds", 1, 120, "How long a downed survivor has before they bleed out.");
        number(b, "reviveSeconds", 0.2, 30, "How long a team mate must stand by them to get them up.");
        number(b, "reviveRange", 1, 10, "How close counts as standing by them.");
        number(b, "getUpHealthFraction", 0.05, 1, "Health on getting up, as a fraction of full.");
        number(b, "getUpInvulnerableSeconds", 0, 10, "Protection right after getting up.");
        number(b, "survivorSpeedBonus", 0, 1, "Extra movement speed for survivors, as a fraction. Room to juke.");
        bool(b, "survivorJumpBoost", "Survivors jump higher than the killer, so a fence can be escaped over.");
        bool(b, "survivorStamina", "Sprinting uses stamina.");
        number(b, "staminaMax", 1, 1000, "Full stamina.");
        number(b, "staminaDrainPerSecond", 0, 1000, "Stamina used per second of sprinting.");
        number(b, "staminaRegenPerSecond", 0, 1000, "Stamina regained per second while not sprinting.");
        number(b, "staminaRegenDelaySeconds", 0, 10, "Pause after sprinting before stamina comes back.");
        number(b, "staminaRecoverFraction", 0, 1, "Once exhausted, sprinting returns at this fraction of full.");
        number(b, "stepHeight", 0.6, 2, "How high everyone in a round steps up without jumping.");
        b.pop();

        b.comment("Last one standing: when a single survivor is left")
            .push("laststand");
        number(b, "lastStandSeconds", 10, 600, "The clock is set to this when one survivor is left.");
        number(b, "lastStandSpeedBonus", 0, 1, "Extra speed for the last survivor, on top of the survivor bonus.");
        number(b, "lastStandStunMultiplier", 1, 5, "The last survivor's stuns last this much longer.");
        number(b, "lastStandHealth", 1, 1000, "The last survivor is healed to this, and it becomes their maximum.");
        b.pop();

        b.comment("Killer").push("killer");
        number(b, "killerSpeedBonus", 0, 1, "Extra movement speed for the killer, as a fraction.");
        b.pop();

        b.comment("Score, tiers and coins").push("score");
        integer(b, "pointsPerHit", 0, 1000, "Landing a hit, as the killer.");
        integer(b, "pointsPerDown", 0, 1000, "Putting a survivor down, as the killer.");
        integer(b, "pointsPerKill", 0, 1000, "Finishing a survivor off, as the killer.");
        integer(b, "pointsPerStun", 0, 1000, "Stunning the killer.");
        integer(b, "pointsPerRevive", 0, 1000, "Getting a downed team mate back up.");
        integer(b, "pointsPerChaseSecond", 0, 100, "Every second he is chasing you.");
        integer(b, "pointsPerChaseEscape", 0, 1000, "Losing him after a chase.");
        number(b, "chaseEscapeSeconds", 0, 60, "How long a chase must last before shaking him off counts.");
        integer(b, "fighterStuns", 1, 100, "Stuns needed for the Fighter bonus.");
        number(b, "fighterMultiplier", 1, 10, "Fighter multiplier.");
        integer(b, "ruthlessDowns", 1, 100, "Downs needed for the killer's Ruthless bonus.");
        number(b, "ruthlessMultiplier", 1, 10, "Ruthless multiplier.");
        number(b, "sweepMultiplier", 0.1, 10, "Killer multiplier when nobody escaped.");
        number(b, "letThemGoMultiplier", 0.1, 10, "Killer multiplier when everyone escaped.");
        number(b, "escapedMultiplier", 0.1, 10, "Multiplier for getting out.");
        number(b, "diedMultiplier", 0.1, 10, "Multiplier for dying.");
        number(b, "coinsPerPoint", 0, 10, "Coins earned per point scored.");
        b.pop();

        b.comment("Abilities").push("abilities");
        number(b, "slashDamage", 0, 1000, "Evil Steve's slash.");
        number(b, "slashRange", 1, 8, "Reach of the slash, in blocks. A player's own reach is 3.");
        number(b, "slashConeDegrees", 10, 180, "How far off straight ahead the slash still connects.");
        number(b, "slashCooldownSeconds", 0.1, 60, "");
        number(b, "lungeDamage", 0, 1000, "Evil Steve's lunge.");
        number(b, "lungeReach", 0.1, 3, "How far to the side of a lunge a survivor is still caught.");
        number(b, "lungeCooldownSeconds", 0, 300, "");
        number(b, "pickaxeDamage", 0, 1000, "Evil Steve's thrown pickaxe.");
        number(b, "pickaxeCooldownSeconds", 0, 300, "");
        number(b, "pickaxeSlowSeconds", 0, 30, "Slowness on a pickaxe hit.");
        number(b, "iSeeYouSeconds", 0, 60, "How long I See You shows every survivor.");
        number(b, "iSeeYouCooldownSeconds", 0, 600, "");
        number(b, "shieldWindowSeconds", 0.1, 5, "How long Steve's shield is raised.");
        number(b, "shieldCooldownSeconds", 0, 300, "");
        number(b, "shieldStunSeconds", 0, 30, "Stun on the killer when a hit lands on a raised shield.");
        number(b, "gravelStunSeconds", 0, 30, "Stun on the killer when thrown gravel hits.");
        number(b, "gravelBlindSeconds", 0, 30, "Blindness on the killer when thrown gravel hits.");
        number(b, "gravelCooldownSeconds", 0, 300, "");
        number(b, "shoveRange", 1, 6, "How close the killer must be for Alex's shove to land.");
        number(b, "shoveConeDegrees", 10, 180, "How far off straight ahead the shove still connects.");
        number(b, "shoveStunSeconds", 0, 30, "Stun on the killer from a shove. Shorter than a parry on purpose.");
        number(b, "shoveKnockback", 0, 3, "How hard the shove throws him back.");
        number(b, "shoveCooldownSeconds", 0, 300, "");
        number(b, "flareRadius", 1, 40, "How close the killer must be, with a clear view of Alex, for her flare to catch him.");
        number(b, "flareSeconds", 0, 30, "How long the flare turns the killer's screen red (a bot killer is blinded as long).");
        number(b, "flareCooldownSeconds", 0, 300, "");
        number(b, "longReachRange", 1, 10, "Reach of Long Steve's swing. His arms are twice a person's.");
        number(b, "longReachConeDegrees", 10, 180, "How far off straight ahead the long swing connects.");
        number(b, "longReachDamage", 0, 1000, "Long Steve's swing.");
        number(b, "longReachCooldownSeconds", 0.1, 60, "");
        number(b, "stompRadius", 1, 20, "How far Long Steve's stomp reaches, all round him.");
        number(b, "stompDamage", 0, 1000, "Damage to everyone caught in the stomp.");
        number(b, "stompSlowSeconds", 0, 30, "Slowness on everyone caught in the stomp.");
        number(b, "stompCooldownSeconds", 0, 300, "");
        number(b, "grabRange", 1, 20, "How far Long Steve can reach out and drag someone back.");
        number(b, "grabConeDegrees", 5, 180, "How far off straight ahead the grab finds someone.");
        number(b, "grabDamage", 0, 1000, "Damage from the grab itself. The pull is the point.");
        number(b, "grabPull", 0, 5, "How hard the grab drags them in.");
        number(b, "grabCooldownSeconds", 0, 300, "");
        number(b, "overlookSeconds", 0, 60, "How long Overlook shows every survivor.");
        number(b, "overlookSlowSeconds", 0, 30, "How long being found by Overlook slows a survivor.");
        number(b, "overlookCooldownSeconds", 0, 600, "");
        b.pop();

        b.comment("Bots").push("bots");
        number(b, "botLowChance", 0, 1, "Chance a bot is rolled clumsy. Meant to be uncommon.");
        number(b, "botHardChance", 0, 1, "Chance a bot is rolled dangerous. Meant to be uncommon; the rest are middling.");
        number(b, "botLongSteveChance", 0, 1, "Chance a bot killer is Long Steve instead of Evil Steve.");
        b.pop();

        // By now each helper map holds a handle for every entry, keyed by the same name Tuning
        // uses.
        SPEC = b.build();
    }

    private ESConfig() {}

    // --- builder helpers: seed the default from Tuning, then define the entry

    private static void bool(ForgeConfigSpec.Builder b, String k, String comment) {
        // Tuning.get returns a string, which is recorded in DEFAULTS and also parsed for the
        // entry's default. parseBoolean gives false for anything but a case-insensitive "true".
        DEFAULTS.put(k, Tuning.get(k));
        BOOLEANS.put(k, b.comment(comment).define(k, Boolean.parseBoolean(Tuning.get(k))));
    }

    private static void integer(ForgeConfigSpec.Builder b, String k, int min, int max, String comment) {
        DEFAULTS.put(k, Tuning.get(k));
        // Tuning's current value becomes the file default, and min and max bound what the file may
        // hold. A non-integer string from Tuning makes parseInt throw while the class initialises.
        INTS.put(k, b.comment(comment).defineInRange(k, Integer.parseInt(Tuning.get(k)), min, max));
    }

    private static void number(ForgeConfigSpec.Builder b, String k, double min, double max, String comment) {
        DEFAULTS.put(k, Tuning.get(k));
        // Entries given an empty string, such as the cooldowns, are defined straight on the
        // builder with no comment call.
        ForgeConfigSpec.Builder r = comment.isEmpty() ? b : b.comment(comment);
        DOUBLES.put(k, r.defineInRange(k, Double.parseDouble(Tuning.get(k)), min, max));
    }

    // --- wiring ---

    public static void onLoad(ModConfigEvent.Loading ev) {
        // Only events for this mod's own spec are handled; any other config is ignored.
        if (ev.getConfig().getSpec() != SPEC) return;
        // With the record empty, no value equals its entry, because equals against a missing
        // (null) entry is false. So the first apply after a load pushes every value into Tuning.
        APPLIED.clear();
        apply();
    }

    public static void onReload(ModConfigEvent.Reloading ev) {
        if (ev.getConfig().getSpec() != SPEC) return;
        // A reload keeps APPLIED, so only entries changed since the last push reach Tuning.
        apply();
    }

    private static void apply() {
        // The version check comes before the copies, so the refreshed doubles are pushed rather
        // than the stale file values. Example: a file saved at version 3 is refreshed and set to
        // 4, and the next apply sees 4 and skips this.
        if (VERSION.get() < CURRENT_VERSION) refreshBalance();
        int n = copy(BOOLEANS) + copy(INTS) + copy(DOUBLES);
        // Nothing is logged when no value changed, such as on a reload after an edit that left
        // every value as it was.
        if (n > 0) {
            SelviNia.LOG.info("[es] config applied ({} values): {} seats, bots {}",
                n, Tuning.playersPerRound, Tuning.fillWithBots ? "on" : "off");
        }
    }

    /**
     * The balance changed in this version. The decimal tuning numbers are
     * reset to the current defaults and the version catches up, so this runs
     * once per file.
     *
     * Booleans and whole-number settings are kept.
     */
    private static void refreshBalance() {
        // Only the decimal entries are reset. Booleans and integers such as playersPerRound keep
        // whatever the file holds.
        for (Map.Entry<String, ForgeConfigSpec.DoubleValue> e : DOUBLES.entrySet()) {
            String seed = DEFAULTS.get(e.getKey());
            // Every double is defined through number, which records a default first, so each key
            // in DOUBLES has a seed here.
            if (seed == null) continue;
            e.getValue().set(Double.parseDouble(seed));
            APPLIED.remove(e.getKey());   // let copy() push the new value in
        }
        // Setting the version here is what limits the refresh to one run: later applies compare 4
        // against 4 and go straight to copying.
        VERSION.set(CURRENT_VERSION);
        SelviNia.LOG.info("[es] balance changed in this version -- "
            + "this world's tuning numbers were refreshed");
    }

    /**
     * Push values that differ from what was last pushed into Tuning, and
     * return how many were pushed. APPLIED is the only copy of what was last
     * pushed.
     */
    private static int copy(Map<String, ? extends ForgeConfigSpec.ConfigValue<?>> source) {
        int n = 0;
        for (Map.Entry<String, ? extends ForgeConfigSpec.ConfigValue<?>> e : source.entrySet()) {
            // Values are compared as strings. If the file holds 6.0 for a double and APPLIED
            // already holds "6.0", the entry is skipped. An edit to 7.5 gives "7.5", which
            // differs, so Tuning.set receives "7.5" and n goes up by one.
            String value = String.valueOf(e.getValue().get());
            if (value.equals(APPLIED.get(e.getKey()))) continue;
            Tuning.set(e.getKey(), value);
            // The record is updated right after each push, so a second call with unchanged values
            // returns 0.
            APPLIED.put(e.getKey(), value);
            n++;
        }
        return n;
    }

    /**
     * Write one value into the spec and record what the spec now holds as
     * already applied, so a later reload does not push it again.
     *
     * false for a name the spec does not know, or for a value that cannot be
     * parsed or stored.
     */
    public static boolean save(String k, String v) {
        try {
            ForgeConfigSpec.ConfigValue<?> stored;
            // The maps are checked booleans, then integers, then doubles. A name sits in only one
            // of them, so this order does not change which branch runs.
            if (BOOLEANS.containsKey(k)) {
                // parseBoolean never throws, so a value other than true or false, such as "yes",
                // is refused here instead of being stored as false.
                if (!v.equalsIgnoreCase("true") && !v.equalsIgnoreCase("false")) return false;
                BOOLEANS.get(k).set(Boolean.parseBoolean(v));
                stored = BOOLEANS.get(k);
            } else if (INTS.containsKey(k)) {
                // A non-integer string makes parseInt throw NumberFormatException, and the catch
                // below turns that into false.
                INTS.get(k).set(Integer.parseInt(v));
                stored = INTS.get(k);
            } else if (DOUBLES.containsKey(k)) {
                // Double.parseDouble throws on text that is not a number, and on null. The catch
                // below handles both.
                DOUBLES.get(k).set(Double.parseDouble(v));
                stored = DOUBLES.get(k);
            } else {
                return false;
            }
            // The recorded string is read back from the spec value rather than taken from v, so it
            // matches what copy produces. For example, saving "5" for a double records "5.0", so
            // the next copy sees no difference. save itself never calls Tuning.set.
            APPLIED.put(k, String.valueOf(stored.get()));
            return true;
        } catch (RuntimeException ex) {
            return false;
        }
    }
}
