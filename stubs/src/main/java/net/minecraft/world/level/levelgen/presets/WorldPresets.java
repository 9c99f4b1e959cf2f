// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class WorldPresets {
    public static final ResourceKey<WorldPreset> f_226438_ = ResourceKey.m_135785_(Registries.f_256729_, new ResourceLocation("normal"));
}
