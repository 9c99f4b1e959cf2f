// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.renderer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import standin.ModLoader;

/** Draws one frame without pixels: Forge's camera and fog events, the dimension's lightmap tint of a
 *  fully lit cell, the entities in view through their renderers (the local player only out of first
 *  person), the after-particles stage, the first-person hand or bare arm, then the HUD. */
public final class GameRenderer {
    /** The view distance in blocks (12 chunks). */
    public static final float FAR = 192f;
    private static final int FULL_LIGHT = 15 << 20 | 15 << 4;
    /** Buffers that keep nothing (a frame drawn only for its events and HUD). */
    public static final MultiBufferSource NONE = type -> new VertexConsumer() {
        @Override public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) { return this; }
    };

    /** What the frame used: camera angles, fog planes and colour, lightmap colour, and the HUD drawn. */
    public record Frame(float yaw, float pitch, float roll, float fogNear, float fogFar, Vector3f fogColor,
                        Vector3f light, GuiGraphics hud) {}

    private GameRenderer() {}

    public static Frame render(Minecraft mc, float partialTick, MultiBufferSource buffers) {
        ClientLevel level = mc.f_91073_;
        LocalPlayer p = mc.f_91074_;
        if (level == null || p == null) return new Frame(0, 0, 0, 0, FAR, new Vector3f(), new Vector3f(), mc.renderHud(partialTick));
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(partialTick, p.m_146908_(), p.m_146909_(), 0);
        post(angles);
        ViewportEvent.RenderFog fog = new ViewportEvent.RenderFog(partialTick, FAR * 0.9f, FAR);
        // Changed planes count only when the event was canceled.
        boolean fogSet = post(fog);
        ViewportEvent.ComputeFogColor fogColor = new ViewportEvent.ComputeFogColor(partialTick, 0.7f, 0.8f, 1.0f);
        post(fogColor);
        Vector3f light = new Vector3f(0.5f, 0.5f, 0.5f);
        DimensionSpecialEffects effects = ModLoader.DIMENSION_EFFECTS.get(effects(level.m_46472_().location()));
        if (effects != null) effects.adjustLightmapColors(level, partialTick, 0f, 1f, 1f, 15, 15, light);

        Vec3 eye = p.m_146892_();
        PoseStack view = new PoseStack();
        view.m_252781_(Axis.f_252403_.m_252977_(angles.getRoll()));
        view.m_252781_(Axis.f_252529_.m_252977_(angles.getPitch()));
        view.m_252781_(Axis.f_252436_.m_252977_(angles.getYaw() + 180f));
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), (float) mc.width / mc.height, 0.05f, FAR);
        boolean firstPerson = mc.f_91066_.getCameraType() == CameraType.FIRST_PERSON;
        EntityRenderDispatcher dispatcher = mc.m_91290_();
        if (dispatcher != null) {
            AABB near = new AABB(eye.f_82479_, eye.f_82480_, eye.f_82481_, eye.f_82479_, eye.f_82480_, eye.f_82481_)
                    .m_82377_(FAR / 2, FAR / 2, FAR / 2);
            for (Entity e : level.m_6249_(null, near, e -> e.m_19879_() != p.m_19879_())) draw(dispatcher, e, eye, partialTick, view, buffers);
            if (!firstPerson) draw(dispatcher, p, eye, partialTick, view, buffers);
        }
        Camera camera = new Camera();
        camera.setPosition(eye);
        post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, view, projection, camera));
        if (firstPerson && !post(new RenderHandEvent(InteractionHand.MAIN_HAND, new PoseStack(), buffers, FULL_LIGHT, 0f, 0f))
                && p.m_21205_().m_41619_()) {
            post(new RenderArmEvent(new PoseStack(), buffers, FULL_LIGHT, p, HumanoidArm.RIGHT));
        }
        return new Frame(angles.getYaw(), angles.getPitch(), angles.getRoll(),
                fogSet ? fog.getNearPlaneDistance() : FAR * 0.9f, fogSet ? fog.getFarPlaneDistance() : FAR,
                new Vector3f(fogColor.getRed(), fogColor.getGreen(), fogColor.getBlue()), light, mc.renderHud(partialTick));
    }

    private static void draw(EntityRenderDispatcher dispatcher, Entity e, Vec3 eye, float partialTick, PoseStack view,
                             MultiBufferSource buffers) {
        dispatcher.m_114384_(e, e.m_20185_() - eye.f_82479_, e.m_20186_() - eye.f_82480_, e.m_20189_() - eye.f_82481_,
                e.m_146908_(), partialTick, view, buffers, FULL_LIGHT);
    }

    /** Posts the event; true when it was canceled. */
    private static boolean post(net.minecraftforge.eventbus.api.Event event) {
        return MinecraftForge.EVENT_BUS.post(event) || event.isCanceled();
    }

    /** The effects id of a dimension: its type's "effects" in the data files (the overworld's if none). */
    private static ResourceLocation effects(ResourceLocation dimension) {
        JsonObject dim = json("/data/" + dimension.namespace() + "/dimension/" + dimension.path() + ".json");
        if (dim == null || !dim.has("type")) return new ResourceLocation("overworld");
        ResourceLocation type = new ResourceLocation(dim.get("type").getAsString());
        JsonObject t = json("/data/" + type.namespace() + "/dimension_type/" + type.path() + ".json");
        return t != null && t.has("effects") ? new ResourceLocation(t.get("effects").getAsString()) : new ResourceLocation("overworld");
    }

    private static JsonObject json(String path) {
        try (InputStream in = GameRenderer.class.getResourceAsStream(path)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }
}
