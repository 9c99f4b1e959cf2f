// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Event;
import org.joml.Matrix4f;

public class RenderLevelStageEvent extends Event {
    /**
     * Forge defines many stages; this stub has only AFTER_PARTICLES.
     */
    public enum Stage { AFTER_PARTICLES }

    private final Stage stage;
    private final PoseStack pose;
    private final Matrix4f projection;
    private final Camera camera;

    public RenderLevelStageEvent(Stage stage, PoseStack pose, Matrix4f projection, Camera camera) {
        this.stage = stage;
        this.pose = pose;
        this.projection = projection;
        this.camera = camera;
    }

    public Stage getStage() { return stage; }

    public PoseStack getPoseStack() { return pose; }

    public Matrix4f getProjectionMatrix() { return projection; }

    public Camera getCamera() { return camera; }
}
