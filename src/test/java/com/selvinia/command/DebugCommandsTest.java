/*
 * Runs the debug subcommands through a TestServer, both at the console with no round and inside a
 * real round. A shared lobby server with one watching player is started once for the parameterized
 * console rows. Their effects, such as bots-only, stopafter and bot skill, carry over from row to
 * row in the order listed. The round case sets up a bot as killer, starts a round and steps
 * through verify, timer, openexits, ability, down and end, checking each reply word for word. The
 * selftest case waits for the console report.
 */
package com.selvinia.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvinia.game.GameManager;
import com.selvinia.game.KillerQueueData;
import com.selvinia.game.LifeState;
import com.selvinia.game.Participant;
import com.selvinia.game.Phase;
import com.selvinia.network.FxPacket;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.io.TempDir;

import standin.TestServer;

/** J16: every /selvinia debug subcommand, and /es the same as /selvinia. */
class DebugCommandsTest {

    /**
     * Static so the lobby server lives across all parameterized rows; JUnit fills a static TempDir
     * before BeforeAll runs.
     */
    @TempDir
    static Path lobbyDir;
    private static TestServer lobby;
    private static ServerPlayer watcher;

    @BeforeAll
    static void startLobby() {
        lobby = new TestServer(lobbyDir);
        watcher = lobby.join("Watcher", false);
        lobby.tick(1);
    }

    @AfterAll
    static void stopLobby() {
        lobby.close();
    }

    /** Typed at the console with no round running, under both roots: the same answer, as the code says. */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "debug botsonly true         | botsOnlyRounds = true |",
        "debug forcekiller None      | Next killer: None |",
        "debug timer 30              | No round is running. |",
        "debug openexits             | No round is running. |",
        "debug speed                 | survivor walking: you 0.1180, bot 0.1180 |",
        "debug verify                | no map is built right now |",
        "debug verifyeachround true  | Verify each round: true |",
        "debug stopafter 3           | Stopping after 3 rounds. |",
        "debug lobby                 | Lobby rebuilt. |",
        "debug botskill hard         | Bots are now hard. |",
        "debug botskill RANDOM       | Bots are rolled again. |",
        "debug botskill expert       | low, medium, hard or random |",
        "debug camera 2              | Camera 2 | CAMERA",
        "debug screenshot lobby      | Screenshot lobby | SCREENSHOT",
    })
    void answersAsItsCodeSays(String command, String expected, FxPacket.Kind sent) {
        // Running under /es after /selvinia executes the command twice, so the two replies can
        // only be equal if it answers the same on a repeat.
        List<String> full = lobby.reply(null, "/selvinia " + command);
        assertEquals(full, lobby.reply(null, "/es " + command));
        assertTrue(full.get(0).contains(expected), full.toString());
        // Most rows leave the third column empty, which JUnit passes as null, so only camera and
        // screenshot check the effect sent to the watcher.
        if (sent != null) {
            List<FxPacket> fx = lobby.fx(watcher);
            // Only the most recent FxPacket is checked, so earlier effects sent to the lobby do
            // not matter.
            assertEquals(sent, fx.get(fx.size() - 1).kind, "every player is sent the effect");
        }
    }

    /**
     * In a round with the operator as a survivor: verify on the built map, timer, openexits,
     * ability, down, end.
     */
    @Test
    void inARound(@TempDir Path dir) {
        try (TestServer s = new TestServer(dir, "Alex", true)) {
            ServerPlayer alex = s.join("Alex", false);
            s.tick(1);
            GameManager g = GameManager.get(s.server);
            // bot:1 is put in the killer queue with 9, and the round that starts is then expected
            // to have Bot 1 as its killer.
            KillerQueueData.get(s.server).waits.put("bot:1", 9);
            s.run(alex, "/es set playersPerRound 2");
            s.run(alex, "/es tune selectSeconds 3");
            assertEquals(List.of("Starting."), s.reply(alex, "/es start"));
            // At most 400 ticks are spent waiting for ROUND, so a stuck select fails at the next
            // assertion instead of hanging.
            for (int i = 0; i < 400 && g.phase() != Phase.ROUND; i++) s.tick(1);
            assertEquals(Phase.ROUND, g.phase());
            Participant me = g.participant(alex);
            assertEquals("Bot 1", g.killer().name);

            List<String> verify = s.reply(alex, "/es debug verify");
            assertEquals("VERIFY OK", verify.get(verify.size() - 1), verify.toString());
            assertTrue(verify.stream().noneMatch(l -> l.startsWith("FAIL")), verify.toString());

            assertEquals(List.of("Clock set to 0:40."), s.reply(alex, "/es debug timer 40"));
            // A clock of 0:40 reads back as 800 remaining, which is 20 per second.
            assertEquals(800, g.roundRemaining());
            List<String> opened = s.reply(alex, "/es debug openexits");
            assertTrue(g.exitsOpen() && opened.equals(List.of("Opened " + g.openGates() + ".")), opened.toString());
            assertEquals(List.of("Already open: " + g.openGates()), s.reply(alex, "/es debug openexits"));

            assertEquals(List.of("Used ABILITY_1"), s.reply(alex, "/es debug ability 1"));
            assertTrue(me.vitals.shieldTicks > 0, "Steve's shield is up");
            assertEquals(List.of("ABILITY_1 is not available right now"), s.reply(alex, "/es debug ability 1"));

            assertEquals(List.of("Alex is down! (1 life left)", "Down: DOWNED"), s.reply(alex, "/es debug down"));
            assertEquals(LifeState.DOWNED, me.vitals.state);
            assertEquals(1, me.vitals.lives);
            assertEquals(List.of("Round ended."), s.reply(alex, "/es end"));
            assertEquals(Phase.RESULTS, g.phase());
        }
    }

    /** selftest runs its checks over the following ticks and reports the counts: all pass. */
    @Test
    void selftest(@TempDir Path dir) {
        try (TestServer s = new TestServer(dir)) {
            s.tick(1);
            // run returns 1 at once, but the result only reaches the console on later ticks, so
            // the loop polls for at most 200 ticks.
            assertEquals(1, s.run(null, "/es debug selftest"));
            for (int i = 0; i < 200 && s.console.isEmpty(); i++) s.tick(1);
            assertEquals(List.of("self-test DONE pass=32 fail=0"), s.console);
        }
    }
}
