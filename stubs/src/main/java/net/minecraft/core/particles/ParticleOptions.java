// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.core.particles;

/** What a particle burst shows; particles are not drawn, so nothing is read from it. */
public interface ParticleOptions {
}
