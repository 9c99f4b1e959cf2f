/*
 * Drives the player-facing /es and /selvinia commands through a TestServer in a temporary world
 * folder. It reads each command's reply lines, then checks game state, coin balances and the
 * packets sent to the client. Both root words appear in each test, so the same handlers are
 * reached either way. The shop test opens two servers on the same folder one after the other, so
 * the second only passes if the first saved coins and ownership when it closed.
 */
package com.selvinia.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvinia.game.Arena;
import com.selvinia.game.CoinData;
import com.selvinia.game.GameManager;
import com.selvinia.game.Phase;
import com.selvinia.network.FxPacket;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.TestServer;

/**
 * J11 and J12: the commands any player types, in a single-player world without cheats (player
 * commands are off in online games), so the player is no operator.
 */
class PlayerCommandsTest {

    /**
     * JUnit gives each test a fresh empty folder, and a server reopened on it inside the same test
     * sees what the earlier one left there.
     */
    @TempDir
    Path dir;

    /** J11: leave takes the player out of the game and keeps him out; join puts him back; status; coins. */
    @Test
    void joinLeaveStatusCoins() {
        try (TestServer s = new TestServer(dir, "Alex", false)) {
            ServerPlayer alex = s.join("Alex", false);
            // One tick is enough for autoJoin to move the new player into the arena.
            s.tick(1);
            assertTrue(Arena.is(alex.m_9236_()), "auto-joined into the lobby");

            assertEquals(List.of("You left Tales from the Seed. /selvinia join to come back."),
                    s.reply(alex, "/selvinia leave"));
            // Forty ticks give the autoJoin pull-back time to act, so staying outside proves that
            // leave switched it off for him.
            s.tick(40);
            assertFalse(Arena.is(alex.m_9236_()), "out of the arena, and not pulled back by autoJoin");

            assertEquals(List.of("Joining the lobby."), s.reply(alex, "/es join"));
            s.tick(1);
            assertTrue(Arena.is(alex.m_9236_()));
            assertEquals(GameType.ADVENTURE, alex.gameMode());

            List<String> status = s.reply(alex, "/es status");
            assertEquals(1, status.size(), status.toString());
            // The seconds left depend on timing, so only the digits are matched; round 0 and five
            // seats are the state before any round has run.
            assertTrue(status.get(0).matches("Phase INTERMISSION \\(\\d+s left\\), round 0, 5 seats, bots on"),
                    status.get(0));

            assertEquals(List.of("You have 0 coins."), s.reply(alex, "/es coins"));
            // Coins are added straight into the saved data, so the next reply shows that the
            // command reads the stored balance.
            CoinData.get(s.server).add(alex.m_20148_(), 120);
            assertEquals(List.of("You have 120 coins."), s.reply(alex, "/selvinia coins"));

            // Leaving during character select keeps him out of the round that follows.
            GameManager g = GameManager.get(s.server);
            // Short timers and a forced bot killer let the phases below advance within their tick
            // limits and keep Alex out of the killer seat.
            s.fastTimers();
            g.forceKiller("Bot 1");
            s.run(null, "/es start");
            s.tickUntil(() -> g.phase() == Phase.SELECT, 100);
            // Leaving while select is already under way is the case checked: the round must then
            // start without him.
            s.reply(alex, "/selvinia leave");
            s.tickUntil(() -> g.phase() == Phase.ROUND, 200);
            assertFalse(Arena.is(alex.m_9236_()), "not sent into the round");
        }
    }

    /** J12: shop opens the client's shop; buy checks the price, takes the coins and keeps ownership. */
    @Test
    void shopAndBuy() {
        try (TestServer s = new TestServer(dir, "Alex", false)) {
            ServerPlayer alex = s.join("Alex", false);
            CoinData purse = CoinData.get(s.server);

            assertEquals(List.of("Opening the shop."), s.reply(alex, "/es shop"));
            // The last FX packet sent to Alex is taken to be the one the shop command produced.
            FxPacket fx = s.fx(alex).get(s.fx(alex).size() - 1);
            assertEquals(FxPacket.Kind.OPEN_SHOP, fx.kind);

            purse.add(alex.m_20148_(), 749);
            // 749 is one short of the 750 price, so the refusal must leave both the balance and
            // ownership untouched.
            assertEquals(List.of("Long Steve costs 750 coins. You have 749."), s.reply(alex, "/es buy long_steve"));
            assertEquals(749, purse.coins(alex.m_20148_()));
            assertFalse(purse.owns(alex.m_20148_(), "long_steve"));

            purse.add(alex.m_20148_(), 51);
            // Adding 51 makes 800, and the 750 purchase leaves 50; the duplicate and unsellable
            // attempts that follow must take nothing from it.
            assertEquals(List.of("Bought Long Steve."), s.reply(alex, "/selvinia buy long_steve"));
            assertEquals(List.of("You already have Long Steve."), s.reply(alex, "/es buy long_steve"));
            assertEquals(List.of("That one is not for sale."), s.reply(alex, "/es buy steve"));
            assertEquals(List.of("That one is not for sale."), s.reply(alex, "/es buy nobody"));
            assertEquals(50, purse.coins(alex.m_20148_()));
        }
        // A second server on the same folder must load what the first one saved on close.
        try (TestServer s = new TestServer(dir, "Alex", false)) {
            ServerPlayer alex = s.join("Alex", false);
            assertTrue(CoinData.get(s.server).owns(alex.m_20148_(), "long_steve"), "ownership saved");
            assertEquals(List.of("You have 50 coins."), s.reply(alex, "/es coins"));
        }
    }
}
