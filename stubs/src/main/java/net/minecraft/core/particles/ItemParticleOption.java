// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

public record ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack stack) implements ParticleOptions {
}
