package com.selvinia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvinia.client.online.PlayersScreen;
import com.selvinia.game.AbilityKey;
import com.selvinia.game.Phase;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.TestClient;

/** J28: N opens the players screen; in a round the attack, R, G and V keys send their abilities, which fire
 *  on the server (cooldowns start, the reveal runs); B does nothing for a playing seat; a survivor's second
 *  jump in the air is the healer's double jump. */
class KeysTest {
    @TempDir Path dir;

    private static int cooldown(TestClient c, AbilityKey key) {
        return ClientState.state.cooldowns[key.ordinal()];
    }

    @Test
    void keysSendTheirAbilities() {
        try (TestClient c = new TestClient(dir)) {
            c.singlePlayer(1);
            c.tickUntil(() -> ClientState.phase() == Phase.INTERMISSION, 20, "intermission");
            c.key("players");
            c.tick(1);
            assertTrue(c.screen() instanceof PlayersScreen);
            c.key("escape");
            assertNull(c.screen());

            c.run("es tune killerReleaseSeconds 0.5");
            c.startRound("Player", null);
            c.tick(15);
            c.key("attack");
            c.key("ability_1");
            c.key("ability_2");
            c.key("ability_3");
            c.key("shop");
            c.tick(6);
            for (AbilityKey k : AbilityKey.values()) assertTrue(cooldown(c, k) > 0, k + " did not fire");
            assertTrue(ClientState.state.revealTicks > 0);
            List<String> hud = c.hud();
            assertTrue(hud.stream().anyMatch(s -> s.startsWith("I SEE YOU ")), hud.toString());
            assertFalse(hud.contains("READY"), hud.toString());
            assertNull(c.screen(), "no shop for a playing seat");

            c.run("es end");
            c.tickUntil(() -> ClientState.phase() == Phase.INTERMISSION, 60, "intermission");
            c.startRound("Bot 1", "Healer");
            c.tick(15);
            c.key("jump");
            c.tick(2);
            assertFalse(c.mc.f_91074_.m_20096_(), "in the air");
            assertEquals(0, cooldown(c, AbilityKey.ABILITY_1));
            c.key("jump");
            c.tick(6);
            assertTrue(cooldown(c, AbilityKey.ABILITY_1) > 0, "double jump did not fire");
        }
    }
}
