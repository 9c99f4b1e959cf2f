package com.selvinia.game;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The persistent killer-rotation queue: each player's accumulated wait, saved with the world so the
 * rotation survives restarts. Settled by {@link KillerQueue} rules — the crowned killer waits again,
 * everyone else moves up.
 */
public final class KillerQueueData extends SavedData {
	/**
	 * The key this data is saved under; changing it leaves the existing saved queue unread.
	 */
	private static final String NAME = "selvinia_killer_queue";

	/**
	 * Changing this map directly only gets written if the data is marked dirty, as with any
	 * SavedData.
	 */
	public final Map<String, Integer> waits = new HashMap<>();

	public static KillerQueueData get(MinecraftServer server) {
		return server.m_129783_().m_8895_().m_164861_(KillerQueueData::load,
				KillerQueueData::new, NAME);
	}

	private static KillerQueueData load(CompoundTag tag) {
		var data = new KillerQueueData();
		var waitsTag = tag.m_128469_("waits");
		for (String key : waitsTag.m_128431_())
			data.waits.put(key, waitsTag.m_128451_(key));
		return data;
	}

	@Override public CompoundTag m_7176_(CompoundTag tag) {
		var waitsTag = new CompoundTag();
		// Each wait is stored as an int under its player key inside "waits", which is the same
		// layout load reads back.
		waits.forEach(waitsTag::m_128405_);
		tag.m_128365_("waits", waitsTag);
		return tag;
	}
}
