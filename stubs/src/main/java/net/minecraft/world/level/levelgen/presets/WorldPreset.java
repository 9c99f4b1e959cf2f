// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.world.level.levelgen.WorldDimensions;

/** A world type; levels start empty in the stand-in, so it carries nothing. */
public class WorldPreset {
    public WorldDimensions m_247748_() { return new WorldDimensions(); }
}
