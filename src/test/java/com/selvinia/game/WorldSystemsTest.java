package com.selvinia.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import standin.TestServer;

/**
 * J8: a carried torch lights the block at the head; the arena's sky is night, and day with a storm on
 * the sky map once the killer is out; a fall below a floating map returns the survivor to a spawn
 * with fall damage; a player moving too fast is pulled back, and after four times removed.
 */
class WorldSystemsTest {

    @Test
    void worldSystems(@TempDir Path dir) {
        try (TestServer s = new TestServer(dir)) {
            ServerPlayer ann = s.join("Ann", false);
            s.tick(2);
            ServerLevel arena = Arena.level(s.server), overworld = s.server.m_129783_();
            // Torch light in the lobby, following Ann.
            assertTrue(ann.m_21206_().m_150930_(Items.f_42000_), "torch");
            BlockPos lit = BlockPos.m_274561_(ann.m_20185_(), ann.m_20188_(), ann.m_20189_());
            assertEquals(TorchLight.LEVEL, light(arena.m_8055_(lit)));
            Vec3 other = GameManager.LOBBY.survivorSpawns.stream().map(sp -> Arena.feet(Arena.LOBBY_ORIGIN, sp[0], sp[1]))
                    .max((a, b) -> Double.compare(a.m_82554_(ann.m_20182_()), b.m_82554_(ann.m_20182_()))).get();
            ann.m_6021_(other.f_82479_, other.f_82480_, other.f_82481_);
            s.tick(12);
            assertTrue(arena.m_8055_(lit).m_60795_(), "the old light is gone");
            assertEquals(TorchLight.LEVEL, light(arena.m_8055_(BlockPos.m_274561_(ann.m_20185_(), ann.m_20188_(), ann.m_20189_()))));
            // Night, with the daylight and weather cycles off.
            assertEquals(13400L, overworld.m_46468_() % 24000);
            assertFalse(s.server.m_129900_().m_46207_(GameRules.f_46140_) || s.server.m_129900_().m_46207_(GameRules.f_46150_));

            // A round on the sky map (select is called off until it rolls the sky), Ann a survivor, the killer held.
            GameManager g = GameManager.get(s.server);
            s.fastTimers();
            s.run(null, "/es tune killerReleaseSeconds 60");
            while (true) {
                KillerQueueData.get(s.server).waits.put("bot:1", 99);
                s.run(null, "/es start");
                if ("sky".equals(g.layout().mapId)) break;
                s.run(null, "/es end");
            }
            s.tickUntil(() -> g.phase() == Phase.ROUND, 200);
            s.tick(2);
            assertEquals(6000L, overworld.m_46468_() % 24000);
            assertFalse(overworld.m_46471_());
            Participant p = g.participant(ann);

            // Anti-cheat: 0.8 blocks a tick is too fast; Ann is pulled back.
            boolean pulledBack = false;
            for (int i = 0; i < 45 && !pulledBack; i++) pulledBack = step(s, ann);
            assertTrue(pulledBack, "pulled back");

            // Void fall: back on a survivor spawn, 30 health lost.
            ann.m_6021_(ann.m_20185_(), g.mapOrigin().m_123342_() - 10, ann.m_20189_());
            s.tick(1);
            assertTrue(ann.m_20186_() > g.mapOrigin().m_123342_(), "back up");
            assertTrue(g.layout().survivorSpawns.stream().anyMatch(sp ->
                    Arena.feet(g.mapOrigin(), sp[0], sp[1]).m_82554_(ann.m_20182_()) < 0.5), "on a spawn");
            assertEquals(Tuning.survivorHealth - Tuning.fallDamage, p.vitals.hp, 1e-6);

            // The storm starts once the killer's hold time has passed.
            s.run(null, "/es tune killerReleaseSeconds 0");
            s.tick(1);
            assertTrue(overworld.m_46471_() && overworld.m_46470_(), "storm");

            // Three more pull-backs remove her from the server.
            for (int i = 0; i < 200 && s.server.m_6846_().m_11314_().contains(ann); i++) step(s, ann);
            assertFalse(s.server.m_6846_().m_11314_().contains(ann), "kicked");
            assertTrue(ann.f_8906_.closed(), "disconnected");
        }
    }

    /** Moves the player 0.8 blocks along x in one tick; true if the tick pulled it back. */
    private static boolean step(TestServer s, ServerPlayer p) {
        Vec3 to = p.m_20182_().m_82520_(0.8, 0, 0);
        p.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
        p.m_20256_(Vec3.f_82478_);
        s.tick(1);
        return p.m_20185_() < to.f_82479_ - 2;
    }

    private static int light(BlockState state) {
        return state.m_60713_(Blocks.f_152480_) ? state.value(LightBlock.f_153657_) : -1;
    }
}
