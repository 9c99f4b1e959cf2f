// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level.levelgen;

/** The dimensions of a new world; the server finds them in the mod's resources itself. */
public class WorldDimensions {
}
