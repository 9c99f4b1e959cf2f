/*
 * Builds and animates a tall humanoid model whose part tree and texture layout are defined in
 * code. The baked root is split into named parts in the constructor, and those names must match
 * the ones created in the layer definition. Every frame, the animation setup resets all parts and
 * then adds on a walk or chase cycle, the idle, attack and glitch clips from the renderer-supplied
 * states, the head look and an optional crouch. Because each of these steps adds to the part
 * poses, the reset must come first.
 */
package com.selvinia.client.render;

import com.selvinia.SelviNia;
import com.selvinia.client.anim.LongSteveAnimations;

import javax.annotation.Nullable;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * A tall, narrow humanoid on a 128 x 128 texture.
 *
 * "body" (pivot y = -22) holds the "head" (pivot y = -22) and the arms
 * (pivot y = -20). The legs hang from "root" (pivot y = -22).
 *
 * Animations come from {@link LongSteveAnimations}: walk or chase depending on
 * whether the entity is sprinting, plus idle, attack and glitch clips.
 */
public class LongSteveModel<T extends LivingEntity> extends HierarchicalModel<T>
        implements CharacterModel {

    /**
     * Layer key the renderers bake this model from; it must be registered with the layer
     * definition below.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(SelviNia.id("long_steve"), "main");

    /** Model height in pixels: legs, body and head stacked. */
    public static final float HEIGHT_UNITS = 52.0f;

    /**
     * Legs hang from root, while head and arms are children of body, so any rotation of body
     * carries the head and arms with it.
     */
    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    /** The action-animation states the renderer advanced this frame, or null. */
    @Nullable
    private ClientAnimations.AnimSet states;

    /**
     * Looks up each part by the name used in the layer definition; a renamed part there has to be
     * renamed here too.
     */
    public LongSteveModel(ModelPart root) {
        this.root = root.m_171324_("root");
        this.body = this.root.m_171324_("body");
        this.head = this.body.m_171324_("head");
        this.rightArm = this.body.m_171324_("right_arm");
        this.leftArm = this.body.m_171324_("left_arm");
        this.rightLeg = this.root.m_171324_("right_leg");
        this.leftLeg = this.root.m_171324_("left_leg");
    }

    public static LayerDefinition createBodyLayer() {
        CubeDeformation none = new CubeDeformation(0.0f);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parts = mesh.m_171576_();

        // The root pivot sits at y = 24, the model-space ground line, so every child offset below
        // is measured up from the feet.
        PartDefinition root = parts.m_171599_("root",
                CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0f, 24.0f, 0.0f));

        // Body box spans 22 pixels above its pivot, and the pivot is 22 above root, so the torso
        // covers root-relative y -44 to -22 on top of the 22-pixel legs.
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(48, 41).m_171488_(-4.0f, -22.0f, -2.0f, 8, 22, 4, none),
                PartPose.m_171419_(0.0f, -22.0f, 0.0f));

        // Head pivot is at the top of the torso; its 8-pixel box adds the last part of the height,
        // giving 22 + 22 + 8 = 52 units.
        body.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(32, 0).m_171488_(-4.0f, -8.0f, -4.0f, 8, 8, 8, none),
                PartPose.m_171419_(0.0f, -22.0f, 0.0f));

        // Arms pivot 5 pixels either side of centre, 2 pixels below the shoulder line. The boxes
        // are mirrored, x -1..3 on the left and -3..1 on the right, and both are 21 long.
        body.m_171599_("left_arm", CubeListBuilder.m_171558_()
                .m_171514_(48, 67).m_171488_(-1.0f, -1.0f, -2.0f, 4, 21, 4, none),
                PartPose.m_171419_(5.0f, -20.0f, 0.0f));
        body.m_171599_("right_arm", CubeListBuilder.m_171558_()
                .m_171514_(64, 67).m_171488_(-3.0f, -1.0f, -2.0f, 4, 21, 4, none),
                PartPose.m_171419_(-5.0f, -20.0f, 0.0f));

        // Leg boxes run from their pivot down to y = 0, which is the root's own origin, so their
        // feet rest exactly on the ground line.
        root.m_171599_("left_leg", CubeListBuilder.m_171558_()
                .m_171514_(0, 42).m_171488_(-2.0f, 0.0f, -2.0f, 4, 22, 4, none),
                PartPose.m_171419_(2.0f, -22.0f, 0.0f));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_()
                .m_171514_(64, 0).m_171488_(-2.0f, 0.0f, -2.0f, 4, 22, 4, none),
                PartPose.m_171419_(-2.0f, -22.0f, 0.0f));

        // Texture size must match the UV offsets used above, which reach up to 67 + 25 in v.
        return LayerDefinition.m_171565_(mesh, 128, 128);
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
        // Animation steps below add to part rotations and positions, so every part is reset to its
        // baked pose first; without this, values would build up frame after frame.
        this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);

        // Sprinting switches to the chase cycle at a higher speed factor (1.6 against 1.4); both
        // use the same 2.5 scale on limb swing amount.
        if (entity.m_20142_()) {
            this.m_267799_(LongSteveAnimations.CHASE, limbSwing, limbSwingAmount, 1.6f, 2.5f);
        } else {
            this.m_267799_(LongSteveAnimations.WALK, limbSwing, limbSwingAmount, 1.4f, 2.5f);
        }
        // Null states, as in the first-person arm draw, skip all three clips and leave only the
        // walk cycle.
        if (states != null) {
            StandingIdle.play(this, states.idle, LongSteveAnimations.IDLE, ageInTicks, limbSwingAmount);
            this.m_233381_(states.attack, LongSteveAnimations.ATTACK, ageInTicks);
            this.m_233381_(states.glitch, LongSteveAnimations.GLITCH, ageInTicks);
        }

        // Look angles arrive in degrees and parts take radians: 90 degrees of yaw adds about
        // 1.5708.
        this.head.f_104204_ += netHeadYaw * ((float) Math.PI / 180f);
        this.head.f_104203_ += headPitch * ((float) Math.PI / 180f);

        // Crouch runs last, so its offsets stack on top of whatever the animations posed.
        if (entity.m_6047_()) {
            this.duck();
        }
    }

    /**
     * Crouch pose: the body leans 75 degrees forward while the head counter-
     * rotates to stay level, both legs fold 60 degrees with the root lowered
     * to match, and both arms reach forward by the lean plus 45 degrees.
     */
    private void duck() {
        // 1.3089969 rad is 75 degrees of forward lean; the legs fold by pi/3, or 60 degrees.
        float tilt = 1.3089969f;
        float legs = (float) Math.PI / 3f;
        // Folded legs of length 22 reach only 22 * cos(60°) = 11 pixels down, so the root drops 22
        // - 11 = 11 to keep the feet on the ground.
        this.root.f_104201_ += 22.0f - 22.0f * Mth.m_14089_(legs);
        this.body.f_104203_ += tilt;
        this.head.f_104203_ -= tilt;
        this.leftLeg.f_104203_ += legs;
        this.rightLeg.f_104203_ += legs;
        // 75 + 45 = 120 degrees (about 2.094 rad) back from the body. Since the arms ride on the
        // body's 75-degree lean, this leaves them angled 45 degrees forward in world terms, just
        // as the head's subtraction leaves it level.
        float reach = tilt + 0.7853982f;
        this.leftArm.f_104203_ -= reach;
        this.rightArm.f_104203_ -= reach;
    }
}
