package com.selvinia.character;

import com.selvinia.ability.Ability;
import com.selvinia.game.AbilityKey;
import com.selvinia.game.Role;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * A playable character: role, appearance, price and abilities.
 */
public final class GameCharacter {

    public final String id;
    public final Role role;
    public final Look look;
    public final ResourceLocation texture;
    /** Rendered height in blocks. */
    public final float height;
    /** 0 or less = free. Anything else is bought in the shop. */
    public final int price;
    /**
     * Kept as passed in; the roster hands it immutable List.of lists.
     */
    public final List<Ability> abilities;

    public enum Look { SURVIVOR_WIDE, SURVIVOR_SLIM, EYELESS, LONG, HEALER }

    public GameCharacter(String id, Role role, Look look, ResourceLocation texture, float height,
                         int price, List<Ability> abilities) {
        this.id = id;
        this.role = role;
        this.look = look;
        this.texture = texture;
        this.height = height;
        this.price = price;
        this.abilities = abilities;
    }

    /**
     * Negative prices count as free too.
     */
    public boolean free() { return price <= 0; }

    /**
     * Both keys come from the id, e.g. "character.selvinia.long_steve" and
     * "character.selvinia.long_steve.lore".
     */
    public Component name() { return Component.m_237115_("character.selvinia." + id); }
    public Component lore() { return Component.m_237115_("character.selvinia." + id + ".lore"); }

    @Nullable
    public Ability ability(AbilityKey key) {
        // The first ability with that key wins; null when the character has none.
        for (Ability a : abilities) if (a.key() == key) return a;
        return null;
    }
}
