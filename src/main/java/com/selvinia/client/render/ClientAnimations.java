package com.selvinia.client.render;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Client-side cache of animation state for rendered entities, keyed by
 * the entity's client id.
 */
public final class ClientAnimations {

    /** One entity's animation state machines. */
    public static final class AnimSet {
        public final AnimationState idle = new AnimationState();
        public final AnimationState attack = new AnimationState();
        public final AnimationState glitch = new AnimationState();
    }

    /**
     * Each new id passed to update adds one entry. Entries leave only through prune or clear.
     */
    private static final Map<Integer, AnimSet> SETS = new HashMap<>();

    private ClientAnimations() {
    }

    /** Advances the machines for {@code entity} and returns its set. */
    public static AnimSet update(LivingEntity entity, boolean stunned) {
        // The first call for an id creates a fresh set; later calls keep advancing the same
        // machines.
        AnimSet set = SETS.computeIfAbsent(entity.m_19879_(), id -> new AnimSet());
        int tick = entity.f_19797_;
        set.idle.m_216982_(tick);
        set.attack.m_246184_(entity.f_20911_, tick);
        set.glitch.m_246184_(stunned, tick);
        return set;
    }

    /** Drops state for entities no longer present in the level. */
    public static void prune(Level level) {
        // Keeps only ids that the level still resolves to an entity.
        SETS.keySet().removeIf(id -> level.m_6815_(id) == null);
    }

    /** Drops everything. */
    public static void clear() {
        SETS.clear();
    }
}
