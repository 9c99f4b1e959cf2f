package com.selvinia.client.render;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.world.entity.AnimationState;

import org.joml.Vector3f;

/**
 * Plays an idle clip with a strength that fades out as limb swing grows, so
 * it shows while standing still and is skipped entirely while moving.
 */
final class StandingIdle {

    /**
     * One scratch vector shared by every call on every model.
     */
    private static final Vector3f CACHE = new Vector3f();

    private StandingIdle() {
    }

    static void play(HierarchicalModel<?> model, AnimationState state,
                     AnimationDefinition idle, float ageInTicks, float limbSwingAmount) {
        state.m_216974_(ageInTicks, 1.0f);
        // A limbSwingAmount of 0 gives full strength 1.0, 0.2 gives 0.5, and 0.4 or more gives 0.
        float strength = 1.0f - Math.min(1.0f, limbSwingAmount * 2.5f);
        // Strength at or below 0.01 means limbSwingAmount is about 0.396 or more, and the clip is
        // not applied.
        if (strength <= 0.01f) {
            return;
        }
        state.m_216979_(s -> KeyframeAnimations.m_232319_(
                model, idle, s.m_216981_(), strength, CACHE));
    }
}
