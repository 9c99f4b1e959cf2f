/*
 * Drives one single-player client through a whole cycle and checks the HUD text at each stop:
 * intermission, paused, a cancelled character select back to the lobby, a round with the player as
 * killer, the results, and a round with the player as a Healer survivor. Every step builds on the
 * game state the previous one left, so the order of the steps matters. Most checks go through
 * has(), which matches substrings. The final check uses exact list membership.
 */
package com.selvinia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvinia.game.Phase;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.TestClient;

/** J25: the HUD's strings in each phase of a single-player game, as the killer and as a survivor. */
class GameHudTest {
    @TempDir Path dir;

    /**
     * Each part only needs to appear inside some HUD line, not as a whole line. The failure
     * message prints the whole HUD to show what was there instead.
     */
    private static void has(List<String> hud, String... parts) {
        for (String p : parts) assertTrue(hud.stream().anyMatch(s -> s.contains(p)), p + " not in " + hud);
    }

    @Test
    void hudInEachPhase() {
        try (TestClient c = new TestClient(dir)) {
            c.singlePlayer(2);
            c.tickUntil(() -> ClientState.phase() == Phase.INTERMISSION, 20, "intermission");
            // Two bots plus the one player fill the three seats, which gives the "1 player / 3
            // seats -- 2 bots will fill" line.
            has(c.hud(), "TALES FROM THE SEED", "Next round in 0:", "1 player / 3 seats -- 2 bots will fill",
                    "Killer queue (rounds waited)", "1. Player", "Press B for the shop  --  0 coins");
            c.run("es pause");
            c.tick(6);
            has(c.hud(), "PAUSED at 0:");
            c.run("es pause");
            // Select cancelled: back in the lobby until the intermission restarts.
            c.run("es start");
            c.tickUntil(() -> c.screen() instanceof CharacterSelectScreen, 40, "select");
            assertTrue(c.hud().stream().noneMatch(s -> s.contains("Choosing characters")), "hidden under the screen");
            c.run("es end");
            c.tickUntil(() -> ClientState.phase() == Phase.LOBBY, 10, "lobby");
            has(c.hud(), "Waiting for players");

            // A one-second release lets the HUD show "RELEASED IN 1" two ticks into the round. It
            // also lets the 25 ticks that follow reach the Hunting state.
            c.run("es tune killerReleaseSeconds 1");
            c.startRound("Player", null);
            c.tick(2);
            has(c.hud(), "3:00", ClientState.state.mapName, "YOU ARE RELEASED IN 1", "THE KILLER", "STUNNED",
                    "LMB", "Slash", "--", "V", "I See You", "HUNT", "Catch them before they escape");
            c.tick(25);
            has(c.hud(), "Hunting", "READY");
            c.run("es debug openexits");
            c.tick(6);
            has(c.hud(), "EXIT OPEN");
            // The exit marker is a whole-number distance after EXIT, such as "EXIT 12m".
            assertTrue(c.hud().stream().anyMatch(t -> t.matches("EXIT \\d+m")), "exit marker: " + c.hud());
            c.run("es end");
            c.tickUntil(() -> ClientState.phase() == Phase.RESULTS, 10, "results");
            // Renders one frame so that text colours can be read, not only the strings.
            GuiGraphics g = c.mc.renderHud(0f);
            GuiGraphics.Text killer = g.texts().stream().filter(t -> t.text().startsWith("Evil Steve: Player")).findFirst()
                    .orElseThrow(() -> new AssertionError(c.hud()));
            // The killer's results line is drawn opaque, with red FF and green and blue at 80
            // each.
            assertEquals(0xFFFF8080, killer.color());
            has(c.hud(), "TIER F", "Back to the lobby in", "THE KILLER WINS");
            c.tickUntil(() -> ClientState.phase() == Phase.INTERMISSION, 60, "intermission again");
            assertFalse(c.hud().contains("THE KILLER WINS"), "leaving results clears its title");

            c.startRound("Bot 1", "Healer");
            c.tick(2);
            has(c.hud(), "THE KILLER IS RELEASED IN 1", "HEALER", "100 / 100", "R", "Double Jump", "G", "Heal", "SURVIVE");
            // List.contains compares whole lines. The survivor's HUD can hold "THE KILLER IS
            // RELEASED IN 1" and still have no line that is exactly "THE KILLER".
            assertFalse(c.hud().contains("THE KILLER"));
        }
    }
}
