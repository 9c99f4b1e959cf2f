// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.client.settings;

public enum KeyConflictContext { UNIVERSAL, IN_GAME }
