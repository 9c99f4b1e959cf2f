/*
 * Checks the operator commands start, end, pause, set, tune and status by typing them through
 * TestServer. It compares each reply list and reads the game's phase and the Tuning fields to see
 * the effect. A run result of 0 marks a refused command, and reply returns the lines sent back.
 * The set case closes one server and opens another on the same directory, so values only survive
 * through the world config file. Tune errors are read from the console.
 */
package com.selvinia.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvinia.game.GameManager;
import com.selvinia.game.Phase;
import com.selvinia.game.Tuning;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.TestServer;

/** J13-J15: the operator's commands, typed at a dedicated server's console as an operator does. */
class OpCommandsTest {

    @TempDir
    Path dir;

    /** J13: pause holds the intermission clock, start goes to select, end cancels it. */
    @Test
    void pauseStartEnd() {
        try (TestServer s = new TestServer(dir)) {
            GameManager g = GameManager.get(s.server);
            s.tick(1);
            // With no player joined and bots-only still off, start is refused and there is no
            // round to end.
            assertEquals(List.of("Not enough players to start."), s.reply(null, "/es start"));
            assertEquals(List.of("No round to end."), s.reply(null, "/es end"));

            // After bots-only is on and one tick has passed, the phase is INTERMISSION, so pause
            // has a clock to hold.
            s.run(null, "/es debug botsonly true");
            s.tick(1);
            assertEquals(Phase.INTERMISSION, g.phase());
            assertEquals(List.of("Intermission paused. /selvinia pause false to let it run again."),
                    s.reply(null, "/es pause"));
            // phaseTicks counts down: it is unchanged after 10 paused ticks and exactly 10 lower
            // after 10 running ticks, e.g. 600 becomes 590.
            int left = g.phaseTicks();
            s.tick(10);
            assertEquals(left, g.phaseTicks(), "paused");
            // Pause without an argument toggles, so this second call resumes the clock.
            assertEquals(List.of("Intermission running again."), s.reply(null, "/selvinia pause"));
            s.tick(10);
            assertEquals(left - 10, g.phaseTicks(), "running");
            // The first pause true pauses from running; the second one, checked next, must leave
            // it paused rather than flip it.
            s.reply(null, "/es pause true");
            assertEquals(List.of("Intermission paused. /selvinia pause false to let it run again."),
                    s.reply(null, "/es pause true"), "pause true pauses, not toggles");

            assertEquals(List.of("Starting."), s.reply(null, "/es start"));
            assertEquals(Phase.SELECT, g.phase());
            assertEquals(List.of("A round is already under way (SELECT)."), s.reply(null, "/es start"));
            assertEquals(List.of("Character select cancelled."), s.reply(null, "/es end"));
            assertEquals(Phase.LOBBY, g.phase());
        }
    }

    /** Without operator rights (a single-player world without cheats) the op commands are refused. */
    @Test
    void nonOperatorIsRefused() {
        try (TestServer s = new TestServer(dir, "Alex", false)) {
            ServerPlayer alex = s.join("Alex", false);
            s.tick(1);
            GameManager g = GameManager.get(s.server);
            for (String line : List.of("/es start", "/selvinia pause true", "/es end", "/es set fillWithBots false",
                    "/selvinia tune slashDamage 1", "/es debug botsonly true")) {
                // A result of 0 means refused; the assertions after the loop confirm that none of
                // the six commands changed the phase, pause or Tuning.
                assertEquals(0, s.run(alex, line), line);
            }
            assertEquals(Phase.INTERMISSION, g.phase());
            assertFalse(g.paused);
            assertTrue(Tuning.fillWithBots);
            assertEquals(25.0, Tuning.slashDamage);
            assertFalse(Tuning.botsOnlyRounds);
        }
    }

    /** J14: set is range-checked, saved in the world's config file and read back after a restart. */
    @Test
    void setIsSavedAndReadBackAfterRestart() throws IOException {
        try (TestServer s = new TestServer(dir)) {
            // Both 11 and 1 are outside the allowed range, so playersPerRound stays at 5.
            assertEquals(0, s.run(null, "/es set playersPerRound 11"));
            assertEquals(0, s.run(null, "/es set playersPerRound 1"));
            assertEquals(5, Tuning.playersPerRound);
            assertEquals(List.of("playersPerRound = 7"), s.reply(null, "/es set playersPerRound 7"));
            assertEquals(List.of("fillWithBots = false"), s.reply(null, "/selvinia set fillWithBots false"));
            assertEquals(7, Tuning.playersPerRound);
            assertFalse(Tuning.fillWithBots);
            String file = Files.readString(dir.resolve("world/serverconfig/selvinia-server.toml"));
            assertTrue(file.contains("playersPerRound = 7") && file.contains("fillWithBots = false"), file);
        }
        // Closing restores the Tuning fields, so a 7 read by the second server can only come from
        // the saved file.
        assertNotEquals(7, Tuning.playersPerRound, "close() put the old value back");
        try (TestServer s = new TestServer(dir)) {
            assertEquals(7, Tuning.playersPerRound);
            assertFalse(Tuning.fillWithBots);
            assertTrue(s.reply(null, "/es status").get(0).endsWith("7 seats, bots off"));
        }
    }

    /** J15: tune lists, shows and sets a value; a bad name or value is an error and changes nothing. */
    @Test
    void tune() {
        try (TestServer s = new TestServer(dir)) {
            List<String> list = s.reply(null, "/es tune");
            assertEquals(1, list.size());
            // A single line is expected, listing the names with slashDamage between commas, so it
            // is neither first nor last.
            assertTrue(list.get(0).startsWith("Tunable: ") && list.get(0).contains(", slashDamage, "), list.get(0));

            assertEquals(List.of("slashDamage = 25.0"), s.reply(null, "/es tune slashDamage"));
            assertEquals(List.of("slashDamage = 12.5"), s.reply(null, "/es tune slashDamage 12.5"));
            assertEquals(List.of("slashDamage = 12.5"), s.reply(null, "/selvinia tune slashDamage"));

            // A misspelt name with no value answers in the reply; with a value, the error goes to
            // the console and run returns 0.
            assertEquals(List.of("No tuning value called slashDamge"), s.reply(null, "/es tune slashDamge"));
            assertEquals(0, s.run(null, "/es tune slashDamge 3"));
            assertEquals(0, s.run(null, "/es tune slashDamage lots"));
            assertEquals(0, s.run(null, "/es tune survivorLives 2.5"));
            assertEquals(0, s.run(null, "/es tune fillWithBots yes"));
            // The last four console lines are the four errors in command order; the unknown-name
            // message here starts with a lower-case "no", unlike the reply above.
            assertEquals(List.of("no tuning value called slashDamge", "not a number: lots", "not a number: 2.5",
                    "expected true or false"), s.console.subList(s.console.size() - 4, s.console.size()));
            assertEquals(12.5, Tuning.slashDamage);
            // The values are the same as before the bad commands: 12.5 from the earlier tune, 2
            // lives and fillWithBots still true.
            assertEquals(2, Tuning.survivorLives);
            assertTrue(Tuning.fillWithBots);
        }
    }
}
