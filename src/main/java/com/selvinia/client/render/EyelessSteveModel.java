package com.selvinia.client.render;

import com.selvinia.SelviNia;
import com.selvinia.client.anim.EyelessAnimations;

import javax.annotation.Nullable;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.world.entity.LivingEntity;

/**
 * The eyeless killer: a plain player-shaped body on the classic 64 x 64 skin layout.
 *
 * Same rig and part names as {@link SurvivorModel} ("root" holds the legs and "body", which holds
 * the head and arms), so it plays the {@link EyelessAnimations} clips: walk (faster while
 * sprinting), idle, attack and the glitch clip while stunned.
 */
public class EyelessSteveModel<T extends LivingEntity> extends HierarchicalModel<T>
        implements CharacterModel {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(SelviNia.id("eyeless_steve"), "main");

    private static final float RUN_PLAYBACK = 2.6f;
    private static final float WALK_PLAYBACK = 2.0f;

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart rightArm;

    /** The action-animation states the renderer advanced this frame, or null. */
    @Nullable
    private ClientAnimations.AnimSet states;

    /**
     * These child names must match the ones created in createBodyLayer.
     */
    public EyelessSteveModel(ModelPart root) {
        this.root = root.m_171324_("root");
        ModelPart body = this.root.m_171324_("body");
        this.head = body.m_171324_("head");
        this.rightArm = body.m_171324_("right_arm");
    }

    /** The wide survivor body: same boxes, UVs and part names on a 64 x 64 texture. */
    public static LayerDefinition createBodyLayer() {
        return SurvivorModel.createBodyLayer(false);
    }

    @Override
    public ModelPart m_142109_() {
        return this.root;
    }

    @Override
    public ModelPart rightArm() {
        return this.rightArm;
    }

    @Override
    public void setStates(@Nullable ClientAnimations.AnimSet states) {
        this.states = states;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Every part returns to its starting pose first, because the clips and the head look add
        // onto the current values.
        this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);

        // One walk clip, played faster while sprinting.
        this.m_267799_(EyelessAnimations.WALK, limbSwing, limbSwingAmount,
                entity.m_20142_() ? RUN_PLAYBACK : WALK_PLAYBACK, 2.5f);
        // Null states, as set for the first-person arm, leave only the walk clip.
        if (states != null) {
            StandingIdle.play(this, states.idle, EyelessAnimations.IDLE, ageInTicks, limbSwingAmount);
            this.m_233381_(states.attack, EyelessAnimations.ATTACK, ageInTicks);
            this.m_233381_(states.glitch, EyelessAnimations.GLITCH, ageInTicks);
        }

        // Degrees to radians; the look direction adds to the clip's head pose.
        this.head.f_104204_ += netHeadYaw * ((float) Math.PI / 180f);
        this.head.f_104203_ += headPitch * ((float) Math.PI / 180f);
    }
}
