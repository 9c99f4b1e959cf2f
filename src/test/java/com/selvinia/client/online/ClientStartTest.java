/*
 * Tests the client from the moment it launches: the title screen, single-player setup and
 * relaunch, chat and commands in a local game, and the autojoin system property. Each test opens
 * its own TestClient on the JUnit temporary directory and closes it with try-with-resources. The
 * autojoin test swaps a static connector and sets a system property. It restores both in finally,
 * so later tests see neither change.
 */
package com.selvinia.client.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvinia.client.CharacterSelectScreen;
import com.selvinia.client.ClientState;
import com.selvinia.entity.BotEntity;
import com.selvinia.game.Arena;
import com.selvinia.game.Tuning;
import com.selvinia.network.StatePacket;
import com.selvinia.online.LocalLaunch;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.TestClient;

/** The client's start: title screen (J17), single player (J18), chat and commands there (J23), autojoin (J31). */
class ClientStartTest {
    /**
     * Serves as the client's game directory, so the single-player save lands under
     * saves/selvinia_singleplayer inside it.
     */
    @TempDir Path dir;

    /** J17: the mod's title screen replaces vanilla's; Escape doesn't close it and Quit ends the client. */
    @Test
    void titleScreenReplacesVanillas() {
        try (TestClient c = new TestClient(dir)) {
            assertInstanceOf(EvilTitleScreen.class, c.screen());
            List<String> buttons = new ArrayList<>();
            for (AbstractWidget w : c.screen().widgets())
                if (w instanceof Button b && b.f_93623_) buttons.add(b.getMessage().getString());
            assertEquals(List.of("Single Player", "Online", "How to Play", "Options", "Quit"), buttons);
            Screen title = c.screen();
            c.key("escape");
            // Escape leaves the very same title screen instance in place.
            assertSame(title, c.screen());
            c.click("Quit");
            assertFalse(c.mc.isRunning());
        }
    }

    /** J18: 1-4 bots; Play creates the world and a round with the chosen bots runs; leaving returns to the
     *  title screen, and Play again opens the same world. */
    @Test
    void singlePlayerMakesTheWorldAndARoundWithBotsRuns() throws Exception {
        try (TestClient c = new TestClient(dir)) {
            c.click("Single Player");
            // Five clicks on "-" from any starting count reach the floor of 1, and five on "+"
            // reach the ceiling of 4. The two "-" clicks after that leave 2 bots.
            for (int i = 0; i < 5; i++) c.click("-");
            assertEquals("1", botCount(c));
            for (int i = 0; i < 5; i++) c.click("+");
            assertEquals("4", botCount(c));
            c.click("-");
            c.click("-");
            c.click("Play");
            IntegratedServer first = c.server();
            Path world = dir.resolve("saves/selvinia_singleplayer");
            assertEquals(world, first.worldDir());
            assertTrue(Files.isRegularFile(world.resolve("level.json")));
            assertEquals(LocalLaunch.Mode.SINGLE, LocalLaunch.mode);
            // Two bots plus the player gives three players per round.
            assertEquals(3, Tuning.playersPerRound);
            assertNull(c.screen());

            // One-second intermission and select phases let the tick limits of 40 and 600 cover
            // the wait for the round.
            c.run("selvinia tune intermissionSeconds 1");
            c.run("selvinia tune selectSeconds 1");
            c.tickUntil(() -> c.screen() instanceof CharacterSelectScreen, 40, "the character select");
            c.tickUntil(ClientState::inRound, 600, "the round (after the map build)");
            List<StatePacket.Seat> seats = ClientState.state.seatList;
            assertEquals(3, seats.size());
            assertEquals(2, seats.stream().filter(StatePacket.Seat::bot).count());
            assertEquals("Player", ClientState.you().name());
            // Searches the arena level within ±10000 blocks horizontally and ±1000 vertically,
            // keeping only BotEntity instances. It should find exactly the two chosen bots.
            List<Entity> bots = first.m_129880_(Arena.KEY).m_6249_(null, new AABB(-1e4, -1e3, -1e4, 1e4, 1e3, 1e4),
                    e -> e instanceof BotEntity);
            assertEquals(2, bots.size());

            c.key("players");
            c.tick(1);
            c.click("Leave Game");
            assertInstanceOf(EvilTitleScreen.class, c.screen());
            assertFalse(first.running());
            // With the world left, the client no longer has a local player.
            assertNull(c.mc.f_91074_);

            c.click("Single Player");
            c.click("Play");
            assertEquals(world, c.server().worldDir());
            // The second Play starts a new server object that is running, on the same world
            // directory as before.
            assertTrue(c.server() != first && c.server().running());
        }
    }

    private static String botCount(TestClient c) {
        List<String> drawn = c.drawn();
        // Returns the drawn string that follows the "Bots" label, which is the current count.
        return drawn.get(drawn.indexOf("Bots") + 1);
    }

    /** J23: T opens the chat box and the line reaches the chat overlay; / opens it for a command, which runs
     *  in single player and answers in the chat. */
    @Test
    void chatAndCommandsTypedInSinglePlayer() {
        try (TestClient c = new TestClient(dir)) {
            c.singlePlayer(1);
            c.key("chat");
            c.tick(1);
            assertInstanceOf(ChatInputScreen.class, c.screen());
            c.type("hello there");
            c.key("enter");
            assertNull(c.screen());
            c.tick(1);
            assertTrue(c.hud().stream().anyMatch(s -> s.contains("Player") && s.contains("hello there")), c.hud().toString());

            c.key("command");
            c.tick(1);
            // The command key already opens the box for a command, so the typed text has no
            // leading slash.
            c.type("selvinia tune intermissionSeconds 7");
            c.key("enter");
            // The tuning value changes as soon as Enter is pressed. The chat reply only shows
            // after a tick.
            assertEquals(7.0, Tuning.intermissionSeconds);
            c.tick(1);
            assertTrue(c.hud().contains("intermissionSeconds = 7"), c.hud().toString());
        }
    }

    /** J31: -Dselvinia.autojoin=host:port connects from the title screen after a short idle, once. */
    @Test
    void autojoinConnectsFromTheTitleScreen() {
        // Saved so that the finally block can put back the real connector for later tests.
        ConnectScreen.Connector saved = ConnectScreen.connector;
        List<String> joined = new ArrayList<>();
        System.setProperty("selvinia.autojoin", "127.0.0.1:25599");
        try (TestClient c = new TestClient(dir)) {
            // Records the address instead of connecting, after the client has been built and
            // before any tick runs.
            ConnectScreen.connector = (mc, address, data) -> joined.add(address.host() + ":" + address.port());
            c.tick(20);
            // Twenty ticks are shorter than the idle wait, so no connection has been made yet.
            assertTrue(joined.isEmpty());
            c.tickUntil(() -> !joined.isEmpty(), 100, "the autojoin");
            assertEquals(List.of("127.0.0.1:25599"), joined);
            assertInstanceOf(ConnectScreen.class, c.screen());
            c.click("Cancel");
            c.tick(200);
            // Two hundred ticks after Cancel, there is still just the one attempt: autojoin fires
            // once per client.
            assertEquals(1, joined.size());
        } finally {
            System.clearProperty("selvinia.autojoin");
            ConnectScreen.connector = saved;
        }
    }
}
