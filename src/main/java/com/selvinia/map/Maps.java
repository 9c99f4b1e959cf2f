package com.selvinia.map;

import java.util.List;
import java.util.Random;
import java.util.function.LongFunction;

/**
 * The map pool's registry: id, display name, and generator per map.
 */
public final class Maps {
    /**
     * A map-pool entry. {@code generator} turns a seed into a {@link MapLayout}.
     */
    public record GameMap(String id, String displayName, LongFunction<MapLayout> generator) {
    }

    /**
     * The list is immutable. Ids should be unique, because byId returns the first match.
     */
    public static final List<GameMap> ALL = List.of(
            new GameMap(PlainsMap.ID, PlainsMap.DISPLAY_NAME, PlainsMap::generate),
            new GameMap(QuarryMap.ID, QuarryMap.DISPLAY_NAME, QuarryMap::generate),
            new GameMap(WoodsMap.ID, WoodsMap.DISPLAY_NAME, WoodsMap::generate),
            new GameMap(CaveMap.ID, CaveMap.DISPLAY_NAME, CaveMap::generate),
            new GameMap(SkyMap.ID, SkyMap.DISPLAY_NAME, SkyMap::generate));

    private Maps() {
    }

    /** A uniformly random map from the pool. */
    public static GameMap random(Random rng) {
        // Throws if the pool is ever empty.
        return ALL.get(rng.nextInt(ALL.size()));
    }

    public static GameMap byId(String id) {
        for (GameMap m : ALL) {
            if (m.id().equals(id)) return m;
        }
        // Returns null for an unknown id, so callers must check.
        return null;
    }
}
