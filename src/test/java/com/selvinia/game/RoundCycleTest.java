package com.selvinia.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvinia.entity.BotEntity;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import standin.TestServer;

/**
 * J3 and J5: one human survivor and four bots go from the lobby through intermission, select (queue
 * killer, rolled bots, a map built), a round the bots play to its end (moving, pathing, abilities,
 * hits), results (tiers, coins paid to the human) and back to the lobby.
 */
class RoundCycleTest {

    @Test
    void aRoundFromLobbyToResultsAndBack(@TempDir Path dir) {
        try (TestServer s = new TestServer(dir)) {
            ServerPlayer ann = s.join("Ann", false);
            s.fastTimers();
            s.run(null, "/es tune secondsPerSurvivor 15");
            s.run(null, "/es tune exitOpensAtSeconds 30");
            s.run(null, "/es debug botskill hard");
            // The killer queue picks the longest wait: Bot 1.
            KillerQueueData.get(s.server).waits.put("bot:1", 5);
            GameManager g = GameManager.get(s.server);
            List<Phase> phases = new ArrayList<>();
            Map<String, Vec3> start = new HashMap<>();
            Map<String, Double> moved = new HashMap<>();
            Set<String> usedAbility = new HashSet<>();
            boolean killerHeld = false;
            List<String> results = new ArrayList<>();
            int annPaid = -1;
            for (int t = 0; t < 3000 && !(phases.contains(Phase.RESULTS) && g.phase() != Phase.RESULTS); t++) {
                s.tick(1);
                if (phases.isEmpty() || phases.get(phases.size() - 1) != g.phase()) phases.add(g.phase());
                if (g.phase() == Phase.SELECT && g.killer() != null) {
                    assertEquals("Bot 1", g.killer().name);
                    assertEquals(5, g.participants().size());
                }
                if (g.phase() == Phase.RESULTS && results.isEmpty()) {
                    results.addAll(g.results());
                    annPaid = g.participant(ann).coinsEarned;
                }
                if (g.phase() != Phase.ROUND) continue;
                if (g.roundElapsed() == 1) {
                    killerHeld = g.killer().vitals.stunTicks > 0;
                    // The killer starts among the survivors (on a survivor spawn), so they meet at once.
                    int[] sp = g.layout().survivorSpawns.get(0);
                    Vec3 at = Arena.feet(g.mapOrigin(), sp[0], sp[1]);
                    g.killer().entity(s.server).m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
                }
                for (Participant p : g.participants()) {
                    if (!p.bot) continue;
                    LivingEntity e = p.entity(s.server);
                    if (e == null) continue;
                    start.putIfAbsent(p.name, e.m_20182_());
                    moved.merge(p.name, e.m_20182_().m_82554_(start.get(p.name)), Math::max);
                    for (AbilityKey k : AbilityKey.values())
                        if (p.cooldowns[k.ordinal()] > 0) usedAbility.add(p.isKiller() ? "killer" : "survivor");
                }
                // They clash: the killer lands a hit, or a survivor stuns it.
                if (g.participants().stream().anyMatch(p -> p.isKiller() ? p.hitsLanded > 0 : p.stunsLanded > 0))
                    usedAbility.add("clash");
            }
            assertEquals(List.of(Phase.INTERMISSION, Phase.SELECT, Phase.ROUND, Phase.RESULTS, Phase.INTERMISSION),
                    phases);
            assertTrue(killerHeld, "the killer starts held");
            // Every bot moved several blocks; the killer and some survivor used abilities and they clashed.
            for (int i = 1; i <= 4; i++) assertTrue(moved.getOrDefault("Bot " + i, 0.0) > 5, "Bot " + i + " moved " + moved);
            assertEquals(Set.of("clash", "killer", "survivor"), usedAbility);

            // Results: a winner and five scored lines with their tiers; Ann's coins are paid into her purse.
            assertFalse(g.winner().isEmpty());
            assertEquals(5, results.size());
            assertTrue(results.stream().allMatch(l -> l.matches(".* -- [SABCDF] .* coins")), results.toString());
            assertTrue(annPaid > 0);
            assertEquals(annPaid, CoinData.get(s.server).coins(ann.m_20148_()));

            // Back in the lobby, in adventure mode; the round's bots are gone; the queue moved on.
            assertTrue(Arena.is(ann.m_9236_()) && ann.m_20186_() > 60
                    && Math.abs(ann.m_20189_() - Arena.LOBBY_ORIGIN.m_123343_()) < 60, "in the lobby");
            assertEquals(GameType.ADVENTURE, ann.gameMode());
            assertEquals(0.1, ann.m_21133_(Attributes.f_22279_), 1e-9, "no round speed is left on her");
            assertTrue(g.participants().isEmpty());
            assertTrue(g.arena().m_6249_(null, new net.minecraft.world.phys.AABB(-200, 0, -200, 200, 300, 200),
                    e -> e instanceof BotEntity).isEmpty());
            assertEquals(0, KillerQueueData.get(s.server).waits.get("bot:1"));
            assertNotNull(KillerQueueData.get(s.server).waits.get(ann.m_20148_().toString()));
        }
    }
}
