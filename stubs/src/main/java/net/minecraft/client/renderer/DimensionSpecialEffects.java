// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.renderer;

import net.minecraft.client.multiplayer.ClientLevel;

import org.joml.Vector3f;

public abstract class DimensionSpecialEffects {

    /** Lets a dimension change the light colour of one lightmap cell; the default leaves it. */
    public void adjustLightmapColors(ClientLevel level, float partialTick, float skyDarken, float skyLight,
                                     float blockLight, int pixelX, int pixelY, Vector3f colors) {
    }

    public static class OverworldEffects extends DimensionSpecialEffects {
    }
}
