// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.Entity;

/** A model that is one part tree under {@link #m_142109_()}, animated by part name. */
public abstract class HierarchicalModel<E extends Entity> extends EntityModel<E> {
    private static final org.joml.Vector3f CACHE = new org.joml.Vector3f();

    protected HierarchicalModel() {
    }

    protected HierarchicalModel(Function<ResourceLocation, RenderType> renderType) {
        super(renderType);
    }

    public abstract ModelPart m_142109_();

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer out, int light, int overlay,
                        float r, float g, float b, float a) {
        m_142109_().m_104306_(pose, out, light, overlay, r, g, b, a);
    }

    /** The first part anywhere in the tree with this name. */
    public Optional<ModelPart> m_233393_(String name) {
        if (name.equals("root")) return Optional.of(m_142109_());
        return m_142109_().m_171331_().filter(p -> p.m_233562_(name)).findFirst().map(p -> p.m_171324_(name));
    }

    /** Plays a clip at the state's time (advanced to ageInTicks at normal speed), if started. */
    protected void m_233381_(AnimationState state, AnimationDefinition def, float ageInTicks) {
        state.m_216974_(ageInTicks, 1.0f);
        state.m_216979_(s -> KeyframeAnimations.m_232319_(this, def, s.m_216981_(), 1.0f, CACHE));
    }

    /** Plays a walk clip driven by limb swing; its strength grows with the swing amount. */
    protected void m_267799_(AnimationDefinition def, float limbSwing, float limbSwingAmount,
                             float maxSpeed, float scaleFactor) {
        long millis = (long) (limbSwing * 50.0f * maxSpeed);
        float scale = Math.min(limbSwingAmount * scaleFactor, 1.0f);
        KeyframeAnimations.m_232319_(this, def, millis, scale, CACHE);
    }
}
