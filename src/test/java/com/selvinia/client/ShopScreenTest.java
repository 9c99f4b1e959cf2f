package com.selvinia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvinia.game.CoinData;
import com.selvinia.game.GameManager;
import com.selvinia.game.Phase;

import java.nio.file.Path;

import net.minecraft.client.gui.components.Button;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.TestClient;

/** J27: the shop opened with B in the lobby: NEED n MORE, then BUY FOR n once coins arrive, the buy (the
 *  server takes the coins) and OWNED. */
class ShopScreenTest {
    @TempDir Path dir;

    /** The buy button's label and state after a frame (the screen sets both while drawing). */
    private static String buy(TestClient c) {
        c.drawn();
        Button b = (Button) c.screen().widgets().stream().filter(w -> w.m_252907_() == c.mc.height - 50).findFirst().orElseThrow();
        return b.getMessage().getString() + (b.f_93623_ ? "" : " (off)");
    }

    @Test
    void needBuyOwned() {
        try (TestClient c = new TestClient(dir)) {
            c.singlePlayer(1);
            c.tickUntil(() -> ClientState.phase() == Phase.INTERMISSION, 20, "intermission");
            c.key("shop");
            c.tick(1);
            assertTrue(c.screen() instanceof ShopScreen);
            assertEquals("NEED 750 MORE (off)", buy(c));
            assertTrue(c.drawn().contains("750c"));

            CoinData.get(c.server()).add(c.player().m_20148_(), 800);
            c.tick(6);
            assertEquals("BUY FOR 750", buy(c));
            c.click("BUY FOR 750");
            c.tick(6);
            assertEquals(50, GameManager.get(c.server()).coins(c.player()));
            assertEquals("OWNED (off)", buy(c));
            assertTrue(c.drawn().contains("50 coins"));
            assertTrue(c.drawn().contains("OWNED"));
            assertFalse(ClientState.state.owned.isEmpty());
            c.click("Close");
            assertEquals(null, c.screen());
        }
    }
}
