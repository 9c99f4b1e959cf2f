/*
 * Generates every map in Maps.ALL plus the lobby, builds each one into a fresh ServerLevel through
 * MapBuilder, and reads MapVerifier's report, whose last line is the verdict. The helpers
 * generate, origin and built serve all three parameterized tests, each fed the same ids by maps().
 * A fixed seed makes a failure repeatable, and built also checks that the builder forces chunks
 * before building and releases them after.
 */
package com.selvinia.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/** J4: every map (and the lobby) generates from a seed, builds in a stand-in level and passes the verifier. */
class MapBuildTest {
    /**
     * Fixed, so a failing map can be rebuilt exactly; sameSeedSameMap uses SEED + 1 to show the
     * seed changes the result.
     */
    static final long SEED = 12345L;

    static Stream<String> maps() {
        // The lobby is added by hand because it is not in Maps.ALL and has its own generator.
        return Stream.concat(Maps.ALL.stream().map(Maps.GameMap::id), Stream.of("lobby"));
    }

    static MapLayout generate(String id, long seed) {
        // The lobby takes no seed; every other id goes through its map's generator function.
        return id.equals("lobby") ? LobbyLayout.generate() : Maps.byId(id).generator().apply(seed);
    }

    /** A fresh level (the map code needs no server) with the layout built at the game's origin. */
    static ServerLevel built(MapLayout layout, BlockPos origin) {
        ServerLevel level = new ServerLevel(null, Level.f_46428_);
        MapBuilder b = new MapBuilder(level, layout, origin);
        // The assertions around the build check that chunks are forced first and that none is left
        // forced afterwards.
        b.forceChunks();
        assertFalse(level.forcedChunks().isEmpty());
        b.buildNow();
        b.releaseChunks();
        // changed > 0 rejects a build that reports done but placed nothing.
        assertTrue(b.done() && b.changed > 0 && level.forcedChunks().isEmpty());
        return level;
    }

    static BlockPos origin(MapLayout m) {
        return new BlockPos(0, m.floating ? 200 : 63, 0);
    }

    @ParameterizedTest
    @MethodSource("maps")
    void buildsAndVerifies(String id) {
        MapLayout m = generate(id, SEED);
        BlockPos o = origin(m);
        ServerLevel level = built(m, o);
        // The empty set tells the verifier that no gate is open, so every gate must be shut; the
        // joined report becomes the failure message.
        List<String> report = MapVerifier.verify(level, m, o, Set.of());
        assertEquals("VERIFY OK", report.get(report.size() - 1), String.join("\n", report));
        // Opening a gate makes exactly that gate reachable.
        if (!m.exits.isEmpty()) {
            ExitGate g = m.exits.get(0);
            MapBuilder.openGate(level, o, g);
            // Passing the gate's name tells the verifier which gate may now be walked through.
            report = MapVerifier.verify(level, m, o, Set.of(g.name));
            assertEquals("VERIFY OK", report.get(report.size() - 1), String.join("\n", report));
        }
    }

    @ParameterizedTest
    @MethodSource("maps")
    void sameSeedSameMap(String id) {
        MapLayout a = generate(id, SEED), b = generate(id, SEED);
        // Spawns are int arrays, which compare by identity, so they are turned into strings before
        // comparing.
        assertEquals(a.explicitBlocks(), b.explicitBlocks());
        assertEquals(a.survivorSpawns.stream().map(Arrays::toString).toList(), b.survivorSpawns.stream().map(Arrays::toString).toList());
        // The lobby is skipped here because it ignores the seed.
        if (!id.equals("lobby")) assertNotEquals(a.explicitBlocks(), generate(id, SEED + 1).explicitBlocks());
    }

    @ParameterizedTest
    @MethodSource("maps")
    void barsRemovedEarlyFail(String id) {
        MapLayout m = generate(id, SEED);
        if (m.exits.isEmpty()) return; // the lobby has no gates
        BlockPos o = origin(m);
        ServerLevel level = built(m, o);
        ExitGate g = m.exits.get(0);
        // Clears every bar of the first gate to air with flag 3, which in Minecraft's setBlock
        // updates both neighbours and clients, while the verifier is still told that no gate is
        // open.
        for (int[] c : g.bars) level.m_7731_(o.m_7918_(c[0], c[1], c[2]), Blocks.f_50016_.m_49966_(), 3);
        List<String> report = MapVerifier.verify(level, m, o, Set.of());
        assertTrue(report.contains("FAIL gate " + g.name + " is meant to be shut but can be walked through"),
                String.join("\n", report));
        // Besides the FAIL line for the gate, the verdict line itself must report failure.
        assertTrue(report.get(report.size() - 1).startsWith("VERIFY FAILED"));
    }
}
