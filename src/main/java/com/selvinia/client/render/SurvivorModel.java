/*
 * Builds and poses a six-part humanoid rig for living entities. The static layer builders make the
 * wide, slim and healer meshes, and the constructor takes the same named parts out of any of them.
 * m_6839_ stores the entity's swim amount, which m_6973_ then reads to choose between the
 * procedural crawl and the walk, idle and attack keyframes, before it steers the head and applies
 * the shield pose. The animation set and the shield flag are pushed in through setStates and
 * setShieldUp and kept until replaced. The hand-translation methods let attached items follow the
 * arms through the same hierarchy.
 */
package com.selvinia.client.render;

import com.selvinia.SelviNia;
import com.selvinia.client.anim.EyelessAnimations;
import com.mojang.blaze3d.vertex.PoseStack;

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
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Humanoid survivor model built on a {@code root -> body -> head/arms}
 * hierarchy, with the legs hanging off the root.
 *
 * Standing {@code setupAnim} plays the keyframed walk cycle, then layers the
 * idle and attack animations on top. The shield pose re-poses both arms last.
 * Crawling uses a procedural swim pose instead.
 *
 * Two body types in this one class, chosen by the layer definition: WIDE and
 * SLIM (narrower arms). Both read the same UVs.
 */
public class SurvivorModel<T extends LivingEntity> extends HierarchicalModel<T> implements CharacterModel {

    /**
     * WIDE and SLIM share the model id and differ only in layer name; the boolean passed to
     * createBodyLayer yields the two meshes.
     */
    public static final ModelLayerLocation WIDE =
            new ModelLayerLocation(SelviNia.id("survivor"), "wide");
    public static final ModelLayerLocation SLIM =
            new ModelLayerLocation(SelviNia.id("survivor"), "slim");

    /**
     * Playback multipliers for the walk keyframes; sprinting plays them 2.6 / 2.0 = 1.3 times as
     * fast as walking.
     */
    private static final float RUN_PLAYBACK = 2.6F;
    private static final float WALK_PLAYBACK = 2.0F;

    /**
     * Resolved once in the constructor; every pose change in m_6973_ and crawl writes straight
     * into these parts.
     */
    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    /**
     * While null, m_6973_ skips the idle and attack layers and plays only the walk cycle, head
     * look and shield pose.
     */
    @Nullable
    private ClientAnimations.AnimSet states;
    private boolean shieldUp;
    /**
     * Written by m_6839_ and read by the next m_6973_; any value above zero switches to the crawl,
     * where it also weights each blend. It starts at zero, so a model whose m_6839_ has not run
     * stands.
     */
    private float swimAmount;

    public SurvivorModel(ModelPart root) {
        this(root, false);
    }

    /**
     * The flag picks one of two RenderType factories for the super constructor. Each part is
     * fetched by name from its parent, and all three layer builders create the same six names
     * under root, so this constructor fits any of their meshes.
     */
    public SurvivorModel(ModelPart root, boolean translucent) {
        super(translucent ? RenderType::m_110473_ : RenderType::m_110458_);
        this.root = root.m_171324_("root");
        this.body = this.root.m_171324_("body");
        this.head = this.body.m_171324_("head");
        this.rightArm = this.body.m_171324_("right_arm");
        this.leftArm = this.body.m_171324_("left_arm");
        this.rightLeg = this.root.m_171324_("right_leg");
        this.leftLeg = this.root.m_171324_("left_leg");
    }

    /** Classic 64x64 UV layout. Shared by both body types; slim narrows the arms. */
    public static LayerDefinition createBodyLayer(boolean slim) {
        CubeDeformation none = new CubeDeformation(0.0F);
        // Slim arms are one unit narrower and shifted 0.5 so the inner edge still meets the body
        // at x 4. Left arm wide: cube -1..3 at pivot 5 gives 4..8. Slim: -0.5..2.5 at pivot 4.5
        // gives 4..7. The right arm mirrors this: -8..-4 wide, -7..-4 slim.
        int armW = slim ? 3 : 4;
        float armGrow = slim ? 0.5F : 0.0F;

        MeshDefinition mesh = new MeshDefinition();
        // Root sits at y 24 and children offset upward, so the body pivot lands at 12 and the head
        // pivot at 0, with the head cube from -8 to 0. The arms pivot at 2, and the legs hang from
        // 12 to 24.
        PartDefinition root = mesh.m_171576_().m_171599_("root", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 24.0F, 0.0F));
        PartDefinition body = root.m_171599_("body",
                CubeListBuilder.m_171558_().m_171514_(16, 16)
                        .m_171488_(-4.0F, -12.0F, -2.0F, 8.0F, 12.0F, 4.0F, none),
                PartPose.m_171419_(0.0F, -12.0F, 0.0F));
        body.m_171599_("head",
                CubeListBuilder.m_171558_().m_171514_(0, 0)
                        .m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, none),
                PartPose.m_171419_(0.0F, -12.0F, 0.0F));
        body.m_171599_("left_arm",
                CubeListBuilder.m_171558_().m_171514_(32, 48)
                        .m_171488_(-1.0F + armGrow, -2.0F, -2.0F, armW, 12.0F, 4.0F, none),
                PartPose.m_171419_(5.0F - armGrow, -10.0F, 0.0F));
        body.m_171599_("right_arm",
                CubeListBuilder.m_171558_().m_171514_(40, 16)
                        .m_171488_(-armW + 1.0F - armGrow, -2.0F, -2.0F, armW, 12.0F, 4.0F, none),
                PartPose.m_171419_(-5.0F + armGrow, -10.0F, 0.0F));
        root.m_171599_("left_leg",
                CubeListBuilder.m_171558_().m_171514_(16, 48)
                        .m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, none),
                PartPose.m_171419_(2.0F, -12.0F, 0.0F));
        root.m_171599_("right_leg",
                CubeListBuilder.m_171558_().m_171514_(0, 16)
                        .m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, none),
                PartPose.m_171419_(-2.0F, -12.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /** The healer body (64x64). Same rig and part names as the survivor layers, with its own UV layout
     *  and an extra flat plane above the head. */
    public static final ModelLayerLocation HEALER =
            new ModelLayerLocation(SelviNia.id("healer"), "healer");

    public static LayerDefinition createHealerLayer() {
        CubeDeformation none = new CubeDeformation(0.0F);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_().m_171599_("root", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 24.0F, 0.0F));
        // The healer's body, arms and legs take different texture offsets from the survivor
        // layout. Positions and sizes match the wide body.
        PartDefinition body = root.m_171599_("body",
                CubeListBuilder.m_171558_().m_171514_(0, 16)
                        .m_171488_(-4.0F, -12.0F, -2.0F, 8.0F, 12.0F, 4.0F, none),
                PartPose.m_171419_(0.0F, -12.0F, 0.0F));
        // The second head cube has zero depth: an 8x8 plane at z 0 spanning y -17..-9 in head
        // space, one unit above the head top at -8.
        body.m_171599_("head",
                CubeListBuilder.m_171558_().m_171514_(0, 0)
                        .m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, none)
                        .m_171514_(32, 40)
                        .m_171488_(-4.0F, -17.0F, 0.0F, 8.0F, 8.0F, 0.0F, none),
                PartPose.m_171419_(0.0F, -12.0F, 0.0F));
        body.m_171599_("left_arm",
                CubeListBuilder.m_171558_().m_171514_(24, 16)
                        .m_171488_(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, none),
                PartPose.m_171419_(5.0F, -10.0F, 0.0F));
        body.m_171599_("right_arm",
                CubeListBuilder.m_171558_().m_171514_(0, 32)
                        .m_171488_(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, none),
                PartPose.m_171419_(-5.0F, -10.0F, 0.0F));
        root.m_171599_("left_leg",
                CubeListBuilder.m_171558_().m_171514_(32, 0)
                        .m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, none),
                PartPose.m_171419_(2.0F, -12.0F, 0.0F));
        root.m_171599_("right_leg",
                CubeListBuilder.m_171558_().m_171514_(16, 32)
                        .m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, none),
                PartPose.m_171419_(-2.0F, -12.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * Returns the inner "root" part, not the part given to the constructor. The pose reset in
     * m_6973_ walks this part's descendants.
     */
    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public ModelPart rightArm() {
        return rightArm;
    }

    /** Moves the pose stack into the right arm's space, through root and body. */
    public void translateToRightHand(PoseStack pose) {
        root.m_104299_(pose);
        body.m_104299_(pose);
        rightArm.m_104299_(pose);
    }

    /** Moves the pose stack into the left arm's space, through root and body. */
    public void translateToLeftHand(PoseStack pose) {
        root.m_104299_(pose);
        body.m_104299_(pose);
        leftArm.m_104299_(pose);
    }

    @Override
    public void setStates(@Nullable ClientAnimations.AnimSet states) {
        this.states = states;
    }

    @Override
    public void setShieldUp(boolean shieldUp) {
        this.shieldUp = shieldUp;
    }

    @Override
    public void m_6839_(T entity, float limbSwing, float limbSwingAmount, float partialTick) {
        super.m_6839_(entity, limbSwing, limbSwingAmount, partialTick);
        // Sampled with the same partialTick as rendering, so the crawl blend matches the frame
        // being drawn.
        this.swimAmount = entity.m_20998_(partialTick);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Reset every part to its default pose before animating.
        m_142109_().m_171331_().forEach(ModelPart::m_233569_);
        // Crawl returns early, so neither the keyframes nor the shield pose apply while swimAmount
        // is above zero. Its blends start from the reset pose.
        if (swimAmount > 0.0F) {
            crawl(limbSwing, netHeadYaw);
            return;
        }
        // Walk cycle, played faster while sprinting.
        m_267799_(EyelessAnimations.WALK, limbSwing, limbSwingAmount,
                entity.m_20142_() ? RUN_PLAYBACK : WALK_PLAYBACK, 2.5F);
        // Idle and attack animations layered on top of the walk cycle.
        if (states != null) {
            // Idle also receives limbSwingAmount; attack is driven by ageInTicks alone.
            StandingIdle.play(this, states.idle, EyelessAnimations.IDLE, ageInTicks, limbSwingAmount);
            m_233381_(states.attack, EyelessAnimations.ATTACK, ageInTicks);
        }
        // Look direction steers the head.
        head.f_104204_ += netHeadYaw * 0.017453292F;
        head.f_104203_ += headPitch * 0.017453292F;
        if (shieldUp) {
            // Absolute values overwrite whatever the walk, idle or attack gave the arms: both
            // pitch to -1.5 rad (about -86 degrees), with mirrored yaw of ±0.4.
            rightArm.f_104203_ = -1.5F;
            rightArm.f_104204_ = 0.4F;
            leftArm.f_104203_ = -1.5F;
            leftArm.f_104204_ = -0.4F;
        }
    }

    /** Swim crawl: arms stroke over a 26-unit cycle of limb swing while the
     *  legs kick; {@code swimAmount} blends the whole pose in and out. */
    private void crawl(float limbSwing, float netHeadYaw) {
        float s = swimAmount;
        float pi = (float) Math.PI;

        // Yaw replaces the angle outright, while pitch blends toward -pi/4 by s.
        head.f_104204_ = netHeadYaw * 0.017453292F;
        head.f_104203_ = rotlerpRad(s, head.f_104203_, -pi / 4.0F);

        // The 26-unit cycle splits into three phases: 0..14 sweeps the arms sideways, 14..22
        // raises pitch to pi/2, and 22..26 lowers it back to 0. A negative limbSwing gives a
        // negative t, which takes the first branch.
        float t = limbSwing % 26.0F;
        if (t < 14.0F) {
            // The left arm blends through rotlerpRad and the right through Mth.m_14179_ with the
            // same arguments.
            leftArm.f_104203_ = rotlerpRad(s, leftArm.f_104203_, 0.0F);
            rightArm.f_104203_ = Mth.m_14179_(s, rightArm.f_104203_, 0.0F);
            leftArm.f_104204_ = rotlerpRad(s, leftArm.f_104204_, pi);
            rightArm.f_104204_ = Mth.m_14179_(s, rightArm.f_104204_, pi);
            // The quadratic ratio runs from 0 at t 0 to 1 at t 14. At t 7 it is -406 / -714, about
            // 0.57, so the left roll target is about pi + 1.06.
            leftArm.f_104205_ = rotlerpRad(s, leftArm.f_104205_,
                    pi + 1.8707964F * quadraticArmUpdate(t) / quadraticArmUpdate(14.0F));
            rightArm.f_104205_ = Mth.m_14179_(s, rightArm.f_104205_,
                    pi - 1.8707964F * quadraticArmUpdate(t) / quadraticArmUpdate(14.0F));
        } else if (t < 22.0F) {
            // progress goes 0 to 1 over 8 units. The left roll starts at 5.012389 = pi +
            // 1.8707964, where the first phase ended, and falls to pi. The right roll starts at
            // 1.2707963 = pi - 1.8707964 and rises to pi, so the third phase's roll of pi follows
            // without a jump.
            float progress = (t - 14.0F) / 8.0F;
            leftArm.f_104203_ = rotlerpRad(s, leftArm.f_104203_, (pi / 2.0F) * progress);
            rightArm.f_104203_ = Mth.m_14179_(s, rightArm.f_104203_, (pi / 2.0F) * progress);
            leftArm.f_104204_ = rotlerpRad(s, leftArm.f_104204_, pi);
            rightArm.f_104204_ = Mth.m_14179_(s, rightArm.f_104204_, pi);
            leftArm.f_104205_ = rotlerpRad(s, leftArm.f_104205_, 5.012389F - 1.8707964F * progress);
            rightArm.f_104205_ = Mth.m_14179_(s, rightArm.f_104205_, 1.2707963F + 1.8707964F * progress);
        } else {
            // Over the last 4 units pitch returns from pi/2 to 0, the first phase's pitch, so the
            // cycle wraps without a jump.
            float progress = (t - 22.0F) / 4.0F;
            leftArm.f_104203_ = rotlerpRad(s, leftArm.f_104203_, pi / 2.0F - (pi / 2.0F) * progress);
            rightArm.f_104203_ = Mth.m_14179_(s, rightArm.f_104203_, pi / 2.0F - (pi / 2.0F) * progress);
            leftArm.f_104204_ = rotlerpRad(s, leftArm.f_104204_, pi);
            rightArm.f_104204_ = Mth.m_14179_(s, rightArm.f_104204_, pi);
            leftArm.f_104205_ = rotlerpRad(s, leftArm.f_104205_, pi);
            rightArm.f_104205_ = Mth.m_14179_(s, rightArm.f_104205_, pi);
        }

        // Both legs use the same expression with amplitude 0.3, and the left's argument is shifted
        // by pi, so the legs move in opposite phase. limbSwing is scaled by one third.
        leftLeg.f_104203_ = Mth.m_14179_(s, leftLeg.f_104203_,
                0.3F * Mth.m_14089_(limbSwing * 0.33333334F + pi));
        rightLeg.f_104203_ = Mth.m_14179_(s, rightLeg.f_104203_,
                0.3F * Mth.m_14089_(limbSwing * 0.33333334F));
    }

    /** Wraparound-aware rotation lerp (radians): takes the shortest way around. */
    private static float rotlerpRad(float amount, float from, float to) {
        // Java's % keeps the dividend's sign, so d starts in (-tau, tau) and the two checks fold
        // it into [-pi, pi). Example: from 0.1, to 6.0 gives d 5.9, folded to about -0.383, so a
        // full blend ends at -0.283, the same angle as 6.0.
        float tau = 6.2831855F;
        float d = (to - from) % tau;
        if (d < -((float) Math.PI)) {
            d += tau;
        }
        if (d >= (float) Math.PI) {
            d -= tau;
        }
        return from + amount * d;
    }

    private static float quadraticArmUpdate(float p) {
        // Zero at p 0 and p 65 and decreasing up to 32.5, so over 0..14 it falls steadily from 0
        // to -714, which keeps the normalized arm sweep monotone.
        return -65.0F * p + p * p;
    }
}
