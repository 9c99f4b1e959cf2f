package com.selvinia.client.render;

import javax.annotation.Nullable;

import net.minecraft.client.model.geom.ModelPart;

/**
 * What every body shape needs beyond {@link net.minecraft.client.model.EntityModel}: accept
 * the animation states the {@link ClientAnimations} cache advanced, and give up its right
 * arm part for first-person arm rendering.
 */
public interface CharacterModel {

    /** The animation states to play this frame; null plays none. */
    void setStates(@Nullable ClientAnimations.AnimSet states);

    /** The right arm part. */
    ModelPart rightArm();

    /**
     * Whether the shield is up. Called before every {@code setupAnim}; shapes
     * without a shield pose can ignore it.
     */
    default void setShieldUp(boolean shieldUp) {}
}
