package com.selvinia.game;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.GameRules;

/**
 * Time of day and weather, driven directly with the daylight and weather cycles switched off. Night by
 * default; noon on the sky map during selection and the round, with a storm once the killer is released.
 */
public final class ArenaSky {

    /**
     * Times in ticks of the 24000-tick day.
     */
    private static final long NIGHT = 13400L;   // night
    private static final long DAY = 6000L;      // noon
    private ArenaSky() {}

    public static void tick(MinecraftServer server) {
        ServerLevel arena = server.m_129880_(Arena.KEY);
        if (arena == null) return;

        ServerLevel overworld = server.m_129783_();
        GameRules rules = server.m_129900_();
        // Both cycles are switched off again whenever they are found on, so the time and weather
        // set below stay as set.
        if (rules.m_46207_(GameRules.f_46140_)) {
            rules.m_46170_(GameRules.f_46140_).m_46246_(false, server);
        }
        if (rules.m_46207_(GameRules.f_46150_)) {
            rules.m_46170_(GameRules.f_46150_).m_46246_(false, server);
        }

        GameManager game = GameManager.current();
        // The sky map is lit only during selection and the round. Every other phase, and every
        // other map, gets night.
        boolean islands = game != null && game.layout() != null
                && "sky".equals(game.layout().mapId)
                && (game.phase() == Phase.SELECT || game.phase() == Phase.ROUND);
        long want = islands ? DAY : NIGHT;
        // Compared within the day, so the day count is ignored and time is only set when it has
        // drifted.
        if (Math.floorMod(overworld.m_46468_(), 24_000L) != want) {
            overworld.m_8615_(want);
        }

        // Storm only on the sky map during the round, once the killer is released.
        boolean storm = islands && game.phase() == Phase.ROUND
                && game.roundElapsed() >= Tuning.ticks(Tuning.killerReleaseSeconds);
        // Starts 24000 ticks of rain and thunder once, and is not repeated while it thunders.
        // Clearing runs only while rain or thunder is on.
        if (storm && !overworld.m_46470_()) {
            overworld.m_8606_(0, 24_000, true, true);
        } else if (!storm && (overworld.m_46471_() || overworld.m_46470_())) {
            overworld.m_8606_(24_000, 0, false, false);
        }

        // Occasional lightning near a random player in the arena during the storm.
        RandomSource rng = arena.m_213780_();
        // One chance in 90 per tick, which is about one bolt every 4.5 seconds.
        if (storm && rng.m_188503_(90) == 0) {
            List<ServerPlayer> players = arena.m_6907_();
            if (!players.isEmpty()) {
                ServerPlayer near = players.get(rng.m_188503_(players.size()));
                LightningBolt bolt = EntityType.f_20465_.m_20615_(arena);
                if (bolt != null) {
                    // Up to 48 blocks off on each horizontal axis, and from 6 below to 3 above the
                    // player's height.
                    bolt.m_6027_(near.m_20185_() + (rng.m_188500_() * 2 - 1) * 48.0,
                            near.m_20186_() - 6 + rng.m_188503_(10),
                            near.m_20189_() + (rng.m_188500_() * 2 - 1) * 48.0);
                    bolt.m_20874_(true); // visual only
                    arena.m_7967_(bolt);
                }
            }
        }
    }
}
