/*
 * Holds a fixed roster of six characters and answers lookups over it. get finds a character by id,
 * and forRole filters by role. shop lists the priced characters, cheapest first. randomFor picks
 * from the free characters of a role, and killers have a tuned chance of getting LONG_STEVE; if
 * there is no free pick it falls back to defaultFor. The order of ALL sets the order of every list
 * returned here.
 */
package com.selvinia.character;

import com.selvinia.SelviNia;
import com.selvinia.ability.DiamondParry;
import com.selvinia.ability.DoubleJump;
import com.selvinia.ability.Flare;
import com.selvinia.ability.Grab;
import com.selvinia.ability.GravelThrow;
import com.selvinia.ability.Heal;
import com.selvinia.ability.ISeeYou;
import com.selvinia.ability.LongReach;
import com.selvinia.ability.Lunge;
import com.selvinia.ability.Overlook;
import com.selvinia.ability.PickaxeThrow;
import com.selvinia.ability.ShieldBlock;
import com.selvinia.ability.Shove;
import com.selvinia.ability.Slash;
import com.selvinia.ability.Stomp;
import com.selvinia.ability.SwordSwing;
import com.selvinia.game.Role;
import com.selvinia.game.Tuning;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** The roster. */
public final class Characters {

    private Characters() {}

    /**
     * Only Steve uses the vanilla wide player texture; every other character's texture comes from
     * SelviNia.id.
     */
    private static final ResourceLocation STEVE_SKIN =
            new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");

    public static final GameCharacter STEVE = new GameCharacter("steve", Role.SURVIVOR,
            GameCharacter.Look.SURVIVOR_WIDE, STEVE_SKIN, 1.8f, 0,
            List.of(new ShieldBlock(), new GravelThrow()));

    public static final GameCharacter ALEX = new GameCharacter("alex", Role.SURVIVOR,
            GameCharacter.Look.SURVIVOR_SLIM, SelviNia.id("textures/entity/alex.png"), 1.8f, 0,
            List.of(new Shove(), new Flare()));

    public static final GameCharacter EVIL_STEVE = new GameCharacter("evil_steve", Role.KILLER,
            GameCharacter.Look.EYELESS, SelviNia.id("textures/entity/evil_steve.png"), 1.8f, 0,
            List.of(new Slash(), new Lunge(), new PickaxeThrow(), new ISeeYou()));

    // The only character with a price; the rest are free.
    public static final GameCharacter LONG_STEVE = new GameCharacter("long_steve", Role.KILLER,
            GameCharacter.Look.LONG, SelviNia.id("textures/entity/long_steve.png"), 3.2f, 750,
            List.of(new LongReach(), new Stomp(), new Grab(), new Overlook()));

    public static final GameCharacter FIGHTER = new GameCharacter("fighter", Role.SURVIVOR,
            GameCharacter.Look.SURVIVOR_WIDE, SelviNia.id("textures/entity/fighter.png"), 1.8f, 0,
            List.of(new SwordSwing(), new DiamondParry()));

    public static final GameCharacter HEALER = new GameCharacter("healer", Role.SURVIVOR,
            GameCharacter.Look.HEALER, SelviNia.id("textures/entity/healer.png"), 1.8f, 0,
            List.of(new DoubleJump(), new Heal()));

    /**
     * Survivors come first, then killers, so forRole keeps that order and the select screen's
     * roster cards follow it.
     */
    public static final List<GameCharacter> ALL =
            List.of(STEVE, ALEX, FIGHTER, HEALER, EVIL_STEVE, LONG_STEVE);

    @Nullable
    public static GameCharacter get(String id) {
        // This is a linear scan where the first match wins, and an unknown or null id falls
        // through to null.
        for (GameCharacter c : ALL) if (c.id.equals(id)) return c;
        return null;
    }

    public static List<GameCharacter> forRole(Role role) {
        // Stream.toList returns an unmodifiable list in ALL order.
        return ALL.stream().filter(c -> c.role == role).toList();
    }

    /** Everything worth selling, cheapest first. */
    public static List<GameCharacter> shop() {
        // The filtered list is copied into an ArrayList because the unmodifiable toList result
        // cannot be sorted in place.
        List<GameCharacter> forSale = new ArrayList<>(ALL.stream().filter(c -> !c.free()).toList());
        // The sort is ascending and stable, so characters with equal prices keep ALL order.
        forSale.sort((a, b) -> Integer.compare(a.price, b.price));
        return forSale;
    }

    /** The default character for a role. */
    public static GameCharacter defaultFor(Role role) {
        // Any role other than KILLER, including any future one, gets STEVE.
        return role == Role.KILLER ? EVIL_STEVE : STEVE;
    }

    /** A random pick: killers are sometimes Long Steve, otherwise a free character of the role. */
    public static GameCharacter randomFor(Role role, Random rng) {
        // This fires with probability botLongSteveChance, so 0 never fires and 1 or more always
        // does. LONG_STEVE is returned even though it is not free.
        if (role == Role.KILLER && rng.nextDouble() < Tuning.botLongSteveChance) {
            return LONG_STEVE;
        }
        // For KILLER this pool holds only EVIL_STEVE; for SURVIVOR it holds four characters.
        List<GameCharacter> pool = forRole(role).stream().filter(GameCharacter::free).toList();
        // This guards nextInt, which throws on a bound of zero.
        if (pool.isEmpty()) return defaultFor(role);
        return pool.get(rng.nextInt(pool.size()));
    }
}
