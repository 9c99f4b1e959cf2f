// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.model.geom.builders;

public record CubeDeformation(float grow) {}
