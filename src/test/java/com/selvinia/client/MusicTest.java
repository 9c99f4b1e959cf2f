package com.selvinia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvinia.game.GameManager;
import com.selvinia.game.Phase;
import com.selvinia.game.Role;

import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.TestClient;

/** J29: the menu theme on the title screen, the intermission track, the round's layers following the
 *  terror of the killer's distance (calm, near, chase, end), and the survivor's heartbeat. */
class MusicTest {
    @TempDir Path dir;

    /** The mod's sounds playing (ids without the namespace), plus "heartbeat". */
    private static Set<String> music(TestClient c) {
        Set<String> out = new TreeSet<>();
        for (SoundInstance s : c.mc.m_91106_().playing()) {
            if (s.m_7904_().equals(SoundEvents.f_215762_.location())) out.add("heartbeat");
            else if (s.m_7904_().namespace().equals("selvinia")) out.add(s.m_7904_().path());
        }
        return out;
    }

    @Test
    void musicFollowsTheGame() {
        try (TestClient c = new TestClient(dir)) {
            c.tick(1);
            assertEquals(Set.of("last_stand"), music(c));
            assertTrue(c.mc.m_91106_().playing().stream().anyMatch(s -> s.m_8070_() == SoundSource.MUSIC));

            c.singlePlayer(2);
            c.tickUntil(() -> ClientState.phase() == Phase.INTERMISSION, 20, "intermission");
            c.tick(1);
            assertEquals(Set.of("intermission"), music(c));

            // Held at his start until released: still there for calm and near, free for the chase.
            c.run("es tune killerReleaseSeconds 7");
            c.startRound("Bot 1", null);
            LivingEntity killer = GameManager.get(c.server()).participants().stream().filter(p -> p.role == Role.KILLER)
                    .findFirst().orElseThrow().entity(c.server());
            c.standNear(killer, 60);
            c.tickUntil(() -> music(c).equals(Set.of("ambient")), 80, "calm");
            c.standNear(killer, 28);
            for (int i = 0; i < 80 && !music(c).equals(Set.of("heartbeat", "killer_near")); i++) c.tick(1);
            assertEquals(Set.of("heartbeat", "killer_near"), music(c), "terror " + ClientState.state.terror);
            c.standNear(killer, 1);
            c.tickUntil(() -> music(c).contains("chase"), 200, "chase");
            assertTrue(music(c).contains("heartbeat"));
            c.run("es debug openexits");
            c.tickUntil(() -> music(c).contains("end") && !music(c).contains("chase"), 80, "end");
        }
    }
}
