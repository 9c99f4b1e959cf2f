package com.selvinia.client.anim;

import static com.selvinia.client.anim.Frames.pos;
import static com.selvinia.client.anim.Frames.rot;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Clips for {@link com.selvinia.client.render.LongSteveModel}: its long limbs swing slower and
 * wider than the player-shaped rig's.
 */
public final class LongSteveAnimations {

    private LongSteveAnimations() {
    }

    /** A loose, slow stride: one step each way in 1.2 seconds. */
    public static final AnimationDefinition WALK = AnimationDefinition.Builder.m_232275_(1.2f).m_232274_()
            .m_232279_("left_leg", rot(0, 0, 0, 0, 0.3f, 25, 0, 0, 0.6f, 0, 0, 0, 0.9f, -25, 0, 0, 1.2f, 0, 0, 0))
            .m_232279_("right_leg", rot(0, 0, 0, 0, 0.3f, -25, 0, 0, 0.6f, 0, 0, 0, 0.9f, 25, 0, 0, 1.2f, 0, 0, 0))
            .m_232279_("right_arm", rot(0, 0, 0, 0, 0.3f, 20, 0, 0, 0.6f, 0, 0, 0, 0.9f, -20, 0, 0, 1.2f, 0, 0, 0))
            .m_232279_("left_arm", rot(0, 0, 0, 0, 0.3f, -20, 0, 0, 0.6f, 0, 0, 0, 0.9f, 20, 0, 0, 1.2f, 0, 0, 0))
            .m_232282_();

    /** Sprinting: leaning in, legs pumping, arms reaching forward. */
    public static final AnimationDefinition CHASE = AnimationDefinition.Builder.m_232275_(0.8f).m_232274_()
            .m_232279_("body", rot(0, 15, 0, 0, 0.8f, 15, 0, 0))
            .m_232279_("head", rot(0, -15, 0, 0, 0.8f, -15, 0, 0))
            .m_232279_("left_leg", rot(0, 0, 0, 0, 0.2f, 45, 0, 0, 0.4f, 0, 0, 0, 0.6f, -45, 0, 0, 0.8f, 0, 0, 0))
            .m_232279_("right_leg", rot(0, 0, 0, 0, 0.2f, -45, 0, 0, 0.4f, 0, 0, 0, 0.6f, 45, 0, 0, 0.8f, 0, 0, 0))
            .m_232279_("right_arm", rot(0, -60, 0, 0, 0.2f, -30, 0, 0, 0.4f, -60, 0, 0, 0.6f, -90, 0, 0, 0.8f, -60, 0, 0))
            .m_232279_("left_arm", rot(0, -60, 0, 0, 0.2f, -90, 0, 0, 0.4f, -60, 0, 0, 0.6f, -30, 0, 0, 0.8f, -60, 0, 0))
            .m_232282_();

    /** Standing: a slow sway of the body with the head tilting the other way. */
    public static final AnimationDefinition IDLE = AnimationDefinition.Builder.m_232275_(4.0f).m_232274_()
            .m_232279_("body", rot(0, 0, 0, 0, 2, 0, 0, 2, 4, 0, 0, 0))
            .m_232279_("head", rot(0, 0, 0, 0, 2, 5, 10, -4, 4, 0, 0, 0))
            .m_232279_("right_arm", rot(0, 0, 0, 0, 2, 0, 0, 4, 4, 0, 0, 0))
            .m_232279_("left_arm", rot(0, 0, 0, 0, 2, 0, 0, -4, 4, 0, 0, 0))
            .m_232282_();

    /** Both arms rise overhead and slam down together. */
    public static final AnimationDefinition ATTACK = AnimationDefinition.Builder.m_232275_(0.5f)
            .m_232279_("right_arm", rot(0, 0, 0, 0, 0.15f, -160, 0, 0, 0.3f, -30, 0, 0, 0.5f, 0, 0, 0))
            .m_232279_("left_arm", rot(0, 0, 0, 0, 0.15f, -160, 0, 0, 0.3f, -30, 0, 0, 0.5f, 0, 0, 0))
            .m_232279_("body", rot(0, 0, 0, 0, 0.15f, -10, 0, 0, 0.3f, 20, 0, 0, 0.5f, 0, 0, 0))
            .m_232282_();

    /** Stunned: the head snaps about, the body jitters and the right arm twitches. */
    public static final AnimationDefinition GLITCH = AnimationDefinition.Builder.m_232275_(0.5f).m_232274_()
            .m_232279_("head", rot(0, 0, 0, 0, 0.05f, 0, 30, 20, 0.15f, 15, -25, -25, 0.25f, 0, 0, 35,
                    0.35f, -10, 20, -15, 0.5f, 0, 0, 0))
            .m_232279_("body", pos(0, 0, 0, 0, 0.1f, 1, 0, 0, 0.2f, -1, 0.5f, 0, 0.35f, 0.5f, 0, 0, 0.5f, 0, 0, 0))
            .m_232279_("right_arm", rot(0, 0, 0, 0, 0.1f, -20, 0, 25, 0.2f, 0, 0, 0, 0.3f, -35, 0, 10, 0.5f, 0, 0, 0))
            .m_232282_();
}
