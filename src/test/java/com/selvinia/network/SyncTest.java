/*
 * Drives a TestServer through the lobby and one bot-filled round, reading what Ann's client
 * decoded through s.states and s.fx. State packets are counted over a fixed span of ticks to check
 * their rate. After each step (round start, exits opening, round end) the latest packet is
 * compared with GameManager's own view.
 */
package com.selvinia.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvinia.game.GameManager;
import com.selvinia.game.Phase;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import standin.TestServer;

/** J9: a player's client is sent the game state every 5 ticks and the round's effects, as bytes it decodes. */
class SyncTest {

    @Test
    void stateAndEffectsReachTheClient(@TempDir Path dir) {
        try (TestServer s = new TestServer(dir)) {
            ServerPlayer ann = s.join("Ann", false);
            // Bots off, so the lobby count stays at Ann alone while the rate is measured.
            s.run(null, "/es tune fillWithBots false");
            s.tick(3);
            int before = s.states(ann).size();
            s.tick(50);
            List<StatePacket> states = s.states(ann);
            // 50 ticks at one packet every 5 ticks give exactly 10 more.
            assertEquals(before + 10, states.size());
            StatePacket lobby = states.get(states.size() - 1);
            assertTrue(lobby.active);
            assertEquals(Phase.LOBBY.ordinal(), lobby.phase);
            assertEquals(1, lobby.lobbyCount);

            // A round with bots: Ann hears it start, sees the exits open and gets the results.
            GameManager g = GameManager.get(s.server);
            s.run(null, "/es tune fillWithBots true");
            s.fastTimers();
            s.tickUntil(() -> g.phase() == Phase.ROUND, 300);
            // Five ticks let at least one state packet go out after the phase change.
            s.tick(5);
            StatePacket round = s.states(ann).get(s.states(ann).size() - 1);
            assertEquals(Phase.ROUND.ordinal(), round.phase);
            assertEquals(g.mapName(), round.mapName);
            // The seat list holds Ann and the bots that filled the round, five in all.
            assertEquals(5, round.seatList.size());
            // The delta of 5 allows for the packet having been built a few ticks before this read.
            assertEquals(g.roundRemaining(), round.roundRemaining, 5);
            int role = g.participant(ann).role.ordinal();
            assertTrue(s.fx(ann).stream().anyMatch(f -> f.kind == FxPacket.Kind.ROUND_START && f.arg == role));
            s.run(null, "/es debug openexits");
            FxPacket open = s.fx(ann).stream().filter(f -> f.kind == FxPacket.Kind.EXIT_OPEN).findFirst().orElseThrow();
            assertEquals(String.join(",", g.openGates()), open.text);
            s.run(null, "/es end");
            // /es end sends the results effect at once, so it is the last effect recorded for Ann.
            FxPacket results = s.fx(ann).get(s.fx(ann).size() - 1);
            assertEquals(FxPacket.Kind.RESULTS, results.kind);
            assertEquals(g.winner(), results.text);
            s.tick(5);
            StatePacket after = s.states(ann).get(s.states(ann).size() - 1);
            assertEquals(Phase.RESULTS.ordinal(), after.phase);
            assertEquals(g.winner(), after.winner);
            assertFalse(after.results.isEmpty());
        }
    }
}
