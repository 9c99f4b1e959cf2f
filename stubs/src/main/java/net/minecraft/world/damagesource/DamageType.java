// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.damagesource;

public record DamageType(String f_268677_) {}
