package com.selvinia.game;

import com.selvinia.SelviNia;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The arena dimension, and the fixed origins the maps, the sky map, the lobby and the test area are placed
 * at.
 */
public final class Arena {

    /**
     * Key of the arena dimension; is() compares a level's dimension key against it.
     */
    public static final ResourceKey<Level> KEY = ResourceKey.m_135785_(Registries.f_256858_, SelviNia.id("arena"));

    /** Height of the ground surface. */
    public static final int GROUND_Y = 63;

    public static final BlockPos MAP_ORIGIN = new BlockPos(0, GROUND_Y, 0);
    public static final BlockPos SKY_ORIGIN = new BlockPos(0, 200, 0);

    /**
     * The lobby and the test area sit 1000 blocks away from the map origin, clear of the maps.
     */
    public static final BlockPos LOBBY_ORIGIN = new BlockPos(0, GROUND_Y, -1000);

    public static final BlockPos TEST_ORIGIN = new BlockPos(1000, GROUND_Y, 1000);

    private Arena() {}

    public static ServerLevel level(MinecraftServer server) {
        return server.m_129880_(KEY);
    }

    /**
     * False for null, so callers can pass a level without checking it first.
     */
    public static boolean is(Level level) {
        return level != null && level.m_46472_().equals(KEY);
    }

    /** Centre of the block at (x, z) from the origin, one block above it. */
    public static Vec3 feet(BlockPos origin, int x, int z) {
        // Example: feet(MAP_ORIGIN, 2, -3) gives (2.5, 64, -2.5).
        return new Vec3(origin.m_123341_() + x + 0.5, origin.m_123342_() + 1, origin.m_123343_() + z + 0.5);
    }
}
