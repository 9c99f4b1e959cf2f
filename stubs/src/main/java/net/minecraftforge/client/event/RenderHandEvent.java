// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Event;

/** A first-person hand is drawn; canceling replaces vanilla's drawing. */
public class RenderHandEvent extends Event {
    private final InteractionHand hand;
    private final PoseStack pose;
    private final MultiBufferSource buffers;
    private final int light;
    private final float swingProgress, equipProgress;

    /**
     * Forge's event also carries the partial tick, the interpolated pitch and the held item stack,
     * which this stub lacks.
     */
    public RenderHandEvent(InteractionHand hand, PoseStack pose, MultiBufferSource buffers, int light,
            float swingProgress, float equipProgress) {
        this.hand = hand;
        this.pose = pose;
        this.buffers = buffers;
        this.light = light;
        this.swingProgress = swingProgress;
        this.equipProgress = equipProgress;
    }

    public InteractionHand getHand() { return hand; }

    public PoseStack getPoseStack() { return pose; }

    public MultiBufferSource getMultiBufferSource() { return buffers; }

    public int getPackedLight() { return light; }

    public float getSwingProgress() { return swingProgress; }

    public float getEquipProgress() { return equipProgress; }
}
