/*
 * Renders each character's BotEntity through the client's EntityRenderDispatcher into a recording
 * buffer. For each look it checks which render type and texture the body uses and its vertex
 * count. It also checks that advancing the entity's tick counter changes the pose, and compares
 * width and height between looks. It then checks that the eyes layer appears on a killer only
 * after a ROUND state packet, and that drawing the fighter adds one to the item renderer's count
 * while the killer adds none. The state packet sets global client state, so noRound resets it
 * after each case.
 */
package com.selvinia.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.selvinia.character.Characters;
import com.selvinia.client.ClientPackets;
import com.selvinia.entity.BotEntity;
import com.selvinia.game.Arena;
import com.selvinia.game.Phase;
import com.selvinia.network.StatePacket;
import com.selvinia.reg.ESEntities;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.TestClient;

/** J30: each character's bot is drawn through its look's model, posed by its idle animation; the killer
 *  glows red in a round only; the fighter holds a sword. */
class BotRenderTest {
    @TempDir Path dir;

    /** Vertices drawn per render type and texture, e.g. "entity_cutout_no_cull selvinia:textures/entity/alex.png". */
    private static Map<String, List<Vector3f>> draw(EntityRenderDispatcher d, BotEntity bot) {
        Map<String, List<Vector3f>> out = new LinkedHashMap<>();
        MultiBufferSource buffers = type -> new VertexConsumer() {
            @Override public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
                out.computeIfAbsent(type.name() + " " + type.texture(), k -> new ArrayList<>())
                        .add(pose.transformPosition(x, y, z, new Vector3f()));
                return this;
            }
        };
        d.m_114384_(bot, 0, 0, 0, 0f, 0f, new PoseStack(), buffers, 15 << 20 | 15 << 4);
        return out;
    }

    /**
     * lo and hi start at the float extremes so the first vertex sets both; an empty list would
     * give -Float.MAX_VALUE minus Float.MAX_VALUE, which is negative infinity.
     */
    private static float height(List<Vector3f> vs) {
        float lo = Float.MAX_VALUE, hi = -Float.MAX_VALUE;
        for (Vector3f v : vs) { lo = Math.min(lo, v.y); hi = Math.max(hi, v.y); }
        return hi - lo;
    }

    /**
     * Same span as height but along x, used to tell alex's slim arms from steve's.
     */
    private static float width(List<Vector3f> vs) {
        float lo = Float.MAX_VALUE, hi = -Float.MAX_VALUE;
        for (Vector3f v : vs) { lo = Math.min(lo, v.x); hi = Math.max(hi, v.x); }
        return hi - lo;
    }

    @AfterEach
    void noRound() {
        // ClientPackets state outlives the case, so an inactive packet stops the ROUND phase set
        // below from reaching later renders.
        ClientPackets.onState(StatePacket.inactive());
    }

    @Test
    void eachLookThroughItsModel() {
        try (TestClient c = new TestClient(dir)) {
            EntityRenderDispatcher d = c.mc.m_91290_();
            // A ClientLevel on Arena.KEY is built directly so bots can be created without joining
            // a world.
            ClientLevel level = new ClientLevel(new ClientPacketListener(null), Arena.KEY);
            String tex = " selvinia:textures/entity/";
            // character -> killer?, the buffer its body goes to, its cube count
            Object[][] looks = {
                    {"steve", false, "entity_cutout_no_cull minecraft:textures/entity/player/wide/steve.png", 6},
                    {"alex", false, "entity_cutout_no_cull" + tex + "alex.png", 6},
                    {"fighter", false, "entity_cutout_no_cull" + tex + "fighter.png", 6},
                    {"healer", false, "entity_translucent" + tex + "healer.png", 7},
                    {"evil_steve", true, "entity_cutout_no_cull" + tex + "evil_steve.png", 6},
                    {"long_steve", true, "entity_cutout_no_cull" + tex + "long_steve.png", -1}};
            Map<String, List<Vector3f>> bodies = new LinkedHashMap<>();
            for (Object[] look : looks) {
                BotEntity bot = ESEntities.BOT.get().m_20615_(level);
                bot.setCharacterForPreview((String) look[0], (Boolean) look[1]);
                assertEquals(Characters.get((String) look[0]).height, bot.m_20206_(), 1e-4f, "the hitbox follows the character");
                Map<String, List<Vector3f>> first = draw(d, bot);
                List<Vector3f> body = first.get((String) look[2]);
                assertTrue(body != null, look[0] + " drew " + first.keySet());
                // A cube count of -1, as for long_steve, skips this check; otherwise 8 vertices
                // per cube means 6 cubes must give 48.
                if ((Integer) look[3] > 0) assertEquals(8 * (Integer) look[3], body.size(), (String) look[0]);
                // After f_19797_ is advanced by 25, a fresh draw must differ from the first one,
                // which is kept in bodies for the size comparisons.
                bot.f_19797_ += 25;
                assertNotEquals(body, draw(d, bot).get((String) look[2]), look[0] + " is not animated");
                bodies.put((String) look[0], body);
            }
            assertTrue(width(bodies.get("alex")) < width(bodies.get("steve")), "slim arms");
            // Both looks are killers, so this height ratio is what tells their models apart.
            assertTrue(height(bodies.get("long_steve")) > 1.5f * height(bodies.get("evil_steve")));

            // Held sword (fighter only) and the red glow (killers, in a round only).
            int items = d.m_234586_().itemsDrawn;
            BotEntity killer = ESEntities.BOT.get().m_20615_(level), fighter = ESEntities.BOT.get().m_20615_(level);
            killer.setCharacterForPreview("evil_steve", true);
            fighter.setCharacterForPreview("fighter", false);
            // The client state is not in a round yet, so the killer must draw no eyes layer.
            assertTrue(draw(d, killer).keySet().stream().noneMatch(k -> k.startsWith("eyes")));
            StatePacket round = new StatePacket();
            round.active = true;
            round.phase = Phase.ROUND.ordinal();
            // Only active and the ROUND ordinal are set; every other field keeps the StatePacket
            // default.
            ClientPackets.onState(round);
            assertTrue(draw(d, killer).containsKey("eyes" + tex + "evil_steve.png"));
            assertTrue(draw(d, fighter).keySet().stream().noneMatch(k -> k.startsWith("eyes")));
            assertEquals(items + 1, d.m_234586_().itemsDrawn, "the fighter's sword");
            // Drawing the killer again must leave the count at items + 1, so the fighter is the
            // only one holding an item.
            draw(d, killer);
            assertEquals(items + 1, d.m_234586_().itemsDrawn);
        }
    }
}
