package com.selvinia.client.anim;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Shorthand for the clips in this package: linear channels from flat (time, x, y, z) lists,
 * time in seconds.
 */
final class Frames {

    private Frames() {
    }

    /** Rotation keyframes, in degrees. */
    static AnimationChannel rot(float... k) {
        return channel(true, k);
    }

    /** Position offsets, in pixels with y up. */
    static AnimationChannel pos(float... k) {
        return channel(false, k);
    }

    private static AnimationChannel channel(boolean rotation, float[] k) {
        Keyframe[] frames = new Keyframe[k.length / 4];
        for (int i = 0; i < frames.length; i++) {
            int j = i * 4;
            frames[i] = new Keyframe(k[j],
                    rotation ? KeyframeAnimations.m_253126_(k[j + 1], k[j + 2], k[j + 3])
                            : KeyframeAnimations.m_253004_(k[j + 1], k[j + 2], k[j + 3]),
                    AnimationChannel.Interpolations.f_232229_);
        }
        return new AnimationChannel(rotation ? AnimationChannel.Targets.f_232212_
                : AnimationChannel.Targets.f_232211_, frames);
    }
}
