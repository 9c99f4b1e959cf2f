// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

/** Keys naming registries; a registry key is typed by the kind of thing its entries are. */
public final class Registries {
    private static final ResourceLocation ROOT = new ResourceLocation("minecraft", "root");
    public static final ResourceKey<Level> f_256858_ = new ResourceKey<>(ROOT, new ResourceLocation("dimension"));
    public static final ResourceKey<WorldPreset> f_256729_ = new ResourceKey<>(ROOT, new ResourceLocation("worldgen/world_preset"));

    private Registries() {
    }
}
