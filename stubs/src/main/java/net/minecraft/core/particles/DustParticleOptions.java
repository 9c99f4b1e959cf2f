// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.core.particles;

import org.joml.Vector3f;

/** A coloured dust particle: RGB in 0..1 and a size. */
public record DustParticleOptions(Vector3f color, float scale) implements ParticleOptions {
}
