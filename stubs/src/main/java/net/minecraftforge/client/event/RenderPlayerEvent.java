// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public class RenderPlayerEvent extends Event {
    private final Player player;
    private final float partialTick;
    private final PoseStack pose;
    private final MultiBufferSource buffers;
    private final int light;

    /**
     * This stub has no renderer, while Forge's event also exposes the player renderer through
     * getRenderer().
     */
    public RenderPlayerEvent(Player player, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        this.player = player;
        this.partialTick = partialTick;
        this.pose = pose;
        this.buffers = buffers;
        this.light = light;
    }

    public Player getEntity() { return player; }

    public float getPartialTick() { return partialTick; }

    public PoseStack getPoseStack() { return pose; }

    public MultiBufferSource getMultiBufferSource() { return buffers; }

    public int getPackedLight() { return light; }

    /** Before a player is drawn; canceling skips vanilla's player renderer. */
    public static class Pre extends RenderPlayerEvent {
        public Pre(Player player, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
            super(player, partialTick, pose, buffers, light);
        }
    }
}
