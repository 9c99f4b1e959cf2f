package com.selvinia.client.render;

import com.selvinia.client.ClientState;
import com.selvinia.entity.BotEntity;
import com.selvinia.game.LifeState;
import com.selvinia.game.Role;
import com.selvinia.network.StatePacket;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

/**
 * Lights up the {@link Role#KILLER killer} of the current round: the model is
 * drawn again at full brightness, tinted red with a pulsing alpha.
 *
 * Driven by client round state ({@link ClientState}).
 */
public class RedGlowLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {

    /** Sky and block light both maxed: the glow shines regardless of where it stands. */
    private static final int FULL_BRIGHT = 15 << 20 | 15 << 4;

    public RedGlowLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, T entity,
                        float limbSwing, float limbSwingAmount, float partialTick,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Non-killers return before any drawing work.
        if (!isKiller(entity)) {
            return;
        }
        // The alpha swings between 0.40 and 0.70. One cycle is 2π/0.15 ≈ 41.9 ticks.
        float pulse = 0.55f + 0.15f * (float) Math.sin(ageInTicks * 0.15f);
        // FULL_BRIGHT is 0xF000F0, which is 15 in both light fields. The tint is red 1.0, green
        // 0.12 and blue 0.08, with the alpha from pulse.
        this.m_117386_().m_7695_(pose,
                buffers.m_6299_(RenderType.m_110488_(this.m_117347_(entity))),
                FULL_BRIGHT, OverlayTexture.f_118083_,
                1.0f, 0.12f, 0.08f, pulse);
    }

    /**
     * Whether {@code entity} is a killer in the current round: a killer bot, or
     * a seated player with the killer role who is alive. Always false outside
     * a round.
     */
    public static boolean isKiller(LivingEntity entity) {
        // Outside a round nothing glows, not even killer bots.
        if (!ClientState.inRound()) {
            return false;
        }
        if (entity instanceof BotEntity bot) {
            return bot.isKillerBot();
        } else {
            StatePacket.Seat seat = ClientState.seatForEntity(entity.m_19879_());
            // Seat fields carry enum ordinals, so reordering Role or LifeState changes which seats
            // match. An unseated player never glows.
            return seat != null
                    && seat.role() == Role.KILLER.ordinal()
                    && seat.state() == LifeState.ALIVE.ordinal();
        }
    }
}
