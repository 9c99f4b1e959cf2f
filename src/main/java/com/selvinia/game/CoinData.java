/*
 * Keeps each player's coin balance and set of bought character ids in saved data, keyed by player
 * UUID. Reads through coins and owns give zero and an empty set for unknown players. Changes
 * through add and buy mark the data dirty so the writer stores both maps at the next save. The
 * loader reads back the same two compound tags.
 */
package com.selvinia.game;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-player coin balance plus which characters they have bought. Server-side and persistent.
 */
public final class CoinData extends SavedData {

    private static final String NAME = "selvinia_coins";

    private final Map<UUID, Integer> coins = new HashMap<>();
    private final Map<UUID, Set<String>> owned = new HashMap<>();

    public static CoinData get(MinecraftServer server) {
        // Stored on the overworld, so every dimension shares one instance; load runs when saved
        // data exists, otherwise the constructor gives empty maps.
        return server.m_129783_().m_8895_().m_164861_(CoinData::load, CoinData::new, NAME);
    }

    private static CoinData load(CompoundTag tag) {
        CoinData data = new CoinData();
        CompoundTag purses = tag.m_128469_("coins");
        for (String key : purses.m_128431_()) {
            // A key that is not a valid UUID string is skipped rather than failing the whole load.
            try { data.coins.put(UUID.fromString(key), purses.m_128451_(key)); } catch (IllegalArgumentException ignored) {}
        }
        CompoundTag bought = tag.m_128469_("owned");
        for (String key : bought.m_128431_()) {
            try {
                Set<String> ids = new HashSet<>();
                // Type 8 is the string tag type, so only string entries are read from each list.
                ListTag list = bought.m_128437_(key, 8);
                for (int i = 0; i < list.size(); i++) ids.add(list.m_128778_(i));
                data.owned.put(UUID.fromString(key), ids);
            } catch (IllegalArgumentException ignored) {}
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag purses = new CompoundTag();
        coins.forEach((id, amount) -> purses.m_128405_(id.toString(), amount));
        tag.m_128365_("coins", purses);
        CompoundTag bought = new CompoundTag();
        owned.forEach((id, ids) -> {
            ListTag list = new ListTag();
            ids.forEach(s -> list.add(StringTag.m_129297_(s)));
            bought.m_128365_(id.toString(), list);
        });
        tag.m_128365_("owned", bought);
        return tag;
    }

    public int coins(UUID player) {
        return coins.getOrDefault(player, 0);
    }

    public void add(UUID player, int amount) {
        // Zero is skipped so a no-op change does not mark the data dirty.
        if (amount == 0) return;
        coins.merge(player, amount, Integer::sum);
        m_77762_();
    }

    public boolean owns(UUID player, String characterId) {
        return owned.getOrDefault(player, Set.of()).contains(characterId);
    }

    /** Buys the character if the balance covers it and it is not already owned. */
    public boolean buy(UUID player, String characterId, int price) {
        // Example: with 100 coins, price 120 returns false and changes nothing; price 80 leaves a
        // balance of 20.
        if (owns(player, characterId) || coins(player) < price) return false;
        coins.merge(player, -price, Integer::sum);
        owned.computeIfAbsent(player, id -> new HashSet<>()).add(characterId);
        m_77762_();
        return true;
    }
}
