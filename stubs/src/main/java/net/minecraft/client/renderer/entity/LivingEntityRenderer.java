// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

/** Poses the model from the entity (body turn, limb swing, head look), draws it, then its layers. */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>>
        extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M f_115290_;
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();
    /** Per entity: last tick seen, last x, last z, limb swing, limb swing amount. */
    private final Map<T, float[]> walk = new WeakHashMap<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    protected final boolean m_115326_(RenderLayer<T, M> layer) {
        return f_115291_.add(layer);
    }

    @Override
    public M m_7200_() {
        return f_115290_;
    }

    @Override
    public void m_7392_(T entity, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffers,
                        int light) {
        pose.m_85836_();
        float bodyYaw = entity.f_20883_;
        // Head and body yaw use current values, unlike Minecraft, which blends them from the
        // previous tick by partialTicks.
        float netHeadYaw = ((entity.m_146908_() - bodyYaw) % 360f + 540f) % 360f - 180f;
        float headPitch = entity.m_146909_();
        float age = entity.f_19797_ + partialTicks;
        m_7523_(entity, pose, age, bodyYaw, partialTicks);
        pose.m_85841_(-1f, -1f, 1f);
        m_7546_(entity, pose, partialTicks);
        pose.m_252880_(0f, -1.501f, 0f);
        // Limb swing is estimated from ground covered per tick, unlike Minecraft, which reads the
        // entity's own walk animation.
        float[] w = walk(entity);
        f_115290_.m_6839_(entity, w[3], w[4], partialTicks);
        f_115290_.m_6973_(entity, w[3], w[4], age, netHeadYaw, headPitch);
        // The overlay is always none, so there is no red hurt flash as in Minecraft, and no Forge
        // RenderLivingEvent is posted.
        f_115290_.m_7695_(pose, buffers.m_6299_(f_115290_.m_103119_(m_5478_(entity))), light,
                OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        for (RenderLayer<T, M> layer : f_115291_) {
            layer.m_6494_(pose, buffers, light, entity, w[3], w[4], partialTicks, age, netHeadYaw, headPitch);
        }
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTicks, pose, buffers, light);
    }

    /** Limb swing advances by the ground covered each tick; its amount follows the speed. */
    private float[] walk(T e) {
        float[] w = walk.computeIfAbsent(e, k -> new float[] {k.f_19797_, (float) k.m_20185_(), (float) k.m_20189_(), 0, 0});
        int ticks = e.f_19797_ - (int) w[0];
        if (ticks != 0) {
            float dx = (float) e.m_20185_() - w[1];
            float dz = (float) e.m_20189_() - w[2];
            float speed = Math.min((float) Math.sqrt(dx * dx + dz * dz) * 4f / Math.max(1, Math.abs(ticks)), 1f);
            w[4] += (speed - w[4]) * 0.4f;
            w[3] += w[4] * Math.max(1, Math.abs(ticks));
            w[0] = e.f_19797_;
            w[1] = (float) e.m_20185_();
            w[2] = (float) e.m_20189_();
        }
        return w;
    }

    protected void m_7523_(T entity, PoseStack pose, float bob, float bodyYaw, float partialTicks) {
        pose.m_252781_(Axis.f_252436_.m_252977_(180f - bodyYaw));
    }

    protected void m_7546_(T entity, PoseStack pose, float partialTicks) {
    }
}
