package com.selvinia.ability;

import com.selvinia.game.AbilityKey;
import com.selvinia.game.GameManager;
import com.selvinia.game.Participant;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/**
 * An action a participant triggers with a key. Each ability is a small object that does the work
 * itself: its tuning, its sounds and its particles live with that one ability.
 */
public interface Ability {
    /** Id used for the translation keys. */
    String id();

    /** Which key triggers this ability. */
    AbilityKey key();

    /** Cooldown applied when it is used. */
    int cooldownTicks();

    /** Fires it. Returns whether it took effect. */
    boolean use(GameManager game, Participant user, LivingEntity entity);

    /** Called every tick, for abilities that run across several ticks. */
    default void tick(GameManager game, Participant user, LivingEntity entity) {
    }

    /** Translated name. */
    default Component name() {
        // Key is "ability.selvinia." plus id(), e.g. "ability.selvinia.heal", so renaming an id
        // orphans its translation entry.
        return Component.m_237115_("ability.selvinia." + id());
    }

    /** Translated one-line description. */
    default Component description() {
        // Same prefix with ".desc" appended, so the description key always sits beside the name
        // key.
        return Component.m_237115_("ability.selvinia." + id() + ".desc");
    }
}
