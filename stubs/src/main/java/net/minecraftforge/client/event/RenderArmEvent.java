// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraftforge.eventbus.api.Event;

/** The first-person bare arm is drawn; canceling replaces vanilla's arm. */
public class RenderArmEvent extends Event {
    private final PoseStack pose;
    private final MultiBufferSource buffers;
    private final int light;
    private final AbstractClientPlayer player;
    private final HumanoidArm arm;

    public RenderArmEvent(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player, HumanoidArm arm) {
        this.pose = pose;
        this.buffers = buffers;
        this.light = light;
        this.player = player;
        this.arm = arm;
    }

    public PoseStack getPoseStack() { return pose; }

    public MultiBufferSource getMultiBufferSource() { return buffers; }

    public int getPackedLight() { return light; }

    public AbstractClientPlayer getPlayer() { return player; }

    public HumanoidArm getArm() { return arm; }
}
