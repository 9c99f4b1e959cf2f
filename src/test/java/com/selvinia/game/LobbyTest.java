package com.selvinia.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvinia.map.MapVerifier;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import standin.TestServer;

/**
 * J2: the lobby is built in selvinia:arena on the first tick; a joining player is put there in
 * adventure mode, one who wanders out is pulled back while autoJoin is on, and a dead player who
 * respawns goes back to it even with autoJoin off.
 */
class LobbyTest {

    @Test
    void playersAreKeptInTheLobby(@TempDir Path dir) {
        try (TestServer s = new TestServer(dir)) {
            ServerPlayer ann = s.join("Ann", false);
            ServerLevel overworld = s.server.m_129783_();
            assertEquals(overworld, ann.m_9236_());
            s.tick(1);
            ServerLevel arena = Arena.level(s.server);
            assertEquals("selvinia:arena", arena.m_46472_().location().toString());
            List<String> report = MapVerifier.verify(arena, GameManager.LOBBY, Arena.LOBBY_ORIGIN, Set.of());
            assertEquals("VERIFY OK", report.get(report.size() - 1), String.join("\n", report));
            assertTrue(inLobby(ann));
            assertEquals(GameType.ADVENTURE, ann.gameMode());

            ann.m_8999_(overworld, 0.5, 64, 0.5, 0, 0);
            s.tickUntil(() -> inLobby(ann), 41);

            s.run(null, "/es tune autoJoin false");
            ann.m_8999_(overworld, 0.5, 64, 0.5, 0, 0);
            s.tick(41);
            assertFalse(Arena.is(ann.m_9236_()));
            ann.m_6469_(ann.m_269291_().m_287172_(), 1000);
            assertTrue(ann.m_21224_());
            s.tickUntil(() -> inLobby(ann) && !ann.m_21224_(), 25);
        }
    }

    private static boolean inLobby(ServerPlayer p) {
        return Arena.is(p.m_9236_()) && p.m_20182_().m_82554_(Arena.feet(Arena.LOBBY_ORIGIN, 0, 0)) < 20;
    }
}
