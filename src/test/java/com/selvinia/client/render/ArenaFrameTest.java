/*
 * Plays a single-player round and renders single frames through GameRenderer.render into a buffer
 * source that records vertices. That source counts vertices per render type and texture, and keeps
 * the largest transformed x per texture. The checks run in order: lobby fog and light, then
 * per-map round fog, the killer's eyes layer, the first-person arm and calm light far from the
 * killer, red light near it, third-person view and a screenshot after debug commands, and camera
 * roll after going down. Each step relies on the ticks and commands before it, so the steps cannot
 * be reordered.
 */
package com.selvinia.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.selvinia.client.ClientState;
import com.selvinia.game.GameManager;
import com.selvinia.game.Phase;
import com.selvinia.game.Role;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.CameraType;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.TestClient;

/** J30 in a single-player round, frame by frame: the arena's fog and light, the killer bot's red glow,
 *  the first-person arm, the camera view and screenshot the server asks for, and the shake of going down. */
class ArenaFrameTest {
    @TempDir Path dir;

    /**
     * Keyed by render type name plus texture path, e.g. "entity_cutout_no_cull
     * textures/entity/player/wide/steve.png"; cleared at the start of every frame.
     */
    private final Map<String, Integer> vertices = new HashMap<>();
    /** The largest x drawn with a texture, in the frame's space. */
    private final Map<String, Float> maxX = new HashMap<>();

    /**
     * Both maps are cleared first, so the counts after a call cover that one frame only. The
     * VertexConsumer overrides m_252986_ alone and records each vertex it receives.
     */
    private GameRenderer.Frame frame(TestClient c) {
        vertices.clear();
        maxX.clear();
        MultiBufferSource buffers = type -> new VertexConsumer() {
            @Override public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
                vertices.merge(type.name() + " " + type.texture().path(), 1, Integer::sum);
                // The position goes through the pose matrix so x is in frame space; a largest x
                // below 0 means every vertex with that texture lies at negative x.
                maxX.merge(type.texture().path(), pose.transformPosition(x, y, z, new Vector3f()).x, Math::max);
                return this;
            }
        };
        return GameRenderer.render(c.mc, 0f, buffers);
    }

    @Test
    void roundFrames() throws Exception {
        try (TestClient c = new TestClient(dir)) {
            c.singlePlayer(2);
            c.tickUntil(() -> ClientState.phase() == Phase.INTERMISSION, 20, "intermission");
            GameRenderer.Frame lobby = frame(c);
            assertEquals(GameRenderer.FAR, lobby.fogFar());
            assertEquals(0.5f, lobby.light().x());
            c.run("es tune killerReleaseSeconds 0.5");
            c.startRound("Bot 1", "Steve");
            LivingEntity killer = GameManager.get(c.server()).participants().stream().filter(p -> p.role == Role.KILLER)
                    .findFirst().orElseThrow().entity(c.server());
            c.standNear(killer, 60);
            c.tick(6);

            GameRenderer.Frame f = frame(c);
            boolean islands = ClientState.state.mapName.equals("Floating Islands");
            // Floating Islands uses far 125 and near 31.25, a quarter of 125, while every other
            // map uses far 64 and near 4.
            assertEquals(islands ? 125f : 64f, f.fogFar(), ClientState.state.mapName);
            assertEquals(islands ? 31.25f : 4f, f.fogNear());
            assertEquals(0.5f, f.light().x(), "no dread far from the killer");
            assertTrue(vertices.keySet().stream().anyMatch(k -> k.startsWith("eyes ")), "the killer glows: " + vertices);
            // At 8 vertices a cube, 8 means a single cube is drawn; the third-person frame further
            // down expects 48, six cubes.
            assertEquals(8, vertices.get("entity_cutout_no_cull textures/entity/player/wide/steve.png"), "the arm only");
            assertTrue(maxX.get("textures/entity/player/wide/steve.png") < 0, "the right arm, on the right arm's side");
            assertEquals(0f, f.roll());

            c.standNear(killer, 5);
            c.tick(6);
            f = frame(c);
            // Moving from 60 to 5 away must push red above 0.5 and pull green below it, unlike the
            // 0.5 seen far away.
            assertTrue(f.light().x() > 0.5f && f.light().y() < 0.5f, "dread turns the light red: " + f.light());

            c.run("es debug camera 1");
            c.run("es debug screenshot shot");
            c.tick(4);
            assertEquals(CameraType.THIRD_PERSON_BACK, c.mc.f_91066_.getCameraType());
            assertTrue(Files.size(dir.resolve("screenshots/es_shot.png")) > 0);
            frame(c);
            assertEquals(48, vertices.get("entity_cutout_no_cull textures/entity/player/wide/steve.png"), "the whole body");

            c.mc.m_91403_().m_246623_("es debug down");
            c.tick(2);
            f = frame(c);
            assertNotEquals(0f, f.roll(), "going down shakes the camera");
        }
    }
}
