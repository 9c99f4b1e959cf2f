package com.selvinia.client.anim;

import static com.selvinia.client.anim.Frames.pos;
import static com.selvinia.client.anim.Frames.rot;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Clips for the 64x64 player-shaped rig (root, body, head, arms, legs) shared by
 * {@link com.selvinia.client.render.EyelessSteveModel} and the survivor models.
 */
public final class EyelessAnimations {

    private EyelessAnimations() {
    }

    /** One stride each way per second; each arm swings with the opposite leg. */
    public static final AnimationDefinition WALK = AnimationDefinition.Builder.m_232275_(1.0f).m_232274_()
            .m_232279_("left_leg", rot(0, 0, 0, 0, 0.25f, 35, 0, 0, 0.5f, 0, 0, 0, 0.75f, -35, 0, 0, 1, 0, 0, 0))
            .m_232279_("right_leg", rot(0, 0, 0, 0, 0.25f, -35, 0, 0, 0.5f, 0, 0, 0, 0.75f, 35, 0, 0, 1, 0, 0, 0))
            .m_232279_("right_arm", rot(0, 0, 0, 0, 0.25f, 30, 0, 0, 0.5f, 0, 0, 0, 0.75f, -30, 0, 0, 1, 0, 0, 0))
            .m_232279_("left_arm", rot(0, 0, 0, 0, 0.25f, -30, 0, 0, 0.5f, 0, 0, 0, 0.75f, 30, 0, 0, 1, 0, 0, 0))
            .m_232279_("body", pos(0, 0, 0, 0, 0.25f, 0, -0.5f, 0, 0.5f, 0, 0, 0, 0.75f, 0, -0.5f, 0, 1, 0, 0, 0))
            .m_232282_();

    /** Slow breathing: the body sinks half a pixel and the arms drift out. */
    public static final AnimationDefinition IDLE = AnimationDefinition.Builder.m_232275_(3.0f).m_232274_()
            .m_232279_("body", pos(0, 0, 0, 0, 1.5f, 0, -0.5f, 0, 3, 0, 0, 0))
            .m_232279_("head", rot(0, 0, 0, 0, 1.5f, 3, 0, 0, 3, 0, 0, 0))
            .m_232279_("right_arm", rot(0, 0, 0, 0, 1.5f, 0, 0, 3, 3, 0, 0, 0))
            .m_232279_("left_arm", rot(0, 0, 0, 0, 1.5f, 0, 0, -3, 3, 0, 0, 0))
            .m_232282_();

    /** The right arm rises overhead and chops down while the body twists into it. */
    public static final AnimationDefinition ATTACK = AnimationDefinition.Builder.m_232275_(0.4f)
            .m_232279_("right_arm", rot(0, 0, 0, 0, 0.1f, -150, 0, 0, 0.25f, -20, 0, 0, 0.4f, 0, 0, 0))
            .m_232279_("body", rot(0, 0, 0, 0, 0.1f, 0, -15, 0, 0.25f, 0, 20, 0, 0.4f, 0, 0, 0))
            .m_232282_();

    /** Stunned: the head jerks side to side and the body twitches. */
    public static final AnimationDefinition GLITCH = AnimationDefinition.Builder.m_232275_(0.4f).m_232274_()
            .m_232279_("head", rot(0, 0, 0, 0, 0.05f, 0, 15, 25, 0.1f, 0, -10, -20, 0.2f, 10, 0, 10,
                    0.3f, 0, 20, -30, 0.4f, 0, 0, 0))
            .m_232279_("head", pos(0, 0, 0, 0, 0.1f, 1, 0, 0, 0.2f, -1, 0, 0, 0.3f, 0.5f, 0, 0, 0.4f, 0, 0, 0))
            .m_232279_("body", rot(0, 0, 0, 0, 0.15f, 0, 0, 6, 0.3f, 0, 0, -6, 0.4f, 0, 0, 0))
            .m_232282_();
}
